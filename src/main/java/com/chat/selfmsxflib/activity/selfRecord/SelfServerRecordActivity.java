package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import cn.tee3.manager.view.T3VideoView;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.receiver.PhoneStateReceiver;
import com.chat.selfmsxflib.util.ProgressView;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.MsGifView;
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper;
import com.pelnerex.ai.commonlib.view.MultiMaskView;
import com.pelnerex.ai.commonlib.view.NetConnectDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessNodeV3;
import com.pelnerex.localrec.lib.util.AudioSpeakerHelper;
import com.pelnerex.localrec.lib.view.NotNetDialog;
import com.pelnerex.localrec.lib.view.ReconnectDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import pl.droidsonroids.gif.GifImageView;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {



    private TextureView.SurfaceTextureListener mSurfaceTextureListener;

    // 屏幕x比例
    private float mWScale;
    // 屏幕y比例
    private float mHScale;
    // 屏幕x比例(释放摄像头使用)
    private float mWScale2;
    // 屏幕y比例(释放摄像头使用)
    private float mHScale2;
    public int mMVTop2;
    public int mMVLeft2;
    public int mMVWidth2;
    public int mMVHeight2;
    private String mSerialNumber;
    private boolean mAsrProcess;
    private boolean mStopCurrentProcess;

    private UserInfo mUserInfo;

    private boolean mIsPDFOneCount;
    private boolean isOpenPDF;

    private boolean mIsCloseCamera;

    private boolean isPlayFailTTS;
    private String mCallbackMsg;
    //是否播放virtual portrait 音频
    private boolean isPlayTTS;
    private boolean isAudio;
    private String audioPath;
    private String audioWAVPath;
    private FileOutputStream mAudioFOS;
    public double mMaxVolume;
    public double mVolume;
    private boolean mIsTest;
    private boolean mIsFaceDete;
    private boolean mIsDebug;
    private boolean mFaceFramePrompt;
    public boolean isInitRecordSuccess;

    // 播放状态
    private int mPlayStatusValue;
    private boolean isMediaPlayProgressNotify;
    //PDF所有内容自动播放完成
    private boolean isFinishPdfTTS;

    private String mRoomID;
    private String mOrderNumber;
    private String mProType;
    private String mProName;
    private String mProCode;
    private String mIdCardUserName;
    private String mParagraphCode;
    private String mProcessVersion;
    private int mStyle;


    private HorizontalScrollView mHorizontalScrollView;
    public ViewGroup mVpTitle;
    private ImageView mBackView;
    public T3VideoView mTextureView;
    private TextView mTextTitle;

    private RelativeLayout mRlyVolume;
    private RelativeLayout mRlyANS;
    public RelativeLayout mRlBanner;
    private RelativeLayout mRlayoutTts;

    private TextView mTtsAnswer;

    private ViewGroup mBottomTtsLayout;
    private boolean isPause;
    private boolean isPublishedScreen;
    private boolean isSharedScreen;
    private ImageView ivTTSPlay;

    private SelfServerRecordPresenter mSelfRecordPresenter;
    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjectionManager mediaProjectionManager;
    private MediaProjection mediaProjection;

    private AudioSpeakerHelper mAudioSpeakerHelper;
    private File mAudioFile;

    private Animation mAnimation;

    private boolean isCountdown;

    private TTSHeightRunnable mTTSRunnable;
    private ScheduleUIRunnable mScheduleUIRunnable;
    private ASRRunnable mASRRunnable;
    private ImageRunale imageRunale;


    private boolean isStartRecord;
    private ScheduledExecutorService mScheduledUIService;
    private ScheduledExecutorService mASRService;
    private ExecutorService mTTSService;

    private int mFaceNum;
    private int mMaxFaceNum;
    private int mMVTop;
    private int mMVTextTop;
    private int mMVLeft;
    private int mMVWidth;
    private int mMVHeight;
    private float mMVTextSize;
    private int mMVImgWH;

    private RelativeLayout mRlyCountDown;
    private TextView mTvCountDown;
    private ImageView mImgCount;
    private RelativeLayout mRlyLoading;
    private GifImageView mGifLoading;
    private Button mPDfCloseBtn;
    private LinearLayout mLlyBottom;

    private PDFView mPdfView;
    private LinearLayout mPdfLly;

    private ProgressDialog mProgressDialog;
    private String mExitMsg;
    private VoiceLineView mVoiceLineView;
    private int mVoiceType;

    private FrameLayout mFl_container_qa;
    private TextView tv_error_prompt;
    private boolean isSignature;
    //分享的id
    private String mScreenId;

    //播放视频
    private ProcessNodeV3.VirtualPortrait mVirtualPortrait;
    private boolean mIsEnableVP;
    private int mVideoType;
    private int mVirtualPortraitGravity;

    public boolean mStartIdcard;
    private boolean mIsZoomHead;
    public boolean mTextureViewIsZoom;
    public int mScreenHeight;
    public int mScreenWith;

    public MyViewOutlineProvider myViewOutlineProvider;


    private String mUserId;
    public ImageView mImgLogo;

    public boolean mIsStartScreenRecord;
    private int mAIReNum;
    private MsGifView mGifVirtualPortrait;
    public TelephonyManager mTelephonyManager;
    private int mDisplayRotation;
    private boolean mIsStartScreenRecordDialog;
    private boolean isIdcard;
    private boolean isDownload;
    private NetConnectDialog connectDialog;
    /**
     * The action string is the same as the receiver's fully qualified class name.
     */
    public static final String BROADCAST_ACTION_DISC = "com.chat.selfmsxflib.receiver.PhoneStateReceiver";
    private PhoneStateReceiver phoneStateReceiver;
    private boolean isASR;
    private Size mPreviewSize;
    private Bitmap mPreViewBitmap;
    // 摄像头ID（通常0为后置摄像头，1为前置摄像头）
    private int mCurCameraId;
    //线程池
    private ThreadPoolExecutor detectPoolExecutor;
    private boolean isRemoveDelayRunnable;
    private Runnable mDelayedEndPlayRunnable;
    private boolean notPdfPlayVideoUrl;
    private TimerTask mASRTimerTask;
    private Timer mASRTimer;
    public long mRecordASRTimer;
    public long mRecordASRStartTimer;
    public boolean mIsStopASRRecord;
    public long mStopRecordASRTime;
    public long mMaxStopRecordASRTime;
    public long mMinRecordTime;
    private long mASRCollectionTime;
    public int ttsHeight;
    public int scrollHeight;
    public boolean isRealTTSHeight;

    public float mTotalProportion;
    public float mProportion;

    // 当前缩放比例
    public float currTTSScale;
    private ProgressView mProgressView;
    private ProgressDialog uploadProgressDialog;

    //当前模式
    private int mExecuteType;
    private TtsView mTtsContextPdf;
    private ScrollView svTTSPdf;
    private ScrollView svTTS;
    private TtsView mTtsContext;
    private int mBitmapOrientation;
    private int mSensorOrientation;
    private String mTtsPlayStartTime;
    private String mTtsPlayEndTime;

    //是否是订单修改
    private boolean isEditOrder;

    ///计时器
    private long startTime;
    private long endTime;
    private long startRecordTime;
    private long endRecordTime;
    private long mRecordSeconds;


    //消息处理对象
    private Handler mWeakHandler;
    private static final String SPEAK_INFO = "在智能视频过程中，请正对镜头，中途不要离开镜头拍摄范围，请问您是否同意？";
    private FlashBox flashBox;
    private SparseBooleanArray showFlashType;
    /**
     * Distinct request codes let the activity-result callback tell the two screen-capture
     * permission requests apart.
     */
    private static final int REQUEST_T3_MEDIA_PROJECTION = 1;
    private static final int REQUEST_MEDIA_PROJECTION = 2;
    public static final int RESULT_SELF_TO_REMOTE = 222;

    private int mHandleNum;
    private Runnable finishRecordByBackground;

    private boolean mIsNormalExit;

    private int mChannelCount;
    private long mTTSFileLength;
    private int mSampleRate;
    private long mTTSDuration;
    private int mPdfAudioProportion;
    private float mPlayProgress;
    private boolean mediaTTSPlaySubtitle;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private ImageReader imageReader;
    /**
     * Upper bounds for a chosen preview size, 1920 x 1080 pixels.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private TextView mPDfAudioTime;
    private long mGetBitmapIntervalTime;

    private String mMediaStartId;
    private String mMediaEndId;

    private NotNetDialog notNetDialog;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private Node.Component pdfMediaNodeComponent;
    private boolean mIsStop;
    private boolean mIsFinish;
    private long localRecordingStartTime;
    private String mOrderStatus;
    private int mFaceDeteNum;
    private boolean isFinishSelfToRemote;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private ArrayList<InterchangeBean> sInterchangeBeans;
    public boolean isRunQA;
    private String mOrderCommitStatusCode;
    private MultiMaskView mMaskView;
    private int mCount;
    private long mIntervalTime;
    private ReconnectDialogFragment mReconnectDialogFragment;
    private TTSHeightRunnablePdf mTTSRunnablePdf;
    private String processStatus;
    private ViewGroup mPDfAudioRoot;

    private int mToRemoteCountdown;

    private int mReadPdfSeconds;
    private MsxfChatSignatureWrapper<PeriodData.ContractSignNodeDetail.ContractSignRole> mMsxfChatSignatureWrapper;

    private PhoneStateListener mPhoneStateListener;
    static {
        // Maps the display rotation constant to degrees. Upright (ROTATION_0) maps to 90, and each
        // further quarter turn subtracts 90 and wraps: ROTATION_90 gives 0, ROTATION_180 gives 270
        // and ROTATION_270 gives 180.
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    private final String TTSTAG;

    private final int PREVIEW_WIDTH;
    private final int PREVIEW_HEIGHT;

    private final int MSG_PDF;
    private final int MSG_TIME;
    private final int MSG_IMAGE;
    private final int MSG_TEXT;
    private final int MSG_COUNTDOWN;
    private final int MSG_UPD_DZ;
    private final int START_LOCAL_SCREENSHARING;

    private final int MONITOR_LOST_PERCENT;

    private int mASRNum;

    public boolean isDestory;
    public final int RELEASE;

    /**
     * Clips a view to a rounded rectangle sized from its currently visible area.
     */
    public class MyViewOutlineProvider extends ViewOutlineProvider {

        /**
         * Private, so only the enclosing activity creates instances.
         */
        private MyViewOutlineProvider() {

        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            // Only the on-screen part of the view is measured, so a view that is partly clipped or
            // scrolled off gets a smaller outline than its full bounds.
            view.getGlobalVisibleRect(rect);
            // The outline uses view-local coordinates, hence the origin at (0, 0). Only the width
            // and height of the visible rect are kept.
            Rect selfRect = new Rect(0, 0,
                    rect.right - rect.left - 0, rect.bottom - rect.top - 0);
            // The corner radius is 15 pixels, not dp, so the visible rounding changes with screen
            // density.
            outline.setRoundRect(selfRect, 15);
        }
    }

    /**
     * Recomputes the PDF subtitle scroll values from the current layout of mTtsContextPdf and
     * svTTSPdf.
     */
    public class TTSHeightRunnablePdf implements Runnable {

        private TTSHeightRunnablePdf() {

        }

        @Override
        public void run() {
            mProportion = mTtsContextPdf.getLineHeightProportion();
            // getHeight() is 0 until the ScrollView has been laid out, so running this before
            // layout feeds 0 into the checks below.
            scrollHeight = svTTSPdf.getHeight();
            // 是否是真实数据
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);
            // Float division: with scrollHeight 600 and ttsHeight 400 this gives 600 / 400 / 2 =
            // 0.75. A ttsHeight of 0 yields Infinity, or NaN when scrollHeight is also 0, instead
            // of throwing, because the left operand is already a float.
            currTTSScale = (float) scrollHeight / ttsHeight / 2.0F;
        }
    }

    /**
     * Stores the values from sendResult and posts them to mWeakHandler when run. Storing and
     * posting are separate steps, so if sendResult is called twice before one run, only the later
     * values are delivered.
     */
    public class ASRRunnable implements Runnable {
        private int what;
        private String result;
        private int color;
        private int arg2;

        private ASRRunnable() {

        }

        /**
         * Sets only the code. color, result and arg2 keep whatever the last four-argument call
         * stored, so they are carried on the next message.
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
            // Each run takes a fresh Message from the pool, so the same runnable can be scheduled
            // again and again without reusing a message that is still queued. mWeakHandler must be
            // assigned before the first run.
            Message message = Message.obtain();
            message.what = what;
            message.obj = result;
            message.arg1 = color;
            message.arg2 = arg2;
            mWeakHandler.sendMessage(message);
        }
    }

    /**
     * Same pattern as ASRRunnable: the values are stored first and posted to mWeakHandler as one
     * Message when run.
     */
    public class ScheduleUIRunnable implements Runnable {
        private int what;
        private String result;
        private int color;
        private int arg2;

        private ScheduleUIRunnable() {

        }

        /**
         * Leaves color, result and arg2 from the previous call in place.
         */
        private void sendResult(int what) {
            this.what = what;
        }

        /**
         * Unlike the one-argument form, this resets arg2 to 0.
         */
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




}
