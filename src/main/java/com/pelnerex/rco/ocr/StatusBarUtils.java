/*
 * Holds the process-wide flag OcrManager uses to record that its detectors are initialized. It
 * also reads the status bar height by looking up the platform's internal dimension resource id
 * through reflection.
 */
package com.pelnerex.rco.ocr;

import android.content.Context;

import java.lang.reflect.Field;

public final class StatusBarUtils {

    public static boolean initialized;

    /**
     * 代码方法获取状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;

        try {
            // Any failure, such as a missing class or field, is printed and the method returns 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();

            String tag = "status_bar_height";
            Field field = c.getField(tag);
            String tmp = field.get(obj).toString();

            // The reflected field holds a resource id, which getDimensionPixelSize turns into a
            // pixel height for this device.
            int sbar = Integer.parseInt(tmp);
            result = context.getResources().getDimensionPixelSize(sbar);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
