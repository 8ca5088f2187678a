/*
 * Drives a legacy android.hardware.Camera behind an AutoFitSurfaceView. When the view's surface is
 * created, it opens the camera, picks a preview size, sets display orientation and focus, starts
 * the preview and passes preview frames on to a listener. captureBitmap turns one NV21 preview
 * frame into an ARGB bitmap, rotated or mirrored by buildRotationMatrix and optionally cropped to
 * a rectangle given in view coordinates. setCameraDisplayOrientation fills cameraInfo and
 * displayRotation, which buildRotationMatrix then reads; releaseCamera clears that cached state so
 * the next open recomputes it. The listener has to be set before the surface appears, because a
 * failed open is reported through it without a null check.
 */
package com.pelnerex.rco.camera;

import android.app.Activity;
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

import com.pelnerex.ai.ocr.standard.view.AutoFitSurfaceView;
import com.pelnerex.rco.util.FileLogger;

import java.util.Collections;
import java.util.List;

public class CameraHelper2 implements CameraHost, SurfaceHolder.Callback, Camera.PreviewCallback {
    public Camera.Parameters cameraParameters;
    public CameraExceptionListener listener;
    /**
     * Camera that surfaceCreated opens; startCamera overwrites it with whichever id it was last
     * given.
     */
    public int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    public AutoFitSurfaceView previewView;
    public Camera camera;
    public Activity activity;
    /**
     * 0 means off, 1 means torch, and any other value means auto (see setFlashMode); releaseCamera
     * resets it to 0.
     */
    public int flashMode;
    /**
     * Set by stopCamera and cleared by startCamera; while true, surfaceCreated leaves the camera
     * closed.
     */
    public boolean stopped = false;
    /**
     * Nine row-major values in the form Matrix.setValues takes; negates y, i.e. a flip top to
     * bottom.
     */
    public final float[] flipVerticalMatrix = new float[]{
            1, 0, 0,
            0, -1, 0,
            0, 0, 1,
    };
    /**
     * Same layout as flipVerticalMatrix but negates x, i.e. a flip left to right.
     */
    public final float[] flipHorizontalMatrix = new float[]{
            -1, 0, 0,
            0, 1, 0,
            0, 0, 1,
    };
    /**
     * Filled lazily by setCameraDisplayOrientation for the open camera and cleared by
     * releaseCamera.
     */
    public Camera.CameraInfo cameraInfo;
    /**
     * Display rotation in degrees (0, 90, 180 or 270), saved for buildRotationMatrix.
     */
    public int displayRotation;
    public Camera.Size previewSize;
    /**
     * Chosen on the first buildRotationMatrix call after an open and reused until releaseCamera
     * sets it back to null.
     */
    public float[] mirrorMatrix = null;

    public CameraHelper2(Activity activity, AutoFitSurfaceView previewView) {
        this.previewView = previewView;
        this.activity = activity;
        // Registering here ties the camera to the surface lifecycle: creation opens it and
        // destruction releases it.
        previewView.getHolder().addCallback(this);
    }

    /**
     * Converts one pixel with u and v already centred on zero, then clamps each channel to 0..255.
     * Example: y=200, u=0, v=100 gives r = 200 + 140 = 340, clamped to 255, g = 200 - 71 = 129 and
     * b = 200.
     */
    public static int yuvToArgb2(int y, int u, int v) {
        int r, g, b;

        r = y + (int) (1.402F * v);
        g = y - (int) (0.344F * u + 0.714F * v);
        b = y + (int) (1.772F * u);

        r = r > 255 ? 255 : r < 0 ? 0 : r;
        g = g > 255 ? 255 : g < 0 ? 0 : g;
        b = b > 255 ? 255 : b < 0 ? 0 : b;
        return 0xff000000 | (b << 16) | (g << 8) | r;// 默认值aRGB 0xff000000

    }

    /**
     * Walks the luma plane in 2x2 blocks; all four pixels of a block share one chroma pair from
     * the interleaved plane that starts at frameSize. j advances two bytes per block, and the
     * block walk assumes even width and height.
     */
    public static int[] nv21ToArgbPixels(byte[] data, int imgW, int imgH) {
        int frameSize = imgW * imgH;
        int[] rgba = new int[frameSize];
        for (int i = 0, j = 0; i < frameSize; i = i + 2, j = j + 2) {
            int y1 = data[i] & 0xff;
            int y2 = data[i + 1] & 0xff;
            int y3 = data[i + imgW] & 0xff;
            int y4 = data[i + imgW + 1] & 0xff;

            int u = data[frameSize + j] & 0xff;
            int v = data[frameSize + j + 1] & 0xff;
            u = u - 128;
            v = v - 128;

            rgba[i] = yuvToArgb2(y1, u, v);
            rgba[i + 1] = yuvToArgb2(y2, u, v);
            rgba[i + imgW] = yuvToArgb2(y3, u, v);
            rgba[i + imgW + 1] = yuvToArgb2(y4, u, v);

            // At the end of a row pair, i jumps over the next row, which was already filled as the
            // lower half of each block. Example with imgW=4: i=2 gives (2+2)%4==0, so i becomes 6,
            // then the loop step makes it 8, the start of row 2.
            if (i != 0 && (i + 2) % imgW == 0)
                i += imgW;
        }
        return rgba;
    }

