/*
 * Runs a sound check and an identity check on one screen. It plays a spoken question, records the
 * spoken answer and gets a recognition result. Meanwhile it samples camera preview frames for face
 * detection, for comparison with a face token passed in the intent, and for a remote image check.
 * Camera, thread-pool, network, recorder and media-player callbacks do not update views
 * themselves; they set flags and post messages to WeakHandler, which runs on the main thread. The
 * first preview frame starts the question, the end of a prompt starts recording, and check_result
 * opens the result dialog once both the voice flag and the face flag are set.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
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

/**
 * Ends through setResult codes: 10 when a passed check is confirmed, 2 when a passed check is
 * cancelled without remote service, 3 for a failed check or for leaving without remote service,
 * and 11 on cancel or pause whenever remote service is available.
 */
public class BeginAuditionActivity extends MsBaseActivity {

    /**
     * Intent extra key for a boolean that shows the settings button; when the extra is absent the
     * button stays hidden.
     */
    public static final String SETTING = "setting";
    /**
     * Intent extra key for the reference face token that every detected face is compared against;
     * a null value closes the screen in onCreate.
     */
    public static final String CARD_FLOAT = "card_float";
    private static final String TAG = BeginAuditionActivity.class.getSimpleName();
    /**
     * Posted when a prompt finishes. It has the same value, 16, as REQUEST_RECORD, so the
     * handler's REQUEST_RECORD case runs and starts both recording and the countdown.
     */
    private static final int START_WAV = 16;
    private static final String SUCCESS_TEST = "恭喜您！试音调试成功，确认开始进行智能视频吗？";
    private static final String FAIL_ASR = "您的回答不正确或不清楚，系统无法辨认";
    /**
     * The same two paths are passed to each new recorder that startWAV creates.
     */
    private static final String MEDIA_PCM_NAME = MsFileUtils.getTestTtsFolder() + "/ly.pcm";
    private static final String MEDIA_WAV_NAME = MsFileUtils.getTestTtsFolder() + "/ly.wav";
    /**
     * 人脸比对通过
     */
    private final static int COMPARE_REMARK_SUCCESS = 18;
    private final static int COMPARE_FACE_FAIL = 19;//人脸比对失败
    private final static int COMPARE_FACE_SUCCESS = 21;//人脸比对成功
    private final static int TOKEN_TOAST = 20;//toast
    private final static int MEDIA_STOP_EXCPTION = 6; //录音异常
    private static final int VOLUME_CHANGE = 17;
    private static final int MEDIA_STOP = 1;
    private static final int TIMER = 2;
    private static final int UPDATE_TEXT = 3;
    private static final int DIALOG_SHOW_DIALOG = 4;        //弹出是否进入视频确认弹窗的开关
    private static final int DIALOG_SHOW_FACEERROR = 5;        //弹出人脸确认不成功弹窗的开关
    private static final String SPEAK_ERROR_FIRST = "抱歉，没有听清楚，请您重新回答";
    private static final String SPEAK_ERROR_SECOND = "您可以回答：是 或 不是";
    private static final String SPEAK_INFO = "根据银保监会相关规定，需要对销售过程进行录音录像，您是否同意，请您回答“是”或“不是”?";
    private static final String SPEAK_ANSWER = "请回答：是 或 不是";
    private static final String COMPARE_INFO = "是";
    /**
     * With the test mVoiceErrorCount < CHECK_ERROR_COUNT - 1 in UPDATE_TEXT, the first two wrong
     * answers are asked again and the third opens the failure dialog.
     */
    private static final int CHECK_ERROR_COUNT = 3;        //允许回答错误次数
    public static final int TTS_PROGRESS = 28;//tts播放进度
    private static final int UPDATE_STATE_TEXT = 7;//ASR识别结果：回答错误,倒计时
    private static final int UPDATE_STATE_VOICE = 8;//开始识别
    private static final int START_MEIDA = 9;//播放语音提示
    /**
     * Serves as the startActivityForResult request code for the settings screen. Because it shares
     * its value with START_WAV, it is also the handler message that starts recording.
     */
    public static final int REQUEST_RECORD = 16;
    private AutoFitSurfaceView mAutoSurfaceView;
    private CameraHelper mCameraHelper;
    private TextView mTvSetting, mtTvCountDown;
    private TtsView mTvHint;
    private TextView mTvASR;
    private ImageButton mImageButtonBack;
    private ImageView mImgCountDown;
    private RelativeLayout mRlyCountDown;
    private VoiceLineView mVoiceLineView;
    private Animation mAnimation;
    private FlashBox mFlashBox;
    private TextView mTvErrorPrompt;
    private RelativeLayout mRlyErrorPrompt;
    private ScrollView svTTS;
    private TextView mTvLoading;
    private GifImageView mGifLoading;
    /**
     * 倒计时时间
     */
    private int mCount = 5;        // 间隔时间
    private AudioRecordFunc mAudioRecordFunc;


    /**
     * 用于异步计算TTS提示语高度的线程
     */
    private ExecutorService mTTSService = Executors.newSingleThreadExecutor();

    /**
     * 异步执行判断是否有TTS的高度
     */
    private TTSHeightRunnable mTTSRunnable;
    /**
     * Scroll state for the prompt text. TTSHeightRunnable fills it on the TTS executor thread and
     * the TtsView callbacks update it; the TTS_PROGRESS case reads it on the main thread.
     * resetTTSParams clears it at the end of each prompt and whenever a new text height is
     * reported.
     */
    public boolean isRealTTSHeight = false;//TTS高度是否确定
    public int ttsHeight = 0;//TTS高度
    public int scrollHeight = 0;//TTS可显示的高度
    public float mTotalProportion = 0;//TTS总进度
    public float mProportion = 0;//TTS每次换行的进度
    public float currTTSScale = 0;//每次滚动的比例

    /**
     * 自定义Handler
     */
    private WeakHandler mWeakHandler = new WeakHandler(this);

    /**
     * 人脸比对(face compare)
     */
    public FaceOperateHelper mFaceHelper = null;
    /**
     * Guards mFaceHelper. initFaceData replaces the helper on start and on retry, and
     * releaseFaceHelper nulls it under this lock. Readers take a snapshot of the helper and check
     * it again under the lock, so detect, compare and unInit never overlap.
     */
    private final Object mFaceLock = new Object();
    private String customerCode;//客户号

