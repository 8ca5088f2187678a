/*
 * Keeps the last text given to setText, so that showing code such as ToastImpl.show can read it
 * back.
 */
package com.pelnerex.ai.commonlib.toast;

import com.pelnerex.ai.commonlib.toast.config.IToast;

/**
 * desc：自定义吐司，保存要显示的文本
 */
public abstract class CustomToast implements IToast {

    private CharSequence mText;

    @Override
    public void setText(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }
}
