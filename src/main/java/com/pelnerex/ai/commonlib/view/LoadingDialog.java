/*
 * Keeps one process-wide loading dialog with an optional message, created lazily by getInstance
 * through double-checked locking. showDialog builds a Dialog for the given context, reusing it
 * while the context stays the same and rebuilding it when the context changes, then inflates the
 * round-dialog layout once and reuses it as content. close dismisses and drops both dialog and
 * view; destory also forgets the context and the singleton so the next getInstance starts fresh.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

public class LoadingDialog {
    private static final String TAG = "LoadingDialog";
    /**
     * The context the current mDialog was built with; compared by identity to decide whether the
     * dialog can be reused.
     */
    private Context mCurrContext;
    /**
     * volatile so a thread that reads a non-null value also sees a fully constructed object in the
     * double-checked locking below.
     */
    private static volatile LoadingDialog mInstance = null;

    private Dialog mDialog;
    private View mView;

    public static LoadingDialog getInstance() {
        if (null == mInstance) {
            synchronized (LoadingDialog.class) {
                if (null == mInstance) {
                    mInstance = new LoadingDialog();
                }
            }
        }
        return mInstance;
    }

    /**
     * Errors from dismiss are logged and dropped. Clearing mDialog and mView makes the next
     * showDialog build a new dialog and inflate a new view.
     */
    public void close() {
        try {
            if (null != mDialog) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                mDialog = null;
            }
            mView = null;
        } catch (Exception e) {
            MsLog.e(TAG, "close:" + e.getMessage());
        }
    }

    public synchronized void destory() {
        close();
        mCurrContext = null;
        // Dropping the singleton means the next getInstance creates a new LoadingDialog with no
        // dialog, view or context.
        if (null != mInstance) {
            mInstance = null;
        }
    }

    public synchronized void showDialog(Context context, String msg) {
        showDialog(context, msg, false);
    }

    public synchronized void showDialog(Context context, String msg, boolean cancelable) {
        // No dialog is attached to an Activity that is already finishing; the call just returns.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
        }
        try {
            if (null == mDialog) {
                mDialog = new Dialog(context, R.style.sdk_round_dialog_style);
                mDialog.setCanceledOnTouchOutside(false);
                // cancelable is only applied when a dialog is built, so a later call with the same
                // context and a different flag keeps the old setting.
                mDialog.setCancelable(cancelable);
            } else {
                // A Dialog is tied to the context it was created with, so a different context
                // instance forces close() and a new dialog.
                if (mCurrContext != context) {
                    close();
                    mDialog = new Dialog(context, R.style.sdk_round_dialog_style);
                    mDialog.setCanceledOnTouchOutside(false);
                    mDialog.setCancelable(cancelable);
                }
            }
            mCurrContext = context;
            // An already visible dialog is left as is, and the new msg is not applied in that
            // case.
            if (mDialog.isShowing()) {
                return;
            }
            if (null == mView) {
                mView = LayoutInflater.from(context).inflate(R.layout.sdk_view_round_dialog, null);
            }
            TextView tip = mView.findViewById(R.id.sdk_tip_view);
            // A null or empty msg hides the tip view entirely (GONE) instead of showing blank
            // text.
            if (!StringUtil.isNullOrEmpty(msg)) {
                tip.setText(msg);
                tip.setVisibility(View.VISIBLE);
            } else {
                tip.setVisibility(View.GONE);
            }

            // The cached view may still belong to an earlier dialog's window; a View can have only
            // one parent, so it is detached before setContentView.
            ViewGroup parent = ((ViewGroup) mView.getParent());
            if (null != parent) {
                parent.removeView(mView);
            }

            mDialog.setContentView(mView);
            mDialog.show();
        } catch (Exception e) {
            // Failures while building or showing are logged at debug level and swallowed; the
            // caller gets no signal.
            MsLog.d(TAG, "showDialog error : " + e.getMessage());
        }
    }

    public synchronized boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

}
