/*
 * init stores one IToast for the whole process, and show hands it text on the main thread.
 */
package com.pelnerex.ai.commonlib.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.pelnerex.ai.commonlib.toast.config.IToast;

/**
 * desc：吐司工具类，先 init 再 show；可在任意线程调用
 */
public final class ToastUtils {

    /**
     * Bound to the main Looper, so the task that show posts always runs on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static IToast sToast;

    private ToastUtils() {
    }

    public static boolean isInit() {
        return sToast != null;
    }

    public static void init(Application application) {
        sToast = new WindowToast(application);
    }

    public static void show(CharSequence text) {
        // Checked on the caller's thread, so a missing init fails at once rather than inside the
        // posted task.
        if (sToast == null) {
            throw new IllegalStateException("ToastUtils.init(Application) must be called first");
        }
        // setText and show run in the same posted task, so each show displays the text passed to
        // that same call.
        HANDLER.post(() -> {
            sToast.setText(text);
            sToast.show();
        });
    }
}
