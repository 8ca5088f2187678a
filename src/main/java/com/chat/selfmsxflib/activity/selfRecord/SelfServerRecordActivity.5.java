package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import cn.tee3.avd.Room;
import cn.tee3.manager.service.MeetingManager;
import cn.tee3.manager.view.T3VideoView;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.util.ProgressView;
import com.chat.selfmsxflib.util.QuestionTTSUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.pelnerex.ai.commonlib.bean.Paper;
import com.pelnerex.ai.commonlib.bean.PaperResponseBean;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.MultiMaskView;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.IChatEventHandler;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.view.NotNetDialog;
import com.pelnerex.localrec.lib.view.ReconnectDialogFragment;
import java.security.SecureRandom;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private HandlerThread mBackgroundThread;//相机后台工作线程
    private Handler mBackgroundHandler;//相机后台工作线程Handler
    //问题ui
    public ViewGroup mVpTitle;
    private ImageView mBackView;
    private TextView mTextTitle;
    private Button mPDfCloseBtn;

    private RelativeLayout mRlyANS;

    private ImageView mImgCount;
    private RelativeLayout mRlyCountDown;

    private RelativeLayout mRlyVolume;

    private RelativeLayout mRlyLoading;
    private GifImageView mGifLoading;

    private HorizontalScrollView mHorizontalScrollView;
    private ProgressView mProgressView;

    private LinearLayout mLlyBottom;
    public RelativeLayout mRlBanner;

    //logo
    public ImageView mImgLogo;

    //遮罩层
    private MultiMaskView mMaskView;

    //pdf
    private PDFView mPdfView;
    private LinearLayout mPdfLly;
    private ViewGroup mPDfAudioRoot;
    private TextView mPDfAudioTime;

    public T3VideoView mTextureView;
    public MyViewOutlineProvider myViewOutlineProvider;
    private ViewGroup mBottomTtsLayout;
    private FrameLayout mFl_container_qa;

    private String mCallbackMsg;

    //屏幕
    public int mScreenWith;
    public int mScreenHeight;

    private float mPlayProgress;
    private long mTTSDuration;
    private String mIdCardUserName;

    private ReconnectDialogFragment mReconnectDialogFragment;
    private NotNetDialog notNetDialog;

    /**
     * Carries one recognition result into mWeakHandler as a Message: what, text in obj, color in
     * arg1, extra value in arg2.
     */
    public class ASRRunnable implements Runnable {
        private int what;
        private String result;
        private int color;

        private int arg2;

        private ASRRunnable() {

        }

        private void sendResult(int what, int color, String result, int Arg2) {
            this.what = what;
            this.color = color;
            this.result = result;
            this.arg2 = Arg2;
        }

        /**
         * Only `what` changes; color, result and arg2 keep whatever the previous call set.
         */
        private void sendResult(int what) {
            this.what = what;
        }

        @Override
        public void run() {
            // The fields are read only when run() executes. A sendResult call made after posting
            // but before run() changes what gets sent, because initThread creates one shared
            // instance of each runnable.
            Message message = Message.obtain();
            message.what = what;
            message.obj = result;
            message.arg1 = color;
            message.arg2 = arg2;
            mWeakHandler.sendMessage(message);
        }
    }


    public class ScheduleUIRunnable implements Runnable {
        private int what;
        private String result;
        private int color;

        private int arg2;

        private ScheduleUIRunnable() {

        }

        private void sendResult(int what, int color, String result) {
            // arg2 defaults to 0 for callers that do not pass it.
            this.sendResult(what, color, result, 0);
        }

        private void sendResult(int what, int color, String result, int Arg2) {
            this.what = what;
            this.color = color;
            this.result = result;
            this.arg2 = Arg2;
        }

        /**
         * Only `what` changes; color, result and arg2 keep whatever the previous call set.
         */
        private void sendResult(int what) {
            this.what = what;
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
     * Switches the screen into question-and-answer mode. It stops the portrait playback,
     * rearranges video, logo and banner, then shows the question with global AI turned off.
     */
    private void initQAView(PaperResponseBean allIdCardResultBean, Paper paper) {

        //记录问答第一步时间
        QuestionDialog.fistFixTime = System.currentTimeMillis() + "";

        isRunQA = true;
        stopVP();

        //vp 放大
        mFl_container_qa = findViewById(R.id.fl_container_qa);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mFl_container_qa.getLayoutParams();
        // The same params are set back so the container is laid out again before it becomes
        // visible.
        mFl_container_qa.setLayoutParams(lp);
        mFl_container_qa.setVisibility(View.VISIBLE);


        //隐藏tts
        mBottomTtsLayout.setVisibility(View.GONE);
        mLlyBottom.setVisibility(View.GONE);

        //头上第一个logo图标  隐藏
        mImgLogo.setVisibility(View.INVISIBLE);

        float pxDensity = getResources().getDisplayMetrics().density;

        // Video box is 46% of screen width at a 0.7 aspect ratio: a 1080 px screen gives 496 x
        // 347. The logo below is 496 x 352 (0.71).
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
        // Pushes the banner below the logo height plus the title bar. getHeight() returns 0 if the
        // title has not been laid out yet.
        bannerLp.topMargin = (int) (textviewWidth * 0.71f) + mVpTitle.getHeight();
        mRlBanner.setLayoutParams(bannerLp);
        mRlBanner.setVisibility(View.VISIBLE);


        // One provider is created and reused on later calls.
        if (myViewOutlineProvider == null) {
            myViewOutlineProvider = new MyViewOutlineProvider();
        }
        setTextureViewOutlineProvider(myViewOutlineProvider);


        QuestionTTSUtils.getInstance(this).setRoomId(mRoomID);

        showQuestion(allIdCardResultBean, paper);


        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setGlobalAIEnabled(false);
        }

    }

    public class MyViewOutlineProvider extends ViewOutlineProvider {

        private MyViewOutlineProvider() {
            super();
        }


        @Override
        public void getOutline(View view, Outline outline) {
            Rect rect = new Rect();
            view.getGlobalVisibleRect(rect);
            // Moves the visible rectangle to the view's own origin and keeps only its size. A
            // visible rect of (20,100)-(520,450) becomes (0,0,500,350). Only the on-screen part is
            // measured, so a partly hidden view gets a smaller rounded outline.
            Rect selfRect = new Rect(0, 0, rect.right - rect.left - 0, rect.bottom - rect.top - 0);
            outline.setRoundRect(selfRect, 15f);
        }
    }


    private boolean mStopCurrentProcess;//中断上一条播放逻辑

    private boolean isPause;

    private String mMediaStartId;
    private String mMediaEndId;//防止通知慢到来后，调用两次结束回调

    private String mRoomID;
    private String mUserId;

    private UserInfo mUserInfo;

    public boolean isRunQA;
    /**
     * Registers the room event handler, then creates user and room ids and enters the room.
     * mUserInfo must be set before this runs.
     */
    private void initT3SDK() {

        MsLog.e(TAG, "initScreenSharing");
        MsLog.e(TAG, "registerChatEventHandler");
        ChatManagerSDK.getInstance().registerChatEventHandler(new IChatEventHandler() {

            @Override
            public void onError(int code) {
                super.onError(code);
                mCallbackMsg = "加入房间失败";
                // runOnUiThread keeps the toast on the main thread whatever thread delivers
                // onError.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tools.showToast(SelfServerRecordActivity.this, mCallbackMsg, 1);
                    }
                });

                // A join failure closes the screen with RESULT_OK; the cause travels in
                // record_result as 1001.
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
                        mMediaStartId = playId;
                    } else {
                        mMediaStartId = "";
                    }
                    setIsPlay(true);
                } else {//结束
                    // Progress and end id are stored before endPlayTTS runs, so that call sees the
                    // finished state.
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

                // Progress updates are dropped while the duration is still 0, the presenter is
                // missing, or playback is paused.
                if (mTTSDuration != 0 && mSelfRecordPresenter != null && !mSelfRecordPresenter.isPause()) {
                    isMediaPlayProgressNotify = true;
                    setTTSProgress(elapseTime);
                }
            }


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
                        // The fragment is added only when its dialog is not already showing, so
                        // repeated "connecting" events do not stack copies.
                        // commitAllowingStateLoss lets this run after state has been saved.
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

                        // After reconnecting, the published camera and any shared screen are
                        // tagged again with their names.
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
                                    // Raw audio and video callbacks stop before the screen closes
                                    // with record_result 1005.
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
                mHandler.sendEmptyMessage(993);

                mHandler.sendEmptyMessageAtTime(992, 3000);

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
        // The user id is the current millisecond count followed by the suffix, so two joins in the
        // same millisecond would produce the same id.
        mUserId = System.currentTimeMillis() + "" + "userAndroid";
        mIdCardUserName = mUserInfo.getName();
        Random random = new SecureRandom();
        // Six independent digits, each 0 to 9, joined as text, so leading zeros survive: draws of
        // 0,4,7,1,9,2 give "047192". The `+ ""` after the first draw makes the whole chain string
        // concatenation; without it the first two ints would be added as numbers.
        mRoomID = random.nextInt(10) + "" + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10);
        //进入房间
        enterRoom();


    }

    private boolean isMediaPlayProgressNotify;


    @SuppressLint("HandlerLeak")
    private Handler mHandler;

    /**
     * One instance of each runnable is created here and reused for every later post.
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


    private boolean isPlayFailTTS;

    public class TTSHeightRunnablePdf implements Runnable {
        private TTSHeightRunnablePdf() {
        }

        @Override
        public void run() {
            mProportion = mTtsContextPdf.getLineHeightProportion();
            scrollHeight = svTTSPdf.getHeight();
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight,scrollHeight,isRealTTSHeight);
            // The cast forces float division; in int arithmetic any text taller than the scroll
            // view would give 0. A 300 px scroll view over 1200 px of text gives 300/1200/2 =
            // 0.125. A ttsHeight of 0 gives Infinity rather than an exception.
            currTTSScale = ((float) scrollHeight / ttsHeight) / 2;//滚动实际是可滚动的倍数/2
        }
    }

    //脸部 pdf模式的 控件
    private ImageView ivTTSPlay;

    //脸部 tts滚动
    private RelativeLayout mRlayoutTts;

    private TTSHeightRunnable mTTSRunnable;
    private TTSHeightRunnablePdf mTTSRunnablePdf;

    private String mScreenId;


    private void initView() {


        //人脸识别
        initFaceView();

        //虚拟人
        initVirtualPortraitView();


        //背景线程
        mBackgroundThread = new HandlerThread("CameraBackground");
        // The thread must be started before getLooper(); an unstarted HandlerThread yields no
        // looper for the Handler.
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
        mTtsContext.setAttributeCallback(new TtsView.AttributeCallback() {
            @Override
            public void onEnter(float enterHeight) {
                // Each entered line adds one line's share of the text height. onHeight resets the
                // running total and the share to 0 for new text.
                mTotalProportion += mProportion;//0-1
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + enterHeight + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int calculatedHeight) {
                // A new text height resets the scroll bookkeeping before the scroll is
                // recalculated.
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
        mGifLoading.setImageResource(getAsrLoadingGifId());

        //问题node
        mHorizontalScrollView = (HorizontalScrollView) this.findViewById(R.id.scrollView_node);
        mProgressView = (ProgressView) this.findViewById(R.id.pv_node);

        //bottom
        mLlyBottom = (LinearLayout) findViewById(R.id.lly_bottom);

        // 返回
        mBackView.setOnClickListener(this);
        findViewById(R.id.llBack).setOnClickListener(this);


        // The presenter is used here without a null check, so it must exist before initView runs.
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
        // The mask canvas takes the screen size, so mScreenWith and mScreenHeight must be set
        // before this point.
        mMaskView.initCanvas(mScreenWith, mScreenHeight);
        mMaskView.setTextSize(mMVTextSize);
        initIdMaskViewParams();

        mImgLogo = (ImageView) findViewById(R.id.img_logo);

        //转远程控制（按钮隐藏&展示）
        if (!SelfToRemoteUtil.getInstance().isYc()) {
            findViewById(R.id.llToRemote).setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.llToRemote).setOnClickListener(this::onToRemoteClicked);


        //脸部
        ivTTSPlay = (ImageView) findViewById(R.id.id_tts_play_bt_iv);
        svTTSPdf = (ScrollView) findViewById(R.id.svTTS_pdf);
        mTtsContextPdf = (TtsView) findViewById(R.id.tts_content_pdf);
        mRlayoutTts = (RelativeLayout) findViewById(R.id.id_rl_tts_bg);
        //字体颜色：重要词语-青色
        mTtsContextPdf.setDyeingColor(TtsView.COLOR_SELECT);
        mTtsContextPdf.setAttributeCallback(new TtsView.AttributeCallback() {
            @Override
            public void onEnter(float enterHeight) {
                mTotalProportion += mProportion;//0-1
                MsLog.d(TAG, "TTSHeight: proportionHeight:" + enterHeight + "," + mTotalProportion);
            }

            @Override
            public void onHeight(int calculatedHeight) {
                // A new text height resets the scroll bookkeeping before the PDF-mode scroll is
                // recalculated.
                ttsHeight = calculatedHeight;
                mTotalProportion = 0;
                mProportion = 0;
                MsLog.d(TAG, "TTSHeight: ignoreEnterHeight" + calculatedHeight);
                setTTSPdfHeight();

            }
        });


    }

    private ScheduleUIRunnable mScheduleUIRunnable;
    private ASRRunnable mASRRunnable;

}
