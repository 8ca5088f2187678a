package com.pelnerex.ai.audiorecordlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.common.AudioRecordFunc;
import com.pelnerex.ai.audiorecordlib.common.MediaPlayerUtil;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.camera.AutoFitSurfaceView;
import com.pelnerex.ai.commonlib.camera.CameraHelper;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsBitmapUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.PromptDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.ai.dr.faceoperate.FaceOperateConfig;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;
import com.pelnerex.ai.face.recognition.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@SuppressWarnings("deprecation")
public class BeginTestActivity extends MsBaseActivity {

    private static final String TAG = BeginTestActivity.class.getSimpleName();

    public static final String SETTING = "setting";

    public static final int REQUEST_RECORD = 16;

    public static final String CARD_FLOAT = "card_float";

    /**
     * Both paths are passed to every AudioRecordFunc created in openWAV.
     */
    private static final String MEDIA_PCM_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ly.pcm";
    private static final String MEDIA_WAV_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ly.wav";

    private static final int CHECK_ERROR_COUNT = 3;

    /*音量检测中转站*/
    private static final int VOLUME_CHANGE = 0x11;

    /**
     * All message codes go through one switch in WeakHandler, so they must stay distinct.
     * TTS_PROGRESS is 28 (0x1C).
     */
    private static final int TIMER = 0x2;

    /*media 播完*/
    private static final int MEDIA_STOP = 0x01;

    public static final int TTS_PROGRESS = 28;

    private static final int START_MEIDA = 0x9;

    private static final int UPDATE_STATE_TEXT = 0x7;

    private static final int UPDATE_STATE_VOICE = 0x8;

    /*录音结果中转站*/
    private static final int UPDATE_TEXT = 0x3;

    private static final int DIALOG_SHOW_DIALOG = 0x4;

    private static final int DIALOG_SHOW_FACEERROR = 0x5;

    private static final int MEDIA_STOP_EXCPTION = 0x6;

    //人脸脸型检测不通过标示
    private static final int COMPARE_FACE_FAIL = 0x13;
    //人脸对比通过
    private static final int COMPARE_FACE_SUCCESS = 0x15;
    //防翻拍图片检测通过
    private static final int COMPARE_REMARK_SUCCESS = 0x12;

    private static final int START_WAV = 0x10;
    //录音弹窗
    private static final String SUCCESS_TEST = "恭喜您！试音调试成功，确认开始进行智能视频吗？";
    private static final String FAIL_ASR = "您的回答不正确或不清楚，系统无法辨认";
    private static final String SPEAK_ANSWER = "请回答：是 或 不是";
    private static final String SPEAK_INFO = "根据银保监会相关规定，需要对销售过程进行录音录像，您是否同意，请您回答“是”或“不是”?";
    private static final String COMPARE_INFO = "是";
    private static final String SPEAK_ERROR_FIRST = "抱歉，没有听清楚，请您重新回答";
    private static final String SPEAK_ERROR_SECOND = "您可以回答：是 或 不是";

    //人脸对比Token提示Toast
    private static final int TOKEN_TOAST = 0x14;
    @SuppressWarnings("FieldCanBeLocal")
    private ScrollView svTTS;

    private TTSHeightRunnable mTTSRunnable;
    /**
     * TTS高度计算线程
     */
    private ExecutorService mTTSService = Executors.newSingleThreadExecutor();
    /**
     * 是否真实的TTS高度（默认是false，即单行高度）
     */
    public boolean isRealTTSHeight = false;
    public int ttsHeight = 0;
    /**
     * 显示框高度
     */
    public int scrollHeight = 0;
    /**
     * 总比例大小
     */
    public float mTotalProportion = 0;
    /**
     * 单行行间比例
     */
    public float mProportion = 0;
    /**
     * 当前行间比例
     */
    public float currTTSScale = 0;
    //计时
    private int mCount = 5;

    private TextView mTvSetting;
    private TextView mTvASR;

    private AutoFitSurfaceView mAutoSurfaceView;

    private TextView mtTvCountDown;
    private ImageView mImgCountDown;
    private RelativeLayout mRlyCountDown;
    private TtsView mTvHint;
    private VoiceLineView mVoiceLineView;
    private FlashBox mFlashBox;
    private TextView mTvErrorPrompt;
    private RelativeLayout mRlyErrorPrompt;
    private TextView mTvLoading;
    private GifImageView mGifLoading;
    private ImageButton mImageButtonBack;

    //旋转动画
    private Animation mAnimation;

    private CameraHelper mCameraHelper;

    private WeakHandler mWeakHandler = new WeakHandler(this);

    /* 人脸识别 */
    public FaceOperateHelper mFaceHelper = null;

    private final Object mFaceLock = new Object();

    //StateMachine;判断是否播音结束
    private boolean mStateMediaPlayer = false;
    //StateMachine;语音识别 StateMachine
    private Boolean mStateRecord = false;
    //StateMachine;人脸识别 StateMachine
    private Boolean mStateFace = false;

    private long mDetectFaceTime;

    /**
     * True while the activity is started. Set to false in onStop.
     */
    private boolean mStateStop = true;

    private boolean mAsrResult = false;

    private String mFaceToken;
    private String customerCode;

    private boolean mEndProcess = false;

    /**
     * Volatile because it is read and cleared in the camera preview callback.
     */
    private volatile boolean mFirstStart = true;

    private boolean mCheckResult = false;

    /**
     * Replaced in onCreate by the configured score.
     */
    private double mSimilarity = DoubleRecordConfig.DEFAULT_COMPARE_FACE_SCORE;

