/*
 * Shows a no-network dialog with a fixed style and layout and forwards taps on its confirm view to
 * a registered callback.
 */
package com.pelnerex.localrec.lib.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelnerex.localrec.lib.R;

/**
 * 没有网络弹窗；
 */
public class NotNetDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView tvContent, tvCommit;
    private OnClickCallback clickCallback;

    /**
     * The layout is set and the views are looked up in the constructor, so the dialog is fully
     * wired before show is called.
     */
    public NotNetDialog(@NonNull Context context) {
        super(context, R.style.sdk_local_rec_record_dialog_style);
        mContext = context;
        setContentView(R.layout.local_rec_dialog_not_net);

        init();
    }

    private void init() {
        tvContent = findViewById(R.id.tv_content);

        tvCommit = findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no callback set, a tap does nothing.
        if (v.getId() == R.id.tv_commit) {
            if (clickCallback != null) {
                clickCallback.onCommit();
            }
        }
    }

    /**
     * onClick never dismisses the dialog, so closing it is left to this callback.
     */
    public interface OnClickCallback {
        void onCommit();
    }

    public void setClickCallback(OnClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }
}
