/*
 * Runs a landscape sound and face check before a recorded session: it plays a spoken question,
 * records and recognises the user's answer, and checks that the faces on camera match the expected
 * people and are live. Camera preview frames start the first prompt and, at most every two
 * seconds, feed a face-detection task on a thread pool; detected face tokens are compared with the
 * tokens carried in the launching intent, and a full match uploads the saved frame to a remote
 * check. The spoken prompt's completion starts recording, and a volume callback decides when to
 * stop and recognise. All background results return through one handler, and a result dialog opens
 * only once both the voice flag and the face flag are set. release() ends a round and retry()
 * starts a new one, and each must run on the main thread because both touch views.
 */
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.common.AudioRecordFunc;
import com.pelnerex.ai.audiorecordlib.common.MediaPlayerUtil;
import com.pelnerex.ai.audiorecordlib.module.UserData;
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
import com.pelnerex.ai.commonlib.utils.ScreenUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.PromptLoadDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.ai.dr.faceoperate.FaceOperateConfig;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;
import com.pelnerex.ai.face.recognition.FaceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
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
 * Each background thread (camera callback, detection pool, recorder, network callback, media
 * player) reports by posting a message code to mWeakHandler, so every view change happens in
 * WeakHandler.handleMessage on the main thread.
 */
public class BeginAuditionLandActivity extends MsBaseActivity {

    private static final String TAG = BeginAuditionLandActivity.class.getSimpleName();

    /**
     * Message codes handled by WeakHandler; each value must stay unique among the codes posted to
     * that handler.
     */
    private static final int MEDIA_STOP = 1;     // 设置录制结束
    private static final int TIMER = 2;
    private static final int UPDATE_TEXT = 3;   // 用户回答后文本更新
    private static final int DIALOG_SHOW_DIALOG = 4;   // 弹窗提示
    private static final int DIALOG_SHOW_FACEERROR = 5;   // 人脸识别弹窗提示
    private static final int MEDIA_STOP_EXCPTION = 6;   // 录音异常
    private static final int UPDATE_STATE_TEXT = 7;
    private static final int UPDATE_STATE_VOICE = 8;
    private static final int START_MEIDA = 9;   // 开始播放音频


    private static final int START_WAV = 16;    // 开启 ASR识别
    private static final int VOLUME_CHANGE = 17;   // 音量变化
    private static final int COMPARE_REMARK_SUCCESS = 18;   // 防翻拍检测成功

    private static final int COMPARE_FACE_FAIL = 19;   // 人脸比对失败

    // 人脸比对成功
    private static final int COMPARE_FACE_SUCCESS = 21;
    private AutoFitSurfaceView mAutoSurfaceView;

    private static final int TOKEN_TOAST = 20;

    public static final int TTS_PROGRESS = 28;   // 文字播放进度

    /**
     * Countdown seconds shown while recording. START_WAV displays it, and each TIMER tick lowers
     * it by one until it reaches zero.
     */
    private int mCount = 5;

    private TextView mTvTitle;
    private ImageView mImageButtonBack;
    private TtsView mTvHint;
    private VoiceLineView mVoiceLineView;  //录音波
    /**
     * Raw recording path on external storage, passed to AudioRecordFunc together with the WAV path
     * below.
     */
    private static final String MEDIA_PCM_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ly.pcm";     //音频文件名称，编译的pcm格式文件
    private static final String MEDIA_WAV_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ly.wav";     //加上pcm文件头信息编译的音频文件名称，wav格式音频文件
    private ImageView mImgCountDown;
    private TextView mtTvCountDown;
    private RelativeLayout mRlyCountDown;
    private FlashBox mFlashBox;
    private TextView mTvErrorPrompt;
    private TextView mTvLoading;
    private GifImageView mGifLoading;
    private RelativeLayout mRlyErrorPrompt;

    private Animation mAnimation;
    private RelativeLayout mRlyTTSRight; // 纯文字区域布局
    private LinearLayout mLlyText; // 文字按钮
    private LinearLayout mLlyCamera; // 相机按钮
    private AudioRecordFunc mAudioRecordFunc;  //ASR识别模块功能函数
    private LinearLayout mLlySetting; // 设置语速按钮

    private ScrollView svTTS;
    public int mTTSScrollHeight;

    /**
     * Holds the activity only weakly, so pending messages do not keep a finished activity alive.
     */
    private WeakHandler mWeakHandler = new WeakHandler(this);

    /**
     * Replaced by initFaceData() and set to null by releaseFaceHelper(). Detection and comparison
     * read it once, then check under mFaceLock that it is still the same instance before using it.
     */
    public FaceOperateHelper mFaceHelper = null;//人脸识别Helper
    private final Object mFaceLock = new Object();

    /**
     * True once recording has begun (startWAV) or the round has been released. onRestart replays
     * the spoken prompt only while this is false.
     */
    private boolean mStateMediaPlayer = false;
    /**
     * mStateRecord and mStateFace are the two conditions check_result() waits for. A later face
     * failure clears mStateFace again, so both must hold when the second of them is set.
     */
    private Boolean mStateRecord = false;
    private Boolean mStateFace = false;
    private String customerCode;// 客户号

    private CameraHelper mCameraHelper;
    public static final String CARD_FLOAT = "card_float_land";

    private static final String SPEAK_INFO = "根据银保监会相关规定，需要对销售过程进行录音录像，您是否同意，请您回答“是”或 “不是” ?";
    /**
     * Slash-separated phrase list passed to stopRecordAndFile when a recording ends.
     */
    private static final String COMPARE_INFO = "/同意/清楚/确认/";
    private static final String SPEAK_ANSWER = "请回答：是/不是";
    private static final String SPEAK_ERROR_FIRST = "抱歉，没有听清楚，请您重新回答";
    private static final String SPEAK_ERROR_SECOND = "您可以回答：是/不是";
    private static final String FAIL_ASR = "您的回答不正确或不清楚，系统无法辨认";
    private static final String SUCCESS_TEST = "恭喜您！试音调试成功，确认开始进行智能视频吗？";
    /**
     * False between onStop and onRestart. The retry prompt after a failed answer is played only
     * while this is true.
     */
    private boolean mStateStop = true;   //判断当前界面是否可见
    private boolean mAsrResult = false;

    /**
     * Set by release() and cleared by retry(). While it is true, handleMessage ignores every
     * message, including ones already queued.
     */
    private boolean mEndProcess = false;

    private int mVoiceType;

