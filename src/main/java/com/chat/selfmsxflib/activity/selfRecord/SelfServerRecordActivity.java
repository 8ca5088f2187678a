/*
 * Runs a self-service recorded session: it reads the order and user from the launching intent,
 * joins a chat room under a random six-digit room id, asks for screen capture once the room is
 * entered, then starts recording and lets ProcessManager walk the flow node by node. Each
 * ProcessManager callback shows its own UI (read-aloud script, ASR answer countdown, ID card
 * frame, PDF contract, question paper, signature) and hands the node to the presenter. Results
 * from the presenter and the SDK come back as numbered messages on mWeakHandler, so handMessage
 * applies them on the main thread, while mHandler carries the per-second timers. Shared flags such
 * as mIsStop, mStopCurrentProcess, isPlayTTS, isOpenPDF, isSignature and isIdcard decide whether a
 * finished prompt or answer may advance to the next node. releaseAll tears everything down once,
 * guarded by isDestory.
 */
package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import cn.tee3.avd.Device;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.Room;
import cn.tee3.avd.User;
import cn.tee3.manager.service.AVDManager;
import cn.tee3.manager.service.MeetingManager;
import cn.tee3.manager.service.RoomManager;
import cn.tee3.manager.view.T3VideoView;
import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.entity.AiLogRes;
import com.chat.selfmsxflib.entity.ProcessInfo;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.receiver.PhoneStateReceiver;
import com.chat.selfmsxflib.util.DeviceBrandTools;
import com.chat.selfmsxflib.util.ProgressView;
import com.chat.selfmsxflib.util.QuestionTTSUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.AnswerQaResponse;
import com.pelnerex.ai.commonlib.bean.FlowNodeListVo;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.bean.Paper;
import com.pelnerex.ai.commonlib.bean.PaperResponseBean;
import com.pelnerex.ai.commonlib.bean.QA;
import com.pelnerex.ai.commonlib.bean.QAData;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.module.UserModel;
import com.pelnerex.ai.commonlib.net.Md5Utils;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.ClickTimeUtil;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.PcmToWavUtil;
import com.pelnerex.ai.commonlib.utils.ScreenBrightUtils;
import com.pelnerex.ai.commonlib.utils.ScreenUtils;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.MsGifView;
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper;
import com.pelnerex.ai.commonlib.view.MultiMaskView;
import com.pelnerex.ai.commonlib.view.NetConnectDialog;
import com.pelnerex.ai.commonlib.view.PromptDialog;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.RecordingDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.localrec.lib.ChatManager;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.IChatEventHandler;
import com.pelnerex.localrec.lib.callback.IMediaDataCallback;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.NodeEntity;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessCallback;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.ProcessNodeV3;
import com.pelnerex.localrec.lib.model.PromptConfig;
import com.pelnerex.localrec.lib.model.VoiceTextData;
import com.pelnerex.localrec.lib.net.RemoteApiManager;
import com.pelnerex.localrec.lib.util.AudioRecorderUtils;
import com.pelnerex.localrec.lib.util.AudioSpeakerHelper;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;
import com.pelnerex.localrec.lib.view.NotNetDialog;
import com.pelnerex.localrec.lib.view.ReconnectDialogFragment;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifImageView;

/**
 * Screen for a self-service recording session. It acts as the contract view for
 * SelfRecordPresenter and as the RoomCallback, and it drives timers, countdowns and prompts
 * through mHandler.
 *
 * Drives the self-service recording flow. Each ProcessManager callback shows or skips one node
 * type and passes it to the presenter.
 *
 * Description : 录制主页面--vp页面
 *
 * Recording screen. It shows the live video, the PDF contract view with its read-aloud text and
 * the node progress bar. Presenter results come back through SelfRecordContract.View and room
 * events through RoomCallback. Most timed work is routed through mWeakHandler as numbered
 * messages.
 */
