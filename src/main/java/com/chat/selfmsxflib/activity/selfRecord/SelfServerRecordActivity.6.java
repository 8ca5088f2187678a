package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.appcompat.app.AppCompatActivity;
import cn.tee3.manager.view.T3VideoView;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.util.ProgressView;
import com.chat.selfmsxflib.util.QuestionTTSUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelnerex.ai.commonlib.bean.AnswerQaResponse;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.ScreenUtils;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.MsGifView;
import com.pelnerex.ai.commonlib.view.MultiMaskView;
import com.pelnerex.ai.commonlib.view.NetConnectDialog;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.RecordingDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.ProcessNodeV3;
import com.pelnerex.localrec.lib.model.PromptConfig;
import com.pelnerex.localrec.lib.util.AudioSpeakerHelper;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {
    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    public int mScreenWith;
    public int mScreenHeight;
    private PDFView mPdfView;
    private TtsView mTtsContextPdf;
    public T3VideoView mTextureView;
    private ScrollView svTTSPdf;
    private RelativeLayout mRlayoutTts;
    private ImageView ivTTSPlay;
    private ViewGroup mBottomTtsLayout;
    private LinearLayout mLlyBottom;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private MediaProjection mediaProjection;
    private MediaProjectionManager mMediaProjectionManager;
    private FlashBox flashBox;
    private String mSerialNumber;
    private int mAIReNum;
    private boolean mIsStop;
    private boolean isStartRecord;
    private ScheduledExecutorService mScheduledUIService;
    private ExecutorService mTTSService;
    private ScheduledExecutorService mASRService;
    private boolean isOpenPDF;
    private boolean isASR;
    private boolean isIdcard;
    private boolean isDownload;
    private boolean isSignature;
    private ProgressView mProgressView;
    private MultiMaskView mMaskView;
    private boolean mIsEnableVP;
    private MsGifView mGifVirtualPortrait;
    private int mVirtualPortraitGravity;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private ProcessNodeV3.VirtualPortrait mVirtualPortrait;
    private boolean isFinishSelfToRemote;
    private boolean isAudio;
    private boolean isRemoveDelayRunnable;
    private Runnable mDelayedEndPlayRunnable;
    private ThreadPoolExecutor detectPoolExecutor;
    private ImageRunale imageRunale;
    public boolean isDestory;
    private int mStyle;
    public boolean mIsStopASRRecord;
    public boolean isRealTTSHeight;
    public int ttsHeight;
    public float mTotalProportion;
    public float mProportion;
    public float currTTSScale;
    public TelephonyManager mTelephonyManager;
    private boolean isMediaPlayProgressNotify;
    private String mCallbackMsg;
    private boolean isPlayFailTTS;
    private boolean isEditOrder;
    private PhoneStateListener mPhoneStateListener;
    private NetConnectDialog connectDialog;
    private long mTTSDuration;
    private String mTtsPlayStartTime;
    private int mVoiceType;
    private boolean isSharedScreen;
    private ProgressDialog uploadProgressDialog;
    private Handler mWeakHandler;
    private boolean notPdfPlayVideoUrl;
    private ASRRunnable mASRRunnable;
    private ScheduleUIRunnable mScheduleUIRunnable;
    private TTSHeightRunnable mTTSRunnable;
    private Node.Component pdfMediaNodeComponent;
    private AudioSpeakerHelper mAudioSpeakerHelper;
    private ImageView mImgCount;
    private int mToRemoteCountdown;
    private void initVirtualPortraitView() {
        mVirtualPortrait = ProcessManager.getInstance().getProcess().merchantVirtualPortraitParam;
        // Only status 0 enables the virtual portrait. Both the start and stop image files must
        // already exist on disk.
        if (mVirtualPortrait != null && mVirtualPortrait.status == 0) {
            ArrayList fileList = mVirtualPortrait.fileList;
            // A null file list passes this check. Only an empty list blocks it.
            if ((fileList == null || fileList.size() != 0) && new File(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_START_NAME).exists() && new File(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME).exists()) {
                mIsEnableVP = true;
                mGifVirtualPortrait = (MsGifView) findViewById(R.id.gif_virtual_portrait);
                mGifVirtualPortrait.setPlayAndStopFilePath(MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_START_NAME, MsFileUtils.getImgFolder() + File.separator + MsFileUtils.SEL_REC_VIRTUAL_PORTRAIT_STOP_NAME);
                mVirtualPortraitGravity = mVirtualPortrait.position;
                //右边
                if (mVirtualPortraitGravity == 2) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGifVirtualPortrait.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = ScreenUtils.dip2px(this, 5f);
                    // Sized from the screen fields, which must be set before this runs. On a
                    // 1080x1920 screen this gives 324x365.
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
        // Nothing to count unless ASR recording has stopped, so the caller is told to stop without
        // touching the counter.
        if (!mIsStopASRRecord) {
            return true;
        }
        mAIReNum++;
        //关闭动画
        closeAnimation();
        // With a limit of 3, the first two failures replay the prompt and return false, and the
        // third ends the flow and returns true.
        if (mAIReNum < SelfServerRecordPresenter.RE_FAIL_NUM) {
            //语音播报提示
            playTips("local_tts_001.wav", PromptConfig.PromptMap.get("local_tts_001.wav"), 1);
        } else {
            // The counter is reset before the failure message runs, so any later flow starts again
            // from zero.
            mAIReNum = 0;
            //识别失败次数过多，流程结束
            runScheduledUIService(9, 0, getString(R.string.sel_rec_asr_failed), 0, 0);
            return true;
        }
        return false;
    }

    private void handleScreenRecordStopped() {
        MsLog.e(TAG, "doTimeOutInBackGround");
        mStyle = 6;
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.addAILog(2, "用户已停止屏幕录制", 1);
        }
        mCallbackMsg = "用户已停止屏幕录制";
        // -1 is the value of Activity.RESULT_OK. The failure reason travels as record_result 1005.
        SelfServerRecordActivity.this.finish(-1, new Intent().putExtra("record_result", 1005));
    }

    private void stopSharingAndDismissDialog() {
        if (isSharedScreen) {
            stopLocalScreenSharing();
        }
        // connectDialog must be non-null here. It is dismissed whether or not sharing was active.
        connectDialog.dismiss();
    }

    private void nextNode() {
        MsLog.d(TAG, "播放TTS完成 开始nextNode，" + " isOpenPDF:" +isOpenPDF + ",isASR:" +isASR + ",isIdcard:" +isIdcard + ",isDownload:" +isDownload + ",mIsStop:"+mIsStop + ",isSignature:" + isSignature);
        // While a PDF, ID card, download or signature step is active, the process does not advance
        // here. isASR is only logged.
        if (isOpenPDF || isIdcard || isDownload || isSignature) return;
        MsLog.d(TAG, "播放TTS完成 mIsStop:" + mIsStop);
        if (!mIsStop) {
            ProcessManager.getInstance().doNextNode(true);
        }
    }

    private void onClickToRemote() {
        if (isFinishing()) return;
        if(SelfToRemoteUtil.getInstance().isAbleToRemote()) {
            RecordingDialog.getInstance().showDialog(this, false,
                    "转接提示", "请确认是否终止当前业务办理切换至人工服务？", "确认", "取消", false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {
                            SelfToRemoteUtil.getInstance().setTurnName(ProcessManager.getInstance().getCurrentNodeName());
                            // Set before finish so releaseAll keeps the chat SDK alive for the
                            // remote session.
                            isFinishSelfToRemote = true;
                            SelfServerRecordActivity.this.finish(222, new Intent());
                        }

                        @Override
                        public void OnCancelListener() {

                        }
                    });
            // Five-second countdown on the cancel button, shown as 5, 4, 3, 2, 1, after which the
            // dialog is destroyed.
            mToRemoteCountdown = 5;
            RecordingDialog.getInstance().getBt_cancel().setText("取消(" + mToRemoteCountdown + ")");
            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The dialog is a shared singleton. The title check keeps this tick from
                    // relabelling or closing a different dialog that reused it. If the check
                    // fails, nothing is reposted and the countdown ends.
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
            // Same five-second countdown as above, but on the confirm button of the out-of-hours
            // notice.
            mToRemoteCountdown = 5;
            RecordingDialog.getInstance().getBt_confirm().setText("确认(" + mToRemoteCountdown + ")");

            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Matches on the out-of-hours title so only this notice is counted down.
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
        // content must be non-null. Identical text produces the same hash-based id.
        QuestionTTSUtils.getInstance(this).initTTS(mSerialNumber, content.hashCode() + "", content, true);
        QuestionDialog.getInstance().bannerTTS(false,content);
    }
    private void playTTS(Node.Component component) {
        // In server-record mode the TTS is fetched through the presenter instead of playing the
        // component's local path, and the interrupt type is set to 1 first.
        if (MsSpUtils.getBoolean(this, "ms_sdk_is_server_record", false)) {
            MediaPlayerUtil.getMediaPlayer().setIsInterrupt(1);
            mSelfRecordPresenter.downTTS();
        } else {
            MediaPlayerUtil.getMediaPlayer().playTTS(component.path);
        }
    }

    private void playTips(String tips, String text, int type) {
        MsLog.d(TAG, "Interrupt:" + MediaPlayerUtil.getMediaPlayer().isInterrupt());
        // A tip plays only when the player reports an interrupt state. Otherwise the call is
        // dropped.
        if (!MediaPlayerUtil.getMediaPlayer().isInterrupt()) {
            return;
        }
        // Cancels any pending end-of-play runnable so it cannot fire over the tip.
        removeDelayRunnable();
        if (DoubleRecordConfig.isServerRecord(this)) {
            if (mSelfRecordPresenter != null) {
                if (isFinishing() || isDestroyed())
                    return;
                // Start time and voice type are kept so the tip's playback can be tracked later.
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

    private void refreshProgressDialog(double loadProgress) {
        if (uploadProgressDialog != null) {
            if (uploadProgressDialog.isShowing()) {
                // The value is scaled by 1000 and truncated by the cast, so 0.4567 becomes 456.
                uploadProgressDialog.setProgress((int) (loadProgress * 1000));
            }
        }
    }

    private void releaseAll() {
        // Teardown runs once. Later calls return here because isDestory is set below.
        if (isDestory) return;

        isAudio = false;
        removeDelayRunnable();
        updateQuality();
        stopVP();
        // Set before the services stop, so nextNode no longer advances the process.
        mIsStop = true;
        isDestory = true;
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
        // Pending messages are cleared and the field is nulled, so posts made after teardown
        // cannot reach this handler.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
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
        // The order edit request is sent at most once per activity, even across repeated teardown
        // paths.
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
        // Any exception here is swallowed, so the remaining SDK and view teardown still runs.
        try {
            stopLocalScreenSharing();
        } catch (Exception e) {
        }
        ChatManagerSDK.getInstance().hungupAndFinish();
        // When switching to a remote agent, the SDK is hung up but not released.
        if (!isFinishSelfToRemote) {
            ChatManagerSDK.getInstance().release();
        }
        if (mTextureView != null) {
            mTextureView.dispose();
            mTextureView = null;
        }
        closeAsrFile();
    }

    private void removeDelayRunnable() {
        // The flag records that the delayed end-play runnable was cancelled.
        isRemoveDelayRunnable = true;
        mWeakHandler.removeCallbacks(mDelayedEndPlayRunnable);
    }

    private void resetFlashBoxUI() {
        // Anchors the flash box above the first visible bottom area, checked in this order:
        // subtitles, bottom TTS layout, then the bottom bar.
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

    private void resetTTSParams() {
        // Clears the measured TTS layout state so the next TTS height is computed from scratch.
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
        // Ticks every 200 ms until progress reaches mTTSDuration or real progress notifications
        // take over. With a duration of 1000, updates go out at 0, 200, 400, 600 and 800, and then
        // the chain stops.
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


}
