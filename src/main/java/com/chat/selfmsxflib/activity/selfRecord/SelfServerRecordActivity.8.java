package com.chat.selfmsxflib.activity.selfRecord;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import cn.tee3.manager.view.T3VideoView;
import com.pelnerex.ai.commonlib.utils.SelfToRemoteUtil;
import com.pelnerex.ai.commonlib.utils.TTSHeightUtil;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.NetConnectDialog;
import com.pelnerex.ai.commonlib.view.RecordingDialog;
import com.pelnerex.ai.commonlib.view.TtsView;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.model.ProcessManager;
import java.util.concurrent.ExecutorService;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener,
        SelfRecordContract.View, RoomCallback {

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();

    private boolean isFinishSelfToRemote;
    public int mScreenWith;
    //本地人脸人数
    private int mFaceNum;

    private int mPlayStatusValue;
    public T3VideoView mTextureView;

    private long mTTSFileLength;
    private String mCallbackMsg;
    private String mOrderCommitStatusCode;
    private String mOrderStatus;
    //弹窗停留时间
    private int mToRemoteCountdown;

    public boolean isRealTTSHeight;

    public int ttsHeight;
    public float currTTSScale;
    public float mTotalProportion;
    private ScrollView svTTSPdf;
    private TTSHeightRunnable mTTSRunnable;
    private TTSHeightRunnablePdf mTTSRunnablePdf;
    private ExecutorService mTTSService;
    private boolean isOpenPDF;
    private float mPlayProgress;
    private TtsView mTtsContextPdf;
    private boolean isFinishPdfTTS;
    private NetConnectDialog connectDialog;
    private FlashBox flashBox;
    private boolean isSharedScreen;
    private int mMVWidth;
    private TextView mPDfAudioTime;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private Handler mWeakHandler;
    private TextView tv_error_prompt;
    public boolean mStartIdcard;
    private int mPdfAudioProportion;

    public class TTSHeightRunnablePdf implements Runnable{
        private TTSHeightRunnablePdf() {}

        @Override
        public void run() {
            mProportion = mTtsContextPdf.getLineHeightProportion();
            scrollHeight = svTTSPdf.getHeight();
            //判断是否需要滑屏
            isRealTTSHeight = TTSHeightUtil.getIsRealTTSHeight(ttsHeight, scrollHeight, isRealTTSHeight);
            // Scrolling starts once progress passes half the visible share of the text. For
            // example, a scroll height of 600 and a text height of 2000 give 0.15.
            currTTSScale = (float) scrollHeight / ttsHeight / 2f;
        }
    }

    private void setTTSHeight(){
        // Nothing runs until both the runnable and the executor exist.
        if (mTTSRunnable != null && mTTSService != null) {
            mTTSService.execute(mTTSRunnable);
        }
    }

    private void setTTSPdfHeight(){
        if (mTTSRunnablePdf != null && mTTSService != null) {
            mTTSService.execute(mTTSRunnablePdf);
        }
    }

    private void setTTSProgress(int progress){
        if (mTTSFileLength <= 0) {
            MsLog.e(TAG,"mTTSFileLength:"+mTTSFileLength);
            return;
        }
        if (mSelfRecordPresenter != null) {
            mSelfRecordPresenter.setPdfCurrPlayedProportion(progress);
        }
        // Integer percentage of the file played; the guard above rules out a zero length. For
        // example, progress 300 of length 1200 gives 25.
        int mProgress = (int) (progress * 100/mTTSFileLength);
        // Switch to the playing state only between 5% and mPlayStatusValue, and only when not
        // paused and with no PDF open.
        if (mProgress > 5 && mProgress < mPlayStatusValue && mSelfRecordPresenter!= null && !mSelfRecordPresenter.isPause() && !isOpenPDF) {
            setIsPlay(true);
        }
        mPlayProgress = mProgress;
        if (!isQA()){
            Message message = new Message();
            message.what = 21;
            // The handler gets a fraction string with a fixed 0.016 added. For example, 25% is
            // sent as "0.266".
            message.obj = mPlayProgress / 100 + 0.016f + "";
            mWeakHandler.sendMessage(message);
        }
    }

    private void setTTSProgressPdf(float progress){
        // Only a progress of exactly 1 marks the PDF reading as finished, and any lower value
        // clears the mark again, as on replay.
        if (progress == 1) {
            isFinishPdfTTS = true;
        }else {
            if (isFinishPdfTTS){
                isFinishPdfTTS = false;
            }
        }
        mTtsContextPdf.setProgress(progress);
        if (!isRealTTSHeight) {
            return;
        }
        if (progress > currTTSScale){
            // The scroll offset keeps the read line mid-view. For example, text height 2000,
            // progress 0.5, scale 0.15 and mTotalProportion 0 give 700.
            int mScrollY = Math.round(Float.parseFloat(ttsHeight + "") * (progress - currTTSScale + mTotalProportion));
            if (mScrollY > 0){
                svTTSPdf.scrollTo(0, mScrollY);
            }
        }
    }

    private void setTextureViewOutlineProvider(ViewOutlineProvider provider){
        if (mTextureView != null) {
            mTextureView.setOutlineProvider(provider);
            // Clipping is only turned on here; a null provider leaves the clip flag as it was.
            if (provider != null) {
                mTextureView.setClipToOutline(true);
            }
        }
    }

    private void showAlertDialog(boolean isSucc, String message) {
        // No dialog is shown while the activity is finishing.
        if (isFinishing()) {
            return;
        }
        RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, false, "试音成功", message,
                "确定", "取消", false, new RecordingDialog.onRecordClickListener() {
                    @Override
                    public void OnConfirmListener() {
                        if (isSucc) {
                            startRecord();
                        } else {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }
                    }

                    @Override
                    public void OnCancelListener() {
                        finish(RESULT_OK, null);
                    }
                });
        // A failed test releases at once, while a success keeps its resources for startRecord on
        // confirm.
        if (!isSucc) {
            release();
        }
    }

    /**********************dialog & callback******************/
    private void showConfirmDialog(String text) {
        if (isFinishing()) {
            return;
        }
        RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, false, "视频认证", text,
                "确定", "取消", false, new RecordingDialog.onRecordClickListener() {
                    @Override
                    public void OnConfirmListener() {
                        mCallbackMsg = "您已取消办理，如需继续办理，请重试！";
                        finish(RESULT_OK, new Intent().putExtra("record_result", 1008));
                    }

                    @Override
                    public void OnCancelListener() {
                    }
                });
    }

    private void showEndAlertDialog(String text) {
        if (isFinishing()) {
            return;
        }
        // These status codes are set before the showing check, so they are kept even when another
        // dialog blocks this one.
        mOrderCommitStatusCode = "4";
        mOrderStatus = "2";
        if (RecordingDialog.getInstance().isShowing()) {
            return;
        }
        mCallbackMsg = text;
        if (SelfToRemoteUtil.getInstance().isAbleToRemote()) {
            RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, false, "温馨提示", text,
                    "转人工服务", "结束办理", false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {
                            SelfToRemoteUtil.getInstance().setTurnName(ProcessManager.getInstance().getCurrentNodeName());
                            isFinishSelfToRemote = true;
                            // Result code 222 hands over to manual service, after the current node
                            // name has been stored.
                            finish(222,new Intent());
                        }

                        @Override
                        public void OnCancelListener() {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }
                    });
            // The cancel label counts down from 5 to 1 once a second, then ends with 1005. Once
            // the dialog is closed the runnable stops posting itself.
            mToRemoteCountdown = 5;
            RecordingDialog.getInstance().getBt_cancel().setText("结束办理(" + mToRemoteCountdown + ")");
            mWeakHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (RecordingDialog.getInstance().isShowing() && RecordingDialog.getInstance().getBt_cancel() != null) {
                        mToRemoteCountdown--;
                        if (mToRemoteCountdown > 0) {
                            RecordingDialog.getInstance().getBt_cancel().setText("结束办理(" + mToRemoteCountdown + ")");
                            mWeakHandler.postDelayed(this, 1000);
                        } else {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }
                    }
                }
            }, 1000);
        } else {
            RecordingDialog.getInstance().showDialog(SelfServerRecordActivity.this, true, "温馨提示", text,
                    "确定", null, false, new RecordingDialog.onRecordClickListener() {
                        @Override
                        public void OnConfirmListener() {
                            finish(RESULT_OK, new Intent().putExtra("record_result", 1005));
                        }

                        @Override
                        public void OnCancelListener() {
                        }
                    });
        }
        // Release runs in both branches right after the dialog is shown; the dialog buttons only
        // finish.
        release();
    }

    private void showFaceHint(Object text, int faceNum) {
        if (mStartIdcard) {
            dissmissFaceHint();
        } else {
            int mGap = (int) (mScreenWith * 0.1) / 2;
            if (mFaceNum == 1) {
                int mTop = mMVWidth / 2;
            }
            resetFlashBoxUI();
            flashBox.startFlash();
            tv_error_prompt.setText(text.toString());
        }
    }

    private void showNetConnectDialog() {
        // The dialog is built once and reused, with the retry callback bound on creation.
        if (connectDialog == null) {
            connectDialog = new NetConnectDialog(this);
            connectDialog.setClickCallback(this::retryRoom);
        }
        if (!connectDialog.isShowing()) {
            // Single mode is used whenever the screen is not shared.
            connectDialog.setSingle(!isSharedScreen);
            connectDialog.show();
        }
    }

    private void showPdfAudioDuration() {
        mPdfAudioProportion = 0;
        if (mSelfRecordPresenter.getPdfAudioDuration() > 0){
            // The duration is in milliseconds and shown as mm:ss. For example, 125000 becomes
            // "02:05".
            int musicTime = (int)(mSelfRecordPresenter.getPdfAudioDuration()/1000);
            int minute = musicTime/60;
            String mMinite = minute <10 ? "0" + minute : "" + minute;
            int second = musicTime%60;
            String mSecond = second < 10 ? "0" + second : "" + second;
            mPDfAudioTime.setText(mMinite + ":" + mSecond);
            // Message 58 is sent two seconds after the duration is shown, and only when there is a
            // duration.
            mWeakHandler.sendEmptyMessageDelayed(58,2000);
        }
    }
}
