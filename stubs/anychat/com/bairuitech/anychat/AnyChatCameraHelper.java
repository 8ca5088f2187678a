// Stand-in for the AnyChat SDK (see AnyChatBaseEvent.java).
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * The camera capture of the SDK's Java capture mode (option 95 = 3): it keeps which camera is
 * chosen; capturing and encoding the frames is the media engine's, which the stand-in has not.
 */
public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    public final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private Context context;
    private int facing = CAMERA_FACING_BACK;

    public void SetContext(Context context) {
        this.context = context;
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void SelectVideoCapture(int facing) {
        this.facing = facing;
    }

    public void SwitchCamera() {
        if (GetCameraNumber() > 1) facing = facing == CAMERA_FACING_FRONT ? CAMERA_FACING_BACK : CAMERA_FACING_FRONT;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