    /**
     * The queue is unbounded, so the pool never grows beyond its 4 core threads. Extra detections
     * wait in the queue.
     */
    private ThreadPoolExecutor mDetectPoolExecutor = new ThreadPoolExecutor(4, 50, 5000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    private int mVoiceErrorCount = 0;

    private int mFaceInsideError = 0;

    private int mFaceCompareError = 0;

    private int mFaceRemarkError = 0;

    private boolean misSettingVoice = false;

    private boolean mSettingVisible = false;

    public double mMaxVolume = 0;

    /**
     * The loudness threshold for the silence detector. Replaced in onCreate.
     */
    public double mVolume = 25;

    //检测停止录音音量通过开始时间
    public long mRecordASRTimer = 0;
    public long mRecordASRStartTimer = 0;
    /**
     * The current quiet window: 5000 ms at the start of each recording, 1000 ms once speech has
     * been heard.
     */
    public long mStopRecordASRTime = 5000;
    public long mMinRecordTime = 1000;
    /**
     * A hard limit measured from the start of recording.
     */
    public long mMaxStopRecordASRTime = 5000;
    //开始录音 true 停止录音
    public boolean mIsStopASRRecord = false;
    public boolean isStartSuceess = false;
    public boolean isFirst = true;

    //录音
    private AudioRecordFunc mAudioRecordFunc;

    //播报类型
    private int mVoiceType;

    //录音校验
    private synchronized void check_result() {
        // Synchronized because the face path, the recording path and the playback error callback
        // all call it. The dialog is shown only when both stages are done, and only once until
        // retry() clears mCheckResult.
        if (mCheckResult)
            return;
        if (!mStateRecord)
            return;
        if (!mStateFace)
            return;
        mCheckResult = true;
        mWeakHandler.sendEmptyMessage(DIALOG_SHOW_DIALOG);
    }

    /**
     * 人脸对比
     *
     * @param faceToken
     */
    private void compareFace(String faceToken) {
        // Runs on a detection pool thread. A score must be strictly above mSimilarity to pass, and
        // a missing token yields 0.
        double similarity = getSimilarity(faceToken, mFaceToken);
        MsLog.d(TAG, "compareFace:" + similarity);
        //对比成功
        if (similarity > mSimilarity) {
            //脸型检测结果清零
            mFaceCompareError = 0;
            mWeakHandler.sendEmptyMessage(COMPARE_FACE_SUCCESS);
            requestReMarkAi();
        } else {
            // Counts consecutive failures. The fourth one ends the test with a dialog, and any
            // success resets the count.
            mFaceCompareError++;
            //超过错误次数显示强制回到首页
            if (mFaceCompareError > 3) {
                sendFaceFailResult(DIALOG_SHOW_FACEERROR, "多次检测到不是本人操作");
            } else {
                sendFaceFailResult(COMPARE_FACE_FAIL, "人脸比对失败，请确保本人办理");
            }
        }
    }

    /**
     * Builds a new map on each call, so callers may overwrite entries, as requestReMarkAi does
     * with atomServiceBid.
     */
    private HashMap<String, String> getBaseOcrParams() {
        HashMap<String, String> params = new HashMap<>();
        //允许失败次数
        params.put("allowFailTimes", "3");
        //合作渠道
        params.put("applicationChannel", "1");
        params.put("atomServiceBid", "1000");
        //已经失败次数
        params.put("failTimes", "0");
        params.put("customerSerialNumber", "-1");
        params.put("merchantCode", "-1");
        params.put("nodeBid", "-1");
        params.put("processBid", "-1");
        params.put("productBid", "-1");
        params.put("norder", "-1");
        params.put("corder", "-1");
        params.put("ctype", "1");
        params.put("isGlobal", "1");
        return params;
    }

    /**
     * Returns 0 when either token or the face helper is null, for example after release() has
     * dropped the helper.
     */
    private double getSimilarity(String activeFaceToken, String cardFaceToken) {
        if (activeFaceToken != null &&
                cardFaceToken != null &&
                mFaceHelper != null) {
            return mFaceHelper.faceCompare(activeFaceToken, cardFaceToken);
        }
        return 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed. The activity is left only through the title back button, a
        // dialog or onPause.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initAnimation() {
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
    }

    private void initCamera() {
        mCameraHelper = new CameraHelper(this, mAutoSurfaceView);
        mCameraHelper.setPreviewCallback(new CameraHelper.MsPreviewCallBack() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Only the first preview frame of this activity instance starts the spoken prompt.
                // retry() restarts playback itself and leaves mFirstStart false.
                if (mFirstStart) {
                    mFirstStart = false;
                    mWeakHandler.sendEmptyMessage(START_MEIDA);
                }
                // At most one frame per 2000 ms is analysed. mDetectFaceTime starts at 0, so the
                // first frame passes.
                if (System.currentTimeMillis() < mDetectFaceTime + 2000) {
                    return;
                }
                mDetectFaceTime = System.currentTimeMillis();
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    int width = parameters.getPreviewSize().width;
                    int height = parameters.getPreviewSize().height;
                    // YuvImage accepts only NV21 and YUY2. Other preview formats throw and end in
                    // the catch below, which skips the frame.
                    YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    yuv.compressToJpeg(new Rect(0, 0, width, height), 50, out);
                    byte[] bytes = out.toByteArray();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    //顺时针从相机矫正图片
                    final Bitmap newBitmap = copyCameraOriginalBitmap(bitmap);
                    //开启线程进行人脸检测
                    VolumeRunale volumeRunale = new VolumeRunale();
                    volumeRunale.setBitmap(newBitmap);
                    mDetectPoolExecutor.execute(volumeRunale);
                    if (newBitmap != bitmap) {
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    MsLog.e(TAG, "相机使用异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void cameraException() {
                Tools.showToast(BeginTestActivity.this, "摄像头启动异常", 1);
            }
        });
    }

    /**
     * Detects a face on a pool thread. A frame passes only when detection succeeds and the largest
     * face is not flagged as occluded. That flag is enabled in initFaceData.
     */
    public class VolumeRunale implements Runnable {

        private Bitmap bitmap;

        private VolumeRunale() {
        }

        private void setBitmap(Bitmap bitmap) {
            this.bitmap = Bitmap.createBitmap(bitmap);
        }

        @Override
        public void run() {
            // mFaceHelper is null after release() or onDestroy, which turns queued frames into
            // no-ops.
            synchronized (mFaceLock) {
            if (bitmap != null && mFaceHelper != null) {

                FaceDetectResult faceDetectResult = mFaceHelper.faceDetect(bitmap);

                List<FaceInfo> faceInfos = faceDetectResult.getFaceInfos();

                boolean faceLocal = false;
                if (faceDetectResult.isSuccess()) {
                    if (!faceDetectResult.getMaxFaceInfo().isFaceOutlineShelter) {
                        faceLocal = true;
                    }
                }

                MsLog.d(TAG, "face num--:" + (faceInfos == null ? 0 : faceInfos.size()));

                if (faceLocal) {
                    mFaceInsideError = 0;
                    // The image must be written before compareFace, because a successful
                    // comparison calls requestReMarkAi, which uploads this file.
                    MsBitmapUtils.saveBitmap(bitmap, MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
                    // Clears any inline error first. compareFace may replace it with a new failure
                    // message.
                    mWeakHandler.sendEmptyMessage(COMPARE_FACE_SUCCESS);
                    compareFace(faceDetectResult.getMaxFaceInfo().faceToke);
                } else {

                    mFaceInsideError++;
                    // The fourth consecutive frame without a usable face ends the test. Any good
                    // frame resets the counter.
                    if (mFaceInsideError > 3) {
                        sendFaceFailResult(DIALOG_SHOW_FACEERROR, "多次未检测到您的面部");
                    } else {
                        // If some faces were found, the prompt asks about occlusion. If there are
                        // none, or the list is null, it asks the user to stay in the frame.
                        if (faceInfos != null) {
                            if (faceInfos.size() > 0) {
                                sendFaceFailResult(COMPARE_FACE_FAIL, "在框检测失败，请检查脸部是否有遮挡");
                            } else {
                                sendFaceFailResult(COMPARE_FACE_FAIL, "请保持人脸在框内");
                            }
                        } else {
                            sendFaceFailResult(COMPARE_FACE_FAIL, "请保持人脸在框内");
                        }
                    }
                }
            }
            }
        }
    }

    /**
     * DIALOG_SHOW_FACEERROR ends the test with a dialog. COMPARE_FACE_FAIL only shows info as an
     * inline prompt.
     */
    private void sendFaceFailResult(int what, String info) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = info;
        mWeakHandler.sendMessage(msg);
    }

    /**
     * 旋转当前图片到初始角度
     */
    public Bitmap copyCameraOriginalBitmap(Bitmap tempBitmap) {
        int rotate = mCameraHelper.getCameraOrientation();
        MsLog.d(TAG, "CameraOrientation:" + rotate);
        if (rotate == 0) {
            return tempBitmap;
        }
        if (tempBitmap == null) {
            return null;
        }
        Matrix m = new Matrix();
        m.setRotate(rotate, tempBitmap.getWidth() / 2, tempBitmap.getHeight() / 2);
        return Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), m, true);
    }

    /**
     * Returns only the seconds within the minute: 125000 ms is 125 s and returns 5.
     */
    public long generateTime(long position) {
        int totalSeconds = (int) (position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return seconds;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("语速", "检测试音--" + requestCode + "  " + resultCode);
        // Back from the settings screen. Clears the flag so that onPause finishes the activity
        // again, then restarts the whole test.
        if (requestCode == REQUEST_RECORD) {
            misSettingVoice = false;
            retry();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        customerCode = getIntent().getStringExtra("serialNumber");
        // An empty or missing serial number becomes "-1".
        if (TextUtils.isEmpty(customerCode)) {
            customerCode = "-1";
        }
        mFaceToken = getIntent().getStringExtra(CARD_FLOAT);
        // finish() does not return from onCreate. The rest of the setup still runs, and the
        // activity closes afterwards.
        if (mFaceToken == null) {
            Tools.showToast(this, "获取身份证比对数据异常", Toast.LENGTH_SHORT);
            finish();
        }

        mSettingVisible = getIntent().getBooleanExtra(SETTING, false);

        mSimilarity = DoubleRecordConfig.getCompareFaceScore(this);

        mVolume = Tools.getAdaptationPhoneVolume();

        // Test mode for the shared player is switched off again in onDestroy.
        MediaPlayerUtil.setIsTest(true);

        initView();

        initFaceData();

        initCamera();

        // Created after initView. Until then, setTTSHeight skips measuring.
        this.mTTSRunnable = new TTSHeightRunnable();

    }

    /**
     * Also called by retry(), because release() uninitialises and drops the helper. The occlusion
     * switch makes detection fill isFaceOutlineShelter, which VolumeRunale reads.
     */
    private void initFaceData() {
        mFaceHelper = new FaceOperateHelper();
        FaceOperateConfig config = new FaceOperateConfig.Builder().faceShelterSwitch(true).build();
        boolean init = mFaceHelper.init(this, config);
        if (mFaceHelper == null || !init) {
            Tools.showToast(this, "初始化失败", Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Resets every counter and stage flag, and clears mEndProcess so the handler accepts messages
     * again. The font size is read again from DoubleRecordConfig, and the first prompt is
     * replayed.
     */
    private void retry() {
        mCount = 5;
        mEndProcess = false;
        mFaceInsideError = 0;
        mFaceCompareError = 0;
        mFaceRemarkError = 0;
        mVoiceErrorCount = 0;
        mCheckResult = false;
        mStateFace = mStateRecord = false;
        mStateMediaPlayer = false;
        mAsrResult = false;
        float textSize = DoubleRecordConfig.getFontSize(getApplicationContext());
        mTvHint.setTextSize(textSize);
        mTvASR.setTextSize(textSize);
        initFaceData();
        mTvHint.setNewText(SPEAK_INFO);
        startMediaPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaPlayerUtil.setIsTest(false);
        // Removes queued messages so none run after destruction.
        mWeakHandler.removeCallbacksAndMessages(null);
        if (mFlashBox != null) {
            mFlashBox.cancelFlash();
        }
        if (mAudioRecordFunc != null) {
            mAudioRecordFunc.stopRecord();
            mAudioRecordFunc = null;
        }
        PromptDialog.getInstance().destory();
        // Drops queued detections before the face helper is released.
        mDetectPoolExecutor.shutdownNow();
        mDetectPoolExecutor = null;
        mTTSService.shutdownNow();
        mTTSService = null;
        releaseFaceHelper();
        MediaPlayerUtil.getMediaPlayer().close();
    }

    @Override
    public void onPause() {
        super.onPause();
        MsLog.d(TAG, "切换到后台");
        // Leaving the screen for anything but the settings screen ends the test. The result is 11
        // when remote service is available, otherwise 3.
        if (!misSettingVoice) {
            Intent intent = new Intent(this, TestActivity.class);
            if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                setResult(11, intent);
            } else {
                setResult(3, intent);
            }
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // True while the screen is visible. The handler plays error prompts only while this is
        // true.
        mStateStop = true;
        if (!misSettingVoice) {
            // Replays the current prompt after coming back, unless recording has begun or
            // release() has run. Both of those set mStateMediaPlayer.
            if (mVoiceErrorCount <= 2) {
                if (!mStateMediaPlayer) {
                    MediaPlayerUtil.getMediaPlayer().playTips(this, mVoiceType, 1);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        mStateStop = false;
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    private void initView() {
        svTTS = findViewById(R.id.svTTS);

        mAutoSurfaceView = findViewById(R.id.sf_cameras_view);
        mTvHint = findViewById(R.id.tv_hint);
        mTvHint.setDyeingColor(TtsView.COLOR_SELECT);
        float textSize = DoubleRecordConfig.getFontSize(getApplicationContext());
        mTvHint.setTextSize(textSize);
        mTvHint.setAttributeCallback(new TtsView.AttributeCallback() {

            @Override
            public void onEnter(float enterHeight) {
                // Each line the TTS text moves into adds one line proportion. The sum feeds the
                // scroll offset in TTS_PROGRESS.
                mTotalProportion += mProportion;
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + enterHeight + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int ignoreEnterHeight) {
                // New text has been measured. Scroll state is reset, and the line proportion and
                // visible height are recomputed off the main thread.
                resetTTSParams();
                ttsHeight = ignoreEnterHeight;
                mTotalProportion = 0;
                mProportion = 0;
                MsLog.d(TAG, "TTSHeight: ignoreEnterHeight" + ignoreEnterHeight);
                setTTSHeight();
            }
        });
        mTvASR = findViewById(R.id.tts_answer);
        mTvASR.setTextSize(textSize);
        mImageButtonBack = findViewById(R.id.title_left_img_btn);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvHint.setNewText(SPEAK_INFO);
        mVoiceLineView = findViewById(R.id.lv_volume);
        mImgCountDown = findViewById(R.id.img_countdown);
        mRlyCountDown = findViewById(R.id.rly_countdown);

        mtTvCountDown = findViewById(R.id.tv_countdown);
        mFlashBox = findViewById(R.id.flashBox);
        mTvErrorPrompt = findViewById(R.id.tv_error_prompt);
        mTvLoading = findViewById(R.id.tv_loading);
        mGifLoading = findViewById(R.id.gif_loading);
        mGifLoading.setImageResource(getAsrLoadingGifId());
        mRlyErrorPrompt = findViewById(R.id.rly_error_prompt);

        initAnimation();
        mTvSetting = findViewById(R.id.tv_setting);
        if (mSettingVisible) {
            mTvSetting.setVisibility(View.VISIBLE);
        } else {
            mTvSetting.setVisibility(View.GONE);
        }
        mTvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before release() and the activity switch, so the onPause that follows does
                // not finish this activity.
                misSettingVoice = true;
                release();
                Intent intent = new Intent(BeginTestActivity.this, VoiceAndWordsSettingActivityMs.class);
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });
    }

    public int getAsrLoadingGifId() {
        return R.drawable.gif_loading;
    }

    public int getLayoutId() {
        return R.layout.activity_begin_test;
    }

    private void openWAV() {
        isStartSuceess = false;
        // Marks playback as finished, so onRestart does not replay the prompt while recording is
        // running.
        mStateMediaPlayer = true;
        mWeakHandler.sendEmptyMessage(UPDATE_STATE_VOICE);
        //开启录音
        if (mAudioRecordFunc != null) {
            mAudioRecordFunc.stopRecord();
            mAudioRecordFunc = null;
        }
        try {
            mAudioRecordFunc = new AudioRecordFunc(this,
                    7,
                    ChatConfig.getAudioSampleRate(),
                    3, MEDIA_PCM_NAME, MEDIA_WAV_NAME);
            mAudioRecordFunc.setOnAudioRecordListener(new AudioRecordFunc.OnAudioRecordListener() {
                @Override
                public void onSuccess(boolean result) {
                    sendASRResult(result);
                }

                @Override
                public void onFailure(int errCode, String result) {
                    sendASRResult(false);
                }
            });
            // The silence detector. Until some sample reaches mVolume, recording stops after
            // mStopRecordASRTime (5000 ms) of quiet. Each loud sample restarts the quiet timer
            // with a 1000 ms window. A loud sample that arrives more than mMaxStopRecordASRTime
            // (5000 ms) after the start stops recording outright. Example: recording starts at 0
            // ms and the first loud sample comes at 1200 ms; if it stays quiet after that, the
            // stop fires on the first callback after 2200 ms.
            mAudioRecordFunc.setOnvVolumeChange(new AudioRecordFunc.OnVolumeChange() {
                @Override
                public void onChange(double volume) {
                    MsLog.d(TAG, "音量大小：" + volume);
                    // Callbacks that come before startRecordAndFile has returned 1000 are ignored,
                    // so the timers below are never read before they are armed.
                    if (!isStartSuceess) {
                        return;
                    }
                    if (isFirst) {
                        mRecordASRStartTimer = mRecordASRTimer = System.currentTimeMillis();
                        MsLog.d(TAG, "首次进来 时间戳：" + mRecordASRStartTimer + "_____________");
                        isFirst = false;
                    }
                    //停止录音 之后音量不再控制
                    if (!mIsStopASRRecord) {
                        //记录最大值
                        if (volume > mMaxVolume) {
                            mMaxVolume = volume;
                        }
                        // mMaxVolume is reset to 0 on every loud sample and on every stop, so this
                        // branch means no sample has reached the threshold since the last reset.
                        if (mMaxVolume < mVolume) {
                            //音量持续低于阈值超过设定时间停止录音
                            if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime ||
                                    System.currentTimeMillis() - mRecordASRTimer > mStopRecordASRTime) {
                                MsLog.d(TAG, "ASR识别 时间戳计算：" + mRecordASRTimer + "," +
                                        System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) +
                                        "_____________" + (System.currentTimeMillis() - (mRecordASRStartTimer + mStopRecordASRTime)));
                                //首次不能被截取
                                if (isFirst) {
                                    return;
                                }
                                mIsStopASRRecord = true;
                                mRecordASRTimer = System.currentTimeMillis();
                                mMaxVolume = 0;
                                // mIsStopASRRecord lets MEDIA_STOP fire at most once per
                                // recording. Later samples only update the volume bar.
                                mWeakHandler.sendEmptyMessage(MEDIA_STOP);
                            }
                        } else {
                            if (System.currentTimeMillis() > mRecordASRStartTimer + mMaxStopRecordASRTime) {
                                MsLog.d(TAG, "ASR识别 时间戳计算超过5秒：" + System.currentTimeMillis() + ", " + mRecordASRStartTimer + "," + (mRecordASRStartTimer + mMaxStopRecordASRTime) + "_____________");
                                if (mIsStopASRRecord) {
                                    return;
                                }
                                mIsStopASRRecord = true;
                                mRecordASRTimer = System.currentTimeMillis();
                                mMaxVolume = 0;
                                mWeakHandler.sendEmptyMessage(MEDIA_STOP);
                            } else {
                                //重置静音计时与最大音量
                                mStopRecordASRTime = 1000;
                                mMaxVolume = 0;
                                mRecordASRTimer = System.currentTimeMillis();
                            }
                        }
                    }
                    // The reading is clamped here and shifted down by 10 in VOLUME_CHANGE. A
                    // reading of 45 is drawn as 30 - 10 = 20, and a reading of 4 as -6.
                    if (volume > 30) {
                        volume = 30;
                    }
                    Message msg = new Message();
                    msg.what = VOLUME_CHANGE;
                    msg.arg1 = (int) volume;
                    mWeakHandler.sendMessage(msg);
                }
            });
            int isSuccess = mAudioRecordFunc.startRecordAndFile();
            // Only a return of 1000 arms the timers for this recording. Any other value, or an
            // exception, reports a recording failure 3000 ms later.
            if (isSuccess == 1000) {
                mRecordASRStartTimer = mRecordASRTimer = System.currentTimeMillis();
                mStopRecordASRTime = 5000;
                mIsStopASRRecord = false;
                isFirst = true;
                isStartSuceess = true;
            } else {
                isStartSuceess = false;
                mWeakHandler.sendEmptyMessageDelayed(MEDIA_STOP_EXCPTION, 3000);
            }
        } catch (Exception e) {
            mWeakHandler.sendEmptyMessageDelayed(MEDIA_STOP_EXCPTION, 3000);
            MsLog.e(TAG, "open WAV Exception:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void releaseFaceHelper() {
        synchronized (mFaceLock) {
            if (mFaceHelper != null) {
                mFaceHelper.unInit();
                mFaceHelper = null;
            }
        }
    }

    private void sendASRResult(boolean isTrue) {
        Message msg = new Message();
        msg.what = UPDATE_TEXT;
        msg.obj = isTrue;
        mWeakHandler.sendMessage(msg);
    }

    /**
     * A static handler that holds the activity only weakly, so queued messages do not keep a
     * destroyed activity alive. All UI updates from the detection, recording, playback and network
     * callbacks pass through here.
     */
    public static class WeakHandler extends Handler {

        private final WeakReference<BeginTestActivity> mActivity;

        public WeakHandler(BeginTestActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // release() sets mEndProcess, so every message is dropped while a result dialog is
            // showing. retry() clears the flag.
            if (mActivity.get().mEndProcess) {
                return;
            }
            switch (msg.what) {
                // Ends the recording with the expected answer COMPARE_INFO and shows the loading
                // indicator. The outcome comes back through the record listener as UPDATE_TEXT.
                case MEDIA_STOP:
                    mActivity.get().mCount = 0;
                    mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                    mActivity.get().mImgCountDown.clearAnimation();
                    mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                    mActivity.get().mAudioRecordFunc.stopRecordAndFile(COMPARE_INFO);
                    mActivity.get().mTvHint.setNewText("");
                    mActivity.get().mTvLoading.setVisibility(View.VISIBLE);
                    mActivity.get().mGifLoading.setVisibility(View.VISIBLE);
                    break;
                case TIMER:
                    // Countdown from mCount = 5: the ticks show 4, 3, 2, 1, and the fifth tick
                    // hides the countdown. MEDIA_STOP sets mCount to 0, so the next pending tick
                    // only hides it.
                    mActivity.get().mCount--;
                    if (mActivity.get().mCount > 0) {
                        sendEmptyMessageDelayed(TIMER, 1000);
                        mActivity.get().mtTvCountDown.setText(mActivity.get().mCount + "");
                    } else {
                        mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                        mActivity.get().mImgCountDown.clearAnimation();
                        mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                    }
                    break;
                case DIALOG_SHOW_DIALOG:
                    mActivity.get().showPromptDialog();
                    break;
                case DIALOG_SHOW_FACEERROR:
                    String faceErrorMess = (String) msg.obj;
                    mActivity.get().showFaceFailDialog(faceErrorMess);
                    break;
                case UPDATE_TEXT:
                    //完成录音ASR语音识别返回结果动画
                    MsLog.d(TAG, "ASR识别结果：" + msg.obj.toString());
                    boolean result = (boolean) msg.obj;
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    if (result) {
                        mActivity.get().mAsrResult = true;
                        MsSpUtils.save(mActivity.get(), "is_audio", "true");
                        mActivity.get().mStateRecord = true;
                        mActivity.get().check_result();
                    } else {
                        //识别失败，重新播报提示
                        mActivity.get().svTTS.scrollTo(0, 0);
                        // Two re-prompts are allowed. The first failure plays voice type 1 and the
                        // second plays voice type 5, and both lead back to START_WAV when playback
                        // completes. A third failure ends the test.
                        if (mActivity.get().mVoiceErrorCount < 2) {
                            mActivity.get().mVoiceErrorCount++;
                            mActivity.get().mStateMediaPlayer = false;
                            mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                            mActivity.get().mImgCountDown.clearAnimation();
                            //重置倒计时
                            mActivity.get().mCount = 5;
                            if (mActivity.get().mVoiceErrorCount == 1) {
                                mActivity.get().mVoiceType = 1;
                                mActivity.get().mTvHint.setNewText(SPEAK_ERROR_FIRST);
                            } else if (mActivity.get().mVoiceErrorCount == 2) {
                                mActivity.get().mVoiceType = 5;
                                mActivity.get().mTvHint.setNewText(SPEAK_ERROR_SECOND);
                            }
                            // mStateStop is false between onStop and onRestart, so no prompt plays
                            // while the screen is not visible. onRestart replays it.
                            if (mActivity.get().mStateStop) {
                                MediaPlayerUtil.getMediaPlayer().playTips(mActivity.get(), mActivity.get().mVoiceType, 1);
                            }
                            mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                            mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                        } else {
                            mActivity.get().mTvHint.setNewText("");
                            mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                            //多次识别失败 直接失败
                            mActivity.get().mStateRecord = true;
                            mActivity.get().mCheckResult = true;
                            sendEmptyMessage(DIALOG_SHOW_DIALOG);
                        }
                    }
                    break;
                case MEDIA_STOP_EXCPTION:
                    Tools.showToast(mActivity.get(), "录音异常", Toast.LENGTH_SHORT);
                    // A recording failure also counts as a finished record stage. mAsrResult stays
                    // false, so once the face stage passes, the dialog offers a retry.
                    mActivity.get().mStateRecord = true;
                    mActivity.get().check_result();
                    break;
                case UPDATE_STATE_TEXT:
                    mActivity.get().mTvHint.setNewText(SPEAK_ERROR_FIRST);
                    mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                    mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                    mActivity.get().mImgCountDown.clearAnimation();
                    break;
                case TTS_PROGRESS:
                    if (msg.obj != null) {
                        float progress = Float.parseFloat(msg.obj.toString());
                        mActivity.get().mTvHint.setProgress(progress);
                        if (mActivity.get().isRealTTSHeight) {
                            //只有真实TTS高度才会进行滚动
                            if (progress > mActivity.get().currTTSScale) {
                                // Scroll offset = ttsHeight × (progress − currTTSScale +
                                // mTotalProportion). Example: ttsHeight 600, currTTSScale 0.25,
                                // progress 0.5 and mTotalProportion 0.1 give round(600 × 0.35) =
                                // 210 px.
                                int scrollHeight = Math.round(Float.parseFloat(mActivity.get().ttsHeight + "") * (progress - mActivity.get().currTTSScale + mActivity.get().mTotalProportion));
                                if (scrollHeight > 0) {
                                    mActivity.get().svTTS.scrollTo(0, scrollHeight);
                                }
                            }
                        }
                    }
                    break;
                case START_WAV:
                    //开启录音和旋转动画复用通过流程
                    mActivity.get().openWAV();
                    mActivity.get().mRlyCountDown.setVisibility(View.VISIBLE);
                    mActivity.get().mtTvCountDown.setText(mActivity.get().mCount + "");
                    mActivity.get().mImgCountDown.clearAnimation();
                    mActivity.get().mImgCountDown.startAnimation(mActivity.get().mAnimation);
                    sendEmptyMessageDelayed(TIMER, 1000);
                    break;
                case START_MEIDA:
                    //第一次人脸框出现开启播报
                    mActivity.get().startMediaPlay();
                    break;
                case VOLUME_CHANGE:
                    //更新音量显示
                    int progress = msg.arg1 - 10;
                    mActivity.get().mVoiceLineView.setVolume(progress);
                    break;
                case COMPARE_REMARK_SUCCESS:
                    mActivity.get().mFlashBox.cancelFlash();
                    // The face stage passes only after the server check in requestReMarkAi
                    // succeeds, not after the local comparison alone.
                    mActivity.get().mStateFace = true;
                    mActivity.get().check_result();
                    break;
                case COMPARE_FACE_FAIL:
                    // A later failed frame takes back an earlier pass, unless check_result has
                    // already shown the dialog.
                    mActivity.get().mStateFace = false;
                    String tips = (String) msg.obj;
                    mActivity.get().mFlashBox.startFlash();
                    // An empty message, as sent by toastErrorInfo, hides the inline prompt instead
                    // of showing it.
                    if (!TextUtils.isEmpty(tips)) {
                        mActivity.get().mRlyErrorPrompt.setVisibility(View.VISIBLE);
                        mActivity.get().mTvErrorPrompt.setText(tips);
                    } else {
                        mActivity.get().mRlyErrorPrompt.setVisibility(View.GONE);
                        mActivity.get().mTvErrorPrompt.setText("");
                    }
                    break;
                case TOKEN_TOAST:
                    String info = (String) msg.obj;
                    Tools.showToast(mActivity.get(), info, Toast.LENGTH_SHORT);
                    break;
                case COMPARE_FACE_SUCCESS:
                    mActivity.get().mRlyErrorPrompt.setVisibility(View.GONE);
                    mActivity.get().mTvErrorPrompt.setText("");
                    break;
                case UPDATE_STATE_VOICE:
                    mActivity.get().mTvHint.setNewText("");
                    mActivity.get().mTvASR.setText(SPEAK_ANSWER);
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    mActivity.get().mVoiceLineView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    private void startMediaPlay() {
        MediaPlayerUtil.getMediaPlayer().setOnTipsMediaListener(new MediaPlayerUtil.OnTipsMediaListener() {
            @Override
            public void onStart(int voiceType, String content) {
            }

            @Override
            public void onError(String error) {
                Tools.showToast(BeginTestActivity.this, "语音播报失败", Toast.LENGTH_SHORT);
                // A playback failure counts as a finished record stage with mAsrResult false, so
                // the flow can still reach the failure dialog.
                mStateRecord = true;
                check_result();
            }

            @Override
            public void onProgress(float proress) {
                Message mess = new Message();
                mess.what = TTS_PROGRESS;
                // Progress is sent as a string and parsed in the handler.
                mess.obj = proress + "";
                mWeakHandler.sendMessage(mess);
            }

            @Override
            public void onTipsCompletion(int voiceType, String content) {
                //播报完成，进度置满并重置TTS参数
                Message mess = new Message();
                mess.what = TTS_PROGRESS;
                mess.obj = "1.0";
                mWeakHandler.sendMessage(mess);
                resetTTSParams();
                switch (voiceType) {
                    case 4:
                    case 1:
                    case 5:
                        mWeakHandler.sendEmptyMessage(START_WAV);
                        break;
                }
            }


        });
        // Voice type 4 is the opening prompt. When type 4, 1 or 5 completes, recording starts.
        mVoiceType = 4;
        MediaPlayerUtil.getMediaPlayer().playTips(this, mVoiceType, 1);
    }

    private void showFaceFailDialog(String error) {
        if (isFinishing()) {
            return;
        }
        // Calls release() first, so no detection, recording or playback message changes the screen
        // behind the dialog.
        release();
        String sure = SelfToRemoteUtil.getInstance().isAbleToRemote() ? "人工服务" : "取消";
        PromptDialog.getInstance().showDialog(BeginTestActivity.this,
                false, false,
                "试音调试失败",
                error,
                "重试",
                sure,
                true, new PromptDialog.PromptListener() {
                    @Override
                    public void OnCancelListener() {
                        // Result 11 when remote service is available, otherwise 3.
                        Intent intent = new Intent(BeginTestActivity.this, TestActivity.class);
                        //判断是否可以调用远程 重置状态 允许远程
                        if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                            setResult(11, intent);
                        } else {
                            setResult(3, intent);
                        }
                        BeginTestActivity.this.finish();
                    }

                    @Override
                    public void OnConfirmListener() {
                        retry();
                    }
                });
    }

    private void showPromptDialog() {
        if (isFinishing()) {
            return;
        }
        release();

        // Result codes: cancel gives 11 when remote service is available, otherwise 2 after a pass
        // and 3 after a failure. Confirm after a pass gives 10; confirm after a failure retries.
        String title = mAsrResult ? "试音调试成功" : "试音调试失败";
        String content = mAsrResult ? SUCCESS_TEST : FAIL_ASR;
        String confirm = mAsrResult ? SelfToRemoteUtil.getInstance().isAbleToRemote() ? "自助办理" : "确认" : "重试";
        String cancel = SelfToRemoteUtil.getInstance().isAbleToRemote() ? "人工服务" : "取消";
        PromptDialog.getInstance()
                .showDialog(BeginTestActivity.this,
                        false, false,
                        mAsrResult,
                        title,
                        content,
                        confirm,
                        cancel,
                        true, new PromptDialog.PromptListener() {
                            @Override
                            public void OnCancelListener() {
                                // 跳转到下一个界面或者返回上一个界面
                                Intent intent = new Intent(BeginTestActivity.this, TestActivity.class);
                                //判断是否可以调用远程 重置状态 允许远程
                                if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                                    setResult(11, intent);
                                } else {
                                    if (mAsrResult) {
                                        setResult(2, intent);
                                    } else {
                                        setResult(3, intent);
                                    }
                                }
                                finish();
                            }

                            @Override
                            public void OnConfirmListener() {
                                Intent intent = new Intent(BeginTestActivity.this, TestActivity.class);
                                if (mAsrResult) {
                                    setResult(10, intent);
                                    finish();
                                } else {
                                    retry();
                                }
                            }
                        });
    }

    private void setTTSHeight() {
        // Also reached from onHeight before mTTSRunnable exists.
        if (this.mTTSRunnable == null || mTTSService == null) {
            return;
        }
        // The executor has a single thread, so measurements run one at a time in call order.
        mTTSService.execute(this.mTTSRunnable);
    }

    public class TTSHeightRunnable implements Runnable {

        private TTSHeightRunnable() {
        }

        @Override
        public void run() {
            // Reads view sizes on the executor thread. The results land in plain fields that the
            // handler reads.
            mProportion = mTvHint.getLineHeightProportion();
            scrollHeight = svTTS.getHeight();
            MsLog.d(TAG, "TTSHeight: height2:" + ttsHeight + ",scrollHeight:" + scrollHeight);

            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);

            // Half of the visible share of the text. 300 px visible out of 600 px of text gives
            // 300 / 600 / 2 = 0.25.
            currTTSScale = (float) scrollHeight / ((float) ttsHeight) / 2;
            MsLog.e(TAG, "TTS高度_______：" + ttsHeight + ",行高：" + mTvHint.getLineHeight() + ",currTTSScale：" + currTTSScale + ",TTS显示高度：" + scrollHeight + ",isRealTTSHeight:" + isRealTTSHeight);
        }
    }

    private void resetTTSParams() {
        mTotalProportion = 0;
        mProportion = 0;
        currTTSScale = 0;
        ttsHeight = 0;
        isRealTTSHeight=false;
    }

    /**
     * Ends the current attempt. The face helper is dropped, so queued detections become no-ops.
     * Playback and recording are stopped and the UI is cleared. mEndProcess and the removal of
     * queued messages make the handler ignore everything until retry(). The recorder is stopped
     * but kept; openWAV or onDestroy drops it.
     */
    private void release() {
        releaseFaceHelper();
        MediaPlayerUtil.getMediaPlayer().stop();
        if (mAudioRecordFunc != null) {
            mAudioRecordFunc.stopRecord();
        }
        mTvHint.setNewText("");
        mImgCountDown.clearAnimation();
        mRlyCountDown.setVisibility(View.GONE);
        mVoiceLineView.setVisibility(View.GONE);
        mTvLoading.setVisibility(View.GONE);
        mGifLoading.setVisibility(View.GONE);
        mEndProcess = true;
        // Also keeps onRestart from replaying a prompt.
        mStateMediaPlayer = true;
        if (mFlashBox != null) {
            mFlashBox.cancelFlash();
        }
        mWeakHandler.removeCallbacksAndMessages(null);
    }

    private void toastErrorInfo(String errorInfo) {
        // The empty message hides the inline prompt and marks the face stage as not passed. The
        // toast carries the text.
        sendFaceFailResult(COMPARE_FACE_FAIL, "");
        Message msg = new Message();
        msg.what = TOKEN_TOAST;
        msg.obj = errorInfo;
        mWeakHandler.sendMessage(msg);
    }

    private void requestReMarkAi() {
        // The file written by VolumeRunale on the last good frame.
        File file = new File(MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
        if (!file.exists()) {
            MsLog.e(TAG, "检测到防翻拍图片不存在");
            toastErrorInfo("服务异常");
            return;
        }
        HashMap<String, String> params = getBaseOcrParams();
        // Overrides the base value of 1000.
        params.put("atomServiceBid", "1005");
        HashMap<String, File> fileMap = new HashMap<>();
        params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        fileMap.put("data[file]", file);
        long startTime = System.currentTimeMillis();
        ApiManager.ocr(BeginTestActivity.this, params, fileMap, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "防翻拍检测解析失败:" + e.getMessage());
                toastErrorInfo("服务异常");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "防翻拍识别结束" + System.currentTimeMillis() + ",时间：" + (System.currentTimeMillis() - startTime) + ", result:" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        // A pass needs both the outer code 200 and data.code 0. A missing data
                        // object throws inside the try and is only logged.
                        if (code == 200) {
                            JSONObject jsonData = json.optJSONObject("data");
                            int remarkCode = jsonData.optInt("code");
                            if (remarkCode == 0) {
                                mFaceRemarkError = 0;
                                mWeakHandler.sendEmptyMessage(COMPARE_REMARK_SUCCESS);
                            } else {
                                mFaceRemarkError++;
                                // The fourth consecutive rejection ends the test. A pass resets
                                // the count.
                                if (mFaceRemarkError > 3) {
                                    sendFaceFailResult(DIALOG_SHOW_FACEERROR, "人像检测失败");
                                } else {
                                    sendFaceFailResult(COMPARE_FACE_FAIL, "人像检测失败");
                                }
                            }
                        } else {
                            // Other outer codes are only logged, and the face stage stays as it
                            // was.
                            MsLog.e(TAG, "防翻拍检测错误代码:" + code);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        MsLog.e(TAG, "防翻拍检测解析异常:" + e.getMessage());
                    }
                }
            }
        });

    }
}