    /**
     * Volatile because it is read and cleared on the camera callback thread. It makes only the
     * first preview frame of the activity start the spoken prompt.
     */
    private volatile boolean mFirstStart = true;

    private boolean mCheckResult = false;
    /**
     * Similarity threshold for face comparison; a score must be strictly greater than this to
     * count as a match.
     */
    private double mSimilarity = DoubleRecordConfig.getCompareFaceScore();
    /**
     * Request code for the speech-speed settings screen; any return with this code starts a new
     * round.
     */
    public static final int REQUEST_RECORD = 16;

    private ArrayList<UserData> mUserDataList = new ArrayList<>();

    private ArrayList<String> mUserFaceTokens = new ArrayList<>();  //业务人员的人脸token

    /**
     * With an unbounded LinkedBlockingQueue the executor never grows past its four core threads,
     * so extra detection tasks wait in the queue.
     */
    private ThreadPoolExecutor mDetectPoolExecutor = new ThreadPoolExecutor(4, 50, 5000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>()); //人脸检测线程池
    /**
     * Failure counters for the voice answer, the face count, the face comparison and the liveness
     * check. Each face counter is reset on success, and when it goes above CHECK_ERROR_COUNT (on
     * the fourth failure in a row) a blocking dialog replaces the inline message.
     */
    private int mVoiceErrorCount = 0;
    private int mFaceInsideError = 0;
    private int mFaceCompareError = 0;
    private int mFaceRemarkError = 0;
    private static final int CHECK_ERROR_COUNT = 3;

    /**
     * True while the settings screen is open, so onRestart does not replay the prompt on return;
     * onActivityResult clears it.
     */
    private boolean misSettingVoice = false;

    /**
     * Opens the result dialog once per round, and only after both the recognition flag and the
     * face flag are set. It is synchronized because it can be called from the handler and from the
     * media player's error callback, and mCheckResult makes later calls return at once until
     * retry() clears it.
     */
    private synchronized void check_result() {
        if (mCheckResult) {
            return;
        }
        //判断ASR识别结果
        if (!mStateRecord) {
            return;
        }
        if (!mStateFace) {
            return;
        }
        mCheckResult = true;
        mWeakHandler.sendEmptyMessage(DIALOG_SHOW_DIALOG);
    }

    public static class WeakHandler extends Handler {
        private final WeakReference<BeginAuditionLandActivity> mActivity;

