package com.pelnerex.ai.commonlib.toast.config;

import android.content.Context;
import android.view.View;

/**
 * desc：吐司的样式
 */

public interface IToastStyle<V extends View> {

    /**
     * 创建吐司视图
     *
     * @param context 上下文
     * @return View 吐司的视图
     */
    V createView(Context context);

    /**
     * 吐司显示的重心
     *
     * @return the gravity to apply with the text.
     * @see android.view.Gravity
     * @see android.view.Gravity#LEFT
     * @see android.view.Gravity#TOP
     * @see android.view.Gravity#BOTTOM
     * @see android.view.Gravity#RIGHT
     * @see android.view.Gravity#CENTER_VERTICAL
     * @see android.view.Gravity#FILL_VERTICAL
     * @see android.view.Gravity#CENTER_HORIZONTAL
     * @see android.view.Gravity#FILL_HORIZONTAL
     * @see android.view.Gravity#CENTER
     * @see android.view.Gravity#FILL
     */
    int getGravity();

    /**
     * Y轴的偏移
     *
     * @return Y轴的偏移
     */
    int getYOffset();

    /**
     * X轴的偏移
     *
     * @return X轴的偏移
     */
    int getXOffset();

    /**
     * 获取Horizontal方向偏移量（百分比）
     * 如果重心在Left，就以左偏移，如果重心在Right，就以右偏移，
     * 如果是其他的重心，是无论如何重心也不会远离的，就无所谓偏移
     *
     * @return offset 与View大小和父容器大小有关
     */
    float getHorizontalMargin();

    /**
     * 获取Vertical方向偏移量（百分比）
     * 如果重心在TOP，就以上偏移，如果重心在BOTTOM，就以下偏移，
     * 如果是其他的重心，是无论如何重心也不会远离的，就无所谓偏移
     *
     * @return offset 与View大小和父容器大小有关
     */
    float getVerticalMargin();

}
