package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.util.QuestionTTSUtils;
import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.AnswerQaResponse;
import com.pelnerex.ai.commonlib.bean.Paper;
import com.pelnerex.ai.commonlib.bean.PaperResponseBean;
import com.pelnerex.ai.commonlib.bean.QA;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.PromptDialog;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.ProcessManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {
    private final String TAG = SelfServerRecordActivity.class.getSimpleName();

    private VoiceLineView mVoiceLineView;

    public RelativeLayout mRlBanner;
    public ImageView mImgLogo;

    private FrameLayout mFl_container_qa;
    private ProgressDialog uploadProgressDialog;

    private Handler mWeakHandler;

    private GifImageView mGifLoading;
    private ScrollView svTTS;

    private SelfServerRecordPresenter mSelfRecordPresenter;

    public double mVolume;
    public long mRecordASRTimer;
    public long mRecordASRStartTimer;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private int mReadPdfSeconds;

    private Button mPDfCloseBtn;

    private RelativeLayout mRlyVolume, mRlyLoading, mRlyANS, mRlyCountDown;

    private Timer mASRTimer;
    private TimerTask mASRTimerTask;
    public long mStopRecordASRTime;
    public double mMaxVolume;
    public long mMaxStopRecordASRTime;
    public boolean mIsStopASRRecord;
    private boolean mStopCurrentProcess;
    public boolean isRunQA;
    private LinearLayout mLlyBottom;
    private ViewGroup mBottomTtsLayout;
    private TextView mTvCountDown;
    private ImageView mImgCount;
    private Animation mAnimation;
    private ScheduledExecutorService mASRService;
    private ASRRunnable mASRRunnable;
    private boolean isAudio;
    private TextView mTtsAnswer;
    private String mSerialNumber;//流水号
    private int mCount;
    private String mCallbackMsg;
    private String mOrderCommitStatusCode;
    private String mOrderStatus;

    /**
     * Loads a paper into the shared QuestionDialog and wires submit, per-question answer, TTS and
     * ASR callbacks to this activity.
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
                HashMap params = mSelfRecordPresenter.getBaseOcrParams();
                params.put("atomServiceBid", "1036");
                params.put("atomServiceCode", "YZ000036");
                params.put("corder", "0");
                params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                params.put("startTime", mSelfRecordPresenter.mStartRecordTime);
                params.put("fixTime", QuestionDialog.fistFixTime);
                params.put("userScore", score + "");
                params.put("scoreSet", new Gson().r(paper.scoreSet));
                ApiManager.ocr(SelfServerRecordActivity.this, params, null, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        Tools.showToast(SelfServerRecordActivity.this, "服务异常，请重试！", 0);
                        LoadingDialog.getInstance().destory();
                        // The request is asynchronous; if the dialog was destroyed in the
                        // meantime, the result is dropped.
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
                                // Only code 200 counts as success. A missing data or content field
                                // throws JSONException and is handled as a failure.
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

                // The status values are set before the prompt, so they are in place however the
                // activity ends.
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
                // Runs as soon as the prompt is shown, not after the user confirms.
                release();
            }

            @Override
            public void onComplete() {
                MsLog.d("showQuestion", "onComplete");
                isRunQA = false;
                // The recording view, AI flag and listeners are all restored before doNextNode,
                // which runs last.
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
                // Only paperType "1" shows a loading dialog here.
                if (TextUtils.equals(paperType, "1")) {
                    LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "", false);
                }
                // The request carries a one-question paper that holds just the answered QA.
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
                // The answer wav is attached only for paperType "2" and only if the file exists.
                // Otherwise files stays null and no file is sent.
                if (TextUtils.equals(paperType, "2") && file.exists()) {
                    files = new HashMap<>();
                    files.put("data[file]", file);
                    params.put("data[sampleRate]", "1");
                    params.put("data[codec]", "2");
                }
                params.put("startTime", mSelfRecordPresenter.mStartRecordTime);
                params.put("fixTime", System.currentTimeMillis() + "");
                params.put("paperInfo", new Gson().r(paperResponseBean));
                MsLog.d(TAG, "combinationProcess:" + new Gson().r(params));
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
                        // isCancelCallBack cancels exactly one pending response: the flag is
                        // cleared and this result is ignored.
                        if (QuestionDialog.getInstance().isCancelCallBack) {
                            QuestionDialog.getInstance().isCancelCallBack = false;
                            return;
                        }
                        if (answerQaResponse.getCode() == 200 && answerQaResponse.getData() != null) {
                            QuestionDialog.getInstance().setUserAnswer(answerQaResponse.getData().userAnswer, answerQaResponse.getData());
                            String answerOperation = answerQaResponse.getData().getAnswerOperation();
                            String isSpeech = answerQaResponse.getData().isSpeech;
                            String answerSpeechContent = answerQaResponse.getData().answerSpeechContent;
                            // An empty answerOperation is treated as "1".
                            if (TextUtils.isEmpty(answerOperation)) {
                                answerOperation = "1";
                            }
                            // For "2", voice questions re-answer the current question; other types
                            // move to the next one with the returned score.
                            if (TextUtils.equals(answerOperation, "2")) {
                                MsLog.d("showQuestion", "ApiQaDone 2");
                                if (QuestionDialog.getInstance().isSoundType) {
                                    QuestionDialog.getInstance().reAnswerCurrentQa();
                                } else {
                                    QuestionDialog.getInstance().gotoNextQa(answerQaResponse.getData().getScore() + "");
                                }
                            } else {
                                MsLog.d("showQuestion", "ApiQaDone 1");
                                // The returned speech is played only for voice questions with
                                // isSpeech "1". Otherwise the operation is applied at once.
                                if (QuestionDialog.getInstance().isSoundType && TextUtils.equals(isSpeech, "1")) {
                                    playQuestionAnswerTTS(answerSpeechContent, answerOperation, answerQaResponse);
                                } else {
                                    dealAnswerOperation(answerOperation, answerQaResponse);
                                }

                            }
                            // The buttons are reset for both operations.
                            QuestionDialog.getInstance().reSetBtn(answerOperation);
                        } else {
                            MsLog.e(TAG, "combinationProcess result error:" + new Gson().r(answerQaResponse));
                            // A non-200 code or missing data re-answers the current question,
                            // whatever the question type.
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
                // The buttons stay locked while the question is being read.
                QuestionDialog.getInstance().setNotClickBtn();
                QuestionTTSUtils.getInstance(SelfServerRecordActivity.this).setOnPlayTTSListener(new QuestionTTSUtils.OnPlayTTSListener() {
                    @Override
                    public void onSuccessComplete() {
                        MsLog.d("selRecordAct", "onSuccessComplete" + QuestionDialog.getInstance().isCancelCallBack);
                        // A pending cancel is consumed here, so ASR does not start for this
                        // playback.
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
                // Each question's TTS request carries mSerialNumber.
                QuestionTTSUtils.getInstance(SelfServerRecordActivity.this).initTTS(mSerialNumber, questionId, questionContent, true);
                QuestionDialog.getInstance().bannerTTS(isSound, null);
            }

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
        QuestionDialog.getInstance().setBannerView(mRlBanner);
        if (TextUtils.equals(paperResponseBean.paperType, "2")) {
            ArrayList list = new ArrayList<>();
            for (QA qa : paperResponseBean.questions) {
                list.add(qa.questionContent);
            }
        }
    }

    /**
     * Created once and reused; shown only if it is not already visible.
     */
    private void showUploadProgressDialog() {
        if (uploadProgressDialog == null) {
            uploadProgressDialog = new ProgressDialog(this);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式为水平进度条
            uploadProgressDialog.setProgressNumberFormat("");
            uploadProgressDialog.setMessage("上传合成中...");
            // With a max of 1000, progress is counted in tenths of a percent, so 50% is 500. The
            // empty number format hides the count text.
            uploadProgressDialog.setMax(1000);
            uploadProgressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
            uploadProgressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        }
        if (!uploadProgressDialog.isShowing()) {
            uploadProgressDialog.show();
        }
    }

    /**
     * Called for each volume sample while recording. Ends the recording by posting what=20 through
     * mASRRunnable; mIsStopASRRecord then blocks further posts until it is reset elsewhere.
     */
    private void silentDetection(double volume) {
        // On a forced stop, 20 is posted only while isAudio is still true, and isAudio is cleared,
        // so samples after the stop post nothing more.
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
            // Keeps the loudest sample of the current window, ignoring its sign.
            if (Math.abs(volume) > mMaxVolume) {
                mMaxVolume = Math.abs(volume);
            }
            // what=33 carries the volume, truncated to int, for the level display.
            Message message = new Message();
            message.what = 33;
            message.arg1 = (int)volume;
            mWeakHandler.sendMessage(message);
            // The whole window stayed below the threshold mVolume. Once more than
            // mStopRecordASRTime ms have passed since the window began, this counts as silence.
            // Example: a window starting at 10000 with mStopRecordASRTime 1000 ends the recording
            // on the first quiet sample after 11000.
            if (mMaxVolume < mVolume) {
                if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime) {
                    MsLog.d(TAG, "ASR识别 时间戳计算：" + System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) + "_____________");
                    if (mIsStopASRRecord) return;
                    // Set before posting, so later samples fail the outer check and 20 goes out
                    // only once.
                    mIsStopASRRecord = true;
                    mRecordASRTimer = System.currentTimeMillis();
                    mMaxVolume = 0; // 发送值后需要重新计算最大值
                    if (mASRRunnable != null && mASRService != null) {
                        mASRRunnable.sendResult(20);
                        mASRService.execute(mASRRunnable);
                    }
                }
            } else if (System.currentTimeMillis() > mRecordASRStartTimer + mMaxStopRecordASRTime) {
                MsLog.d(TAG, "ASR识别 时间戳计算超过5秒：" + System.currentTimeMillis() + ", " + (mRecordASRTimer + mStopRecordASRTime) + "_____________");
                if (mIsStopASRRecord) return;
                mIsStopASRRecord = true;
                mRecordASRTimer = System.currentTimeMillis();
                mMaxVolume = 0; // 发送值后需要重新计算最大值
                mASRRunnable.sendResult(20);
                mASRService.execute(mASRRunnable);
            } else {
                // Speech was heard, so a new 1000 ms window starts. Silence must then last a full
                // second after the last loud window.
                mStopRecordASRTime = 1000; //为1秒后在比较时间戳差值
                mMaxVolume = 0; // 发送值后需要重新计算最大值
                mRecordASRTimer = System.currentTimeMillis();
            }
        }
    }

    /**
     * One shared instance. sendResult stores the fields and run copies them into a Message on the
     * executor thread, so a second sendResult before run executes replaces the first.
     */
    public class ASRRunnable implements Runnable {
        private int color;

        private String result;

        private int arg2;

        private int what;

        private ASRRunnable() {
        }

        /**
         * Changes only what. color, result and arg2 keep the values from any earlier call and are
         * sent again.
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

    private void startASRAnimation() {

        mVoiceLineView.setVisibility(View.GONE);

        mTtsAnswer.setVisibility(View.GONE);

        mRlyCountDown.setVisibility(View.GONE);

        mRlyVolume.setVisibility(View.VISIBLE);

        mGifLoading.setVisibility(View.VISIBLE);

        mRlyLoading.setVisibility(View.VISIBLE);


    }

    /**
     * The Timer and its task are created once and kept in fields.
     */
    private void startASRTimer() {
        if (mASRTimer == null) {
            mASRTimer = new Timer();
        }

        if (mASRTimerTask == null) {
            mASRTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Fires 6000 ms after scheduling and posts what=19. Nothing is posted if the
                    // runnable or executor is missing or the executor is shut down.
                    if (mASRRunnable != null && mASRService != null && !mASRService.isShutdown()) {

                        mASRRunnable.sendResult(19);
                        mASRService.execute(mASRRunnable);
                    }
                }
            };
        }
        if (mASRTimer != null && mASRTimerTask != null)
            mASRTimer.schedule(mASRTimerTask, 6000);
    }

    /**
     * Starts the countdown label at 5 and posts the first 995 tick one second later. If mHandler
     * is null, no tick is posted and the label stays at 5.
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
        // Only sets the label to 10 seconds. Nothing here starts the countdown.
        mReadPdfSeconds = 10;
        mPDfCloseBtn.setText(mReadPdfSeconds + "s");
    }

}
