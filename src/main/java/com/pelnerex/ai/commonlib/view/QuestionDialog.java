/*
 * Runs a questionnaire as one shared instance, moving through a notice screen, a question screen
 * that pages through mQas, a confirm frame after the last question, a result screen and an
 * answer-detail list. setPaperResponseBean loads the questions and turns on voice mode when
 * paperType is "2". startDialog builds the layout once, either in a Dialog or inside a supplied
 * FrameLayout. Navigation depends on mCurrentPosition and on the selected flag of the front and
 * next buttons, which the click handler checks before it acts. In voice mode, a main-looper
 * Handler runs a countdown banner, and OnUserOperateListener plays prompts and starts recognition;
 * results come back through setUserAnswer, gotoNextQa and commitQa.
 */
package com.pelnerex.ai.commonlib.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnerex.ai.commonlib.R;
import com.pelnerex.ai.commonlib.bean.AnswerOption;
import com.pelnerex.ai.commonlib.bean.AnswerQaResponse;
import com.pelnerex.ai.commonlib.bean.Paper;
import com.pelnerex.ai.commonlib.bean.PaperResponseBean;
import com.pelnerex.ai.commonlib.bean.QA;
import com.pelnerex.ai.commonlib.bean.SubmitData;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * One instance, created lazily by getInstance and shared by callers; destroy clears the static
 * reference, so the next getInstance builds a fresh object with default field values.
 */
public class QuestionDialog {
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile QuestionDialog mInstance;
    private RelativeLayout mBannerView; //对话模式播放语音
    /**
     * Set only by setPaperResponseBean, to true when the paper type is "2"; most button and banner
     * paths branch on it.
     */
    public boolean isSoundType = false;  //当前回答方式是否为对话模式
    private Context mContext;
    private Dialog mDialog;  //回答环节弹窗
    /**
     * When non-null, startDialog inflates the layout into this container and creates no Dialog.
     */
    private FrameLayout mFrameLayout;  //设置在某个布局上，如Fragment、Activity的根布局
    private OnQueFinishListener mFinishListener;// 设置监听
    /**
     * Inflated once by the first startDialog; later calls reuse these views and their listeners.
     */
    private View view;

    //问题控件
    private RelativeLayout mRlyNotice;
    private TextView mTvNote;
    private TextView mTvPaperTitle;
    private RelativeLayout mRlyQuestion;
    private TextView mTvContent;
    private EditText mEtDetail;
    private Button mBtnNext;
    private Button mBtnFront;
    private RecyclerView mRecyclerOption;
    private TextView mTvQaType;
    private TextView mTvRate;
    private QuestionAdapter mQuestionAdapter;
    private DetailAdapter mDetailAdapter;
    private ProgressBar mProgressBar;
    private ImageView mImgBankLog;
    private RelativeLayout mRlyCheck;

    //检查环节模块控件
    private TextView mTvScore;
    private TextView mTvCheck;
    private TextView mTvCheckExplain;
    private Button mBtnFinish;
    private Button mBtnRestart;
    private Button mBtnReturn;
    private LinearLayout mRlyDetail;
    private TextView mTvDetailScore;
    private RecyclerView mRecyclerDetail;

    //其他模块
    private RelativeLayout mRlyFrame;
    private RelativeLayout mRlEdit;

    /**
     * Questions of the current paper; each QA also carries the user's answer and the server score,
     * which cleanData resets.
     */
    private List<QA> mQas = new ArrayList<>();
    //当前题目位置
    private int mCurrentPosition = 0;
    private List<SubmitData.ListBean> mAnswers = new ArrayList<>();
    //总分
    private int mScore = 0;
    private LinearLayout mLlyLevel; //分数区间
    private String mExplain; //结果说明
    private PaperResponseBean paperResponseBean; //返回的数据信息

    /**
     * Keyed by QA.num, holds the answer last recorded by setUserAnswer; isQaEdit compares the live
     * answer against it to decide whether Next reports the answer through onQaDone or only
     * advances.
     */
    private HashMap<String, String> mTempAnswerMap = new HashMap<>();

    private Paper mPaper; //试卷信息

    private String mType;

    public static String fistFixTime = "0";
    /**
     * Written by the background thread in getImageByUrl and then shown on the main thread by
     * MESSAGE_TYPE_REFRESH_LOGO.
     */
    public Bitmap mBitmap;
    // 是否取消语音回调
    public boolean isCancelCallBack = false;

    private static final int MESSAGE_TYPE_START_VOICE_RECORD = 1; //开始录音
    private static final int MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN = 2; //开始录音倒计时
    private static final int MESSAGE_TYPE_SHOW_INPUT = 3; // 显示输入状态
    private static final int MESSAGE_TYPE_REFRESH_LOGO = 4;

