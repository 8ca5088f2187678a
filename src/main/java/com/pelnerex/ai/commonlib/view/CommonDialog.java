/*
 * Shows one modal confirm dialog at a time through a lazily created singleton. Every public show
 * method hands off to the full showDialog, which cancels any dialog already open, inflates the
 * shared layout, fills in title, content and button labels, and keeps the listener. Button clicks
 * land in onClick, which dismisses the dialog before passing confirm or cancel to that listener.
 * destory dismisses the dialog and drops the singleton, so the next getInstance builds a fresh
 * one.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.utils.StringUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

/**
 * Desc: 通用dialog
 */

public class CommonDialog implements View.OnClickListener {

    public static final int DIALOG_STYLE_DEFAULT = 1;// 原始dalog style
    public static final int DIALOG_STYLE_SINGLE = 2;// 单个button的 dialog style

    /**
     * Volatile so that the double-checked lazy creation in getInstance hands a fully built
     * instance to other threads.
     */
    private static volatile CommonDialog mInstance;
    private Dialog mDialog;
    /**
     * Holds the listener from the latest showDialog call; onClick reports to this one.
     */
    private ConfirmListener mConfirmListener;

    public static CommonDialog getInstance() {
        if (mInstance == null) {
            synchronized (CommonDialog.class) {
                if (mInstance == null) {
                    mInstance = new CommonDialog();
                }
            }
        }
        return mInstance;
    }

