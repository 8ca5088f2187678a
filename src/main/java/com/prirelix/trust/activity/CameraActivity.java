/*
 * Captures one photo through the back camera, then crops and scales it to a size given by the
 * caller. Surface callbacks drive the camera's lifetime: surfaceCreated opens the camera, picks
 * preview and picture sizes, and starts a repeating autofocus loop; surfaceDestroyed tears all of
 * this down. The capture button runs a single autofocus and then takePicture. onPictureTaken
 * writes the JPEG bytes to the caller's path and hands them to a background thread. That thread
 * rotates the image, crops the centre, scales it, overwrites the same file, and returns the path.
 */
package com.prirelix.trust.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.liveauth.DownloadPopup;

import com.prirelix.trust.utlis.PictureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own surface callback and JPEG callback; takePicture passes this activity as the
 * fourth, JPEG, argument.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Null whenever no camera is open; releaseCamera always resets it, so every use checks it
     * first.
     */
    public Camera camera;
    /**
     * Width-to-height ratio of the saved crop, set to 1.6 in onCreate.
     */
    public float aspectRatio;
    public TextView captureButton;
    public TextView titleText;
    public TextView hintText;
    public ImageView closeButton;
    public ImageView guideImage;
    public SurfaceView surfaceView;
    /**
     * Taken from the caller's extras, with -1 when missing; isSizeSuitable and the final scaling
     * both use them.
     */
    public int targetHeight;
    public int targetWidth;
    public float heightRatio;
    /**
     * One file path serves as the raw JPEG target, the crop output and the returned result, so
     * each step overwrites the last.
     */
    public String imagePath = null;
    /**
     * shortSide and longSide are the screen dimensions sorted by size, so they do not depend on
     * the current orientation.
     */
    public int shortSide;
    public int longSide;
    public float widthRatio;
    public OrientationEventListener orientationListener;
    /**
     * Created lazily on the first successful write in onPictureTaken and then reused, so repeat
     * captures share one popup.
     */
    public DownloadPopup popupWindow = null;
    public String sensorType;

    /**
     * Finishes without calling setResult, so the caller receives the default cancelled result.
     */
    class CloseClickListener implements View.OnClickListener {
        CloseClickListener() {
        }

        @Override
        public void onClick(View v) {
            CameraActivity.this.finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Zero ids turn off the enter transition animation.
        overridePendingTransition(0, 0);
        setContentView(2131492898);
        this.captureButton = (TextView) findViewById(2131296974);
        this.titleText = (TextView) findViewById(2131297018);
        this.hintText = (TextView) findViewById(2131296366);
        this.surfaceView = (SurfaceView) findViewById(2131296953);
        this.guideImage = (ImageView) findViewById(2131296365);
        this.closeButton = (ImageView) findViewById(2131296346);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        this.longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        // Both default to -1 when the extras are absent.
        this.targetWidth = getIntent().getIntExtra("targetWidth", -1);
        this.targetHeight = getIntent().getIntExtra("targetHeight", -1);
        this.sensorType = getIntent().getStringExtra("sensortype");
        // Only the exact string "0" picks the first title, hint and guide image; any other value,
        // including a missing extra, picks the second set.
        if ("0".equals(this.sensorType)) {
            this.titleText.setText("\u56fd\u5fbd\u9762");
            this.hintText.setText("\u8bf7\u5c06\u6709\u56fd\u5fbd");
            this.guideImage.setImageResource(2131623965);
        } else {
            this.titleText.setText("\u4eba\u50cf\u9762");
            this.hintText.setText("\u8bf7\u5c06\u6709\u4eba\u50cf");
            this.guideImage.setImageResource(2131623967);
        }
        this.imagePath = getIntent().getStringExtra("path");
        // These constants feed getPortraitCropWidth, getLandscapeCropWidth, getCropHeight and
        // isSizeSuitable, so changing them changes both size selection and the final crop.
        this.aspectRatio = 1.6f;
        this.widthRatio = 0.8f;
        this.heightRatio = 0.8f;
        this.surfaceView.setFocusable(true);
        this.surfaceView.setFocusableInTouchMode(true);
        this.surfaceView.setClickable(true);
        SurfaceHolder holder = this.surfaceView.getHolder();
        // Type 3 is SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
        holder.setType(3);
        // Registering here makes surfaceCreated open the camera once the surface exists.
        holder.addCallback(this);
        this.captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CameraActivity.this.camera != null) {
                    // Disabling the button blocks a second capture until a success or failure path
                    // re-enables it. Cancelling the repeating focus loop first keeps its handler
                    // from issuing another autoFocus that would replace this one-shot callback.
                    CameraActivity.this.captureButton.setEnabled(false);
                    CameraActivity.this.cancelAutoFocus();
                    // Take the picture only once focus has been reached
                    CameraActivity.this.camera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera cam) {
                            if (success) {
                                cam.takePicture(null, null, null, CameraActivity.this);
                            } else {
                                // A failed focus re-enables the button and restarts the repeating
                                // focus loop on the UI thread, leaving the user able to retry.
                                CameraActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        CameraActivity.this.captureButton.setEnabled(true);
                                        CameraActivity.this.startAutoFocus();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        // Returning false leaves the touch unconsumed, so the surface's normal click handling
        // still runs.
        this.surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent event) {
                event.getAction();
                return false;
            }
        });
        this.closeButton.setOnClickListener(new CloseClickListener());
    }

    /**
     * Picks preview and picture sizes whose rounded aspect ratio matches the screen and writes
     * them to the camera. It returns false, after finishing the activity, when none can be found.
     * It also runs again on every orientation update.
     */
    public final boolean setBestSize() {
        Camera.Parameters parameters = this.camera.getParameters();
        List<Camera.Size> previewSizes = new ArrayList<>();
        List<Camera.Size> pictureSizes = new ArrayList<>();
        List<Camera.Size> previewList = parameters.getSupportedPreviewSizes();
        if (previewList == null || previewList.isEmpty()) {
            return false;
        }
        // Both size lists are rebuilt in ascending width order. A list reported as [1920, 1280,
        // 640] has first width > last width, so each entry is prepended, giving [640, 1280, 1920].
        boolean isIncr = previewList.get(0).width <= previewList.get(previewList.size() - 1).width;
        for (Camera.Size size : previewList) {
            if (isIncr) {
                previewSizes.add(size);
            } else {
                previewSizes.add(0, size);
            }
        }
        List<Camera.Size> pictureList = parameters.getSupportedPictureSizes();
        if (pictureList == null || pictureList.isEmpty()) {
            return false;
        }
        boolean isIncr2 = pictureList.get(0).width <= pictureList.get(pictureList.size() - 1).width;
        for (Camera.Size size2 : pictureList) {
            if (isIncr2) {
                pictureSizes.add(size2);
            } else {
                pictureSizes.add(0, size2);
            }
        }
        // Screen ratio as long over short side, rounded to two decimals, for example 1.78 for a
        // 1920x1080 screen.
        float sizeRatio = getAspectRatio(this.longSide, this.shortSide);
        boolean found = false;
        boolean tooSmall = false;
        Camera.Size previewSize = null;
        Camera.Size pictureSize = null;
        // Walks preview sizes from the largest down. The walk stops at the first width under 720
        // or at the first preview for which a matching picture size exists.
        int i = previewSizes.size() - 1;
        while (true) {
            if (i < 0) {
                break;
            }
            previewSize = previewSizes.get(i);
            if (previewSize.width < 720) {
                tooSmall = true;
                break;
            }
            float previewSizeRatio = getSizeRatio(previewSize);
            // The two ratios are compared by exact equality. This works only because both come
            // from getAspectRatio's rounding to hundredths.
            if (sizeRatio == previewSizeRatio) {
                int foundj = 0;
                while (true) {
                    if (foundj >= pictureSizes.size()) {
                        break;
                    }
                    pictureSize = pictureSizes.get(foundj);
                    // Picture sizes are scanned from the smallest up, so the first size that
                    // matches the ratio and passes isSizeSuitable is the smallest acceptable one.
                    if (previewSizeRatio != getSizeRatio(pictureSize) || !isSizeSuitable(pictureSize.width, pictureSize.height)) {
                        foundj++;
                    } else {
                        found = true;
                        break;
                    }
                }
            }
            if (found) {
                break;
            }
            i--;
        }
        // Fall back to the largest preview size only when the search reached sizes below 720
        if (tooSmall) {
            previewSize = previewSizes.get(previewSizes.size() - 1);
            float previewSizeRatio2 = getSizeRatio(previewSize);
            // This fallback scans picture sizes from the largest down, accepts the first one that
            // matches only the preview ratio, and skips isSizeSuitable.
            int j = pictureSizes.size() - 1;
            while (true) {
                if (j < 0) {
                    break;
                }
                pictureSize = pictureSizes.get(j);
                if (previewSizeRatio2 != getSizeRatio(pictureSize)) {
                    j--;
                } else {
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            this.camera.setParameters(parameters);
            return true;
        } else if (Build.MODEL.equals("PEQM00")) {
            Camera.Size size3 = findClosestSize(this.shortSide, this.longSide, parameters.getSupportedPictureSizes());
            parameters.setPictureSize(size3.width, size3.height);
            Camera.Size size4 = findClosestSize(this.shortSide, this.longSide, parameters.getSupportedPreviewSizes());
            parameters.setPreviewSize(size4.width, size4.height);
            this.camera.setParameters(parameters);
            return true;
        } else {
            // The toast runs through runOnUiThread, so it can show even as the activity finishes.
            showToast("\u65e0\u9002\u914d\u5c3a\u5bf8...");
            finish();
            return false;
        }
    }

    /**
     * sHeight receives the short screen side and sWidth the long one. An exact size match is
     * returned at once; otherwise the size with the smallest ratio difference is returned.
     */
    public final Camera.Size findClosestSize(int sHeight, int sWidth, List<Camera.Size> parameters) {
        double min = (double) sWidth / sHeight;
        for (Camera.Size size : parameters) {
            int ratio = size.width / size.height;
        }
        // The starting threshold is the target ratio itself, so a size qualifies only when its
        // ratio differs by less than that. If none does, the method returns null.
        double miniDiff = min;
        Camera.Size optimalSize = null;
        for (Camera.Size size2 : parameters) {
            if (size2.width == sWidth && size2.height == sHeight) {
                return size2;
            }
            double diff = ((double) size2.width / size2.height) - min;
            if (Math.abs(diff) < miniDiff) {
                optimalSize = size2;
                miniDiff = Math.abs(diff);
            }
        }
        return optimalSize;
    }

    /**
     * The picture must give a centre crop strictly larger than the target on both sides. For
     * 1920x1080: x = 1536 and y = 960. Because x > y, the limits are the larger and smaller target
     * sides; with an 800x500 target, 1536 > 800 and 960 > 500 both hold, so it returns true. When
     * the target extras are -1, any positive crop passes.
     */
    public final boolean isSizeSuitable(int width, int height) {
        int x = getPortraitCropWidth(width);
        int y = getCropHeight(x);
        int fixWidthLimit = 0;
        int fixHeightLimit = 0;
        if (x > y) {
            fixWidthLimit = Math.max(this.targetWidth, this.targetHeight);
            fixHeightLimit = Math.min(this.targetWidth, this.targetHeight);
        } else {
            fixWidthLimit = Math.min(this.targetWidth, this.targetHeight);
            fixHeightLimit = Math.max(this.targetWidth, this.targetHeight);
        }
        if (y <= fixHeightLimit || x <= fixWidthLimit) {
            return false;
        }
        return true;
    }

    /**
     * Rounds to two decimals. 1920/1080 = 1.7778, ×100 = 177.78, rounds to 178, and the result is
     * 1.78.
     */
    public final float getAspectRatio(int w, int h) {
        return ((float) Math.round((((float) w) / ((float) h)) * 100.0f)) / 100.0f;
    }

    public final float getSizeRatio(Camera.Size size) {
        return getAspectRatio(size.width, size.height);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateCameraOrientation(newConfig);
    }

    /**
     * Re-reads the display rotation, resets the preview orientation and re-runs size selection;
     * the newConfig argument is not read.
     */
    public final void updateCameraOrientation(Configuration newConfig) {
        if (this.camera != null) {
            this.rotation = getWindowManager().getDefaultDisplay().getRotation();
            this.camera.setDisplayOrientation(getDisplayRotation());
            setBestSize();
        }
    }

    /**
     * Maps Surface rotation to the preview orientation in degrees: 0 → 90, 1 → 0, 2 → 270, 3 →
     * 180.
     */
    public final int getDisplayRotation() {
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case 1:
                return 0;
            case 2:
                return 270;
            case 3:
                return 180;
            default:
                return 90;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requested orientation 1 is ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        setRequestedOrientation(1);
    }

    /**
     * Landscape crops use heightRatio and portrait crops use widthRatio; both are 0.8.
     */
    public final int getLandscapeCropWidth(int w) {
        return (int) (((float) w) * this.heightRatio);
    }

    public final int getPortraitCropWidth(int w) {
        return (int) (((float) w) * this.widthRatio);
    }

    public final int getCropHeight(int w) {
        return (int) (((float) w) / this.aspectRatio);
    }

    /**
     * Runs processPicture off the UI thread. Any Exception or OutOfMemoryError shows a toast and
     * takes the failure branch.
     */
    public class ImageProcessThread extends Thread {
        public ImageProcessThread() {
        }

        @Override
        public void run() {
            boolean ok = false;
            try {
                CameraActivity.this.processPicture();
                ok = true;
            } catch (Exception e) {
                CameraActivity.this.showToast("\u5904\u7406\u56fe\u7247\u5931\u8d25...");
            } catch (OutOfMemoryError e2) {
                CameraActivity.this.showToast("\u5904\u7406\u56fe\u7247\u5185\u5b58\u4e0d\u8db3...");
            }
            // On success the popup is dismissed and the activity finishes, returning the result
            // set inside processPicture.
            if (ok) {
                CameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraActivity.this.popupWindow != null) {
                            CameraActivity.this.popupWindow.dismiss();
                        }
                        CameraActivity.this.captureButton.setEnabled(true);
                        CameraActivity.this.finish();
                    }
                });
            } else {
                // On failure the preview and focus loop restart, so the user can shoot again.
                CameraActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (CameraActivity.this.popupWindow != null) {
                            CameraActivity.this.popupWindow.dismiss();
                        }
                        CameraActivity.this.camera.startPreview();
                        CameraActivity.this.startAutoFocus();
                        CameraActivity.this.captureButton.setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Decodes the saved JPEG, rotates it by getDisplayRotation, crops the centre, writes the crop
     * back to imagePath, rescales it to the target size and saves it again. The last step sets the
     * result.
     */
    public final void processPicture() throws IOException {
        Bitmap source = BitmapFactory.decodeFile(this.imagePath);
        Bitmap bitmap = null;
        float rotation2 = (float) getDisplayRotation();
        float f = 1.0f;
        // Retry with a smaller scale while rotating runs out of memory
        while (bitmap == null) {
            try {
                Matrix matrix = new Matrix();
                matrix.setScale(f, f);
                matrix.postRotate(rotation2, ((float) source.getWidth()) / 2.0f, ((float) source.getHeight()) / 2.0f);
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                // Each OutOfMemoryError lowers the scale by 0.1 (1.0, 0.9, 0.8 …). Once the scale
                // reaches zero or below, the method gives up and returns.
                f -= 0.1f;
                if (0.0f >= f) {
                    showToast("\u65e0\u6cd5\u5904\u7406\u56fe\u7247...");
                    return;
                }
            }
        }
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        // Configuration orientation 1 means portrait. For a rotated 1080x1920 bitmap: width = 864,
        // height = 864/1.6 = 540, x = 108, y = 690.
        if (getResources().getConfiguration().orientation == 1) {
            width = getPortraitCropWidth(bitmap.getWidth());
            height = getCropHeight(width);
            x = (bitmap.getWidth() - width) / 2;
            y = (bitmap.getHeight() - height) / 2;
        } else {
            // In landscape the height is clamped to the bitmap height, which keeps y from going
            // negative on short images.
            width = getLandscapeCropWidth(bitmap.getWidth());
            height = (int) (((float) width) / this.aspectRatio);
            x = (bitmap.getWidth() - width) / 2;
            if (bitmap.getHeight() < height) {
                height = bitmap.getHeight();
            }
            y = (bitmap.getHeight() - height) / 2;
        }
        // The crop is saved first because getScaledBitmap reads from the path rather than taking a
        // bitmap.
        PictureHelper.saveBitmap(Bitmap.createBitmap(bitmap, x, y, width, height), this.imagePath, 100);
        PictureHelper.saveBitmap(PictureHelper.getScaledBitmap(this.imagePath, this.targetWidth, this.targetHeight), this.imagePath, 100);
        Intent result = new Intent();
        result.putExtra("path", this.imagePath);
        // Result code -1 is RESULT_OK, and the intent carries the same path the caller supplied.
        setResult(-1, result);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is opened here rather than in onCreate, because setPreviewDisplay needs a
        // live surface holder.
        openCamera(holder);
        startOrientationListener();
        if (this.camera != null) {
            this.camera.startPreview();
            startAutoFocus();
        }
    }

    /**
     * Releases any previous camera, prefers a back-facing one, sets orientation and sizes, and
     * then attaches the surface. Any exception leaves camera null through releaseCamera.
     */
    public final void openCamera(SurfaceHolder holder) {
        releaseCamera();
        try {
            if (findBackCameraId() >= 0) {
                this.camera = Camera.open(findBackCameraId());
            } else {
                this.camera = Camera.open();
            }
            Camera.Parameters params = this.camera.getParameters();
            this.camera.setDisplayOrientation(getDisplayRotation());
            this.camera.setParameters(params);
            setBestSize();
            // The holder is attached after setBestSize, so the first preview already uses the
            // chosen sizes.
            this.camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            showToast("\u76f8\u673a\u6253\u5f00\u5f02\u5e38...");
            releaseCamera();
        }
    }

    /**
     * Facing 0 is CameraInfo.CAMERA_FACING_BACK. The loop keeps the last back-facing index and
     * returns -1 when there is none.
     */
    public final int findBackCameraId() {
        int numberOfCameras = Camera.getNumberOfCameras();
        int utilCameraID = -1;
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 0) {
                utilCameraID = i;
            }
        }
        return utilCameraID;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Focus is cancelled before release, because cancelAutoFocus acts only while camera is
        // non-null.
        stopOrientationListener();
        cancelAutoFocus();
        releaseCamera();
    }

    /**
     * The null check creates at most one listener. The current rotation is stored first so that
     * the listener compares against a fresh baseline.
     */
    public final void startOrientationListener() {
        if (this.orientationListener == null) {
            this.rotation = getWindowManager().getDefaultDisplay().getRotation();
            this.orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int orientation) {
                    int rot = CameraActivity.this.getWindowManager().getDefaultDisplay().getRotation();
                    // React only to a 180 degree flip, which does not trigger a configuration change
                    if (Math.abs(rot - CameraActivity.this.rotation) == 2) {
                        CameraActivity.this.rotation = rot;
                        CameraActivity.this.updateCameraOrientation(CameraActivity.this.getResources().getConfiguration());
                    }
                }
            };
            this.orientationListener.enable();
        }
    }

    public final void stopOrientationListener() {
        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }

    /**
     * Each call has its own try, so release still runs when stopPreview throws. The field is
     * cleared even when nothing was open.
     */
    public final void releaseCamera() {
        if (this.camera != null) {
            try {
                this.camera.stopPreview();
            } catch (Exception e) {
            }
            try {
                this.camera.release();
            } catch (Exception e2) {
            }
        }
        this.camera = null;
    }

    /**
     * Posts to the UI thread so that ImageProcessThread and camera callbacks can call it. Duration
     * 1 is Toast.LENGTH_LONG.
     */
    public final void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraActivity.this, msg, 1).show();
            }
        });
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera2) {
        try {
            File photo = new File(this.imagePath);
            if (photo.exists()) {
                photo.delete();
                photo.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(photo);
            try {
                fileOutputStream.write(data);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
            if (this.popupWindow == null) {
                this.popupWindow = new DownloadPopup(this);
            }
            this.popupWindow.showAsDropDown(this.captureButton);
            this.popupWindow.isShowing();
            // Heavy bitmap work moves to ImageProcessThread, which is now responsible for
            // dismissing the popup and re-enabling the button.
            new ImageProcessThread().start();
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            showToast("\u4fdd\u5b58\u56fe\u7247\u5931\u8d25...");
            camera2.startPreview();
            startAutoFocus();
            this.captureButton.setEnabled(true);
        }
    }

    /**
     * True while the repeating focus loop should continue. startAutoFocus sets it and
     * cancelAutoFocus clears it.
     */
    public boolean focusing = false;
    /**
     * Each focus result schedules message 10 one second later, whether or not focus succeeded.
     */
    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            CameraActivity.this.handler.sendEmptyMessageDelayed(10, 1000);
        }
    };
    /**
     * On message 10 the handler runs another autoFocus only while focusing is still set and a
     * camera is open. Together with the callback above, this forms a focus attempt about every
     * second.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                if (CameraActivity.this.camera == null) {
                    CameraActivity.this.focusing = false;
                } else if (CameraActivity.this.focusing) {
                    CameraActivity.this.camera.autoFocus(CameraActivity.this.autoFocusCallback);
                }
            }
        }
    };

    /**
     * Starts the loop. If autoFocus throws, it calls cancelAutoFocus, which clears the flag.
     */
    public final void startAutoFocus() {
        try {
            if (this.camera != null) {
                this.focusing = true;
                this.camera.autoFocus(this.autoFocusCallback);
            }
        } catch (Exception e) {
            cancelAutoFocus();
        }
    }

    /**
     * Removing pending message 10 stops a queued retry from restarting focus after cancellation.
     */
    public final void cancelAutoFocus() {
        try {
            if (this.camera != null) {
                this.handler.removeMessages(10);
                this.camera.cancelAutoFocus();
                this.focusing = false;
            }
        } catch (Exception e) {
            this.focusing = false;
        }
    }

    /**
     * Last Surface rotation seen; startOrientationListener, updateCameraOrientation and the
     * listener's flip check update it.
     */
    public int rotation = 0;
}