    /**
     * Set once the playback stage is over, either because recording has started or because the
     * screen was released. onRestart replays the prompt only while this is false.
     */
    private boolean mStateMediaPlayer = false;//语音播放完毕状态
    /**
     * Set only by COMPARE_REMARK_SUCCESS and cleared by every COMPARE_FACE_FAIL. A later failed
     * frame can therefore withdraw an earlier pass until check_result fires.
     */
    private Boolean mStateFace = false;    //是人脸和身份证比对状态
    /**
     * Set when the voice stage is over: a correct answer, the third wrong answer, a recording
     * error or a playback error.
     */
    private Boolean mStateRecord = false;    //是否开始录音是状态
    /**
     * True while the activity is in the foreground. When it is false, the handler does not play a
     * re-ask prompt; onRestart sets it back to true.
     */
    private boolean mStateStop = true;//activity是否处于前台
    /**
     * Only a true recognition result sets this. It selects the success or failure wording and the
     * result codes in showPromptDialog.
     */
    private boolean mAsrResult = false;
    private String mFaceToken;//人脸上传比对的人脸token值
    /**
     * Set by release and cleared by retry; while it is true the handler drops every message.
     */
    private boolean mEndProcess = false;//页面是否执行结束
    /**
     * Volatile because the camera callback thread flips it. It is never reset, so the first
     * preview frame posts START_MEIDA once per activity instance.
     */
    private volatile boolean mFirstStart = true;//收到第一帧预览才开始播放语音
    /**
     * Makes check_result post the dialog at most once per attempt; retry clears it.
     */
    private boolean mCheckResult = false;//用来控制流程在ASR，和人脸操作成功后执行一次
    /**
     * Threshold read once when the activity is constructed; a comparison must score strictly above
     * it to pass.
     */
    private double mSimilarity = DoubleRecordConfig.getCompareFaceScore();
    /**
     * Prompt id passed to playTips: 4 for the first question, then 1 and 5 for the first and
     * second re-asks. onRestart replays whichever id is current.
     */
    private int mVoiceType;        //播放语音列表
    /**
     * Runs face detection off the camera thread. The queue is unbounded, so extra frames wait in
     * the queue while the four core threads are busy.
     */
    private ThreadPoolExecutor mDetectPoolExecutor = new ThreadPoolExecutor(
            4, 50,
            5000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>()
    );        //开线程池：检测人脸
    //用来检测ASR回答确定错误的次数
    private int mVoiceErrorCount = 0;
    /**
     * Consecutive-failure counters for detection, comparison and the remote image check. Each one
     * resets on its own success, and a value above 3 opens the failure dialog instead of an inline
     * prompt.
     */
    private int mFaceInsideError = 0;
    private int mFaceCompareError = 0;
    private int mFaceRemarkError = 0;
    /**
     * True while the settings screen is open, so onPause does not finish this activity and
     * onRestart does not replay the prompt.
     */
    private boolean misSettingVoice = false;//是否进入设置

    /**
     * Time of the last frame sent to detection; the camera callback skips frames that arrive
     * within 2000 ms of it.
     */
    private long mDetectFaceTime;//开启检测人脸时间
    private boolean mSettingVisible;//设置按钮是否可见

    /**
     * Opens the result dialog when both stages are done, whichever finishes first. If the voice
     * stage ends first, the dialog waits for COMPARE_REMARK_SUCCESS, and the reverse also holds.
     * The method is synchronized and tests mCheckResult first, so two callers cannot both post
     * DIALOG_SHOW_DIALOG.
     */
    private synchronized void check_result() {
        if (mCheckResult) return;
        if (!mStateRecord) return;
        if (!mStateFace) return;

        mCheckResult = true;
        mWeakHandler.sendEmptyMessage(DIALOG_SHOW_DIALOG);
    }

    /**
     * 人脸比对
     *
     * @param faceToken
     */
    private void compareFace(String faceToken) {
        // Compares the detected face with the intent token. getSimilarity returns 0 when a token
        // or the helper is missing, which is a mismatch for any non-negative threshold.
        double similarity = getSimilarity(faceToken, mFaceToken);
        MsLog.d(TAG, "compareFace similarity:" + similarity);
        // A pass clears the inline prompt and sends the frame that VolumeRunale just saved to the
        // remote image check. mStateFace is set later, and only if that check passes.
        if (similarity > mSimilarity) {
            //人脸比对成功
            mFaceCompareError = 0;
            mWeakHandler.sendEmptyMessage(COMPARE_FACE_SUCCESS);
            requestReMarkAi();
        } else {
            // Example: three mismatches in a row give counts 1, 2 and 3, each showing an inline
            // prompt; the fourth gives 4, which is above 3, and opens the failure dialog. This
            // runs on detection pool threads, which share the counter.
            mFaceCompareError++;
            if (mFaceCompareError > 3) {
                sendFaceFailResult(DIALOG_SHOW_FACEERROR, "多次检测到不是本人操作");
            } else {
                sendFaceFailResult(COMPARE_FACE_FAIL, "人脸比对失败，请确保本人办理");
            }
        }
    }

    /**
     * Builds a new map of fixed request fields on every call. requestReMarkAi can therefore
     * override atomServiceBid and add deviceModel without changing the fields of later calls.
     */
    private HashMap<String, String> getBaseOcrParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("allowFailTimes", "3");
        params.put("applicationChannel", "1");
        params.put("atomServiceBid", "1000");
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
     * 人脸比对检测
     *
     * @param faceToken1
     * @param faceToken2
     * @return
     */
    private double getSimilarity(String faceToken1, String faceToken2) {
        // Stays 0 and is returned as-is whenever a token or the helper is missing.
        double similarity = 0;
        if (null == faceToken1 || null == faceToken2) {
            return similarity;
        }
        // Takes a snapshot of the helper, then confirms under mFaceLock that it is still the
        // current one. releaseFaceHelper nulls the field under the same lock, so faceCompare never
        // runs on a helper that has been unInit'd.
        FaceOperateHelper faceHelper = mFaceHelper;
        if (null == faceHelper) {
            return similarity;
        }
        synchronized (mFaceLock) {
            if (faceHelper != mFaceHelper) {
                return similarity;
            }
            similarity = faceHelper.faceCompare(faceToken1, faceToken2);
        }
        return similarity;
    }

    /**
     * Loads the rotation for the countdown ring image and sets a linear interpolator so the spin
     * runs at constant speed across repeats.
     */
    private void initAnimation() {
        //顺时针360度
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimation.setInterpolator(lir);
    }

