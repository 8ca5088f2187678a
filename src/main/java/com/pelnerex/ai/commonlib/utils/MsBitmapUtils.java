package com.pelnerex.ai.commonlib.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MsBitmapUtils {

    /**
     * Writes bitmap as a PNG to path; returns the file, or null when nothing was written.
     */
    public static File savePNG(Bitmap bitmap, String path) {
        return write(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * Writes bitmap as a JPEG to path; returns the file, or null when nothing was written.
     */
    public static File saveBitmap(Bitmap bitmap, String path) {
        return write(bitmap, path, Bitmap.CompressFormat.JPEG, 100);
    }

    /**
     * Writes bitmap as a JPEG of at most maxKb kilobytes (lowering the quality, down to 10) to
     * path; returns the file, or null when nothing was written.
     */
    public static File compress(Bitmap bitmap, String path, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        int quality = 100;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return write(bitmap, path, Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * The image at path, decoded at the largest power-of-two reduction that still covers
     * reqWidth x reqHeight; null when it can't be read.
     */
    public static Bitmap getSampleBm(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap zoomImg(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The file path of a picked image (a file: or a media content: URI); null when it has none.
     */
    public static String getAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File write(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out) ? file : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
