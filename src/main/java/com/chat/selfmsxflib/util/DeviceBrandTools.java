package com.chat.selfmsxflib.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/**
 * What the recording screen needs to know of the device's screen.
 */
public class DeviceBrandTools {

    /** Whether the screen has a cutout (notch) where the window is drawn. */
    public static boolean isNotchScreen(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = window.getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
