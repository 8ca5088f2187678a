package com.prirelix.trust.utlis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps as JPEG files and reads them back scaled.
 */
public class PictureHelper {

    public static void saveBitmap(Bitmap bitmap, String path, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
    }

    /**
     * The picture at path, scaled to fit within width x height with its aspect ratio kept; a
     * size of 0 or less leaves it as it is.
     */
    public static Bitmap getScaledBitmap(String path, int width, int height) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (width <= 0 || height <= 0) {
            return source;
        }
        float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
        return Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
    }
}
