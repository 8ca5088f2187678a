/*
 * Shows a reconnect dialog that can be resized: a width set before resume makes the window square
 * and scales its image from a 280-unit reference design.
 */
package com.pelnerex.localrec.lib.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelnerex.localrec.lib.R;

/**
 * 重连弹窗；
 */
public class ReconnectDialogFragment extends DialogFragment {
    /**
     * 0 keeps the layout's own sizes.
     */
    private int width = 0;
    public ImageView iv;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_rec_dialog_reconnect, null);
        iv = view.findViewById(R.id.iv_dialog_reconnect);
        return view;
    }

    @Override
    public void onResume() {

        // Applied on every resume. For width 560, the image becomes 400 wide and 268 tall with a
        // bottom margin of 92; integer division truncates.
        if (width != 0){
            Window window = getDialog().getWindow();
            window.setLayout(width, width);
            // The cast assumes the image's parent in the layout is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
            params.width = width * 200 / 280;
            params.height = params.width * 134 / 200;
            params.bottomMargin = width * 46 / 280;
            iv.setLayoutParams(params);

        }
        super.onResume();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }



    /**
     * Takes effect at the next onResume, so it should be called before the fragment is shown.
     */
    public void setDialogWidth(int width) {
        this.width = width;
    }
}
