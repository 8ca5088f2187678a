/*
 * Overrides one activity window's brightness, mapping a clamped 0..255 level onto the window's
 * 0..1 scale.
 */
package com.pelnerex.ai.commonlib.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ScreenBrightUtils {

    /** Sets this window's brightness, 0..255. */
    public static void setLight(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // e.g. 128 becomes about 0.502, and 300 clamps to 1.0.
        params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
