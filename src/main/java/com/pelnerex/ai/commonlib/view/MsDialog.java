/*
 * Builds and shows a two-button confirmation dialog whose texts, sizes, colors, weights and cancel
 * behaviour come from a Builder. The Builder is seeded from one of two style presets, adjusted
 * through chained setters, and then passed to the private constructor. The constructor inflates
 * the layout, looks up the views and copies the Builder's settings onto them; show() copies them
 * again just before display. A tap on either button first dismisses the dialog and then runs that
 * button's callback, if one was set.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.pelnerex.ai.commonlib.R;

public class MsDialog extends Dialog implements View.OnClickListener {

    /**
     * Filled in by initView() after setContentView, so init() must only run after initView().
     */
    private TextView tvTitle, tvContent, tvStart, tvEnd;
    private View viewHorizontal, viewVertical;
    public static final int STYLE_DEF = 1;
    public static final int STYLE_RECORD = 2;
    /**
     * The dialog keeps a reference to the same Builder it was created from, so setter calls made
     * after create() still take effect at the next show().
     */
    public Builder builder;

    /**
     * Copies every Builder setting onto the views; a title or content that is null or empty is
     * hidden with GONE, so it takes no space.
     */
    private void init() {
        tvTitle.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(builder.title);
        tvTitle.setTextSize(builder.titleSize);
        // The Builder stores color resource ids, not ARGB values, so each one is resolved through
        // the Context's Resources here.
        tvTitle.setTextColor(builder.context.getResources().getColor(builder.titleColor));
        tvTitle.setTypeface(Typeface.defaultFromStyle(builder.titleBold ? Typeface.BOLD : Typeface.NORMAL));
        tvContent.setVisibility(TextUtils.isEmpty(builder.content) ? View.GONE : View.VISIBLE);
        tvContent.setText(builder.content);
        tvContent.setTextSize(builder.contentSize);
        tvContent.setTextColor(builder.context.getResources().getColor(builder.contentColor));
        tvContent.setTypeface(Typeface.defaultFromStyle(builder.contentBold ? Typeface.BOLD : Typeface.NORMAL));
        tvContent.setGravity(builder.gravity);
        tvStart.setVisibility(TextUtils.isEmpty(builder.start) ? View.GONE : View.VISIBLE);
        tvStart.setText(builder.start);
        tvStart.setTextSize(builder.startSize);
        tvStart.setTextColor(builder.context.getResources().getColor(builder.startColor));
        tvStart.setTypeface(Typeface.defaultFromStyle(builder.startBold ? Typeface.BOLD : Typeface.NORMAL));
        tvEnd.setVisibility(TextUtils.isEmpty(builder.end) ? View.GONE : View.VISIBLE);
        tvEnd.setText(builder.end);
        tvEnd.setTextSize(builder.endSize);
        tvEnd.setTextColor(builder.context.getResources().getColor(builder.endColor));
        tvEnd.setTypeface(Typeface.defaultFromStyle(builder.endBold ? Typeface.BOLD : Typeface.NORMAL));

        // This runs after the empty-text check on the start button, so it sets that button's final
        // visibility: single mode hides it, and otherwise it is shown even when its text is empty.
        // The divider between the two buttons is hidden along with it.
        tvStart.setVisibility(builder.isSingle ? View.GONE : View.VISIBLE);
        viewVertical.setVisibility(builder.isSingle ? View.GONE : View.VISIBLE);
        // Applies to the back key and to taps outside the dialog, so a false value (as in the
        // record preset) makes the buttons the only way to close it.
        setCancelable(builder.isCancel);
        setCanceledOnTouchOutside(builder.isCancel);
        tvStart.setOnClickListener(this);
        tvEnd.setOnClickListener(this);
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvStart = findViewById(R.id.tv_start);
        tvEnd = findViewById(R.id.tv_end);
        viewHorizontal = findViewById(R.id.view_horizontal);
        viewVertical = findViewById(R.id.view_vertical);
    }

    /**
     * Private so that dialogs can only be made through Builder.create() or Builder.show().
     */
    private MsDialog(Builder builder) {
        // The Builder's Context and a fixed dialog theme are passed to the Dialog superclass.
        super(builder.context, R.style.sdk_common_dialog_style);
        this.builder = builder;
        setContentView(R.layout.dialog_ms_layout);
        setCancelable(builder.isCancel);
        initView();
        init();
    }

    @Override
    public void onClick(View v) {
        // The button is dismissed before its callback runs, so a callback that opens another
        // dialog does so after this one has closed.
        if (v.getId() == R.id.tv_start) {
            dismiss();
            if (builder.startCallback != null)
                builder.startCallback.onStartCallback();
        } else if (v.getId() == R.id.tv_end) {
            dismiss();
            if (builder.endCallback != null)
                builder.endCallback.onEndCallback();
        }

    }

    @Override
    public void show() {
        // Re-applies the Builder's settings before each display; through Builder.show() this means
        // init() runs twice, once in the constructor and once here.
        init();
        super.show();
    }

    /**
     * Holds every visual and behavioural setting of the dialog; each setter returns this so calls
     * can be chained.
     */
    public static class Builder {
        private Context context;
        private String title;
        private boolean titleBold;
        private float titleSize;
        /**
         * A color resource id, as with the other color fields; it is resolved only when init()
         * runs.
         */
        private int titleColor;

        private String content;
        private boolean contentBold;
        private float contentSize;
        private int contentColor;
        private int gravity;

        private String start;
        private boolean startBold;
        private float startSize;
        private int startColor;
        private OnStartClickCallback startCallback;

        private String end;
        private boolean endBold;
        private float endSize;
        private int endColor;
        private OnEndClickCallback endCallback;

        private boolean isCancel;
        /**
         * When true, only the end button and no divider are shown.
         */
        private boolean isSingle;

        /**
         * The default preset: bold title at 18, content at 14, both buttons at 16 with their
         * default labels, no callbacks, and a dialog that can be cancelled.
         */
        private void configDef() {
            title = "";
            titleBold = true;
            titleSize = 18;
            titleColor = R.color.ms_common_2e3f5c;

            content = "";
            contentBold = false;
            contentSize = 14;
            contentColor = R.color.ms_common_2e3f5c;
            gravity = Gravity.CENTER;

            start = "取消";
            startBold = false;
            startSize = 16;
            startColor = R.color.ms_common_9faec7;
            startCallback = null;

            end = "确认";
            endBold = false;
            endSize = 16;
            endColor = R.color.ms_common_086aff;
            endCallback = null;

            isCancel = true;
            isSingle = false;
        }

        /**
         * Differs from the default preset only in a content size of 16 and a dialog that cannot be
         * cancelled.
         */
        private void configRecord() {
            title = "";
            titleBold = true;
            titleSize = 18;
            titleColor = R.color.ms_common_2e3f5c;

            content = "";
            contentBold = false;
            contentSize = 16;
            contentColor = R.color.ms_common_2e3f5c;
            gravity = Gravity.CENTER;

            start = "取消";
            startBold = false;
            startSize = 16;
            startColor = R.color.ms_common_9faec7;
            startCallback = null;

            end = "确认";
            endBold = false;
            endSize = 16;
            endColor = R.color.ms_common_086aff;
            endCallback = null;

            isCancel = false;
            isSingle = false;
        }

        /**
         * A style other than STYLE_DEF or STYLE_RECORD matches no case, so every field keeps its
         * Java default: null texts, zero sizes and color ids, and false flags.
         */
        private void getBuilder(int style) {
            switch (style) {
                case STYLE_DEF:
                    configDef();
                    break;
                case STYLE_RECORD:
                    configRecord();
                    break;
            }
        }

        public Builder(Context context) {
            this.context = context;
            getBuilder(STYLE_DEF);
        }

        public Builder(Context context, int style) {
            this.context = context;
            getBuilder(style);
        }

        /**
         * Each call builds a new dialog that shares this Builder.
         */
        public MsDialog create() {
            MsDialog msDialog = new MsDialog(this);
            return msDialog;
        }

        /**
         * Shortcut for create() followed by show(); the dialog is returned so the caller can
         * dismiss it later.
         */
        public MsDialog show() {
            MsDialog msDialog = create();
            msDialog.show();
            return msDialog;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleBold(boolean titleBold) {
            this.titleBold = titleBold;
            return this;
        }

        public Builder setTitleSize(float titleSize) {
            this.titleSize = titleSize;
            return this;
        }

        public Builder setTitleColor(@ColorRes int titleColor) {
            this.titleColor = titleColor;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setContentBold(boolean contentBold) {
            this.contentBold = contentBold;
            return this;
        }

        public Builder setContentSize(float contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        public Builder setContentColor(@ColorRes int contentColor) {
            this.contentColor = contentColor;
            return this;
        }

        /**
         * Takes android.view.Gravity flags; the value is applied to the content text only.
         */
        public Builder setContentGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setStart(String start) {
            this.start = start;
            return this;
        }

        public Builder setStartBold(boolean startBold) {
            this.startBold = startBold;
            return this;
        }

        public Builder setStartSize(float startSize) {
            this.startSize = startSize;
            return this;
        }

        public Builder setStartColor(@ColorRes int startColor) {
            this.startColor = startColor;
            return this;
        }

        public Builder setStartCallback(OnStartClickCallback startCallback) {
            this.startCallback = startCallback;
            return this;
        }

        /**
         * Sets the label and the click callback of the start button in one call.
         */
        public Builder setStart(String start, OnStartClickCallback startCallback) {
            this.start = start;
            this.startCallback = startCallback;
            return this;
        }

        public Builder setEnd(String end) {
            this.end = end;
            return this;
        }

        public Builder setEndBold(boolean endBold) {
            this.endBold = endBold;
            return this;
        }

        public Builder setEndSize(float endSize) {
            this.endSize = endSize;
            return this;
        }

        public Builder setEndColor(@ColorRes int endColor) {
            this.endColor = endColor;
            return this;
        }

        public Builder setEndCallback(OnEndClickCallback endCallback) {
            this.endCallback = endCallback;
            return this;
        }

        public Builder setEnd(String end, OnEndClickCallback endCallback) {
            this.end = end;
            this.endCallback = endCallback;
            return this;
        }

        public Builder setIsCancel(boolean isCancel) {
            this.isCancel = isCancel;
            return this;
        }

        /**
         * Hides the start button and the divider; see init() for how this overrides the start
         * text's visibility.
         */
        public Builder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }
    }

    public interface OnStartClickCallback {
        void onStartCallback();
    }

    public interface OnEndClickCallback {
        void onEndCallback();
    }

}
