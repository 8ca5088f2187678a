/*
 * Writes a bitmap as JPEG to a given path on external storage. It re-encodes at falling quality
 * until the data is at most 400 KB or the quality cannot drop further. It returns false for a null
 * bitmap, for storage that is not mounted writable, and for any exception while writing.
 */
package com.pelnerex.rco.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Tool to save bitmap
 */
public class BitmapSaver {

    /**
     * Base directory under the external storage root, ending with a separator so that a file name
     * can be appended.
     */
    public static String dir = Environment.getExternalStorageDirectory().getPath() + File.separator + "msxf" + File.separator + "OCR" + File.separator;

    /**
     * 保存Bitmap
     *
     * @param bitmap bitmap
     * @param path 路径
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        // Only MEDIA_MOUNTED allows writing; a read-only, empty or other state returns false.
        boolean blok = false;
        String state = Environment.getExternalStorageState();
        if (!TextUtils.isEmpty(state)) {
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                blok = true;
            } else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                blok = false;
            }
        }
        if (!blok) {
            return false;
        }
        File file = new File(path);
        // An existing file is deleted first; otherwise any missing parent directories are created.
        if(file.exists()){
            file.delete();
        }else{
            File dir=file.getParentFile();
            if(!dir.exists()){
                dir.mkdirs();
            }
        }
        ByteArrayOutputStream baos = null;
        FileOutputStream os = null;
        try {
            // Quality starts at 100 and drops by 6 on each pass: 100, 94, 88 and so on down to 4.
            // That is the last value tried, because the loop stops once quality is 6 or less.
            int options = 100;
            baos = new ByteArrayOutputStream();
            // 循环判断如果压缩后图片是否大于400kb,大于继续压缩
            while (true) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                // Integer division means sizes up to 410,623 bytes count as 400 KB and are
                // accepted, while 410,624 bytes counts as 401 and triggers another pass.
                if (baos.toByteArray().length / 1024 > 400 && options > 6) {  //循环判断如果压缩后图片是否大于400kb，大于继续压缩
                    // Reset drops the previous encoding so that each pass measures only its own
                    // output.
                    baos.reset();//重置baos即清空baos
                    options -= 6;//每次都减少6
                } else {
                    break;
                }
            }

            os = new FileOutputStream(path);
            // The file receives only the final encoding.
            baos.writeTo(os);//将压缩后的图片数据存入文件流
            baos.flush();
            baos.close();
            os.close();
            return true;
        } catch (Exception e) {
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }
}
