/*
 * Loads bitmaps from an HTTP URL or from a comma-prefixed Base64 string, and writes a bitmap as a
 * JPEG into the shared Pictures directory before asking the media scanner to index it. The static
 * helpers share no state, and both loaders return null on any failure instead of throwing.
 */
package com.prirelix.trust.utlis;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {


    public static Bitmap getBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedInputStream out = null;
        try {
            final URLConnection mConnection =
                    new URL(url).openConnection();
            // The cast makes a non-HTTP URL throw ClassCastException, which the catch turns into a
            // null result.
            int size = ((HttpURLConnection) mConnection).getContentLength();
            mConnection.connect();
            in = mConnection.getInputStream();
            // content length is -1 when the server does not send it
            out = size > 0 ? new BufferedInputStream(in, size) : new BufferedInputStream(in);
            // decodeStream returns null for bytes that are not a decodable image, so null covers
            // both network and format failures.
            bitmap = BitmapFactory.decodeStream(out);
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static boolean saveBitmapToAlbum(Activity activity, Bitmap bitmap) {
        boolean result = false;
        if (bitmap != null) {
            try {
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is hbxt_ plus the current time in milliseconds, so saves in different
                // milliseconds get distinct files.
                File f = new File(file, "hbxt_" + System.currentTimeMillis() + ".jpg");
                FileOutputStream fileOutputStream = new FileOutputStream(f);
                try {
                    // The return value is compress's own success flag; 100 is the highest JPEG
                    // quality.
                    result = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                // Indexing lets gallery apps see the new file; it is reached only if writing did
                // not throw.
                MediaScannerConnection.scanFile(activity, new String[]{f.getAbsolutePath()}, null, null);

            } catch (FileNotFoundException e) {
                Log.e("bitmap", "error" + e.getMessage());
            } catch (IOException e) {
                Log.e("bitmap", e.getMessage());
            }
            // Recycling happens whether or not saving succeeded, so the caller must not use the
            // bitmap afterwards.
            bitmap.recycle();
        }
        return result;
    }

    /**
     * 字符串转换成Bitmap
     */
    public static Bitmap stringToBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Expects input like "data:image/png;base64,AAAA" and takes the text between the first
            // and second comma; with no comma, index 1 throws and null is returned.
            String s = string.split(",")[1];
            bitmapArray = Base64.decode(s, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
