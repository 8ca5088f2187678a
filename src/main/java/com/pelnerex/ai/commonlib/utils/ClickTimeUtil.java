/*
 * Limits the click rate with one shared static timestamp. A call returns true, and records the
 * time, only if at least 1000 ms have passed since the last accepted call.
 */
package com.pelnerex.ai.commonlib.utils;

public class ClickTimeUtil {

    // 点击最短时间
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = 0L;

    public static boolean isCanlick() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            return true;
        }else {
            return false;
        }
    }
}
