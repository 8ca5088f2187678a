package com.pelnerex.ai.selfai.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Bitmap pixels in the form the OCR engine takes.
 */
public class ImageUtils {

    /** The bitmap's pixels, row by row, as OCRDetection.onPreviewFrameRGB takes them (ARGB_8888: RGBA bytes). */
    public static byte[] getPixelsRAGE(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getRowBytes() * bitmap.getHeight());
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }
}
