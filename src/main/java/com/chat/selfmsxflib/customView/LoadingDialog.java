/*
 * Keeps a single process-wide holder that shows a rounded loading dialog with an optional tip. It
 * reuses one Dialog while callers keep passing the same activity. destory dismisses the dialog and
 * drops the singleton, so the next getInstance builds a fresh holder.
 */
package com.chat.selfmsxflib.customView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chat.selfmsxflib.R;

public class LoadingDialog {
    private static volatile LoadingDialog mInstance;
    private Dialog mDialog;

    public static LoadingDialog getInstance() {
        // Double-checked locking; the volatile field ensures another thread never sees a partly
        // built instance through the unsynchronised check.
        if (mInstance == null) {
            synchronized (LoadingDialog.class) {
                if (mInstance == null) {
                    mInstance = new LoadingDialog();
                }
            }
        }
        return mInstance;
    }

    public void destory() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        if (mInstance != null) {
            mInstance = null;
        }
    }

    public void showDialog(Context mContext, String tip) {
        showDialog(mContext, tip, false);
    }

    public void showDialog(Context mContext, String tip, boolean cancelable) {
        // The dialog is built for the given context and reused while calls pass that same context;
        // a different context gets a new dialog in its own window.
        Activity owner = mDialog == null ? null : mDialog.getOwnerActivity();
        // A context that is not an Activity never becomes the owner. The owner therefore stays
        // null, differs from the context, and a new dialog is built on every call.
        if (mDialog == null || owner != mContext) {
            // The old dialog is dismissed only while its owning activity is not finishing.
            if (owner != null && !owner.isFinishing() && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = new Dialog(mContext, R.style.sel_rec_round_dialog_style);
            if (mContext instanceof Activity) {
                mDialog.setOwnerActivity((Activity) mContext);
            }
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(cancelable);
        }
        // A reused dialog that is already on screen is cancelled before its content is replaced
        // and shown again.
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
        View contentView = LayoutInflater.from(mContext)
                .inflate(R.layout.sel_rec_custom_round_dialog, null);
        TextView tipView = (TextView) contentView.findViewById(R.id.sdk_tip_view);
        // A null or empty tip hides the text view entirely.
        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }

        mDialog.setContentView(contentView);
        mDialog.show();
    }
}