    /**
     * Bound to the main looper so every case below updates views on the UI thread; dispatchMessage
     * is overridden, so messages are handled here directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Shows the countdown banner with the answer hint and the current countdown value,
                // then schedules the first tick one second later; this requires setBannerView to
                // have run, since the banner views are used without null checks.
                case MESSAGE_TYPE_START_VOICE_RECORD:
                    goneBannerView();
                    viewBannerContent.setVisibility(View.VISIBLE);
                    tvBannerContent.setVisibility(View.VISIBLE);
                    mIvBannerVoice.setVisibility(View.VISIBLE);
                    viewBannerCountdown.setVisibility(View.VISIBLE);
                    mTvBannerCountdown.setVisibility(View.VISIBLE);
                    mIvBannerCountdown.setVisibility(View.VISIBLE);
                    tvBannerAnswerContent.setVisibility(View.VISIBLE);
                    tvBannerContent.setText("请答题");
                    // 设置说明
                    tvBannerAnswerContent.setText(getToAnswerContent());
                    mTvBannerCountdown.setText(countdown + "");
                    mHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN, 1000);
                    break;
                case MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN:
                    // Pre-decrement: from 5 the banner shows 5, then 4, 3, 2, 1 a second apart,
                    // and on the fifth tick the value reaches 0, is reset to 5 and recognition
                    // starts. autoAsr sets 0 first, so the next tick goes to -1 and fires at once.
                    if (--countdown <= 0) {
                        countdown = 5;
                        if (isSoundType && onUserOperateListener != null) {
                            onUserOperateListener.onStartAsr();
                        }
                    } else {
                        mTvBannerCountdown.setText(countdown + "");
                        sendEmptyMessageDelayed(MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN, 1000);
                    }
                    break;
                case MESSAGE_TYPE_SHOW_INPUT:
                    mEtDetail.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    inputManager.showSoftInput(mEtDetail, 1);
                    break;
                case MESSAGE_TYPE_REFRESH_LOGO:
                    // Nothing happens if the download in getImageByUrl failed and left mBitmap
                    // null.
                    if (mBitmap != null) {
                        mImgBankLog.setImageBitmap(mBitmap);
                    }
                    break;
            }
        }
    };

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both passed the first one from creating two
     * instances.
     */
    public static QuestionDialog getInstance() {
        if (null == mInstance) {
            synchronized (QuestionDialog.class) {
                if (null == mInstance) {
                    mInstance = new QuestionDialog();
                }
            }
        }
        return mInstance;
    }