    /**
     * Dismisses only a showing dialog but clears the reference in every case, swallowing any
     * exception from dismiss. Nulling mInstance makes getInstance return a new object afterwards.
     */
    public void destory() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
        } finally {
            mDialog = null;

            if (null != mInstance) {
                mInstance = null;
            }
        }
    }

    public boolean isShowing() {
        if (null != mDialog) {
            return mDialog.isShowing();
        }
        return false;
    }

    /**
     * Two-button form with the layout's default labels and colors, since empty strings and -1
     * leave them unchanged.
     */
    public void showDialog(final Context context,
                           String title,
                           String content,
                           ConfirmListener listener) {
        showDialog(context, DIALOG_STYLE_DEFAULT, title, content, "", "",
                "", -1, -1, false, listener);
    }

    /**
     * The content argument becomes the single button's label while the message body is passed
     * empty, so no content text is shown.
     */
    public void showSingleDialog(final Context context,
                                 String title,
                                 String content,
                                 ConfirmListener listener) {
        showDialog(context, DIALOG_STYLE_SINGLE, title, "", "", "",
                content, -1, -1, false, listener);
    }

    public void showDialog(final Context context,
                           String title,
                           String content,
                           String okMsg,
                           String cancleMsg,
                           int okBtnColor,
                           int cancleBtnColor,
                           ConfirmListener listener) {
        showDialog(context, DIALOG_STYLE_DEFAULT, title, content, okMsg, cancleMsg,
                "", okBtnColor, cancleBtnColor, false, listener);
    }

    /**
     * Unlike the four-argument single form, content is shown as the message and okMsg labels the
     * single button.
     */
    public void showSingleDialog(final Context context,
                                 String title,
                                 String content,
                                 String okMsg,
                                 ConfirmListener listener) {
        showDialog(context, DIALOG_STYLE_SINGLE, title, content, "", "",
                okMsg, -1, -1, false, listener);
    }

    public void showDialog(final Context context,
                           int style,
                           String title,
                           String content,
                           String okMsg,
                           String cancleMsg,
                           String singleMsg,
                           int okBtnColor,
                           int cancleBtnColor,
                           boolean needIv,
                           ConfirmListener listener) {
        // A null content returns before anything is built, while an empty string still shows the
        // dialog with the content view hidden.
        if (content == null) {
            return;
        }
        try {
            // The context is cast to Activity, and no dialog is shown if that activity is
            // finishing.
            if (context != null) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            mConfirmListener = listener;
            // An open dialog is canceled and dropped before the new one is built, so only one is
            // held at a time.
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.cancel();
                }
                mDialog = null;
            }
            mDialog = new Dialog(context, R.style.sdk_common_dialog_style);
            // Neither the back key nor an outside touch closes it; only the buttons or the close
            // icon do, through onClick.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            View contentView = LayoutInflater.from(context)
                    .inflate(R.layout.sdk_view_common_dialog, null);
            ImageView imgClose = (ImageView) contentView.findViewById(R.id.img_close);
            // When not requested, the close icon stays in the layout as INVISIBLE and keeps its
            // space.
            if (needIv) {
                imgClose.setVisibility(View.VISIBLE);
            } else {
                imgClose.setVisibility(View.INVISIBLE);
            }
            TextView titleTv = (TextView) contentView.findViewById(R.id.sdk_title_view);
            TextView contentTv = (TextView) contentView.findViewById(R.id.sdk_content_tip_view);
            View levelView = contentView.findViewById(R.id.sdk_level_view);
            View bottomView = contentView.findViewById(R.id.sdk_bottom_view);
            // The single style swaps which button area is visible: the level view is removed and
            // the bottom view shown.
            if (DIALOG_STYLE_SINGLE == style) {
                levelView.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);
            }
            TextView okTv = (TextView) contentView.findViewById(R.id.sdk_btn_ok);
            TextView cancleTv = (TextView) contentView.findViewById(R.id.sdk_btn_cancel);
            TextView singleTv = (TextView) contentView.findViewById(R.id.sdk_btn_single_confirm);
            // Both -1 and 0 keep the layout's color; any other int is applied as the text color.
            if (okBtnColor != -1 && okBtnColor != 0) {
                okTv.setTextColor(okBtnColor);
            }
            if (cancleBtnColor != -1 && cancleBtnColor != 0) {
                cancleTv.setTextColor(cancleBtnColor);
            }
            okTv.setOnClickListener(this);
            cancleTv.setOnClickListener(this);
            imgClose.setOnClickListener(this);
            singleTv.setOnClickListener(this);
            // A null or empty title or content hides its view instead of leaving blank space;
            // empty button texts keep the layout's labels.
            if (StringUtil.isNullOrEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(StringUtil.getNotNullString(title));
            }
            if (StringUtil.isNullOrEmpty(content)) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(StringUtil.getNotNullString(content));
            }
            if (!StringUtil.isNullOrEmpty(okMsg)) {
                okTv.setText(StringUtil.getNotNullString(okMsg));
            }
            if (!StringUtil.isNullOrEmpty(cancleMsg)) {
                cancleTv.setText(StringUtil.getNotNullString(cancleMsg));
            }
            if (!StringUtil.isNullOrEmpty(singleMsg)) {
                singleTv.setText(singleMsg);
            }
            mDialog.setContentView(contentView);
            mDialog.show();
        } catch (Exception e) {
            MsLog.e("commonDialog", "Dialog Exception:" + e.getMessage());
            e.printStackTrace();
        }

    }


    public void showDialogClose(final Context context,
                                String title,
                                String content,
                                String okMsg,
                                String cancleMsg,
                                int okBtnColor,
                                int cancleBtnColor,
                                boolean needIv,
                                ConfirmListener listener) {
        showDialog(context, DIALOG_STYLE_DEFAULT, title, content, okMsg, cancleMsg,
                "", okBtnColor, cancleBtnColor, needIv, listener);
    }

    public interface ConfirmListener {
        public void OnConfirmListener();

        public void OnCancelListener();
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed and cleared before the callback runs, so a listener can open a new
        // dialog from inside it.
        if (null != mDialog) {
            if (mDialog.isShowing()) {
                mDialog.cancel();
            }
            mDialog.dismiss();
            mDialog = null;
        }
        // Both confirm buttons call OnConfirmListener and the cancel button calls
        // OnCancelListener; the close icon only dismisses, with no callback.
        int id = v.getId();
        if (id == R.id.sdk_btn_ok || id == R.id.sdk_btn_single_confirm) {
            mConfirmListener.OnConfirmListener();
        } else if (id == R.id.sdk_btn_cancel) {
            mConfirmListener.OnCancelListener();
        }
    }
}
