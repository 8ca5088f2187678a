/*
 * Declares the contract between a self-service recording screen and its presenter. The Presenter
 * side handles the MediaRecorder and speech recording, holds the process, user, face-count and
 * global AI settings, and runs ID card detection, face comparison and node loading. The View side
 * receives the outcomes as callbacks and drives TTS playback, preview zooming, PDF display and
 * toasts.
 */
package com.chat.selfmsxflib.activity.selfRecord;

import android.graphics.Bitmap;
import android.media.MediaRecorder;

import com.chat.selfmsxflib.entity.ProcessInfo;
import com.chat.selfmsxflib.entity.UserInfo;
import com.chat.selfmsxflib.mvp.BasePresenter;
import com.chat.selfmsxflib.mvp.BaseView;
import com.pelnerex.localrec.lib.model.Node;
import com.pelnerex.localrec.lib.model.NodeEntity;
import com.pelnerex.localrec.lib.model.VoiceTextData;
import com.pelnerex.localrec.lib.util.AudioRecorderUtils;

import java.io.File;
import java.util.List;

/**
 * 自助录制 Presenter 与 View 的交互契约
 */
public class SelfRecordContract {

    public interface Presenter extends BasePresenter {

        void initMediaRecorder(); //初始化mediaRecorder

        void startRecord(); //开始录制

        void stopRecord(); //录制终止

        void addAILog(); //加AI日志

        void releaseMediaRecorder(); //释放mediaRecorder

        boolean isRecordingVideo(); //判断是否在录制视频

        MediaRecorder getMediaRecorder(); //返回MediaRecorder用于设置必要参数

        void setProCode(String proCode, String procName, String procType); //设置自助录制需要的参数合集

        void setProcessInfo(ProcessInfo processInfo); //设置process信息

        /**
         * Overload of the ProcessInfo setter that takes the process details from a component and
         * its node instead.
         */
        void setProcessInfo(Node.Component component, Node node); //设置process信息

        void setGlobalAIEnabled(boolean isGlobalAI); //设置是否启用全局AI

        void setUserInfo(UserInfo userInfo); //设置客户信息

        void idcardDetect(boolean isFrontCamera); //身份证检测

        void faceCompare(Bitmap bitmap, int subcode, int remarkCode); //比对人脸

        void setFaceNum(int faceNum); //设置人脸数量

        void getNodeList(); //获取节点信息

        void recordASR(); //录制ASR

        void startASR();

        void stopASRRecord();

        void setVolumRateListener(AudioRecorderUtils.VolumeRateListener volumRateListener);
    }

    /**
     * Callbacks to the screen; detection and comparison results arrive as a boolean outcome paired
     * with a message string.
     */
    public interface View extends BaseView<Presenter> {

        void startPlayTTS(int ttsKey, String contractNo);//播放tts

        void startRecordSuccess(); //录制开始

        void showDialog(String msg); //开始播放要显示的语音生成对话框

        void restoreRcordView(); //恢复录制界面

        void runScheduledService(int start, int step, String contrNo, int maxCacheSize, int maxBlockingRecordCount);

        void zoomHeadRcordView();

        void zoomBottomRcordView();

        /**
         * openPdf has two overloads, one taking a path string and one taking a File, declared at
         * the end of this interface.
         */
        void openPdf(String path);

        void closePdf();

        void toastShow(String msg);

        void idcardDetectSuccess(boolean isFront);

        void idcardDetectFail(boolean isFront, String msg);

        void faceCompareResult(boolean result, String msg);

        void faceRemarkResult(boolean result, String msg);

        void refreshNodeList(List<NodeEntity> list);

        /**
         * Lets the presenter ask for the screen orientation; SelfRecordLandscapeActivity answers
         * Configuration.ORIENTATION_LANDSCAPE.
         */
        int getScreenOrientation();

        void blockingUpProgress(int resultId, VoiceTextData mVoiceTextData);

        void openPdf(File pdfFile);
    }
}
