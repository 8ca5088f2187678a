/*
 * Wraps the legacy android.hardware.Camera API for a LivingBodySurfaceView. The view's surface
 * callbacks open the camera when the surface appears and release it when the surface goes away.
 * startCamera sets orientation, focus, preview size and flash, then registers this object so each
 * preview frame is forwarded to the MsPreviewCallBack. getBitmapFromFrame turns an NV21 frame into
 * an ARGB bitmap and applies a flip or rotation matrix built from the mInfo and mDegress values
 * that setCameraDisplayOrientation recorded. It can also crop the bitmap to a rectangle given in
 * view coordinates. The preview callback must be set before the surface is created, because
 * surfaceCreated calls it without a null check.
 */
package com.pelnerex.ai.finance.livingbody.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.finance.livingbody.util.LogManager;
import com.pelnerex.ai.finance.livingbody.view.LivingBodySurfaceView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraHelper implements ICameraControl, Camera.PreviewCallback {
    public static final int CAMERA_BACK = 0;
    public static final int CAMERA_FRONT = 1;
    private static final String TAG = "CameraHelper";
    /**
     * 测试用硬件设备的产品名，单摄像头时需要翻转图像
     */
    private static final String PRODUCT_VALUE_MY_DEVICE = "rk3288";
    // 返回矩阵，使图像上下颠倒
    private final float[] MATRIX_VALUES_HORIZONTAL = {
            1, 0, 0,
            0, -1, 0,
            0, 0, 1};

    // 返回矩阵，使图像左右颠倒
    private final float[] MATRIX_VALUES_VERTICAL = {
            -1, 0, 0,
            0, 1, 0,
            0, 0, 1};

    private MsPreviewCallBack mPreviewCallback; //预览的回调
    private Camera.Size previewSize; //预览分辨率
    /**
     * Starts at 0, which is FLASH_MODE_OFF, so startCamera leaves the flash untouched until
     * setFlashMode picks another mode.
     */
    private int flashMode;
    private Camera camera;
    /**
     * Parameters read from the open camera in startCamera; updateFlashMode changes this object and
     * pushes it back, so it relies on startCamera having run first.
     */
    private Camera.Parameters params;
    private LivingBodySurfaceView mSurfaceView;
    private Activity mActivity;
    /**
     * Filled lazily by setCameraDisplayOrientation and cleared by stopCamera, so a reopened or
     * switched camera reads its own info again.
     */
    private Camera.CameraInfo mInfo;
    /**
     * Display rotation in degrees (0, 90, 180 or 270) recorded at start; initMatrix picks its flip
     * or rotation from it.
     */
    private int mDegress;
    /**
     * Read only by Camera.open and getCameraInfo inside startCamera, so a change applies at the
     * next surface creation.
     */
    private int iCamera = CAMERA_BACK; //默认是后置摄像头


    // 自定义返回的 Matrix
    private float[] matrixValues = null;


    public CameraHelper(Activity mActivity, LivingBodySurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
        this.mActivity = mActivity;
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Releases any camera still held before opening again, since the same camera id
                // cannot be opened twice while it is held.
                if (camera != null) {
                    stopCamera();
                }
                startCamera();
                // startCamera catches its own failures and leaves camera null, so this null check
                // is the only failure signal.
                if (camera == null) {
                    mPreviewCallback.cameraException();
                }
                LogManager.e("surfaceCreated");

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Releasing here frees the camera while no surface exists; the next surfaceCreated
                // opens it again.
                stopCamera();
                LogManager.e("surfaceDestroyed");
            }
        });
    }

    /**
     * 将截图转化成bitmap
     *
     * @param data 摄像头图像
     * @param rect 裁剪区域，为空时返回整图
     * @return Bitmap
     */
    private Bitmap checkData(Camera camera, byte[] data, Rect rect) {
        Camera.Parameters parameters = null;
        try {
            // If the camera is null after stopCamera, the NullPointerException is caught here as
            // well, and null is returned.
            parameters = camera.getParameters();
        } catch (Exception e) {
            return null;
        }
        int imageFormat = parameters.getPreviewFormat();
        int w = parameters.getPreviewSize().width;
        int h = parameters.getPreviewSize().height;
        // Only NV21 frames are converted; any other preview format falls through to return null.
        if (imageFormat == ImageFormat.NV21) {  // 检查nv21格式
            try {
                int[] intArray = convertYUV420NV21ToRGB8888(data, w, h);
                Bitmap bmp = Bitmap.createBitmap(intArray, w, h, Bitmap.Config.ARGB_8888);
                if (bmp != null) {
                    Matrix matrix = initMatrix();
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

                    if (rect == null) {
                        return bmp;
                    }
                    // Assumes the oriented bitmap is portrait, with its width being the shorter
                    // preview side. Example: a 640x480 preview in a 720x960 view gives xZoom =
                    // 480/720 and yZoom = 640/960, both 0.667, so rect.left 90 maps to pixel 60.
                    int realWidth = Math.min(w, h);
                    int realHeight = Math.max(w, h);
                    float xZoom = realWidth * 1.0f / mSurfaceView.getWidth();
                    float yZoom = realHeight * 1.0f / mSurfaceView.getHeight();


                    Bitmap cropBitmap = Bitmap.createBitmap(bmp,
                            (int) (rect.left * xZoom),
                            (int) (rect.top * yZoom),
                            (int) (rect.width() * xZoom),
                            (int) (rect.height() * yZoom), null, true);
                    // createBitmap can return the source itself when the crop covers the whole
                    // image, so the source is recycled only when a distinct bitmap came back.
                    if (cropBitmap != bmp && !bmp.isRecycled()) {
                        bmp.recycle();
                    }

                    return cropBitmap;

                } else {
                    Tools.showToast(mActivity, "抓图失败", 0);
                }
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Reached for non-NV21 formats, a null bitmap, OutOfMemoryError or any other Throwable.
        return null;
    }

    private Camera.Size getOptimalPreviewSize() {
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        // Fallback when no supported size is at least 640x480.
        Camera.Size cameraSize = sizes.get(0);
        // Sorts the supported-size list in place, largest area first. The loop then overwrites
        // cameraSize with each qualifying size, so the smallest qualifying area wins. Example:
        // 1920x1080, 1280x720, 640x480, 320x240 gives 640x480.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size o1, Camera.Size o2) {
                return o2.height * o2.width - o1.height * o1.width;
            }
        });
        for (int ii = 0; ii < sizes.size(); ii++) {
            Camera.Size size = sizes.get(ii);
            if (size.width >= 640 && size.height >= 480) {
                cameraSize = size;
            }
        }
        LogManager.d(TAG, "选取的分辨率为-->" + "width:" + cameraSize.width + "   height:" + cameraSize.height);
        return cameraSize;
    }

    public int getCameraOrientation() {
        if (mInfo != null) {
            return mInfo.orientation;
        } else {
            // Fallback used before setCameraDisplayOrientation has loaded mInfo.
            return 270;
        }
    }


    /**
     * 返回变换成 RGB数据格式的照片
     *
     * @param yuv420sp yuv数据
     * @param width    宽度
     * @param height   高度
     * @return RGB8888格式的照片
     */
    private static int[] convertYUV420NV21ToRGB8888(byte[] yuv420sp, int width, int height) {
        // The data must hold width*height luma bytes followed by one chroma byte pair per 2x2
        // block, at least frameSize*3/2 bytes, with even width and height.
        final int frameSize = height * width;
        int[] rgb = new int[frameSize];
        int index = 0;
        int uvOffset = 0;
        // 每次处理一个2x2的像素块，四个像素共用一组色度数据
        while (index < frameSize) {
            int y1 = yuv420sp[index] & 0xff;
            int rightIndex = index + 1;
            int y2 = yuv420sp[rightIndex] & 0xff;
            int belowIndex = width + index;
            int y3 = yuv420sp[belowIndex] & 0xff;
            int belowRightIndex = belowIndex + 1;
            int y4 = yuv420sp[belowRightIndex] & 0xff;
            int uvIndex = frameSize + uvOffset;
            int firstChroma = yuv420sp[uvIndex] & 0xff;
            int secondChroma = yuv420sp[uvIndex + 1] & 0xff;
            int u = firstChroma - 128;
            int v = secondChroma - 128;
            rgb[index] = convertYUVtoRGB(y1, u, v);
            rgb[rightIndex] = convertYUVtoRGB(y2, u, v);
            rgb[belowIndex] = convertYUVtoRGB(y3, u, v);
            rgb[belowRightIndex] = convertYUVtoRGB(y4, u, v);
            // 到达行末时跳过已经处理过的下一行
            if (index != 0 && (index + 2) % width == 0) {
                index = belowIndex;
            }
            index += 2;
            // Two chroma bytes per block, so one chroma row of width bytes serves each pair of
            // luma rows.
            uvOffset += 2;
        }
        return rgb;
    }

    private static int convertYUVtoRGB(int y, int u, int v) {
        int r, g, b;
        // Float coefficients applied to signed chroma; the results can leave 0..255, for example
        // y=250 and v=100 gives r=390.
        r = (int) (1.402f * v) + y;
        g = y - (int) (0.344f * u + 0.714f * v);
        b = y + (int) (u * 1.772f);
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        // Opaque alpha, with r in the lowest byte and b in bits 16-23. Example: y=128, u=0, v=0
        // gives 0xff808080.
        return 0xff000000 | (b << 16) | (g << 8) | r;
    }

    /**
     * @return 生成对应的Matrix
     */
    @NonNull
    private Matrix initMatrix() {
        Matrix matrix = new Matrix();
        int degrees = 0;
        // Once matrixValues is set, this branch is skipped and the cached flip is reused until
        // stopCamera clears it. When no flip is chosen, as for the back camera, the branch runs
        // again on every frame.
        if (mInfo != null && matrixValues == null) {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras > 1) {
                if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    switch (mDegress) {
                        case 270:
                            matrixValues = MATRIX_VALUES_HORIZONTAL;
                            degrees = 180;
                            break;
                        case 0:
                            degrees = -90;
                            break;
                        case 90:
                            // Falls through to default, so a front camera at rotation 90 gets only
                            // the left-right flip and no rotation.
                            matrixValues = MATRIX_VALUES_VERTICAL;
                        default:
                            break;
                    }
                } else {  // 后置摄像头
                    switch (mDegress) {
                        case 270:
                            degrees = 180;
                            break;
                        case 0:
                            degrees = 90;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                if (numberOfCameras == 1) {
                    if (PRODUCT_VALUE_MY_DEVICE.equals(Build.PRODUCT)) {  // 如果是我们测试用的设备
                        matrixValues = MATRIX_VALUES_VERTICAL;
                    }
                }
            }
        }
        matrix.postRotate(degrees);
        // setValues replaces the whole matrix, so the result is either the rotation from
        // postRotate or the flip array, never both.
        if (matrixValues != null && matrixValues.length == 9) {
            matrix.setValues(matrixValues);
        }
        return matrix;
    }

    /**
     * 设置摄像头预览图像方向
     *
     * @param activity 当前界面
     * @param cameraId 摄像头id
     * @param camera   摄像头
     */
    private void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (camera == null) {
            return;
        }
        // Cached until stopCamera resets it; initMatrix also reads its facing value.
        if (mInfo == null) {
            mInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, mInfo);
        }

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        mDegress = degrees;


        int result;
        if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: orientation 270 at rotation 0 gives 270, and then
            // (360-270)%360 = 90. Back camera example: orientation 90 at rotation 90 gives
            // (90-90+360)%360 = 0.
            result = (mInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (mInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);

    }

    /**
     * Maps the ICameraControl constants to Camera.Parameters flash strings, with unknown values
     * treated as auto.
     */
    private void updateFlashMode(int flashMode) {
        switch (flashMode) {
            case FLASH_MODE_OFF: {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            break;
            case FLASH_MODE_AUTO: {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            break;
            case FLASH_MODE_TORCH: {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            break;
            default: {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
            }
            break;
        }
        // Without an open camera, the mode stays only in params, and startCamera applies it later.
        if (camera != null) {
            camera.setParameters(params);
        }
    }


    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Every frame goes to the registered callback; if none is set, the frames are dropped.
        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(data, camera);
        }
    }


    @Override
    public void setFlashMode(@FlashMode int mode) {
        // Repeating the current mode does nothing, which avoids a redundant setParameters call.
        if (this.flashMode != mode) {
            this.flashMode = mode;
            updateFlashMode(mode);
        }
    }

    @FlashMode
    @Override
    public int getFlashMode() {
        return flashMode;
    }

    public void startCamera() {
        try {
            // Any failure below is logged. camera stays null if open fails, and a camera that fails
            // a later step is released.
            camera = Camera.open(iCamera); //打开摄像头
            camera.setPreviewDisplay(mSurfaceView.getHolder());
            params = camera.getParameters();
            // 设置预览角度
            setCameraDisplayOrientation(mActivity, iCamera, camera);

            // set auto focus
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null) {
                // Continuous-picture focus is set only when the camera lists it; otherwise the
                // camera's default focus mode stays.
                if (focusModes.size() > 0 && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }

            Camera.Size cameraSize = getOptimalPreviewSize();
            // Stored so getPreviewSize reports the size the frames actually use.
            previewSize = cameraSize;
            params.setPreviewSize(cameraSize.width, cameraSize.height);
            camera.setParameters(params);

            camera.startPreview();
            camera.setPreviewCallback(this);

            // Short side over long side, so a 640x480 preview gives the view a ratio of 0.75.
            int realWidth = Math.min(params.getPreviewSize().height, params.getPreviewSize().width);
            int realHeight = Math.max(params.getPreviewSize().height, params.getPreviewSize().width);

            mSurfaceView.setAspectWHRatio(realWidth * 1.0d / realHeight);

            // params came fresh from the newly opened camera, so a non-off mode chosen earlier
            // must be applied again.
            if (flashMode != FLASH_MODE_OFF) {
                updateFlashMode(flashMode);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            stopCamera();
        }
    }

    /**
     * Does nothing when no camera is open, so it can be called repeatedly.
     */
    public void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // Clearing the cached flip and camera info makes the next startCamera, possibly with a
            // different iCamera, compute them again.
            matrixValues = null;
            mInfo = null;
        }
    }


    /************************************ 对外暴露API *******************************************/

    /**
     * 从预览帧数据生成Bitmap，rect不为空时按其区域裁剪
     */
    public Bitmap getBitmapFromFrame(byte[] data, @Nullable Rect rect) {
        // Uses whichever camera is open now; returns null when none is open.
        return checkData(camera, data, rect);
    }

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * 设置摄像头id
     *
     * @param iCamera CAMERA_BACK 或 CAMERA_FRONT
     */
    public void setCameraId(int iCamera) {
        this.iCamera = iCamera;
    }

    /**
     * 设置预览回调
     */
    public void setPreviewCallback(MsPreviewCallBack msPreviewCallback) {
        // Must be called before the surface is created, since cameraException is called without a
        // null check.
        this.mPreviewCallback = msPreviewCallback;
    }

    /**
     * 启动摄像头失败时的异常回调
     */
    public interface MsPreviewCallBack extends Camera.PreviewCallback {

        /**
         * Called from surfaceCreated when opening or configuring the camera failed.
         */
        void cameraException();
    }

}
