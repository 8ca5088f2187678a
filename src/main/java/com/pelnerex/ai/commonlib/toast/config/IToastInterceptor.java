package com.pelnerex.ai.commonlib.toast.config;

/**
 * desc：吐司拦截器
 */

public interface IToastInterceptor {
    /**
     * 拦截判断
     * @param message  吐司内容
     * @return     拦截返回true
     */
    boolean intercept(CharSequence message);
}
