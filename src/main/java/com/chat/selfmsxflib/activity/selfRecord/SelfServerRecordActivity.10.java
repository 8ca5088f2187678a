package com.chat.selfmsxflib.activity.selfRecord;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import cn.tee3.avd.MScreen;
import cn.tee3.manager.service.MeetingManager;
import cn.tee3.manager.service.RoomManager;
import cn.tee3.manager.view.T3VideoView;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.entity.AiLogRes;
import com.chat.selfmsxflib.entity.ProcessInfo;
import com.chat.selfmsxflib.entity.UserInfo;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.PcmToWavUtil;
import com.pelnerex.ai.commonlib.utils.ScreenUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.CommonDialog;
import com.pelnerex.ai.commonlib.view.MsGifView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.VoiceTextData;
import com.pelnerex.localrec.lib.net.RemoteApiManager;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description : 录制主页面--vp页面
 */
public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        SelfRecordContract.View, RoomCallback {

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    public T3VideoView mTextureView;
    /**
     * 是否正在进行身份证检测
     */
    public boolean mStartIdcard;
    private MediaProjectionManager mediaProjectionManager;
    private boolean isPublishedScreen;
    public int mScreenWith;
    public int mScreenHeight;
    public int mMVWidth2;
    public int mMVHeight2;
    public int mMVLeft2;
    public int mMVTop2;
    /**
     * 人像框宽度是屏幕的占比
     */
    private float mWScale2;
    /**
     * 人像框高度是屏幕的占比
     */
    private float mHScale2;
    //后台子线程
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private LinearLayout mPdfLly;
    private PDFView mPdfView;
    private ImageView ivTTSPlay;
    private MsGifView mGifVirtualPortrait;
    private ViewGroup mPDfAudioRoot;
    private boolean isSharedScreen;
    private UserInfo mUserInfo;
    public boolean mTextureViewIsZoom;
    private boolean mIsZoomHead;
    private String mSerialNumber;
    private int mAIReNum;


    private Handler mWeakHandler;
    private LinearLayout mLlyBottom;
    private RelativeLayout mRlayoutTts;

    /**
     * 中断状态了
     */
    private boolean mIsStop;
    private Node.Component pdfMediaNodeComponent;
    private boolean notPdfPlayVideoUrl;
    private boolean isOpenPDF;
    private boolean isASR;
    private boolean isIdcard;
    private boolean isDownload;

    private boolean mIsStartScreenRecordDialog;
    private boolean mIsEnableVP;
    private String mExitMsg;
    private int mHandleNum;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private String audioPath;
    private String audioWAVPath;
    private boolean isAudio;
    private FileOutputStream mAudioFOS;
    private int mSampleRate;
    private int mChannelCount;
    public double mMaxVolume;
    public long mRecordASRTimer;
    public long mRecordASRStartTimer;
    public long mStopRecordASRTime;
    public boolean mIsStopASRRecord;

    private long mASRCollectionTime;
    private Timer mASRTimer;
    private TimerTask mASRTimerTask;

    private String processStatus;
    private String mCallbackMsg;
    private String mTtsPlayStartTime;
    private String mTtsPlayEndTime;

    /**
     * Starts a screen-capture permission request at most once. A non-null manager means a request
     * is pending or a screen is published, and stopLocalScreenSharing clears it only when a screen
     * object exists. The result comes back in onActivityResult under request code 1.
     */
    private void startLocalScreenSharing() {
        if (mediaProjectionManager != null) {
            return;
        }
        mIsStartScreenRecordDialog = true;
        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 1);
    }

    private void startVP() {
        // In QA mode the portrait is stopped and hidden instead of played.
        if (isQA()) {
            stopVP();
            return;
        }
        if (mIsEnableVP) {
            mGifVirtualPortrait.playAnimation();
        }
    }

    private void stopVP() {
        if (mIsEnableVP) {
            mGifVirtualPortrait.stopAnimation();
        }
        if (isQA()) {
            mGifVirtualPortrait.setVisibility(View.GONE);
        }
    }

    /**
     * quitSafely lets already-due messages finish, and join waits for the thread to end. If the
     * join is interrupted, both fields keep their old values.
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
     * The projection manager is reset only when a screen object exists. Otherwise later calls to
     * startLocalScreenSharing return at once.
     */
    private void stopLocalScreenSharing() {
        isSharedScreen = false;
        if (MeetingManager.getInstance().getScreen() != null) {
            MeetingManager.getInstance().getScreen().unpublishedScreens();
            mediaProjectionManager = null;
        }
    }

    /**
     * Shows the network dialog when the room's reported loss is above 10 percent.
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
     * Stops playback, waits 800 ms, then releases on the UI thread. It waits another 1000 ms
     * before finishing with result 1000, so release always runs before finish.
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

    private void stopRecordAudio() {
        isAudio = false;
        closeAsrFile();
        // Closes the PCM file first so the WAV copy sees complete data. The 2 is bytes per sample
        // (16-bit PCM).
        new PcmToWavUtil(mSampleRate, mChannelCount, 2).copyWaveFile(audioPath, MsFileUtils.getAudioAnswerWavFilePath());
    }

    private void stopASRTimer() {
        // Cancels and purges the timer and also cancels the task, so a fresh pair can be created
        // next time.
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
     * Deletes the previous answer's PCM and WAV before a new file is created. In QA mode isASR
     * stays unchanged. The stop threshold is 5000 ms.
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
                            // Acts only when recording was interrupted. It clears the stop flag in
                            // the presenter, asks for capture again, and sends message 32 to
                            // resume.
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
     * Both times must be millisecond timestamps as strings, because timeDate parses them with
     * Long.valueOf. The request's outcome is ignored.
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
     * Posts the step code to mWeakHandler, so the handler must be set before any presenter
     * callback arrives.
     */
    @Override
    public void blockingUpProgress(int what, VoiceTextData voiceTextData) {
        Message message = new Message();
        message.what = what;
        message.obj = voiceTextData;
        mWeakHandler.sendMessage(message);
    }

    /**
     * Rewrites the configuration to defaults whenever the system font scale is not 1.0, so text
     * sizes ignore the user's font-size setting. The check runs on every call.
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
        Message msg = new Message();
        // 23 means a match and 24 a mismatch. The result text goes along as the message object.
        msg.what = success ? 23 : 24;
        msg.obj = result;
        mWeakHandler.sendMessage(msg);
    }

    @Override
    public void idcardDetectSuccess(boolean isOldIdCard) {
        // Clears both detection flags before message 10, so detection can be started again.
        mStartIdcard = false;
        isIdcard = false;
        mWeakHandler.sendEmptyMessage(10);
    }


    @Override
    public void idcardDetectFail(boolean isOldIdCard, String msg) {
        mStartIdcard = false;
        isIdcard = false;
        // Only an old-card failure ends the session with a dialog. Other failures just clear the
        // flags.
        if (isOldIdCard) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEndAlertDialog("检测到与实名认证信息不符");
                }
            });
        }
    }


    @Override
    public void faceRemarkResult(boolean success, String msg) {
        Message message = Message.obtain();
        // 28 means success and 29 failure.
        message.what = success ? 28 : 29;
        message.obj = msg;
        mWeakHandler.sendMessage(message);
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used by startLocalScreenSharing.
        if (requestCode == 1) {
            mIsStartScreenRecordDialog = false;
            mTextureView.stopLoadAnim();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Prepares a Looper on this worker thread because Tools.showToast builds a
                    // Toast here, and a Toast needs a Looper on its thread.
                    Looper.prepare();
                    Looper.myLooper();
                    if (mIsStop) {
                        mIsStop = false;
                        mSelfRecordPresenter.setIsStop(mIsStop);
                        blockingUpProgress(32, null);
                    }

                    // -1 is Activity.RESULT_OK, so any other code means the user refused capture.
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
                        // Throws NumberFormatException if the stored frame rate is not an integer.
                        // The default is 20.
                        int frameRate = Integer.parseInt(MsSpUtils.get(SelfServerRecordActivity.this, "sdk_frame_rate", "20"));
                        // Maps the stored resolution code to the SDK presets. 270, 360, 480 and
                        // 540 give 540P, 720 and 960 give 720P, and 1080 gives 1080P. Any other
                        // code keeps 720P.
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
                    // Runs after both outcomes, so the flow continues even without screen capture.
                    start();
                }
            }).start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calls getResources only for its side effect of resetting the font scale.
        if (newConfig.fontScale != 1.0f) {
            this.getResources();
        }
        super.onConfigurationChanged(newConfig);
        if (mTextureViewIsZoom) {
            // Waits 500 ms so the new screen size is in effect before the zoomed video is laid out
            // again at the head or bottom position.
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

    public boolean mIsStartScreenRecord;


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
        // Size is 30% of the screen width and 12% of the height. A 1080x1920 screen gives 324x230,
        // since 230.4 is truncated. Margins are raw pixels.
        RelativeLayout.LayoutParams relayoutParents = new RelativeLayout.LayoutParams((int) (mScreenWith * 0.3f), (int) (mScreenHeight * 0.12f));
        relayoutParents.addRule(RelativeLayout.BELOW, R.id.vp_title);
        relayoutParents.setMargins(30, 30, 0, 0);
        return relayoutParents;
    }

    /**
     * 缩放视频流
     */
    public RelativeLayout.LayoutParams getZoomBottomRecordViewLayoutParams() {
        RelativeLayout.LayoutParams relayoutParents = new RelativeLayout.LayoutParams((int) (mScreenWith * 0.3f), (int) (mScreenHeight * 0.12f));
        relayoutParents.addRule(RelativeLayout.ABOVE, R.id.lly_pdf);
        relayoutParents.setMargins(30, 0, 0, 30);
        return relayoutParents;
    }


    /**
     * The TTS audio file id is found by exact match on the node text. The attachment is added only
     * when a match exists, but the result is set to 1 in every case. TTS state is reset before
     * moving to the next node.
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
            mSelfRecordPresenter.setTTSProcessInfo(processInfo);
            mSelfRecordPresenter.addAILog();
        }
        resetTTSParams();
        nextNode();
    }

    @Override
    public void closePdf() {
        isDownload = false;
        setTextureViewOutlineProvider(null);

        mAIReNum = 0;
        // The flags above are reset even when there is no presenter.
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
            mPdfView.T();
        }

        restoreRcordView();
        mLlyBottom.setVisibility(View.VISIBLE);

        // The next node starts on both failure and success, so the flow advances even if stopping
        // the PDF audio fails.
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


    public int getLayoutId() {
        // More than one handling person selects the multi-person layout.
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
        // Uses the device's default time zone. "0" in UTC+8 gives "1970-01-01 08:00:00". Throws
        // NumberFormatException for null or non-numeric input.
        SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long date = Long.valueOf(msg);
        return simple.format(new Date(date));
    }

    /**
     * Flushes after each chunk so the file is complete whenever it is closed. Write errors,
     * including a stream that was never opened, are logged and the chunk is dropped.
     */
    private void writeASRFile(byte[] data) {
        try {
            mAudioFOS.write(data);
            mAudioFOS.flush();
        } catch (Exception e) {
            MsLog.e(TAG, "采集ASR音频失败：" + e.getMessage());
        }
    }

    public void initIdMaskViewParams() {
        // Centres the frame horizontally, with its bottom 94 dp above the screen bottom. With
        // 1080x1920 and scales 0.8/0.3, the frame is 864x576 with left 108, and top is 1920 - 576
        // - dip2px(94).
        mMVWidth2 = (int) (mWScale2 * mScreenWith);
        mMVHeight2 = (int) (mHScale2 * mScreenHeight);
        mMVLeft2 = (mScreenWith - mMVWidth2) / 2;
        mMVTop2 = mScreenHeight - mMVHeight2 - ScreenUtils.dip2px(this, 94);
    }

}
