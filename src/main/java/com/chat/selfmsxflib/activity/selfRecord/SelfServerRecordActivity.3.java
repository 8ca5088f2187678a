package com.chat.selfmsxflib.activity.selfRecord;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import cn.tee3.manager.service.MeetingManager;
import cn.tee3.manager.view.T3VideoView;
import com.chat.selfmsxflib.util.QuestionTTSUtils;
import com.google.gson.Gson;
import com.google.gson.m_2;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.FlashBox;
import com.pelnerex.ai.commonlib.view.MultiMaskView;
import com.pelnerex.localrec.lib.ChatManager;
import com.pelnerex.localrec.lib.ChatManagerSDK;
import com.pelnerex.localrec.lib.callback.IMediaDataCallback;
import com.pelnerex.localrec.lib.callback.RoomCallback;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class SelfServerRecordActivity extends AppCompatActivity implements View.OnClickListener,View.OnTouchListener, SelfRecordContract.View, RoomCallback {

    private final String TAG = SelfServerRecordActivity.class.getSimpleName();

    public T3VideoView mTextureView;


    private int mStyle;
    private boolean mIsStop;
    private String mRoomID;
    private String mUserId;
    private String mIdCardUserName;
    private long mGetBitmapIntervalTime;
    private long mIntervalTime;
    private ImageRunale imageRunale;
    private SelfServerRecordPresenter mSelfRecordPresenter;
    private Handler mWeakHandler;


    private TextView mPDfAudioTime;
    private TextView mTtsAnswer;
    private ImageView ivTTSPlay;

    private int mVoiceType;
    private boolean mStopCurrentProcess;
    private int mExecuteType;
    private String mOrderStatus;
    private String mOrderCommitStatusCode;
    private boolean mIsNormalExit;


    private MultiMaskView mMaskView;

    public int mMVLeft2;
    public int mMVTop2;
    public int mMVWidth2;
    public int mMVHeight2;

    private int mChannelCount;
    private int mSampleRate;

    private FlashBox flashBox;
    private Bitmap mPreViewBitmap;
    private String mCallbackMsg,mSerialNumber;


    private String mMediaStartId;
    private String mMediaEndId;
    private boolean isAudio;
    private boolean isPlayTTS;
    private boolean isRemoveDelayRunnable;
    private float mPlayProgress;
    private int mPlayStatusValue;

    private boolean isPlayFailTTS;
    @SuppressLint("HandlerLeak")
    private Handler mHandler;
    private ThreadPoolExecutor detectPoolExecutor;
    private Runnable finishRecordByBackground;


    /**
     * 删除PDF目录并重新下载CA
     * @param path
     */
    private void downloadPriviewFile(String path) {
        // The PDF folder is removed before the download begins.
        MsFileUtils.deleteFile(MsFileUtils.getPdfFolderName(path));
        mSelfRecordPresenter.downCA();
    }
    private void editOrderRequest(){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("commitStatusCode", mOrderCommitStatusCode);
        hashMap.put("orderStatus", mOrderStatus);
        // orderState is the inverse flag of orderStatus: "1" gives "0", any other value gives "1".
        // mOrderStatus must not be null here.
        hashMap.put("orderState", (mOrderStatus.equals("1") ? "0" : "1"));
        hashMap.put("customerSerialNumber", mSerialNumber);
        ApiManager.editOrder(this, new Gson().r(hashMap), new OkHttpUtils.BaseCallback<m_2>() {
            @Override
            public void onSuccess(m_2 data) {
                if (data != null) {
                    MsLog.d(TAG, "addAILog_onSuccess result:" + data.toString());
                } else {
                    MsLog.e(TAG, "addAILog_onSuccess 返回结果为空");
                }
            }
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "addAILog_onFailure result:" + e.toString());
            }
        });

    }
    /**
     * TTS 播放结束后的处理
     */
    private void endPlayTTS() {
        if (mSelfRecordPresenter == null) {
            return;
        }
        if(!isQA()){
            // Message 21 is sent on every end event outside QA mode, even when the later checks
            // return early.
            Message msg = new Message();
            msg.what = 21;
            msg.obj = "1.0";
            mWeakHandler.sendMessage(msg);
        }
        MsLog.d(TAG, "endPlayTTS isRemoveDelayRunnable:" + isRemoveDelayRunnable
                + ",isPlay:" + MediaPlayerUtil.getMediaPlayer().isPlaying()
                + ",isplay2:" + isPlayTTS
                + ",isPlayFailTTS:" + isPlayFailTTS
                + ",mStopCurrentProcess:" + mStopCurrentProcess
                + ",mPlayProgress:"+mPlayProgress);

        if(!mSelfRecordPresenter.isPlay()){
            return;
        }
        // 播放进度在 5 与 mPlayStatusValue 之间时只停止播放状态
        if(mPlayProgress > 5 && mPlayProgress < mPlayStatusValue){
            setIsPlay(false);
            return;
        }
        if(mSelfRecordPresenter == null) {
            return;
        }
        setIsPlay(false);
        // This flag suppresses exactly one completion and is then reset.
        if (isRemoveDelayRunnable) {
            isRemoveDelayRunnable = false;
            return;
        }


        if (ivTTSPlay.getVisibility() == View.VISIBLE) {

            ivTTSPlay.setSelected(false);
        }

        // In QA mode, completion is handed to QuestionTTSUtils and stopVP is not called.
        if (isQA()) {
            QuestionTTSUtils.getInstance(this).runPlayTTSListener(true);
            return;
        }
        stopVP();

        if (isPlayFailTTS || mStopCurrentProcess) {
            failTTSPlayCompletion(mVoiceType);
        } else {
            // If the start and end media IDs are equal and non-empty, normal completion is
            // skipped.
            if (!TextUtils.isEmpty(mMediaStartId) && mMediaStartId.equals(mMediaEndId)) {
                // 有延时的 TTS ID 相同过滤掉
                MsLog.e(TAG, "延时ID--->" + mMediaStartId);
                return;
            }
            tssPlayCompletion();
        }
    }
    /**
     * 进入远程视频
     */
    private void enterRoom() {
        imageRunale = new ImageRunale();
        ChatManagerSDK.getInstance().registerMediaCallbackEvent(new IMediaDataCallback() {
            @Override
            public void onLocalVideoDataCallback(VideoData videoData) {
                if (mIsStop) {
                    return;
                }
                // Frames arriving within mIntervalTime ms of the last accepted frame are dropped.
                // For example, with an interval of 500 and a last accepted frame at 10000, frames
                // before 10500 are ignored.
                if (System.currentTimeMillis() < mGetBitmapIntervalTime + mIntervalTime) {
                    return;
                }
                // The timestamp is updated before the presenter check, so a frame that is not sent
                // for detection still starts a new interval.
                mGetBitmapIntervalTime = System.currentTimeMillis();
                if (mSelfRecordPresenter != null && mSelfRecordPresenter.isGetBitmap() && detectPoolExecutor != null && imageRunale != null) {
                    imageRunale.setVideoInfo(videoData);
                    detectPoolExecutor.execute(imageRunale);
                }

            }

            @Override
            public void onRemoteVideoDataCallback(VideoData videoData) {
            }

            @Override
            public void onLocalAudioDataCallback(AudioData audioData) {
                if(isAudio){
                    // The channel count and sample rate are read from each frame before its data
                    // is written.
                    mChannelCount = audioData.getChannels();
                    mSampleRate = audioData.getSamples();
                    writeASRFile(audioData.getData());
                    silentDetection(Tools.calculateVolume(audioData.getData()));
                }

            }

            @Override
            public void onRemoteAudioDataCallback(AudioData audioData) {

            }

            @Override
            public void onCancelDataCallback() {
                if(flashBox!=null && flashBox.isFlashing()){
                    flashBox.setVisibility(View.GONE);
                }
            }
        });

        MsLog.e(TAG,"开始进入房间");
        List<T3VideoView> videoViewList = new ArrayList<>();
        MeetingManager.VideoParams videoParams = new MeetingManager.VideoParams(mUserId,mIdCardUserName);
        mTextureView.setVideoParams(videoParams);
        videoViewList.add(mTextureView);
        MsLog.e(TAG, "roomId:" + mRoomID + ", userId:" + mUserId);
        // This static value is set before enterRoom and is shared by everything that reads
        // ChatManager.VIDEO_NAME_VIDEO.
        ChatManager.VIDEO_NAME_VIDEO = "{\"video_name\":\"client-video\"}";
        // Concatenating with "" turns a null mUserId into the string "null".
        ChatManagerSDK.getInstance().enterRoom(this,mUserId + "", "",mRoomID,videoViewList,"",this);
    }
    private void faceCompare() {
        mSelfRecordPresenter.faceCompare(mPreViewBitmap, 1280, 720);
        // Message 999 is scheduled again after mIntervalTime, so comparisons repeat at that
        // interval. Frames are compared at 1280x720.
        mHandler.sendEmptyMessageDelayed(999, mIntervalTime);
    }
    private void failTTSPlayCompletion(int voiceType) {
        Log.d("MyTtsTag","failTTSPlayCompletion"+voiceType);
        if (voiceType == 17) { // 17:PDF音频，隐藏播放按钮并显示时长
            Log.d("MyTtsTag","failTTSPlayCPDF"+voiceType);
            ivTTSPlay.setVisibility(View.GONE);
            ivTTSPlay.setSelected(false);
            // Worked example: a duration of 125000 ms gives sec 125 and min 2, shown as "02:05".
            // Minutes are not capped, so 100 minutes shows as "100".
            int sec = (int) (mSelfRecordPresenter.getPdfAudioDuration() / 1000);
            int min = sec / 60;
            String prefix = "";
            if (min < 10){
                prefix = "0";
            }
            String strMin = prefix + min;

            sec = sec % 60;
            prefix = "";
            if (sec < 10){
                prefix = "0";
            }
            String strSec = prefix + sec;
            mPDfAudioTime.setText(strMin + ":" + strSec);
        } else if (voiceType == 18) {// 18:身份证
            mMaskView.showFloatRectBySize(mSelfRecordPresenter.isIdCardBack,3, Color.parseColor("#5a5a5a5a"),
                    Color.parseColor("#176CFF"),mMVLeft2,mMVTop2,mMVWidth2,mMVHeight2,10);

            mSelfRecordPresenter.againStartIdcard();
        }else {
            // Params are reset for every voice type except 17 and 18.
            resetTTSParams();
            switch (voiceType) {
                case 4:
                    mTtsAnswer.setText("请回答：同意");
                    startCountDownAnimation();
                    startRecordASR();
                    break;
                case 1:
                    // This branch is only reached when isPlayFailTTS or mStopCurrentProcess is
                    // set. A stopped process therefore does nothing for type 1.
                    if (!mStopCurrentProcess) {
                        runScheduledService(15, 0, "", 0, 0);
                        startCountDownAnimation();
                        startRecordASR();
                    }
                    break;
                case 16:
                    doByExecuteType(mExecuteType);
                    break;
            }
        }
    }
    /**
     * 结束页面并返回结果
     * @param resultCode
     * @param intent
     */
    private void finish(int resultCode, Intent intent) {
        // These flags are set before the finishing check, so frame callbacks stop even if the
        // activity is already finishing.
        mIsStop = true;
        mIsNormalExit = true;

        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (finishRecordByBackground != null) {
            // Removing the pending background finish keeps it from running after this finish.
            mWeakHandler.removeCallbacks(finishRecordByBackground);
        }

        // Extras are attached only when an intent is given. Otherwise only the result code is
        // returned.
        if(intent!=null){
            intent.putExtra("record_msg", mCallbackMsg);
            intent.putExtra("style",mStyle);
            setResult(resultCode, intent);
        }else{
            setResult(resultCode);
        }
        finish();
    }
}