    /**
     * Reads the current preview format and size from the open camera and handles NV21 only; any
     * other format, a closed camera (getParameters throws) or any error yields null.
     */
    public Bitmap captureBitmap(byte[] data, @Nullable Rect cropRect) {
        Bitmap bitmapRGB = null;

        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
        } catch (Exception e) {
            return bitmapRGB;
        }

        int imageFormat = parameters.getPreviewFormat();

        int imgW = parameters.getPreviewSize().width;
        int imgH = parameters.getPreviewSize().height;
        if (imageFormat == ImageFormat.NV21) {
            try {
                bitmapRGB = Bitmap.createBitmap(nv21ToArgbPixels(data, imgW, imgH), imgW, imgH, Bitmap.Config.ARGB_8888);
                if (bitmapRGB != null) {
                    // Rotation and mirroring come from buildRotationMatrix, so the cached
                    // cameraInfo and displayRotation decide the orientation.
                    Matrix matrix = buildRotationMatrix();
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapRGB, 0, 0,
                            bitmapRGB.getWidth(), bitmapRGB.getHeight(), matrix, true);

                    if (cropRect == null) {
                        return rotatedBitmap;
                    } else {
                        // cropRect is in view pixels and is scaled by the frame's short side over
                        // the view width and its long side over the view height. Example: a
                        // 1280x720 frame in a 360x640 view gives ratios 2 and 2, so a rect left of
                        // 10 becomes 20.
                        int w = Math.min(imgW, imgH);
                        int h = Math.max(imgW, imgH);
                        float ratioW = w * 1.0f / previewView.getWidth();
                        float ratioH = h * 1.0f / previewView.getHeight();
                        Bitmap cropedBitmap = Bitmap.createBitmap(rotatedBitmap, (int) (ratioW * cropRect.left), (int) (ratioH * cropRect.top), (int) (ratioW * cropRect.width()), (int) (ratioH * cropRect.height()), null, true);

                        // createBitmap can hand back its source when nothing changes, so the
                        // rotated bitmap is recycled only when a distinct crop was made.
                        if (cropedBitmap != rotatedBitmap && !rotatedBitmap.isRecycled()) {
                            rotatedBitmap.recycle();
                        }
                        return cropedBitmap;
                    }
                } else {
                    Toast.makeText(activity, "抓图失败", Toast.LENGTH_SHORT).show();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Sorts the supported sizes by area, largest first, and takes the first one no larger than
     * 1280x720. If none fits, it keeps the size that was first in the camera's own order before
     * sorting. Example: {1920x1080, 1280x720, 640x480} gives 1280x720. cameraParameters must
     * already be loaded, as startCamera does just before calling this.
     */
    public final Camera.Size choosePreviewSize() {

        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();

        Camera.Size bestSize = sizes.get(0);
        //按分辨率从大到小排序
        Collections.sort(sizes, new SizeAreaComparator(this));
        for (Camera.Size size : sizes
                ) {
            if (size.width <= 1280 && size.height <= 720) {
                bestSize = size;
                break;
            }
        }

        FileLogger.logWithTag("CameraHelper", new StringBuilder("相机分辨率: width").append(bestSize.width).append("  height:").append(bestSize.height).toString());
        return bestSize;
    }

    /**
     * Works out the preview rotation from the sensor orientation and the display rotation.
     * Example: a back camera with orientation 90 on ROTATION_0 gives (90 - 0 + 360) % 360 = 90; a
     * front camera with orientation 270 on ROTATION_90 gives (270 + 90) % 360 = 0, then (360 - 0)
     * % 360 = 0. cameraId is consulted only while cameraInfo is still empty.
     */
    public final void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        if (camera == null) {
            return;
        }
        int degrees = 0;
        if (cameraInfo == null) {
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
        }
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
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
        displayRotation = degrees;
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    @NonNull
    public final Matrix buildRotationMatrix() {
        Matrix matrix = new Matrix();
        int rotationAngle = 0;
        if (cameraInfo != null && mirrorMatrix == null) {
            int numberOfCameras = Camera.getNumberOfCameras();
            if (numberOfCameras > 1) {
                switch (cameraInfo.facing) {
                    case Camera.CameraInfo.CAMERA_FACING_FRONT:
                        switch (displayRotation) {
                            case 0:
                                rotationAngle = -90;
                                break;
                            case 90:
                                mirrorMatrix = flipHorizontalMatrix;
                                break;
                            case 270:
                                mirrorMatrix = this.flipVerticalMatrix;
                                rotationAngle = 180;
                                break;
                        }
                        break;
                    default:
                        switch (displayRotation) {
                            case 0:
                                rotationAngle = 90;
                                break;
                            case 270:
                                rotationAngle = 180;
                                break;
                        }
                        break;
                }
            } else {
                // With exactly one camera, a horizontal flip is used only on the one Build.PRODUCT
                // value compared here.
                if (numberOfCameras == 1) {
                    String producte = Build.PRODUCT;
                    if ("rk3288".equals(producte)) {
                        mirrorMatrix = flipHorizontalMatrix;
                    }
                }
            }
        }

        matrix.postRotate(rotationAngle);
        if (mirrorMatrix != null && mirrorMatrix.length == 9) {
            matrix.setValues(mirrorMatrix);
        }
        return matrix;
    }

    /**
     * Does nothing if the mode is unchanged; because flashMode starts at 0 and is reset to 0 on
     * release, a request for 0 right after opening is skipped. cameraParameters must be non-null,
     * and the change reaches the device only while a camera is open, with failures printed.
     */
    public void setFlashMode(int flashMode) {
        if (this.flashMode == flashMode) {
            return;
        }
        this.flashMode = flashMode;
        Camera.Parameters parameters = this.cameraParameters;
        String mode;
        switch (flashMode) {
            case 0:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
            case 1:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
        }
        parameters.setFlashMode(mode);
        if (camera != null) {
            try {
                camera.setParameters(cameraParameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (stopped) {
            return;
        }
        if (camera != null) {
            stopCamera();
        }
        startCamera(cameraId);
        if (camera == null) {
            listener.cameraException();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only releases the camera and does not set stopped, so the next surfaceCreated opens it
        // again.
        releaseCamera();
    }

    /**
     * Parameters are applied before startPreview. Any failure is logged and the camera is
     * released, so camera is null afterwards. The aspect ratio is short side over long side, e.g.
     * 720/1280 = 0.5625.
     */
    public void startCamera(int cameraId) {
        stopped = false;
        try {

            this.cameraId = cameraId;
            camera = Camera.open(cameraId);
            cameraParameters = camera.getParameters();
            previewSize = choosePreviewSize();
            cameraParameters.setPreviewSize(previewSize.width, previewSize.height);
            // The preview surface is attached before startPreview, which needs a display target.
            camera.setPreviewDisplay(previewView.getHolder());
            setCameraDisplayOrientation(activity, this.cameraId, camera);

            List<String> list = cameraParameters.getSupportedFocusModes();
            // Continuous-picture focus is requested only when the camera lists it, since
            // setParameters can reject unsupported values.
            if (list != null && list.size() > 0 && list.contains("continuous-picture")) {
                cameraParameters.setFocusMode("continuous-picture");
            }
            camera.setParameters(cameraParameters);
            camera.startPreview();
            // From here on each frame reaches onPreviewFrame and then the listener.
            camera.setPreviewCallback(this);

            int w = Math.min(previewSize.height, previewSize.width);
            int h = Math.max(previewSize.height, previewSize.width);
            double rateTRPW = w * 1.0 / h;
            previewView.setAspectRatio(2, rateTRPW);
        } catch (Throwable e) {
            e.printStackTrace();
            String msg = "startCamera:" + "Error  " + e.getMessage();
            if (FileLogger.debug) {
                Log.e("CameraHelper", msg);
            }
            if (FileLogger.writeToFile) {
                FileLogger.writeLogFile("CameraHelper", msg);
            }
            // Leaves camera null, which is what surfaceCreated checks to report the failure.
            releaseCamera();
        }

    }

    /**
     * Does nothing when no camera is open. Otherwise it stops the preview and detaches the frame
     * callback before release, then clears the cached orientation, mirror and flash state for the
     * next open.
     */
    public final void releaseCamera() {

        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
            mirrorMatrix = null;
            cameraInfo = null;
            flashMode = 0;
        }
    }

    /**
     * Unlike releaseCamera, this also blocks reopening on the next surfaceCreated until
     * startCamera is called again.
     */
    public void stopCamera() {
        FileLogger.logWithTag("CameraHelper", "stopCamera");
        releaseCamera();
        stopped = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null) {
            listener.onPreviewFrame(data, camera);
        }
    }

    /**
     * One listener gets both the raw preview frames and the open-failure signal.
     */
    public interface CameraExceptionListener extends Camera.PreviewCallback {
        void cameraException();
    }
}
