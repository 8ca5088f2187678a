/*
 * Returns a fixed SDK version string and holds the theme style resource in use, which setTheme
 * replaces for the process.
 */
package com.pelnerex.ai.commonlib.config;

import com.pelnerex.ai.commonlib.R;

public class MsConfig {

    public static String getVersion() {
        return "2.8.4-2601050";
    }


    /**
     * 当前使用的主题色
     */
    private static int mTheme = R.style.ms_c50c32_theme;

    public static int getTheme() {
        return mTheme;
    }

    public static void setTheme(int themeId) {
        mTheme = themeId;
    }
}