    //    开始回答
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.btn_start) {
                // Start is ignored while the confirm frame covers the question screen.
                if (mRlyFrame.getVisibility() == View.VISIBLE) {
                    return;
                }
                //进入答题
                cleanData();
                cleanShow();
                mRlyQuestion.setVisibility(View.VISIBLE);
                mBtnFront.setTextColor(Color.parseColor("#6B7C99"));
                mBtnFront.setSelected(false);
                mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
                mBtnNext.setSelected(false);
                // 设置进度
                mProgressBar.setProgress(100 * (mCurrentPosition + 1) / mQas.size());

                mRecyclerOption.setHasFixedSize(true);
                mRecyclerOption.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
                // A new adapter is created on each start, so it begins with no stale option state.
                mQuestionAdapter = new QuestionAdapter(mContext);//填充数据
                mRecyclerOption.setAdapter(mQuestionAdapter);
                // Every selection change writes the adapter's answer string onto the current QA
                // and enables Next only while something is selected.
                mQuestionAdapter.setOnSelectListener(new QuestionAdapter.OnSelectListener() {
                    @Override
                    public void onClick(boolean isSelect, String answer) {
                        Log.e("测试", "选择了---" + isSelect);
                        if (isSelect) {
                            mBtnNext.setTextColor(Color.parseColor("#FFFFFF"));
                            MsLog.d("selRecordActNBtn", "onClick");
                            mBtnNext.setSelected(true);
                            mQas.get(mCurrentPosition).userAnswer = answer;
                        } else {
                            mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
                            mBtnNext.setSelected(false);
                            mQas.get(mCurrentPosition).userAnswer = answer;
                        }
                    }
                });
                mQuestionAdapter.isSoundType = isSoundType;
                // 设置文字
                mTvContent.setText(mQas.get(mCurrentPosition).questionContent);
                refreshQaView(mQas.get(mCurrentPosition));
                setRateInfo();
                if (isSoundType) {
                    getBannerView().setVisibility(View.VISIBLE);
                }
                // In voice mode the question text is spoken with the position as its id; reAnswer
                // false marks it as a first prompt, not a retry.
                if (isSoundType && onUserOperateListener != null) {
                    onUserOperateListener.onPlaySound(mQas.get(mCurrentPosition).questionContent, mCurrentPosition + "", false);
                }
            } else if (i == R.id.btn_restart) {
                //重新答题（进入提示）
                cleanShow();
                mRlyNotice.setVisibility(View.VISIBLE);


            } else if (i == R.id.btn_front) {//上一题
                // Front acts only while enabled and never moves before the first question.
                if (!mBtnFront.isSelected()) {
                    return;
                }
                if (mCurrentPosition - 1 < 0) {
                    return;
                }
                // Leaving a question in voice mode resets the retry count, flags callbacks as
                // cancelled and removes pending countdown ticks, so the old question's recognition
                // cannot start.
                if (isSoundType) {
                    reAnswerCount = 0;
                    isCancelCallBack = true;
                    mHandler.removeCallbacksAndMessages(null);
                    if (onUserOperateListener != null) {
                        onUserOperateListener.onClickFront();
                    }
                }
                mCurrentPosition--;
                // Front is left enabled on every question except the first.
                if (mCurrentPosition == 0) {
                    mBtnFront.setTextColor(Color.parseColor("#6B7C99"));
                    mBtnFront.setSelected(false);
                } else {
                    mBtnFront.setTextColor(Color.parseColor("#FFFFFF"));
                    mBtnFront.setSelected(true);
                }
                mProgressBar.setProgress(100 * (mCurrentPosition + 1) / mQas.size());
                // Moving back never lands on the last question, so the label the last question may
                // have set is restored.
                mBtnNext.setText("下一题");
                // 设置文字
                mTvContent.setText(mQas.get(mCurrentPosition).questionContent);
                refreshQaView(mQas.get(mCurrentPosition));
                setRateInfo();
                // Shows the answer already stored for the earlier question; bannerSelected returns
                // at once when no banner was set.
                bannerSelected("已选中\n" + mQas.get(mCurrentPosition).userAnswer);
            } else if (i == R.id.btn_next) {//下一题（用户答完题，提交）
                // Next is enabled only once the current question has an answer, or by gotoNextQa
                // on the last question.
                if (!mBtnNext.isSelected()) {
                    return;
                }
                if (isSoundType) {
                    isCancelCallBack = true;
                    mHandler.removeCallbacksAndMessages(null);
                    if (onUserOperateListener != null) {
                        onUserOperateListener.onClickFront();
                    }
                }
                Log.e("测试", "下一题的位置:" + mCurrentPosition + "  " + mQas.size());
                // A changed answer is handed to onQaDone with the paper code and type, and the
                // position stays put until gotoNextQa is called. An unchanged answer advances at
                // once and keeps the score already stored. Example: choice "A" with no map entry
                // goes to onQaDone; after setUserAnswer has stored "A", pressing Next again
                // advances.
                if (isQaEdit()) {
                    if (mFinishListener != null) {
                        mFinishListener.onQaDone(mQas.get(mCurrentPosition), paperResponseBean.paperCode, paperResponseBean.paperType);
                    }
                } else {
                    gotoNextQa(null);
                }
            } else if (i == R.id.btn_finish) {
                if (mRlyFrame.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Finish is disabled after onComplete so it cannot fire twice; cleanData enables
                // it again.
                mFinishListener.onComplete();
                mBtnFinish.setClickable(false);
            } else if (i == R.id.tv_detail) {
                //展开答题明细
                cleanData();
                mRlyDetail.setVisibility(View.VISIBLE);
                mRecyclerDetail.setHasFixedSize(true);
                mRecyclerDetail.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
                Log.e("测试", "输出的答案-->" + mAnswers.toString());
                mDetailAdapter = new DetailAdapter(mContext, mAnswers);//填充数据
                mRecyclerDetail.setAdapter(mDetailAdapter);
                mTvDetailScore.setText(mScore + "");
            } else if (i == R.id.btn_detail_back) {
                //关闭答题明细
                cleanShow();
                mRlyCheck.setVisibility(View.VISIBLE);
            } else if (i == R.id.btn_check) {
                //重新回答
                cleanShow();
                mRlyQuestion.setVisibility(View.VISIBLE);
            } else if (i == R.id.btn_submit) {
                //提交答案
                submit();

            } else if (i == R.id.img_level) { //显示分数区间
                mLlyLevel.setVisibility(View.VISIBLE);
            } else if (i == R.id.btn_return) {
                mLlyLevel.setVisibility(View.GONE);
            }
        }
    };


    /**
     * 清理显示逻辑
     */
    private void cleanShow() {
        mRlyNotice.setVisibility(View.GONE);
        mRlyQuestion.setVisibility(View.GONE);
        mRlyCheck.setVisibility(View.GONE);
        mRlyDetail.setVisibility(View.GONE);
        mRlyFrame.setVisibility(View.GONE);
    }

    /**
     * 刷新清理数据
     */
    private void cleanData() {
        mCurrentPosition = 0;
        for (QA qa : mQas) {
            qa.userAnswer = null;
            qa.serverScore = null;
            if (qa.answers != null && qa.answers.size() > 0) {
                for (AnswerOption option : qa.answers) {
                    option.setSelect(false);
                }
            }
        }
        mBtnNext.setText("下一题");
        mBtnFinish.setClickable(true);
        mTempAnswerMap.clear();
    }

    /**
     * 设置比率
     */
    private void setRateInfo() {
        // The current number is wrapped in a colored font tag and rendered by Html.fromHtml, e.g.
        // position 1 of 5 shows "2/5" with the 2 highlighted.
        String rate = "<font color='#176CFF'>" + (mCurrentPosition + 1) + "</font>/" + mQas.size();
        mTvRate.setText(Html.fromHtml(rate));
    }

    /**
     * 刷新问题
     *
     * @param qa
     */
    private void refreshQaView(QA qa) {
        // questionType is a string code: "1" and "2" show the option list, "3" shows the text
        // field; any other code leaves the views as they were and only updates the Next state
        // below.
        switch (qa.questionType) {
            case "1": //单选
                mRecyclerOption.setVisibility(View.VISIBLE);
                mRlEdit.setVisibility(View.GONE);
                // The third argument is true only for type "1", which the case comments mark as
                // single choice.
                mQuestionAdapter.addDataList(qa.answers, true, true);
                mTvQaType.setText("单选题");
                if (mTvBannerTitle != null) {
                    mTvBannerTitle.setText("单选题  " + (mCurrentPosition + 1) + "/" + mQas.size());
                }
                break;
            case "2": //多选
                mRecyclerOption.setVisibility(View.VISIBLE);
                mRlEdit.setVisibility(View.GONE);
                mQuestionAdapter.addDataList(qa.answers, true, false);
                mTvQaType.setText("多选题");
                if (mTvBannerTitle != null) {
                    mTvBannerTitle.setText("多选题  " + (mCurrentPosition + 1) + "/" + mQas.size());
                }
                break;
            case "3": //问答
                mRecyclerOption.setVisibility(View.GONE);
                mRlEdit.setVisibility(View.VISIBLE);
                // In voice mode the text comes from recognition, so editing is disabled; otherwise
                // the keyboard is raised after a short delay.
                if (isSoundType) {
                    mEtDetail.setEnabled(false);
                } else {
                    mEtDetail.setEnabled(true);
                    showInput();
                }
                // setText fires the TextWatcher added in startDialog, which copies the text back
                // into userAnswer and sets Next to match.
                if (TextUtils.isEmpty(qa.userAnswer)) {
                    mEtDetail.setText("");
                } else {
                    mEtDetail.setText(qa.userAnswer);
                }
                mTvQaType.setText("问答题");
                if (mTvBannerTitle != null) {
                    mTvBannerTitle.setText("问答题  " + (mCurrentPosition + 1) + "/" + mQas.size());
                }
                break;
        }
        // Next is enabled exactly when the question already has a non-empty answer, so moving back
        // to an answered question lets the user go forward again.
        if (!TextUtils.isEmpty(qa.userAnswer)) {
            mBtnNext.setTextColor(Color.parseColor("#FFFFFF"));
            MsLog.d("selRecordActNBtn", "refreshQaView");
            mBtnNext.setSelected(true);
        } else {
            mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
            mBtnNext.setSelected(false);
        }
    }

    /**
     * 设置上一题、下一题按钮不可点击
     */
    public void setNotClickBtn() {
        if (!isSoundType) {
            return;
        }
        mBtnFront.setTextColor(Color.parseColor("#6B7C99"));
        mBtnFront.setSelected(false);
        mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
        mBtnNext.setSelected(false);
    }

    /**
     * 重新设置按钮
     * 处理是否可以点击的逻辑
     *
     * @param question_Status 为 "2" 时下一步不可点击
     */
    public void reSetBtn(String question_Status) {
        MsLog.d("questionDialog", "reSetBtn");
        if (!isSoundType) {
            return;
        }
        // 不是第一题
        if (mCurrentPosition != 0) {
            mBtnFront.setTextColor(Color.parseColor("#FFFFFF"));
            mBtnFront.setSelected(true);
        } else {
            mBtnFront.setTextColor(Color.parseColor("#6B7C99"));
            mBtnFront.setSelected(false);
        }
        if (TextUtils.equals(question_Status, "2")) {
            mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
            mBtnNext.setSelected(false);
            MsLog.d("questionDialog", "下一步不可点击");
        } else if (TextUtils.equals(question_Status, "1")) {
            if (mCurrentPosition == mQas.size() - 1) {
                if (!TextUtils.isEmpty(mQas.get(mCurrentPosition).userAnswer)) {
                    mBtnNext.setTextColor(Color.parseColor("#FFFFFF"));
                    mBtnNext.setSelected(true);
                } else {
                    mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
                    mBtnNext.setSelected(false);
                }
            } else {
                mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
                mBtnNext.setSelected(false);
            }
        }
    }




    /**
     * 计算总分并通知监听
     */
    private void submit() {
        // Adds up the server scores; Integer.parseInt throws NumberFormatException on null or
        // non-numeric text, so such a question counts 0. Example: "3", "5" and null give 8.
        mScore = 0;
        for (int i = 0; i < mQas.size(); i++) {
            QA qa = mQas.get(i);
            int score = 0;
            try {
                score = Integer.parseInt(qa.serverScore);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mScore +=score;
        }
        mExplain = "";

        // mFinishListener must be set; the total goes out here, and the result screen appears only
        // when commitQa(true, ...) is called.
        mFinishListener.OnSubmitListener(mScore);


    }


    /**
     * 检查结果
     */

    private void checkResult(String explain) {
        // Shows the result panel with mScore as stored by submit or setScore, and hides the voice
        // banner.
        cleanShow();
        mRlyCheck.setVisibility(View.VISIBLE);
        mTvScore.setText(mScore + "");
        // 说明
        mExplain = explain;
        mTvCheckExplain.setText(explain);
        if (isSoundType) {
            getBannerView().setVisibility(View.GONE);
        }
    }


    /**
     * Choice questions take the answer stored on the QA and text questions read the live field. If
     * there is no map entry the lookup gives null, so an answer that has not been recorded counts
     * as edited.
     */
    private boolean isQaEdit() {
        String userAnswer = null;
        switch (mQas.get(mCurrentPosition).questionType) {
            case "1": //单选
            case "2": //多选
                userAnswer = mQas.get(mCurrentPosition).userAnswer;
                break;
            case "3": //问答
                userAnswer = mEtDetail.getText().toString();
                break;
        }

        return !TextUtils.equals(userAnswer, mTempAnswerMap.get(mQas.get(mCurrentPosition).num));
    }

    /**
     * The question panel stays visible underneath the confirm frame, so returning through
     * btn_check only hides the frame.
     */
    private void showFrame() {
        cleanShow();
        mRlyQuestion.setVisibility(View.VISIBLE);
        mRlyFrame.setVisibility(View.VISIBLE);
    }

    /**
     * 显示键盘
     */
    public void showInput() {
        // Posting the request with a 100 ms delay lets the field show and take focus before the
        // keyboard is requested.
        mHandler.sendEmptyMessageDelayed(MESSAGE_TYPE_SHOW_INPUT, 100);
    }

    /**
     * 开始回答
     */
    public void startDialog(Context context, OnQueFinishListener onQueFinishListener) {
        // Steps in order: drop any previous Dialog, create a Dialog only when no container was
        // given, inflate and wire the views once, attach them, then reset to the notice screen.
        // mFinishListener is replaced on every call.
        this.mContext = context;
        this.mFinishListener = onQueFinishListener;
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.cancel();
            }
            mDialog = null;
        }
        if (mFrameLayout == null) {
            mDialog = new Dialog(context, R.style.sdk_question_dialog_style);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (view == null) {
            // With a non-null root, inflate attaches the layout to mFrameLayout and returns that
            // root, so in container mode view is the FrameLayout itself.
            view = LayoutInflater.from(context).inflate(R.layout.sdk_view_question_dialog, mFrameLayout);
            mRlyNotice = view.findViewById(R.id.rly_notice);
            mTvNote = view.findViewById(R.id.tv_note);
            mTvPaperTitle = view.findViewById(R.id.tv_paper_title);
            view.findViewById(R.id.btn_start).setOnClickListener(onClickListener);
            mRlyQuestion = view.findViewById(R.id.rly_question);
            mTvContent = view.findViewById(R.id.tv_content);
            mBtnNext = view.findViewById(R.id.btn_next);
            mBtnFront = view.findViewById(R.id.btn_front);
            mRecyclerOption = view.findViewById(R.id.rec_option);
            mTvQaType = view.findViewById(R.id.tv_qa_type);
            mTvRate = view.findViewById(R.id.tv_rate);
            mProgressBar = view.findViewById(R.id.progress_bar_loading);
            mImgBankLog = view.findViewById(R.id.img_bank_log);

            view.findViewById(R.id.btn_front).setOnClickListener(onClickListener);
            view.findViewById(R.id.btn_next).setOnClickListener(onClickListener);
            mRlyCheck = view.findViewById(R.id.rly_check);
            mTvScore = view.findViewById(R.id.tv_score);
            mBtnFinish = view.findViewById(R.id.btn_finish);
            mTvCheckExplain = view.findViewById(R.id.tv_check_explain);
            mTvCheck = view.findViewById(R.id.tv_check);
            mBtnRestart = view.findViewById(R.id.btn_restart);
            view.findViewById(R.id.btn_finish).setOnClickListener(onClickListener);
            view.findViewById(R.id.btn_restart).setOnClickListener(onClickListener);
            view.findViewById(R.id.img_level).setOnClickListener(onClickListener);

            mRlyDetail = view.findViewById(R.id.rly_detail);
            mTvDetailScore = view.findViewById(R.id.tv_detail_score);
            mRecyclerDetail = view.findViewById(R.id.rec_detail);
            view.findViewById(R.id.btn_detail_back).setOnClickListener(onClickListener);
            mRlyFrame = view.findViewById(R.id.rly_frame);
            view.findViewById(R.id.btn_check).setOnClickListener(onClickListener);
            view.findViewById(R.id.btn_submit).setOnClickListener(onClickListener);
            mLlyLevel = view.findViewById(R.id.lly_level);
            view.findViewById(R.id.btn_return).setOnClickListener(onClickListener);

            mRlEdit = view.findViewById(R.id.rl_edit);
            mEtDetail = view.findViewById(R.id.et_detail);
            mEtDetail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Only text questions react; the typed text becomes userAnswer, and empty text
                    // resets it to null and disables Next.
                    if (!TextUtils.equals(mQas.get(mCurrentPosition).questionType, "3")) {
                        return;
                    }
                    if (!TextUtils.isEmpty(editable.toString())) {
                        mBtnNext.setTextColor(Color.parseColor("#FFFFFF"));
                        MsLog.d("selRecordActNBtn", "afterTextChanged");
                        mBtnNext.setSelected(true);
                        mQas.get(mCurrentPosition).userAnswer = editable.toString();
                    } else {
                        mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
                        mBtnNext.setSelected(false);
                        mQas.get(mCurrentPosition).userAnswer = null;
                    }
                }
            });
        }
        if (mDialog != null) {
            // A view can have only one parent, so the view is detached from any earlier parent
            // before setContentView adds it again.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mDialog.setContentView(view);
            mDialog.show();
        }
        // Reset first so that a reopened questionnaire starts on the notice screen with no
        // previous answers.
        cleanShow();
        cleanData();
        mRlyNotice.setVisibility(View.VISIBLE); //默认先进入测评提示
        // The cover title, description and result heading are filled only when a paper with cover
        // info was passed to setPaperResponseBean.
        if (mPaper != null && mPaper.coverInfo != null) {
            mTvPaperTitle.setText(mPaper.coverInfo.coverName);
            mTvNote.setText(mPaper.coverInfo.testPaperDescription);
            mImgBankLog.setVisibility(View.VISIBLE);
            mTvCheck.setText(mPaper.coverInfo.coverName + "结果");
        }
    }

    /**
     * Leaves mFrameLayout as before, so once the FrameLayout overload has been used, this still
     * builds into that container and not into a Dialog.
     */
    public void showDialog(Context context, String qaType, OnQueFinishListener onQueFinishListener) {
        this.mType = qaType;

        startDialog(context, onQueFinishListener);
    }

    /**
     * Callbacks for the flow; onQaDone is called from Next when the answer changed and from
     * bannerASR in voice mode.
     */
    public interface OnQueFinishListener {
        void onComplete();//完成

        void onFinishShulu();//速录是否完成

        void OnSubmitListener(int sumAll);

        void onQaDone(QA qa, String testPaperCode, String paperType);//问答记录上传
    }

    /**
     * 获取完成监听
     *
     * @return
     */
    public OnQueFinishListener getFinishListener() {
        return mFinishListener;
    }


    /**
     * Dismisses the Dialog, removes pending messages, empties the question list, clears the
     * container and drops the static instance.
     */
    public void destroy() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (null != mQas) {
            mQas.clear();
            mQas = null;
        }
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
        }
        if (mInstance != null) {
            mInstance = null;
        }
        reAnswerCount = 0;
    }

    /**
     * Replaces the total that checkResult shows.
     */
    public void setScore(int score) {
        this.mScore = score;
    }


    /**
     * 问答结束跳转至下一题
     */
    public void gotoNextQa(String score) {
        // Arriving at a question resets the retry count. A non-null score is stored on the
        // question being left before the position moves.
        reAnswerCount = 0;
        if (score != null) {
            mQas.get(mCurrentPosition).serverScore = score;
        }
        //提交才是结尾
        if (mCurrentPosition + 1 >= mQas.size()) {
            //最后一题
            mBtnNext.setTextColor(Color.parseColor("#FFFFFF"));
            mBtnNext.setSelected(true);
            showFrame();
        } else {
            mCurrentPosition++;
            mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
            mBtnNext.setSelected(false);

            mBtnFront.setTextColor(Color.parseColor("#FFFFFF"));
            mBtnFront.setSelected(true);
            mProgressBar.setProgress(100 * (mCurrentPosition + 1) / mQas.size());
            // Example with 3 questions: moving from position 1 to 2 gives 2+1 == 3, so Next shows
            // the submit label.
            if (mCurrentPosition + 1 == mQas.size()) {
                mBtnNext.setText("提交");
            }
            // 设置文字
            mTvContent.setText(mQas.get(mCurrentPosition).questionContent);
            refreshQaView(mQas.get(mCurrentPosition));
            setRateInfo();
            if (isSoundType) {
                // 已经选择答案了
                if (mTempAnswerMap.get(mQas.get(mCurrentPosition).num) != null) {
                    bannerSelected("已选中\n" + mQas.get(mCurrentPosition).userAnswer);
                } else {
                    if (onUserOperateListener != null) {
                        isCancelCallBack = false;
                        onUserOperateListener.onPlaySound(mQas.get(mCurrentPosition).questionContent, mCurrentPosition + "", false);
                    }
                }
            }

        }
    }


    /**
     * In voice mode the retry prompt is spoken at most twice, using its text's hashCode as the id;
     * on the third call onFinishShulu is called instead. In every mode the recorded answer for the
     * current question is then dropped and Next is disabled.
     */
    public void reAnswerCurrentQa() {
        if (isSoundType && onUserOperateListener != null) {
            // 最多重复两次
            if (reAnswerCount < 2) {
                reAnswerCount++;
                onUserOperateListener.onPlaySound(reAnswerContent, reAnswerContent.hashCode() + "", true);
            } else {
                mFinishListener.onFinishShulu();
            }
        }
        if (mQas != null && mQas.size() > 0) {
            mTempAnswerMap.remove(mQas.get(mCurrentPosition).num);
        }
        mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
        mBtnNext.setSelected(false);
    }

    /**
     * Seconds left in the recording countdown; the handler resets it to 5 each time recognition is
     * triggered.
     */
    public int countdown = 5;

    /**
     * Skips the rest of the countdown: removing the pending tick and posting one at once with
     * countdown 0 starts recognition right away.
     */
    public void autoAsr() {
        countdown = 0;
        if (null != mHandler) {
            mHandler.removeMessages(MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN);
            mHandler.sendEmptyMessage(MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN);
        }
    }

    /**
     * Must be called before bannerRecordVoice, because the countdown handler uses the banner views
     * without null checks; the banner starts hidden and btn_start shows it in voice mode.
     */
    public void setBannerView(RelativeLayout bannerView) {
        this.mBannerView = bannerView;
        if (mBannerView != null) {
            initBannerView();
            mBannerView.setVisibility(View.GONE);
        }
    }

    private void initBannerView() {
        mTvBannerTitle = mBannerView.findViewById(R.id.tv_banner_title);
        mTvBannerCountdown = mBannerView.findViewById(R.id.tv_banner_countdown);
        tvBannerContent = mBannerView.findViewById(R.id.tv_banner_content);
        tvBannerAnswerContent = mBannerView.findViewById(R.id.tv_banner_answer_content);
        mIvBannerVoice = mBannerView.findViewById(R.id.iv_banner_voice);
        mIvBannerCountdown = mBannerView.findViewById(R.id.iv_banner_countdown);
        ivBannerAsr = mBannerView.findViewById(R.id.iv_banner_asr);
        viewBannerCountdown = mBannerView.findViewById(R.id.view_banner_countdown);
        viewBannerContent = mBannerView.findViewById(R.id.view_banner_content);
        tvBannerReAnswer = mBannerView.findViewById(R.id.tv_banner_re_answer);
        // Replays the current question prompt and clears the cancel flag so the new prompt's
        // callbacks count.
        tvBannerReAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSoundType && onUserOperateListener != null) {
                    isCancelCallBack = false;
                    onUserOperateListener.onPlaySound(mQas.get(mCurrentPosition).questionContent, mCurrentPosition + "", false);
                }
            }
        });
        mIvBannerVoice.setImageResource(R.drawable.qa_voice_bg);
        mIvBannerCountdown.setImageResource(R.drawable.qa_count_down);
        ivBannerAsr.setImageResource(R.drawable.qa_asr_bg);
    }

    /**
     * Hides every banner part; each banner state below calls this first and then shows only its
     * own parts.
     */
    private void goneBannerView() {
        mTvBannerCountdown.setVisibility(View.GONE);
        tvBannerContent.setVisibility(View.GONE);
        mIvBannerVoice.setVisibility(View.GONE);
        mIvBannerCountdown.setVisibility(View.GONE);
        ivBannerAsr.setVisibility(View.GONE);
        viewBannerCountdown.setVisibility(View.GONE);
        viewBannerContent.setVisibility(View.GONE);
        tvBannerReAnswer.setVisibility(View.GONE);
        tvBannerAnswerContent.setVisibility(View.GONE);
    }

    public void bannerRecordVoice() {
        // Starts the countdown sequence in the handler's MESSAGE_TYPE_START_VOICE_RECORD case.
        mHandler.sendEmptyMessage(MESSAGE_TYPE_START_VOICE_RECORD);
    }

    /**
     * isInit true shows the fixed retry text; otherwise the given content is shown, with a default
     * prompt when it is empty.
     */
    public void bannerTTS(boolean isInit, String content) {
        if (getBannerView() == null) {
            return;
        }
        goneBannerView();
        viewBannerContent.setVisibility(View.VISIBLE);
        tvBannerContent.setVisibility(View.VISIBLE);
        mIvBannerVoice.setVisibility(View.VISIBLE);
        if (isInit) {
            tvBannerContent.setText("没有听清楚，请重新回答");
        } else {
            tvBannerContent.setText(TextUtils.isEmpty(content) ? "正在题目播报" : content);
        }
    }

    /**
     * Only this state shows the re-answer link, so a new answer can be asked for only after one
     * has been shown.
     */
    public void bannerSelected(String content) {
        if (getBannerView() == null) {
            return;
        }
        goneBannerView();
        viewBannerContent.setVisibility(View.VISIBLE);
        tvBannerContent.setVisibility(View.VISIBLE);
        tvBannerContent.setText(content);
        // 选中后，才能重新回答
        tvBannerReAnswer.setVisibility(View.VISIBLE);
    }

    /**
     * The countdown is stopped before the null check, so it stops even without a banner; in voice
     * mode the current question then goes to onQaDone, which needs paperResponseBean to be set.
     */
    public void bannerASR() {
        // 停止倒计时
        mHandler.removeMessages(MESSAGE_TYPE_START_VOICE_RECORD_COUNTDOWN);
        RelativeLayout bannerView = getBannerView();
        if (bannerView == null) {
            return;
        }
        goneBannerView();
        viewBannerContent.setVisibility(View.VISIBLE);
        tvBannerContent.setVisibility(View.VISIBLE);
        ivBannerAsr.setVisibility(View.VISIBLE);
        tvBannerContent.setText("识别中");
        if (isSoundType && mFinishListener != null) {
            mFinishListener.onQaDone(mQas.get(mCurrentPosition), paperResponseBean.paperCode, paperResponseBean.paperType);
        }
    }

    public TextView mTvBannerTitle; //banner 标题
    public TextView mTvBannerCountdown; //banner 倒计时
    public TextView tvBannerContent; //banner，开始播放录音前的提示
    public TextView tvBannerReAnswer; //banner 重新识别
    public TextView tvBannerAnswerContent; //banner，答题内容
    public GifImageView mIvBannerVoice; //banner 录音播放中
    public GifImageView mIvBannerCountdown; //banner 倒计时
    public GifImageView ivBannerAsr; //banner 识别中
    public View viewBannerCountdown; //banner 倒计时全部布局
    public View viewBannerContent; //banner 内容布局

    // 重新回答次数
    public int reAnswerCount = 0;

    /**
     * Used both as the spoken retry text and, through its hashCode, as the prompt id.
     */
    public String reAnswerContent = "没有听清楚，请重新回答";

    public RelativeLayout getBannerView() {
        return mBannerView;
    }

    /**
     * Container mode: stores the FrameLayout so that startDialog inflates into it and builds no
     * Dialog.
     */
    public void showDialog(Context context, FrameLayout ll_qa, String qaType, OnQueFinishListener onQueFinishListener) {
        this.mType = qaType;
        this.mFrameLayout = ll_qa;

        startDialog(context, onQueFinishListener);
    }


    /**
     * Always false in container mode, because no Dialog exists there.
     */
    public boolean isShowing() {
        if (mDialog != null) {
            return mDialog.isShowing();
        }
        return false;
    }

    /**
     * Only a true flag shows the result screen with the given explanation; false is ignored.
     */
    public void commitQa(boolean isfinish, String s) {
        if (isfinish) {
            checkResult(s);
        }
    }

    /**
     * Downloads on a new thread so the network read stays off the UI thread. The stream is closed
     * in finally even when decoding throws, and the logo is updated through the main-thread
     * handler. Any failure is only printed, and the logo stays unchanged.
     */
    public void getImageByUrl(final String imageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imageUrl);
                    InputStream inputStream = url.openStream();
                    try {
                        mBitmap = BitmapFactory.decodeStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    mHandler.sendEmptyMessage(MESSAGE_TYPE_REFRESH_LOGO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * True once a paper with at least one question has been loaded and destroy has not emptied the
     * list.
     */
    public boolean isInit() {
        return mQas != null && mQas.size() > 0;
    }

    /**
     * Questions and voice mode change only when the bean and its question list are non-null;
     * mPaper is replaced on every call, null included. Example: paperType "2" with 4 questions
     * gives voice mode and 4 entries.
     */
    public void setPaperResponseBean(PaperResponseBean paperResponseBean, Paper paper) {
        if (paperResponseBean != null && paperResponseBean.questions != null) {
            this.paperResponseBean = paperResponseBean;
            mQas.clear();
            // 声音题
            isSoundType = TextUtils.equals(paperResponseBean.paperType, "2");
            mQas.addAll(paperResponseBean.questions);
        }
        this.mPaper = paper;
    }

    public void setUserAnswer(String answer, AnswerQaResponse.Data asr) {
        // Outside voice mode this only records the current answer, so isQaEdit sees no change and
        // the next Next press advances.
        if (!isSoundType) {
            QA qa = mQas.get(mCurrentPosition);
            mTempAnswerMap.put(qa.num, qa.userAnswer);
            return;
        }
        // An empty recognized answer is ignored and leaves the question unchanged.
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        QA qa = mQas.get(mCurrentPosition);
        // For text questions the recognized text in asr replaces the given answer.
        if (isSoundType && TextUtils.equals(qa.questionType, "3")) {
            answer = asr.asrText;
        }

        qa.userAnswer = answer;
        mTempAnswerMap.put(qa.num, answer);
        switch (qa.questionType) {
            case "1": //单选
                for (int i = 0; i < mQas.get(mCurrentPosition).answers.size(); i++) {
                    //首先讲单选/多选的选中状态关闭
                    mQas.get(mCurrentPosition).answers.get(i).setSelect(false);
                }
                // Several answers are joined by "、"; each part is compared with every option's
                // identification, e.g. "A、C" selects the options A and C after all selections are
                // cleared.
                String[] anwserssplit = answer.split("、");
                for (String s : anwserssplit) {
                    for (AnswerOption option : mQas.get(mCurrentPosition).answers) {
                        if (TextUtils.equals(s, option.answerIdentification)) {
                            //单选
                            option.setSelect(true);
                        }
                    }
                }
                mQuestionAdapter.notifyDataSetChanged();
                bannerSelected("已选中\n" + answer);
                break;
            case "2": //多选
                for (int i = 0; i < mQas.get(mCurrentPosition).answers.size(); i++) {
                    //首先讲单选/多选的选中状态关闭
                    mQas.get(mCurrentPosition).answers.get(i).setSelect(false);
                }
                String[] anwserssplit0 = answer.split("、");
                for (String s : anwserssplit0) {
                    for (AnswerOption option : mQas.get(mCurrentPosition).answers) {
                        if (TextUtils.equals(s, option.answerIdentification)) {
                            option.setSelect(true);
                        }
                    }
                }
                mQuestionAdapter.notifyDataSetChanged();
                bannerSelected("已选中\n" + answer);
                break;
            case "3": //问答
                // Updating the field fires the TextWatcher, which stores the same text and sets
                // Next.
                if (TextUtils.isEmpty(qa.userAnswer)) {
                    mEtDetail.setText("");
                } else {
                    mEtDetail.setText(qa.userAnswer);
                }
                bannerSelected("");
                break;
        }
        if (!TextUtils.isEmpty(answer)) {
            mBtnNext.setTextColor(Color.parseColor("#FFFFFF"));
            MsLog.d("selRecordActNBtn", "setUserAnswer");
            mBtnNext.setSelected(true);
        } else {
            mBtnNext.setTextColor(Color.parseColor("#6B7C99"));
            mBtnNext.setSelected(false);
        }
        // Matches gotoNextQa: the last question shows the submit label once it has an answer.
        if (mCurrentPosition + 1 == mQas.size()) {
            mBtnNext.setText("提交");
        }
    }


    /**
     * Builds the hint shown during the countdown. Choice questions list the identification of each
     * option whose isDefault is not "1"; text questions list the names of options with a positive
     * answerScore. Items are joined by "/" and the trailing separator is removed. Example: options
     * A, B and C with B default give "A/C"; no options gives "".
     */
    public String getToAnswerContent() {
        StringBuilder answerContent = new StringBuilder();
        QA qa = mQas.get(mCurrentPosition);
        if (qa.answers == null || qa.answers.size() <= 0) {
            return answerContent.toString();
        }
        switch (qa.questionType) {
            case "1": //单选
            case "2": //多选
                for (AnswerOption option : qa.answers) {
                    if (TextUtils.equals(option.isDefault, "1")) {
                        continue;
                    }
                    answerContent.append(option.answerIdentification);
                    answerContent.append("/");
                }
                // 去掉末尾的分隔符
                if (answerContent.length() > 0) {
                    answerContent.deleteCharAt(answerContent.length() - 1);
                }
                break;
            case "3": //问答
                for (AnswerOption option : qa.answers) {
                    if (Integer.valueOf(option.answerScore) > 0) {
                        answerContent.append(option.answerName);
                        answerContent.append("/");
                    }
                }
                if (answerContent.length() > 0) {
                    answerContent.deleteCharAt(answerContent.length() - 1);
                }
                break;
        }
        return answerContent.toString();
    }

    /**
     * Set through setOnUserOperateListener; every voice-mode call checks it for null before using
     * it.
     */
    private OnUserOperateListener onUserOperateListener;

    public void setOnUserOperateListener(OnUserOperateListener onUserOperateListener) {
        this.onUserOperateListener = onUserOperateListener;
    }

    /**
     * Voice-mode hooks: speak a prompt, start recording and recognition, and react to paging,
     * which both front and next report through onClickFront.
     */
    public interface OnUserOperateListener {

        void onPlaySound(String content, String questionId, boolean reAnswer); // 播放声音

        void onStartAsr(); // 开启录音

        void onClickFront(); // 点击上一页
    }


}
