/*
 * Converts between Android Bitmaps and Base64 strings without line breaks, and also resizes a
 * bitmap with a scale matrix. Decoding passes the decoded bytes to BitmapFactory. Encoding
 * compresses into an in-memory stream at a fixed or stepped quality and then Base64-encodes the
 * bytes. The three encoders differ in format, in quality, and in what they return for a missing
 * bitmap: the JPEG and PNG versions return null, while bitmapToBase642 returns an empty string.
 */
package com.pelnerex.ai.commonlib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64BitmapUtil {

    // base64字符串转成bitmap对象
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        // decodeByteArray returns null when the bytes are not a supported image, so callers must
        // handle a null Bitmap.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    // bitmap对象转化为base64编码（JPEG）
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                int options = 80;// 压缩质量百分比（该值为0-100之间的整数）
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

                // Quality steps down from 80 by 10 while the output is over 400 KB. Integer
                // division lets up to 401 KB minus one byte pass. Example: 900 KB at 80, 500 KB at
                // 70 and 350 KB at 60 stops at quality 60. The loop stops at quality 10 even if
                // the output is still too large.
                while (options > 10 && baos.size() / 1024 > 400) { // 循环判断如果压缩后图片是否大于400kb,大于继续压缩
                    // Without the reset, the next compress would append to the earlier output.
                    baos.reset(); // 重置baos即清空baos
                    options -= 10;// 每次都减少10
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }

                String b = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                result = b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 将bitmap转成base64编码
     */
    public static String bitmapToBase642(Bitmap p) {
        if (p == null || p.isRecycled()) {
            return "";
        }

        String base64 = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // A single pass at quality 50, with no limit on size.
            p.compress(Bitmap.CompressFormat.JPEG, 50, bos);

            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the compressed bytes.
            bos.flush();
            bos.close();

            base64 = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    // bitmap对象转化为base64编码(PNG)
    public static String bitmapToBase64PNG(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value is ignored and the output size is not
                // limited.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 压缩位图
                byte[] bitmapBytes = baos.toByteArray();
                // 对字节数组Base64编码
                String b = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
                result = b;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static Bitmap imageScale(Bitmap bitmap, int dstWidth, int dstHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // The x and y factors are separate, so the aspect ratio is not kept. Example: 200x100
        // scaled to 100x100 gives factors 0.5 and 1.0. The filter flag passed as true smooths the
        // scaled result.
        float scaleWidht = ((float) dstWidth / width);
        float scaleHeight = ((float) dstHeight / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }
}
