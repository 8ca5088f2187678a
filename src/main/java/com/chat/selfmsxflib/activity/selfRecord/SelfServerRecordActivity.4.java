package com.chat.selfmsxflib.activity.selfRecord;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.chat.selfmsxflib.R;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.entity.UserInfo;
import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.bean.InterchangeBean;
import com.pelnerex.ai.commonlib.module.UserModel;
import com.pelnerex.ai.commonlib.net.Md5Utils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper;
import com.pelnerex.ai.commonlib.view.MultiMaskView;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.PromptConfig;
import com.pelnerex.localrec.lib.model.VoiceTextData;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;
import java.util.ArrayList;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();
    private UserInfo mUserInfo;
    private ImageView ivTTSPlay;
    private FlashBox flashBox;
    private TextView tv_error_prompt;
    private SparseBooleanArray showFlashType;
    private int mFaceNum;
    private TextView mTextTitle;
    private boolean mIsDebug;
    private SelfServerRecordPresenter mSelfRecordPresenter;

    private VoiceLineView mVoiceLineView;
    private MultiMaskView mMaskView;
    public int mMVHeight2;
    public int mMVWidth2;
    public int mMVLeft2;
    public int mMVTop2;
    public int mScreenHeight;
    public int mScreenWith;

    private int mMVHeight;
    private int mMVWidth;
    private int mMVLeft;
    private int mMVTop;
    private float mWScale2;
    private float mHScale;
    private int mMVImgWH;
    private int mMVTextTop;
    private ViewGroup mBottomTtsLayout;
    private TtsView mTtsContext;
    private ArrayList<InterchangeBean> sInterchangeBeans;
    private TextView mPDfAudioTime;
    private int mPdfAudioProportion;
    private Handler mWeakHandler;

    private String mProCode;
    private String mProName;
    private String mProType;
    private String mSerialNumber;
    private String mOrderNumber;
    private String mParagraphCode;
    private int mExecuteType;
    private int mAIReNum;
    private String mProcessVersion;
    private boolean mIsStop;

    private boolean isStartRecord;
    private boolean mAsrProcess;
    private boolean mStopCurrentProcess;
    private boolean isASR;
    private boolean isPause;
    private boolean isPlayTTS;

    public boolean mIsStopASRRecord;
    public long mRecordASRTimer;
    public double mMaxVolume;
    private boolean mIsTest;
    private boolean mIsFaceDete;
    private int mVideoType;
    private Animation mAnimation;
    public int ttsHeight;
    private MsxfChatSignatureWrapper<PeriodData.ContractSignNodeDetail.ContractSignRole> mMsxfChatSignatureWrapper;

    private void initFaceView() {
        // The mask is sized from the screen. For example, on 1080×1920 the left edge is 1080 × 0.1
        // / 2 = 54 and the top is (int) 153.6 = 153.
        mMVWidth = (int) (mScreenWith * mWScale2);
        mMVHeight = (int) (mScreenHeight * mHScale);
        mMVLeft = (int) (mScreenWith * 0.1 / 2.0);
        mMVTop = (int) (mScreenHeight * 0.08);
        flashBox = (FlashBox) findViewById(R.id.flashBox);
        tv_error_prompt = (TextView) findViewById(R.id.tv_error_prompt);
    }

    private void initAnimation() {
        // The linear interpolator replaces whatever the resource declares, so the rotation spins
        // at a constant speed with no easing at each repeat.
        mAnimation = AnimationUtils.loadAnimation(this, com.pelnerex.ai.audiorecordlib.R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        mAnimation.setInterpolator(lin);
    }

    private void initDebug() {
        mTextTitle.setText("调试");
        mIsFaceDete = true;
        mIsTest = true;
        // Debug mode forces test and face-detection flags and a fixed atom service code before
        // playing the opening tip.
        mSelfRecordPresenter.getProcessInfo().setAtomServiceCode("YZ000002");
        playTips("local_tts_004.wav", PromptConfig.PromptMap.get("local_tts_004.wav"), 1);
        mBottomTtsLayout.setVisibility(View.VISIBLE);
        ttsHeight = mTtsContext.getHeight();
        setTTSHeight();
    }

    private void initParams() {
        Intent data = getIntent();
        UserModel userModel = data.getParcelableExtra("userInfo");
        // Debug mode is on when the extra is absent, and the video type defaults to 2.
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
        sInterchangeBeans = getIntent().getParcelableArrayListExtra("otherInfo");

        mUserInfo = new UserInfo();
        mUserInfo.setSerialNumber(mSerialNumber);
        // The presenter receives the model even when it is null. The face-match path and user
        // fields are filled only when it exists.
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
            mSelfRecordPresenter.setFaceMatching(mUserInfo.getHeadPath());
        }

        // The face count is clamped to at least 1, because an extra of 0 or below would otherwise
        // reach the presenter.
        if (mFaceNum < 1) {
            mFaceNum = 1;
        }
        mSelfRecordPresenter.setProCode(mProCode, mProName, mProType);
        mSelfRecordPresenter.setUserInfo(mUserInfo);
        mSelfRecordPresenter.setFaceNum(mFaceNum);
    }


    /**
     * Runs on the handler thread for every UI event: msg.what picks the action, and arg1, arg2 and
     * obj carry per-case data. Each case below reads only the fields it needs.
     */
    private void handMessage(Message msg) {
        // once stopped, only the PDF preview message (34) is still handled
        if (mIsStop) {
            if (msg.what != 34)
                return;
        }
        int curFlag = msg.what;
        switch (curFlag) {
            case 3: {
                // ID card / face recognition overlay on the mask view
                mMaskView.setVisibility(View.VISIBLE);
                if (msg.arg2 == 1) {
                    mMaskView.showFloatRectBySize(mSelfRecordPresenter.isIdCardBack, 3, Color.parseColor("#5a5a5a5a"), Color.parseColor("#176CFF"), mMVLeft2, mMVTop2, mMVWidth2, mMVHeight2, 10);
                } else if (msg.arg2 == 2) {
                    mMaskView.showRectResult(3, msg.arg1, true, mMVImgWH, mMVImgWH, msg.obj.toString(), -1, mMaskView.getTextSize(), mMVTextTop);
                } else if (msg.arg2 == 3 || msg.arg2 == 4) {
                    mMaskView.showRectResult(msg.arg2 == 3, 3, msg.arg1, false, mMVImgWH, mMVImgWH, msg.obj.toString(), -1, mMaskView.getTextSize(), mMVTextTop);
                    // Once ID-card recognition has timed out, the result stays on screen and no
                    // retry is scheduled.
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
                    // obj must have the form "maskText##spokenTip". Without "##", intent[1] throws
                    // ArrayIndexOutOfBoundsException. The first part goes on the mask and the
                    // second is spoken.
                    String[] intent = msg.obj.toString().split("##");
                    String floor = intent[1];
                    String floor1 = intent[0];
                    mMaskView.showRectResult(msg.arg2 == 5, 3, msg.arg1, false, mMVImgWH, mMVImgWH, floor1, -1, mMaskView.getTextSize(), mMVTextTop);
                    playTips("", floor, 18);
                }
                break;
            }
            case 4:
                // Dismisses layer 3 only when it is currently drawing.
                if (mMaskView.getMODE_DRAW(3) != 0) {
                    mMaskView.dissmissFloatRec(3);
                }
                break;
            case 1000: {
                releaseAll();
                break;
            }
            case 7:
                showFlashType.put(1, true);
                showFaceHint(msg.obj, msg.arg1);
                break;
            case 8:
                showFlashType.put(1, false);
                // Keys 1, 2 and 3 track the face hint, the error prompt and the portrait failure.
                // The warning is hidden only when all three are clear, so clearing one source
                // never hides another's warning.
                if (!showFlashType.get(1, false) && !showFlashType.get(2, false) && !showFlashType.get(3, false)) {
                    dissmissFaceHint();
                }
                break;
            case 9: {
                String toast = getString(R.string.sel_rec_business_faild);
                // An empty or missing message falls back to the generic failure text. Cases 18 and
                // 57 follow the same rule.
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    toast = msg.obj.toString();
                showEndAlertDialog(toast);
                break;
            }
            case 10: {
                // Advances the process with no further checks.
                ProcessManager.getInstance().doNextNode(true);
                break;
            }
            case 11: {
                MsLog.d(TAG, "QA_ERROR ,mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS + ",mIsStopASRRecord:" + mIsStopASRRecord);
                // A QA error is ignored, apart from stopping the spinner, while recording is still
                // running, the process is halted, or TTS is playing.
                if (!mIsStopASRRecord || mStopCurrentProcess || isPlayTTS) {
                    closeAnimation();
                    return;
                }
                // arg2 carries the execute type that isEndAsr acts on.
                mExecuteType = msg.arg2;
                isEndAsr((String) msg.obj);
                isASR = false;
                break;
            }
            case 12: {
                break;
            }
            case 13: {
                closeAnimation();
                mAsrProcess = false;
                MsLog.d(TAG, "ASR next ,mStopCurrentProcess:" + mStopCurrentProcess + ",isPlayTTS:" + isPlayTTS);
                if (mStopCurrentProcess || isPlayTTS) {
                    closeAnimation();
                    return;
                }
                mAIReNum = 0;
                // The retry count resets on every successful ASR, but the flow advances only after
                // recording has started.
                if (isStartRecord)
                    ProcessManager.getInstance().doNextNode(true);
                isASR = false;
                break;
            }
            case 14: {
                // ASR result rule: play its guide text or execute its action
                closeAnimation();
                if (mStopCurrentProcess)
                    return;
                isASR = false;
                String mask_result = (String) msg.obj;
                PeriodData.AsrNodeDetail.Rule listASRResult = new Gson().fromJson(mask_result, PeriodData.AsrNodeDetail.Rule.class);
                mExecuteType = listASRResult.executeType;
                // With no guide text, the rule's action runs at once. Otherwise the text is spoken
                // first, and its MD5 is passed where other calls pass a wav file name.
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
            case 18: {
                // Sets the stop flag on both the activity and the presenter before showing the
                // dialog. After this, only message 34 is handled.
                mIsStop = true;
                mSelfRecordPresenter.setIsStop(true);
                MediaPlayerUtil.getMediaPlayer().stop();
                String toast = getString(R.string.sel_rec_business_faild);
                if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString()))
                    toast = msg.obj.toString();
                showEndAlertDialog(toast);
                break;
            }
            case 19: {
                // Acts only on the first capture failure. mIsStopASRRecord must be set before
                // message 11 is sent, because case 11 returns early while that flag is false.
                if (!mIsStopASRRecord) {
                    MsLog.d(TAG, "ASR\u8bc6\u522b, \u97f3\u9891\u91c7\u96c6\u5931\u8d25\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                    mIsStopASRRecord = true;
                    mRecordASRTimer = 0;
                    mMaxVolume = 0;
                    mWeakHandler.sendEmptyMessage(11);
                }
                break;
            }
            case 20:
                if (mSelfRecordPresenter != null) {
                    stopRecordAudio();
                    // In a QA node the question dialog runs its own recognition. Otherwise
                    // recording stops, and OCR plus the spinner start only if the process is not
                    // halted.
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
            case 21: {
                if (msg.obj != null)
                    setTTSProgress(Float.parseFloat(msg.obj.toString()));
                break;
            }
            case 22: {
                // After signing, the signature wrapper and bitmap are released and global AI is
                // re-enabled before moving to the next node.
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
            case 29: {
                showFlashType.put(3, true);
                // Falls back to the default text for both a null and an empty message.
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
                VoiceTextData voiceTextData = (VoiceTextData) msg.obj;
                String wavPath = voiceTextData.getVoicePath();
                String voiceContent = voiceTextData.getVoiceContent();
                stopCurrentProcess(wavPath, voiceContent);
                break;
            }
            case 32:
                startCurrentProcess();
                break;
            case 33: {
                // The incoming level is offset by 10, so arg1 = 10 draws 0 and anything below 10
                // goes negative.
                int volume = msg.arg1 - 10;
                mVoiceLineView.setVolume(volume);
                break;
            }
            case 34: {
                // The loading dialog is always dismissed, but the PDF is not opened while a
                // signature is in progress.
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
                    long pdfAudioDuration = mSelfRecordPresenter.getPdfAudioDuration();
                    // Each tick adds 1000 ms of elapsed time and shows the rest. For example, with
                    // duration 125000 and elapsed 5000 after the increment, 120 s remain and
                    // "02:00" is shown. Only this branch posts the next tick, so the loop ends
                    // once playback is paused and not playing.
                    if (mSelfRecordPresenter.isPlay() || (mPdfAudioProportion < pdfAudioDuration && !mSelfRecordPresenter.isPause())) {
                        mPdfAudioProportion += 1000;
                        int remainSeconds = (int) ((pdfAudioDuration - mPdfAudioProportion) / 1000L);
                        int minutes = remainSeconds / 60;
                        String minuteText = (minutes < 10 ? "0" : "") + minutes;
                        int seconds = remainSeconds % 60;
                        String secondText = seconds < 10 ? "0" + seconds : "" + seconds;
                        // Once elapsed time passes the duration, remainSeconds goes negative and
                        // Java's % keeps the sign, so seconds < 0. The play icon is then reset and
                        // no further tick is posted. A remainder of 0 still shows "00:00" and
                        // schedules one more tick.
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

}
