/*
 * Runs a legacy android.hardware.Camera preview inside an AutoFitSurfaceView and turns preview
 * frames into bitmaps. The surface lifecycle drives the camera: surfaceCreated opens it through
 * startCamera, and surfaceDestroyed releases it through innerStopCamera. startCamera picks a
 * preview size, sets the display orientation and focus, registers this object as the preview
 * callback, and resizes the view to the preview's aspect ratio. Each frame is forwarded to
 * MsPreviewCallBack, and getBitmapFromFrame converts an NV21 frame to ARGB, rotates or flips it
 * with initMatrix and can crop it. params, mInfo, mDegress and matrixValues are per-session state
 * filled during startCamera and cleared on release.
 */
package com.pelnerex.ai.commonlib.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnerex.ai.commonlib.utils.Tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * <p>文件描述：自定义相机<／p>
 */
public class CameraHelper implements ICameraControl,
        SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private Camera.Size previewSize;
    private AutoFitSurfaceView mSurfaceView;
    private static final String TAG = "CameraHelper";
    private Activity mActivity;
    // 当前相机的旋转角度
    private int mDegress;

    // 预览回调
    private MsPreviewCallBack mPreviewCallback;

    /**
     * Fetched from the open camera in startCamera and edited in place by updateFlashMode;
     * startCamera replaces it, so edits made while the camera is closed are not carried into the
     * next session.
     */
    private Camera.Parameters params;
    // 方向信息
    private Camera.CameraInfo mInfo;
    //设备产品型号
    private static final String PRODUCT_VALUE_MY_DEVICE = "rk3288";
    /**
     * 都是水平转置，的相反值 正常情况下都应该是单位矩阵，如果出现异常再进行转置操作
     */
    private final float[] MATRIX_VALUES_HORIZONTAL = new float[]{
            1, 0, 0,
            0, -1, 0,
            0, 0, 1};
    /**
     * 都是垂直转置，的相反值 正常情况下都应该是单位矩阵，如果出现异常再进行转置操作
     */
    private final float[] MATRIX_VALUES_VERTICAL = new float[]{
            -1, 0, 0,
            0, 1, 0,
            0, 0, 1};

    // 默认前置摄像头
    private int iCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Last mode passed to setFlashMode; innerStopCamera resets it to FLASH_MODE_OFF without
     * writing to any camera.
     */
    private int flashMode;
    //人手动暂停
    private boolean isHandStop = false;

    /**
     * surfaceCreated and swtichCamera call cameraException on this without a null check when
     * opening fails, so it must be set before the surface is created or the camera is switched.
     */
    public void setPreviewCallback(MsPreviewCallBack mPreviewCallback) {
        this.mPreviewCallback = mPreviewCallback;
    }

    public interface MsPreviewCallBack extends Camera.PreviewCallback {
        void cameraException();
    }

    /**
     * @param mActivity      上下文
     * @param mSurfaceView 显示相机的 SurfaceView
     */
    public CameraHelper(Activity mActivity, AutoFitSurfaceView mSurfaceView) {
        // Registering as the holder callback lets the surface's create and destroy events open and
        // release the camera.
        this.mSurfaceView = mSurfaceView;
        this.mActivity = mActivity;
        mSurfaceView.getHolder().addCallback(this);
    }

    // 抓图时使用的转置矩阵
    private float[] matrixValues = null;

    /**
     * Returns null when the parameters can't be read (including a null camera, whose
     * NullPointerException is caught here), when the format isn't NV21, or when anything throws;
     * otherwise it returns the rotated frame, cropped when rect is given.
     */
    private Bitmap checkData(Camera camera, byte[] data, Rect rect) {
        // 相机参数
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            return null;
        }
        // 宽高
        int imageFormat = parameters.getPreviewFormat();
        int w = parameters.getPreviewSize().width;
        int h = parameters.getPreviewSize().height;
        if (imageFormat == ImageFormat.NV21) {
            try {
                // 转换为bitmap
                int[] pixels;
                pixels = convertYUV420NV21ToRGB8888(data, w, h);
                Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
                if (bmp != null) {
                    // 执行旋转操作
                    Matrix mMatrix = initMatrix();
                    bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                            mMatrix, true);

                    if (rect == null) {
                        return bmp;
                    }
                    // w becomes the short side and h the long side, because the crop treats the
                    // rotated bitmap as portrait.
                    w = Math.min(w, h);
                    h = Math.max(parameters.getPreviewSize().width,
                            parameters.getPreviewSize().height);

                    // Despite the names, mHeightRatio scales x and widths and mWidthRatio scales y
                    // and heights; e.g. preview 1280x720 with a 360x640 view gives 2 and 2, so
                    // rect (10,20,110,220) crops x=20, y=40, 200x400.
                    float mHeightRatio = w * 1.0f / mSurfaceView.getWidth();
                    float mWidthRatio = h * 1.0f / mSurfaceView.getHeight();
                    Bitmap resultBitmap = Bitmap.createBitmap(bmp,
                            (int) (rect.left * mHeightRatio),
                            (int) (rect.top * mWidthRatio),
                            (int) (rect.width() * mHeightRatio),
                            (int) (rect.height() * mWidthRatio),
                            null, true);

                    // createBitmap can return the source itself when the crop covers it entirely,
                    // so the source is recycled only when a new bitmap was made.
                    if (resultBitmap != bmp && !bmp.isRecycled()) {
                        bmp.recycle();
                    }
                    return resultBitmap;
                } else {
                    Tools.showToast(mActivity, "抓图失败", Toast.LENGTH_SHORT);
                }
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Dalvik 根据资料假定 RGBA 色彩空间，因此我们必须反转回传的 8 字节值阵列和每个像素的位元数
     *
     * @param yuv420sp yuv数据源
     * @param width    图像宽度
     * @param height   图像高度
     * @return rgb数据源
     */
    public static int[] convertYUV420NV21ToRGB8888(byte[] yuv420sp, int width, int height) {
        // NV21 holds width*height Y bytes followed by interleaved V,U pairs at half resolution, so
        // data needs at least size*3/2 bytes and width and height should be even. Each iteration
        // fills a 2x2 block that shares one VU pair: with width 4, i=0 fills pixels 0,1,4,5 and
        // i=2 fills 2,3,6,7.
        int size = width * height;
        int y1, y2, y3, y4, u, v;
        int[] buffer = new int[size];
        for (int i = 0, k = 0; i < size; i += 2, k += 2) {
            // 一个U、V值对应一个像素
            y1 = yuv420sp[i] & 0xff;
            y2 = yuv420sp[i + 1] & 0xff;
            y3 = yuv420sp[width + i] & 0xff;
            y4 = yuv420sp[width + i + 1] & 0xff;
            // 从VU数据段中获取U、V值
            v = yuv420sp[size + k] & 0xff;
            u = yuv420sp[size + k + 1] & 0xff;
            // V、U需减128
            v = v - 128;
            u = u - 128;
            // 计算四个像素的RGB值
            buffer[i] = convertYUVtoRGB(y1, v, u);
            buffer[i + 1] = convertYUVtoRGB(y2, v, u);
            buffer[width + i] = convertYUVtoRGB(y3, v, u);
            buffer[width + i + 1] = convertYUVtoRGB(y4, v, u);

            // At a row's end the next row is already filled, so i jumps a row; with width 4, i=2
            // becomes 6 and the loop step makes it 8, the start of row 2.
            if (i != 0 && (i + 2) % width == 0) {
                i += width;
            }
        }
        return buffer;
    }

    /**
     * 通过YUV值计算RGB值
     *
     * @param y 明度
     * @param v 饱和度
     * @param u 色度
     * @return 返回RGB值
     */
    private static int convertYUVtoRGB(int y, int v, int u) {
        // Called with the V byte minus 128 as v and the U byte minus 128 as u; e.g. y=100 with
        // v=u=0 yields opaque grey 0xff646464.
        int r, g, b;
        r = y + (int) (1.402F * u);
        g = y - (int) (0.344F * v + 0.714F * u);
        b = y + (int) (1.772F * v);
        // Each channel is clamped to 0..255 so the shifts below can't spill into neighbouring
        // bytes.
        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        // ARGB_8888 int layout is alpha, red, green, blue from high to low byte, so the value held
        // in b lands in the red byte and r in the blue byte.
        return 0xff000000 | (b << 16) | (g << 8) | r;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (mPreviewCallback != null) {
            mPreviewCallback.onPreviewFrame(data, camera);
        }
    }

    //降序排列
    private Camera.Size getOptimalPreviewSize() {
        // Sorting mutates the list the parameters returned; result keeps the list's first entry as
        // the fallback if no size fits.
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        Camera.Size result = sizes.get(0);

        //按照像素数降序排列
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            public int compare(Camera.Size a, Camera.Size b) {
                int aPixels = a.width * a.height;
                int bPixels = b.width * b.height;
                if (bPixels < aPixels) {
                    return -1;
                }
                if (bPixels > aPixels) {
                    return 1;
                }
                return 0;
            }
        });

        //720P
        for (Camera.Size size : sizes) {
            // The first size, by pixel count, that fits within 1280x720 wins; e.g. 1920x1080,
            // 1280x720, 640x480 gives 1280x720.
            if (size.width <= 1280 && size.height <= 720) {
                result = size;
                break;
            }
        }

        Log.d(TAG, "相机分辨率: width" + result.width + "  height:" + result.height);
        return result;
    }

    @NonNull
    private Matrix initMatrix() {
        Matrix mMatrix = new Matrix();
        // 相机旋转方向的计算
        int rotation = 0;
        // 旋转方向的计算
        if (mInfo != null && matrixValues == null) {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras > 1) {// 多个摄像头
                if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 前置
                    switch (mDegress) {
                        case 0: {// 竖屏
                            // Portrait front camera: frames are turned 90 degrees
                            // counter-clockwise; the back camera uses +90 for the same display
                            // rotation.
                            rotation = -90;
                            break;
                        }
                        case 90: {
                            rotation = 0;
                            matrixValues = MATRIX_VALUES_VERTICAL;
                            break;
                        }
                        case 270: {
                            rotation = 180;
                            matrixValues = MATRIX_VALUES_HORIZONTAL;
                            break;
                        }
                    }
                } else {// 后置
                    switch (mDegress) {
                        case 0: {
                            rotation = 90;
                            break;
                        }
                        case 90: {
                            rotation = 0;
                            break;
                        }
                        case 270: {
                            rotation = 180;
                            break;
                        }
                    }
                }
            } else if (numberOfCameras == 1) {
                // On a single-camera device whose Build.PRODUCT matches the constant, frames are
                // flipped instead of rotated.
                if (PRODUCT_VALUE_MY_DEVICE.equals(Build.PRODUCT)) {
                    rotation = 0;
                    matrixValues = MATRIX_VALUES_VERTICAL;
                } else {
                    rotation = 0;
                }
            }
        }
        // 设置矩阵参数
        mMatrix.postRotate(rotation);

        if (matrixValues != null && matrixValues.length == 9) {
            // setValues replaces the whole matrix, including the postRotate above, so a stored
            // array always means a pure flip; MATRIX_VALUES_VERTICAL negates x (mirrors
            // left-right) and MATRIX_VALUES_HORIZONTAL negates y (mirrors top-bottom).
            mMatrix.setValues(matrixValues);
        }
        return mMatrix;
    }

    /************************************************
     * 控 制 相 机 相 关
     **********************************************/

    private void innerStopCamera() {
        Log.d(TAG, "innerStopCamera");
        if (camera != null) {
            // The preview is stopped and the callback cleared before release, so no frame arrives
            // for a released camera.
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            // Clearing matrixValues and mInfo makes the next session recompute orientation and
            // flip for the newly opened camera; isHandStop is left unchanged.
            matrixValues = null;
            mInfo = null;
            flashMode = FLASH_MODE_OFF;
        }
    }

    /**
     * i is the camera id whose info is read; mInfo is cached once per session, and mDegress
     * records the display rotation that initMatrix later reads.
     */
    private void setCameraDisplayOrientation(Activity activity, int i, Camera camera) {
        if (camera == null) {
            return;
        }
        //获取摄像头信息
        if (mInfo == null) {
            mInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, mInfo);
        }

        // 获取窗口的旋转方向
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // 将窗口方向转换为度数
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
        }
        mDegress = degrees;

        int result;
        if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mInfo.orientation + degrees) % 360;
            // e.g. a front sensor at 270 on an unrotated display gives (270+0)%360=270, then
            // (360-270)%360=90; a back sensor at 90 gives 90.
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (mInfo.orientation - degrees + 360) % 360;
        }
        //这个函数仅仅用来设置预览的显示屏方向是横向还是纵向，从而让preview以正确的方向呈现，
        //不能控制输出的方向，否则涉及到比例（微信控制拍照方向：事实上竖放时camera输出的是宽大于高的，这与preview不同）
        //不是设置mediaRecorder的orientationhint属性，设置该属性角度旋转90度的倍数即可
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In a landscape configuration, any nonzero result is replaced by 0, so the preview is
            // never rotated there.
            if (result == 0) {
                camera.setDisplayOrientation(result);
            } else {
                //我们将自己的Surfaceview横屏，浏览器将视频横屏时，我们的视频正向
                camera.setDisplayOrientation(0);
            }
        } else {
            camera.setDisplayOrientation(result);
        }
    }

    public int getCameraOrientation() {
        // Sensor orientation of the open camera; 270 is returned before startCamera and after
        // release, when mInfo is null.
        if (mInfo != null){
            return mInfo.orientation;
        }
        return 270;
    }

    @Override
    public void setFlashMode(@FlashMode int flashMode) {
        // Repeating the current mode does nothing, so the camera parameters are not rewritten.
        if (this.flashMode == flashMode) {
            return;
        }
        this.flashMode = flashMode;
        updateFlashMode(flashMode);
    }

    private void updateFlashMode(@ICameraControl.FlashMode int flashMode) {
        switch (flashMode) {
            case FLASH_MODE_OFF:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                break;
            case FLASH_MODE_TORCH:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                break;
            case FLASH_MODE_AUTO:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
            // Values outside the three constants fall back to auto flash.
            default:
                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                break;
        }
        // The mode is always stored in params, but it reaches the hardware only while a camera is
        // open.
        if (camera != null) {
            camera.setParameters(params);
        }
    }

    /**
     * 启动相机预览
     *
     * @param iCamera that face type
     */
    public void startCamera(int iCamera) {
        Log.d(TAG, "startCamera " + iCamera);
        isHandStop = false;
        try {
            // The facing constants double as ids here (front 1, back 0), so on a one-camera device
            // a front request opens id 0.
            this.iCamera = iCamera < Camera.getNumberOfCameras() ? iCamera : 0;
            // iCamera is used as the camera id, falling back to id 0 when that id does not exist.
            camera = Camera.open(this.iCamera);
            // 获取相机参数信息
            params = camera.getParameters();
            // 设置预览尺寸
            previewSize = getOptimalPreviewSize();
            params.setPreviewSize(previewSize.width, previewSize.height);
            camera.setPreviewDisplay(mSurfaceView.getHolder());
            //摄像头开启后需要的操作
            setCameraDisplayOrientation(mActivity, this.iCamera, camera);
            List<String> focusModesList = params.getSupportedFocusModes();
            //设置为自动对焦
            if (focusModesList != null && focusModesList.size() > 0 && focusModesList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // Size and focus are applied in one setParameters before startPreview; the preview
            // callback is registered only after the preview starts.
            camera.setParameters(params);
            camera.startPreview();
            camera.setPreviewCallback(this);

            // 获取相机的旋转角度
            //设置自定义SurfaceView的大小比例和相机预览的一样
            int mSurfaceWidth, mSurfaceHeight;
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();

            // The surface ratio follows the preview size: 1280x720 gives 720x1280 (0.5625) in a
            // portrait configuration at rotation 0 or 180, and 1280x720 (about 1.78) in landscape
            // or at 90 or 270.
            mSurfaceWidth = previewSize.width;
            mSurfaceHeight = previewSize.height;
            switch (rotation) {
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    if (mActivity.getResources().getConfiguration().orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {
                        mSurfaceWidth = Math.max(previewSize.height, previewSize.width);
                        mSurfaceHeight = Math.min(previewSize.height, previewSize.width);
                    } else {
                        mSurfaceWidth = Math.min(previewSize.height, previewSize.width);
                        mSurfaceHeight = Math.max(previewSize.height, previewSize.width);
                    }
                    break;
                case Surface.ROTATION_90:
                case Surface.ROTATION_270:
                    mSurfaceWidth = Math.max(previewSize.height, previewSize.width);
                    mSurfaceHeight = Math.min(previewSize.height, previewSize.width);
                    break;
            }

            mSurfaceView.setAspectRatio(
                    2,
                    1.0 * mSurfaceWidth / mSurfaceHeight);
        } catch (Throwable e) {
            // Any failure releases whatever was opened and leaves camera null, which
            // surfaceCreated and swtichCamera check.
            e.printStackTrace();
            Log.e(TAG, "startCamera:Error  " + e.getMessage());
            innerStopCamera();
        }
    }

    //获取相机预览大小
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * 停相机销毁 Activity 或 Fragment 时会使用
     */
    public void stopCamera() {
        Log.d(TAG, "stopCamera");
        // isHandStop is set after release so that surfaceCreated and swtichCamera do nothing until
        // startCamera is called directly, which clears it.
        innerStopCamera();
        isHandStop = true;
    }

    /*************************************************
     * 回 调 接 口
     *************************************************/

    /**
     * 只有在可见状态时才进行预览操作
     * holder 持有者
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d(TAG, "surfaceCreated");
        //如果人为暂停解绑surfaceview，则不去触发surfaceview 的surfaceCreated回调
        if (isHandStop) {
            return;
        }
        // stopCamera sets isHandStop here, but startCamera clears it again at once.
        if (camera != null) {
            stopCamera();
        }
        // Reopens the last requested id, so a recreated surface restores the camera chosen before
        // it was destroyed.
        startCamera(iCamera);
        if (camera == null) {
            mPreviewCallback.cameraException();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 停止照相机的预览
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d(TAG, "surfaceDestroyed");
        // Uses innerStopCamera rather than stopCamera, so isHandStop stays false and the next
        // surfaceCreated reopens the camera automatically.
        innerStopCamera();
    }


    /**
     * 切换摄像头
     */
    public void swtichCamera() {
        //如果人为暂停解绑surfaceview，则不去触发surfaceview 的surfaceCreated回调
        if (isHandStop) {
            return;
        }
        if (camera != null) {
            stopCamera();
        }
        // Toggles between the front and back ids; with one camera, startCamera's fallback opens id
        // 0 either way.
        if (iCamera == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            iCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            iCamera = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        startCamera(iCamera);
        if (camera == null) {
            mPreviewCallback.cameraException();
        }
    }

    public Bitmap getBitmapFromFrame(byte[] data, @Nullable Rect rect) {
        // rect is in view pixels, and the result is null when no camera is open.
        return checkData(camera, data, rect);
    }

    public int getFlashMode() {
        // Reports the last requested mode, not one read back from the camera; it becomes
        // FLASH_MODE_OFF after a release.
        return flashMode;
    }
}
