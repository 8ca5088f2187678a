/*
 * Shows a bottom-anchored dialog for choosing a text size of 12, 16 or 20, and previews the choice
 * on a sample TextView. The constructor reads the saved size, registers the RadioGroup listener
 * and then checks the matching button, so the listener runs clickType once during construction.
 * clickType saves the size with the sound rate through DoubleRecordConfig.initTTSInfo and resizes
 * the preview. Only the constructor that takes a theme builds the views and sets mContext.
 */
package com.pelnerex.ai.audiorecordlib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;

public class WordsSettingWindow extends Dialog {
    private RadioButton rbSmall, rbDefault, rbBig;
    /**
     * Sizes in sp, as TextView.setTextSize(float) reads them. The constructor matches the saved
     * size against them with ==.
     */
    private final float SIZE_SMALL = 12f;
    private final float SIZE_DEFAULT = 16f;
    private final float SIZE_BIG = 20f;
    private float oldSize;
    private TextView tvShow;
    private Context mContext;

    public WordsSettingWindow(Context context) {
        super(context);
    }

    public WordsSettingWindow(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Reads the sound rate back only to pass it on unchanged, since initTTSInfo writes both
     * values.
     */
    private void clickType(float newSize) {
        float  soundRate= DoubleRecordConfig.getSoundRate(mContext.getApplicationContext());
        DoubleRecordConfig.initTTSInfo(mContext.getApplicationContext(), newSize,soundRate);
        tvShow.setTextSize(newSize);
        this.oldSize = newSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        //设置窗口背景,默认背景有内间距
        getWindow().setBackgroundDrawableResource(R.drawable.radius_voice_diaolog_bg);
        //设置窗口宽度为充满全屏
        Display d = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = d.getWidth();
        getWindow().setAttributes(params);
    }

    public WordsSettingWindow(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        View contentView = getLayoutInflater().inflate(R.layout.dialog_words_setting, null);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(contentView);
        try {
            oldSize = DoubleRecordConfig.getFontSize(mContext);
        } catch (Exception e) {
            // Any exception while reading the saved size falls back to 16.
            oldSize = SIZE_DEFAULT;
        }
        tvShow = (TextView) findViewById(R.id.tv_dialog_setting_words_show);
        rbSmall = (RadioButton) findViewById(R.id.rb_dialog_setting_words_small);
        rbDefault = (RadioButton) findViewById(R.id.rb_dialog_setting_words_default);
        rbBig = (RadioButton) findViewById(R.id.rb_dialog_setting_words_big);
        //完成
        findViewById(R.id.tv_dialog_setting_words_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RadioGroup words = (RadioGroup) contentView.findViewById(R.id.rg_dialog_setting_words_);
        // The listener is set before a button is checked below, so that check immediately runs
        // clickType and applies the size to the preview.
        words.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_dialog_setting_words_small) {//小号
                    clickType(SIZE_SMALL);
                } else if (checkedId == R.id.rb_dialog_setting_words_default) {//默认
                    clickType(SIZE_DEFAULT);
                } else if (checkedId == R.id.rb_dialog_setting_words_big) {//最大
                    clickType(SIZE_BIG);
                }
            }
        });
        // A saved size other than 12 or 20, such as 14, checks the default button, and the
        // listener then saves 16 over it.
        if (SIZE_SMALL == oldSize) {
            rbSmall.setChecked(true);
        } else if (SIZE_BIG == oldSize) {
            rbBig.setChecked(true);
        } else {
            rbDefault.setChecked(true);
        }


    }
}