    /**
     * 初始化照相预览
     */
    private void initCamera() {
        // Preview frames arrive through this callback. The first frame starts the spoken question,
        // so audio begins only once the preview is live.
        mCameraHelper = new CameraHelper(this, mAutoSurfaceView);
        mCameraHelper.setPreviewCallback(new CameraHelper.MsPreviewCallBack() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (mFirstStart) {
                    mFirstStart = false;
                    mWeakHandler.sendEmptyMessage(START_MEIDA);
                }
                // 时间决定人脸出现的速率
                if (System.currentTimeMillis() < mDetectFaceTime + 2000L) {
                    return;
                }
                // Only frames that arrive at least 2000 ms after the previous accepted frame reach
                // this point. Example: with the last accepted frame at time 0, frames at 33 ms and
                // 1999 ms return early and a frame at 2001 ms is processed.
                mDetectFaceTime = System.currentTimeMillis();

                try {
                    // Converts the raw preview buffer into a JPEG at quality 50 covering the whole
                    // frame, using the camera's current format and size. It then decodes the JPEG
                    // into a Bitmap for the detector.
                    Camera.Parameters mParams = camera.getParameters();
                    int imageFormat = mParams.getPreviewFormat();
                    int w = mParams.getPreviewSize().width;
                    int h = mParams.getPreviewSize().height;

                    YuvImage image = new YuvImage(data, imageFormat, w, h, null);
                    ByteArrayOutputStream mBytes = new ByteArrayOutputStream();// 框内图片
                    Rect rect = new Rect(0, 0, w, h);
                    image.compressToJpeg(rect, 50, mBytes);
                    byte[] jpegData = mBytes.toByteArray();
                    Bitmap bmp = BitmapFactory.decodeByteArray(jpegData, 0,
                            jpegData.length);
                    // A frame that fails to decode is dropped and does not count as a detection
                    // failure.
                    if (null == bmp) {
                        return;
                    }
                    // When the camera orientation is 0, rotatedBmp is bmp itself, so bmp is then
                    // not recycled here.
                    Bitmap rotatedBmp = copyCameraOriginalBitmap(bmp);

                    // Detection runs on the pool so the camera callback returns quickly; the
                    // runnable holds the bitmap it received through setBitmap.
                    VolumeRunale mThread = new VolumeRunale();
                    mThread.setBitmap(rotatedBmp);
                    mDetectPoolExecutor.execute(mThread);

                    // Once rotation has produced a separate bitmap, the unrotated decode is no
                    // longer referenced here.
                    if (rotatedBmp != bmp) {
                        bmp.recycle();
                    }
                } catch (Exception e) {
                    MsLog.e(TAG, "相机使用异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void cameraException() {
                // Only reports the failure to the user; the flow is not ended here.
                MsLog.e(TAG, "---cameraException");
                Tools.showToast(BeginAuditionActivity.this, "摄像头启动异常", Toast.LENGTH_LONG);
            }
        });

    }

