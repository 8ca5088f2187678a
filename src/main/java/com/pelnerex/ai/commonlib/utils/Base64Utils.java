package com.pelnerex.ai.commonlib.utils;

import android.util.Base64;

public class Base64Utils {

    /** One line of Base64, without line breaks. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }
}
