/*
 * A CustomToast that passes its show and cancel calls to a ToastImpl, which is built from the
 * application and this toast.
 */
package com.pelnerex.ai.commonlib.toast;

import android.app.Application;

public class WindowToast extends CustomToast {
    private final ToastImpl mToastImpl;

    public WindowToast(Application application) {
        super();
        mToastImpl = new ToastImpl(application, this);
    }

    @Override
    public void cancel() {
        mToastImpl.cancel();
    }

    @Override
    public void show() {
        mToastImpl.show();
    }
}