        public WeakHandler(BeginAuditionLandActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Runs on the thread that created the handler, the activity's main thread, and applies
         * every background result to the views.
         */
        @Override
        public void handleMessage(Message msg) {
            //结束时候相关操作取消
            if (mActivity.get().mEndProcess) {
                return;
            }

            switch (msg.what) {
                // ASR识别结果
                case UPDATE_TEXT:
                    MsLog.d(TAG, "ASR识别结果：" + msg.obj.toString());
                    boolean result = (boolean) msg.obj;
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    if (result) {
                        mActivity.get().mAsrResult = true;
                        MsSpUtils.save(mActivity.get(), "is_audio", "true");
                        mActivity.get().mStateRecord = true;    // 标志录音识别ok
                        mActivity.get().check_result();
                    } else {
                        mActivity.get().svTTS.scrollTo(0, 0);
                        if (mActivity.get().mVoiceErrorCount < 2) {
                            mActivity.get().mVoiceErrorCount++;
                            mActivity.get().mStateMediaPlayer = false;
                            mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                            mActivity.get().mImgCountDown.clearAnimation();
                            mActivity.get().mCount = 5;
                            if (mActivity.get().mVoiceErrorCount == 1) {
                                mActivity.get().mVoiceType = 1;
                                mActivity.get().mTvHint.setNewText(SPEAK_ERROR_FIRST);
                            } else if(mActivity.get().mVoiceErrorCount == 2) {
                                mActivity.get().mVoiceType = 5;
                                mActivity.get().mTvHint.setNewText(SPEAK_ERROR_SECOND);
                            }
                            // 界面可见时播报
                            if (mActivity.get().mStateStop) {
                                // Plays the retry prompt only if the activity is visible.
                                // Otherwise onRestart plays the same mVoiceType later, because
                                // mStateMediaPlayer was just cleared.
                                MediaPlayerUtil.getMediaPlayer().playTips(mActivity.get(),mActivity.get().mVoiceType, 2);
                            }

                            mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                            mActivity.get().mTvTitle.setVisibility(View.VISIBLE);
                            mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                        }  else {
                            mActivity.get().mTvHint.setNewText("");
                            mActivity.get().mTvTitle.setVisibility(View.INVISIBLE);
                            mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                            mActivity.get().mStateRecord = true;    // 标志录音识别ok
                            mActivity.get().mCheckResult = true;
                            sendEmptyMessage(DIALOG_SHOW_DIALOG);
                        }
                    }
                    break;

                // 录音倒计时
                case TIMER:
                    {
                        mActivity.get().mCount--;
                        if (mActivity.get().mCount > 0) {
                            sendEmptyMessageDelayed(TIMER, 1000);
                            mActivity.get().mtTvCountDown.setText(mActivity.get().mCount + "");
                        } else {
                            mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                            mActivity.get().mImgCountDown.clearAnimation();
                        }
                    }
                    break;

                case START_MEIDA:
                    mActivity.get().startMediaPlay();
                    break;

                // Starts recording, shows the countdown overlay and its spinning icon, and
                // schedules the first TIMER tick one second later.
                case START_WAV:
                    mActivity.get().startWAV();
                    mActivity.get().mRlyCountDown.setVisibility(View.VISIBLE);
                    mActivity.get().mtTvCountDown.setText(mActivity.get().mCount + "");
                    mActivity.get().mImgCountDown.clearAnimation();
                    mActivity.get().mImgCountDown.startAnimation(mActivity.get().mAnimation);
                    sendEmptyMessageDelayed(TIMER, 1000);
                    break;

                case UPDATE_STATE_VOICE:
                    mActivity.get().mTvTitle.setVisibility(View.INVISIBLE);
                    mActivity.get().mTvHint.setNewText(SPEAK_ANSWER);
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    mActivity.get().mVoiceLineView.setVisibility(View.VISIBLE);
                    break;

                case UPDATE_STATE_TEXT:
                    mActivity.get().mTvHint.setNewText(SPEAK_ERROR_FIRST);
                    mActivity.get().mTvHint.setVisibility(View.VISIBLE);
                    mActivity.get().mTvTitle.setVisibility(View.VISIBLE);
                    mActivity.get().mTvLoading.setVisibility(View.GONE);
                    mActivity.get().mGifLoading.setVisibility(View.GONE);
                    mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                    mActivity.get().mImgCountDown.clearAnimation();
                    break;

                // Hides the text panel and opens the success or failure dialog chosen by
                // mAsrResult.
                case DIALOG_SHOW_DIALOG:

                    mActivity.get().mLlyText.setSelected(false);
                    mActivity.get().mRlyTTSRight.setVisibility(View.GONE);
                    mActivity.get().showPromptDialog();
                    break;

                case DIALOG_SHOW_FACEERROR:
                    mActivity.get().mLlyText.setSelected(false);
                    mActivity.get().mRlyTTSRight.setVisibility(View.GONE);
                    String errorMsg  = (String)msg.obj;
                    mActivity.get().showFaceFailDialog(errorMsg);
                    break;

                // Posted three seconds after the recorder fails to start. It sets the voice flag
                // anyway, so the round can still finish once the face check passes, and mAsrResult
                // stays false.
                case MEDIA_STOP_EXCPTION:
                    Tools.showToast(mActivity.get(), "录音异常", Toast.LENGTH_SHORT);
                    mActivity.get().mStateRecord = true;    // 标志录音识别ok
                    mActivity.get().check_result();
                    break;


                // Posted by the volume callback when it decides the answer is over. It stops the
                // countdown and ends recording; the recogniser's listener then posts UPDATE_TEXT
                // with the outcome, and the loading indicator stays visible until then.
                case MEDIA_STOP:    // 录音结束，开始识别
                    mActivity.get().mCount = 0;
                    mActivity.get().mRlyCountDown.setVisibility(View.GONE);
                    mActivity.get().mImgCountDown.clearAnimation();

                    mActivity.get().mAudioRecordFunc.stopRecordAndFile(COMPARE_INFO);
                    mActivity.get().mTvHint.setNewText("");
                    mActivity.get().mTvTitle.setVisibility(View.INVISIBLE);
                    mActivity.get().mTvLoading.setVisibility(View.VISIBLE);
                    mActivity.get().mGifLoading.setVisibility(View.VISIBLE);
                    mActivity.get().mVoiceLineView.setVisibility(View.GONE);
                    break;
                // Moves the highlight of the spoken text and scrolls it once the measured text is
                // taller than the view. Example: ttsHeight 1000, currTTSScale 0.2, progress 0.5
                // and mTotalProportion 0 give a scroll of round(1000 × 0.3) = 300 px. At or below
                // currTTSScale the view does not scroll.
                case TTS_PROGRESS:
                    Object obj = msg.obj;
                        if (obj != null) {
                            float scale = Float.parseFloat(obj.toString());
                            BeginAuditionLandActivity activity = mActivity.get();
                            activity.mTvHint.setProgress(scale);
                            if (activity.isRealTTSHeight) {
                                if (scale > activity.currTTSScale) {
                                    int scrollY = Math.round(Float.parseFloat(activity.ttsHeight + "" ) * (scale - activity.currTTSScale + activity.mTotalProportion));
                                    if (scrollY > 0) {
                                        activity.svTTS.scrollTo(0, scrollY);
                                    }
                                }
                            }
                    }
                    break;

                // Inline face failure. It clears the face flag, flashes the frame and shows the
                // message; an empty message only hides the prompt, which is what toastErrorInfo
                // relies on.
                case COMPARE_FACE_FAIL:
                    mActivity.get().mStateFace = false;
                    String error = (String)msg.obj;
                    mActivity.get().mFlashBox.startFlash();
                    if (!TextUtils.isEmpty(error)) {
                        mActivity.get().mRlyErrorPrompt.setVisibility(View.VISIBLE);
                        mActivity.get().mTvErrorPrompt.setText(error);
                    } else {
                        mActivity.get().mRlyErrorPrompt.setVisibility(View.GONE);
                        mActivity.get().mTvErrorPrompt.setText("");
                    }
                    break;

                // Sent only after the liveness check passes, so the face flag is set only when the
                // count, the comparison and the liveness check have all succeeded.
                case COMPARE_REMARK_SUCCESS:
                    mActivity.get().mFlashBox.cancelFlash();
                    mActivity.get().mStateFace = true;
                    mActivity.get().check_result();
                    break;

                case COMPARE_FACE_SUCCESS:
                    mActivity.get().mRlyErrorPrompt.setVisibility(View.GONE);
                    mActivity.get().mTvErrorPrompt.setText("");
                    break;

                case TOKEN_TOAST:
                    String toast = (String)msg.obj;
                    Tools.showToast(mActivity.get(), toast, Toast.LENGTH_SHORT);
                    break;

                // The volume callback caps the value at 30 before sending it, and 10 is subtracted
                // here. A reading of 42.7 arrives as 30 and is drawn as 20; a reading of 8.3
                // arrives as 8 and is drawn as -2.
                case VOLUME_CHANGE:
                    int volume = msg.arg1;
                    volume = volume - 10;   // 修改初始固定音量大小
                    mActivity.get().mVoiceLineView.setVolume(volume);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Posts a face result. result is the message code (COMPARE_FACE_FAIL for an inline hint,
     * DIALOG_SHOW_FACEERROR for the blocking dialog), and msg becomes the text shown.
     */
    private void sendFaceFailResult(int result, String msg) {
        Message message = new Message();
        message.what = result;
        message.obj = msg;
        mWeakHandler.sendMessage(message);
    }

    /**
     * Posts the boolean recognition outcome as UPDATE_TEXT. handleMessage casts obj back to
     * boolean, so the value must stay a Boolean.
     */
    private void sendASRResult(boolean success) {
        Message message = new Message();
        message.what = BeginAuditionLandActivity.UPDATE_TEXT;
        message.obj = success;
        mWeakHandler.sendMessage(message);
    }


    //弹窗提示，录音文件识别成功，进行相应的操作
    private void showPromptDialog() {
        if(isFinishing()) {
            return;
        }

        // release() runs before the dialog so that recording, playback and face detection stop and
        // no queued message changes the screen behind it.
        release();
        final Intent intent = new Intent(BeginAuditionLandActivity.this, AuditionActivity.class);
        String title = mAsrResult ?  "试音调试成功" : "试音调试失败";
        String content = mAsrResult ? SUCCESS_TEST : FAIL_ASR;
        String confirm  = mAsrResult ? "确认" : "重试";
        PromptLoadDialog.getInstance().showDialog(BeginAuditionLandActivity.this, false, false, mAsrResult, title, content, confirm, null, true, new PromptLoadDialog.PromptListener() {
            @Override
            public void OnCancelListener() {
                // 取消按钮
                if (mAsrResult) {
                    setResult(2, intent);
                } else {
                    setResult(3, intent);
                }
                finish();
            }

            @Override
            public void OnConfirmListener() {
                // 确认/重试按钮
                if (mAsrResult) {
                    setResult(10, intent);
                    finish();
                } else {
                    retry();
                }
            }
        });

    }

    // 人脸失败
    private void showFaceFailDialog(String error) {
        // Used when a face counter goes over its limit. Cancel finishes with result code 3, and
        // the retry button starts a fresh round.
        if(isFinishing()) {
            return;
        }
        release();
        PromptLoadDialog.getInstance().showDialog(BeginAuditionLandActivity.this, false, false, "试音调试失败", error, "重试", "取消", true, new PromptLoadDialog.PromptListener() {
            @Override
            public void OnCancelListener() {
                final Intent intent = new Intent(BeginAuditionLandActivity.this, AuditionActivity.class);
                setResult(3, intent);
                finish();
            }

            @Override
            public void OnConfirmListener() {
                // 重试按钮
                retry();
            }
        });
    }

    /**
     * Starts a new round from a released state. It clears every flag and counter that release() or
     * a previous round set, creates a new face helper, restores the prompt text and plays the
     * question again. mFirstStart is left alone, so playback is started here directly rather than
     * by the next camera frame.
     */
    private void retry() {
        mCount = 5;
        mEndProcess = false;
        mFaceInsideError = 0;
        mFaceCompareError = 0;
        mFaceRemarkError = 0;
        mVoiceErrorCount = 0;
        mCheckResult = false;
        mStateRecord = false;
        mStateFace = false;
        mStateMediaPlayer = false;
        mAsrResult = false;

        mLlyText.setSelected(true);
        mRlyTTSRight.setVisibility(View.VISIBLE);

        float fontSize = DoubleRecordConfig.getFontSize(this.getApplicationContext());
        mTvHint.setTextSize(fontSize);
        // Needed because release() destroyed the previous helper; without it, detection tasks
        // would find mFaceHelper null and do nothing.
        initFaceData();
        mTvHint.setNewText(SPEAK_INFO);

        mTvTitle.setVisibility(View.VISIBLE);

        startMediaPlay();
    }

    // 语音播放
    private void startMediaPlay() {
        MediaPlayerUtil.getMediaPlayer().setOnTipsMediaListener(new MediaPlayerUtil.OnTipsMediaListener() {
            @Override
            public void onStart(int type, String text) {
            }

            @Override
            public void onProgress(float scale) {
                Message message = new Message();
                message.what = TTS_PROGRESS;
                message.obj = scale + ""; // 文字播放进度，范围在0 ~ 1之间
                mWeakHandler.sendMessage(message);
            }

            @Override
            public void onError(String errMsg) {
                Tools.showToast(BeginAuditionLandActivity.this, "语音播报失败", Toast.LENGTH_SHORT);
                mStateRecord = true;
                check_result();
            }

            // 语音播放完了  开始 ASR识别
            @Override
            public void onTipsCompletion(int type, String text) {
                // Clears the scroll state and forces the progress to 1.0, so the text ends fully
                // highlighted before recording starts.
                resetTTSParams();
                Message message = new Message();
                message.what = TTS_PROGRESS;
                message.obj = "1.0"; // 文字播放进度，范围在0 ~ 1之间
                mWeakHandler.sendMessage(message);
                if (type == 1 ||
                        type == 4 ||
                        type == 5) {
                    mWeakHandler.sendEmptyMessage(START_WAV);       // 播报完毕，开始录音识别
                }
            }
        });
        mVoiceType = 4;
        MediaPlayerUtil.getMediaPlayer().playTips(BeginAuditionLandActivity.this, mVoiceType, 2);
    }

    /**
     * Voice end-of-answer tuning. mVolume is the loudness that counts as speech;
     * mStopRecordASRTime is the silence window, 5000 ms at first and 1000 ms after speech is
     * heard; mMaxStopRecordASRTime caps a recording that stays loud.
     */
    public double mMaxVolume = 0;
    public double mVolume = 25;// 设置默认音量
    public long mRecordASRTimer = 0, mRecordASRStartTimer = 0, mStopRecordASRTime = 5000;
    public long mMinRecordTime = 1000, mMaxStopRecordASRTime = 5000; // 最小录音时间  每轮录音最长录音时间
    // ASR识别
    private void startWAV() {
        isStartSuceess = false;
        mStateMediaPlayer = true;
        // Marks recording as started before the recorder opens, so onRestart will not replay the
        // prompt over it.
        mWeakHandler.sendEmptyMessage(UPDATE_STATE_VOICE);
        if (null != mAudioRecordFunc) {
            mAudioRecordFunc.stopRecord();   // 停止录音
            mAudioRecordFunc = null;
        }
        try {
            mAudioRecordFunc = new AudioRecordFunc(this, 7, ChatConfig.getAudioSampleRate(), 3, MEDIA_PCM_NAME, MEDIA_WAV_NAME);
            mAudioRecordFunc.setOnAudioRecordListener(new AudioRecordFunc.OnAudioRecordListener() {
                @Override
                public void onFailure(int resCode, String errMsg) {
                    sendASRResult(false);
                }

                @Override
                public void onSuccess(boolean isSuccess) {

                    sendASRResult(isSuccess);
                }
            });
            mAudioRecordFunc.setOnvVolumeChange(new AudioRecordFunc.OnVolumeChange() {
                @Override
                public void onChange(double value) {
                    MsLog.d(TAG, "音量大小：" + value);
                    // Readings are ignored until startRecordAndFile reports success, because the
                    // timers are only set at that point.
                    if (!isStartSuceess) {
                        return;
                    }
                    if (isFirst) {
                        mRecordASRTimer = System.currentTimeMillis();
                        mRecordASRStartTimer = mRecordASRTimer;
                        MsLog.d(TAG, "首次进来 时间戳：" + mRecordASRStartTimer + "_____________");
                        isFirst = false;
                    }
                    // mIsStopASRRecord makes sure MEDIA_STOP is posted at most once per recording.
                    if (!mIsStopASRRecord) {
                        if (value > mMaxVolume) {
                            mMaxVolume = value;
                        }
                        if (mMaxVolume < mVolume) {
                            if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime || System.currentTimeMillis() - mRecordASRTimer > mStopRecordASRTime) {
                                MsLog.d(TAG, "ASR识别 时间戳计算："  + mRecordASRTimer + "," +System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) + "_____________"
                                + (System.currentTimeMillis() - (mRecordASRStartTimer + mStopRecordASRTime)));
                                if (isFirst) {
                                    return;
                                }
                                mIsStopASRRecord = true;
                                mRecordASRTimer = System.currentTimeMillis();
                                mMaxVolume = 0;
                                mWeakHandler.sendEmptyMessage(MEDIA_STOP);
                            }
                        } else {
                            if (System.currentTimeMillis() > mRecordASRStartTimer + mMaxStopRecordASRTime) {
                                MsLog.d(TAG, "ASR识别 时间戳计算超过5秒："  + System.currentTimeMillis() + ", " + mRecordASRStartTimer + "," + (mRecordASRStartTimer + mMaxStopRecordASRTime) + "_____________");
                                if (mIsStopASRRecord) {
                                    return;
                                }
                                mIsStopASRRecord = true;
                                mRecordASRTimer = System.currentTimeMillis();
                                mMaxVolume = 0;
                                mWeakHandler.sendEmptyMessage(MEDIA_STOP);
                            } else {
                                // Speech was heard within the limit, so the silence window
                                // restarts from now and shortens to one second, and the peak is
                                // reset so only later readings count.
                                mStopRecordASRTime = 1000;
                                mMaxVolume = 0;
                                mRecordASRTimer = System.currentTimeMillis();
                            }
                        }
                    }

                    // Caps the value sent to the waveform view at 30; handleMessage then subtracts
                    // 10.
                    double volume = value > 30 ? 30 : value;
                    Message message = new Message();
                    message.what = VOLUME_CHANGE;
                    message.arg1 = (int) volume;
                    mWeakHandler.sendMessage(message);
                }
            });
            // Only the return value 1000 counts as a started recording. Any other value or an
            // exception posts MEDIA_STOP_EXCPTION after three seconds instead of recording.
            if (mAudioRecordFunc.startRecordAndFile() == 1000) {
                mRecordASRTimer = System.currentTimeMillis();
                mRecordASRStartTimer = mRecordASRTimer;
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//移除应用的最上方状态栏
        // 去除title
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_begin_audition_land);
        Intent intent = getIntent();
        customerCode = intent.getStringExtra("serialNumber");
        if (TextUtils.isEmpty(customerCode)) {
            customerCode = "-1";
        }

        mUserDataList = intent.getParcelableArrayListExtra(CARD_FLOAT);
        if (mUserDataList == null || mUserDataList.size() < 1) {
            Tools.showToast(this, "获取身份证比对数据异常", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // Replaces the default speech threshold of 25 with a value adapted to the device.
        mVolume = Tools.getAdaptationPhoneVolume();
        MediaPlayerUtil.setIsTest(true);
        initView();

        initFaceData();
        initCamera();

        Window window = this.getWindow();
        //添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(com.pelnerex.ai.commonlib.R.color.black));
        // Created last, so setTTSHeight skips measuring until this runnable exists.
        mTTSRunnable = new TTSHeightRunnable();

    }

    // 渲染具体布局
    private void initView() {
        svTTS = findViewById(R.id.svTTS);
        svTTS = (ScrollView) findViewById(R.id.svTTS);
        int height = ScreenUtils.getScreenHeight(this);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) svTTS.getLayoutParams();
        mTTSScrollHeight = (int) (height * 0.45);
        layoutParams.height = mTTSScrollHeight;
        svTTS.setLayoutParams(layoutParams);

        mAutoSurfaceView = findViewById(R.id.sf_cameras_view);
        mTvHint = (TtsView) findViewById(R.id.tv_hint);
        mTvHint.setDyeingColor(TtsView.COLOR_SELECT);
        float fontSize = DoubleRecordConfig.getFontSize(this.getApplicationContext());
        mTvHint.setTextSize(fontSize);

        mTvHint.setAttributeCallback(new TtsView.AttributeCallback() {
            @Override
            public void onEnter(float proportion) {
                mTotalProportion += mProportion;
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + proportion + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int height) {
                resetTTSParams();
                ttsHeight = height;
                mTotalProportion = 0f;
                mProportion = 0f;
                MsLog.d(TAG, "TTSHeight: ignoreEnterHeight" + height);
                setTTSHeight();
            }
        });

        mTvTitle = (TextView) findViewById(R.id.tts_title);
        mImageButtonBack = (ImageView) findViewById(R.id.btn_back);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTvHint.setNewText(SPEAK_INFO);
        mVoiceLineView = (VoiceLineView)findViewById(R.id.lv_volume);

        mImgCountDown = (ImageView) findViewById(R.id.img_countdown);
        mRlyCountDown = (RelativeLayout) findViewById(R.id.rly_countdown);
        mtTvCountDown = (TextView) findViewById(R.id.tv_countdown);
        mFlashBox = (FlashBox) findViewById(R.id.flashBox);
        mTvErrorPrompt = (TextView) findViewById(R.id.tv_error_prompt);
        mTvLoading = (TextView) findViewById(R.id.tv_loading);
        mGifLoading = findViewById(R.id.gif_loading);
        mGifLoading.setImageResource(R.drawable.gif_loading_land);
        mRlyErrorPrompt = (RelativeLayout) findViewById(R.id.rly_error_prompt);
        // 纯文字区域
        mRlyTTSRight = (RelativeLayout) findViewById(R.id.right_tts_layout);

        mLlyText = findViewById(R.id.lly_text);
        // Toggles the text panel; the panel's visibility follows the button's selected state.
        mLlyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLlyText.isSelected()) { // 选中FLAG
                    mLlyText.setSelected(false);
                    mRlyTTSRight.setVisibility(View.GONE);
                } else {
                    mLlyText.setSelected(true);
                    mRlyTTSRight.setVisibility(View.VISIBLE);
                }
            }
        });
        mLlyText.setSelected(true);
        mRlyTTSRight.setVisibility(View.VISIBLE);


