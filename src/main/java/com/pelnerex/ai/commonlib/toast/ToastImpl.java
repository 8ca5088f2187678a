/*
 * Shows a CustomToast's current text as a short system Toast and holds only the newest one.
 */
package com.pelnerex.ai.commonlib.toast;

import android.app.Application;
import android.widget.Toast;

/**
 * desc：吐司的显示：把自定义吐司的文本交给系统吐司
 */
final class ToastImpl {

    private final Application mApplication;
    private final CustomToast mCustomToast;
    private Toast mToast;

    ToastImpl(Application application, CustomToast toast) {
        mApplication = application;
        mCustomToast = toast;
    }

    void show() {
        // Cancels and forgets any earlier Toast first, so a fast run of calls replaces the shown
        // one.
        cancel();
        mToast = Toast.makeText(mApplication, mCustomToast.getText(), Toast.LENGTH_SHORT);
        mToast.show();
    }

    void cancel() {
        // mToast is null after a cancel, so a second cancel, or a cancel before any show, does
        // nothing.
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
