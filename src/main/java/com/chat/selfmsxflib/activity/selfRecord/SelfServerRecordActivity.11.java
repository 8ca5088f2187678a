package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import cn.tee3.avd.User;
import cn.tee3.manager.view.T3VideoView;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.receiver.PhoneStateReceiver;
import com.chat.selfmsxflib.util.DeviceBrandTools;
import com.chat.selfmsxflib.util.ProgressView;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.utils.ClickTimeUtil;
import com.pelnerex.ai.commonlib.utils.ScreenBrightUtils;
import com.pelnerex.ai.commonlib.utils.ScreenUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper;
import com.pelnerex.ai.commonlib.view.RecordingDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.NodeEntity;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.util.AudioSpeakerHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Recording screen. It shows the live video, the PDF contract view with its read-aloud text and
 * the node progress bar. Presenter results come back through SelfRecordContract.View and room
 * events through RoomCallback. Most timed work is routed through mWeakHandler as numbered
 * messages.
 */
public class SelfServerRecordActivity extends AppCompatActivity implements
        View.OnClickListener, View.OnTouchListener, SelfRecordContract.View,RoomCallback {
    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    public int mScreenWith;
    public int mScreenHeight;

    public TelephonyManager mTelephonyManager;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    public ViewGroup mVpTitle;
    public T3VideoView mTextureView;
    public boolean mTextureViewIsZoom;
    private String mCallbackMsg;
    private String mOrderCommitStatusCode;
    private String mOrderStatus;
    private LinearLayout mLlyBottom;
    public double mVolume;
    private int mDisplayRotation;
    public boolean isDestory;
    private Handler mWeakHandler;
    private TextView mTextTitle;
    private TtsView mTtsContext;
    private int mVoiceType;
    private TextView mTtsAnswer;
    private boolean isPause;
    public MyViewOutlineProvider myViewOutlineProvider;
    private HorizontalScrollView mHorizontalScrollView;
    private ViewGroup mBottomTtsLayout;
    private boolean isCountdown;
    private Runnable finishRecordByBackground;
    private ProgressView mProgressView;
    private long startRecordTime;
    private long endTime;
    private boolean mIsStartScreenRecordDialog;
    private boolean mIsNormalExit;
    private PhoneStateReceiver phoneStateReceiver;

    private String mExitMsg;
    private PhoneStateListener mPhoneStateListener;
    private ImageView ivTTSPlay;
    private TtsView mTtsContextPdf;
    private ScrollView svTTSPdf;
    private boolean isOpenPDF;
    private PDFView mPdfView;
    private boolean mIsPDFOneCount;
    private LinearLayout mPdfLly;
    private Button mPDfCloseBtn;
    private AudioSpeakerHelper mAudioSpeakerHelper;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private boolean mIsDebug;
    private MsxfChatSignatureWrapper<PeriodData.ContractSignNodeDetail.ContractSignRole> mMsxfChatSignatureWrapper;
    private boolean mediaTTSPlaySubtitle;
    private Node.Component pdfMediaNodeComponent;
    //文档大小设置
    private float mMVTextSize;
    private boolean isSharedScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //启用内容过渡
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        super.onCreate(savedInstanceState);
        // 这一段兼容刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(lp);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title feature is also requested before setContentView for the same reason.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutId());
        ScreenBrightUtils.setLight(this, 235);
        addReceiver();
        // This one brand and model gets a fixed volume of 18. Every other device takes its value
        // from Tools.getAdaptationPhoneVolume.
        if (TextUtils.equals("HUAWEI", android.os.Build.BRAND)
                && TextUtils.equals("SCM-W09", android.os.Build.MODEL)) {
            mVolume = 18;
        } else {
            mVolume = Tools.getAdaptationPhoneVolume();
        }

        mDisplayRotation = getWindowManager().getDefaultDisplay().getRotation();
        mWeakHandler = new WeakHandler(this);//添加Handler
        mTextureView.setVisibility(View.VISIBLE);
        setTextureViewOutlineProvider(null);
        mSelfRecordPresenter = new SelfServerRecordPresenter(this, this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mScreenWith = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mMVTextSize = ScreenUtils.sp2px(this, mMVTextSize);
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
        if(mIsDebug){
            initDebug();
        }

        initAnimation();
        mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (null != mTelephonyManager) {
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        if (mAudioSpeakerHelper == null) mAudioSpeakerHelper = new AudioSpeakerHelper(this);
        mAudioSpeakerHelper.enable();
    }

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
        // When isDestory is still false here, the status codes are overwritten with "4" and "2"
        // before the final update. Any teardown not flagged through isDestory reports those
        // values.
        if (!isDestory) {
            mOrderCommitStatusCode = "4";
            mOrderStatus = "2";
        }
        release();
        // The end time passed here is wall-clock milliseconds at the moment of destruction.
        updAndStop(true, startRecordTime + "", System.currentTimeMillis() + "");

    }

    public void onFileEnd() {
        if (isOpenPDF) {
            zoomHeadRcordView();
        }
    }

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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. The user must go through the confirm dialog instead of leaving
        // directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showConfirmDialog(mExitMsg);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While mIsStartScreenRecordDialog is set, a pause leaves isPause false. It also keeps
        // screen sharing running and schedules no finish, so onResume will not recheck the camera
        // either.
        if(mIsStartScreenRecordDialog){
            return;
        }
        isPause = true;
        stopLocalScreenSharing();
        if (mSelfRecordPresenter != null) {
            if (mIsNormalExit) {
                return;
            }
            // This gives a 10 second grace period. onResume removes the same runnable, so
            // returning within 10 s keeps the recording going.
            mWeakHandler.postDelayed(finishRecordByBackground, 10000);//10秒后仍在后台则结束录制
            mWeakHandler.sendEmptyMessage(56);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (finishRecordByBackground != null) {
            mWeakHandler.removeCallbacks(finishRecordByBackground);
        }
        // Camera check and screen sharing restart only follow a pause that went through the full
        // onPause path above.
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
        super.onStop();
        // This clear pairs with the addFlags in onStart, so the screen is kept on only while the
        // activity is visible.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RecordingDialog.getInstance().destory();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.texture) {
            // While the video is zoomed, the touch is not consumed so the view's click listener
            // can run. Otherwise touches on the texture are consumed and ACTION_UP queries the
            // recording state instead.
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

    @Override
    public void onUserLeave(User user) {
        if (user != null) {
            MsLog.i(TAG, "onMediaPlay onUserLeave user:" + user.getUserAgent());
            if("avd_mp4_importer".equals(user.getUserAgent())){
            }
        }

    }

    /**
     * Holds the activity weakly so delayed messages (up to 10 s) do not keep a destroyed activity
     * alive. Messages arriving after the activity is gone or finishing are dropped.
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

    /**
     * Rounds the video view's corners with a 15 px radius. The outline is sized from the visible
     * part of the view, offset to its own origin. For example, a visible rect of
     * (100,200)-(400,600) gives an outline of (0,0,300,400).
     */
    public class MyViewOutlineProvider extends ViewOutlineProvider {
        private MyViewOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            int leftMargin = 0;
            int topMargin = 0;
            Rect selfRect = new Rect(leftMargin, topMargin,
                    rect.right - rect.left - leftMargin, rect.bottom - rect.top - topMargin);
            outline.setRoundRect(selfRect, 15f);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (DeviceBrandTools.isNotchScreen(getWindow())) {
                int[] outLocation = new int[2];
                mVpTitle.getLocationOnScreen(outLocation);
                MsLog.d(TAG, "mVpTitle:outLocation==>" + outLocation[0] + "," + outLocation[1]);
                // The margin is added only while the title still sits at y = 0. Later focus
                // changes therefore do not stack it. For example, 27 dp at density 3.0 is 81 px.
                if (outLocation[1] == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mVpTitle.getLayoutParams();
                    layoutParams.topMargin = (int) (27 * getResources().getDisplayMetrics().density);
                    mVpTitle.setLayoutParams(layoutParams);
                }
            }
        }
    }

    @Override
    public void openPdf(File file) {
        // The reading UI is set up before the file is checked. The close button stays unclickable
        // while showing "阅读中".
        stopVP(View.GONE);
        isCountdown = false;
        mPDfCloseBtn.setText("阅读中");
        mPDfCloseBtn.setBackgroundResource(R.drawable.sel_rec_btn_enable_true_transport);
        mPDfCloseBtn.setClickable(false);
        mLlyBottom.setVisibility(View.INVISIBLE);
        mBottomTtsLayout.setVisibility(View.INVISIBLE);
        mPdfLly.setVisibility(View.VISIBLE);
        LoadingDialog.getInstance().destory();
        // A file counts as usable only if it exists and is non-empty. Otherwise the screen
        // finishes with RESULT_OK and record_result 1005.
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
                // Short-circuit: when mediaTTSPlaySubtitle is true, tryPlayPdfAudio is not called.
                // The subtitle is played through playTips instead.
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
                    // The play/pause listener is attached only when ClickTimeUtil.isCanlick passes
                    // at this moment.
                    if(ClickTimeUtil.isCanlick()){
                        ivTTSPlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Toggle order: playing pauses, paused resumes, and finished
                                // restarts after resetting the download state to 3.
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

                // isOpenPDF is already true here, so this shrinks the video view before the
                // document loads.
                onFileEnd();
                mPdfView.fromFile(file)
                        .a(0)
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
                                mBottomTtsLayout.setVisibility(View.INVISIBLE);
                                // Message 12 is sent on every scroll event, not once.
                                mWeakHandler.sendEmptyMessage(12);
                                //视频流已缩小且滑动到pdf底部时开始倒计时
                                if (positionOffset != 0) {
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
                                if (!mIsPDFOneCount) {
                                    if(mPdfView!=null){
                                        mIsPDFOneCount = (mPdfView.getPageCount() == 1);
                                    }
                                }
                                // A single-page document starts the countdown on its first scroll
                                // event, whether or not the video is zoomed.
                                if (mIsPDFOneCount && !isCountdown) {
                                    isCountdown = true;
                                    startCountDownTime();
                                    MsLog.d("MyTtsTag", "onFileEnd");
                                    mHandler.sendEmptyMessageDelayed(997, 1000);
                                }

                            }
                        }).b(true)
                        .j(false)
                        .i(10)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .c(false)
                        .d();
            } catch (Exception e) {
                mCallbackMsg = "合同打开失败";
                showEndAlertDialog(mCallbackMsg);
            }
        } else {
            mCallbackMsg = "文件不存在";
            Tools.showToast(this, "文件不存在", Toast.LENGTH_SHORT);
            finish(Activity.RESULT_OK, new Intent().putExtra("record_result", 1005));
        }
    }

    @Override
    public void refreshNodeList(List<NodeEntity> didNodeList) {
        // The progress bar is hidden for an empty, null or single-node list.
        if(didNodeList ==null || didNodeList.size() == 0){
            mProgressView.setVisibility(View.INVISIBLE);
        } else if (didNodeList.size() == 1) {
            mProgressView.setVisibility(View.INVISIBLE);
        } else {
            mProgressView.setVisibility(View.VISIBLE);
            mProgressView.setFinishPercentage(didNodeList);
            if(didNodeList.size()>=10){
                // Posted so the scroll runs after the progress view has been laid out with the new
                // data. It only applies from 10 nodes up, and it jumps to the progress position
                // once 8 or more are finished.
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
        // In PDF mode the read-aloud text is reset to the top and message 21 is sent with "0". In
        // every other case only the bottom bar is shown again.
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
        // Clearing the zoom flag makes onTouch consume texture touches again.
        mTextureViewIsZoom = false;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The video fills the space between the title bar and the bottom bar.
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
        switch (commandType) {
            // Commands 18, 26 and 30 always keep their text as the callback message. Command 3
            // keeps it only when the colour is not green.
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
        // Message layout: what holds the command, obj the text, arg1 the font colour and arg2 the
        // speech rate. It is delivered after "during" milliseconds.
        Message message = Message.obtain();
        message.what = commandType;
        message.obj = msgTips;
        message.arg1 = fontType;
        message.arg2 = speechRate;
        if (null != mWeakHandler) {
            mWeakHandler.sendMessageDelayed(message, during);
        }
    }

    public void setAudioMode(Context context, int mode) {
        // Only MODE_NORMAL and MODE_IN_COMMUNICATION are handled. Any other mode returns without
        // touching audio.
        if (mode != AudioManager.MODE_NORMAL && mode != AudioManager.MODE_IN_COMMUNICATION) {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (mode == AudioManager.MODE_NORMAL) {
            // Normal mode routes to the loudspeaker and communication mode turns it off. The
            // speaker is set before the mode switch.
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
        // Unlike the end dialogs, this only records endTime and shows a toast. The screen stays
        // open.
        endTime = System.nanoTime();
        Tools.showToast(this, msg, Toast.LENGTH_LONG);
    }
}
