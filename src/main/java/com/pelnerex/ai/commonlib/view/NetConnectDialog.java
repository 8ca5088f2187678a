/*
 * Shows a network-instability dialog with fixed text and two buttons. The close button reports to
 * an optional OnClickCallback, and the cancel button dismisses the dialog. setSingle switches
 * between the two-button wording and a single-button notice.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnerex.ai.commonlib.R;

public class NetConnectDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvClose;

    private OnClickCallback clickCallback;
    public NetConnectDialog(@NonNull Context context) {
        super(context, R.style.sdk_record_dialog_style);
        this.mContext = context;
        setContentView(R.layout.sdk_dialog_connect_layout);

        init();
    }

    private void init() {
        tvTitle = findViewById(R.id.sdk_tv_title);
        tvContent = findViewById(R.id.sdk_tv_content);
        tvCancel = findViewById(R.id.sdk_tv_cancel);
        tvClose = findViewById(R.id.sdk_tv_close);

        tvTitle.setText("网络不稳定");
        tvContent.setText("当前网络不稳定，建议您关闭录屏功能，保障双录的正常进行。");
        tvCancel.setText("取消");
        tvClose.setText("关闭录屏");

        tvCancel.setOnClickListener(this);
        tvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The close tap is only forwarded and does not dismiss; with no callback set, it does
        // nothing. The cancel view, the only other view using this listener, dismisses.
        if (v.getId() == R.id.sdk_tv_close) {
            if (clickCallback != null) clickCallback.onClose();
        } else {
            dismiss();
        }
    }

    /**
     * The views are bound in the constructor, so this can be called at any time after
     * construction. Cancel's text is reset in both modes.
     */
    public void setSingle(boolean single) {
        // 单按钮模式：隐藏取消按钮并切换文案
        tvCancel.setVisibility(single ? View.GONE : View.VISIBLE);
        tvContent.setText(single ? "网络不稳定，请切换到稳定的网络环境"
                : "当前网络不稳定，建议您关闭录屏功能，保障双录的正常进行。");
        tvCancel.setText("取消");
        tvClose.setText(single ? "知道了" : "关闭录屏");
    }

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public interface OnClickCallback {
        void onClose();
    }
}
