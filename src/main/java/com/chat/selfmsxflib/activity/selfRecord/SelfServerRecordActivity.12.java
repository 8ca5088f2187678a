package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import cn.tee3.avd.Device;
import cn.tee3.avd.MScreen;
import cn.tee3.avd.User;
import cn.tee3.manager.service.AVDManager;
import cn.tee3.manager.service.MeetingManager;
import cn.tee3.manager.view.T3VideoView;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.util.ProgressView;
import com.pelnerex.ai.commonlib.net.Md5Utils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.MsGifView;
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.PromptConfig;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class SelfServerRecordActivity extends AppCompatActivity implements
        View.OnClickListener,
        View.OnTouchListener,
        SelfRecordContract.View, RoomCallback {
    private final String TAG = SelfServerRecordActivity.class.getSimpleName();

    //当前缩放头像框
    private boolean mIsZoomHead = false;
    //AI主持人发言次数
    private int mAIReNum = 0;
    //是否轮询面签结束状态
    private boolean mIsFinish = false;
    private boolean mIsStop = false;
    private boolean isStartRecord;

    private boolean mAsrProcess;
    //是否中断当前流程:点击按钮()，播报提示信息TTS
    private boolean mStopCurrentProcess;
    private boolean isOpenPDF, isASR, isSignature;
    private ProgressView mProgressView;
    private String mRoomID;
    private boolean mIsEnableVP;
    private RelativeLayout mRlyANS;
    private LinearLayout mLlyBottom;
    private RelativeLayout mRlyVolume;
    private TtsView mTtsContext;
    private TextView mTtsAnswer;
    private ViewGroup mBottomTtsLayout;
    private ScrollView svTTS;
    public T3VideoView mTextureView;
    public boolean mTextureViewIsZoom;

    //virtual portrait
    private MsGifView mGifVirtualPortrait;
    private UserInfo mUserInfo;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private MsxfChatSignatureWrapper<PeriodData.ContractSignNodeDetail.ContractSignRole> mMsxfChatSignatureWrapper;

    //localRecording
    private long localRecordingStartTime;
    private float mPlayProgress;
    private String processStatus;

    private boolean isFinishPdfTTS;
    private Handler mWeakHandler;
    private Node.Component pdfMediaNodeComponent;
    private long startRecordTime;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private boolean isPlayTTS;
    private Runnable mDelayedEndPlayRunnable;

    public void showSignatureDialog(final Node.Component component) {
        isSignature = true;
        if (mMsxfChatSignatureWrapper == null) {
            // The wrapper is built once and reused on later calls, so only the role list of the
            // first component passed in is ever used until onSignComplete clears it.
            mMsxfChatSignatureWrapper = new MsxfChatSignatureWrapper<>(this, getSignatureDialogLayout(), component.periodData.contractSignNodeDetail.contractSignRoleList);
            mMsxfChatSignatureWrapper.setOnSignListener(new MsxfChatSignatureWrapper.OnSignListener<PeriodData.ContractSignNodeDetail.ContractSignRole>() {
                @Override
                public void onSignComplete() {
                    isSignature = false;
                    mWeakHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMsxfChatSignatureWrapper != null) {
                                mMsxfChatSignatureWrapper.release();
                                mMsxfChatSignatureWrapper = null;
                            }
                        }
                    });
                    // The wrapper release above is only posted to the handler, so the wrapper is
                    // still non-null here and isAllSigned() can be read. Swapping this check and
                    // the release would break it. The contract download runs only when
                    // documentShow is 1 and every role has signed; every other completion goes
                    // through message 22.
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
                    // Cancelling still runs OCR for that role, but with a null bitmap, so the
                    // presenter sees no signature for it.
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

        // A second call while signing is in progress does nothing. The UI is hidden and signing
        // started only when no session is open.
        if (mMsxfChatSignatureWrapper.isSigning()) return;
        stopVP(View.GONE);
        mProgressView.setVisibility(View.INVISIBLE);
        mBottomTtsLayout.setVisibility(View.INVISIBLE);
        mMsxfChatSignatureWrapper.startSign();
    }

    public void start() {
        // startRecordTime is set only in startRecordSuccess, so once recording has started,
        // further calls are no-ops. Calls made before success can still queue another start.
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

    public void startCurrentProcess() {
        mStopCurrentProcess = false;
        // The interruption flag is cleared even when the flow is finished, but nothing is
        // restarted then.
        if (mIsFinish) return;
        // After an ASR step was interrupted, the step before it is re-run. Otherwise the flow
        // resumes while skipping the PDF and signing steps.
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
        // Progress and flags are reset per playback so that the two-second check below judges only
        // this clip.
        mPlayProgress = 0;
        isMediaPlayProgressNotify = false;
        isRemoveDelayRunnable = false;
        mTTSDuration = duration;
        // A reported duration of 1000 ms or less is treated as unreliable and estimated at 200 ms
        // per character. For example, 30 characters give 6000 ms.
        if (duration <= 1000) {
            mTTSFileLength = (mTtsContext.getText().length() * 200);
        } else {
            mTTSFileLength = duration;
        }

        // The timing fields above are already set even when there is no presenter; only playback
        // state, the 996 message and the portrait are skipped.
        if (mSelfRecordPresenter == null) return;
        setIsPlay(true);

        if (!TextUtils.isEmpty(contentKey) && !isQA()) {//提问环节不播报
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 996;
                msg.obj = contentKey;
                mHandler.sendMessage(msg);
            }
        }
        startVP();
        checkTTSPlayProgress();
    }

    public void startRecord() {
        // This toggles recording: an active recording is stopped, otherwise only the quality
        // extension is added.
        if (mSelfRecordPresenter.isRecordingVideo()) {
            stopRecord();
        } else {
            addQualityExt();
        }
    }

    public void startRecordASR(View view) {
        // The tag toggles between "volum" and "" on each tap, and a null tag counts as empty.
        // recordASR is called in both states.
        if (view.getTag() == null || TextUtils.isEmpty(view.getTag().toString())) {
            view.setTag("volum");
        } else {
            view.setTag("");
        }
        mSelfRecordPresenter.recordASR();
    }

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
        // Both start and end are passed as the same start timestamp.
        updAndStop(false, "" + startRecordTime, "" + startRecordTime);

        // Message 111111 is posted once, 60 000 ms after recording starts. Message 998 follows
        // after 1000 ms.
        mHandler.sendEmptyMessageDelayed(111111, 1000 * 60);
    }

    public void stopCurrentProcess(String contentKey, String resourceName) {
        removeDelayRunnable();
        isASR = false;
        // A repeated interruption while the presenter is still playing is ignored. The first one
        // sets the flag and plays the tip.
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
        // PDF progress is reset only if the PDF narration had not already finished.
        if (!isFinishPdfTTS) {
            setTTSProgressPdf(0);
        }
        MediaPlayerUtil.getMediaPlayer().setIsInterrupt(1);
        playTips(contentKey, resourceName, 9);
    }

    @Override
    public void zoomBottomRcordView() {
        // When the view is already shrunk, the layout changes at once. Only the first shrink
        // animates to 30 % over 200 ms and applies the layout params at the end.
        if (mTextureViewIsZoom) {
            mTextureView.setLayoutParams(getZoomBottomRecordViewLayoutParams());
        } else {
            // The pivot x is 0 in portrait and 1 otherwise, and the pivot y is 1, so the view
            // shrinks toward the bottom corner. getScreenOrientation here always reports portrait.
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
            // The pivot y is 0, so the view shrinks toward the top corner, where the head frame
            // sits.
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

    private int mExecuteType;

    private void startRecordASR() {
        MsLog.e(TAG, "startRecordASR mIsStop:" + mIsStop + ", mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS + ",isPlayTTS2:" + MediaPlayerUtil.getMediaPlayer().isPlaying());
        // Recognition starts only when nothing is stopped, the current step is not interrupted and
        // no TTS is playing. The ASR timer is stopped before recording and restarted only when a
        // presenter exists.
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

    private boolean isEndAsr(String asrResult) {
        if (mIsStopASRRecord) {
            mAIReNum++;
            // Each interrupted ASR round counts toward RE_FAIL_NUM. Below the limit, a retry
            // prompt is played and false is returned. At the limit, an empty result resets the
            // counter and reports failure, while a non-empty result runs the stored execute type.
            if (mAIReNum < SelfServerRecordPresenter.RE_FAIL_NUM) {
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
            // Without an interruption this returns true and has no side effects.
            return true;
        }
    }

    private void setTTSProgress(float progress) {
        if (isOpenPDF) {
            if (pdfMediaNodeComponent == null)
                return;
            // When broadcastMode is 2, or the current step is interrupted, PDF progress is not
            // driven by TTS.
            if (pdfMediaNodeComponent.periodData.mediaNodeDetail.broadcastMode == 2)
                return;
            if (mStopCurrentProcess) {
                return;
            }
            setTTSProgressPdf(progress);
        } else {
            mTtsContext.setProgress(progress);
            if (isRealTTSHeight && progress > currTTSScale) {
                // The scroll offset is ttsHeight × (progress − currTTSScale + mTotalProportion).
                // For example, 1000 × (0.6 − 0.4 + 0.1) scrolls to 300 px. Zero or negative
                // results leave the scroll where it is.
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
        if (!"pdf".equals(FileType)) {
            // The toast text is the file type followed by this message.
            mCallbackMsg = "格式不支持,请打开pdf文件";
            com.pelnerex.ai.commonlib.utils.Tools.showToast(this, FileType + mCallbackMsg, Toast.LENGTH_SHORT);
            return;
        }
        // A missing file shows a toast and stores the message, but openPdf(file) is still called.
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
        mWeakHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayProgress == 0) {
                    runTTSTimer(1500);
                }
            }
        }, 2000);
    }

    private void delayedEndPlayTTS(int delayed) {
        mWeakHandler.postDelayed(mDelayedEndPlayRunnable, delayed);
    }
    public boolean isRunQA;

    private boolean isQA() {
        return isRunQA;
    }

    /**
     * releaseAll always runs on the UI thread, whichever thread calls this.
     */
    private void release() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                releaseAll();
            }
        });
    }

    private void updateQuality() {
        mSelfRecordPresenter.setQualityProcessStatus(processStatus);
    }

    public void runScheduledUIService(int what, int step, String result, int arg2, int mLimitCount) {
        runScheduledService(what, step, result, arg2, mLimitCount);
    }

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

    /**
     * The activity is held weakly so queued messages do not keep it alive. Messages arriving after
     * it is collected or finishing are dropped.
     */
    public static class WeakHandler extends android.os.Handler {
        private final WeakReference<SelfServerRecordActivity> mActivity;

        public WeakHandler(SelfServerRecordActivity activity) {
            mActivity = new WeakReference<SelfServerRecordActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final SelfServerRecordActivity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) return;
            activity.handMessage(msg);
        }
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

    @Override
    public int getScreenOrientation() {
        return Configuration.ORIENTATION_PORTRAIT;
    }

    private String mScreenId;
    private boolean isPublishedScreen;


    public void setScreenBitrate() {
        AVDManager.getInstance().setMScreenListener(new MScreen.Listener() {

            @Override
            public void onPublishScreenNotify(MScreen.ScreenWindow screenWindow) {
                MsLog.i("qqq", "MScreenListener->onPublishScreenNotify-> screen:" + screenWindow.getId() + "--description:" + screenWindow.getDescription());
                // The screen is tagged with the client-screen name only while isPublishedScreen is
                // set. The flag is then cleared, so later notifications skip it.
                if (isPublishedScreen) {
                    MeetingManager.getInstance().getScreen().updateScreenData(screenWindow.getId(), 0, "{\"video_name\":\"client-screen\"}");
                    isPublishedScreen = false;
                }
                // The bitrate limits, the screen id and isInitRecordSuccess are set only when a
                // video module exists. Without one, initialization stays unmarked.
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

    private boolean isRemoveDelayRunnable;
    private long mTTSDuration;

    /**
     * The stored fields are copied into a pooled Message on each run, with color sent as arg1.
     * sendResult(what) changes only what, so color, result and arg2 keep their previous values.
     */
    public class ScheduleUIRunnable implements Runnable {
        private int arg2;
        private String result;
        private int what;
        private int color;

        private ScheduleUIRunnable() {
        }

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = result;
            msg.arg1 = color;
            msg.arg2 = arg2;
            mWeakHandler.sendMessage(msg);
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
    }

    public boolean mIsStopASRRecord;
    private long mASRCollectionTime;
    public boolean isInitRecordSuccess;
    public boolean isRealTTSHeight;
    public int ttsHeight;
    public float mTotalProportion;
    public float currTTSScale;

    private long mTTSFileLength;
    private boolean isMediaPlayProgressNotify;

    private String mCallbackMsg;
}
