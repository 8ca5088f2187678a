/*
 * The contract for a toast: give it text, then show or cancel it.
 */
package com.pelnerex.ai.commonlib.toast.config;

/**
 * desc：吐司接口
 */
public interface IToast {

    void show();

    void cancel();

    void setText(CharSequence text);
}
