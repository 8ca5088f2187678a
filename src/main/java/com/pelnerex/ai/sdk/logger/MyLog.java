package com.pelnerex.ai.sdk.logger;

import android.util.Log;

/**
 * The SDK parts' tagged logger (com.pelnerex.localrec.lib.net.MyLog is its partial twin): each
 * call goes to logcat at its level.
 */
public class MyLog {

    public static void dTag(String tag, String text) {
        Log.d(tag, text);
    }

    public static void eTag(String tag, String text) {
        Log.e(tag, text);
    }

    public static void wTag(String tag, String text) {
        Log.w(tag, text);
    }

    public static void iTag(String tag, String text) {
        Log.i(tag, text);
    }
}
