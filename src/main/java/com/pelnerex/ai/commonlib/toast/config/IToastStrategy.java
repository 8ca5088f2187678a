package com.pelnerex.ai.commonlib.toast.config;

import android.app.Application;

/**
 * desc: 吐司显示策略
 */

public interface IToastStrategy {
    /**
     * 注册策略
     *
     * @param application 应用的上下文
     */
    void registerStrategy(Application application);

    /**
     * 弹出吐司
     *
     * @param text     文本内容
     * @param duration 吐司时长
     */
    void showToast(CharSequence text, long duration);

    /**
     * 取消吐司
     */
    void cancelToast();

    /**
     * 设置样式
     *
     * @param style 样式
     */
    void bindStyle(IToastStyle<?> style);

    /**
     * 根据策略，自动创建吐司对象
     *
     * @param application 应用上下文
     * @return IToast 对象
     */
    IToast createToast(Application application);
}