        mLlyCamera = findViewById(R.id.lly_camera);
        mLlyCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        mLlySetting = findViewById(R.id.lly_setting);
        // Opening settings releases the round, so recording and playback stop while away, and sets
        // misSettingVoice so onRestart stays silent until onActivityResult runs.
        mLlySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                misSettingVoice = true;
                release();
                Intent intent=new Intent(BeginAuditionLandActivity.this, VoiceAndWordsSettingActivityMs.class);
                startActivityForResult(intent, REQUEST_RECORD);
            }
        });

        initAnimation();    // 初始化动画
    }

    // 倒计时旋转动画
    private void initAnimation() {
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("语速","检测试音--"+requestCode+"  "+resultCode);
        switch (requestCode) {
            case REQUEST_RECORD://从配置页面回来
                misSettingVoice = false;
                retry();
                break;
        }

    }

    /**
     * Wires the preview callback. The first frame starts the prompt, and after that at most one
     * frame every two seconds is compressed to a JPEG at quality 50, decoded, rotated and handed
     * to the detection pool.
     */
    private void initCamera() {
        mCameraHelper = new CameraHelper(this, mAutoSurfaceView);
        mCameraHelper.setPreviewCallback(new CameraHelper.MsPreviewCallBack() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {

                if (mFirstStart) {
                    mFirstStart = false;
                    mWeakHandler.sendEmptyMessage(START_MEIDA);   // 播报
                }

                // Throttle: a frame taken within 2000 ms of the last one sent for detection is
                // dropped.
                if (System.currentTimeMillis() < mDetectFaceTime + 2000) {
                    return;
                }
                mDetectFaceTime = System.currentTimeMillis();
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    int width = parameters.getPreviewSize().width;
                    int height = parameters.getPreviewSize().height;

                    // Decodes the preview buffer in the camera's own preview format at the preview
                    // size, and encodes it through a JPEG round trip to get a Bitmap.
                    YuvImage yuv = new YuvImage(data, parameters.getPreviewFormat(), width, height, null);

                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    yuv.compressToJpeg(new Rect(0, 0, width, height), 50, out);

                    byte[] bytes = out.toByteArray();

                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                    if (bitmap == null) {
                        return;
                    }
                    bitmap = copyCameraOriginalBitmap(bitmap);

                    VolumeRunale runale  = new VolumeRunale();
                    runale.setBitmap(bitmap);
                    mDetectPoolExecutor.execute(runale);
                } catch (Exception e) {
                    MsLog.e(TAG, "相机使用异常：" + e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void cameraException() {
                Tools.showToast(BeginAuditionLandActivity.this, "摄像头启动异常", Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Time of the last frame sent for detection; zero at start, so the first checked frame always
     * passes.
     */
    private long mDetectFaceTime;   // 两秒钟一次
    /**
     * Rotates the frame by the camera orientation about its centre, except when the orientation is
     * 90 or 270, where the bitmap is returned as it is. For example, an orientation of 180 turns
     * the frame upside down, and 0 leaves its content unchanged but still builds a new bitmap.
     */
    public Bitmap copyCameraOriginalBitmap(Bitmap oBitmap) {

        int CameraOrientation = mCameraHelper.getCameraOrientation();
        MsLog.d(TAG, "CameraOrientation:" + CameraOrientation);
        if (CameraOrientation == 90 || CameraOrientation == 270) {
        } else {
            if (oBitmap == null) {
                return null;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(CameraOrientation, oBitmap.getWidth() / 2, oBitmap.getHeight() / 2);

            oBitmap = Bitmap.createBitmap(oBitmap, 0, 0, oBitmap.getWidth(),
                    oBitmap.getHeight(), matrix, true);
        }
        return oBitmap;
    }


    /**
     * One detection task for one frame. It checks that every face is unoccluded and that the face
     * count equals the number of expected people. On success it saves the frame and starts the
     * comparison; otherwise it reports why the frame failed.
     */
    public class VolumeRunale implements Runnable {
        private Bitmap bitmap;

        private VolumeRunale() {
        }

        @Override
        public void run() {
            // Reads the helper once, then checks under the lock that it has not been released or
            // replaced since, so a released helper is never used.
            FaceOperateHelper faceHelper = mFaceHelper;
            if (bitmap != null && faceHelper != null) {
                FaceDetectResult result;
                synchronized (mFaceLock) {
                    if (faceHelper != mFaceHelper) {
                        return;
                    }
                    // 人脸检测
                    result = faceHelper.faceDetect(bitmap);
                }
                List<FaceInfo> faceInfoList = result.getFaceInfos();
                boolean flag = result.isSuccess();

                // 有人脸轮廓被遮挡则不通过
                if (flag) {
                    // A success result is downgraded if any detected face is marked as occluded.
                    for (FaceInfo faceInfo : faceInfoList) {
                        if (faceInfo.isFaceOutlineShelter) {
                            flag = false;
                            break;
                        }
                    }
                }

                MsLog.d(TAG, "face num--:" + (faceInfoList == null ? 0 : faceInfoList.size()));
                // Example with two expected people: two clear faces pass; three faces report too
                // many people; one clear face reports too few. No faces, or only occluded faces,
                // reports that no face was found.
                if (flag && faceInfoList.size() == mUserDataList.size()) {
                    ArrayList<String> actionstToke = new ArrayList<>();
                    for (FaceInfo info : faceInfoList) {
                        actionstToke.add(info.faceToke);
                    }
                    mFaceInsideError = 0;
                    // Saves the frame to the remark image path before comparing, because
                    // requestReMarkAi uploads the file from that path.
                    MsBitmapUtils.saveBitmap(bitmap, MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME));
                    mWeakHandler.sendEmptyMessage(COMPARE_FACE_SUCCESS);
                    compareFace(actionstToke);

                } else {

                    mFaceInsideError++;
                    // The fourth failed frame in a row (counter 4, above CHECK_ERROR_COUNT)
                    // switches from the inline hint to the blocking dialog.
                    if (mFaceInsideError > CHECK_ERROR_COUNT) {
                        sendFaceFailResult(DIALOG_SHOW_FACEERROR, "多次检测到当前人数不符合业务要求");
                    } else {
                        int faceSize = faceInfoList == null ? 0 : faceInfoList.size();
                        if (faceSize > mUserDataList.size()) {
                            sendFaceFailResult(COMPARE_FACE_FAIL, "已超出在框人数，请注意周边环境");
                        } else {
                            // 没有人脸或人脸轮廓全部被遮挡
                            flag = true;
                            if (faceSize >= 1) {
                                for (FaceInfo faceInfo : faceInfoList) {
                                    if (!faceInfo.isFaceOutlineShelter) {
                                        flag = false;
                                        break;
                                    }
                                }
                            }

                            if (flag) {
                                sendFaceFailResult(COMPARE_FACE_FAIL, "未检测到人脸，请正对屏幕");
                            } else {
                                sendFaceFailResult(COMPARE_FACE_FAIL, "未达到在框人数，请保持人脸在框内");
                            }
                        }
                    }
                }
            }
        }

        /**
         * Gives the task its own Bitmap built from the frame before the task is queued.
         */
        private void setBitmap(Bitmap bitmap) {
            this.bitmap = Bitmap.createBitmap(bitmap);
        }
    }


    /**
     * 人脸比对
     * @param actionstToke 检测到的人脸token
     */
    private void compareFace(ArrayList<String> actionstToke) {

        if (actionstToke == null || mUserFaceTokens == null) {
            compareFaceFail("人脸比对失败，业务人员信息不符");

            return;
        }
        int total = mUserFaceTokens.size();

        MsLog.e(TAG, "compareFace number:" + total + "、" + actionstToke);

        // A size mismatch can occur here even though detection checked the count, because the
        // expected tokens are rebuilt from the intent data, not from the detected faces.
        if (total != actionstToke.size()) {
            compareFaceFail("人脸比对失败,数量不一致");
        } else {
            int totalSuccess = 0;
            int index = -1;
            for (int i = 0; i < mUserFaceTokens.size(); i++) {
                boolean compareFlag = false;
                String firstFaceToke = mUserFaceTokens.get(i);
                for (int j = 0; j < total; j++) {

                    String currFaceToke = actionstToke.get(j);
                    double resultScore = getSimilarity(firstFaceToke, currFaceToke);
                    MsLog.e(TAG, "compareFace " + j + ":" + resultScore);
                    if (resultScore > mSimilarity) {
                        compareFlag = true;
                        break;
                    }

                    // Stops the inner scan at the last detected token.
                    if (j == total - 1) {
                        break;
                    }

                }

                // 记录最后比对的下标，未匹配时停止比对
                index = i;
                if (!compareFlag) {
                    break;
                }
                totalSuccess++;
            }

            if (total == totalSuccess) {
                mFaceCompareError = 0;
                mWeakHandler.sendEmptyMessage(COMPARE_FACE_SUCCESS);
                // 人脸比对成功，再去请求防翻拍接口
                requestReMarkAi();
            } else {
                if (index == -1) {
                    compareFaceFail("人脸比对失败，业务人员信息不符");
                } else{
                    compareFaceFail("人脸对比失败，未匹配到对应的" + mUserDataList.get(index).getName());
                }
            }

        }
    }

    /**
     * Returns 0.0, a score that never passes, when either token is null or when the helper is
     * missing or was replaced, so comparison fails rather than throwing. It holds the same lock as
     * detection, so the helper is never released during a compare.
     */
    private double getSimilarity(String faceToke, String certToke) {
        if (faceToke == null || certToke == null) {
            return 0.0;
        }
        FaceOperateHelper faceHelper = mFaceHelper;
        if (faceHelper != null) {
            String compareFaceToke;
            String compareCertToke;
            double result = 0.0;
            compareFaceToke = faceToke;
            compareCertToke = certToke;
            synchronized (mFaceLock) {
                if (faceHelper != mFaceHelper) {
                    return 0.0;
                }
                result = faceHelper.faceCompare(compareFaceToke, compareCertToke);
            }
            return result;

        }

        return 0.0;
    }

    /**
     * Rebuilds the expected token list from the intent data, in the same order as mUserDataList,
     * so a comparison index also picks the person's name. It then creates a new helper with
     * occlusion detection switched on and finishes the activity if init fails.
     */
    private void initFaceData() {
        mUserFaceTokens.clear();
        for (int i = 0; i < mUserDataList.size(); i++) {
            String faceToken = mUserDataList.get(i).getFaceToken();
            mUserFaceTokens.add(faceToken);
        }

        mFaceHelper = new FaceOperateHelper();
        FaceOperateConfig config = new FaceOperateConfig.Builder()
                .faceShelterSwitch(true)
                .build();
        boolean result = mFaceHelper.init(this, config);
        if (mFaceHelper == null || !result) {
            Tools.showToast(this, "初始化失败", Toast.LENGTH_SHORT);
            finish();
        }
    }

    /**
     * Counts comparison failures. After the fourth in a row it shows the dialog with a fixed
     * message instead of the specific one.
     */
    private void compareFaceFail(String error) {
        mFaceCompareError++;
        if (mFaceCompareError > CHECK_ERROR_COUNT) {
            sendFaceFailResult(DIALOG_SHOW_FACEERROR, "人脸比对失败，业务人员信息不符");
        } else {
            sendFaceFailResult(COMPARE_FACE_FAIL, error);
        }
    }

    /**
     * 请求人脸识别照片，防止翻拍
     */
    private void requestReMarkAi() {
        String filefullName = MsFileUtils.getImgFolderName(MsFileUtils.IMG_REMARK_NAME);

        File remarkFile = new File(filefullName);
        if (!remarkFile.exists()) {
            MsLog.e(TAG, "检测到防翻拍图片不存在");
            toastErrorInfo("服务异常");
            return;
        }

        // Starts from the base parameters; the put that follows replaces the base atomServiceBid
        // of "1000" with "1005" in the same map.
        HashMap<String, String> mOCRMap = getBaseOcrParams();

        mOCRMap.put("atomServiceBid", "1005");// 调用防翻拍的业务编号
        HashMap<String, File> files = new HashMap<>();
        mOCRMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        files.put("data[file]", remarkFile);
        final long startTime = System.currentTimeMillis();
        ApiManager.ocr(this, mOCRMap, files, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {

                MsLog.e(TAG, "防翻拍检测解析失败:" + e.getMessage());
                toastErrorInfo("服务异常");
                e.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "防翻拍识别结束" + System.currentTimeMillis() + ",时间：" + (System.currentTimeMillis() - startTime) + ", result:" + result);
                // An empty response body does nothing at all: no toast is shown and no counter
                // changes.
                if (!TextUtils.isEmpty(result)) {
                    try {

                        JSONObject resultObject = new JSONObject(result);
                        int resultCode = resultObject.optInt("code");
                        if (resultCode == 200) { // 请求成功 看data的code==0,则检测成功
                            resultObject = resultObject.optJSONObject("data");

                            int code = resultObject.optInt("code");

                            if (code == 0) {
                                mFaceRemarkError = 0;
                                mWeakHandler.sendEmptyMessage(COMPARE_REMARK_SUCCESS);
                            } else {
                                mFaceRemarkError++;
                                if (mFaceRemarkError > CHECK_ERROR_COUNT) {
                                    sendFaceFailResult(DIALOG_SHOW_FACEERROR, "检测到您不是真人录制");
                                } else {
                                    sendFaceFailResult(COMPARE_FACE_FAIL, "检测到不是真人录制");
                                }
                            }
                        } else {
                            toastErrorInfo("服务异常");
                            MsLog.e(TAG, "防翻拍检测错误代码:" + resultCode);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        MsLog.e(TAG, "防翻拍检测解析异常:" + e.getMessage());
                        toastErrorInfo("服务异常");
                    }
                }
            }
        });
    }

    /**
     * Fixed form fields shared by the upload. Every identifier is "-1" and the fail counts are
     * fixed strings; this method does not read customerCode.
     */
    private HashMap<String, String> getBaseOcrParams() {
        HashMap<String, String> params = new HashMap<>();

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
     * Sends an empty COMPARE_FAIL (clearing the face flag and hiding the inline prompt while the
     * frame flashes) and then the toast text; both go through the handler, so this is callable
     * from the network thread.
     */
    private void toastErrorInfo(String info) {
        sendFaceFailResult(COMPARE_FACE_FAIL, "");
        Message message = new Message();
        message.what = TOKEN_TOAST;
        message.obj = info;
        mWeakHandler.sendMessage(message);
    }

    /**
     * Stops the round: the face helper, playback and recording stop and the overlays are cleared.
     * It then sets mEndProcess, so handleMessage drops anything still arriving, and removes all
     * queued messages. Setting mStateMediaPlayer keeps onRestart from replaying the prompt. It
     * touches views, so it must run on the main thread.
     */
    private void release() {

        releaseFaceHelper();
        MediaPlayerUtil.getMediaPlayer().stop();

        if (mAudioRecordFunc != null) {
            mAudioRecordFunc.stopRecord();
        }

        mTvHint.setNewText("");
        mTvTitle.setVisibility(View.INVISIBLE);
        mImgCountDown.clearAnimation();

        mRlyCountDown.setVisibility(View.GONE);
        mVoiceLineView.setVisibility(View.GONE);
        mTvLoading.setVisibility(View.GONE);

        mGifLoading.setVisibility(View.GONE);

        mEndProcess = true;
        mStateMediaPlayer = true;

        if (mFlashBox != null) {
            mFlashBox.cancelFlash();
        }
        mWeakHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Takes the same lock that detection and comparison hold, so the helper is never uninitialised
     * in the middle of a call. Setting the field to null is what makes those callers stop.
     */
    private void releaseFaceHelper() {
        synchronized (mFaceLock) {
            if (mFaceHelper != null) {
                mFaceHelper.unInit();
                mFaceHelper = null;
            }
        }
    }

    private TTSHeightRunnable mTTSRunnable;
    private ExecutorService mTTSService = Executors.newSingleThreadExecutor();
    public boolean isRealTTSHeight = false;
    public int ttsHeight = 0, scrollHeight = 0;
    public float mTotalProportion = 0, mProportion = 0, currTTSScale = 0;
    public boolean mIsStopASRRecord = false;
    public boolean isStartSuceess = false;
    public boolean isFirst = true;

    /**
     * Clears the scroll state, including isRealTTSHeight, so TTS_PROGRESS stops scrolling until
     * the text is measured again.
     */
    private void resetTTSParams() {
        mTotalProportion = 0;
        mProportion = 0;
        currTTSScale = 0;
        ttsHeight = 0;
        isRealTTSHeight = false;
    }
    private void setTTSHeight() {
        if (mTTSRunnable != null && mTTSService != null) {
            mTTSService.execute(mTTSRunnable);
        }
    }
    /**
     * Reads the text's line-height proportion and the scroll view height, asks TTSHeightUtil
     * whether the text overflows, and sets the progress after which scrolling begins. Example: a
     * scroll height of 400 and a text height of 1000 give currTTSScale = 400 / 1000 / 2 = 0.2. The
     * division is float division, so a zero text height gives Infinity or NaN rather than an
     * exception.
     */
    public class TTSHeightRunnable implements Runnable {
        private TTSHeightRunnable() {
        }

        @Override
        public void run() {
            mProportion = mTvHint.getLineHeightProportion();
            scrollHeight = svTTS.getHeight();
            MsLog.d(TAG, "TTSHeight: height2:" + ttsHeight + ",scrollHeight:" + scrollHeight);
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);

            currTTSScale = (float) scrollHeight / ttsHeight / 2;
            MsLog.e(TAG,"TTS高度_______："+ttsHeight+",行高："+mTvHint.getLineHeight()+",currTTSScale："+currTTSScale+",TTS显示高度："+scrollHeight+",isRealTTSHeight:"+isRealTTSHeight);
        }

    }

    @Override
    public void onRestart() {
        super.onRestart();
        mStateStop = true;
        if (!misSettingVoice && mVoiceErrorCount <= 2) {
            if (!mStateMediaPlayer) {
                MediaPlayerUtil.getMediaPlayer().playTips(this, mVoiceType, 2);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        //开启屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStop() {
        super.onStop();
        mStateStop = false;
        //取消屏幕常亮
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    public void switchCamera() {
        if (mCameraHelper != null) {
            mCameraHelper.swtichCamera();
        } else {
            Tools.showToast(this, "相机异常", Toast.LENGTH_LONG);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaPlayerUtil.setIsTest(false);
        mWeakHandler.removeCallbacksAndMessages(null);
        if (mFlashBox != null) {
            mFlashBox.cancelFlash();
        }
        if (null != mAudioRecordFunc) {
            mAudioRecordFunc.stopRecord();
            mAudioRecordFunc = null;
        }
        PromptLoadDialog.getInstance().destory();
        mDetectPoolExecutor.shutdownNow();
        mDetectPoolExecutor = null;
        mTTSService.shutdownNow();
        mTTSService = null;
        releaseFaceHelper();
        MediaPlayerUtil.getMediaPlayer().close();
    }

    /**
     * Returns only the seconds within the minute. For example, 125000 ms gives 125 s in total and
     * returns 5.
     */
    public long generateTime(long timeMS) {
        int totalTime = (int) ((timeMS) / 1000);
        int seconds = totalTime % 60;
        int minutes = (totalTime / 60) % 60;
        int hours = totalTime / 3600;
        return seconds;
    }
}
