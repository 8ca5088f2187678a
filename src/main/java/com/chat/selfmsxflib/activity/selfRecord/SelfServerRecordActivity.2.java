package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.receiver.PhoneStateReceiver;
import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.AnswerQaResponse;
import com.pelnerex.ai.commonlib.bean.FlowNodeListVo;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a self-service recording session. It acts as the contract view for
 * SelfServerRecordPresenter and as the RoomCallback, and it drives timers, countdowns and prompts
 * through mHandler.
 */
public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener,
        View.OnTouchListener, SelfRecordContract.View,
        RoomCallback {
    private PhoneStateReceiver phoneStateReceiver;
    private ArrayList<InterchangeBean> sInterchangeBeans;
    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    private final int PREVIEW_WIDTH = 1280;
    private final int PREVIEW_HEIGHT = 720;
    private int mReadPdfSeconds;
    private String mParagraphCode;
    private String mProCode;
    private String mOrderNumber;
    private int mVideoType;

    private FlashBox flashBox;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private TtsView mTtsContext;
    private ProgressDialog uploadProgressDialog;

    private Button mPDfCloseBtn;
    public boolean mStartIdcard = false;
    private boolean mIsZoomHead = false;
    private int mSensorOrientation = 0;
    private int mBitmapOrientation = 0;
    private int mDisplayRotation = 0;
    private int mPdfAudioProportion = 0;
    private int mCount = 5;
    private final int MSG_PDF = 997;
    private final int MSG_TIME = 998;
    private final int MSG_IMAGE = 999;
    private final int MSG_TEXT = 996;
    private final int MSG_COUNTDOWN = 995;
    private final int MSG_UPD_DZ = 111111;
    private final int START_LOCAL_SCREENSHARING = 993;
    private final int MONITOR_LOST_PERCENT = 992;
    private int mFaceNum = 1;
    private int mMaxFaceNum = 3;
    private int mMVTextTop = 15;
    private float mMVTextSize = 14.0f;
    private int mMVImgWH = 60;

    private float mWScale = 0.8f;
    private float mHScale = 0.4f;

    private float mWScale2 = 0.8f;
    private float mHScale2 = 0.26f;

    private String mSerialNumber = "123456";
    private int mAIReNum = 0;
    private boolean mIsFinish = false;
    private boolean mIsStop = false;
    private boolean isStartRecord = false;

    private ScheduledExecutorService mScheduledUIService = Executors.newScheduledThreadPool(20);
    private ScheduledExecutorService mASRService = Executors.newScheduledThreadPool(20);
    private ExecutorService mTTSService = Executors.newSingleThreadExecutor();
    private boolean mAsrProcess = false;
    private boolean mStopCurrentProcess = false;
    private boolean mIsPDFOneCount = false;
    private boolean isOpenPDF = false;
    private boolean isASR = false;
    private boolean isIdcard = false;
    private boolean isDownload = false;
    private boolean isSignature = false;
    private boolean isPause = false;

    private boolean mIsCloseCamera = false;

    private SparseBooleanArray showFlashType = new SparseBooleanArray();

    private boolean mIsStartScreenRecordDialog = false;
    private boolean mIsNormalExit = false;

    private boolean mIsEnableVP = false;
    private int mVirtualPortraitGravity = 1;
    private String mMediaStartId = "";
    private String mMediaEndId = "";

    private String mExitMsg = "业务正在办理中，退出将会丢失数据，您确定退出吗？";
    private boolean isFinishSelfToRemote = false;
    private final String TTSTAG = "MyTtsTag";
    private int mHandleNum = 1;
    private String audioPath = MsFileUtils.getAudioAnswerPcmFilePath();
    private String audioWAVPath = MsFileUtils.getAudioAnswerWavFilePath();
    private boolean isAudio = false;
    private FileOutputStream mAudioFOS = null;
    private boolean isPlayTTS = false;
    private boolean mIsTest = false;
    private boolean mIsFaceDete = false;
    private boolean mIsDebug = true;
    private int mASRNum = 0;
    private int mFaceDeteNum = 0;
    private boolean mFaceFramePrompt = false;
    private boolean isRemoveDelayRunnable = false;
    /**
     * This only ends TTS when the presenter still reports playing, and it clears isPlayFailTTS
     * only in that case. A null presenter makes it a no-op.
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
    public boolean isRunQA = false;
    private long mIntervalTime = 400L;
    /**
     * The queue is unbounded, so tasks beyond the ten core threads wait in the queue. The pool
     * never grows toward the maximum of 50.
     */
    private ThreadPoolExecutor detectPoolExecutor = new ThreadPoolExecutor(10, 50, 5000L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    public boolean isDestory = false;
    public final int RELEASE = 1000;
    private int mStyle = 1;
    public double mMaxVolume = 0.0;
    public double mVolume = 25.0;
    public long mRecordASRTimer = 0L;
    public long mRecordASRStartTimer = 0L;
    public long mStopRecordASRTime = 2500L;
    public long mMinRecordTime = 1000L;
    public long mMaxStopRecordASRTime = 4000L;
    public boolean mIsStopASRRecord = false;
    private long mASRCollectionTime = 0L;
    public boolean isInitRecordSuccess = false;
    public boolean isRealTTSHeight = false;
    public int ttsHeight = 0;
    public int scrollHeight = 0;
    public float mTotalProportion = 0.0f;
    public float mProportion = 0.0f;
    public float currTTSScale = 0.0f;
    private int mPlayStatusValue = 85;
    private boolean isMediaPlayProgressNotify = false;
    private String mCallbackMsg = "业务办理失败";
    private boolean isPlayFailTTS = false;

    private String processStatus="2";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            // super.dispatchMessage runs first, so any callback or handleMessage on the message
            // executes before the switch below.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_PDF:
                    // This counts down once per second. If it starts at 3, the button shows "2s"
                    // and then "1s", and is enabled at 0. If it starts at 0 or below, neither
                    // branch runs and the button stays unclickable.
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
                    // This reposts itself every second until MSG_TIME is removed, so
                    // mRecordSeconds keeps growing for the whole session.
                    mRecordSeconds++;
                    mHandler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    break;
                case MSG_IMAGE:
                    faceCompare();
                    break;
                case MSG_TEXT:
                    String s = (String) msg.obj;
                    svTTS.setVisibility(View.VISIBLE);
                    mTtsContext.setVisibility(View.VISIBLE);
                    // Setting the same text again is skipped so that the TTS view is not restarted
                    // for a repeat of the current line.
                    if (s != null && !s.equals(mTtsContext.getText().toString())) {
                        mTtsContext.setNewText(s);
                    }
                    closeAnimation();
                    break;
                case MSG_COUNTDOWN:
                    // With mCount starting at 5, the label shows 4, 3, 2 and 1, then the overlay
                    // hides when the count reaches 0. mCount is not reset here.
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
                    startLocalScreenSharing();
                    break;
                case MONITOR_LOST_PERCENT:
                    monitorLostPercent();
                    break;
                case MSG_UPD_DZ:
                    // This reports the range from startRecordTime to now, then reschedules itself
                    // once a minute until removed.
                    updAndStop(false, "" + startRecordTime, System.currentTimeMillis() + "");
                    mHandler.sendEmptyMessageDelayed(MSG_UPD_DZ, 60 * 1000);
                    break;
            }
        }
    };

    private Handler mWeakHandler;
    private Runnable finishRecordByBackground = new Runnable() {
        @Override
        public void run() {
            doFinishRecordByBackground();
        }
    };
    private boolean isEditOrder = false;

    private String mOrderCommitStatusCode = "1";
    private String mOrderStatus = "1";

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
                    // Going off-hook ends the recording through mWeakHandler, which must already
                    // be assigned when this listener fires.
                    mWeakHandler.post(finishRecordByBackground);
                    break;
                default:
                    break;
            }
        }
    };
    private int mToRemoteCountdown = 5;

    /**
     * Builds the request on a separate thread. flowNodeInfo comes from the current ProcessManager
     * process, and otherInfo is added only when sInterchangeBeans is non-empty. The log on the
     * next line runs before flowNodeInfo is added.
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
                            // A body that is not JSON or lacks an integer "code" ends in the catch
                            // and is only logged. No other outcome follows from the value.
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
        // The null check keeps the receiver from being registered twice.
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
                    // A ringing state and state 88 both end the recording. The single | evaluates
                    // both comparisons, with the same result as ||.
                    if (phoneState == TelephonyManager.CALL_STATE_RINGING| phoneState == 88) {
                        mWeakHandler.post(finishRecordByBackground);
                    }

                }
            });
        }
    }

    private void closeAnimation() {
        mRlyANS.setVisibility(View.GONE);
        mRlyVolume.setVisibility(View.GONE);
        mImgCount.clearAnimation();
    }

    private UserInfo mUserInfo;

    private TextView mTvCountDown;
    private RelativeLayout mRlyCountDown;
    private ImageView mImgCount;
    private RelativeLayout mRlyANS;
    private RelativeLayout mRlyVolume;
    private ScrollView svTTS;
    private long mRecordSeconds;
    private long startRecordTime;

    /**
     * 关闭录音文件流
     */
    private void closeAsrFile() {
        // Both the stream and the file reference are cleared even if close fails, so
        // createAudioFile always starts from a fresh pair.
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

    private File mAudioFile;
    private void createAudioFile() {
        //初始化一下文件流，避免重复创建文件流
        closeAsrFile();
        mAudioFile = new File(audioPath);
        if (!mAudioFile.exists()) {
            try {
                mAudioFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Opening without append truncates an existing file, so each recording starts empty.
            // If opening fails, mAudioFOS stays null.
            mAudioFOS = new FileOutputStream(mAudioFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * "4" finishes the questionnaire and "3" shows a dialog that completes the flow on confirm.
     * Any other result moves to the next question using the score, which requires data and
     * data.getData() to be non-null.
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


    private void dealRecordInBackground() {
        MsLog.e(TAG, "dealRecordInBackground");
        // Does nothing once the activity is finishing.
        if (this.isFinishing()) {
            return;
        }

        // The stop flags are set before ASR is stopped, so that callbacks arriving during shutdown
        // see the stopped state.
        mIsStop = true;
        // This expects mSelfRecordPresenter to be non-null, since it is used here directly.
        mSelfRecordPresenter.setIsStop(true);
        mStopCurrentProcess = true;
        if (mAsrProcess && null != mSelfRecordPresenter) {
            mIsStopASRRecord = true;
            mSelfRecordPresenter.stopASRRecord();
            stopASRTimer();
        }
        // The media player is stopped in every case, whether or not ASR was running.
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    private void dismissUploadProgressDialog() {
        // Dismisses only a dialog that exists and is currently showing.
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
            uploadProgressDialog.dismiss();
        }
    }

    private void dissmissFaceHint() {
        flashBox.cancelFlash();
        flashBox.cancelFlashInner();
    }

    /**
     * 按执行类型处理：1 进入下一节点，2 重新开始上一流程，其余提示识别失败
     */
    private void doByExecuteType(int type) {
        // mAsrProcess is cleared before the PDF and signature check, so it is reset even when the
        // method returns early.
        mAsrProcess = false;
        // While a PDF or signature step is active, the execute type is ignored.
        if (isOpenPDF || isSignature) {
            return;
        }
        if (1 == type) {
            isASR = false;
            nextNode();
        } else if (2 == type) {
            ProcessManager.getInstance().reStartBeforeProcess();

        } else {
            // The retry counter is reset before the failure prompt is scheduled.
            mAIReNum = 0;
            runScheduledUIService(9, 0, getString(R.string.sel_rec_asr_failed), 0, 0);
        }
    }
}
