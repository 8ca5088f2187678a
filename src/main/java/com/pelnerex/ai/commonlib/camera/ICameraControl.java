package com.pelnerex.ai.commonlib.camera;

import androidx.annotation.IntDef;

/**
 * <p>文件描述：<／p>
 */
public interface ICameraControl {

    /**
     * Flash modes are the ints 0 to 2. Any other value passed to CameraHelper is treated as auto.
     */
    @IntDef({ FLASH_MODE_OFF, FLASH_MODE_TORCH, FLASH_MODE_AUTO })
    @interface FlashMode {}
    /** Flash will not be fired. */
    int FLASH_MODE_OFF = 0;
    /** The flash will always be on during taking a picture. */
    int FLASH_MODE_TORCH = 1;
    /** Flash will be fired automatically when required. */
    int FLASH_MODE_AUTO = 2;


    /**
     * Gets the current flash mode.
     */
    @FlashMode
    int getFlashMode();

    /**
     * Sets the flash mode.
     *
     * @param flashMode The desired flash mode.
     */
    void setFlashMode(@FlashMode int flashMode);

}
