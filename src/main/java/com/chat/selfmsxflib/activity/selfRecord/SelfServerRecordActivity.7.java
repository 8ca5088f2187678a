package com.chat.selfmsxflib.activity.selfRecord;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.chat.selfmsxflib.customView.LoadingDialog;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.util.QuestionTTSUtils;
import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.bean.QA;
import com.pelnerex.ai.commonlib.bean.QAData;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.MsxfChatSignatureWrapper;
import com.pelnerex.ai.commonlib.view.QuestionDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.ai.commonlib.view.VoiceLineView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.PeriodData;
import com.pelnerex.localrec.lib.model.ProcessCallback;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.util.AudioRecorderUtils;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Drives the self-service recording flow. Each ProcessManager callback shows or skips one node
 * type and passes it to the presenter.
 */
public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, SelfRecordContract.View, RoomCallback {

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();

    private UserInfo mUserInfo;

    private TtsView mTtsContext, mTtsContextPdf;
    private TextView mTextTitle, mTtsAnswer;
    private VoiceLineView mVoiceLineView;
    private ScrollView svTTS;
    private RelativeLayout mRlyVolume, mRlyANS;
    private ImageView mImgCount;
    private String mSerialNumber;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private Handler mWeakHandler;

    private ViewGroup mBottomTtsLayout;
    private int mVoiceType;
    private boolean mIsFinish;
    private boolean mIsStop;//录制是否终止
    private long localRecordingStartTime;
    private boolean notPdfPlayVideoUrl, mediaTTSPlaySubtitle;
    private MsxfChatSignatureWrapper<PeriodData.ContractSignNodeDetail.ContractSignRole> mMsxfChatSignatureWrapper;
    private boolean mAsrProcess;
    private long mTTSDuration;
    private String mTtsPlayStartTime;
    private long mTTSFileLength;
    private Node.Component pdfMediaNodeComponent;
    private boolean isIdcard;
    private boolean isPlayTTS;
    public boolean mStartIdcard;
    public double mMaxVolume;
    public double mVolume;
    public long mRecordASRTimer;
    public long mRecordASRStartTimer;
    public long mStopRecordASRTime;
    public boolean mIsStopASRRecord;
    public boolean isRealTTSHeight;
    private String mCallbackMsg;
    private boolean isPlayFailTTS;

    /**
     * Starts remote ASR and arms silence detection. The window is 6 s until the first sample
     * reaches mVolume, then 1 s. For example, if the last loud sample is at t=2.0 s, autoAsr fires
     * on the first quiet callback after t=3.0 s.
     */
    private void setAnswerQuestionAutoASR() {
        if (mSelfRecordPresenter != null) {
            startRemoteRecordASR();
            mRecordASRStartTimer = mRecordASRTimer = System.currentTimeMillis();
            mMaxVolume = 0.0;
            mIsStopASRRecord = false;
            mStopRecordASRTime = 6*1000;
            mSelfRecordPresenter.setVolumRateListener(new AudioRecorderUtils.VolumeRateListener() {
                @Override
                public void updateVolumeRate(double volumePer, double volume) {
                    if (mIsStopASRRecord) {
                        return;
                    }
                    // Peak absolute volume since the last reset. Negative readings count by
                    // magnitude.
                    if (Math.abs(volume) > mMaxVolume) {
                        mMaxVolume = Math.abs(volume);
                    }
                    if (mMaxVolume < mVolume) {
                        // autoAsr fires only while the window is 1 s, which is set only after a
                        // loud sample. Before any speech the 6 s starting value never triggers it,
                        // so silence alone never submits an answer.
                        if (System.currentTimeMillis() > mRecordASRTimer + mStopRecordASRTime && mStopRecordASRTime == 1000) {
                            MsLog.d(TAG,"ASR识别 时间戳计算：" + System.currentTimeMillis() +", " + ( mRecordASRTimer + mStopRecordASRTime) + "_____________");
                            // Restart the window and peak after firing so autoAsr runs once per
                            // quiet second, not on every callback.
                            mRecordASRTimer = System.currentTimeMillis();
                            mMaxVolume = 0;
                            QuestionDialog.getInstance().autoAsr();
                        }
                    } else {
                        // A sample at or above mVolume counts as speech. It shortens the window to
                        // 1 s and restarts both the window and the peak, so autoAsr needs a full
                        // second of quiet after the last speech.
                        mStopRecordASRTime = 1000;
                        mMaxVolume = 0.0;
                        mRecordASRTimer = System.currentTimeMillis();
                    }
                }
            });
        }
    }

    /**
     * Keeps the activity's flag and the presenter's flag equal.
     */
    private void setIsPlay(boolean flag) {
        isPlayTTS = flag;
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setIsPlay(isPlayTTS);
        }
    }

    /**
     * Registers on the ProcessManager singleton, so this activity handles the callbacks for every
     * node in the flow.
     */
    private void setListener() {
        ProcessManager.getInstance().setProcessCallback(new ProcessCallback() {

            @Override
            public void broadcastTTS(String path, final Node.Component component, final Node node) {
                if (mIsStop) {
                    return;
                }
                if (component == null || node == null) {
                    return;
                }
                if (mSelfRecordPresenter != null) {

                    // Clear per-playback state before the new text and audio start.
                    isPlayFailTTS = false;
                    mVoiceType = 0;
                    mTTSFileLength = 0;
                    mTTSDuration = 0;
                    svTTS.scrollTo(0, 0);
                    mRlyANS.setVisibility(View.GONE);
                    mVoiceLineView.setVisibility(View.GONE);
                    mRlyVolume.setVisibility(View.GONE);

                    mBottomTtsLayout.setVisibility(View.VISIBLE);
                    svTTS.setVisibility(View.VISIBLE);
                    resetTTSParams();
                    mTtsContext.setVisibility(View.VISIBLE);
                    // Queued on the handler, so it is handled after this method returns.
                    Message message = new Message();
                    message.what = 21;
                    message.obj = "0";
                    mWeakHandler.sendMessage(message);
                    mTtsContext.setNewText(component.periodData.ttsNodeDetail.screenContent);
                    mTextTitle.setText(node.nname);
                    mImgCount.clearAnimation();

                    isRealTTSHeight = false;
                    // The path is stored on the component before the presenter receives it.
                    component.path = path;
                    mSelfRecordPresenter.setProcessInfo(component, node);

                    mTtsContextPdf.setNewText(component.periodData.ttsNodeDetail.screenContent);
                    // Start time is taken just before playback begins.
                    mTtsPlayStartTime = Tools.getDateTime();
                    playTTS(component);

                }
            }

            @Override
            public void broadcastTTSAndAnswer(String path, final Node.Component component, Node node) {
                // Plays the file directly, without the null checks, state resets or presenter
                // updates that broadcastTTS does.
                mTtsContext.setNewText(component.periodData.ttsNodeDetail.screenContent);
                mTextTitle.setText(node.nname);
                MediaPlayerUtil.getMediaPlayer().playTTS(path);
            }

            @Override
            public void broadcastTTSAndWord(String path, final Node.Component component, Node node) {
                mTtsContext.setNewText(component.periodData.ttsNodeDetail.screenContent);
                mTextTitle.setText(node.nname);
                MediaPlayerUtil.getMediaPlayer().playTTS(path);
            }

            @Override
            public void downCAFile(Node.Component component, Node node) {
                mSelfRecordPresenter.setProcessInfo(component, node);
                mSelfRecordPresenter.downCA();
            }

            @Override
            public void showQuestion(final Node.Component component, Node node) {
                // Both request callbacks dismiss this dialog before doing anything else.
                LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "");
                //处理题库问题
                node.paper.customerSerialNumber = mSerialNumber;
                ApiManager.randomSelectQuestion(SelfServerRecordActivity.this, new Gson().r(node.paper), new OkHttpUtils.BaseCallback<QAData>() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        LoadingDialog.getInstance().destory();
                        showEndAlertDialog("获取题库信息失败");
                    }

                    @Override
                    public void onSuccess(QAData data) {
                        LoadingDialog.getInstance().destory();
                        // A null at any level, or any code other than "200", ends the flow with
                        // the same message.
                        if (data == null || !data.code.equals("200") || data.data == null || data.data.questions == null) {
                            showEndAlertDialog("获取题库信息失败");
                            return;
                        }

                        List<QA> questions = data.data.questions;
                        for (QA qa : questions) {
                            // replace drops every "[" in the text, not only the leading one. For
                            // example, "[A]" becomes "A]".
                            if (qa.questionContent.startsWith("[")) {
                                qa.questionContent = qa.questionContent.replace("[", "");
                            }
                        }
                        initQAView(data.data, node.paper);

                    }
                });
                // Runs as soon as the request is sent, before any response arrives.
                mSelfRecordPresenter.setProcessInfo(component, node);
            }

            @Override
            public void showASRService(final Node.Component component, final Node node) {
                // Shows the default answer text and the countdown before recording starts, so the
                // prompt is visible first.
                mAsrProcess = true;
                String defaultText = component.periodData.asrNodeDetail.defaultText;
                mTtsAnswer.setText(defaultText);

                startCountDownAnimation();

                runScheduledService(15, 0, "", 0, 0);
                mSelfRecordPresenter.setProcessInfo(component, node);
                startRecordASR();
            }

            @Override
            public void showOCRService(Node.Component component, Node node) {
                // This node type is passed straight on with a true result.
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void showOCRBusService(Node.Component component, Node node) {
                Tools.showToast(SelfServerRecordActivity.this, "营业执照OCR对比", 1);
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void showIDCardFront(Node.Component component, Node node) {
                // INVISIBLE keeps the layout's space, so the view does not shift.
                mBottomTtsLayout.setVisibility(View.INVISIBLE);
                mSelfRecordPresenter.setProcessInfo(component, node);
                mStartIdcard = true;
                isIdcard = true;
                MsLog.d(TAG, "showIDCardFront");
                // false selects the front side. The back-side callback passes true.
                mSelfRecordPresenter.idcardDetect(false);
            }

            @Override
            public void showIDCardBack(Node.Component component, Node node) {
                mBottomTtsLayout.setVisibility(View.INVISIBLE);
                mSelfRecordPresenter.setProcessInfo(component, node);
                mStartIdcard = true;
                isIdcard = true;
                MsLog.d(TAG, "showIDCardBack");
                mSelfRecordPresenter.idcardDetect(true);
            }

            @Override
            public void signCustomName(Node.Component component, Node node) {
                // Ignores a repeated callback while a signature is already in progress.
                if (mMsxfChatSignatureWrapper != null && mMsxfChatSignatureWrapper.isSigning()) {
                    return;
                }
                // Only signContent 1 can need a signature. Every other type is passed to the
                // handler with message 22 and returns.
                if (1 == component.periodData.contractSignNodeDetail.signContent) { //电子合同类型
                    //校验有没有文件
                    if (component.periodData.contractSignNodeDetail.documentSign == 1 && TextUtils.isEmpty(component.periodData.contractSignNodeDetail.contractFileId)) {
                        mCallbackMsg = "文件不存在";
                        showEndAlertDialog(mCallbackMsg);
                        return;
                    }

                    //先校验是不是已经签名了
                    List<PeriodData.ContractSignNodeDetail.ContractSignRole> contractSignRoleList = component.periodData.contractSignNodeDetail.contractSignRoleList;
                    // A null or empty role list is treated like all roles signed.
                    if (contractSignRoleList != null && contractSignRoleList.size() > 0) {
                        boolean isNoSign = false;
                        for (PeriodData.ContractSignNodeDetail.ContractSignRole contractSignRole : component.periodData.contractSignNodeDetail.contractSignRoleList) {
                            // One role with c_signState 0 is enough to open the signature dialog.
                            if (contractSignRole.c_signState == 0) {
                                isNoSign = true;
                                break;
                            }
                        }
                        if (!isNoSign) {//都已签名
                            mWeakHandler.sendEmptyMessage(22);
                            return;
                        }
                    } else {
                        mWeakHandler.sendEmptyMessage(22);
                        return;
                    }
                } else {//非电子合同 直接下一步
                    mWeakHandler.sendEmptyMessage(22);
                    return;
                }
                mSelfRecordPresenter.setProcessInfo(component, node);
                // Every signature dialog gets a new UUID on the user info.
                String uuid = UUID.randomUUID().toString();
                mUserInfo.setUuid(uuid);
                showSignatureDialog(component);
            }

            @Override
            public void signName(Node.Component component, Node node) {
                mSelfRecordPresenter.setProcessInfo(component, node);
            }

            @Override
            public void finish() {// 展示结束
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.getNodeList();
                }
                // Set before startRecord so the finished state is in place when it runs.
                mIsFinish = true;
                startRecord();
            }

            @Override
            public void showContract(final Node.Component component, final Node node) {
                if (mUserInfo != null) {
                    mUserInfo.setContractFileId("");
                }
                // Posted to the UI thread and skipped if the activity is finishing or destroyed,
                // because this callback may arrive off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing() && !isDestroyed()) {
                            LoadingDialog.getInstance().showDialog(SelfServerRecordActivity.this, "文档加载中…");
                        }
                    }
                });
                mSelfRecordPresenter.setProcessInfo(component, node);
                // fileUrl, fileId and fileName must all be present, otherwise the flow ends.
                if (TextUtils.isEmpty(component.periodData.mediaNodeDetail.fileUrl)) {
                    mCallbackMsg = "文档加载失败";
                    showEndAlertDialog(mCallbackMsg);
                    return;
                }
                if (TextUtils.isEmpty(component.periodData.mediaNodeDetail.fileId) || TextUtils.isEmpty(component.periodData.mediaNodeDetail.fileName)) {
                    mCallbackMsg = "文档加载失败";
                    showEndAlertDialog(mCallbackMsg);
                    return;
                }
                // Kept for the later steps of this document.
                pdfMediaNodeComponent = component;
                mSelfRecordPresenter.setPdfDownloadState(1);
                downloadPriviewFile(component.periodData.mediaNodeDetail.fileName);
                mediaTTSPlaySubtitle = false;
                // Audio handling applies only to qualityType 3. The presenter's audio state is set
                // to 1 when downloading, 0 when there is no videoUrl, and 3 for subtitle TTS.
                // isBroadCast 0 with mode 1 sets no state.
                if (component.periodData != null && component.periodData.qualityType == 3) {
                    if (component.periodData.mediaNodeDetail != null) {
                        PeriodData.MediaNodeDetail mediaNodeDetail = component.periodData.mediaNodeDetail;
                        if (mediaNodeDetail.isBroadCast == 0) {
                            if (mediaNodeDetail.broadcastMode == 1) {
                                //do nothing

                            } else if (mediaNodeDetail.broadcastMode == 2) {
                                if (!TextUtils.isEmpty(mediaNodeDetail.videoUrl)) {
                                    mSelfRecordPresenter.setPdfAudioDownloadState(1);
                                    mSelfRecordPresenter.downloadPdfAudio(component.periodData.mediaNodeDetail.videoFileId);
                                } else {
                                    notPdfPlayVideoUrl = true;
                                    mSelfRecordPresenter.setPdfAudioDownloadState(0);
                                }
                            }
                        } else {
                            if (mediaNodeDetail.broadcastMode == 1) {
                                mediaTTSPlaySubtitle = true;
                                mSelfRecordPresenter.setPdfAudioDownloadState(3);
                            } else {
                                if (!TextUtils.isEmpty(mediaNodeDetail.videoUrl)) {
                                    mSelfRecordPresenter.setPdfAudioDownloadState(1);
                                    mSelfRecordPresenter.downloadPdfAudio(component.periodData.mediaNodeDetail.videoFileId);
                                } else {
                                    notPdfPlayVideoUrl = true;
                                    mSelfRecordPresenter.setPdfAudioDownloadState(0);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void checkRemark(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void checkSignAction(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void contrastFace(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void frameDetection(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void checkTouchLight(Node.Component component, Node node) {
                ProcessManager.getInstance().doNextNode(true);
            }

            @Override
            public void stateChange(Node.Component component, boolean isSubNode) {
                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.getNodeList();
                }
            }

            @Override
            public void finishNode(Node.Component component, Node node) {//sdk某个环节上报
                HashMap<String, String> map = new HashMap<>();
                // Offset in ms from the local recording start. For example, a start of 1,000,000
                // and now 1,045,000 give "45000".
                map.put("fixLocation", (System.currentTimeMillis() - localRecordingStartTime) + "");
                map.put("localRecordingStartTime", localRecordingStartTime + "");
                // Only status 2 is reported as passed. Every other status is reported as failed.
                map.put("fixRemark", node.nname + (node.status == 2 ? "通过" : "失败"));

                if (mSelfRecordPresenter != null) {
                    mSelfRecordPresenter.startVideoMark(map);
                }
            }

            @Override
            public void finishIndexOutOfBoundsException() {
                // The dialog is shown on the UI thread because this callback may come from another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbackMsg = "流程异常";
                        showEndAlertDialog(mCallbackMsg);
                    }
                });
            }

        });
        // Forwards only the voice type with empty text.
        QuestionTTSUtils.getInstance(this).setOnRemotePlayTTSListener(new QuestionTTSUtils.OnRemotePlayTTSListener() {
            @Override
            public void onStartPlay(int mVoiceType) {
                startPlayTTS(mVoiceType, "");
            }

            @Override
            public void onError() {

            }
        });
    }

}
