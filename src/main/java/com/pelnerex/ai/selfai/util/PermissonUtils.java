/*
 * Checks and requests runtime permissions through a single shared instance, tagging every request
 * with one fixed code.
 */
package com.pelnerex.ai.selfai.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions of the ID-card screens.
 */
public class PermissonUtils {

    /**
     * The answer comes back to the activity's onRequestPermissionsResult with this code.
     */
    public static final int REQUEST_CODE = 0x1001;

    private static final PermissonUtils INSTANCE = new PermissonUtils();

    public static PermissonUtils getInstance() {
        return INSTANCE;
    }

    /** True when every one of permissions is granted. */
    public boolean hasPermissions(Activity activity, String[] permissions) {
        // Stops at the first missing permission; an empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermission(Activity activity, String[] permissions) {
        // Only starts the request and returns at once, before the user answers.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
