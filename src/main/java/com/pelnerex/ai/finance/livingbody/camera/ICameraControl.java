package com.pelnerex.ai.finance.livingbody.camera;

import androidx.annotation.IntDef;

/**
 * 闪光灯类型
 * <li>{@link #FLASH_MODE_OFF}：关闭闪光灯</li>
 * <li>{@link #FLASH_MODE_AUTO}：自动开启闪光灯</li>
 * <li>{@link #FLASH_MODE_TORCH}：强制开启闪光灯</li>
 */
public interface ICameraControl {

    /**
     * 关闭闪光灯
     */
    int FLASH_MODE_OFF = 0;

    /**
     * 强制开启闪光灯
     */
    int FLASH_MODE_TORCH = 1;

    /**
     * 自动开启闪光灯
     */
    int FLASH_MODE_AUTO = 2;

    /**
     * 设置闪光灯
     *
     * @param flashMode 闪光灯类型
     */
    void setFlashMode(@FlashMode int flashMode);

    /**
     * 获取当前闪光灯状态
     *
     * @return 闪光灯状态
     */
    @FlashMode
    int getFlashMode();

    /**
     * Checked only by lint. CameraHelper maps any other value to FLASH_MODE_AUTO and ignores a
     * mode equal to the current one.
     */
    @IntDef({FLASH_MODE_OFF, FLASH_MODE_TORCH, FLASH_MODE_AUTO})
    @interface FlashMode {
    }
}