    /**
     * 初始化人脸检测(face detection)
     */
    private void initFaceData() {
        // Creates a new helper on each call, from onCreate and from retry; in the retry paths,
        // release has already unInit'd the previous helper. faceShelterSwitch is enabled in the
        // config, and VolumeRunale rejects a largest face flagged isFaceOutlineShelter.
        mFaceHelper = new FaceOperateHelper();
        FaceOperateConfig config = new FaceOperateConfig.Builder().faceShelterSwitch(true).build();
        boolean mIsInitSuccess = mFaceHelper.init(this, config);
        // If initialization fails, the user is told and the screen closes.
        if (null == mFaceHelper || !mIsInitSuccess) {
            Tools.showToast(this, "初始化失败", Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Detection job for one preview frame. On a usable face it saves the frame and runs the
     * comparison on the same pool thread. Otherwise it counts the miss and posts an inline prompt,
     * or the failure dialog after more than three misses.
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
            if (null == bitmap) {
                return;
            }
            // Same snapshot-and-recheck as getSimilarity: a frame queued before release finds no
            // helper and quits without counting a miss.
            FaceOperateHelper faceHelper = mFaceHelper;
            if (null == faceHelper) {
                return;
            }
            FaceDetectResult result;
            synchronized (mFaceLock) {
                if (faceHelper != mFaceHelper) {
                    return;
                }
                //人脸检测
                result = faceHelper.faceDetect(bitmap);
            }
            List<FaceInfo> faceInfos = result.getFaceInfos();
            boolean isDetectSuccess = false;
            // A frame counts as a hit only when detection succeeded and its largest face is not
            // flagged isFaceOutlineShelter; any other faces in the frame do not affect the result.
            if (result.isSuccess()) {
                isDetectSuccess = !result.getMaxFaceInfo().isFaceOutlineShelter;
            }
            MsLog.d(TAG, "face num--:" + (faceInfos == null ? 0 : faceInfos.size()));
            if (isDetectSuccess) {
                //人脸在框内
                mFaceInsideError = 0;
                // The saved frame is the file that requestReMarkAi uploads, so it must be written
                // before compareFace can start that request.
                MsBitmapUtils.saveBitmap(bitmap, MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
                //人脸检测成功，隐藏错误提示，开启人脸比对
                mWeakHandler.sendEmptyMessage(COMPARE_FACE_SUCCESS);
                // The prompt-clear message is posted first and the comparison runs after it, so a
                // mismatch then replaces the prompt with the comparison message.
                compareFace(result.getMaxFaceInfo().faceToke);
            } else {
                //未检测到人脸
                mFaceInsideError = mFaceInsideError + 1;
                // Example: four misses in a row raise the count to 4, which is above 3, and open
                // the dialog. The counter resets on the next hit or on retry.
                if (mFaceInsideError > 3) {
                    sendFaceFailResult(DIALOG_SHOW_FACEERROR, "多次未检测到您的面部");
                } else {
                    // Faces found but rejected get the occlusion message; no faces, or a null
                    // list, get the stay-in-frame message.
                    if (null != faceInfos) {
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

    /**
     * 请求防翻拍
     */
    private void requestReMarkAi() {
        // Uploads the saved face frame through ApiManager.ocr. The request uses the base fields
        // with atomServiceBid set to 1005 and the device model added, and sends the file under the
        // key data[file]. The face stage passes only when the outer code is 200 and data.code is
        // 0.
        File file = new File(MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
        // A missing file flashes the frame, clears mStateFace and shows a toast, without counting
        // toward mFaceRemarkError.
        if (!file.exists()) {
            MsLog.e(TAG, "检测到防翻拍图片不存在");
            toastErrorInfo("服务异常");
            return;
        }
        HashMap<String, String> params = getBaseOcrParams();
        params.put("atomServiceBid", "1005");
        HashMap<String, File> fileParams = new HashMap<>();
        params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        fileParams.put("data[file]", file);
        final long startTime = System.currentTimeMillis();
        ApiManager.ocr(this, params, fileParams, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                // A network failure behaves like a missing file: a generic toast and a cleared
                // face state, with no change to the counter.
                MsLog.e(TAG, "防翻拍检测解析失败:" + e.getMessage());
                toastErrorInfo("服务异常");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "防翻拍识别结束" + System.currentTimeMillis() + ",时间：" + (System.currentTimeMillis() - startTime) + ", result:" + result);
                // An empty body, a non-200 code or a parse error is only logged. mStateFace keeps
                // its value, and the next frame that passes detection and comparison sends another
                // request.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // optJSONObject returns null when data is absent, so a 200 reply
                            // without data throws on the next line and ends up in the catch block.
                            JSONObject jsonData = jsonObject.optJSONObject("data");
                            int data = jsonData.optInt("code");
                            if (data == 0) {
                                //防翻拍验证通过
                                mFaceRemarkError = 0;
                                mWeakHandler.sendEmptyMessage(COMPARE_REMARK_SUCCESS);
                            } else {
                                //防翻拍验证失败
                                mFaceRemarkError = mFaceRemarkError + 1;
                                // Same rule as the other counters: the fourth consecutive
                                // rejection opens the dialog.
                                if (mFaceRemarkError > 3) {
                                    sendFaceFailResult(DIALOG_SHOW_FACEERROR, "人像检测失败");
                                } else {
                                    sendFaceFailResult(COMPARE_FACE_FAIL, "人像检测失败");
                                }
                            }
                        } else {
                            MsLog.e(TAG, "防翻拍检测错误代码:" + code);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        MsLog.e(TAG, "防翻拍检测解析异常:" + e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 恢复参数
     */
    private void resetTTSParams() {
        // Clearing these, with isRealTTSHeight set to false, stops TTS_PROGRESS from scrolling
        // until TTSHeightRunnable computes new values; scrollHeight is left as it is.
        mTotalProportion = 0;
        mProportion = 0;
        currTTSScale = 0;
        ttsHeight = 0;
        isRealTTSHeight = false;

    }

    /**
     * Restarts a whole attempt after release. It clears every counter and stage flag, lets the
     * handler process messages again, reapplies the configured font size, creates a new face
     * helper and plays the first question again. mFirstStart stays false, so the prompt starts
     * here and not from a preview frame.
     */
    private void retry() {
        mCount = 5;
        mEndProcess = false;
        mFaceInsideError = 0;
        mFaceCompareError = 0;
        mFaceRemarkError = 0;
        mVoiceErrorCount = 0;
        mCheckResult = false;
        mStateRecord = mStateFace = false;
        mStateMediaPlayer = false;
        mAsrResult = false;
        float textSize = DoubleRecordConfig.getFontSize(getApplicationContext());
        mTvHint.setTextSize(textSize);
        mTvASR.setTextSize(textSize);
        initFaceData();
        mTvHint.setNewText(SPEAK_INFO);
        startMediaPlay();
    }

    /**
     * Puts the recognition result in obj as a Boolean; the UPDATE_TEXT case casts it back.
     */
    private void sendASRResult(boolean result) {
        Message message = new Message();
        message.what = UPDATE_TEXT;
        message.obj = result;
        mWeakHandler.sendMessage(message);
    }

    /**
     * Used for both COMPARE_FACE_FAIL and DIALOG_SHOW_FACEERROR; obj carries the text shown inline
     * or in the dialog.
     */
    private void sendFaceFailResult(int type, String failstr) {
        Message message = new Message();
        message.what = type;
        message.obj = failstr;
        mWeakHandler.sendMessage(message);
    }

    /**
     * 执行异步获取TTS提示语高度
     */
    private void setTTSHeight() {
        // Does nothing while mTTSRunnable is still null, which is the case during initView, or
        // after onDestroy has nulled the executor.
        if (null != mTTSRunnable && null != mTTSService) {
            mTTSService.execute(mTTSRunnable);
        }
    }

    /**
     * 弹出异常提示框
     */
    private void showFaceFailDialog(final String content) {
        // release runs before the dialog, so playback, recording and detection stop and pending
        // messages are dropped. Confirm starts a new attempt. Cancel returns 11 when remote
        // service is available and 3 otherwise, then finishes.
        if (!BeginAuditionActivity.this.isFinishing()) {
            release();
            final String cancel;
            if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                cancel = "人工服务";
            } else {
                cancel = "取消";
            }
            final String confirm = "重试";
            final String title = "试音调试失败";
            MsLog.i(TAG, "试音face弹窗title:" + title + ",content:" + content);
            PromptDialog.getInstance().showDialog(BeginAuditionActivity.this, false, false, title, content, confirm, cancel, true, new PromptDialog.PromptListener() {

                @Override
                public void OnCancelListener() {
                    MsLog.i(TAG, "点击:" + cancel);
                    Intent mIntent = new Intent(BeginAuditionActivity.this, AuditionActivity.class);
                    if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                        setResult(11, mIntent);
                    } else {
                        setResult(3, mIntent);
                    }
                    finish();
                }

                @Override
                public void OnConfirmListener() {
                    MsLog.i(TAG, "点击:" + confirm);
                    retry();
                }
            });
        }
    }

    /**
     * 弹出提示框
     */
    private void showPromptDialog() {
        if (!BeginAuditionActivity.this.isFinishing()) {
            release();
            // Example: mAsrResult true without remote service gives the success title,
            // SUCCESS_TEST and the plain confirm label. mAsrResult false always gives FAIL_ASR and
            // the retry label.
            final String title = mAsrResult ? "试音调试成功" : "试音调试失败";
            final String content = mAsrResult ? SUCCESS_TEST : FAIL_ASR;
            final String confirm = mAsrResult ? SelfToRemoteUtil.getInstance().isAbleToRemote() ? "自助办理" : "确认" : "重试";
            final String cancel;
            if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                cancel = "人工服务";
            } else {
                cancel = "取消";
            }
            MsLog.i(TAG, "试音弹窗title:" + title + ",content:" + content);
            PromptDialog.getInstance().showDialog(BeginAuditionActivity.this, false, false, mAsrResult, title, content, confirm, cancel, true, new PromptDialog.PromptListener() {

                @Override
                public void OnConfirmListener() {
                    MsLog.i(TAG, "点击:" + confirm);
                    Intent mIntent = new Intent(BeginAuditionActivity.this, AuditionActivity.class);
                    // Only a passed voice check can confirm out with result 10; otherwise confirm
                    // starts a new attempt.
                    if (mAsrResult) {
                        setResult(10, mIntent);
                        finish();
                    } else {
                        retry();
                    }
                }

                @Override
                public void OnCancelListener() {
                    MsLog.i(TAG, "点击:" + cancel);
                    Intent mIntent = new Intent(BeginAuditionActivity.this, AuditionActivity.class);
                    // Remote availability decides first (11). Without it, cancel returns 2 after a
                    // passed voice check and 3 after a failed one.
                    if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                        setResult(11, mIntent);
                    } else {
                        if (mAsrResult) {
                            setResult(2, mIntent);
                        } else {
                            setResult(3, mIntent);
                        }
                    }
                    finish();
                }
            });
        }
    }

    /**
     * 开启音频播放
     */
    private void startMediaPlay() {
        // Registers the playback listener, then plays prompt 4. The listener turns playback events
        // into handler messages, because views may only change on the main thread.
        MediaPlayerUtil.getMediaPlayer().setOnTipsMediaListener(new MediaPlayerUtil.OnTipsMediaListener() {
            @Override
            public void onTipsCompletion(final int voiceType, final String filePath) {
                // Progress 1.0 marks the whole prompt as read before the scroll state is cleared.
                // Only prompts 1, 4 and 5 continue to recording, through START_WAV.
                Message message = new Message();
                message.what = TTS_PROGRESS;
                message.obj = "1.0";
                mWeakHandler.sendMessage(message);
                resetTTSParams();
                if (voiceType == 1 || voiceType == 4 || voiceType == 5) {
                    mWeakHandler.sendEmptyMessage(START_WAV);
                }
            }

            @Override
            public void onStart(final int voiceType, final String filePath) {

            }

            @Override
            public void onError(final String error) {
                MsLog.e(TAG, "语音播报失败---onError" + error);
                Tools.showToast(BeginAuditionActivity.this, "语音播报失败", Toast.LENGTH_SHORT);
                // A playback failure ends the voice stage without an answer. mAsrResult stays
                // false, so once the face stage passes, check_result opens the failure dialog.
                mStateRecord = true;
                check_result();
            }

            @Override
            public void onProgress(float position) {
                // The position travels as a string and is parsed back to a float in TTS_PROGRESS.
                Message message = new Message();
                message.what = TTS_PROGRESS;
                message.obj = position + "";
                mWeakHandler.sendMessage(message);
            }
        });
        mVoiceType = 4;
        MediaPlayerUtil.getMediaPlayer().playTips(BeginAuditionActivity.this, mVoiceType, 1);
    }

    // 录音及ASR识别相关参数
    public boolean isStartSuceess = false;//是否可以检测到音量的状态
    public double mMaxVolume = 0;//最大音量数值
    /**
     * Loudness threshold that separates speech from silence; onCreate replaces 25 with the
     * device-specific value from Tools.
     */
    public double mVolume = 25;//设置音量基数
    public long mRecordASRTimer = 0L;//ASR语音开始计时器
    public long mRecordASRStartTimer = 0L;
    /**
     * Silence window: 5000 ms until the first loud reading, then 1000 ms, so after speech one
     * second of quiet ends recording.
     */
    public long mStopRecordASRTime = 5 * 1000;//多长时间没有音量则结束语音识别ASR
    public long mMinRecordTime = 1000L;//结束识别ASR最小音频时间
    /**
     * Cap measured from the first volume callback: a loud reading that arrives more than 5000 ms
     * after it ends recording, even while the user is still speaking.
     */
    public long mMaxStopRecordASRTime = 5 * 1000;//多长时间没有音量则结束语音识别ASR,即使有音量也结束
    /**
     * Latches the stop so MEDIA_STOP is posted at most once per recording; startWAV clears it.
     */
    public boolean mIsStopASRRecord = false;//是结束录音ASR识别成功，只执行一次
    /**
     * Makes the first volume callback restart both timers, so the time before audio arrives is not
     * counted.
     */
    public boolean isFirst = true;

    /**
     * 开启录音
     */
    private void startWAV() {
        // Starts one recording attempt. isStartSuceess stays false until startRecordAndFile
        // reports 1000, and volume callbacks are ignored before that. UPDATE_STATE_VOICE swaps the
        // prompt text for the answer hint and shows the volume line.
        isStartSuceess = false;
        mStateMediaPlayer = true;
        mWeakHandler.sendEmptyMessage(UPDATE_STATE_VOICE);
        // The previous recorder is stopped before a new one is created with the same output paths.
        if (mAudioRecordFunc != null) {
            mAudioRecordFunc.stopRecord();
            mAudioRecordFunc = null;
        }
        try {
            mAudioRecordFunc = new AudioRecordFunc(BeginAuditionActivity.this, MediaRecorder.AudioSource.VOICE_COMMUNICATION, ChatConfig.getAudioSampleRate(),
                    3, MEDIA_PCM_NAME, MEDIA_WAV_NAME);
            mAudioRecordFunc.setOnAudioRecordListener(new AudioRecordFunc.OnAudioRecordListener() {
                @Override
                public void onSuccess(boolean result) {
                    sendASRResult(result);
                }

                @Override
                public void onFailure(int code, String s) {
                    sendASRResult(false);

                }
            });
            // End-of-speech detection plus the volume display; each reading can post MEDIA_STOP
            // once and always posts a VOLUME_CHANGE.
            mAudioRecordFunc.setOnvVolumeChange(new AudioRecordFunc.OnVolumeChange() {
                @Override
                public void onChange(double volume) {
                    MsLog.d(TAG, "音量大小：" + volume);
                    if (!isStartSuceess) {
                        return;
                    }
                    if (isFirst) {
                        mRecordASRTimer = System.currentTimeMillis();
                        mRecordASRStartTimer = mRecordASRTimer;
                        MsLog.d(TAG, "首次进来 时间戳：" + mRecordASRStartTimer + "_____________");
                        isFirst = false;
                    }

                    // Example with threshold 25: with only quiet readings, MEDIA_STOP is posted
                    // 5000 ms after the first callback. If a reading of 40 arrives at 1200 ms, the
                    // window drops to 1000 ms and the timer and maximum restart; quiet readings
                    // then end recording after 2200 ms.
                    if (!mIsStopASRRecord) {
                        //根据识别音量决定是否结束语音识别录音ASR
                        if (volume > mMaxVolume) {
                            mMaxVolume = volume;
                        }
                        // mMaxVolume is reset after each loud reading, so this branch sees only
                        // the readings since the last loud one.
                        if (mMaxVolume < mVolume) {
                            if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime || System.currentTimeMillis() - mRecordASRTimer > mStopRecordASRTime) {

                                MsLog.d(TAG, "ASR识别 时间戳计算：" + mRecordASRTimer + "," + System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) + "_____________" + (System.currentTimeMillis() - (mRecordASRStartTimer + mStopRecordASRTime)));
                                if (isFirst) return;
                                mIsStopASRRecord = true;
                                mRecordASRTimer = System.currentTimeMillis();
                                mMaxVolume = 0.0;
                                mWeakHandler.sendEmptyMessage(MEDIA_STOP);
                            }
                        } else {
                            // During continuous speech each loud reading moves the timer forward,
                            // so only the overall cap from mRecordASRStartTimer can end the
                            // recording.
                            if (System.currentTimeMillis() > mRecordASRStartTimer + mMaxStopRecordASRTime) {
                                MsLog.d(TAG, "ASR识别 时间戳计算超过5秒：" + System.currentTimeMillis() + ", " + mRecordASRStartTimer + "," + (mRecordASRStartTimer + mMaxStopRecordASRTime) + "_____________");

                                if (mIsStopASRRecord) return;
                                mIsStopASRRecord = true;
                                mRecordASRTimer = System.currentTimeMillis();
                                mMaxVolume = 0.0;
                                mWeakHandler.sendEmptyMessage(MEDIA_STOP);
                            } else {
                                mStopRecordASRTime = 1000;
                                mMaxVolume = 0.0;
                                mRecordASRTimer = System.currentTimeMillis();
                            }
                        }
                    }
                    // Clamped to 30 for display; the handler subtracts 10, so the line view
                    // receives at most 20. Example: 45 becomes 30, then 20.
                    if (volume > 30) {
                        volume = 30;
                    }
                    Message message = new Message();
                    message.what = VOLUME_CHANGE;
                    message.arg1 = (int) volume;
                    mWeakHandler.sendMessage(message);
                }
            });
            // Only a return of 1000 arms the timers and the volume handling. Any other value, or
            // an exception, reports a recording error after 3000 ms.
            int audioResult = mAudioRecordFunc.startRecordAndFile();
            if (audioResult == 1000) {
                mRecordASRStartTimer = System.currentTimeMillis();
                mRecordASRTimer = mRecordASRStartTimer;
                mStopRecordASRTime = 5 * 1000;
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

    /**
     * 发送人脸失败状态并弹出toast提示
     */
    private void toastErrorInfo(String info) {
        // Empty text makes COMPARE_FACE_FAIL hide the inline prompt while it still flashes the
        // frame and clears mStateFace; the actual message is shown as a toast instead.
        sendFaceFailResult(COMPARE_FACE_FAIL, "");
        Message message = new Message();
        message.what = TOKEN_TOAST;
        message.obj = info;
        mWeakHandler.sendMessage(message);
    }

    /**
     * 按摄像头方向旋转预览图片
     */
    public Bitmap copyCameraOriginalBitmap(Bitmap bitmap) {
        // Orientation 0 returns the same object, which is why the caller compares references
        // before recycling. Otherwise the bitmap is rotated about its center with filtering, and
        // createBitmap sizes the result to the rotated bounds. For example, 90 degrees turns a
        // 640x480 frame into 480x640.
        int cameraOrientation = mCameraHelper.getCameraOrientation();
        MsLog.d(TAG, "CameraOrientation:" + cameraOrientation);
        if (cameraOrientation == 0) {
            return bitmap;
        }
        if (null == bitmap) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(cameraOrientation, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Looks up the views, applies the configured font size and wires the TtsView callbacks
        // that feed the scroll state.
        svTTS = (ScrollView) findViewById(R.id.svTTS);
        mAutoSurfaceView = (AutoFitSurfaceView) findViewById(R.id.sf_cameras_view);
        mTvHint = (TtsView) findViewById(R.id.tv_hint);
        mTvHint.setDyeingColor(TtsView.COLOR_SELECT);
        float textSize = DoubleRecordConfig.getFontSize(getApplicationContext());
        mTvHint.setTextSize(textSize);
        mTvHint.setAttributeCallback(new TtsView.AttributeCallback() {
            @Override
            public void onEnter(float proportionHeight) {
                // Each line break adds one line's share of the height to the running total, which
                // TTS_PROGRESS includes in its scroll offset.
                mTotalProportion += mProportion;
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + proportionHeight + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int ignoreEnterHeight) {
                // A new text height invalidates the earlier values, so the state is reset before
                // the background recompute.
                resetTTSParams();
                ttsHeight = ignoreEnterHeight;
                MsLog.d(TAG, "TTSHeight: ignoreEnterHeight" + ignoreEnterHeight);
                setTTSHeight();
            }
        });
        mTvASR = (TextView) findViewById(R.id.tts_answer);
        mTvASR.setTextSize(textSize);
        mImageButtonBack = findViewById(R.id.title_left_img_btn);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title button finishes directly, because onKeyDown consumes the hardware back
                // key.
                BeginAuditionActivity.this.finish();
            }
        });
        mTvHint.setNewText(SPEAK_INFO);
        mVoiceLineView = (VoiceLineView) findViewById(R.id.lv_volume);
        mImgCountDown = findViewById(R.id.img_countdown);
        mRlyCountDown = findViewById(R.id.rly_countdown);
        mtTvCountDown = findViewById(R.id.tv_countdown);

        mFlashBox = (FlashBox) findViewById(R.id.flashBox);
        mTvErrorPrompt = (TextView) findViewById(R.id.tv_error_prompt);
        mTvLoading = (TextView) findViewById(R.id.tv_loading);
        mGifLoading = (GifImageView) findViewById(R.id.gif_loading);
        mGifLoading.setImageResource(getAsrLoadingGifId());
        mRlyErrorPrompt = (RelativeLayout) findViewById(R.id.rly_error_prompt);
        // 初始化动画
        initAnimation();
        //设置
        mTvSetting = findViewById(R.id.tv_setting);
        if (mSettingVisible) {
            mTvSetting.setVisibility(View.VISIBLE);
        } else {
            mTvSetting.setVisibility(View.GONE);
        }
        mTvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the settings visit before release so onPause keeps this activity alive;
                // onActivityResult starts a new attempt on return.
                misSettingVoice = true;
                release();
                Intent intent = new Intent(BeginAuditionActivity.this, VoiceAndWordsSettingActivityMs.class);
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });
    }


    public int getLayoutId() {
        return R.layout.activity_begin_audition;
    }

    /**
     * 释放所有资源
     */
    private void release() {
        // 释放人脸检测
        releaseFaceHelper();
        // Part of release, which stops every running stage before a dialog or a settings visit;
        // the face helper has already been released, and retry undoes all of this.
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
        // mEndProcess makes the handler ignore messages that background threads post after this
        // point. mStateMediaPlayer stops onRestart from replaying the prompt.
        mEndProcess = true;
        mStateMediaPlayer = true;
        if (mFlashBox != null)
            mFlashBox.cancelFlash();
        // Drops queued messages, including a pending TIMER or a delayed MEDIA_STOP_EXCPTION.
        mWeakHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 释放人脸检测器
     */
    private void releaseFaceHelper() {
        // Holding mFaceLock lets an in-progress detect or compare finish before unInit, and
        // nulling the field makes later jobs find no helper.
        synchronized (mFaceLock) {
            if (null != mFaceHelper) {
                mFaceHelper.unInit();
                mFaceHelper = null;
            }
        }
    }

    /**
     * Loading animation shown while recognition runs after MEDIA_STOP.
     */
    public int getAsrLoadingGifId() {
        return R.drawable.gif_loading;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        //赋值客户号
        customerCode = getIntent().getStringExtra("serialNumber");
        // A missing serial number defaults to -1.
        if (TextUtils.isEmpty(customerCode)) {
            customerCode = "-1";
        }
        //获取人脸比对数据
        mFaceToken = getIntent().getStringExtra(CARD_FLOAT);
        if (mFaceToken == null) {
            Tools.showToast(this, "获取身份证比对数据异常", Toast.LENGTH_SHORT);
            finish();
        }
        //设置按钮是否可见，默认false
        mSettingVisible = getIntent().getBooleanExtra(SETTING, false);
        // Replaces the default volume threshold with the device-specific value before any
        // recording can start.
        mVolume = Tools.getAdaptationPhoneVolume();
        // Test mode is set on the shared player here and cleared in onDestroy.
        MediaPlayerUtil.setIsTest(true);
        initView();
        // The face helper must exist before the camera delivers frames. The TTS runnable is
        // created last, so a height reported during initView is skipped by setTTSHeight.
        initFaceData();
        initCamera();
        mTTSRunnable = new TTSHeightRunnable();
        MsLog.i(TAG, "开始试音");
    }

    /**
     * Stops whatever is still running: the handler queue, the flash, the recorder, the shared
     * dialog, both executors, the face helper and the player. shutdownNow interrupts running jobs
     * and discards queued frames.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaPlayerUtil.setIsTest(false);
        mWeakHandler.removeCallbacksAndMessages(null);
        if (mFlashBox != null) {
            mFlashBox.cancelFlash();
        }
        if (mAudioRecordFunc != null) {
            mAudioRecordFunc.stopRecord();
            mAudioRecordFunc = null;
        }
        PromptDialog.getInstance().destory();
        mDetectPoolExecutor.shutdownNow();
        mDetectPoolExecutor = null;
        mTTSService.shutdownNow();
        mTTSService = null;
        releaseFaceHelper();
        MediaPlayerUtil.getMediaPlayer().close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)  {
        super.onActivityResult(requestCode, resultCode, data);

        MsLog.e(TAG, "检测试音--"+ requestCode + "  " + resultCode);

        // Any result from the settings screen starts a new attempt; other request codes are only
        // logged.
        if (requestCode == REQUEST_RECORD) {
            misSettingVoice = false;
            retry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MsLog.d(TAG, "切换到后台");
        // Leaving the screen for anything other than settings ends the check, with 11 when remote
        // service is available and 3 otherwise.
        if (!misSettingVoice) {
            Intent mIntent = new Intent(BeginAuditionActivity.this, AuditionActivity.class);
            if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
                setResult(11, mIntent);
            } else {
                setResult(3, mIntent);
            }
            finish();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        mStateStop = true;
        // On return, replays the current prompt unless settings were open, mVoiceErrorCount is
        // above 2, or the playback stage is already over.
        if (!misSettingVoice && mVoiceErrorCount <= 2 && !mStateMediaPlayer) {
            MediaPlayerUtil.getMediaPlayer().playTips(BeginAuditionActivity.this, mVoiceType, 1);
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
        // activity处于后台，即切出页面，默认关闭屏幕
        mStateStop = false;
        // Marks the activity as in the background so the handler does not play a re-ask, removes
        // the keep-screen-on flag added in onStart, and stops playback.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed; the title button, a dialog or leaving the screen ends
        // the flow instead.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static so it holds the activity only through a WeakReference. It is created on the main
     * thread, so every case below runs there, whichever thread posted the message.
     */
    public static class WeakHandler extends Handler {

        private final WeakReference<BeginAuditionActivity> mActivity;

        public WeakHandler(BeginAuditionActivity mainActivity) {
            mActivity = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // After release every message is dropped until retry clears mEndProcess.
            if (mActivity.get().mEndProcess) {
                return;
            }
            switch (msg.what) {
                // Stops recording and passes COMPARE_INFO to the recorder, whose listener reports
                // the outcome through sendASRResult. The loading views stay visible until
                // UPDATE_TEXT arrives.
                case MEDIA_STOP:// 结束录音, 发送结果
                    mActivity.get().mCount = 0;
                    mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                    mActivity.get().mImgCountDown.clearAnimation();
                    mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                    mActivity.get().mAudioRecordFunc.stopRecordAndFile(COMPARE_INFO);
                    mActivity.get().mTvHint.setNewText("");

                    mActivity.get().mTvLoading.setVisibility(View.VISIBLE);
                    mActivity.get().mGifLoading.setVisibility(View.VISIBLE);
                    break;
                // Display-only countdown. With mCount at 5, REQUEST_RECORD shows 5, the next four
                // ticks show 4, 3, 2 and 1, and the fifth tick hides the countdown and volume
                // views. Recording itself ends only through MEDIA_STOP.
                case TIMER: // 倒计时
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
                case VOLUME_CHANGE:// 音量变化
                    // Offsets the clamped volume by 10 before passing it to the line view.
                    int volume = msg.arg1 - 10;
                    mActivity.get().mVoiceLineView.setVolume(volume);
                    break;
                // Handles the recognition result: a pass marks the voice stage done, and a miss
                // either re-asks or gives up.
                case UPDATE_TEXT: //ASR识别结果
                    MsLog.d(TAG, "ASR识别结果：" + msg.obj.toString());
                    boolean result = (boolean) msg.obj;
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);

                    if (result) {
                        mActivity.get().mAsrResult = true;
                        MsSpUtils.save(mActivity.get(), "is_audio", "true");//设置是否开启语音文本
                        mActivity.get().mStateRecord = true;
                        mActivity.get().check_result();
                    } else {
                        mActivity.get().svTTS.scrollTo(0, 0);

                        // Example: the first wrong answer raises the count from 0 to 1 and plays
                        // prompt 1; the second raises it to 2 and plays prompt 5. The third finds
                        // 2 not below 2 and goes to the dialog.
                        if (mActivity.get().mVoiceErrorCount < CHECK_ERROR_COUNT - 1) {
                            mActivity.get().mVoiceErrorCount++;
                            mActivity.get().mStateMediaPlayer = false;
                            mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                            mActivity.get().mImgCountDown.clearAnimation();

                            mActivity.get().mCount = 5;

                            if (mActivity.get().mVoiceErrorCount == 1) {
                                mActivity.get().mVoiceType = 1;
                                mActivity.get().mTvHint.setNewText(SPEAK_ERROR_FIRST);
                            } else if (mActivity.get().mVoiceErrorCount == 2) {
                                mActivity.get().mVoiceType = 5;
                                mActivity.get().mTvHint.setNewText(SPEAK_ERROR_SECOND);
                            }

                            // In the background the re-ask is not played, so recording restarts
                            // only after onRestart replays it.
                            if (mActivity.get().mStateStop) {
                                MediaPlayerUtil.getMediaPlayer().playTips(mActivity.get(), mActivity.get().mVoiceType, 1);
                            }
                            mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                            mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                        } else {
                            mActivity.get().mTvHint.setNewText("");
                            mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                            // Third wrong answer: both flags are forced so the failure dialog
                            // opens at once, without waiting for the face stage.
                            mActivity.get().mStateRecord = true;
                            mActivity.get().mCheckResult = true;
                            sendEmptyMessage(DIALOG_SHOW_DIALOG);
                        }
                    }
                    break;
                case UPDATE_STATE_TEXT: //ASR识别结果失败
                    mActivity.get().mTvHint.setNewText(SPEAK_ERROR_FIRST);
                    mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                    mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                    mActivity.get().mImgCountDown.clearAnimation();
                    break;
                // A recording error ends the voice stage without an answer; the dialog then waits
                // for the face stage and reports failure.
                case MEDIA_STOP_EXCPTION: // 录音失败
                    Tools.showToast(mActivity.get(), "录音异常", Toast.LENGTH_SHORT);
                    mActivity.get().mStateRecord = true;
                    mActivity.get().check_result();
                    break;
                case DIALOG_SHOW_DIALOG:    //显示弹窗
                    mActivity.get().showPromptDialog();
                    break;
                // Any failure withdraws the face pass and flashes the frame. Empty text hides the
                // inline prompt instead of showing a blank one.
                case COMPARE_FACE_FAIL:
                    //人脸检测失败，开启闪烁提示并显示失败原因
                    mActivity.get().mStateFace = false;
                    String failStr = (String) msg.obj;
                    mActivity.get().mFlashBox.startFlash();
                    if (!TextUtils.isEmpty(failStr)) {
                        mActivity.get().mRlyErrorPrompt.setVisibility(View.VISIBLE);
                        mActivity.get().mTvErrorPrompt.setText(failStr);
                    } else {
                        mActivity.get().mRlyErrorPrompt.setVisibility(View.GONE);
                        mActivity.get().mTvErrorPrompt.setText("");
                    }
                    break;
                case COMPARE_FACE_SUCCESS:
                    mActivity.get().mRlyErrorPrompt.setVisibility(View.GONE);
                    mActivity.get().mTvErrorPrompt.setText("");
                    break;
                // Also reached by START_WAV after a prompt ends, because both constants are 16.
                case REQUEST_RECORD: //开始录音
                    mActivity.get().startWAV();
                    mActivity.get().mRlyCountDown.setVisibility(View.VISIBLE);
                    mActivity.get().mtTvCountDown.setText(mActivity.get().mCount + "");
                    mActivity.get().mImgCountDown.clearAnimation();
                    mActivity.get().mImgCountDown.startAnimation(mActivity.get().mAnimation);
                    sendEmptyMessageDelayed(TIMER, 1000);
                    break;
                // Posted by the first preview frame, so playback starts on the main thread.
                case START_MEIDA: //播放语音
                    mActivity.get().startMediaPlay();
                    break;
                case UPDATE_STATE_VOICE:
                    mActivity.get().mTvHint.setNewText("");
                    mActivity.get().mTvASR.setText(SPEAK_ANSWER);
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    mActivity.get().mVoiceLineView.setVisibility(View.VISIBLE);
                    break;
                // The only place where the face stage is marked passed.
                case COMPARE_REMARK_SUCCESS:
                    mActivity.get().mFlashBox.cancelFlash();
                    mActivity.get().mStateFace = true;
                    mActivity.get().check_result();
                    break;
                case TOKEN_TOAST:
                    String info = (String) msg.obj;
                    Tools.showToast(mActivity.get(), info, Toast.LENGTH_SHORT);
                    break;
                // Scrolls the prompt as it is read. Example: ttsHeight 600, currTTSScale 0.25,
                // mTotalProportion 0.1 and position 0.5 give round(600 × (0.5 − 0.25 + 0.1)) =
                // 210. Nothing scrolls until the height is known and the position passes
                // currTTSScale.
                case TTS_PROGRESS:
                    if(null != msg.obj) {
                        float positon = Float.parseFloat(msg.obj.toString());
                        BeginAuditionActivity activity = mActivity.get();
                        activity.mTvHint.setProgress(positon);
                        if (activity.isRealTTSHeight && positon > activity.currTTSScale) {
                            int scrollY = Math.round(Float.parseFloat(activity.ttsHeight + "") * (positon - activity.currTTSScale + activity.mTotalProportion));
                            if (scrollY > 0) {
                                activity.svTTS.scrollTo(0, scrollY);
                            }
                        }
                    }
                    break;
                // Repeated detection, comparison or image-check failures end the attempt with the
                // failure dialog.
                case DIALOG_SHOW_FACEERROR: //人脸检测多次失败，弹出失败弹窗
                    String failFaceStr = (String) msg.obj;
                    mActivity.get().showFaceFailDialog(failFaceStr);
                    break;
            }
        }
    }


    /**
     * 异步获取TTS提示语高度
     */
    public class TTSHeightRunnable implements Runnable {
        /**
         * Runs on mTTSService. Each run writes the scroll fields that the main thread reads in
         * TTS_PROGRESS.
         */
        private TTSHeightRunnable() {
        }

        @Override
        public void run() {
            mProportion = mTvHint.getLineHeightProportion();
            scrollHeight = svTTS.getHeight();
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);
            // Scrolling starts once playback passes half the visible fraction of the text.
            // Example: a 300 px view and 600 px of text give 300 / 600 / 2 = 0.25.
            currTTSScale = (float) scrollHeight / ttsHeight / 2;
        }
    }
}
