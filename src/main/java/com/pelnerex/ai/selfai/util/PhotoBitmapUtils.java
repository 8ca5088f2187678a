package com.pelnerex.ai.selfai.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;

/**
 * An album photo made ready for the OCR upload (IdcardScanActivity): read at a reduced size, and
 * saved as a JPEG small enough to send.
 */
public class PhotoBitmapUtils {

    private static final int MAX_SIDE = 1280;
    private static final int MAX_KB = 200;

    public static Bitmap getCompressPhoto(String path) {
        return MsBitmapUtils.getSampleBm(path, MAX_SIDE, MAX_SIDE);
    }

    public static void savePhotoToSD(Bitmap bitmap, String path, Context context) {
        MsBitmapUtils.compress(bitmap, path, MAX_KB);
    }
}
