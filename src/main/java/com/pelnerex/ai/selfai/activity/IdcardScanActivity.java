/*
 * Captures one side of an ID card, either as a cropped photo from the rear camera preview or as an
 * image picked from the gallery. It writes the image as a JPEG to the path the caller supplies,
 * uploads that file for OCR and hands the parsed result back through setResult. The surface
 * callbacks and lifecycle methods open, pause and release the single shared Camera. takePicture
 * crops the frame region using the screen size that initCamera recorded. idcardFile carries the
 * saved image from capture or pick through to requestOCRIdcard, which must run after one of them
 * has succeeded.
 */
package com.pelnerex.ai.selfai.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.os.EnvironmentCompat;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.ai.selfai.R;
import com.pelnerex.ai.selfai.entity.IDCardScanEntity;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.selfai.util.PhotoBitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and surface callbacks itself; the surface lifecycle, not onCreate, is what
 * opens and releases the camera.
 */
public class IdcardScanActivity extends MsBaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

    /**
     * Intent extra for which side to shoot: 1 selects the portrait side, and any other value the
     * emblem side.
     */
    public static final String IDCARD_F_B = "idcard_f_b";
    /**
     * Intent extra holding the destination file path; it is required, and the activity finishes at
     * once without it.
     */
    public static final String IDCARD_PATH = "idcard_path";
    /**
     * Key under which the IDCardScanEntity result is put on the returned intent.
     */
    public static final String IDCARD_RESULT = "idcard_result";
    public static final String TAG = "IdcardScanActivity";

    /**
     * Request code for the gallery pick, matched again in onActivityResult.
     */
    public static final int REQUEST_PHOTO_CODE = 1122;

    private ImageView ivBack;
    private LinearLayout llAlbum;
    private TextView tvSuggest;
    private ImageView ivBox;
    private SurfaceView surfaceView;
    private Button btnTake;
    private ImageView ivShow;
    private Button btnRetake;
    private Button btnFinish;
    private ImageView ivClose;

    /**
     * Lets only one capture run at a time: cleared before takePicture is issued and set back once
     * the picture callback has saved and shown the crop.
     */
    private boolean safeToTakePicture = true;

    private SurfaceHolder svPreviewHolder;
    private Camera mCamera;
    private ConstraintLayout clCamera;
    private ConstraintLayout clShow;
    /**
     * Full real display size from initCamera; takePicture divides by it to map frame-view
     * coordinates onto the captured bitmap.
     */
    private int svWidth;
    private int svHeight;
    /**
     * Cropped capture that is shown in ivShow on the review panel.
     */
    private Bitmap cropBm;

    /**
     * File last written by a capture or pick; it stays null until createImageFile succeeds, and
     * requestOCRIdcard refuses to upload while it is null.
     */
    private File idcardFile;
    private String idcardPath;
    /**
     * Side selector read from IDCARD_F_B; it decides the hint text, the atomServiceBid value and
     * whether the result gets a front or back path.
     */
    private int idcard_orientation;

    /**
     * 压缩后的
     */
    private File createImageFile() {

        // Returns the file at idcardPath, creating parent directories and the file when absent.
        // Returns null on IOException or when that external storage is not mounted.
        try {
            File file = new File(idcardPath);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (!file.exists()) {
                // An existing file is reused rather than recreated, so each new capture or pick
                // overwrites the same path.
                file.createNewFile();
            }
            // The path is in the app's own files (MEDIA_UNKNOWN) or on mounted external storage.
            String state = EnvironmentCompat.getStorageState(file);
            if (Environment.MEDIA_MOUNTED.equals(state) || EnvironmentCompat.MEDIA_UNKNOWN.equals(state)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads the picked image through PhotoBitmapUtils.getCompressPhoto and saves it to idcardPath;
     * if createImageFile returns null, nothing is saved and idcardFile stays null.
     */
    private void dealPickImage(String realPathFromUri) {

        Bitmap bmCompress = PhotoBitmapUtils.getCompressPhoto(realPathFromUri);
        idcardFile = createImageFile();
        if (idcardFile != null) {
            //保存
            PhotoBitmapUtils.savePhotoToSD(bmCompress, idcardFile.getAbsolutePath(), this);
        }
    }

    /**
     * Runs from surfaceChanged and from the retake and close buttons; any held camera is released
     * first so that Camera.open can acquire it again.
     */
    private void initCamera() {
        if (mCamera != null) {
            releaseCamera();
        }
        try {
            //一般情况默认获取后置摄像头（不支持同时打开两个摄像头）
            mCamera = Camera.open(0); // attempt to get a Camera instance
        } catch (Exception e) {
            e.printStackTrace();//相机不可用
            Log.e(TAG, "打开失败可能被占用");
        }
        // If open threw, mCamera stays null and no preview or parameters are set, so the take
        // button does nothing.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(svPreviewHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // One Parameters object is edited for focus and sizes, then applied in a single
            // setParameters call before preview starts.
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

            hindNavigationBarShow();
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics reports the whole display, including areas under system bars, so
            // svWidth and svHeight are the full screen size.
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);

            svWidth = dm.widthPixels;
            svHeight = dm.heightPixels;

            // Screen dimensions are swapped when the screen is portrait, since camera sizes are
            // listed landscape. Preview and picture sizes
            // are chosen separately from their own supported lists.
            Camera.Size preSize = getCloselyPreSize(svWidth < svHeight, svWidth, svHeight, mCamera.getParameters().getSupportedPreviewSizes());
            Camera.Size picSize = getCloselyPreSize(svWidth < svHeight, svWidth, svHeight, mCamera.getParameters().getSupportedPictureSizes());

            parameters.setPreviewSize(preSize.width, preSize.height);
            parameters.setPictureSize(picSize.width, picSize.height);


            Log.e(TAG, "预览合适的宽高为:" + preSize.width + "*" + preSize.height);
            Log.e(TAG, "图片合适的宽高为:" + picSize.width + "*" + picSize.height);

            mCamera.setParameters(parameters); //设置参数

            mCamera.startPreview(); //开始预览

        }
    }

    /**
     * 通过对比得到与宽高比最接近的尺寸（如果有相同尺寸，优先选择）
     *
     * @param isPortrait    为true时先把宽高值进行调换
     * @param surfaceWidth  需要被进行对比的原宽
     * @param surfaceHeight 需要被进行对比的原高
     * @param preSizeList   需要对比的预览尺寸列表
     * @return 得到与原宽高比例最接近的尺寸
     */
    public Camera.Size getCloselyPreSize(boolean isPortrait, int surfaceWidth,
                                         int surfaceHeight, List<Camera.Size> preSizeList) {
        // Matching runs in two passes. The first returns an exact width and height match.
        // Otherwise the size with the nearest width/height ratio wins. Example: a portrait screen
        // of 1080x2340 is compared as 2340x1080, ratio 2.167. Against 1920x1080 (1.778, delta
        // 0.389) and 2160x1080 (2.0, delta 0.167), it picks 2160x1080. Ties keep the earlier entry
        // because the test is strictly less-than. An empty list returns null.
        int ReqTmpWidth;
        int ReqTmpHeight;
        if(isPortrait) {
            ReqTmpWidth = surfaceHeight;
            ReqTmpHeight = surfaceWidth;
        } else {
            ReqTmpWidth = surfaceWidth;
            ReqTmpHeight = surfaceHeight;
        }

        for (Camera.Size size : preSizeList) {
            if ((size.width == ReqTmpWidth) && (size.height == ReqTmpHeight)) {
                return size;
            }
        }

        float ReqRatio = ((float) ReqTmpWidth) / ReqTmpHeight;
        float curRatio, deltaRatio;
        float deltaRatioMin = Float.MAX_VALUE;
        Camera.Size retSize = null;
        for (Camera.Size size : preSizeList) {
            curRatio = ((float) size.width) / size.height;
            deltaRatio = Math.abs(ReqRatio - curRatio);
            if (deltaRatio < deltaRatioMin) {
                deltaRatioMin = deltaRatio;
                retSize = size;
            }
        }

        return retSize;
    }

    /**
     * Sets the on-screen hint for the requested side; it is called once from onCreate after the
     * views are bound.
     */
    private void initIdcardText(){
        if(idcard_orientation == 1){
            tvSuggest.setText("拍摄人像面，请确保身份证在相框内");
        }else{
            tvSuggest.setText("拍摄国徽面，请确保身份证在相框内");
        }
    }

    /**
     * Binds the views and routes every button through onClick. Adding the holder callback at the
     * end is what later leads to initCamera via surfaceChanged.
     */
    private void initView() {
        clCamera = (ConstraintLayout) findViewById(R.id.scan_cl_camera);
        clShow = (ConstraintLayout) findViewById(R.id.scan_cl_show);
        ivBack = findViewById(R.id.scan_iv_back);
        llAlbum = findViewById(R.id.scan_ll_album);
        tvSuggest = findViewById(R.id.scan_tv_suggest);
        ivBox = findViewById(R.id.scan_iv_box);
        surfaceView = findViewById(R.id.scan_surface_view);
        btnTake = findViewById(R.id.scan_btn_take);
        ivShow = findViewById(R.id.scan_iv_show);
        btnRetake = findViewById(R.id.scan_btn_retake);
        btnFinish = findViewById(R.id.scan_btn_finish);
        ivClose = findViewById(R.id.scan_iv_close);

        ivBack.setOnClickListener(this);
        llAlbum.setOnClickListener(this);
        btnTake.setOnClickListener(this);
        btnRetake.setOnClickListener(this);
        btnFinish.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        svPreviewHolder = surfaceView.getHolder();
        svPreviewHolder.addCallback(this);
    }

//    判断设备是否有虚拟按键，也就是说这里返回true设备，底下会有虚拟按键
    public boolean checkDeviceHasNavigationBar() {
//        ViewConfiguration.get(this).hasPermanentMenuKey()  检查当前设备是否有物理菜单键
//        KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)  检查当前设备有无物理后退键
//        两者都没有时认为设备底部有虚拟按键
        return !ViewConfiguration.get(this).hasPermanentMenuKey()
                & !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }


    public int getStatusBarHeight() {
        // Looks up the framework dimen by name and returns its pixel size.
        Resources resources = getResources();
        int resourceId = resources.getIdentifier(
                "status_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    //获取虚拟功能键高度
    public int getNavigationBarHeight() {
        // 获取底部手机虚拟按键高度
        int result = 0;
        // Stays 0 unless the device has no hardware keys, the bar is currently taking width, and
        // the framework dimen resolves.
        if (checkDeviceHasNavigationBar() && isNavigationBarShow()) {
            Resources resources = getResources();
            int resourceId = resources.getIdentifier(
                    "navigation_bar_height", "dimen", "android");
            //获取NavigationBar的高度
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }


    //判断虚拟功能键是否显示：比较系统显示宽度与真实宽度
    public boolean isNavigationBarShow() {
        // Only widths are compared. For example, a real width of 2340 against a usable width of
        // 2214 means a bar is occupying the side, so the result is true; a bottom bar that only
        // reduces height returns false.
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        Point point1 = new Point();
        display.getSize(point);
//        getSize获取系统显示大小
        display.getRealSize(point1);
//        getRealSize获取系统真实大小
        if (point1.x != point.x) {
            return true;
        } else {
            return false;
        }
    }

    //隐藏虚拟按键，全屏沉浸
    public void hindNavigationBarShow() {
        // The immersive and hide-navigation flags together keep the bars hidden until the user
        // swipes, and the layout flags let content extend under them.
        View view = getWindow().getDecorView();
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * 释放摄像头资源
     */
    private void releaseCamera() {
        // Does nothing when already released; nulling mCamera is what the null checks in onPause,
        // onResume and takePicture depend on.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    //拍照
    private void takePicture() {
        // The flag is cleared before the asynchronous call so repeated taps while a capture is
        // pending are ignored.
        if (mCamera != null && safeToTakePicture) {
            safeToTakePicture = false;
            // Shutter and raw callbacks are null; only the JPEG callback below handles the result.
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    try {
                        //bitmap数组拿出来
                        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length); //原始图bitmap

                        Log.e(TAG, "屏幕尺寸:svWidth:" + svWidth + "\tsvHeight:" + svHeight);
                        Log.e(TAG, "实际尺寸:width:" + surfaceView.getWidth() + "\theight:" + surfaceView.getHeight());

                        float xImg = ivBox.getX();
                        float yImg = ivBox.getY();
                        float widthImg = ivBox.getWidth();
                        float heightImg = ivBox.getHeight();

                        Log.e(TAG, "取景框取景框: width:" + widthImg + "\theight:" + heightImg + "\tx:" + xImg + "\ty:" + yImg);

                        float widthBm = bm.getWidth();
                        float heightBm = bm.getHeight();
                        Log.e(TAG, "bitmap: width:" + widthBm + "\theight:" + heightBm);

                        //获取取景框距离左侧以及顶部的距离
                        float left = xImg * widthBm / svWidth;
                        float top = yImg * heightBm / svHeight;

                        float width1 = widthImg * widthBm / svWidth;
                        float height1 = heightImg * heightBm / svHeight;

                        Log.e(TAG, "crop size :\tleft:" + left + "\ttop:" + top + "\twidth1:" + width1 + "\theight1:" + height1);

                        // The float values are truncated to int, so the example above crops from
                        // column 373.
                        cropBm = Bitmap.createBitmap(bm, (int) left, (int) top, (int) width1, (int) height1);

                        idcardFile = createImageFile();

                        if (idcardFile != null) {

                            // The stream is closed in finally even if compress or flush throws;
                            // the IOException is then caught by the outer handler.
                            FileOutputStream fos = new FileOutputStream(idcardFile);
                            try {
                                cropBm.compress(Bitmap.CompressFormat.JPEG, 20, fos);//质量20
                                fos.flush();
                            } finally {
                                fos.close();
                            }
                        }

                        // Switches from the live camera panel to the review panel showing the
                        // crop.
                        clCamera.setVisibility(View.GONE);
                        clShow.setVisibility(View.VISIBLE);
                        ivShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivShow.setImageBitmap(cropBm);

                        // The camera is released after each capture; retake or close reopen it
                        // through initCamera.
                        releaseCamera();

                        safeToTakePicture = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_scan);

        // Defaults to 1 (portrait side) when the caller omits the extra.
        idcard_orientation = getIntent().getIntExtra(IDCARD_F_B, 1);//1 正面，其他 反面
        idcardPath = getIntent().getStringExtra(IDCARD_PATH);

        // Returning before initView means no surface callback is registered, so no camera is ever
        // opened.
        if (TextUtils.isEmpty(idcardPath)) {
            Tools.showToast(this, "请传入保存识别的路径", Toast.LENGTH_LONG);
            finish();
            return;
        }
        initView();
        initIdcardText();
    }

    /**
     * Uploads idcardFile and always finishes with RESULT_OK, even on failure. Failure details
     * travel only in the entity's message, except for a JSON parse error, which leaves the
     * activity open with no result set.
     */
    private void requestOCRIdcard() {
        if (idcardFile == null) {
            Tools.showToast(this, "照片有误请重新拍摄", Toast.LENGTH_SHORT);
            return;
        }

        HashMap<String, File> mapFile = new HashMap<>();
        // Multipart field name under which the image file is sent.
        mapFile.put("data[file]", idcardFile);

        HashMap<String, String> customize = new HashMap<>();
        customize.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        customize.put("allowFailTimes", "3");
        customize.put("applicationChannel", "1");
        // The only value that depends on the chosen side; every other field below is a fixed
        // constant.
        customize.put("atomServiceBid", String.valueOf(this.idcard_orientation == 1 ? 1002 : 1011));
        customize.put("corder", "-1");
        customize.put("ctype", "1");
        customize.put("customerSerialNumber", "-1");
        customize.put("failTimes", "-1");
        customize.put("merchantCode", "-1");
        customize.put("nodeBid", "-1");
        customize.put("norder", "-1");
        customize.put("processBid", "-1");
        customize.put("productBid", "-1");

        //进行网络请求
        LoadingDialog.getInstance().showDialog(this, "");

        ApiManager.ocr(this, customize, mapFile, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                LoadingDialog.getInstance().destory();

                Intent intent = new Intent();
                // On network failure the entity carries only the exception message.
                IDCardScanEntity scanEntity = new IDCardScanEntity();
                scanEntity.setMessage(e.getMessage());
                intent.putExtra(IDCARD_RESULT, scanEntity);
                setResult(RESULT_OK, intent);

                finish();
            }

            @Override
            public void onSuccess(String s) {
                //网络请求的成功返回对象
                LoadingDialog.getInstance().destory();
                Intent intent = new Intent();

                // An empty body yields an entity whose message is the literal text "null".
                if (TextUtils.isEmpty(s)) {
                    IDCardScanEntity scanEntity = new IDCardScanEntity();
                    scanEntity.setMessage("null");
                    intent.putExtra(IDCARD_RESULT, scanEntity);
                    setResult(RESULT_OK, intent);

                    finish();
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(s);

                    String dataJson = jsonObject.optString("data");

                    // optString returns "" when there is no data field, and Gson yields null for
                    // empty input, so the null check below supplies an empty entity.
                    IDCardScanEntity idCardScanEntity = new Gson().fromJson(dataJson, IDCardScanEntity.class);

                    if (idCardScanEntity == null) {
                        idCardScanEntity = new IDCardScanEntity();
                    }

                    // The local path of the uploaded image is attached to the front or back field,
                    // according to the requested side.
                    if (idcard_orientation == 1) {
                        idCardScanEntity.setFrontPath(idcardFile.getAbsolutePath());
                    } else {
                        idCardScanEntity.setBackPath(idcardFile.getAbsolutePath());
                    }

                    // The top-level code and message are set last, so they override any same-named
                    // values parsed from data.
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("message");
                    idCardScanEntity.setCode(code);
                    idCardScanEntity.setMessage(message);
                    intent.putExtra(IDCARD_RESULT, idCardScanEntity);
                    setResult(RESULT_OK, intent);

                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Retake and close run the same steps: show the camera panel again and reopen the camera.
        if (view.getId() == R.id.scan_iv_back) {

            finish();

        } else if (view.getId() == R.id.scan_ll_album) {

            // Opens any app that can pick an image; the result arrives in onActivityResult under
            // REQUEST_PHOTO_CODE.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PHOTO_CODE);

        } else if (view.getId() == R.id.scan_btn_take) {

            takePicture();

        } else if (view.getId() == R.id.scan_btn_retake) {

            clCamera.setVisibility(View.VISIBLE);
            clShow.setVisibility(View.GONE);

            initCamera();

        } else if (view.getId() == R.id.scan_btn_finish) {

            // Uploads whatever idcardFile holds, whether it came from a capture or a gallery pick.
            requestOCRIdcard();

        } else if (view.getId() == R.id.scan_iv_close) {
            clCamera.setVisibility(View.VISIBLE);
            clShow.setVisibility(View.GONE);

            initCamera();
        }
    }

    @Override
    public void onPause() {
        // Only the preview stops; the camera stays held, and onResume restarts the preview if it
        // still exists.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mCamera) {
            mCamera.startPreview();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the camera in case the surface was not destroyed first.
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes are ignored.
        if (requestCode == REQUEST_PHOTO_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            //保存图片
            dealPickImage(MsBitmapUtils.getAbsolutePath(this, uri));

            clCamera.setVisibility(View.GONE);
            clShow.setVisibility(View.VISIBLE);
            ivShow.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            ivShow.setImageURI(uri);
        }
    }

    /**
     * Left empty because surfaceChanged always follows creation and opens the camera, including
     * after every size change.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //surfaceChanged：SurfaceView大小发生变化时会调用，重新开启相机并设置参数
        initCamera();
    }

    /**
     * Releasing here frees the camera when the surface goes away, for example when the activity is
     * backgrounded.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //surfaceDestroyed：SurfaceView销毁时调用，释放相机资源；
        releaseCamera();
    }

}