public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {
    private TextureView.SurfaceTextureListener mSurfaceTextureListener;
    // 屏幕x比例
    private float mWScale = 0.8f;
    // 屏幕y比例
    private float mHScale = 0.4f;
    // 屏幕x比例(释放摄像头使用)
    /**
     * 人像框宽度是屏幕的占比
     */
    private float mWScale2 = 0.8f;
    // 屏幕y比例(释放摄像头使用)
    /**
     * 人像框高度是屏幕的占比
     */
    private float mHScale2 = 0.26f;
    /**
     * Frame of the ID-card overlay in pixels, filled by initIdMaskViewParams from mWScale2,
     * mHScale2 and the screen size and passed to every showFloatRectBySize call for the ID card.
     */
    public int mMVTop2;
    public int mMVLeft2;
    public int mMVWidth2;
    public int mMVHeight2;
    //流水号
    private String mSerialNumber = "123456";
    /**
     * Set when an ASR node starts in showASRService and cleared by doByExecuteType, by message 13
     * and by startCurrentProcess; while set, an interruption restarts the previous process instead
     * of restarting everything except PDF and signature, and a background pause also stops the
     * running ASR.
     */
    private boolean mAsrProcess = false;
    //中断上一条播放逻辑
    //是否中断当前流程:点击按钮()，播报提示信息TTS
    private boolean mStopCurrentProcess = false;
    private UserInfo mUserInfo;
    /**
     * Becomes true on the first scroll event of a one-page document, so the reading countdown can
     * start without the user scrolling to the bottom.
     */
    private boolean mIsPDFOneCount = false;
    /**
     * True from a successful openPdf(File) until a tryStopPdfAudio callback in closePdf; while
     * set, nextNode and doByExecuteType do nothing and TTS progress drives the PDF subtitle view
     * instead of the main script.
     */
    private boolean isOpenPDF = false;
    private boolean mIsCloseCamera = false;
    /**
     * Set by playTips and cleared when a node's TTS starts or a play ends; while true, endPlayTTS
     * treats the finished audio as a prompt and routes it to failTTSPlayCompletion instead of
     * logging a completed node.
     */
    private boolean isPlayFailTTS = false;
    /**
     * Text returned to the caller as the "record_msg" extra by finish(int, Intent); error paths
     * overwrite it before showing their dialog so the caller sees the last reason.
     */
    private String mCallbackMsg = "业务办理失败";
    //是否播放virtual portrait 音频
    private boolean isPlayTTS = false;
    /**
     * While true, each local audio frame from the SDK is appended to the PCM answer file and fed
     * to silentDetection; startRemoteRecordASR sets it and stopRecordAudio, releaseAll and an
     * interrupted silentDetection clear it.
     */
    private boolean isAudio = false;
    /**
     * PCM answer file written during ASR; stopRecordAudio converts it into the WAV file that is
     * uploaded as the spoken answer.
     */
    private String audioPath = MsFileUtils.getAudioAnswerPcmFilePath();
    private String audioWAVPath = MsFileUtils.getAudioAnswerWavFilePath();
    /**
     * Opened by createAudioFile and closed and nulled by closeAsrFile; writeASRFile writes every
     * captured frame to it.
     */
    private FileOutputStream mAudioFOS = null;
    /**
     * Loudest absolute frame volume since the last reset; silentDetection and the QA volume
     * listener compare it against mVolume, the silence threshold that onCreate sets per device.
     */
    public double mMaxVolume = 0.0;
    public double mVolume = 25.0;
    private boolean mIsTest = false;
    private boolean mIsFaceDete = false;
    /**
     * Overwritten by the "isDebug" extra, which also defaults to true; when true onCreate runs
     * initDebug after everything else is set up.
     */
    private boolean mIsDebug = true;
    private boolean mFaceFramePrompt = false;
    /**
     * Set once the screen stream has been published and its bitrate configured in
     * setScreenBitrate.
     */
    public boolean isInitRecordSuccess = false;
    // 播放状态
    private int mPlayStatusValue = 85;
    /**
     * Becomes true once the SDK reports real playback progress; runTTSTimer stops simulating
     * progress as soon as it sees it, and startPlayTTS clears it for each new play.
     */
    private boolean isMediaPlayProgressNotify = false;
    //PDF所有内容自动播放完成
    private boolean isFinishPdfTTS;
    /**
     * Six random digits built in initT3SDK; used to enter the room and handed to the presenter and
     * to QuestionTTSUtils.
     */
    private String mRoomID;
    private String mOrderNumber;
    private String mProType;
    private String mProName;
    private String mProCode;
    private String mIdCardUserName;
    private String mParagraphCode;
    private String mProcessVersion;
    /**
     * Returned to the caller as the "style" extra; handleScreenRecordStopped sets it to 6.
     */
    private int mStyle = 1;
    private HorizontalScrollView mHorizontalScrollView;
    //问题ui
    public ViewGroup mVpTitle;
    private ImageView mBackView;
    public T3VideoView mTextureView;
    private TextView mTextTitle;
    private RelativeLayout mRlyVolume;
    private RelativeLayout mRlyANS;
    public RelativeLayout mRlBanner;
    //脸部 tts滚动
    private RelativeLayout mRlayoutTts;
    private TextView mTtsAnswer;
    private ViewGroup mBottomTtsLayout;
    private boolean isPause = false;
    private boolean isPublishedScreen;
    private boolean isSharedScreen;
    //脸部 pdf模式的 控件
    private ImageView ivTTSPlay;
    /**
     * Created in onCreate and nulled at the end of releaseAll; most callbacks that can fire after
     * release check it for null first.
     */
    private SelfRecordPresenter mSelfRecordPresenter;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Non-null while a screen-capture request has been issued or a share is running;
     * startLocalScreenSharing returns early while it is set and stopLocalScreenSharing clears it
     * so the next resume can ask again.
     */
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;
    private AudioSpeakerHelper mAudioSpeakerHelper;
    private File mAudioFile;
    private Animation mAnimation;
    /**
     * Guards the 10-second PDF reading countdown so it starts at most once per opened document,
     * although onPageScrolled fires many times.
     */
    private boolean isCountdown;
    private TTSHeightRunnable mTTSRunnable;
    private ScheduleUIRunnable mScheduleUIRunnable;
    private ASRRunnable mASRRunnable;
    private ImageRunale imageRunale;
    /**
     * True after startRecordSuccess and false again in releaseAll; message 13 only advances the
     * flow while recording is running.
     */
    private boolean isStartRecord = false;
    /**
     * Thread pools that exist until releaseAll shuts them down; mASRService runs ASRRunnable to
     * post ASR messages, and the single-thread mTTSService runs the script-height measurements one
     * after another.
     */
    private ScheduledExecutorService mScheduledUIService = Executors.newScheduledThreadPool(20);
    private ScheduledExecutorService mASRService = Executors.newScheduledThreadPool(20);
    /**
     * A single thread keeps the main-script and PDF-script height measurements in submission
     * order, since both write the same ttsHeight, mProportion and currTTSScale fields.
     */
    private ExecutorService mTTSService = Executors.newSingleThreadExecutor();
    //本地人脸人数
    private int mFaceNum = 1;
    private int mMaxFaceNum = 3;
    /**
     * Face frame geometry derived in initFaceView from the screen size.
     */
    private int mMVTop;
    private int mMVTextTop = 15;
    private int mMVLeft;
    private int mMVWidth;
    private int mMVHeight;
    //文档大小设置
    private float mMVTextSize = 14.0f;
    /**
     * Width and height in pixels of the result icon drawn by showRectResult on the mask view.
     */
    private int mMVImgWH = 60;
    private RelativeLayout mRlyCountDown;
    private TextView mTvCountDown;
    private ImageView mImgCount;
    private RelativeLayout mRlyLoading;
    private GifImageView mGifLoading;
    private Button mPDfCloseBtn;
    private LinearLayout mLlyBottom;
    //pdf
    private PDFView mPdfView;
    private LinearLayout mPdfLly;
    private ProgressDialog mProgressDialog;
    /**
     * Text of the exit confirmation shown by the back button and the back key.
     */
    private String mExitMsg = "业务正在办理中，退出将会丢失数据，您确定退出吗？";
    private VoiceLineView mVoiceLineView;
    /**
     * Prompt type of the last playTips call; when that audio ends failTTSPlayCompletion branches
     * on it: 1 restarts the answer countdown and ASR, 4 asks the user to answer, 16 applies
     * mExecuteType, 17 shows the PDF audio length and 18 restarts ID card detection.
     */
    private int mVoiceType;
    private FrameLayout mFl_container_qa;
    private TextView tv_error_prompt;
    /**
     * True while the signature dialog is up; nextNode and doByExecuteType refuse to advance while
     * it is set.
     */
    private boolean isSignature = false;
    //分享的id
    private String mScreenId;
    //播放视频
    private ProcessNodeV3.VirtualPortrait mVirtualPortrait;
    /**
     * True only when the process carries a virtual portrait with status 0 and both its start and
     * stop image files are on disk; every virtual portrait call checks it first.
     */
    private boolean mIsEnableVP = false;
    private int mVideoType;
    /**
     * Position code of the virtual portrait; 2 puts it on the right, any other value on the left.
     */
    private int mVirtualPortraitGravity = 1;
    /**
     * 是否正在进行身份证检测
     */
    public boolean mStartIdcard = false;
    //当前缩放头像框
    private boolean mIsZoomHead = false;
    /**
     * True while the video preview is shrunk for the PDF view; onTouch then lets touches through
     * and onConfigurationChanged reapplies the shrunken layout.
     */
    public boolean mTextureViewIsZoom;
    public int mScreenHeight;
    //屏幕
    public int mScreenWith;
    /**
     * Created lazily and shared by the QA layout and the PDF layout to give the preview rounded
     * corners.
     */
    public MyViewOutlineProvider myViewOutlineProvider;
    private String mUserId;
    //logo
    public ImageView mImgLogo;
    public boolean mIsStartScreenRecord;
    //AI主持人发言次数
    private int mAIReNum = 0;
    //virtual portrait
    private MsGifView mGifVirtualPortrait;
    /**
     * Registered in onCreate for call-state changes and unregistered in releaseAll.
     */
    public TelephonyManager mTelephonyManager;
    private int mDisplayRotation = 0;
    /**
     * True while the system screen-capture consent screen is shown; onPause returns early so that
     * this pause does not schedule the background stop.
     */
    private boolean mIsStartScreenRecordDialog = false;
    /**
     * isIdcard is true during ID card detection and isDownload is cleared when the PDF closes;
     * together with isOpenPDF and isSignature they block nextNode.
     */
    private boolean isIdcard = false;
    private boolean isDownload = false;
    private NetConnectDialog connectDialog;
    public static final String BROADCAST_ACTION_DISC = "com.chat.selfmsxflib.receiver.PhoneStateReceiver";
    private PhoneStateReceiver phoneStateReceiver;
    /**
     * Marks an ASR answer in progress outside the question paper; cleared whenever an ASR result,
     * timeout or interruption is handled.
     */
    private boolean isASR = false;
    private Size mPreviewSize;
    private Bitmap mPreViewBitmap;
    // 摄像头ID（通常0为后置摄像头，1为前置摄像头）
    private int mCurCameraId;
    //线程池
    private ThreadPoolExecutor detectPoolExecutor = new ThreadPoolExecutor(10, 50, 5000L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Set by removeDelayRunnable whenever a new prompt replaces the current audio; endPlayTTS
     * consumes it once so the end event of the replaced play does not complete the node.
     * startPlayTTS clears it again.
     */
    private boolean isRemoveDelayRunnable = false;
    /**
     * Posted by delayedEndPlayTTS; ends the play only when the presenter still reports playing, so
     * it does nothing if a real end event arrived first.
     */
    private Runnable mDelayedEndPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (mSelfRecordPresenter == null) {
                return;
            }
            MsLog.i(TAG, "onMediaPlay isPlay:" + mSelfRecordPresenter.isPlay());
            if (mSelfRecordPresenter.isPlay()) {
                endPlayTTS();
                isPlayFailTTS = false;
            }
        }
    };
    /**
     * True when a broadcast-mode-2 contract has no video URL; pdfDisplayEffectLogic then hides the
     * play button, overriding the broadcast mode.
     */
    private boolean notPdfPlayVideoUrl;
    /**
     * Six-second fallback timer for ASR, built by startASRTimer and discarded by stopASRTimer.
     */
    private TimerTask mASRTimerTask;
    private Timer mASRTimer;
    /**
     * Start of the current silence window; silentDetection stops ASR once the time since it
     * exceeds mStopRecordASRTime while no frame was loud.
     */
    public long mRecordASRTimer = 0L;
    /**
     * Time ASR capture began; silentDetection uses it to cap continuous speech at
     * mMaxStopRecordASRTime.
     */
    public long mRecordASRStartTimer = 0L;
    /**
     * True once a stop has been issued for the current ASR, so later frames, the timeout and the
     * error path do not stop it a second time.
     */
    public boolean mIsStopASRRecord = false;
    /**
     * Current silence window: 5000 ms right after capture starts, 1000 ms once the user has
     * spoken, and 6000 ms at the start of a question-paper answer.
     */
    public long mStopRecordASRTime = 2500L;
    /**
     * After this many milliseconds from capture start, a loud frame stops ASR even though the user
     * is still talking.
     */
    public long mMaxStopRecordASRTime = 4000L;
    public long mMinRecordTime = 1000L;
    /**
     * Capture start time, only logged in startRecordASR.
     */
    private long mASRCollectionTime = 0L;
    /**
     * Height in pixels of the script text, set by the TtsView height callback; scroll offsets are
     * computed as fractions of it.
     */
    public int ttsHeight = 0;
    // 明文、视频录制脚本空间高度
    public int scrollHeight = 0;
    // 判断ttsHeight是否有效
    public boolean isRealTTSHeight = false;
    /**
     * mProportion is one line's share of the text height; mTotalProportion adds one share each
     * time the TtsView reports an entered line and is added to the scroll fraction.
     */
    public float mTotalProportion = 0.0f;
    public float mProportion = 0.0f;
    // 当前缩放比例
    // 滚动条滚动比例
    public float currTTSScale = 0.0f;
    private ProgressView mProgressView;
    /**
     * Horizontal progress dialog with range 0 to 1000; refreshProgressDialog maps a 0 to 1
     * fraction onto that range.
     */
    private ProgressDialog uploadProgressDialog;
    //当前模式
    private int mExecuteType;
    private TtsView mTtsContextPdf;
    private ScrollView svTTSPdf;
    private ScrollView svTTS;
    // 视频录制脚本
    private TtsView mTtsContext;
    private int mBitmapOrientation = 0;
    private int mSensorOrientation = 0;
    /**
     * Formatted start time of the current prompt or script audio; tssPlayCompletion stores it as
     * the node's fix time and as the TTS attachment time.
     */
    private String mTtsPlayStartTime;
    private String mTtsPlayEndTime;
    //是否是订单修改
    private boolean isEditOrder = false;
    ///计时器
    private long startTime;
    private long endTime;
    /**
     * Zero until startRecordSuccess; start() returns early once it is positive so recording is
     * started only once, and the 60-second status report uses it as the start date.
     */
    private long startRecordTime;
    private long endRecordTime;
    /**
     * Incremented once per second by MSG_TIME from the start of recording.
     */
    private long mRecordSeconds;
    //消息处理对象
    private Handler mWeakHandler;
    /**
     * Fixed consent sentence kept as a constant.
     */
    private static final String SPEAK_INFO = "在智能视频过程中，请正对镜头，中途不要离开镜头拍摄范围，请问您是否同意？";
    private FlashBox flashBox;
    /**
     * Keys 1, 2 and 3 track the face hint, a failed face compare and a failed face check; the
     * flash box is cancelled only when all three are false, so one source clearing its flag does
     * not hide another's warning.
     */
    private SparseBooleanArray showFlashType = new SparseBooleanArray();
    /**
     * Screen-capture request code; startLocalScreenSharing and onActivityResult use the same
     * literal 1.
     */
    private static final int REQUEST_T3_MEDIA_PROJECTION = 1;
    private static final int REQUEST_MEDIA_PROJECTION = 2;
    /**
     * Result code for handing the session over to a human agent; the dialogs pass the same literal
     * 222 to finish.
     */
    public static final int RESULT_SELF_TO_REMOTE = 222;
    /**
     * Chooses the layout in getLayoutId; at its initial 1 the single-person layout is used.
     */
    private int mHandleNum = 1;
    /**
     * Ends the session as if screen recording were stopped; posted 10 seconds after onPause and
     * right away on a ringing or off-hook phone, and removed in onResume and in finish.
     */
    private Runnable finishRecordByBackground = new Runnable() {
        @Override
        public void run() {
            handleScreenRecordStopped();
        }
    };
    /**
     * Set by finish(int, Intent) so a later onPause does not schedule the background stop or
     * message 56.
     */
    private boolean mIsNormalExit = false;
    /**
     * Channel count and sample rate are copied from each captured audio frame and used by
     * stopRecordAudio for the WAV header.
     */
    private int mChannelCount;
    /**
     * mTTSFileLength is the length in ms used to turn a play position into a percentage;
     * mTTSDuration is the raw duration reported for the play, and progress notifications are
     * ignored while it is 0.
     */
    private long mTTSFileLength;
    private int mSampleRate;
    private long mTTSDuration;
    /**
     * Milliseconds of PDF audio counted down so far; message 58 adds 1000 on each tick.
     */
    private int mPdfAudioProportion = 0;
    /**
     * Playback position of the current audio in percent, 0 to 100; endPlayTTS uses it to tell an
     * early stop from a real end.
     */
    private float mPlayProgress;
    /**
     * True for a broadcast contract in mode 1; the subtitle is then spoken through playTips
     * instead of a downloaded audio file.
     */
    private boolean mediaTTSPlaySubtitle;
    //相机后台工作线程Handler
    //后台子线程
    private Handler mBackgroundHandler;
    //相机后台工作线程
    private HandlerThread mBackgroundThread;
    private ImageReader imageReader;
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private TextView mPDfAudioTime;
    /**
     * Time the last video frame was sent to face detection; frames arriving within mIntervalTime
     * of it are dropped.
     */
    private long mGetBitmapIntervalTime;
    /**
     * Id of a play that began while the flow was interrupted; endPlayTTS skips node completion
     * when the ending play has the same id.
     */
    private String mMediaStartId = "";
    //防止通知慢到来后，调用两次结束回调
    private String mMediaEndId = "";
    /**
     * Created on the first connectFailed event and reused afterwards.
     */
    private NotNetDialog notNetDialog;
    /**
     * Runs the per-second timers on the main looper of onCreate; unlike mWeakHandler it handles
     * messages in dispatchMessage after the default handling and it is nulled in releaseAll, so
     * senders that may run later check it first.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_PDF:
                    // Counts the reading countdown down once per second; at 10 the button shows
                    // 9s, 8s and so on, and at 0 it becomes clickable with the finished label.
                    mReadPdfSeconds--;
                    if (mReadPdfSeconds > 0) {
                        mPDfCloseBtn.setText(mReadPdfSeconds + "s");
                        mHandler.sendEmptyMessageDelayed(MSG_PDF, 1000);
                    } else if (mReadPdfSeconds == 0) {
                        mPDfCloseBtn.setBackgroundResource(R.drawable.sel_rec_btn_enable_true);
                        mPDfCloseBtn.setClickable(true);
                        mPDfCloseBtn.setText("完成阅读");
                    }
                    break;
                case MSG_TIME:
                    // Reposts itself every second until releaseAll clears this handler.
                    mRecordSeconds++;
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    break;
                case MSG_IMAGE:
                    // faceCompare reposts this code, so once sent it keeps running every
                    // mIntervalTime.
                    faceCompare();
                    break;
                case MSG_TEXT:
                    String s = (String) msg.obj;
                    svTTS.setVisibility(View.VISIBLE);
                    mTtsContext.setVisibility(View.VISIBLE);
                    // Only sets the script when it differs from what is shown, so repeated start
                    // events for the same text do not reset the view.
                    if (s != null && !s.equals(mTtsContext.getText().toString())) {
                        mTtsContext.setNewText(s);
                    }
                    closeAnimation();
                    break;
                case MSG_COUNTDOWN:
                    // Five-second answer countdown started by startCountDownAnimation; when it
                    // reaches 0 the countdown view is hidden and its animation stopped.
                    mCount--;
                    if (mCount > 0) {
                        mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                        mTvCountDown.setText(mCount + "");
                    } else {
                        mRlyCountDown.setVisibility(View.GONE);
                        mImgCount.clearAnimation();
                    }
                    break;
                case START_LOCAL_SCREENSHARING:
                    // Sent right after the room is entered, which opens the screen-capture consent
                    // screen.
                    startLocalScreenSharing();
                    break;
                case MONITOR_LOST_PERCENT:
                    monitorLostPercent();
                    break;
                case MSG_UPD_DZ:
                    // Reports the session as still running every 60 seconds, with the recording
                    // start and the current time.
                    updAndStop(false, "" + startRecordTime, System.currentTimeMillis() + "");
                    mHandler.sendEmptyMessageDelayed(MSG_UPD_DZ, 60 * 1000);
                    break;
            }
        }
    };
    /**
     * Contract node shown in the PDF view; set by showContract and cleared by closePdf. Subtitle,
     * broadcast mode and replay all read it.
     */
    private Node.Component pdfMediaNodeComponent;
    //录制是否终止
    /**
     * 中断状态了
     */
    private boolean mIsStop = false;
    //是否轮询面签结束状态
    private boolean mIsFinish = false;
    //localRecording
    private long localRecordingStartTime;
    /**
     * Order status sent by editOrderRequest: "1" while normal, "2" once a failure dialog, a failed
     * assessment or an abnormal destroy has marked the order.
     */
    private String mOrderStatus = "1";
    private int mFaceDeteNum = 0;
    /**
     * Set when the user switches to a human agent; releaseAll then skips the SDK release so the
     * connection can be reused by the caller.
     */
    private boolean isFinishSelfToRemote = false;
    /**
     * Maps display rotation to degrees: 0 to 90, 90 to 0, 180 to 270 and 270 to 180.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    /**
     * Extra order data from the intent; added to the quality request as JSON only when it has
     * entries.
     */
    private ArrayList<InterchangeBean> sInterchangeBeans;
    /**
     * True while the question paper runs; isQA reads it and many TTS and ASR paths switch behavior
     * on it.
     */
    public boolean isRunQA = false;
    /**
     * Commit status sent by editOrderRequest; failure paths set it to "4".
     */
    private String mOrderCommitStatusCode = "1";
    //遮罩层
    private MultiMaskView mMaskView;
    /**
     * Seconds left on the answer countdown; startCountDownAnimation resets it to 5.
     */
    private int mCount = 5;
    /**
     * 400 ms between frames passed to face detection, and the repeat period of faceCompare.
     */
    private long mIntervalTime = 400L;
    private ReconnectDialogFragment mReconnectDialogFragment;
    private TTSHeightRunnablePdf mTTSRunnablePdf;
    /**
     * Status passed to the presenter by updateQuality in releaseAll; stopRecord sets it to "1"
     * just before a successful release, otherwise it stays "2".
     */
    private String processStatus="2";
    private ViewGroup mPDfAudioRoot;
    //弹窗停留时间
    private int mToRemoteCountdown = 5;
    /**
     * Seconds left before the PDF can be closed; startCountDownTime sets it to 10 and MSG_PDF
     * decrements it.
     */
    private int mReadPdfSeconds;
    private MsxfChatSignatureWrapper<PeriodData.ContractSignNodeDetail.ContractSignRole> mMsxfChatSignatureWrapper;
    /**
     * An off-hook call posts the background stop; ringing is handled by the broadcast receiver
     * from addReceiver instead.
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "onCallStateChanged state: " + state + " incomingNumber: " + incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    mWeakHandler.post(finishRecordByBackground);
                    break;
                default:
                    break;
            }
        }
    };
    static {
        // Rotation-to-degrees table kept for camera orientation work.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }
    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    private final String TTSTAG = "MyTtsTag";
    private final int PREVIEW_WIDTH = 1280;
    private final int PREVIEW_HEIGHT = 720;
    /**
     * Codes for mHandler, kept apart from the small codes handled by handMessage; some callers
     * send the same numbers as literals (997, 995, 993, 992, 999, 998, 996, 111111).
     */
    private final int MSG_PDF = 997;
    private final int MSG_TIME = 998;
    private final int MSG_IMAGE = 999;
    private final int MSG_TEXT = 996;
    private final int MSG_COUNTDOWN = 995;
    private final int MSG_UPD_DZ = 111111;
    private final int START_LOCAL_SCREENSHARING = 993;
    private final int MONITOR_LOST_PERCENT = 992;
    private int mASRNum = 0;
    public boolean isDestory = false;
    /**
     * Same value as the case in handMessage that calls releaseAll.
     */
    public final int RELEASE = 1000;

    /**
     * Rounds the preview corners with a 15 px radius over a rectangle the size of the view's
     * on-screen visible area, so the clip follows what is visible.
     */
    public class MyViewOutlineProvider extends ViewOutlineProvider {

        private MyViewOutlineProvider() {

        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            Rect selfRect = new Rect(0, 0,
                    rect.right - rect.left - 0, rect.bottom - rect.top - 0);
            // The rectangle starts at 0,0 because outlines are in view coordinates; only the width
            // and height come from the global visible rect.
            outline.setRoundRect(selfRect, 15);
        }
    }

    /**
     * Measures the PDF subtitle view on the TTS thread; currTTSScale is half the ratio of viewport
     * to text height, e.g. a 300 px viewport over 1200 px of text gives 0.125, and progress beyond
     * it starts scrolling.
     */
    public class TTSHeightRunnablePdf implements Runnable {

        private TTSHeightRunnablePdf() {

        }

        @Override
        public void run() {
            mProportion = mTtsContextPdf.getLineHeightProportion();
            scrollHeight = svTTSPdf.getHeight();
            // 是否是真实数据
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);
            currTTSScale = (float) scrollHeight / ttsHeight / 2.0F;
        }
    }

    /**
     * Message payload posted from the ASR thread pool; run sends the fields set by the last
     * sendResult to mWeakHandler.
     */
    public class ASRRunnable implements Runnable {
        private int what;
        private String result;
        private int color;
        private int arg2;

        private ASRRunnable() {

        }

        /**
         * Only replaces what; color, result and arg2 keep the values from any earlier call.
         */
        private void sendResult(int what) {
            this.what = what;
        }

        private void sendResult(int what, int color, String result, int arg2) {
            this.what = what;
            this.color = color;
            this.result = result;
            this.arg2 = arg2;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = what;
            message.obj = result;
            message.arg1 = color;
            message.arg2 = arg2;
            mWeakHandler.sendMessage(message);
        }
    }

    /**
     * Same message-posting holder as ASRRunnable, used for UI commands.
     */
    public class ScheduleUIRunnable implements Runnable {
        private int what;
        private String result;
        private int color;
        private int arg2;

        private ScheduleUIRunnable() {

        }

        private void sendResult(int what) {
            this.what = what;
        }

        private void sendResult(int what, int color, String result) {
            sendResult(what, color, result, 0);
        }

        private void sendResult(int what, int color, String result, int arg2) {
            this.what = what;
            this.color = color;
            this.result = result;
            this.arg2 = arg2;
        }


        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = what;
            message.obj = result;
            message.arg1 = color;
            message.arg2 = arg2;
            mWeakHandler.sendMessage(message);
        }
    }

    /**
     * Sends the quality metadata of the order on a new thread: merchant, customer, order, product,
     * paragraph and video type, plus the node list as flowNodeInfo and, when present, the extra
     * order data. Called from startRecordSuccess and from startRecord when no video is recording.
     */
    private void addQualityExt() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();

                params.put("businessCode", ChatConfig.getMerchantCode(getApplicationContext()));
                params.put("customerSerialNumber", mSerialNumber);
                params.put("customerName", mUserInfo.getName());
                params.put("orderSerialNumber", mOrderNumber);
                params.put("doubleType", "2");
                params.put("productCode", mProCode);
                params.put("applicationChannel", "1");
                params.put("paragraphCode",mParagraphCode);
                params.put("videoSource", "0");
                params.put("videoType", "" + mVideoType);
                MsLog.d(TAG, "addQualityExt params " + new Gson().toJson(params));

                // Serializes the process node list as it stands at call time.
                List<FlowNodeListVo> flowNodeListVos = ProcessManager.getInstance().getProcess().nodeList;
                //设置flowNodeInfo
                params.put("flowNodeInfo", new Gson().toJson(flowNodeListVos));
                MsLog.d(TAG, "flowNodeInfo=" + new Gson().toJson(params));

                if (sInterchangeBeans != null && sInterchangeBeans.size() > 0) {
                    params.put("otherInfo", new Gson().toJson(sInterchangeBeans));
                }

                ApiManager.addQualityExtV3(getApplication(), params, false, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // Only checks that the response parses and has a code; a parse error
                            // is logged and nothing else happens.
                            jsonObject.getInt("code");
                        } catch (JSONException e) {
                            MsLog.e(TAG, "addQualityExt onSuccess:" + e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                        MsLog.e(TAG, "addQualityExt onFailure:" + e.getMessage());
                    }
                });
            }
        }).start();

    }

    /**
     * 增加广播接受
     */
    private void addReceiver() {
        // Registers the receiver once; onDestroy unregisters it.
        if (phoneStateReceiver == null) {
            phoneStateReceiver = new PhoneStateReceiver();
            IntentFilter phoneFilter = new IntentFilter();
            phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            phoneFilter.addAction("android.intent.action.PHONE_STATE");
            // 设置优先级
            phoneFilter.setPriority(1000);
            // 注册广播
            registerReceiver(phoneStateReceiver, phoneFilter);
            phoneStateReceiver.setPhoneStatus(new PhoneStateReceiver.PhoneStatusEvent() {
                @Override
                public void onPhoneStatusChange(int phoneState) {
                    Log.i(TAG, "RINGINGsChange :" + phoneState);
                    // A ringing state, or the value 88 from PhoneStateReceiver, ends the session
                    // through the background stop.
                    if (phoneState == TelephonyManager.CALL_STATE_RINGING| phoneState == 88) {
                        mWeakHandler.post(finishRecordByBackground);
                    }

                }
            });
        }
    }

    /**
     * Hides the answer and volume panels and stops the countdown rotation; used whenever an ASR
     * round ends or is ignored.
     */
    private void closeAnimation() {
        mRlyANS.setVisibility(View.GONE);
        mRlyVolume.setVisibility(View.GONE);
        mImgCount.clearAnimation();
    }

    /**
     * 关闭录音文件流
     */
    private void closeAsrFile() {
        // The null check makes repeated calls harmless; both the stream and the file reference are
        // cleared.
        if (mAudioFOS != null) {
            try {
                mAudioFOS.close();
            } catch (IOException e) {
                MsLog.e(TAG, "stopRecordAudio:" + e.getMessage());
            }
            mAudioFOS = null;
            mAudioFile = null;
        }
    }
    /**
     * Opens a fresh PCM stream for one ASR answer; FileOutputStream truncates any file already
     * there, so each answer starts empty. If opening fails mAudioFOS stays null and writeASRFile
     * logs the failing writes.
     */
    private void createAudioFile() {
        //初始化一下文件流，避免重复创建文件流
        closeAsrFile();
        // Creates the file first when missing; a failure here is only printed and opening the
        // stream is still tried.
        mAudioFile = new File(audioPath);
        if (!mAudioFile.exists()) {
            try {
                mAudioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            mAudioFOS = new FileOutputStream(mAudioFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the answer operation returned for a question: "4" ends with a failed assessment, "3"
     * shows the completion dialog and then continues the flow, any other value moves to the next
     * question with the returned score.
     */
    private void dealAnswerOperation(String result, AnswerQaResponse data) {
        switch (result) {
            case "4":
                if (QuestionDialog.getInstance().getFinishListener() != null) {
                    QuestionDialog.getInstance().getFinishListener().onFinishShulu();
                }
                break;
            case "3":
                CommonDialog.getInstance().showDialog(this, 2, "进入下个流程", "风险测评已完成，即将进入下个流程", "", "", "知道了", -1, -1, false, new CommonDialog.ConfirmListener() {
                    @Override
                    public void OnConfirmListener() {
                        if (QuestionDialog.getInstance().getFinishListener() != null) {
                            QuestionDialog.getInstance().getFinishListener().onComplete();
                        }
                    }

                    @Override
                    public void OnCancelListener() {

                    }

                });
                break;
            default:
                QuestionDialog.getInstance().gotoNextQa(data.getData().getScore() + "");
                break;
        }
    }


    /**
     * Runs on message 56 from onPause: marks the flow stopped in the activity and the presenter so
     * callbacks stop advancing, ends a running ASR and its timer, and stops audio.
     */
    private void dealRecordInBackground() {
        MsLog.e(TAG, "dealRecordInBackground");
        if (this.isFinishing()) {
            return;
        }

        mIsStop = true;
        mSelfRecordPresenter.setIsStop(true);
        mStopCurrentProcess = true;
        // Only an ASR node has capture to stop; stopping sets mIsStopASRRecord so the silence
        // detector does not fire again.
        if (mAsrProcess && null != mSelfRecordPresenter) {
            mIsStopASRRecord = true;
            mSelfRecordPresenter.stopASRRecord();
            stopASRTimer();
        }
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    /**
     * Hides the upload dialog only when it exists and is showing.
     */
    private void dismissUploadProgressDialog() {
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
    }

    /**
     * Stops both flash animations of the face warning box.
     */
    private void dissmissFaceHint() {
        flashBox.cancelFlash();
        flashBox.cancelFlashInner();
    }

    /**
     * 按执行类型处理：1 进入下一节点，2 重新开始上一流程，其余提示识别失败
     */
    private void doByExecuteType(int type) {
        // Clears the ASR flag first so a later interruption does not restart this ASR node.
        mAsrProcess = false;
        // A PDF or signature in front of the user owns the flow; their own completion advances it.
        if (isOpenPDF || isSignature) {
            return;
        }
        if (1 == type) {
            isASR = false;
            nextNode();
        } else if (2 == type) {
            // Type 2 replays the node before the ASR.
            ProcessManager.getInstance().reStartBeforeProcess();

        } else {
            // Any other type resets the retry count and ends the session with the ASR failure
            // text.
            mAIReNum = 0;
            runScheduledUIService(9, 0, getString(R.string.sel_rec_asr_failed), 0, 0);
        }
    }


    /**
     * 删除PDF目录并重新下载CA
     * @param path
     */
    private void downloadPriviewFile(String path) {
        // Deletes the cached folder of this PDF so downCA fetches a fresh copy.
        MsFileUtils.deleteFile(MsFileUtils.getPdfFolderName(path));
        mSelfRecordPresenter.downCA();
    }
    /**
     * Reports the final order state once, from releaseAll; orderState is derived from
     * mOrderStatus, "1" gives "0" and any other value gives "1". The response is only logged.
     */
    private void editOrderRequest(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("commitStatusCode", mOrderCommitStatusCode);
        hashMap.put("orderStatus", mOrderStatus);
        hashMap.put("orderState", (mOrderStatus.equals("1") ? "0" : "1"));
        hashMap.put("customerSerialNumber", mSerialNumber);
        ApiManager.editOrder(this, new Gson().toJson(hashMap), new OkHttpUtils.BaseCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                if (data != null) {
                    MsLog.d(TAG, "addAILog_onSuccess result:" + data.toString());
                } else {
                    MsLog.e(TAG, "addAILog_onSuccess 返回结果为空");
                }
            }
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "addAILog_onFailure result:" + e.toString());
            }
        });

    }
    /**
     * TTS 播放结束后的处理
     */
    private void endPlayTTS() {
        // Handles the end of any played audio. Outside the question paper it first fills the
        // script progress to 1.0.
        if (mSelfRecordPresenter == null) {
            return;
        }
        if(!isQA()){
            Message msg = new Message();
            msg.what = 21;
            msg.obj = "1.0";
            mWeakHandler.sendMessage(msg);
        }
        MsLog.d(TAG, "endPlayTTS isRemoveDelayRunnable:" + isRemoveDelayRunnable
                + ",isPlay:" + MediaPlayerUtil.getMediaPlayer().isPlaying()
                + ",isplay2:" + isPlayTTS
                + ",isPlayFailTTS:" + isPlayFailTTS
                + ",mStopCurrentProcess:" + mStopCurrentProcess
                + ",mPlayProgress:"+mPlayProgress);

        // Nothing is playing in the presenter's view, so this is a repeated or late end event.
        if(!mSelfRecordPresenter.isPlay()){
            return;
        }
        // 播放进度在 5 与 mPlayStatusValue 之间时只停止播放状态
        if(mPlayProgress > 5 && mPlayProgress < mPlayStatusValue){
            // A progress between 5 and mPlayStatusValue (85) means playback stopped early, e.g. at
            // 50 percent; only the play flag is cleared and the node does not advance. A real end
            // event sets the progress to 100 first.
            setIsPlay(false);
            return;
        }
        if(mSelfRecordPresenter == null) {
            return;
        }
        setIsPlay(false);
        // The end of a play replaced by a new prompt is consumed here once and otherwise ignored.
        if (isRemoveDelayRunnable) {
            isRemoveDelayRunnable = false;
            return;
        }


        if (ivTTSPlay.getVisibility() == View.VISIBLE) {

            ivTTSPlay.setSelected(false);
        }

        // In the question paper the QuestionTTSUtils listener decides what follows.
        if (isQA()) {
            QuestionTTSUtils.getInstance(this).runPlayTTSListener(true);
            return;
        }
        stopVP();

        // A prompt or an interruption ends in failTTSPlayCompletion, which branches on mVoiceType;
        // node script audio ends in tssPlayCompletion.
        if (isPlayFailTTS || mStopCurrentProcess) {
            failTTSPlayCompletion(mVoiceType);
        } else {
            // A play that began during an interruption and ends with the same id is not taken as
            // the end of the node's script.
            if (!TextUtils.isEmpty(mMediaStartId) && mMediaStartId.equals(mMediaEndId)) {
                // 有延时的 TTS ID 相同过滤掉
                MsLog.e(TAG, "延时ID--->" + mMediaStartId);
                return;
            }
            tssPlayCompletion();
        }
    }
    /**
     * 进入远程视频
     */
    private void enterRoom() {
        // Registers the raw media callbacks and enters the room with the preview view.
        imageRunale = new ImageRunale();
        ChatManagerSDK.getInstance().registerMediaCallbackEvent(new IMediaDataCallback() {
            @Override
            public void onLocalVideoDataCallback(VideoData videoData) {
                if (mIsStop) {
                    return;
                }
                // Throttles detection: with 400 ms, frames at 0, 100 and 450 ms send only the
                // first and last.
                if (System.currentTimeMillis() < mGetBitmapIntervalTime + mIntervalTime) {
                    return;
                }
                mGetBitmapIntervalTime = System.currentTimeMillis();
                // Each frame gets its own ImageRunale so a queued frame is not overwritten by the
                // next; detectPoolExecutor has 10 core threads and an unbounded queue, so it never
                // grows beyond those 10 and extra frames wait.
                if (mSelfRecordPresenter != null && mSelfRecordPresenter.isGetBitmap() && detectPoolExecutor != null && imageRunale != null) {
                    ImageRunale frameRunale = new ImageRunale();
                    frameRunale.setVideoInfo(videoData);
                    detectPoolExecutor.execute(frameRunale);
                }

            }

            @Override
            public void onRemoteVideoDataCallback(VideoData videoData) {
            }

            @Override
            public void onLocalAudioDataCallback(AudioData audioData) {
                // Audio is only kept while an answer is being captured; the frame's format is
                // remembered for the WAV conversion.
                if(isAudio){
                    mChannelCount = audioData.getChannels();
                    mSampleRate = audioData.getSamples();
                    writeASRFile(audioData.getData());
                    silentDetection(Tools.calculateVolume(audioData.getData()));
                }

            }

            @Override
            public void onRemoteAudioDataCallback(AudioData audioData) {

            }

            // Hides the face warning box if it is flashing when the SDK cancels data delivery.
            @Override
            public void onCancelDataCallback() {
                if(flashBox!=null && flashBox.isFlashing()){
                    flashBox.setVisibility(View.GONE);
                }
            }
        });

        MsLog.e(TAG,"开始进入房间");
        List<T3VideoView> videoViewList = new ArrayList<>();
        MeetingManager.VideoParams videoParams = new MeetingManager.VideoParams(mUserId,mIdCardUserName);
        mTextureView.setVideoParams(videoParams);
        videoViewList.add(mTextureView);
        MsLog.e(TAG, "roomId:" + mRoomID + ", userId:" + mUserId);
        // Static video name set before entering; the same value is sent again after a reconnect.
        ChatManager.VIDEO_NAME_VIDEO = "{\"video_name\":\"client-video\"}";
        // Room events come back through the handler registered in initT3SDK and through this
        // activity as RoomCallback.
        ChatManagerSDK.getInstance().enterRoom(this,mUserId + "", "",mRoomID,videoViewList,"",this);
    }
    /**
     * Sends the stored preview bitmap for face comparison and reposts MSG_IMAGE, repeating every
     * mIntervalTime until mHandler is cleared.
     */
    private void faceCompare() {
        mSelfRecordPresenter.faceCompare(mPreViewBitmap, 1280, 720);
        mHandler.sendEmptyMessageDelayed(999, mIntervalTime);
    }
    /**
     * Decides what follows the end of a prompt, by the type passed to playTips.
     */
    private void failTTSPlayCompletion(int voiceType) {
        Log.d("MyTtsTag","failTTSPlayCompletion"+voiceType);
        // Type 17, PDF audio, hides the play button and shows the full audio length.
        if (voiceType == 17) { // 17:PDF音频，隐藏播放按钮并显示时长
            Log.d("MyTtsTag","failTTSPlayCPDF"+voiceType);
            ivTTSPlay.setVisibility(View.GONE);
            ivTTSPlay.setSelected(false);
            // Milliseconds to mm:ss, e.g. 125000 ms gives 125 s, 2 minutes and 5 seconds, shown as
            // 02:05.
            int sec = (int) (mSelfRecordPresenter.getPdfAudioDuration() / 1000);
            int min = sec / 60;
            String prefix = "";
            if (min < 10){
                prefix = "0";
            }
            String strMin = prefix + min;

            sec = sec % 60;
            prefix = "";
            if (sec < 10){
                prefix = "0";
            }
            String strSec = prefix + sec;
            mPDfAudioTime.setText(strMin + ":" + strSec);
        } else if (voiceType == 18) {// 18:身份证
            // Type 18 follows the ID card result prompt: the card frame is drawn again and
            // detection restarts.
            mMaskView.showFloatRectBySize(mSelfRecordPresenter.isIdCardBack,3, Color.parseColor("#5a5a5a5a"),
                    Color.parseColor("#176CFF"),mMVLeft2,mMVTop2,mMVWidth2,mMVHeight2,10);

            mSelfRecordPresenter.againStartIdcard();
        }else {
            // Other types reset the script scroll state before branching.
            resetTTSParams();
            switch (voiceType) {
                case 4:
                    mTtsAnswer.setText("请回答：同意");
                    startCountDownAnimation();
                    startRecordASR();
                    break;
                case 1:
                    // Type 1 is a retry prompt; it restarts the countdown and ASR only when no
                    // interruption is active.
                    if (!mStopCurrentProcess) {
                        runScheduledService(15, 0, "", 0, 0);
                        startCountDownAnimation();
                        startRecordASR();
                    }
                    break;
                // Type 16 follows an ASR rule's guide text; its execute type is applied now.
                case 16:
                    doByExecuteType(mExecuteType);
                    break;
            }
        }
    }
    /**
     * 结束页面并返回结果
     * @param resultCode
     * @param intent
     */
    private void finish(int resultCode, Intent intent) {
        // Stop flags are set before the early return so repeated finish calls still halt
        // processing.
        mIsStop = true;
        mIsNormalExit = true;

        if (isFinishing() || isDestroyed()) {
            return;
        }

        // Cancels a pending background stop so it cannot fire after a normal finish.
        if (finishRecordByBackground != null) {
            mWeakHandler.removeCallbacks(finishRecordByBackground);
        }

        // With an intent the reason and style go back to the caller; without one only the code is
        // set.
        if(intent!=null){
            intent.putExtra("record_msg", mCallbackMsg);
            intent.putExtra("style",mStyle);
            setResult(resultCode, intent);
        }else{
            setResult(resultCode);
        }
        finish();
    }

    /**
     * Face frame from the screen size, e.g. on 1080 by 2340: width 864, height 936, left 54, top
     * 187.
     */
    private void initFaceView() {
        mMVWidth = (int) (mScreenWith * mWScale2);
        mMVHeight = (int) (mScreenHeight * mHScale);
        mMVLeft = (int) (mScreenWith * 0.1 / 2.0);
        mMVTop = (int) (mScreenHeight * 0.08);
        flashBox = (FlashBox) findViewById(R.id.flashBox);
        tv_error_prompt = (TextView) findViewById(R.id.tv_error_prompt);
    }

    /**
     * Linear interpolation keeps the countdown rotation at constant speed.
     */
    private void initAnimation() {
        mAnimation = AnimationUtils.loadAnimation(this, com.pelnerex.ai.audiorecordlib.R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
    }

    /**
     * Debug run: sets test flags and a fixed atom service code, then plays a local prompt with
     * type 1, so its end starts the answer countdown and ASR.
     */
    private void initDebug() {
        mTextTitle.setText("调试");
        mIsFaceDete = true;
        mIsTest = true;
        mSelfRecordPresenter.getProcessInfo().setAtomServiceCode("YZ000002");
        playTips("local_tts_004.wav", PromptConfig.PromptMap.get("local_tts_004.wav"), 1);
        mBottomTtsLayout.setVisibility(View.VISIBLE);
        ttsHeight = mTtsContext.getHeight();
        setTTSHeight();
    }

    /**
     * Copies the launch extras into fields and the presenter. Runs after initView and before
     * initT3SDK, which reads the user name from mUserInfo.
     */
    private void initParams() {
        Intent data = getIntent();
        UserModel userModel = data.getParcelableExtra("userInfo");
        mIsDebug = data.getBooleanExtra("isDebug", true);
        mSerialNumber = data.getStringExtra("serialNumber");
        mOrderNumber = data.getStringExtra("orderNumber");
        mFaceNum = data.getIntExtra("faceNum", 1);
        mProCode = data.getStringExtra("pro_code");
        mProName = data.getStringExtra("pro_name");
        mProType = data.getStringExtra("pro_type");
        mParagraphCode = data.getStringExtra("paragraphCode");
        mProcessVersion = data.getStringExtra("processVersion");
        mVideoType = data.getIntExtra("videoType", 2);
        // May be null when the extra is absent; addQualityExt checks before using it.
        sInterchangeBeans = getIntent().getParcelableArrayListExtra("otherInfo");

        mUserInfo = new UserInfo();
        mUserInfo.setSerialNumber(mSerialNumber);
        // The user model is passed even when null; user details are only filled when it is
        // present.
        mSelfRecordPresenter.setUserModel(userModel);
        if (userModel != null) {
            mUserInfo.setName(userModel.getUserName());
            mUserInfo.setIdCard(userModel.getCardNo());
            mUserInfo.setIdValidity(userModel.getCardValidity());
            mUserInfo.setPhone(MsSpUtils.get(this, "login_user_account"));
            MsLog.d(TAG, "人脸比对路径：" + userModel.getFaceCompareImg());
            mUserInfo.setHeadPath(userModel.getFaceCompareImg());
            mUserInfo.setSerialNumber(mSerialNumber);
            mUserInfo.setPhone(userModel.getPhoneNumber());
            mUserInfo.setBackFileId(userModel.getBackFileId());
            mSelfRecordPresenter.setFaceMatching(mUserInfo.getHeadPath());
        }

        // A missing or non-positive face count falls back to 1.
        if (mFaceNum < 1) {
            mFaceNum = 1;
        }
        mSelfRecordPresenter.setProCode(mProCode, mProName, mProType);
        mSelfRecordPresenter.setUserInfo(mUserInfo);
        mSelfRecordPresenter.setFaceNum(mFaceNum);
    }


    /**
     * Applies numbered messages from the presenter, SDK callbacks and timers on the main thread.
     */
    private void handMessage(Message msg) {
        // once stopped, only the PDF preview message (34) is still handled
        if (mIsStop) {
            // After a stop only message 34 still runs, so a contract that was already downloaded
            // can still be opened.
            if (msg.what != 34)
                return;
        }
        int curFlag = msg.what;
        switch (curFlag) {
            // arg2 picks the mask state: 1 draws the card frame, 2 shows success, 3 and 4 show
            // failure and retry, 5 and 6 show failure and speak a message.
            case 3: {
                // ID card / face recognition overlay on the mask view
                mMaskView.setVisibility(View.VISIBLE);
                if (msg.arg2 == 1) {
                    mMaskView.showFloatRectBySize(mSelfRecordPresenter.isIdCardBack, 3, Color.parseColor("#5a5a5a5a"), Color.parseColor("#176CFF"), mMVLeft2, mMVTop2, mMVWidth2, mMVHeight2, 10);
                } else if (msg.arg2 == 2) {
                    mMaskView.showRectResult(3, msg.arg1, true, mMVImgWH, mMVImgWH, msg.obj.toString(), -1, mMaskView.getTextSize(), mMVTextTop);
                } else if (msg.arg2 == 3 || msg.arg2 == 4) {
                    mMaskView.showRectResult(msg.arg2 == 3, 3, msg.arg1, false, mMVImgWH, mMVImgWH, msg.obj.toString(), -1, mMaskView.getTextSize(), mMVTextTop);
                    // Once the presenter reports an ID card timeout the failure stays on screen
                    // and no retry is scheduled.
                    if (mSelfRecordPresenter.isIdcardTimeout()) {
                        return;
                    }
                    // show the ID card frame again and restart recognition after a short delay
                    mMaskView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mMaskView.showFloatRectBySize(mSelfRecordPresenter.isIdCardBack, 3, Color.parseColor("#5a5a5a5a"), Color.parseColor("#176CFF"), mMVLeft2, mMVTop2, mMVWidth2, mMVHeight2, 10);
                                mSelfRecordPresenter.againStartIdcard();
                            } catch (Exception e) {
                            }
                        }
                    }, 2000);
                } else if (msg.arg2 == 5 || msg.arg2 == 6) {
                    // obj is "shown##spoken", e.g. "A##B" shows A on the mask and speaks B with
                    // type 18, whose end redraws the frame and restarts detection. The text must
                    // contain the separator.
                    String[] intent = msg.obj.toString().split("##");
                    String floor = intent[1];
                    String floor1 = intent[0];
                    mMaskView.showRectResult(msg.arg2 == 5, 3, msg.arg1, false, mMVImgWH, mMVImgWH, floor1, -1, mMaskView.getTextSize(), mMVTextTop);
                    playTips("", floor, 18);
                }
                break;
            }
            // Removes the ID card frame if one is drawn.
            case 4:
                if (mMaskView.getMODE_DRAW(3) != 0) {
                    mMaskView.dissmissFloatRec(3);
                }
                break;
            case 1000: {
                releaseAll();
                break;
            }
            // Face hint on; message 8 clears this source and hides the box only if no other source
            // is still active.
            case 7:
                showFlashType.put(1, true);
                showFaceHint(msg.obj, msg.arg1);
                break;
            case 8:
                showFlashType.put(1, false);
                if (!showFlashType.get(1, false) && !showFlashType.get(2, false) && !showFlashType.get(3, false)) {
                    dissmissFaceHint();
                }
                break;
            // Ends the session with the given text or a default failure text.
            case 9: {
                String toast = getString(R.string.sel_rec_business_faild);
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    toast = msg.obj.toString();
                showEndAlertDialog(toast);
                break;
            }
            // Sent after a successful ID card detection; the flow moves on.
            case 10: {
                ProcessManager.getInstance().doNextNode(true);
                break;
            }
            case 11: {
                MsLog.d(TAG, "QA_ERROR ,mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS + ",mIsStopASRRecord:" + mIsStopASRRecord);
                // An error is ignored unless a stop was issued for this ASR and no interruption or
                // playback is running, because those paths own the flow then.
                if (!mIsStopASRRecord || mStopCurrentProcess || isPlayTTS) {
                    closeAnimation();
                    return;
                }
                // The execute type travels in arg2 and is applied if the retries run out.
                mExecuteType = msg.arg2;
                isEndAsr((String) msg.obj);
                isASR = false;
                break;
            }
            case 12: {
                break;
            }
            // ASR passed: the retry count resets and the flow moves on while recording runs.
            case 13: {
                closeAnimation();
                mAsrProcess = false;
                MsLog.d(TAG, "ASR next ,mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS);
                if (mStopCurrentProcess || isPlayTTS) {
                    closeAnimation();
                    return;
                }
                mAIReNum = 0;
                if (isStartRecord)
                    ProcessManager.getInstance().doNextNode(true);
                isASR = false;
                break;
            }
            case 14: {
                // ASR result rule: play its guide text or execute its action
                closeAnimation();
                // Parses the matched rule; an empty guide text applies its execute type now,
                // otherwise the guide is spoken with type 16 and applied when it ends.
                if (mStopCurrentProcess)
                    return;
                isASR = false;
                String mask_result = (String) msg.obj;
                PeriodData.AsrNodeDetail.Rule listASRResult = new Gson().fromJson(mask_result, PeriodData.AsrNodeDetail.Rule.class);
                mExecuteType = listASRResult.executeType;
                if (TextUtils.isEmpty(listASRResult.guideLanguage)) {
                    doByExecuteType(mExecuteType);
                } else {
                    playTips(Md5Utils.md5(listASRResult.guideLanguage), listASRResult.guideLanguage, 16);
                }
                break;
            }
            case 16:
                LoadingDialog.getInstance().showDialog(this, "合同生成中...");
                break;
            case 17:
                onFileEnd();
                break;
            // Hard stop: halts the flow and audio before showing the end dialog.
            case 18: {
                mIsStop = true;
                mSelfRecordPresenter.setIsStop(true);
                MediaPlayerUtil.getMediaPlayer().stop();
                String toast = getString(R.string.sel_rec_business_faild);
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    toast = msg.obj.toString();
                showEndAlertDialog(toast);
                break;
            }
            // Sent by the 6-second ASR timer; if no stop was issued yet, ASR is marked stopped and
            // handled as an error through message 11, which passes its stop check.
            case 19: {
                if (!mIsStopASRRecord) {
                    MsLog.d(TAG, "ASR\u8bc6\u522b, \u97f3\u9891\u91c7\u96c6\u5931\u8d25\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    mIsStopASRRecord = true;
                    mRecordASRTimer = 0;
                    mMaxVolume = 0;
                    mWeakHandler.sendEmptyMessage(11);
                }
                break;
            }
            // Silence or time limit reached: capture is closed and converted to WAV, then the
            // question paper auto-submits, or the recorded answer goes to recognition with a
            // loading view unless the flow was interrupted.
            case 20:
                if (mSelfRecordPresenter != null) {
                    stopRecordAudio();
                    if(isQA()){
                        QuestionDialog.getInstance().autoAsr();
                    }else{
                        mSelfRecordPresenter.stopASRRecord();
                        MsLog.d(TAG, "STOP_ASR_RECORD ,mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS);
                        if (!mStopCurrentProcess) {
                            mSelfRecordPresenter.ocr();
                            startASRAnimation();
                        } else {
                            closeAnimation();
                        }
                    }
                }
                break;
            // Progress arrives as a fraction in text form, e.g. "0.516".
            case 21: {
                if (msg.obj != null)
                    setTTSProgress(Float.parseFloat(msg.obj.toString()));
                break;
            }
            // After signing: virtual portrait back, global AI on, signature wrapper and bitmap
            // released, next node.
            case 22: {
                startVP(0);
                LoadingDialog.getInstance().destory();
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.setGlobalAIEnabled(true);
                }
                if (mMsxfChatSignatureWrapper != null) {
                    mMsxfChatSignatureWrapper.release();
                    mMsxfChatSignatureWrapper = null;
                }
                if (mUserInfo != null) {
                    mUserInfo.setSignatureBitmap(null);
                }
                ProcessManager.getInstance().doNextNode(true);
                break;
            }
            case 23: {
                showFlashType.put(2, false);
                if (!showFlashType.get(1, false) && !showFlashType.get(2, false) && !showFlashType.get(3, false)) {
                    flashBox.cancelFlash();
                }
                break;
            }
            // Face compare failed: shows the text and flashes the box above the visible bottom
            // panel.
            case 24: {
                String toast = (String) msg.obj;
                showFlashType.put(2, true);
                tv_error_prompt.setText(toast);
                resetFlashBoxUI();
                flashBox.startFlash();
                break;
            }
            case 25: {
                isEndAsr();
                break;
            }
            case 26: {
                showEndAlertDialog(msg.obj.toString());
                break;
            }
            case 28: {
                showFlashType.put(3, false);
                if (!showFlashType.get(1, false) && !showFlashType.get(2, false) && !showFlashType.get(3, false)) {
                    flashBox.cancelFlash();
                }
                break;
            }
            // Face check failed; a missing or empty text falls back to a default.
            case 29: {
                showFlashType.put(3, true);
                String toast = msg.obj != null ? (String) msg.obj : "人像检测失败";
                if (TextUtils.isEmpty(toast)) {
                    toast = "人像检测失败";
                }
                tv_error_prompt.setText(toast);
                resetFlashBoxUI();
                flashBox.startFlash();
                break;
            }
            case 30:
                Tools.showToast(this, msg.obj.toString(), Toast.LENGTH_SHORT);
                break;
            case 31: {
                // The presenter asked to interrupt with this prompt audio and text.
                VoiceTextData voiceTextData = (VoiceTextData) msg.obj;
                String wavPath = voiceTextData.getVoicePath();
                String voiceContent = voiceTextData.getVoiceContent();
                stopCurrentProcess(wavPath, voiceContent);
                break;
            }
            case 32:
                startCurrentProcess();
                break;
            // The volume bar is drawn 10 lower than the measured value, e.g. 40 shows as 30.
            case 33: {
                int volume = msg.arg1 - 10;
                mVoiceLineView.setVolume(volume);
                break;
            }
            // Opens the downloaded contract unless a signature is being drawn.
            case 34: {
                LoadingDialog.getInstance().destory();
                if (mMsxfChatSignatureWrapper != null && mMsxfChatSignatureWrapper.isSigning())
                    return;
                String pdfPrth = msg.obj.toString();
                openPdf(pdfPrth);
                break;
            }
            case 56:
                dealRecordInBackground();
                break;
            // Contract could not be countersigned; ends with the given or default text.
            case 57: {
                String toast = getString(R.string.file_not_countersign);
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    toast = msg.obj.toString();
                showEndAlertDialog(toast);
                break;
            }
            case 58: {
                // countdown of the remaining PDF audio time, refreshed every second
                if (mSelfRecordPresenter != null) {
                    // Counts down while playing, or while below the duration and not paused; e.g.
                    // 65000 ms with 4000 counted moves to 5000 and shows 01:00. Once the count
                    // passes the duration the seconds turn negative and the loop stops with the
                    // button deselected.
                    long pdfAudioDuration = mSelfRecordPresenter.getPdfAudioDuration();
                    if (mSelfRecordPresenter.isPlay() || (mPdfAudioProportion < pdfAudioDuration && !mSelfRecordPresenter.isPause())) {
                        mPdfAudioProportion += 1000;
                        int remainSeconds = (int) ((pdfAudioDuration - mPdfAudioProportion) / 1000L);
                        int minutes = remainSeconds / 60;
                        String minuteText = (minutes < 10 ? "0" : "") + minutes;
                        int seconds = remainSeconds % 60;
                        String secondText = seconds < 10 ? "0" + seconds : "" + seconds;
                        if (seconds < 0) {
                            ivTTSPlay.setSelected(false);
                            return;
                        }
                        mPDfAudioTime.setText(minuteText + ":" + secondText);
                        mWeakHandler.sendEmptyMessageDelayed(58, 1000L);
                    } else if (mSelfRecordPresenter.isPause() && !mSelfRecordPresenter.isPlay()) {
                        ivTTSPlay.setSelected(false);
                    }
                }
                break;
            }
            // Next signer's turn after the previous signature was processed.
            case 59: {
                LoadingDialog.getInstance().destory();
                if (mMsxfChatSignatureWrapper != null) {
                    mMsxfChatSignatureWrapper.triggerNextSign();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Switches the screen to the question paper: records the first fix time, stops the virtual
     * portrait, hides the script and bottom bar, shrinks the preview next to the logo and shows
     * the banner.
     */
    private void initQAView(PaperResponseBean allIdCardResultBean, Paper paper) {

        //记录问答第一步时间
        QuestionDialog.fistFixTime = System.currentTimeMillis() + "";

        isRunQA = true;
        stopVP();

        //vp 放大
        mFl_container_qa = findViewById(R.id.fl_container_qa);
        // Sets the container's own layout params back unchanged before making it visible.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFl_container_qa.getLayoutParams();
        mFl_container_qa.setLayoutParams(lp);
        mFl_container_qa.setVisibility(View.VISIBLE);


        //隐藏tts
        mBottomTtsLayout.setVisibility(View.GONE);
        mLlyBottom.setVisibility(View.GONE);

        //头上第一个logo图标  隐藏
        mImgLogo.setVisibility(View.INVISIBLE);

        float pxDensity = getResources().getDisplayMetrics().density;

        // Preview box at 46 percent of screen width and 70 percent of that height, e.g. 496 by 347
        // on a 1080 wide screen.
        int textviewWidth = (int) (mScreenWith * 0.46f);
        int textviewHeight = (int) (textviewWidth * 0.7f);


        //用户采样头像布局控制
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textviewWidth, textviewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.vp_title);
        layoutParams.setMargins((int) (10 * pxDensity), (int) (10 * pxDensity), 0, 0);
        mTextureView.setLayoutParams(layoutParams);


        //logo
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(textviewWidth, (int) (textviewWidth * 0.71f));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.vp_title);
        layoutParams2.setMargins(0, (int) (10 * pxDensity), (int) (10 * pxDensity), 0);
        mImgLogo.setLayoutParams(layoutParams2);


        //放大banner
        mRlBanner = (RelativeLayout) findViewById(com.pelnerex.ai.commonlib.R.id.view_banner);
        RelativeLayout.LayoutParams bannerLp = (RelativeLayout.LayoutParams) mRlBanner.getLayoutParams();
        // Banner starts below the logo (71 percent of the preview width) plus the title height.
        bannerLp.topMargin = (int) (textviewWidth * 0.71f) + mVpTitle.getHeight();
        mRlBanner.setLayoutParams(bannerLp);
        mRlBanner.setVisibility(View.VISIBLE);


        // Rounded corners on the shrunken preview.
        if (myViewOutlineProvider == null) {
            myViewOutlineProvider = new MyViewOutlineProvider();
        }
        setTextureViewOutlineProvider(myViewOutlineProvider);


        QuestionTTSUtils.getInstance(this).setRoomId(mRoomID);

        showQuestion(allIdCardResultBean, paper);


        // Global AI prompts are turned off during the paper and back on in onComplete.
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setGlobalAIEnabled(false);
        }

    }
    /**
     * Registers the room event handler, creates the user and room ids and enters the room. Needs
     * mUserInfo from initParams.
     */
    private void initT3SDK() {

        MsLog.e(TAG, "initScreenSharing");
        MsLog.e(TAG, "registerChatEventHandler");
        ChatManagerSDK.getInstance().registerChatEventHandler(new IChatEventHandler() {

            // Room error: the reason is toasted on the UI thread and the session finishes with
            // result 1001.
            @Override
            public void onError(int code) {
                super.onError(code);
                mCallbackMsg = "加入房间失败";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showToast(SelfServerRecordActivity.this, mCallbackMsg, 1);
                    }
                });

                finish(Activity.RESULT_OK, new Intent().putExtra("record_result", 1001));
            }


            /**
             * 远程用户Id
             * @param userId
             * @param width
             * @param height
             * @param elapsed
             */
            @Override
            public void onFirstRemoteVideoFrame(int userId, int width, int height, int elapsed) {
                super.onFirstRemoteVideoFrame(userId, width, height, elapsed);
                MsLog.e("onFirstRemoteVideoFrame", "远程用户Id：" + userId);
            }


            /**
             * 媒体回调
             * @param playId
             * @param playEvent 0 开始，其他 结束
             */
            @Override
            public void onMediaPlayNotify(String mediaUri,String playId,String mediaInfo,int playEvent) {
                super.onMediaPlayNotify(mediaUri,playId,mediaInfo,playEvent);
                MsLog.i(TAG, "onMediaPlayNotify playEvent:" + playId + "  " + playEvent);
                //0 开始
                if (playEvent == 0) {
                    //中断播放逻辑时, 等当前id播放结束才播放新哥录音
                    if (mStopCurrentProcess) {
                        // A play started during an interruption records its id so endPlayTTS can
                        // recognise its end.
                        mMediaStartId = playId;
                    } else {
                        mMediaStartId = "";
                    }
                    setIsPlay(true);
                } else {//结束
                    // The end event sets progress to 100 so endPlayTTS takes it as a real end, not
                    // an early stop.
                    mPlayProgress = 100;
                    mMediaEndId = playId;

                    endPlayTTS();

                    isPlayFailTTS = false;
                }
            }


            //播放进度
            @Override
            public void onMediaPlayProgressNotify(int elapseTime) {
                super.onMediaPlayProgressNotify(elapseTime);

                // Progress only counts once the duration is known and playback is not paused; real
                // progress disables the simulated timer.
                if (mTTSDuration != 0 && mSelfRecordPresenter != null && !mSelfRecordPresenter.isPause()) {
                    isMediaPlayProgressNotify = true;
                    setTTSProgress(elapseTime);
                }
            }


            // connecting shows the reconnect dialog once, connected hides it and re-sends the
            // video and screen names, connectFailed shows a dialog whose confirm ends the session
            // with 1005.
            @Override
            public void onRetryRoomCallback(String status) {
                Log.e("111111111", "Room.ConnectionStatus===" + status);
                //重连
                if (!SelfServerRecordActivity.this.isFinishing() && !SelfServerRecordActivity.this.isDestroyed()) {
                    //重连中
                    if (Room.ConnectionStatus.connecting.name().equals(status)) {
                        if (mReconnectDialogFragment == null) {
                            mReconnectDialogFragment = new ReconnectDialogFragment();
                            mReconnectDialogFragment.setDialogWidth(mScreenWith * 9 / 10);
                            mReconnectDialogFragment.setCancelable(false);
                        }
                        // commitAllowingStateLoss allows adding the dialog even after the activity
                        // state was saved.
                        if (mReconnectDialogFragment.getDialog() == null || !mReconnectDialogFragment.getDialog().isShowing()) {
                            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(mReconnectDialogFragment, "");
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        //重连成功
                    } else if (Room.ConnectionStatus.connected.name().equals(status)) {
                        if (notNetDialog != null) {
                            notNetDialog.dismiss();
                        }
                        if (mReconnectDialogFragment != null) {
                            mReconnectDialogFragment.dismissAllowingStateLoss();
                        }

                        // Re-sends the video name because the stream was republished after
                        // reconnecting.
                        if (MeetingManager.getInstance().getMVideo().ispublishedLocalCamera()) {
                            String cameraId = MeetingManager.getInstance().getMVideo().getCurrentCameraId();
                            MeetingManager.getInstance().getMVideo().updateCameraData(cameraId, 0, "{\"video_name\":\"client-video\"}");
                        }
                        if (!TextUtils.isEmpty(mScreenId)) {
                            MeetingManager.getInstance().getScreen().updateScreenData(mScreenId, 0, "{\"video_name\":\"client-screen\"}");
                        }

                        //断网
                    } else if (Room.ConnectionStatus.connectFailed.name().equals(status)) {
                        if (notNetDialog == null) {
                            notNetDialog = new NotNetDialog(SelfServerRecordActivity.this);
                            notNetDialog.setClickCallback(new NotNetDialog.OnClickCallback() {
                                @Override
                                public void onCommit() {
                                    // Stops raw audio and video delivery before finishing.
                                    ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(false, false);//停止原始数据回调
                                    mCallbackMsg = "网络连接异常";
                                    finish(Activity.RESULT_OK, new Intent().putExtra("record_result", 1005));
                                }
                            });
                        }
                        if (!notNetDialog.isShowing()) {
                            notNetDialog.show();
                        }
                    }
                }


            }


            @Override
            public void onRoomSuccess(String room, int userId, int role) {
                super.onRoomSuccess(room, userId, role);
                MsLog.e(TAG, "进入房间成功");
                //进入房间，开始原始数据回调
                ChatManagerSDK.getInstance().setAudioAndVideoCallbackEnable(true, true);
                // Screen capture is requested right away and packet loss is checked once, 3
                // seconds later.
                mHandler.sendEmptyMessage(993);

                mHandler.sendEmptyMessageDelayed(992, 3000);

            }


            @Override
            public void onConnectionStateChanged(int newState, int reason) {
                super.onConnectionStateChanged(newState, reason);
            }

            @Override
            public void onLeaveRoom(String state) {
                super.onLeaveRoom(state);

            }


            @Override
            public void onUserOffline(int userId, int reason) {
                super.onUserOffline(userId, reason);

            }
        });
        // User id is the current milliseconds followed by a fixed suffix.
        mUserId = System.currentTimeMillis() + "" + "userAndroid";
        mIdCardUserName = mUserInfo.getName();
        Random random = new SecureRandom();
        // Six digits 0 to 9 concatenated as text, e.g. "048213"; leading zeros stay since each
        // part is appended as a string.
        mRoomID = random.nextInt(10) + "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);
        //进入房间
        enterRoom();


    }

    /**
     * Builds the runnables used by the posting pools and the TTS height pool; setTTSHeight and
     * setTTSPdfHeight do nothing until this has run.
     */
    private void initThread() {
        //定时任务 界面展示
        mScheduleUIRunnable = new ScheduleUIRunnable();
        //asr runnable
        mASRRunnable = new ASRRunnable();
        //TTS runnable
        mTTSRunnable = new TTSHeightRunnable();
        mTTSRunnablePdf = new TTSHeightRunnablePdf();

    }


    /**
     * Binds views and wires callbacks; needs the screen size and the presenter from onCreate. It
     * also initialises the presenter and requests the node list.
     */
    private void initView() {


        //人脸识别
        initFaceView();

        //虚拟人
        initVirtualPortraitView();


        //背景线程
        mBackgroundThread = new HandlerThread("CameraBackground");
        // Background HandlerThread stopped in stopBackgroundThread.
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());


        //问题标题
        mVpTitle = (ViewGroup) findViewById(R.id.vp_title);
        mBackView = (ImageView) findViewById(R.id.btn_back);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mPDfCloseBtn = findViewById(R.id.btn_close_pdf);
        mPDfCloseBtn.setOnClickListener(this);


        //tts
        mBottomTtsLayout = (ViewGroup) findViewById(R.id.bottom_tts_layout);
        mTtsContext = (TtsView) findViewById(R.id.tts_content);

        //字体颜色：重要词语-青色
        mTtsContext.setDyeingColor(TtsView.COLOR_SELECT);
        // Each entered line adds one line share to the scroll fraction; a new measured height
        // resets the shares and remeasures on the TTS thread.
        mTtsContext.setAttributeCallback(new TtsView.AttributeCallback() {
            @Override
            public void onEnter(float enterHeight) {
                mTotalProportion += mProportion;//0-1
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + enterHeight + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int calculatedHeight) {
                ttsHeight = calculatedHeight;
                mTotalProportion = 0;
                mProportion = 0;
                setTTSHeight();
            }
        });
        svTTS = (ScrollView) findViewById(R.id.svTTS);
        mTtsAnswer = (TextView) findViewById(R.id.tts_answer);

        mRlyANS = (RelativeLayout) findViewById(R.id.rly_ans);
        mImgCount = (ImageView) findViewById(R.id.img_countdown);
        mTvCountDown = (TextView) findViewById(R.id.tv_countdown);
        mRlyCountDown = (RelativeLayout) findViewById(R.id.rly_countdown);

        //voice line
        mRlyVolume = (RelativeLayout) findViewById(R.id.rly_volume);
        mVoiceLineView = (VoiceLineView) findViewById(R.id.lv_volume);
        //loading
        mRlyLoading = (RelativeLayout) findViewById(R.id.rly_loading);
        mGifLoading = (GifImageView) findViewById(R.id.gif_loading);
        // The loading image comes from getAsrLoadingGifId.
        mGifLoading.setImageResource(getAsrLoadingGifId());

        //问题node
        mHorizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.scrollView_node);
        mProgressView = (ProgressView) this.findViewById(R.id.pv_node);

        //bottom
        mLlyBottom = (LinearLayout) findViewById(R.id.lly_bottom);

        // 返回
        mBackView.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);


        // The node list result comes back through refreshNodeList.
        mSelfRecordPresenter.init();
        //拉取node集
        mSelfRecordPresenter.getNodeList();


        //pdf
        mPdfView = (PDFView) findViewById(R.id.pdfView);
        mPdfLly = (LinearLayout) findViewById(R.id.lly_pdf);
        mPDfAudioRoot = findViewById(R.id.pdf_audio_root);
        mPDfAudioTime = findViewById(R.id.pdf_audio_time);


        //蒙层
        mMaskView = (MultiMaskView) findViewById(R.id.maskView);
        mMaskView.initCanvas(mScreenWith, mScreenHeight);
        mMaskView.setTextSize(mMVTextSize);
        // The ID mask frame needs the screen size set earlier in onCreate.
        initIdMaskViewParams();

        mImgLogo = (ImageView) findViewById(R.id.img_logo);

        //转远程控制（按钮隐藏&展示）
        if (!SelfToRemoteUtil.getInstance().isYc()) {
            // Without remote service the button is hidden but keeps its click listener.
            findViewById(R.id.llToRemote).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.llToRemote).setOnClickListener(v -> onClickToRemote());


        //脸部
        ivTTSPlay = (ImageView) findViewById(R.id.id_tts_play_bt_iv);
        svTTSPdf = (ScrollView) findViewById(R.id.svTTS_pdf);
        mTtsContextPdf = (TtsView) findViewById(R.id.tts_content_pdf);
        mRlayoutTts = (RelativeLayout) findViewById(R.id.id_rl_tts_bg);
        //字体颜色：重要词语-青色
        mTtsContextPdf.setDyeingColor(TtsView.COLOR_SELECT);
        // Same line-share bookkeeping for the PDF subtitle, remeasured with the PDF runnable.
        mTtsContextPdf.setAttributeCallback(new TtsView.AttributeCallback() {
            @Override
            public void onEnter(float enterHeight) {
                mTotalProportion += mProportion;//0-1
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + enterHeight + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int calculatedHeight) {
                ttsHeight = calculatedHeight;
                mTotalProportion = 0;
                mProportion = 0;
                MsLog.d(TAG, "TTSHeight: ignoreEnterHeight" + calculatedHeight);
                setTTSPdfHeight();

            }
        });


    }
    /**
     * Enables the virtual portrait only when the process has one with status 0, its file list is
     * null or non-empty, and both image files exist.
     */
    private void initVirtualPortraitView() {
        mVirtualPortrait = ProcessManager.getInstance().getProcess().merchantVirtualPortraitParam;
        if (mVirtualPortrait != null && mVirtualPortrait.status == 0) {
            ArrayList fileList = mVirtualPortrait.fileList;
            if ((fileList == null || fileList.size() != 0) && new File(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_START_NAME).exists() && new File(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME).exists()) {
                mIsEnableVP = true;
                mGifVirtualPortrait = (MsGifView) findViewById(R.id.gif_virtual_portrait);
                mGifVirtualPortrait.setPlayAndStopFilePath(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_START_NAME, MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME);
                mVirtualPortraitGravity = mVirtualPortrait.position;
                //右边
                if (mVirtualPortraitGravity == 2) {
                    // Portrait box is 30 percent of the width and 19 percent of the height, e.g.
                    // 324 by 445 on 1080 by 2340, with a 5 dp margin on its side.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGifVirtualPortrait.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = ScreenUtils.dip2px(this, 5f);
                    params.width = Math.round(mScreenWith * 0.3f);
                    params.height = Math.round(mScreenHeight * 0.19f);
                    mGifVirtualPortrait.setLayoutParams(params);
                } else { //左边
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGifVirtualPortrait.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = ScreenUtils.dip2px(this, 5f);
                    params.width = Math.round(mScreenWith * 0.3f);
                    params.height = Math.round(mScreenHeight * 0.19f);
                    mGifVirtualPortrait.setLayoutParams(params);
                }

                mGifVirtualPortrait.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * 回答不了次数
     */
    private boolean isEndAsr() {
        // Before any stop was issued there is nothing to count, so the call reports done.
        if (!mIsStopASRRecord) {
            return true;
        }
        // Each failure counts; below SelfRecordPresenter.RE_FAIL_NUM a retry prompt of type 1 is
        // spoken and false is returned, at the limit the count resets and the session ends.
        mAIReNum++;
        //关闭动画
        closeAnimation();
        if (mAIReNum < SelfRecordPresenter.RE_FAIL_NUM) {
            //语音播报提示
            playTips("local_tts_001.wav", PromptConfig.PromptMap.get("local_tts_001.wav"), 1);
        } else {
            mAIReNum = 0;
            //识别失败次数过多，流程结束
            runScheduledUIService(9, 0, getString(R.string.sel_rec_asr_failed), 0, 0);
            return true;
        }
        return false;
    }

    /**
     * Ends the session as a stopped screen recording: style 6, an AI log entry, and result -1
     * (RESULT_OK) with record_result 1005. Used by background timeout and phone calls.
     */
    private void handleScreenRecordStopped() {
        MsLog.e(TAG, "doTimeOutInBackGround");
        mStyle = 6;
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.addAILog(2, "用户已停止屏幕录制", 1);
        }
        mCallbackMsg = "用户已停止屏幕录制";
        SelfServerRecordActivity.this.finish(-1, new Intent().putExtra("record_result", 1005));
    }

    /**
     * Confirm action of the network dialog: stops a running screen share, then closes the dialog.
     */
    private void stopSharingAndDismissDialog() {
        if (isSharedScreen) {
            stopLocalScreenSharing();
        }
        connectDialog.dismiss();
    }

    /**
     * Advances to the next node only when no PDF, ID card, download or signature step is active
     * and the flow is not stopped.
     */
    private void nextNode() {
        MsLog.d(TAG, "播放TTS完成 开始nextNode，" + " isOpenPDF:" +isOpenPDF + ",isASR:" +isASR + ",isIdcard:" +isIdcard + ",isDownload:" +isDownload + ",mIsStop:"+mIsStop + ",isSignature:" + isSignature);
        if (isOpenPDF || isIdcard || isDownload || isSignature) return;
        MsLog.d(TAG, "播放TTS完成 mIsStop:" + mIsStop);
        if (!mIsStop) {
            ProcessManager.getInstance().doNextNode(true);
        }
    }

    /**
     * Asks to switch to a human agent. When allowed, confirm finishes with 222 after storing the
     * current node name; the cancel button counts down 5, 4, 3, 2, 1 and then closes the dialog.
     * Otherwise an information dialog counts down on its confirm button.
     */
    private void onClickToRemote() {
        if (isFinishing()) return;
        if(SelfToRemoteUtil.getInstance().isAbleToRemote()) {
            RecordingDialog.getInstance().showDialog(this, false,
                    "转接提示", "请确认是否终止当前业务办理切换至人工服务？", "确认", "取消", false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {
                            SelfToRemoteUtil.getInstance().setTurnName(ProcessManager.getInstance().getCurrentNodeName());
                            isFinishSelfToRemote = true;
                            SelfServerRecordActivity.this.finish(222, new Intent());
                        }

                        @Override
                        public void OnCancelListener() {

                        }
                    });
            mToRemoteCountdown = 5;
            RecordingDialog.getInstance().getBt_cancel().setText("取消(" + mToRemoteCountdown + ")");
            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Counts only while the same dialog is still shown, checked by title, so a
                    // newer dialog stops the countdown.
                    if (RecordingDialog.getInstance().isShowing() && RecordingDialog.getInstance().getBt_cancel() != null && TextUtils.equals(RecordingDialog.getInstance().getTitle(), "转接提示")) {
                        mToRemoteCountdown--;
                        if (mToRemoteCountdown > 0) {
                            RecordingDialog.getInstance().getBt_cancel().setText("取消(" + mToRemoteCountdown + ")");
                            mWeakHandler.postDelayed(this, 1000);
                        } else {
                            RecordingDialog.getInstance().destory();
                        }
                    }
                }
            }, 1000);
        } else {
            RecordingDialog.getInstance().showDialog(this, true,
                    "非服务时间段", SelfToRemoteUtil.getInstance().getErrorMsg(), "确定", "取消", false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {

                        }

                        @Override
                        public void OnCancelListener() {

                        }
                    });
            mToRemoteCountdown = 5;
            RecordingDialog.getInstance().getBt_confirm().setText("确认(" + mToRemoteCountdown + ")");

            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RecordingDialog.getInstance().isShowing() && RecordingDialog.getInstance().getBt_confirm() != null && TextUtils.equals(RecordingDialog.getInstance().getTitle(), "非服务时间段")) {
                        mToRemoteCountdown--;
                        if (mToRemoteCountdown > 0) {
                            RecordingDialog.getInstance().getBt_confirm().setText("确认(" + mToRemoteCountdown + ")");
                            mWeakHandler.postDelayed(this, 1000);
                        } else {
                            RecordingDialog.getInstance().destory();
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * 展示pdf
     */

    private void pdfDisplayEffectLogic() {
        // Applies the contract's display options: subtitle text, play button per broadcast mode (1
        // hidden, 2 shown and selected), and hides the button when no video URL exists.
        if(pdfMediaNodeComponent == null) return;
        PeriodData.MediaNodeDetail detail = pdfMediaNodeComponent.periodData.mediaNodeDetail;
        int broadcastMode  = detail.broadcastMode;
        //同声传字
        if(detail.subtitleSwitch == 1){
            mRlayoutTts.setVisibility(View.VISIBLE);
            svTTSPdf.scrollTo(0,0);
            mTtsContextPdf.setNewText(pdfMediaNodeComponent.periodData.mediaNodeDetail.subtitleContent);
        }
        //播放模式
        if(broadcastMode == 1){
            ivTTSPlay.setVisibility(View.GONE);
            ivTTSPlay.setSelected(false);
        }else  if(broadcastMode == 2){
            ivTTSPlay.setVisibility(View.VISIBLE);
            ivTTSPlay.setSelected(true);
        }
        //pdf 无视频地址
        if(notPdfPlayVideoUrl) {
            ivTTSPlay.setVisibility(View.GONE);
            ivTTSPlay.setSelected(false);
        }

    }

    /**
     * 播放问答机器人的回答
     */


    private void playQuestionAnswerTTS(String content,String answerOperation,AnswerQaResponse answerQaResponse) {
        //播报完成后处理回答操作
        QuestionTTSUtils.getInstance(this).setOnPlayTTSListener(new QuestionTTSUtils.OnPlayTTSListener() {
            @Override
            public void onSuccessComplete() {
                dealAnswerOperation(answerOperation,answerQaResponse);
            }
            @Override
            public void onError() {

            }
        });
        // Utterance id is the text's hash; the listener was set first so its completion applies
        // the answer operation.
        QuestionTTSUtils.getInstance(this).initTTS(mSerialNumber, content.hashCode() + "", content, true);
        QuestionDialog.getInstance().bannerTTS(false,content);
    }
    /**
     * In server mode the presenter fetches the TTS; otherwise the node's local audio path plays.
     */
    private void playTTS(Node.Component component) {
        // The interrupt value is set before the download so later playTips calls pass their gate.
        if (MsSpUtils.getBoolean(this, "ms_sdk_is_server_record", false)) {
            MediaPlayerUtil.getMediaPlayer().setIsInterrupt(1);
            mSelfRecordPresenter.downTTS();
        } else {
            MediaPlayerUtil.getMediaPlayer().playTTS(component.path);
        }
    }

    /**
     * Plays a prompt with a type that decides what follows its end. Nothing plays when the player
     * reports no interrupt value.
     */
    private void playTips(String tips, String text, int type) {
        MsLog.d(TAG, "Interrupt:" + MediaPlayerUtil.getMediaPlayer().isInterrupt());
        if (!MediaPlayerUtil.getMediaPlayer().isInterrupt()) {
            return;
        }
        // Cancels a pending delayed end and marks the current play as replaced.
        removeDelayRunnable();
        if (DoubleRecordConfig.isServerRecord(this)) {
            if (mSelfRecordPresenter != null) {
                if (isFinishing() || isDestroyed())
                    return;
                // Server mode records the start time, the type and the prompt flag before the
                // presenter plays the text.
                mTtsPlayStartTime = Tools.getDateTime();
                MediaPlayerUtil.getMediaPlayer().setIsInterrupt(type);
                mVoiceType = type;
                isPlayFailTTS = true;
                mSelfRecordPresenter.playTips(text, type);
            }
        } else {
            MediaPlayerUtil.getMediaPlayer().playTips(tips, text, type);
        }
    }

    /**
     * Fraction times 1000 matches the dialog range, e.g. 0.5 gives 500.
     */
    private void refreshProgressDialog(double loadProgress) {
        if (uploadProgressDialog != null) {
            if (uploadProgressDialog.isShowing()) {
                uploadProgressDialog.setProgress((int) (loadProgress * 1000));
            }
        }
    }

    /**
     * Tears down everything once; isDestory blocks later calls.
     */
    private void releaseAll() {
        if (isDestory) return;

        isAudio = false;
        removeDelayRunnable();
        // Runs while the presenter is still set, since it is nulled further down.
        updateQuality();
        stopVP();
        mIsStop = true;
        isDestory = true;
        // Stops call-state notifications.
        if (mTelephonyManager != null) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setGlobalAIEnabled(false);
        }
        mMaskView.dissmissFloatRec(3);
        dissmissFaceHint();
        LoadingDialog.getInstance().destory();
        dismissUploadProgressDialog();
        if (mPdfView != null) {
            mPdfView.recycle();
            mPdfView = null;
        }
        isStartRecord = false;
        if (mHandler != null) {
            // Removes every pending timer message and drops the handler, so later sends through it
            // are skipped.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Pools are stopped and nulled; code that posts to them checks for null first.
        if (mTTSService != null) {
            mTTSService.shutdownNow();
            mTTSService = null;
            mTTSRunnable = null;
        }
        if (mASRService != null) {
            mASRService.shutdownNow();
            mASRService = null;
            mASRRunnable = null;
        }

        if (mScheduledUIService != null) {
            mScheduledUIService.shutdownNow();
            mScheduledUIService = null;
            mScheduleUIRunnable = null;
        }
        MediaPlayerUtil.getMediaPlayer().close();
        // Stops ASR and recording and releases the presenter before dropping it.
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.stopASRRecord();
            mSelfRecordPresenter.stopRecord();
            mSelfRecordPresenter.releaseMediaRecorder();
            mSelfRecordPresenter.release();
            mSelfRecordPresenter = null;
        }
        mMediaProjectionManager = null;
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
        stopASRTimer();
        mImgCount.clearAnimation();
        if (mAudioSpeakerHelper != null) {
            mAudioSpeakerHelper.reset();
        }
        // Order state is reported only once.
        if (!isEditOrder) {
            isEditOrder = true;
            editOrderRequest();
        }
        if (mProgressView != null) {
            mProgressView.close();
        }
        QuestionDialog.getInstance().destroy();
        QuestionTTSUtils.getInstance(this).setOnPlayTTSListener(null);
        if (detectPoolExecutor != null) {
            detectPoolExecutor.shutdownNow();
            detectPoolExecutor = null;
        }
        imageRunale = null;
        // Screen sharing may already be gone, so errors are swallowed.
        try {
            stopLocalScreenSharing();
        } catch (Exception e) {
        }
        ChatManagerSDK.getInstance().hungupAndFinish();
        // The SDK stays alive when switching to a human agent.
        if (!isFinishSelfToRemote) {
            ChatManagerSDK.getInstance().release();
        }
        if (mTextureView != null) {
            mTextureView.dispose();
            mTextureView = null;
        }
        // Closes the answer file and joins the background thread last.
        closeAsrFile();
        stopBackgroundThread();
    }

    /**
     * Cancels the delayed end and marks the running play as replaced, so its end event is skipped
     * once.
     */
    private void removeDelayRunnable() {
        isRemoveDelayRunnable = true;
        mWeakHandler.removeCallbacks(mDelayedEndPlayRunnable);
    }

    /**
     * Places the warning box above whichever bottom panel is visible: the PDF subtitle, the
     * script, or the bottom bar.
     */
    private void resetFlashBoxUI() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) flashBox.getLayoutParams();
        if (mRlayoutTts.getVisibility() == View.VISIBLE) {
            params.addRule(RelativeLayout.ABOVE, mRlayoutTts.getId());
        } else if (mBottomTtsLayout.getVisibility() == View.VISIBLE) {
            params.addRule(RelativeLayout.ABOVE, mBottomTtsLayout.getId());
        } else {
            params.addRule(RelativeLayout.ABOVE, mLlyBottom.getId());
        }
        flashBox.setLayoutParams(params);
    }

    /**
     * Clears the scroll bookkeeping so the next text is measured from zero.
     */
    private void resetTTSParams() {
        mTotalProportion = 0f;
        mProportion = 0f;
        currTTSScale = 0f;
        ttsHeight = 0;
        isRealTTSHeight = false;
    }

    /**
     * TTS 计时器
     */

    private void runTTSTimer(final int progress) {
        // Simulated progress every 200 ms until the duration or a real progress event; e.g. from
        // 1500 with a 3000 ms length it reports 1500, 1700 and so on up to 2900, eight steps.
        if (progress < mTTSDuration && !isMediaPlayProgressNotify) {
            setTTSProgress(progress);
            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runTTSTimer(progress + 200);
                }
            }, 200);
        }
    }

    /**
     * Answer capture for spoken questions: starts the PCM file and a volume listener with a
     * 6-second window.
     */
    private void setAnswerQuestionAutoASR() {
        if (mSelfRecordPresenter != null) {
            startRemoteRecordASR();
            // Both the recording start and the silence window start from now.
            mRecordASRStartTimer = mRecordASRTimer = System.currentTimeMillis();
            mMaxVolume = 0.0;
            mIsStopASRRecord = false;
            mStopRecordASRTime = 6*1000;
            mSelfRecordPresenter.setVolumRateListener(new AudioRecorderUtils.VolumeRateListener() {
                @Override
                public void updateVolumeRate(double volumePer, double volume) {
                    if (mIsStopASRRecord) {
                        return;
                    }
                    if (Math.abs(volume) > mMaxVolume) {
                        mMaxVolume = Math.abs(volume);
                    }
                    if (mMaxVolume < mVolume) {
                        // Auto-submit fires only once the window has been cut to 1000 ms, i.e.
                        // after the user spoke and then stayed below mVolume for more than a
                        // second; silence before speaking does not submit here.
                        if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime && mStopRecordASRTime == 1000) {
                            MsLog.d(TAG,"ASR识别 时间戳计算：" + System.currentTimeMillis() +", " + ( mRecordASRTimer + mStopRecordASRTime) + "_____________");
                            mRecordASRTimer = System.currentTimeMillis();
                            mMaxVolume = 0;
                            QuestionDialog.getInstance().autoAsr();
                        }
                    } else {
                        // A loud frame restarts a 1-second silence window.
                        mStopRecordASRTime = 1000;
                        mMaxVolume = 0.0;
                        mRecordASRTimer = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Keeps the activity flag and the presenter's play flag in step.
     */
    private void setIsPlay(boolean flag) {
        isPlayTTS = flag;
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setIsPlay(isPlayTTS);
        }
    }

    /**
     * Registers the node callbacks with ProcessManager; also called again after the question paper
     * finishes, and sets the remote TTS start listener.
     */
    private void setListener() {
        ProcessManager.getInstance().setProcessCallback(new ProcessCallback() {

            @Override
            public void broadcastTTS(String path, final Node.Component component, final Node node) {
                // Ignored once the flow is stopped or the node data is missing.
                if (mIsStop) {
                    return;
                }
                if (component == null || node == null) {
                    return;
                }
                if (mSelfRecordPresenter != null) {

                    // Clears the prompt state, hides the ASR views and sends progress 0 before the
                    // new script appears.
                    isPlayFailTTS = false;
                    mVoiceType = 0;
                    mTTSFileLength = 0;
                    mTTSDuration = 0;
                    svTTS.scrollTo(0, 0);
                    mRlyANS.setVisibility(View.GONE);
                    mVoiceLineView.setVisibility(View.GONE);
                    mRlyVolume.setVisibility(View.GONE);

                    mBottomTtsLayout.setVisibility(View.VISIBLE);
                    svTTS.setVisibility(View.VISIBLE);
                    resetTTSParams();
                    mTtsContext.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.what = 21;
                    message.obj = "0";
                    mWeakHandler.sendMessage(message);
                    mTtsContext.setNewText(component.periodData.ttsNodeDetail.screenContent);
                    mTextTitle.setText(node.nname);
                    mImgCount.clearAnimation();

                    isRealTTSHeight = false;
                    // The downloaded audio path is stored on the component before the presenter
                    // records it.
                    component.path = path;
                    mSelfRecordPresenter.setProcessInfo(component, node);

                    mTtsContextPdf.setNewText(component.periodData.ttsNodeDetail.screenContent);
                    mTtsPlayStartTime = Tools.getDateTime();
                    playTTS(component);

                }
            }

            @Override
            public void broadcastTTSAndAnswer(String path, final Node.Component component, Node node) {
                mTtsContext.setNewText(component.periodData.ttsNodeDetail.screenContent);
                mTextTitle.setText(node.nname);
                MediaPlayerUtil.getMediaPlayer().playTTS(path);
            }

            @Override
            public void broadcastTTSAndWord(String path, final Node.Component component, Node node) {
                mTtsContext.setNewText(component.periodData.ttsNodeDetail.screenContent);
                mTextTitle.setText(node.nname);
                MediaPlayerUtil.getMediaPlayer().playTTS(path);
            }

            // The presenter downloads the document; it comes back as message 34.
            @Override
            public void downCAFile(Node.Component component, Node node) {
                mSelfRecordPresenter.setProcessInfo(component, node);
                mSelfRecordPresenter.downCA();
            }

            @Override
            public void showQuestion(final Node.Component component, Node node) {
                LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "");
                //处理题库问题
                node.paper.customerSerialNumber = mSerialNumber;
                // Fetches a random question set for the paper; on failure or a non-200 code the
                // session ends.
                ApiManager.randomSelectQuestion(SelfServerRecordActivity.this, new Gson().toJson(node.paper), new OkHttpUtils.BaseCallback<QAData>() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        LoadingDialog.getInstance().destory();
                        showEndAlertDialog("获取题库信息失败");
                    }

                    @Override
                    public void onSuccess(QAData data) {
                        LoadingDialog.getInstance().destory();
                        if (data == null || !data.code.equals("200") || data.data == null || data.data.questions == null) {
                            showEndAlertDialog("获取题库信息失败");
                            return;
                        }

                        List<QA> questions = data.data.questions;
                        // A question starting with "[" loses every "[" in it, e.g. "[a[b" becomes
                        // "ab".
                        for (QA qa : questions) {
                            if (qa.questionContent.startsWith("[")) {
                                qa.questionContent = qa.questionContent.replace("[", "");
                            }
                        }
                        initQAView(data.data, node.paper);

                    }
                });
                mSelfRecordPresenter.setProcessInfo(component, node);
            }

            // ASR node: shows the default answer text, starts the countdown and capture.
            @Override
            public void showASRService(final Node.Component component, final Node node) {
                mAsrProcess = true;
                String defaultText = component.periodData.asrNodeDetail.defaultText;
                mTtsAnswer.setText(defaultText);

                startCountDownAnimation();

                runScheduledService(15, 0, "", 0, 0);
                mSelfRecordPresenter.setProcessInfo(component, node);
                startRecordASR();
            }

            // These node types need no screen here and advance at once.
            @Override
            public void showOCRService(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void showOCRBusService(Node.Component component, Node node) {
                Tools.showToast(SelfServerRecordActivity.this, "营业执照OCR对比", 1);
                ProcessManager.getInstance().doNextNode(true);
            }

            // ID card detection, front here and back below; the result comes through
            // idcardDetectSuccess or idcardDetectFail.
            @Override
            public void showIDCardFront(Node.Component component, Node node) {
                mBottomTtsLayout.setVisibility(View.INVISIBLE);
                mSelfRecordPresenter.setProcessInfo(component, node);
                mStartIdcard = true;
                isIdcard = true;
                MsLog.d(TAG, "showIDCardFront");
                mSelfRecordPresenter.idcardDetect(false);
            }

            @Override
            public void showIDCardBack(Node.Component component, Node node) {
                mBottomTtsLayout.setVisibility(View.INVISIBLE);
                mSelfRecordPresenter.setProcessInfo(component, node);
                mStartIdcard = true;
                isIdcard = true;
                MsLog.d(TAG, "showIDCardBack");
                mSelfRecordPresenter.idcardDetect(true);
            }

            // Signature node: a second call while signing is ignored.
            @Override
            public void signCustomName(Node.Component component, Node node) {
                if (mMsxfChatSignatureWrapper != null && mMsxfChatSignatureWrapper.isSigning()) {
                    return;
                }
                // Only the electronic contract type needs signatures; any other type advances
                // through message 22.
                if (1 == component.periodData.contractSignNodeDetail.signContent) { //电子合同类型
                    //校验有没有文件
                    if (component.periodData.contractSignNodeDetail.documentSign == 1 && TextUtils.isEmpty(component.periodData.contractSignNodeDetail.contractFileId)) {
                        // A document signature without a contract file ends the session.
                        mCallbackMsg = "文件不存在";
                        showEndAlertDialog(mCallbackMsg);
                        return;
                    }

                    //先校验是不是已经签名了
                    List<PeriodData.ContractSignNodeDetail.ContractSignRole> contractSignRoleList = component.periodData.contractSignNodeDetail.contractSignRoleList;
                    // If every role is already signed, or there are no roles, the node is done;
                    // one unsigned role opens the dialog.
                    if (contractSignRoleList != null && contractSignRoleList.size() > 0) {
                        boolean isNoSign = false;
                        for (PeriodData.ContractSignNodeDetail.ContractSignRole contractSignRole : component.periodData.contractSignNodeDetail.contractSignRoleList) {
                            if (contractSignRole.c_signState == 0) {
                                isNoSign = true;
                                break;
                            }
                        }
                        if (!isNoSign) {//都已签名
                            mWeakHandler.sendEmptyMessage(22);
                            return;
                        }
                    } else {
                        mWeakHandler.sendEmptyMessage(22);
                        return;
                    }
                } else {//非电子合同 直接下一步
                    mWeakHandler.sendEmptyMessage(22);
                    return;
                }
                mSelfRecordPresenter.setProcessInfo(component, node);
                // A fresh id is stored on the user for this signing.
                String uuid = UUID.randomUUID().toString();
                mUserInfo.setUuid(uuid);
                showSignatureDialog(component);
            }

            @Override
            public void signName(Node.Component component, Node node) {
                mSelfRecordPresenter.setProcessInfo(component, node);
            }

            // Flow finished: refresh progress, mark finished so interruptions no longer restart
            // it, and stop recording through startRecord.
            @Override
            public void finish() {// 展示结束
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.getNodeList();
                }
                mIsFinish = true;
                startRecord();
            }

            // Contract node: loading dialog, validation of the file fields, download, and choice
            // of how the text is read aloud.
            @Override
            public void showContract(final Node.Component component, final Node node) {
                if (mUserInfo != null) {
                    mUserInfo.setContractFileId("");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "文档加载中…");
                        }
                    }
                });
                mSelfRecordPresenter.setProcessInfo(component, node);
                if (TextUtils.isEmpty(component.periodData.mediaNodeDetail.fileUrl)) {
                    mCallbackMsg = "文档加载失败";
                    showEndAlertDialog(mCallbackMsg);
                    return;
                }
                if (TextUtils.isEmpty(component.periodData.mediaNodeDetail.fileId) || TextUtils.isEmpty(component.periodData.mediaNodeDetail.fileName)) {
                    mCallbackMsg = "文档加载失败";
                    showEndAlertDialog(mCallbackMsg);
                    return;
                }
                // Remembered for subtitle, broadcast mode and replay while the PDF is open.
                pdfMediaNodeComponent = component;
                mSelfRecordPresenter.setPdfDownloadState(1);
                downloadPriviewFile(component.periodData.mediaNodeDetail.fileName);
                mediaTTSPlaySubtitle = false;
                // Only quality type 3 sets up read-aloud; otherwise no audio state is changed.
                if (component.periodData != null && component.periodData.qualityType == 3) {
                    if (component.periodData.mediaNodeDetail != null) {
                        PeriodData.MediaNodeDetail mediaNodeDetail = component.periodData.mediaNodeDetail;
                        // isBroadCast 0: mode 1 plays nothing, mode 2 downloads the audio when a
                        // video URL exists and otherwise hides the play button.
                        if (mediaNodeDetail.isBroadCast == 0) {
                            if (mediaNodeDetail.broadcastMode == 1) {
                                //do nothing

                            } else if (mediaNodeDetail.broadcastMode == 2) {
                                if (!TextUtils.isEmpty(mediaNodeDetail.videoUrl)) {
                                    mSelfRecordPresenter.setPdfAudioDownloadState(1);
                                    mSelfRecordPresenter.downloadPdfAudio(component.periodData.mediaNodeDetail.videoFileId, null);
                                } else {
                                    notPdfPlayVideoUrl = true;
                                    mSelfRecordPresenter.setPdfAudioDownloadState(0);
                                }
                            }
                        } else {
                            // Broadcast on: mode 1 speaks the subtitle text (audio state 3), other
                            // modes download the audio when a URL exists.
                            if (mediaNodeDetail.broadcastMode == 1) {
                                mediaTTSPlaySubtitle = true;
                                mSelfRecordPresenter.setPdfAudioDownloadState(3);
                            } else {
                                if (!TextUtils.isEmpty(mediaNodeDetail.videoUrl)) {
                                    mSelfRecordPresenter.setPdfAudioDownloadState(1);
                                    mSelfRecordPresenter.downloadPdfAudio(component.periodData.mediaNodeDetail.videoFileId, null);
                                } else {
                                    notPdfPlayVideoUrl = true;
                                    mSelfRecordPresenter.setPdfAudioDownloadState(0);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void checkRemark(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void checkSignAction(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void contrastFace(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void frameDetection(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void checkTouchLight(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void stateChange(Node.Component component, boolean isSubNode) {
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.getNodeList();
                }
            }

            // Marks a finished node in the recording: fixLocation is milliseconds since
            // localRecordingStartTime, and the remark says passed when the node status is 2.
            @Override
            public void finishNode(Node.Component component, Node node) {//sdk某个环节上报
                HashMap<String, String> map = new HashMap<>();
                map.put("fixLocation", (System.currentTimeMillis() - localRecordingStartTime) + "");
                map.put("localRecordingStartTime", localRecordingStartTime + "");
                map.put("fixRemark", node.nname + (node.status == 2 ? "通过" : "失败"));

                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.startVideoMark(map);
                }
            }

            // The process ran past its node list; the session ends on the UI thread.
            @Override
            public void finishIndexOutOfBoundsException() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbackMsg = "流程异常";
                        showEndAlertDialog(mCallbackMsg);
                    }
                });
            }

        });
        // Remote TTS start goes through startPlayTTS with no script key, so no script message is
        // sent.
        QuestionTTSUtils.getInstance(this).setOnRemotePlayTTSListener(new QuestionTTSUtils.OnRemotePlayTTSListener() {
            @Override
            public void onStartPlay(int mVoiceType) {
                startPlayTTS(mVoiceType, "");
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Queues a main-script height measurement; skipped before initThread and after releaseAll.
     */
    private void setTTSHeight(){
        if (mTTSRunnable != null && mTTSService != null) {
            mTTSService.execute(mTTSRunnable);
        }
    }

    private void setTTSPdfHeight(){
        if (mTTSRunnablePdf != null && mTTSService != null) {
            mTTSService.execute(mTTSRunnablePdf);
        }
    }

    /**
     * Turns a play position in ms into percent, e.g. 1500 of 3000 gives 50; between 5 and 85,
     * unpaused and outside the PDF, playback is marked as running.
     */
    private void setTTSProgress(int progress){
        // Without a length no percentage can be computed.
        if (mTTSFileLength <= 0) {
            MsLog.e(TAG,"mTTSFileLength:"+mTTSFileLength);
            return;
        }
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setPdfCurrPlayedProportion(progress);
        }
        int mProgress = (int) (progress * 100/mTTSFileLength);
        if (mProgress > 5 && mProgress < mPlayStatusValue && mSelfRecordPresenter!= null && !mSelfRecordPresenter.isPause() && !isOpenPDF) {
            setIsPlay(true);
        }
        mPlayProgress = mProgress;
        if (!isQA()){
            Message message = new Message();
            message.what = 21;
            // Outside the question paper the fraction plus 0.016 is sent, e.g. 50 gives 0.516.
            message.obj = mPlayProgress / 100 + 0.016f + "";
            mWeakHandler.sendMessage(message);
        }
    }

    /**
     * Moves the PDF subtitle highlight; progress 1 marks the subtitle as fully read and anything
     * else clears that mark.
     */
    private void setTTSProgressPdf(float progress){
        if (progress == 1) {
            isFinishPdfTTS = true;
        }else {
            if (isFinishPdfTTS){
                isFinishPdfTTS = false;
            }
        }
        mTtsContextPdf.setProgress(progress);
        if (!isRealTTSHeight) {
            return;
        }
        if (progress > currTTSScale){
            // Scroll offset is the text height times the progress past the viewport share plus the
            // entered-line shares, e.g. 1200 × (0.5 − 0.125 + 0) = 450.
            int mScrollY = Math.round(Float.parseFloat(ttsHeight + "") * (progress - currTTSScale + mTotalProportion));
            if (mScrollY > 0){
                svTTSPdf.scrollTo(0, mScrollY);
            }
        }
    }

    /**
     * A null provider removes the outline; clipping is only switched on for a real provider.
     */
    private void setTextureViewOutlineProvider(ViewOutlineProvider provider){
        if (mTextureView != null) {
            mTextureView.setOutlineProvider(provider);
            if (provider != null) {
                mTextureView.setClipToOutline(true);
            }
        }
    }

    /**
     * Result dialog for a sound test: on success confirm starts recording, on failure confirm ends
     * with 1005 and everything is released at once.
     */
    private void showAlertDialog(boolean isSucc, String message) {
        if (isFinishing()) {
            return;
        }
        RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, false, "试音成功", message,
                "确定", "取消", false, new RecordingDialog.onRecordClickListener() {
                    @Override
                    public void OnConfirmListener() {
                        if (isSucc) {
                            startRecord();
                        } else {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }
                    }

                    @Override
                    public void OnCancelListener() {
                        finish(RESULT_OK, null);
                    }
                });
        if (!isSucc) {
            release();
        }
    }

    /**********************dialog & callback******************/
    private void showConfirmDialog(String text) {
        // Exit confirmation; confirm ends the session with record_result 1008.
        if (isFinishing()) {
            return;
        }
        RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, false, "视频认证", text,
                "确定", "取消", false, new RecordingDialog.onRecordClickListener() {
                    @Override
                    public void OnConfirmListener() {
                        mCallbackMsg = "您已取消办理，如需继续办理，请重试！";
                        finish(RESULT_OK, new Intent().putExtra("record_result", 1008));
                    }

                    @Override
                    public void OnCancelListener() {
                    }
                });
    }

    /**
     * Ends the session with a message; the order is marked failed even if a dialog is already
     * showing, and only one dialog is shown.
     */
    private void showEndAlertDialog(String text) {
        if (isFinishing()) {
            return;
        }
        mOrderCommitStatusCode = "4";
        mOrderStatus = "2";
        if (RecordingDialog.getInstance().isShowing()) {
            return;
        }
        mCallbackMsg = text;
        // With agent handover available the user may switch to a person, otherwise only an end
        // button is offered.
        if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
            RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, false, "温馨提示", text,
                    "转人工服务", "结束办理", false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {
                            SelfToRemoteUtil.getInstance().setTurnName(ProcessManager.getInstance().getCurrentNodeName());
                            isFinishSelfToRemote = true;
                            finish(222,new Intent());
                        }

                        @Override
                        public void OnCancelListener() {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }
                    });
            mToRemoteCountdown = 5;
            RecordingDialog.getInstance().getBt_cancel().setText("结束办理(" + mToRemoteCountdown + ")");
            // The end button counts down from 5 and ends the session with 1005 at zero, unless the
            // dialog was closed.
            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RecordingDialog.getInstance().isShowing() && RecordingDialog.getInstance().getBt_cancel() != null) {
                        mToRemoteCountdown--;
                        if (mToRemoteCountdown > 0) {
                            RecordingDialog.getInstance().getBt_cancel().setText("结束办理(" + mToRemoteCountdown + ")");
                            mWeakHandler.postDelayed(this, 1000);
                        } else {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }
                    }
                }
            }, 1000);
        } else {
            RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, true, "温馨提示", text,
                    "确定", null, false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }

                        @Override
                        public void OnCancelListener() {
                        }
                    });
        }
        // Recording stops right away; the dialog stays until the user or the countdown closes it.
        release();
    }

    private void showFaceHint(Object text, int faceNum) {
        // During ID card detection face hints are suppressed.
        if (mStartIdcard) {
            dissmissFaceHint();
        } else {
            int mGap = (int) (mScreenWith * 0.1) / 2;
            if (mFaceNum == 1) {
                int mTop = mMVWidth / 2;
            }
            resetFlashBoxUI();
            flashBox.startFlash();
            tv_error_prompt.setText(text.toString());
        }
    }

    /**
     * One dialog instance; single-button mode when no screen is shared.
     */
    private void showNetConnectDialog() {
        if (connectDialog == null) {
            connectDialog = new NetConnectDialog(this);
            connectDialog.setClickCallback(this::stopSharingAndDismissDialog);
        }
        if (!connectDialog.isShowing()) {
            connectDialog.setSingle(!isSharedScreen);
            connectDialog.show();
        }
    }

    /**
     * Shows the full PDF audio length as mm:ss and starts the per-second countdown (message 58)
     * after 2 seconds; does nothing for a zero length.
     */
    private void showPdfAudioDuration() {
        mPdfAudioProportion = 0;
        if (mSelfRecordPresenter.getPdfAudioDuration() > 0){
            int musicTime = (int)(mSelfRecordPresenter.getPdfAudioDuration()/1000);
            int minute = musicTime/60;
            String mMinite = minute <10 ? "0" + minute : "" + minute;
            int second = musicTime%60;
            String mSecond = second < 10 ? "0" + second : "" + second;
            mPDfAudioTime.setText(mMinite + ":" + mSecond);
            mWeakHandler.sendEmptyMessageDelayed(58,2000);
        }
    }

    /**
     * Starts a fresh question dialog and wires submission, answer grading, completion and audio
     * handling.
     */
    private void showQuestion(final PaperResponseBean paperResponseBean, final Paper paper) {
        //destory 原来的QuestionDialog
        QuestionDialog.getInstance().destroy();
        //设置试卷内容
        QuestionDialog.getInstance().setPaperResponseBean(paperResponseBean, paper);
        //设置开始答题
        QuestionDialog.getInstance().showDialog(SelfServerRecordActivity.this, mFl_container_qa, "2", new QuestionDialog.OnQueFinishListener() {
            @Override
            public void OnSubmitListener(int score) {
                MsLog.d("showQuestion", "OnSubmitListener" + score);
                LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "提交信息中...", false);
                // Submits the total score with the base parameters and the paper's score set; the
                // server content goes to commitQa, any failure calls commitQa with false.
                HashMap params = mSelfRecordPresenter.getBaseOcrParams();
                params.put("atomServiceBid", "1036");
                params.put("atomServiceCode", "YZ000036");
                params.put("corder", "0");
                params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                params.put("startTime", mSelfRecordPresenter.mStartRecordTime);
                params.put("fixTime", QuestionDialog.fistFixTime);
                params.put("userScore", score + "");
                params.put("scoreSet", new Gson().toJson(paper.scoreSet));
                ApiManager.ocr(SelfServerRecordActivity.this, params, null, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        Tools.showToast(SelfServerRecordActivity.this, "服务异常，请重试！", 0);
                        LoadingDialog.getInstance().destory();
                        if (!QuestionDialog.getInstance().isInit()) return;
                        QuestionDialog.getInstance().commitQa(false, null);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsLog.d("showQuestion", "ApiManager.ocr" + result);
                        LoadingDialog.getInstance().destory();
                        if (!QuestionDialog.getInstance().isInit()) return;
                        if (TextUtils.isEmpty(result)) {
                            Tools.showToast(SelfServerRecordActivity.this, "提交失败，请重试！", 0);
                            QuestionDialog.getInstance().commitQa(false, null);
                        } else {
                            try {
                                JSONObject object = new JSONObject(result);
                                int code = object.optInt("code");
                                if (code == 200) {
                                    String content = object.getJSONObject("data").getString("content");
                                    QuestionDialog.getInstance().commitQa(true, content);
                                } else {
                                    Tools.showToast(SelfServerRecordActivity.this, "提交失败，请重试！", 0);
                                    QuestionDialog.getInstance().commitQa(false, null);
                                }
                            } catch (JSONException e) {
                                Tools.showToast(SelfServerRecordActivity.this, "提交失败，请重试！", 0);
                                QuestionDialog.getInstance().commitQa(false, null);
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFinishShulu() {
                MsLog.d("showQuestion", "onFinishShulu");
                if (isFinishing())
                    return;

                // Failed assessment: order marked failed, dialog shown, recording released.
                mOrderCommitStatusCode = "4";
                mOrderStatus = "2";
                mCallbackMsg = "风险测评失败";
                PromptDialog.getInstance().showDialog(SelfServerRecordActivity.this, true, false, false, "风险测评失败", "您的风险测评结果，不符合当前业务", "知道了", null, true, new PromptDialog.PromptListener() {
                    @Override
                    public void OnConfirmListener() {
                        finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                    }

                    @Override
                    public void OnCancelListener() {

                    }
                });
                release();
            }

            @Override
            public void onComplete() {
                MsLog.d("showQuestion", "onComplete");
                // Restores the recording layout, turns global AI back on, registers the node
                // callbacks again and moves on.
                isRunQA = false;
                mBottomTtsLayout.setVisibility(View.VISIBLE);
                mLlyBottom.setVisibility(View.VISIBLE);
                mImgLogo.setVisibility(View.GONE);
                restoreRcordView();
                mFl_container_qa.setVisibility(View.GONE);
                mRlBanner.setVisibility(View.GONE);
                QuestionDialog.getInstance().destroy();
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.setGlobalAIEnabled(true);
                }
                setListener();
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void onQaDone(QA qa, String paperCode, String paperType) {
                MsLog.d("showQuestion", "onQaDone");
                // Paper type 1 shows a loading dialog while the answer is graded.
                if (TextUtils.equals(paperType, "1")) {
                    LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "", false);
                }
                PaperResponseBean paperResponseBean = new PaperResponseBean();
                paperResponseBean.questions = new ArrayList<>();
                paperResponseBean.questions.add(qa);
                paperResponseBean.paperCode = paperCode;
                paperResponseBean.paperType = paperType;
                HashMap params = mSelfRecordPresenter.getBaseOcrParams();
                params.put("atomServiceBid", "1036");
                params.put("atomServiceCode", "YZ000036");
                params.put("aiCombinationService", "asrWithPaper");
                params.put("corder", qa.num);
                HashMap<String, File> files = null;
                params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                File file = new File(MsFileUtils.getAudioAnswerWavFilePath());
                // Only paper type 2 with an existing WAV file uploads the spoken answer.
                if (TextUtils.equals(paperType, "2") && file.exists()) {
                    files = new HashMap<>();
                    files.put("data[file]", file);
                    params.put("data[sampleRate]", "1");
                    params.put("data[codec]", "2");
                }
                params.put("startTime", mSelfRecordPresenter.mStartRecordTime);
                params.put("fixTime", System.currentTimeMillis() + "");
                params.put("paperInfo", new Gson().toJson(paperResponseBean));
                MsLog.d(TAG, "combinationProcess:" + new Gson().toJson(params));
                ApiManager.combinationProcess(SelfServerRecordActivity.this, params, files, new OkHttpUtils.BaseCallback<AnswerQaResponse>() {
                    @Override
                    public void onFailure(Exception e) {
                        MsLog.d("showQuestion", "onFailure" + e.getMessage());
                        e.printStackTrace();
                        LoadingDialog.getInstance().destory();
                        if (!QuestionDialog.getInstance().isInit()) return;
                        if (QuestionDialog.getInstance().isSoundType) {
                            QuestionDialog.getInstance().reAnswerCurrentQa();

                        }
                    }

                    @Override
                    public void onSuccess(AnswerQaResponse answerQaResponse) {
                        LoadingDialog.getInstance().destory();
                        if (!QuestionDialog.getInstance().isInit()) return;
                        // A cancelled question leaves one stale response to be dropped here.
                        if (QuestionDialog.getInstance().isCancelCallBack) {
                            QuestionDialog.getInstance().isCancelCallBack = false;
                            return;
                        }
                        if (answerQaResponse.getCode() == 200 && answerQaResponse.getData() != null) {
                            QuestionDialog.getInstance().setUserAnswer(answerQaResponse.getData().userAnswer, answerQaResponse.getData());
                            String answerOperation = answerQaResponse.getData().getAnswerOperation();
                            String isSpeech = answerQaResponse.getData().isSpeech;
                            String answerSpeechContent = answerQaResponse.getData().answerSpeechContent;
                            // An empty operation counts as "1".
                            if (TextUtils.isEmpty(answerOperation)) {
                                answerOperation = "1";
                            }
                            // Operation "2" asks to answer again for spoken papers and moves on
                            // for others.
                            if (TextUtils.equals(answerOperation, "2")) {
                                MsLog.d("showQuestion", "ApiQaDone 2");
                                if (QuestionDialog.getInstance().isSoundType) {
                                    QuestionDialog.getInstance().reAnswerCurrentQa();
                                } else {
                                    QuestionDialog.getInstance().gotoNextQa(answerQaResponse.getData().getScore() + "");
                                }
                            } else {
                                MsLog.d("showQuestion", "ApiQaDone 1");
                                // A spoken paper with speech enabled reads the reply first and
                                // applies the operation when it ends.
                                if (QuestionDialog.getInstance().isSoundType && TextUtils.equals(isSpeech, "1")) {
                                    playQuestionAnswerTTS(answerSpeechContent, answerOperation, answerQaResponse);
                                } else {
                                    dealAnswerOperation(answerOperation, answerQaResponse);
                                }

                            }
                            QuestionDialog.getInstance().reSetBtn(answerOperation);
                        } else {
                            MsLog.e(TAG, "combinationProcess result error:" + new Gson().toJson(answerQaResponse));
                            // A non-200 code or missing data asks for the answer again.
                            QuestionDialog.getInstance().reAnswerCurrentQa();
                        }
                    }
                });
            }
        });
        QuestionDialog.getInstance().setOnUserOperateListener(new QuestionDialog.OnUserOperateListener() {
            @Override
            public void onPlaySound(String questionContent, String questionId, boolean isSound) {
                MsLog.d("selRecordAct", "onPlaySound");
                QuestionDialog.getInstance().setNotClickBtn();
                // After a question is read aloud, capture starts automatically unless the question
                // was cancelled meanwhile.
                QuestionTTSUtils.getInstance(SelfServerRecordActivity.this).setOnPlayTTSListener(new QuestionTTSUtils.OnPlayTTSListener() {
                    @Override
                    public void onSuccessComplete() {
                        MsLog.d("selRecordAct", "onSuccessComplete" + QuestionDialog.getInstance().isCancelCallBack);
                        if (QuestionDialog.getInstance().isCancelCallBack) {
                            QuestionDialog.getInstance().isCancelCallBack = false;
                            return;
                        }
                        //播放完毕自动开启ASR
                        setAnswerQuestionAutoASR();
                        mSelfRecordPresenter.recordASR();
                        QuestionDialog.getInstance().bannerRecordVoice();

                    }

                    @Override
                    public void onError() {

                    }
                });
                QuestionTTSUtils.getInstance(SelfServerRecordActivity.this).initTTS(mSerialNumber, questionId, questionContent, true);
                QuestionDialog.getInstance().bannerTTS(isSound, null);
            }

            // Going back stops ASR and any question audio.
            @Override
            public void onClickFront() {
                MsLog.d("selRecordAct", "onClickFront");
                mSelfRecordPresenter.stopASRRecord();
                QuestionTTSUtils.getInstance(SelfServerRecordActivity.this).stop();

            }

            @Override
            public void onStartAsr() {
                MsLog.d("selRecordAct", "ttsOnStartAsr");
                //用于判断是否回调语音识别判断
                mIsStopASRRecord = true;
                mSelfRecordPresenter.stopASRRecord();
                QuestionDialog.getInstance().bannerASR();


            }
        });
        // The banner view shows reading, recording and recognising states.
        QuestionDialog.getInstance().setBannerView(mRlBanner);
        if (TextUtils.equals(paperResponseBean.paperType, "2")) {
            ArrayList list = new ArrayList<>();
            for (QA qa : paperResponseBean.questions) {
                list.add(qa.questionContent);
            }
        }
    }

    private void showUploadProgressDialog() {
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new ProgressDialog(this);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
            uploadProgressDialog.setProgressNumberFormat("");
            uploadProgressDialog.setMessage("上传合成中...");
            // Range 0 to 1000 matches refreshProgressDialog.
            uploadProgressDialog.setMax(1000);
            uploadProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
            uploadProgressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        }
        if (!uploadProgressDialog.isShowing()) {
            uploadProgressDialog.show();
        }
    }

    /**
     * Voice activity check run for each captured frame.
     */
    private void silentDetection(double volume) {
        // During an interruption capture stops once, through message 20.
        if (mStopCurrentProcess) {
            mIsStopASRRecord = true;
            if (mASRRunnable != null && mASRService != null) {
                if (isAudio) {
                    isAudio = false;
                    mIsStopASRRecord = true;
                    mASRRunnable.sendResult(20);
                    mASRService.execute(mASRRunnable);
                }
            }
            return;
        }
        if (!mIsStopASRRecord) {
            if (Math.abs(volume) > mMaxVolume) {
                mMaxVolume = Math.abs(volume);
            }
            // Each frame updates the volume bar through message 33.
            Message message = new Message();
            message.what = 33;
            message.arg1 = (int)volume;
            mWeakHandler.sendMessage(message);
            // Quiet frames: once the window (5000 ms at start, 1000 ms after speech) has passed,
            // ASR stops. With mVolume 25, a loud frame at 2 s followed by silence stops it at
            // about 3 s.
            if (mMaxVolume < mVolume) {
                if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime) {
                    MsLog.d(TAG, "ASR识别 时间戳计算：" + System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) + "_____________");
                    if (mIsStopASRRecord) return;
                    mIsStopASRRecord = true;
                    mRecordASRTimer = System.currentTimeMillis();
                    mMaxVolume = 0; // 发送值后需要重新计算最大值
                    if (mASRRunnable != null && mASRService != null) {
                        mASRRunnable.sendResult(20);
                        mASRService.execute(mASRRunnable);
                    }
                }
            } else if (System.currentTimeMillis() > mRecordASRStartTimer + mMaxStopRecordASRTime) {
                // Speaking past mMaxStopRecordASRTime (4000 ms) from capture start stops ASR even
                // mid-sentence.
                MsLog.d(TAG, "ASR识别 时间戳计算超过5秒：" + System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) + "_____________");
                if (mIsStopASRRecord) return;
                mIsStopASRRecord = true;
                mRecordASRTimer = System.currentTimeMillis();
                mMaxVolume = 0; // 发送值后需要重新计算最大值
                mASRRunnable.sendResult(20);
                mASRService.execute(mASRRunnable);
            } else {
                // A loud frame under the cap restarts a 1-second window.
                mStopRecordASRTime = 1000; //为1秒后在比较时间戳差值
                mMaxVolume = 0; // 发送值后需要重新计算最大值
                mRecordASRTimer = System.currentTimeMillis();
            }
        }
    }

    /**
     * Shows the recognition loading state in place of the countdown and volume bar.
     */
    private void startASRAnimation() {

        mVoiceLineView.setVisibility(View.GONE);

        mTtsAnswer.setVisibility(View.GONE);

        mRlyCountDown.setVisibility(View.GONE);

        mRlyVolume.setVisibility(View.VISIBLE);

        mGifLoading.setVisibility(View.VISIBLE);

        mRlyLoading.setVisibility(View.VISIBLE);


    }

    /**
     * Fallback that posts message 19 after 6 seconds if recognition has not stopped;
     * startRecordASR calls stopASRTimer first, so each attempt builds a new timer and task.
     */
    private void startASRTimer() {
        if (mASRTimer == null) {
            mASRTimer = new Timer();
        }

        if (mASRTimerTask == null) {
            mASRTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mASRRunnable != null && mASRService != null && !mASRService.isShutdown()) {

                        // A new runnable is used so the shared mASRRunnable fields are not
                        // overwritten.
                        ASRRunnable timeoutRunnable = new ASRRunnable();
                        timeoutRunnable.sendResult(19);
                        mASRService.execute(timeoutRunnable);
                    }
                }
            };
        }
        if (mASRTimer != null && mASRTimerTask != null)
            mASRTimer.schedule(mASRTimerTask, 6000);
    }

    /**
     * Shows the answer countdown: hides script and loading, shows the volume bar and spins the
     * countdown from 5 through message 995.
     */
    private void startCountDownAnimation() {


        svTTS.setVisibility(View.GONE);
        mGifLoading.setVisibility(View.GONE);
        mRlyLoading.setVisibility(View.GONE);
        mGifLoading.setVisibility(View.GONE);

        mRlyANS.setVisibility(View.VISIBLE);
        mRlyVolume.setVisibility(View.VISIBLE);
        mVoiceLineView.setVisibility(View.VISIBLE);

        mImgCount.startAnimation(mAnimation);
        mCount = 5;
        mTvCountDown.setText(mCount + "");
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(995, 1000);
        }

        mTtsAnswer.setVisibility(View.VISIBLE);
        mRlyCountDown.setVisibility(View.VISIBLE);

    }

    /**
     * 设置阅读PDF的倒计时秒数
     */
    private void startCountDownTime() {
        // The PDF can be closed after 10 seconds.
        mReadPdfSeconds = 10;
        mPDfCloseBtn.setText(mReadPdfSeconds + "s");
    }

    /**
     * Requests screen capture with request code 1 unless a request or share already exists; the
     * flag keeps onPause from treating the consent screen as leaving.
     */
    private void startLocalScreenSharing() {
        if (mediaProjectionManager != null) {
            return;
        }
        mIsStartScreenRecordDialog = true;
        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
    }

    /**
     * In the question paper the portrait is stopped and hidden.
     */
    private void startVP() {
        if (isQA()) {
            stopVP();
            return;
        }
        if (mIsEnableVP) {
            mGifVirtualPortrait.playAnimation();
        }
    }

    /**
     * Hiding only applies in the question paper.
     */
    private void stopVP() {
        if (mIsEnableVP) {
            mGifVirtualPortrait.stopAnimation();
        }
        if (isQA() && mGifVirtualPortrait != null) {
            mGifVirtualPortrait.setVisibility(View.GONE);
        }
    }

    /**
     * quitSafely finishes queued work, then join waits for the thread; the fields are nulled only
     * when the join completes.
     */
    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unpublishes the screen stream and clears the manager so capture can be requested again.
     */
    private void stopLocalScreenSharing() {
        isSharedScreen = false;
        if (MeetingManager.getInstance().getScreen() != null) {
            MeetingManager.getInstance().getScreen().unpublishedScreens();
            mediaProjectionManager = null;
        }
    }

    /**
     * Checked once, 3 seconds after entering the room; more than 10 percent loss shows the network
     * dialog.
     */
    public void monitorLostPercent() {
        if (RoomManager.getInstance().getRoom() != null && RoomManager.getInstance().getRoom().getRoomStats() != null) {
            Log.e("lostPercent", "" + RoomManager.getInstance().getRoom().getRoomStats().getLostpercent());
            if (RoomManager.getInstance().getRoom().getRoomStats().getLostpercent() > 10) {
                showNetConnectDialog();
            }
        }
    }

    /**
     * Successful end: stops audio, releases after 800 ms with a success message, and finishes with
     * record_result 1000 one second later.
     */
    private void stopRecord() {
        MediaPlayerUtil.getMediaPlayer().stop();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbackMsg = "业务办理成功";
                        processStatus = "1";
                        release();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish(-1, new Intent().putExtra("record_result", 1000));
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the PCM stream and writes a WAV copy using the captured sample rate and channel
     * count.
     */
    private void stopRecordAudio() {
        isAudio = false;
        closeAsrFile();
        new PcmToWavUtil(mSampleRate, mChannelCount, 2).copyWaveFile(audioPath, MsFileUtils.getAudioAnswerWavFilePath());
    }

    /**
     * Cancels and drops the timer and its task so the next startASRTimer builds new ones.
     */
    private void stopASRTimer() {
        if (mASRTimer != null) {
            mASRTimer.cancel();
            mASRTimer.purge();
            mASRTimer = null;
        }
        if (mASRTimerTask != null) {
            mASRTimerTask.cancel();
            mASRTimerTask = null;
        }
    }


    /**
     * Resets the answer files and silence state for a new capture; the first silence window is
     * 5000 ms.
     */
    private void startRemoteRecordASR() {
        MsFileUtils.deleteFile(audioPath);
        MsFileUtils.deleteFile(audioWAVPath);

        createAudioFile();
        if (!isQA()) {
            isASR = true;
        }
        mRecordASRTimer = System.currentTimeMillis();
        mRecordASRStartTimer = mRecordASRTimer;

        mIsStopASRRecord = false;
        mMaxVolume = 0;
        mStopRecordASRTime = 5000;
        mASRCollectionTime = System.currentTimeMillis();
        isAudio = true;
    }

    /**
     * Offers to continue after screen recording stopped; confirm resumes the flow and requests
     * capture again, cancel ends with 1005.
     */
    private void stopScreenDialog() {
        if (!CommonDialog.getInstance().isShowing()) {
            CommonDialog.getInstance().showDialog(this, "视频中断",
                    "为保护您的隐私已停止屏幕录制，您可以继续办理业务，是否继续",
                    new CommonDialog.ConfirmListener() {
                        @Override
                        public void OnCancelListener() {
                            mCallbackMsg = "视频录制中断";
                            finish(-1, new Intent().putExtra("record_result", 1005));
                        }

                        @Override
                        public void OnConfirmListener() {
                            if (mIsStop) {
                                mIsStop = false;
                                mSelfRecordPresenter.setIsStop(mIsStop);
                                startLocalScreenSharing();
                                blockingUpProgress(32, null);
                            }
                        }
                    });
        }
    }

    /**
     * Reports the session window to the server as formatted dates; called at start with equal
     * times, every 60 s with finish false, and on destroy with finish true. The response is
     * ignored.
     */
    private void updAndStop(boolean finish, String startTime, String endTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("endDate", timeDate(endTime));
        params.put("startDate", timeDate(startTime));
        params.put("finish", finish);
        params.put("businessOrderCode", "");
        params.put("customerName", mUserInfo.getName());
        params.put("aiSerialNumber", mSerialNumber);
        params.put("doubleTypeCode", "zz");
        params.put("merchantCode", ChatConfig.getMerchantCode(getApplicationContext()));
        ApiManager.dzUpdAndStop(this, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }


    /**
     * Posts presenter events such as 31 (interrupt with voice data) and 32 (resume) to
     * handMessage.
     */
    @Override
    public void blockingUpProgress(int what, VoiceTextData voiceTextData) {
        Message message = new Message();
        message.what = what;
        message.obj = voiceTextData;
        mWeakHandler.sendMessage(message);
    }

    /**
     * Keeps layout sizes independent of the system font size by resetting the configuration to
     * defaults whenever the font scale is not 1, e.g. 1.3.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1.0f) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


    /**
     * 人脸比对结果
     *
     * @param success true/false
     * @param result 比对结果
     */
    @Override
    public void faceCompareResult(boolean success, String result) {
        // 23 on success clears the warning, 24 on failure shows it.
        Message msg = new Message();
        msg.what = success ? 23 : 24;
        msg.obj = result;
        mWeakHandler.sendMessage(msg);
    }

    /**
     * Ends ID card mode and advances through message 10.
     */
    @Override
    public void idcardDetectSuccess(boolean isOldIdCard) {
        mStartIdcard = false;
        isIdcard = false;
        mWeakHandler.sendEmptyMessage(10);
    }


    @Override
    public void idcardDetectFail(boolean isOldIdCard, String msg) {
        mStartIdcard = false;
        isIdcard = false;
        // Only a mismatched old card ends the session; other failures only end ID card mode.
        if (isOldIdCard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEndAlertDialog("检测到与实名认证信息不符");
                }
            });
        }
    }


    /**
     * 28 on success, 29 on failure.
     */
    @Override
    public void faceRemarkResult(boolean success, String msg) {
        Message message = Message.obtain();
        message.what = success ? 28 : 29;
        message.obj = msg;
        mWeakHandler.sendMessage(message);
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs the screen-capture result on a new thread with its own Looper, which showing toasts
        // from a non-main thread requires.
        if (requestCode == 1) {
            mIsStartScreenRecordDialog = false;
            mTextureView.stopLoadAnim();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Looper.myLooper();
                    // A stop from backgrounding is undone and the flow resumes through message 32.
                    if (mIsStop) {
                        mIsStop = false;
                        mSelfRecordPresenter.setIsStop(mIsStop);
                        blockingUpProgress(32, null);
                    }

                    // Any result other than -1 (RESULT_OK) means capture was refused; recording
                    // still starts below.
                    if (resultCode != -1) {
                        mIsStartScreenRecord = false;
                        Tools.showToast(SelfServerRecordActivity.this, "您禁用了屏幕录制", Toast.LENGTH_LONG);
                    } else {
                        Tools.showToast(SelfServerRecordActivity.this, "您开启了屏幕录制", Toast.LENGTH_LONG);
                        isPublishedScreen = true;
                        isSharedScreen = true;

                        if (MeetingManager.getInstance().isMeetingInit()) {
                            setScreenBitrate();
                            MeetingManager.getInstance().getMVideo().sendScreenIntent(data);
                        }
                        // Frame rate from preferences, default 20; resolution codes 270, 360, 480
                        // and 540 give 540P, 720 and 960 give 720P, 1080 gives 1080P, anything
                        // else keeps 720P.
                        int frameRate = Integer.parseInt(MsSpUtils.get(SelfServerRecordActivity.this, "sdk_frame_rate", "20"));
                        MScreen.ScreenResolution mScreenResolution = MScreen.ScreenResolution.SCREEN_720P;
                        String screenRate = MsSpUtils.get(getApplicationContext(), "sdk_screen_resolution_code", "720");
                        if (screenRate.equals("270")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_540P;
                        } else if (screenRate.equals("360")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_540P;
                        } else if (screenRate.equals("480")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_540P;
                        } else if (screenRate.equals("960")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_720P;
                        } else if (screenRate.equals("540")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_540P;
                        } else if (screenRate.equals("720")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_720P;
                        } else if (screenRate.equals("1080")) {
                            mScreenResolution = MScreen.ScreenResolution.SCREEN_1080P;
                        }
                        if (MeetingManager.getInstance().getScreen() != null) {
                            MeetingManager.getInstance().getScreen().publishedScreens(mScreenResolution, frameRate, true);
                        }
                        mIsStartScreenRecord = true;
                    }
                    // start returns early once recording began, so resumed sharing does not
                    // restart it.
                    start();
                }
            }).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the fixed font scale, then the shrunken preview layout after 500 ms.
        if (newConfig.fontScale != 1.0f) {
            this.getResources();
        }
        super.onConfigurationChanged(newConfig);
        if (mTextureViewIsZoom) {
            mTextureView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mIsZoomHead) {
                        zoomHeadRcordView();
                    } else {
                        zoomBottomRcordView();
                    }

                    ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                }
            }, 500);

        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back || id == R.id.llBack) {
            showConfirmDialog(mExitMsg);
        } else if (id == R.id.btn_close_pdf) {
            closePdf();
        }
    }

    /**
     * 缩放视频流
     */
    public RelativeLayout.LayoutParams getZoomHeadRecordViewLayoutParams() {
        // Small preview at 30 percent by 12 percent of the screen below the title, e.g. 324 by 280
        // on 1080 by 2340.
        RelativeLayout.LayoutParams relayoutParents = new RelativeLayout.LayoutParams((int) (mScreenWith * 0.3f), (int) (mScreenHeight * 0.12f));
        relayoutParents.addRule(RelativeLayout.BELOW, R.id.vp_title);
        relayoutParents.setMargins(30, 30, 0, 0);
        return relayoutParents;
    }

    /**
     * 缩放视频流
     */
    public RelativeLayout.LayoutParams getZoomBottomRecordViewLayoutParams() {
        // Same size, placed above the PDF panel.
        RelativeLayout.LayoutParams relayoutParents = new RelativeLayout.LayoutParams((int) (mScreenWith * 0.3f), (int) (mScreenHeight * 0.12f));
        relayoutParents.addRule(RelativeLayout.ABOVE, R.id.lly_pdf);
        relayoutParents.setMargins(30, 0, 0, 30);
        return relayoutParents;
    }


    /**
     * Logs a completed script node: fix times, the TTS file id found by its text, result 1, then
     * resets and advances.
     */
    private void tssPlayCompletion() {
        MsLog.d(TAG, "播放TTS完成");
        mTtsPlayEndTime = Tools.getDateTime();
        if (mSelfRecordPresenter != null) {
            ProcessInfo processInfo = mSelfRecordPresenter.getCurrProcessInfo();
            processInfo.setFixTime(mTtsPlayStartTime);
            processInfo.setFixEndTime(mTtsPlayEndTime);
            //根据文本内容自动匹配到TTS音频文件fileid
            String fileid = RemoteApiManager.mHashTTSFileIdMap.get(processInfo.getContent());
            // The TTS file is attached only when its id is known for this text.
            if (!TextUtils.isEmpty(fileid)) {
                processInfo.setStandardSource(processInfo.getContent());
                List<AiLogRes> attachments = new ArrayList<>();
                AiLogRes aiLogRes = new AiLogRes();
                aiLogRes.fileId = fileid;
                aiLogRes.fixTime = mTtsPlayStartTime;
                aiLogRes.suffix = "wav";
                aiLogRes.sourceType = 2;//tts
                attachments.add(aiLogRes);
                processInfo.attachments = attachments;
            }
            MsLog.e(TAG, "tssPlayCompletion fileId:" + fileid + ",text:" + processInfo.getContent());
            processInfo.setResult(1);
            mSelfRecordPresenter.setProcessInfo(processInfo);
            mSelfRecordPresenter.addAILog();
        }
        resetTTSParams();
        nextNode();
    }

    /**
     * Closes the contract view, restores the layout, and advances once the PDF audio has been
     * stopped, whether that succeeds or fails.
     */
    @Override
    public void closePdf() {
        isDownload = false;
        setTextureViewOutlineProvider(null);

        mAIReNum = 0;
        // Without a presenter the view stays open and the flow does not advance.
        if (mSelfRecordPresenter == null) {
            return;
        }
        mSelfRecordPresenter.cancelDelayGloableAI();
        mSelfRecordPresenter.setOpenPdf(false);
        mSelfRecordPresenter.setGlobalAIEnabled(true);
        mPDfAudioRoot.setVisibility(View.GONE);
        mPdfLly.setVisibility(View.GONE);

        startVP(0);

        if (mUserInfo != null) {
            mUserInfo.setFilePath("");
            mUserInfo.setContractFileId("");
            mUserInfo.setUuid("");
        }
        //文本内容
        mRlayoutTts.setVisibility(View.GONE);
        ivTTSPlay.setVisibility(View.GONE);

        notPdfPlayVideoUrl = false;
        pdfMediaNodeComponent = null;

        if (mPdfView != null) {
            mPdfView.recycle();
        }

        restoreRcordView();
        mLlyBottom.setVisibility(View.VISIBLE);

        // isOpenPDF is cleared in both callbacks, just before doNextNode.
        mSelfRecordPresenter.tryStopPdfAudio(new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(final Exception e) {
                isOpenPDF = false;
                MsLog.d(TAG, "tryStopPdfAudio， onFailure:" + (e == null ? "null" : e.getMessage()));
                //本节点结束后，查找下一个节点
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void onSuccess(String msg) {
                isOpenPDF = false;
                MsLog.d(TAG, "tryStopPdfAudio， onSuccess:" + msg);
                //本节点结束后，查找下一个节点
                ProcessManager.getInstance().doNextNode(true);
            }
        });
    }


    /**
     * Layout picked from mHandleNum.
     */
    public int getLayoutId() {
        if (mHandleNum > 1) {
            return R.layout.sel_rec_activity_self_record_many_people;
        } else {
            return R.layout.sel_rec_activity_self_record;
        }
    }

    /**
     * 将毫秒时间戳格式化为 "yyyy-MM-dd HH:mm:ss"
     */
    public static String timeDate(String msg) {
        // Formats milliseconds given as text in the device time zone, e.g. "0" gives the epoch;
        // non-numeric text throws NumberFormatException.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long date = Long.valueOf(msg);
        return simple.format(new Date(date));
    }

    /**
     * Flushes after each frame so the file is complete when capture stops.
     */
    private void writeASRFile(byte[] data) {
        try {
            mAudioFOS.write(data);
            mAudioFOS.flush();
        } catch (Exception e) {
            MsLog.e(TAG, "采集ASR音频失败：" + e.getMessage());
        }
    }

    /**
     * ID frame: 80 percent width, 26 percent height, centred, 94 dp above the bottom; e.g. 1080 by
     * 2340 at density 3 gives 864 by 608 at left 108, top 1450.
     */
    public void initIdMaskViewParams() {
        mMVWidth2 = (int) (mWScale2 * mScreenWith);
        mMVHeight2 = (int) (mHScale2 * mScreenHeight);
        mMVLeft2 = (mScreenWith - mMVWidth2) / 2;
        mMVTop2 = mScreenHeight - mMVHeight2 - ScreenUtils.dip2px(this, 94);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //启用内容过渡
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        // Content transitions must be requested before super.onCreate and setContentView.
        super.onCreate(savedInstanceState);
        // 这一段兼容刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Keeps content out of a display cutout.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        ScreenBrightUtils.setLight(this, 235);
        addReceiver();
        // One device model uses a fixed silence threshold of 18; others use the adaptation value.
        if (TextUtils.equals("HUAWEI", android.os.Build.BRAND)
                && TextUtils.equals("SCM-W09", android.os.Build.MODEL)) {
            mVolume = 18;
        } else {
            mVolume = Tools.getAdaptationPhoneVolume();
        }

        mDisplayRotation = getWindowManager().getDefaultDisplay().getRotation();
        // The handler must exist before any callback that posts to it.
        mWeakHandler = new WeakHandler(this);//添加Handler
        mTextureView = (T3VideoView) findViewById(R.id.texture);
        mTextureView.setOnTouchListener(this);
        mTextureView.setVisibility(View.VISIBLE);
        setTextureViewOutlineProvider(null);
        mSelfRecordPresenter = new SelfRecordPresenter(this, this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWith = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mMVTextSize = ScreenUtils.sp2px(this, mMVTextSize);
        // Order matters: views and presenter init, then intent parameters, node callbacks, worker
        // runnables, and the room entry that needs the user name.
        initView();
        initParams();
        setListener();
        initThread();
        initT3SDK();
        float fontSize = DoubleRecordConfig.getFontSize(getApplicationContext());
        mTtsContext.setTextSize(fontSize);
        mTtsContextPdf.setTextSize(fontSize);
        mTtsAnswer.setTextSize(fontSize);
        mTextTitle.setTextSize(fontSize);
        // Debug plays its prompt once everything is set up.
        if(mIsDebug){
            initDebug();
        }

        initAnimation();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != mTelephonyManager) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Speaker output is enabled for the session and reset in releaseAll.
        if (mAudioSpeakerHelper == null) mAudioSpeakerHelper = new AudioSpeakerHelper(this);
        mAudioSpeakerHelper.enable();
    }

    /**
     * Releases the signature wrapper and receiver; an order not already released is marked failed,
     * then everything is released and a final finish report is sent.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMsxfChatSignatureWrapper != null) {
            mMsxfChatSignatureWrapper.release();
            mMsxfChatSignatureWrapper = null;
        }

        if (phoneStateReceiver != null) {
            unregisterReceiver(phoneStateReceiver);
        }
        if (!isDestory) {
            mOrderCommitStatusCode = "4";
            mOrderStatus = "2";
        }
        release();
        updAndStop(true, startRecordTime + "", System.currentTimeMillis() + "");

    }

    /**
     * In PDF mode the preview shrinks to the top-left.
     */
    public void onFileEnd() {
        if (isOpenPDF) {
            zoomHeadRcordView();
        }
    }

    /**
     * In PDF mode the preview gets rounded corners and shrinks to the bottom.
     */
    public  void onFileStart() {
        if (isOpenPDF) {
            if (myViewOutlineProvider == null)
                myViewOutlineProvider = new MyViewOutlineProvider();
            //设置Outline
            setTextureViewOutlineProvider(myViewOutlineProvider);
            //视频流变化
            zoomBottomRcordView();
        }
    }

    /**
     * Back asks for confirmation instead of leaving.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog(mExitMsg);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen stops sharing, stops the flow now (message 56) and ends the session if
     * still away after 10 s; the consent screen and a normal exit are excluded.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mIsStartScreenRecordDialog){
            return;
        }
        isPause = true;
        stopLocalScreenSharing();
        if (mSelfRecordPresenter != null) {
            if (mIsNormalExit) {
                return;
            }
            mWeakHandler.postDelayed(finishRecordByBackground, 10000);//10秒后仍在后台则结束录制
            mWeakHandler.sendEmptyMessage(56);
        }
    }

    /**
     * Cancels the pending background stop; after a real pause the camera is checked and screen
     * capture requested again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (finishRecordByBackground != null) {
            mWeakHandler.removeCallbacks(finishRecordByBackground);
        }
        if (isPause) {
            ChatManagerSDK.getInstance().checkCameraStatus();
            if (!isSharedScreen){
                startLocalScreenSharing();
            }
            isPause = false;
        }
    }

    /**
     * 当界面处于存活时执行
     */
    @Override
    public void onStart() {
        super.onStart();
        //FLAG_KEEP_SCREEN_ON
        //保持屏幕唤醒，使用后如果不愿意保持屏幕长亮喔需要在，onstart,onstop里面添加addFlags clearFlags两个方法
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 当界面不可见时执行
     */
    @Override
    public void onStop() {
        // Drops the screen-on flag and any recording dialog.
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RecordingDialog.getInstance().destory();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While shrunk, touches pass through to other handlers; otherwise a release on the preview
        // only queries the presenter's recording state.
        if (v.getId() == R.id.texture) {
            if (mTextureViewIsZoom) {
                //需要设置returnfalse 不会调用onclick事件 无法恢复录制界面，原因手势事件的优先级是大于点击的
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    if (mSelfRecordPresenter != null) {
                        mSelfRecordPresenter.isRecordingVideo();
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Only logs who left.
     */
    @Override
    public void onUserLeave(User user) {
        if (user != null) {
            MsLog.i(TAG, "onMediaPlay onUserLeave user:" + user.getUserAgent());
            if("avd_mp4_importer".equals(user.getUserAgent())){
            }
        }

    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; messages are dropped once
     * it is finishing.
     */
    public static class WeakHandler extends Handler {
        private final WeakReference<SelfServerRecordActivity> mActivity;

        public WeakHandler(SelfServerRecordActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SelfServerRecordActivity activity = mActivity.get();
            if (activity != null) {
                if (!activity.isFinishing()) {
                    activity.handMessage(msg);
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On notch screens the title is moved down 27 dp when it sits at the very top, e.g. 81 px
        // at density 3.
        if (!hasFocus) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DeviceBrandTools.isNotchScreen(getWindow())) {
                int[] outLocation = new int[2];
                mVpTitle.getLocationOnScreen(outLocation);
                MsLog.d(TAG, "mVpTitle:outLocation==>" + outLocation[0] + "," + outLocation[1]);
                if (outLocation[1] == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVpTitle.getLayoutParams();
                    layoutParams.topMargin = (int) (27 * getResources().getDisplayMetrics().density);
                    mVpTitle.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Shows the contract: reading state on the close button, bottom panels hidden, then read-aloud
     * and PDF loading; a missing or empty file ends with 1005.
     */
    @Override
    public void openPdf(File file) {
        stopVP(View.GONE);
        isCountdown = false;
        mPDfCloseBtn.setText("阅读中");
        mPDfCloseBtn.setBackgroundResource(R.drawable.sel_rec_btn_enable_true_transport);
        mPDfCloseBtn.setClickable(false);
        mLlyBottom.setVisibility(View.INVISIBLE);
        mBottomTtsLayout.setVisibility(View.INVISIBLE);
        mPdfLly.setVisibility(View.VISIBLE);
        LoadingDialog.getInstance().destory();
        if (file != null && file.exists() && file.length() > 0) {
            if (mSelfRecordPresenter != null) {
                mSelfRecordPresenter.setOpenPdf(true);
                mSelfRecordPresenter.setGlobalAIEnabled(true);
            }
            isOpenPDF = true;
            mIsPDFOneCount = false;
            if (mPdfView == null) return;
            try {
                pdfDisplayEffectLogic();
                // Subtitle mode speaks the text with type 1; otherwise the presenter plays the
                // downloaded audio with type 17, whose end shows its length.
                if (mediaTTSPlaySubtitle || mSelfRecordPresenter.tryPlayPdfAudio(
                        17)) {
                    //第一次加载月播放一次pdf语音
                    if (mediaTTSPlaySubtitle) {
                        if (pdfMediaNodeComponent != null) {
                            mVoiceType = 0;
                            mSelfRecordPresenter.playTips(pdfMediaNodeComponent.periodData.mediaNodeDetail.subtitle,
                                    1);
                        }

                    }
                    MsLog.d("MyTtsTag", "startPdfPlay");
                    // The play button pauses, resumes, or replays the subtitle or audio from the
                    // start.
                    if(ClickTimeUtil.isCanlick()){
                        ivTTSPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (mSelfRecordPresenter.isPlay()) {
                                    mSelfRecordPresenter.pauseTTS();
                                    ivTTSPlay.setSelected(false);
                                } else {
                                    ivTTSPlay.setSelected(true);
                                    if (mSelfRecordPresenter.isPause()) {
                                        mSelfRecordPresenter.resumeTTS();
                                    } else {
                                        //pdf朗读完之后再次点击重新朗读
                                        mSelfRecordPresenter.setPdfAudioDownloadState(3);
                                        if (mediaTTSPlaySubtitle){
                                            mSelfRecordPresenter.playTips(pdfMediaNodeComponent.periodData.mediaNodeDetail.subtitle,
                                                    1);
                                        }else{
                                            mSelfRecordPresenter.tryPlayPdfAudio(
                                                    17);
                                        }
                                    }
                                }
                            }
                        });
                    }

                }

                // Preview shrinks before the document loads.
                onFileEnd();
                mPdfView.fromFile(file)
                        .defaultPage(0)
                        .onError(new OnErrorListener() {
                            @Override
                            public void onError(Throwable t) {
                                mCallbackMsg = "合同下载失败";
                                showEndAlertDialog(mCallbackMsg);
                            }
                        })
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {
                            }
                        })
                        .onPageScroll(new OnPageScrollListener() {
                            @Override
                            public void onPageScrolled(int page, float positionOffset) {
                                // Message 12 is a no-op in handMessage.
                                mBottomTtsLayout.setVisibility(View.INVISIBLE);
                                mWeakHandler.sendEmptyMessage(12);
                                //视频流已缩小且滑动到pdf底部时开始倒计时
                                if (positionOffset != 0) {
                                    // With a shrunk preview, reaching the bottom (offset 1.0)
                                    // starts the 10-second countdown once.
                                    if (mTextureViewIsZoom) {
                                        if (positionOffset==1.0f){
                                            if (!isCountdown) {
                                                isCountdown = true;
                                                startCountDownTime();
                                                mHandler.sendEmptyMessageDelayed(997, 1000);
                                            }
                                        }
                                    }
                                }
                                // A one-page document starts the countdown on its first scroll
                                // event.
                                if (!mIsPDFOneCount) {
                                    if(mPdfView!=null){
                                        mIsPDFOneCount = (mPdfView.getPageCount() == 1);
                                    }
                                }
                                if (mIsPDFOneCount && !isCountdown) {
                                    isCountdown = true;
                                    startCountDownTime();
                                    MsLog.d("MyTtsTag", "onFileEnd");
                                    mHandler.sendEmptyMessageDelayed(997, 1000);
                                }

                            }
                        }).enableSwipe(true)
                        .swipeHorizontal(false)
                        .spacing(10)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .enableDoubletap(false)
                        .load();
            } catch (Exception e) {
                // Any load error ends the session.
                mCallbackMsg = "合同打开失败";
                showEndAlertDialog(mCallbackMsg);
            }
        } else {
            mCallbackMsg = "文件不存在";
            Tools.showToast(this, "文件不存在", Toast.LENGTH_SHORT);
            finish(Activity.RESULT_OK, new Intent().putExtra("record_result", 1005));
        }
    }

    /**
     * Shows node progress only for two or more nodes; with 10 or more it scrolls to keep the
     * current node in view after 8 are done.
     */
    @Override
    public void refreshNodeList(List<NodeEntity> didNodeList) {
        if(didNodeList ==null || didNodeList.size() == 0){
            mProgressView.setVisibility(View.INVISIBLE);
        } else if (didNodeList.size() == 1) {
            mProgressView.setVisibility(View.INVISIBLE);
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.setFinishPercentage(didNodeList);
            if(didNodeList.size()>=10){
                mHorizontalScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressView.getFinishNum() >= 8) {
                            mHorizontalScrollView.scrollTo(mProgressView.getScroll(), 0);
                        } else {
                            mHorizontalScrollView.scrollTo(0, 0);
                        }
                    }
                });
            }

        }
        // In PDF mode the subtitle is reset to the start with progress 0.
        if (isOpenPDF) {
            resetTTSParams();
            svTTSPdf.scrollTo(0, 0);
            mTtsContextPdf.setNewText(pdfMediaNodeComponent.periodData.mediaNodeDetail.subtitleContent);
            Message message = new Message();
            message.what = 21;
            message.obj = "0";
            mWeakHandler.sendMessage(message);
        } else {
            mLlyBottom.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 复原录制视图，恢复和上一个录制界面一致的状态
     */
    @Override
    public void restoreRcordView() {
        // Full-size preview between title and bottom bar.
        mTextureViewIsZoom = false;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.lly_bottom);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.vp_title);
        mTextureView.setLayoutParams(layoutParams);
    }

    /**
     * 定时服务【所有命令均定时到主线程中操作】
     *
     * @param commandType 指令
     * @param fontType    字体颜色
     * @param msgTips     提示文本
     * @param speechRate  附加参数
     * @param during      延时
     */
    @Override
    public void runScheduledService(int commandType, int fontType, String msgTips, int speechRate, int during) {
        // Failures carrying text (18, 26, 30, and 3 in any color but green) become the caller's
        // message.
        switch (commandType) {
            case 18:
            case 26:
            case 30:
                mCallbackMsg = msgTips;
                break;
            case 3:
                if (fontType != Color.GREEN) {
                    mCallbackMsg = msgTips;
                }
                break;
        }
        Message message = Message.obtain();
        message.what = commandType;
        message.obj = msgTips;
        message.arg1 = fontType;
        message.arg2 = speechRate;
        // Posts after during ms; skipped if the handler is gone.
        if (null != mWeakHandler) {
            mWeakHandler.sendMessageDelayed(message, during);
        }
    }

    /**
     * Only normal and in-communication modes are accepted; normal turns the speaker on.
     */
    public void setAudioMode(Context context, int mode) {
        if (mode != AudioManager.MODE_NORMAL && mode != AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mode == AudioManager.MODE_NORMAL) {
            am.setSpeakerphoneOn(true);
        } else if (mode == AudioManager.MODE_IN_COMMUNICATION) {
            am.setSpeakerphoneOn(false);
        }
        am.setMode(mode);
    }

    /**
     * 显示提示框，不退出
     *
     * @param msg
     */
    @Override
    public void showDialog(String msg) {
        // Toast only; the session continues.
        endTime = System.nanoTime();
        Tools.showToast(this, msg, Toast.LENGTH_LONG);
    }

    /**
     * Opens the signature dialog for the node's roles; results are processed by the presenter and
     * come back as messages 59 and 22.
     */
    public void showSignatureDialog(final Node.Component component) {
        isSignature = true;
        if (mMsxfChatSignatureWrapper == null) {
            mMsxfChatSignatureWrapper = new MsxfChatSignatureWrapper<>(this, getSignatureDialogLayout(), component.periodData.contractSignNodeDetail.contractSignRoleList);
            mMsxfChatSignatureWrapper.setOnSignListener(new MsxfChatSignatureWrapper.OnSignListener<PeriodData.ContractSignNodeDetail.ContractSignRole>() {
                @Override
                public void onSignComplete() {
                    isSignature = false;
                    // Release is posted, so the check below still sees the wrapper.
                    mWeakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMsxfChatSignatureWrapper != null) {
                                mMsxfChatSignatureWrapper.release();
                                mMsxfChatSignatureWrapper = null;
                            }
                        }
                    });
                    // When the signed document should be shown and all roles signed, the signed
                    // contract is downloaded; otherwise the node ends through message 22.
                    if (1 == component.periodData.contractSignNodeDetail.documentShow && mMsxfChatSignatureWrapper.isAllSigned()) {
                        LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "签字合同加载中，请耐心等待");
                        mSelfRecordPresenter.downCA();
                    } else { //用户单个签字完成
                        mWeakHandler.sendEmptyMessage(22);
                    }
                }

                @Override
                public void onSingleRoleCancel(PeriodData.ContractSignNodeDetail.ContractSignRole contractSignRole) {
                    isSignature = false;
                    // A cancelled or confirmed role is recorded and sent for processing.
                    mUserInfo.setCurrSignRoleNum(contractSignRole.roleNum);
                    mUserInfo.setSignatureBitmap(null);
                    LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "");
                    mSelfRecordPresenter.ocr();
                }

                @Override
                public void onSingleRoleConfirm(PeriodData.ContractSignNodeDetail.ContractSignRole contractSignRole, Bitmap bitmap) {
                    mUserInfo.setCurrSignRoleNum(contractSignRole.roleNum);
                    mUserInfo.setSignatureBitmap(bitmap);
                    LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "合同生成中，请耐心等待");
                    mSelfRecordPresenter.ocr();
                }
            });
        }

        // A running signing is not restarted.
        if (mMsxfChatSignatureWrapper.isSigning()) return;
        stopVP(View.GONE);
        mProgressView.setVisibility(View.INVISIBLE);
        mBottomTtsLayout.setVisibility(View.INVISIBLE);
        mMsxfChatSignatureWrapper.startSign();
    }

    public void start() {
        // Recording starts once; the flag is set in startRecordSuccess.
        if (startRecordTime > 0) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLlyBottom.setVisibility(View.VISIBLE);
                mSelfRecordPresenter.setRoomId(mRoomID);
                //开始录制
                mSelfRecordPresenter.startRecord();
            }
        });
    }

    /**
     * Resumes after an interruption unless the flow finished; an ASR node replays its previous
     * step, others restart excluding PDF and signature.
     */
    public void startCurrentProcess() {
        mStopCurrentProcess = false;
        if (mIsFinish) return;
        if (mAsrProcess) {
            ProcessManager.getInstance().reStartBeforeProcess();
            mAsrProcess = false;
            isASR = false;
        } else {
            ProcessManager.getInstance().reStartProcessExcludePDFAndSign();
        }
    }

    @Override
    public void startPlayTTS(int duration, String contentKey) {
        removeDelayRunnable();
        mPlayProgress = 0;
        isMediaPlayProgressNotify = false;
        isRemoveDelayRunnable = false;
        mTTSDuration = duration;
        // Short or unknown durations are estimated at 200 ms per script character, e.g. 30
        // characters give 6000 ms.
        if (duration <= 1000) {
            mTTSFileLength = (mTtsContext.getText().length() * 200);
        } else {
            mTTSFileLength = duration;
        }

        if (mSelfRecordPresenter == null) return;
        setIsPlay(true);

        // The script is sent to the view only outside the question paper.
        if (!TextUtils.isEmpty(contentKey) && !isQA()) {//提问环节不播报
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 996;
                msg.obj = contentKey;
                mHandler.sendMessage(msg);
            }
        }
        startVP();
        // Starts simulated progress if no real progress has arrived after 2 s.
        checkTTSPlayProgress();
    }

    /**
     * Stops recording when video is recording, otherwise sends the quality metadata.
     */
    public void startRecord() {
        if (mSelfRecordPresenter.isRecordingVideo()) {
            stopRecord();
        } else {
            addQualityExt();
        }
    }

    /**
     * Toggles the view tag between "volum" and empty, then starts recognition.
     */
    public void startRecordASR(View view) {
        if (view.getTag() == null || TextUtils.isEmpty(view.getTag().toString())) {
            view.setTag("volum");
        } else {
            view.setTag("");
        }
        mSelfRecordPresenter.recordASR();
    }

    /**
     * Recording started: timers, quality data, flow, and a first status report with equal start
     * and end.
     */
    @Override
    public void startRecordSuccess() {
        isStartRecord = true;
        localRecordingStartTime = System.currentTimeMillis();
        startRecordTime = System.currentTimeMillis();
        addQualityExt();
        mHandler.sendEmptyMessageDelayed(998, 1000);
        mBottomTtsLayout.setVisibility(View.VISIBLE);

        //开始轮询
        ProcessManager.getInstance().startProcess();
        updAndStop(false, "" + startRecordTime, "" + startRecordTime);

        // First periodic report after 60 seconds.
        mHandler.sendEmptyMessageDelayed(111111, 1000 * 60);
    }

    /**
     * Interrupts the flow with a prompt: ignored if already interrupted and playing; hides ASR
     * views, resets PDF progress unless finished, and plays with type 9, whose end only resets
     * scroll state until message 32 resumes.
     */
    public void stopCurrentProcess(String contentKey, String resourceName) {
        removeDelayRunnable();
        isASR = false;
        if (mStopCurrentProcess && mSelfRecordPresenter.isPlay()) return;
        mStopCurrentProcess = true;
        if (mAsrProcess) {
            mIsStopASRRecord = true;
            mTtsAnswer.setVisibility(View.GONE);
            mRlyANS.setVisibility(View.GONE);
            mRlyVolume.setVisibility(View.GONE);
            svTTS.setVisibility(View.VISIBLE);
            mTtsContext.setVisibility(View.VISIBLE);
        }
        if (!isFinishPdfTTS) {
            setTTSProgressPdf(0);
        }
        MediaPlayerUtil.getMediaPlayer().setIsInterrupt(1);
        playTips(contentKey, resourceName, 9);
    }

    @Override
    public void zoomBottomRcordView() {
        if (mTextureViewIsZoom) {
            mTextureView.setLayoutParams(getZoomBottomRecordViewLayoutParams());
        } else {
            // Scale to 30 percent around the left edge (portrait) and the bottom; the final layout
            // is applied when the animation ends.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.3f, 1, 0.3f, Animation.RELATIVE_TO_SELF,
                    getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? 0 : 1, Animation.RELATIVE_TO_SELF, 1f);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTextureView.setLayoutParams(getZoomBottomRecordViewLayoutParams());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scaleAnimation.setDuration(200);
            mTextureView.startAnimation(scaleAnimation);
        }
        mTextureViewIsZoom = true;
        mIsZoomHead = false;
    }

    @Override
    public void zoomHeadRcordView() {
        if (mTextureViewIsZoom) {
            mTextureView.setLayoutParams(getZoomHeadRecordViewLayoutParams());
        } else {
            // Same scaling anchored at the top.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.3f, 1, 0.3f, Animation.RELATIVE_TO_SELF,
                    getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT ? 0 : 1, Animation.RELATIVE_TO_SELF, 0);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mTextureView != null) {
                        mTextureView.setLayoutParams(getZoomHeadRecordViewLayoutParams());
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            scaleAnimation.setDuration(200);
            mTextureView.startAnimation(scaleAnimation);
        }
        mTextureViewIsZoom = true;
        mIsZoomHead = true;
    }

    /**
     * Starts answer capture and the 6-second fallback only when not stopped, not interrupted and
     * no audio is playing.
     */
    private void startRecordASR() {
        MsLog.e(TAG, "startRecordASR mIsStop:" + mIsStop + ", mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS + ",isPlayTTS2:" + MediaPlayerUtil.getMediaPlayer().isPlaying());
        if (!mIsStop && !mStopCurrentProcess && !isPlayTTS) {
            mTtsContext.setNewText("");
            startRemoteRecordASR();
            mTtsContext.setVisibility(View.INVISIBLE);
            // 停止ASR定时器
            stopASRTimer();
            MsLog.d("ASR识别", "ASR音频采集:" + mASRCollectionTime);

            if (mSelfRecordPresenter != null) {
                mSelfRecordPresenter.recordASR();
                // 启动ASR定时器
                startASRTimer();
            }
        }
    }

    /**
     * Starts the portrait and sets its visibility, only when enabled.
     */
    private void startVP(int visibility) {
        if (mIsEnableVP) {
            startVP();
            mGifVirtualPortrait.setVisibility(visibility);
        }
    }

    private void stopVP(int visibility) {
        if (mIsEnableVP) {
            stopVP();
            mGifVirtualPortrait.setVisibility(visibility);
        }
    }

    /**
     * Handles an ASR error: below the limit the server text, or a default prompt, is spoken with
     * type 1; at the limit an empty text ends the session and a non-empty one applies the execute
     * type.
     */
    private boolean isEndAsr(String asrResult) {
        if (mIsStopASRRecord) {
            mAIReNum++;
            if (mAIReNum < SelfRecordPresenter.RE_FAIL_NUM) {
                if (TextUtils.isEmpty(asrResult)) {
                    playTips("local_tts_001.wav", PromptConfig.PromptMap.get("local_tts_001.wav"), 1);
                } else {
                    playTips(Md5Utils.md5(asrResult), asrResult, 1);
                }
                return false;
            } else {
                if (TextUtils.isEmpty(asrResult)) {
                    mAIReNum = 0;
                    runScheduledUIService(9, 0, getString(R.string.sel_rec_asr_failed), 0, 0);
                } else {
                    doByExecuteType(mExecuteType);
                }
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * In PDF mode mode-2 audio and interruptions skip subtitle progress; otherwise the main script
     * highlights and scrolls.
     */
    private void setTTSProgress(float progress) {
        if (isOpenPDF) {
            if (pdfMediaNodeComponent == null)
                return;
            if (pdfMediaNodeComponent.periodData.mediaNodeDetail.broadcastMode == 2)
                return;
            if (mStopCurrentProcess) {
                return;
            }
            setTTSProgressPdf(progress);
        } else {
            mTtsContext.setProgress(progress);
            if (isRealTTSHeight && progress > currTTSScale) {
                // e.g. height 1200, progress 0.5, scale 0.125 and no entered lines give y 450.
                int y = Math.round(Float.parseFloat("" + ttsHeight) * (progress - currTTSScale + mTotalProportion));
                if (y > 0) {
                    svTTS.scrollTo(0, y);
                }
            }
        }
    }

    @Override
    public void openPdf(String path) {
        String FileType = MsFileUtils.getFileType(path);
        // Only files with a pdf type are opened.
        if (!"pdf".equals(FileType)) {
            mCallbackMsg = "格式不支持,请打开pdf文件";
            com.pelnerex.ai.commonlib.utils.Tools.showToast(this, FileType + mCallbackMsg, Toast.LENGTH_SHORT);
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            mCallbackMsg = "文件不存在";
            com.pelnerex.ai.commonlib.utils.Tools.showToast(this, "文件不存在", Toast.LENGTH_SHORT);
        }
        openPdf(file);
    }

    /***
     * 2秒后检查TTS的播放进度，如果还是0，则启动定时器，模拟播放进度
     */
    private void checkTTSPlayProgress() {
        // Two seconds after start, no progress means the simulated timer runs from 1500 ms.
        mWeakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayProgress == 0) {
                    runTTSTimer(1500);
                }
            }
        }, 2000);
    }

    /**
     * Ends the play after the given delay unless a real end came first.
     */
    private void delayedEndPlayTTS(int delayed) {
        mWeakHandler.postDelayed(mDelayedEndPlayRunnable, delayed);
    }

    private boolean isQA() {
        return isRunQA;
    }

    /**
     * Releases on the UI thread, since release may be called from worker callbacks.
     */
    private void release() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseAll();
            }
        });
    }

    /**
     * Needs the presenter; called only while it is still set.
     */
    private void updateQuality() {
        mSelfRecordPresenter.setQualityProcessStatus(processStatus);
    }

    /**
     * Same call with step as the color and mLimitCount as the delay.
     */
    public void runScheduledUIService(int what, int step, String result, int arg2, int mLimitCount) {
        runScheduledService(what, step, result, arg2, mLimitCount);
    }

    /**
     * These callbacks are required by the interfaces; their events are ignored here.
     */
    @Override
    public void ChatLinkCloseListening() {

    }

    @Override
    public void videoFinish() {

    }

    @Override
    public void micropOpened() {

    }

    @Override
    public void onUserJoin(User user) {

    }

    @Override
    public void sendChatMsgUI(String msg, String useId) {

    }

    @Override
    public void onStreamSwitch(int status) {

    }

    @Override
    public void onMicrophoneStatusNotify(Device.DeviceStatus status, String fromId) {

    }

    @Override
    public void onNetworkEvent() {

    }

    @Override
    public void sendRoomMsg(String UID, String type, int num, boolean flag, String msg) {

    }

    @Override
    public void onSuccessEnter(List<User> users) {

    }

    @Override
    public void onSignatureDone(Bitmap signatureBitmap) {
    }

    @Override
    public void setPresneter(SelfRecordContract.Presenter presenter) {

    }

    @Override
    public void setLandscape() {

    }

    @Override
    public void setPortrait() {

    }

    public int getSignatureDialogLayout() {
        return R.layout.sel_rec_self_signature_layout;
    }

    public int getAsrLoadingGifId() {
        return R.drawable.sel_rec_gif_loading;
    }

    @Override
    public void showSignatureDialog() {

    }

    @Override
    public void toastShow(final String toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tools.showToast(SelfServerRecordActivity.this, toast, Toast.LENGTH_LONG);
            }
        });
    }

    public void startASR(View view) {
        mSelfRecordPresenter.startASR();
    }

    @Override
    public void micropClosed() {

    }

    /**
     * Always portrait, which fixes the zoom pivot at the left edge.
     */
    @Override
    public int getScreenOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * On screen publish, the name is updated once, the bitrate range set, and the screen id kept
     * for reconnects.
     */
    public void setScreenBitrate() {
        AVDManager.getInstance().setMScreenListener(new MScreen.Listener() {

            @Override
            public void onPublishScreenNotify(MScreen.ScreenWindow screenWindow) {
                MsLog.i("qqq", "MScreenListener->onPublishScreenNotify-> screen:" + screenWindow.getId() + "--description:" + screenWindow.getDescription());
                if (isPublishedScreen) {
                    MeetingManager.getInstance().getScreen().updateScreenData(screenWindow.getId(), 0, "{\"video_name\":\"client-screen\"}");
                    isPublishedScreen = false;
                }
                if (MeetingManager.getInstance().getMVideo() != null) {
                    MeetingManager.getInstance().getMVideo().setVideoBitrate(screenWindow.getId(), ChatManagerSDK.getInstance().getMinBitrate(), ChatManagerSDK.getInstance().getMaxBitrate());
                    mScreenId = screenWindow.getId();
                    isInitRecordSuccess = true;
                }
            }

            @Override
            public void onUnpublishScreenNotify(MScreen.ScreenWindow screenWindow) {
                MsLog.i("qqq", "MScreenListener->onUnpublishScreenNotify-> screen:" + screenWindow.getId() + "--description:" + screenWindow.getDescription());
            }

            @Override
            public void onSubscribeResult(int cause, String s) {
                MsLog.i("qqq", "MScreenListener->onSubscribeResult-> fromId:" + s);
            }

            @Override
            public void onUnsubscribeResult(int i, String s) {
                MsLog.i("qqq", "MScreenListener->onUnsubscribeResult-> fromId:" + s);
            }

            @Override
            public void onScreenDataNotify(int i, String s, String s1) {
                MsLog.i("qqq", "MScreenListener->onScreenDataNotify-> fromId:" + s1 + "--description:" + s);
            }

            @Override
            public void onScreenStatusNotify(Device.DeviceStatus deviceStatus, String s) {
                MsLog.i("qqq", "MScreenListener->onScreenStatusNotify-> fromId:" + s);
            }
        });
    }

    /**
     * Measures the main script on the TTS thread, using the larger of the stored and measured
     * height to decide whether the height is real.
     */
    public class TTSHeightRunnable implements Runnable{
        private TTSHeightRunnable() {
        }

        @Override
        public void run() {
            mProportion = mTtsContext.getLineHeightProportion();
            scrollHeight = svTTS.getHeight();
            // use the larger of the stored and the measured text height
            int tempTTSHeight = ttsHeight,measuredHeight = mTtsContext.getHeight();
            if (measuredHeight > ttsHeight){
                tempTTSHeight = mTtsContext.getHeight();
            }
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(tempTTSHeight, scrollHeight, isRealTTSHeight);
            // Half the viewport-to-text ratio, e.g. 300 over 1200 gives 0.125.
            currTTSScale = (float) scrollHeight / ttsHeight / 2;
        }
    }


    /**
     * One video frame converted to a bitmap and sent to face comparison on the detection pool.
     */
    public class ImageRunale implements Runnable{
        public IMediaDataCallback.VideoData videoData;

        private ImageRunale() {
        }

        private void setVideoInfo(IMediaDataCallback.VideoData videoData){
            this.videoData=videoData;
        }
        @Override
        public void run() {
            try{
                // convert the NV21 frame and hand it to the presenter for face comparison
                Bitmap bitmap = ChatManager.nv21ToBitmap(videoData.getData(),
                        videoData.getWidth(),
                        videoData.getHeight(),
                        videoData.getRotation());
                // A failed conversion skips the frame.
                if (bitmap == null) {
                    return;
                }
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.faceCompare(bitmap, 1280, 720);
                }
            } catch (Exception e) {
                // Any error ends the session with 1005 and the error cause in the message.
                mCallbackMsg = "用户办理异常:" + e.getCause();
                finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
            }

        }
    }
}
