/*
 * Shows the same success or fail prompt as PromptDialog, but fills a freshly inflated
 * sdk_view_prompt_load view. showDialog either reuses a Dialog still on screen or builds a new
 * one. Clicks on the cancel, confirm and close controls go to onClick, which closes the dialog
 * before calling the listener stored by the latest showDialog call. destory() closes the dialog
 * and clears the shared instance, so getInstance() then builds a new one.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.R;

public class PromptLoadDialog implements View.OnClickListener {

    private volatile static PromptLoadDialog mInstance = null;
    private Dialog mDialog;
    private PromptListener mPromptListener;

    /**
     * Double-checked creation with a volatile field; the lock is LoadingDialog.class, as in
     * PromptDialog.
     */
    public static PromptLoadDialog getInstance() {
        if (null == mInstance) {
            synchronized (LoadingDialog.class) {
                if (null == mInstance) {
                    mInstance = new PromptLoadDialog();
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
        if (null != mInstance) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Closing and nulling the field come before the callback, so a listener that calls
        // showDialog starts with a new Dialog. With no Dialog present, the callbacks still run.
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.cancel();
                mDialog.dismiss();
            }
            mDialog = null;
        }
        int id = v.getId();
        if (id == R.id.bt_confirm){
            mPromptListener.OnConfirmListener();
        } else if (id == R.id.bt_cancel || id == R.id.iv_close) {
            mPromptListener.OnCancelListener();
        }

    }

    public void showDialog(Context context, boolean hideCancel, boolean isSuccess, String title, String message, String confirm,
                           String cancel, boolean isCanCancel, PromptListener listener) {
        showDialog(context, hideCancel, false, isSuccess, title, message, confirm, cancel, isCanCancel, listener);
    }

    public void showDialog(Context context, boolean hideCancel, boolean showClose, boolean isSuccess, String title, String message, String confirm,
                           String cancel, boolean isCanCancel, PromptListener listener) {
        // isCanCancel is applied only to a newly built Dialog. A Dialog that is still showing is
        // reused with its earlier setting and context.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new Dialog(context, R.style.sdk_prompt_dialog_style);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setCancelable(isCanCancel);
        }
        // Reached only for a reused Dialog, which is cancelled so that its content can be swapped
        // and it can be shown again.
        if (mDialog.isShowing()) {
            mDialog.cancel();
        }
        mPromptListener = listener;

        View view = LayoutInflater.from(context).inflate(R.layout.sdk_view_prompt_load, null);
        ImageView imgTitle = (ImageView) view.findViewById(R.id.img_title);
        ImageView ivClose = (ImageView) view.findViewById(R.id.iv_close);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        Button btnCancel = (Button) view.findViewById(R.id.bt_cancel);
        Button btnConfirm = (Button) view.findViewById(R.id.bt_confirm);

        // A fresh inflation is made each time, so a button hidden by an earlier call reappears
        // unless hideCancel is passed again.
        if (hideCancel){
            btnCancel.setVisibility(View.GONE);
        }
        ivClose.setVisibility(showClose ? View.VISIBLE : View.GONE);

        // A null argument keeps the text that the layout defines.
        if (confirm != null) {
            btnConfirm.setText(confirm);
        }
        if (cancel != null) {
            btnCancel.setText(cancel);
        }
        if (isSuccess) {
            imgTitle.setImageResource(R.drawable.icon_prompt_success);
        } else {
            imgTitle.setImageResource(R.drawable.icon_prompt_fail);
        }
        if (title != null){
            tvTitle.setText(title);
        }
        if (message != null){
            tvInfo.setText(message);
        }
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        mDialog.setContentView(view);
        mDialog.show();

    }


    public interface PromptListener {
        void OnConfirmListener();
        void OnCancelListener();

    }
}
