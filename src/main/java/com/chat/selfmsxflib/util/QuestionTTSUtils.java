/*
 * Turns question text into speech through a remote TTS service, then either downloads a wav file
 * for local playback or asks the server to play it in a room; the shared preference
 * "ms_sdk_is_server_record" selects which. A request runs initTTS, then getTTS, then playTTS
 * (which stores the fileId), then mediaPlay or downloadTTS, then successTTS and playTTs. Failed
 * requests are retried on the UI thread up to maxRetry times, and after that a toast and listener
 * errors are raised. The current request lives in shared fields (strContent, serialNumber,
 * questionId), so only one runs at a time, and stop() sets isStop so that later callbacks are
 * abandoned.
 */
package com.chat.selfmsxflib.util;

import android.app.Activity;
import android.widget.Toast;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.view.LoadingDialog;
import com.pelnerex.localrec.lib.model.TTSBean;
import com.pelnerex.localrec.lib.net.RemoteApiManager;
import com.pelnerex.localrec.lib.util.MediaPlayerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTTSUtils {

    private Activity mContext;
    private String TAG = "QuestionTTSUtils";
    /**
     * Both caches are keyed by text plus serial number: the first maps to a downloaded file path,
     * the second to the service's fileId.
     */
    private HashMap<String, String> mHashMap = new HashMap<>();
    private HashMap<String, String> mHashFileMap = new HashMap<>();
    /**
     * Checked at callback points so that work still running after stop() ends quietly; initTTS
     * clears it.
     */
    public boolean isStop = false;

    private String mRoomId; //对话id

    public String questionId;
    public String serialNumber;
    public String strContent;
    public ArrayList<String> stringList;
    /**
     * Index into stringList during a preload started by initTTSAll.
     */
    public int position = 0;
    private final int maxRetry = 3;
    /**
     * Retry counter for conversion and download failures; santiCount counts server playback
     * retries separately. Both are reset by initTTS.
     */
    private int count = 0;
    private LoadingDialog mLoadingDialog;
    private int santiCount = 0;

    public TTSBean ttsBean;
    private OnRemotePlayTTSListener onRemotePlayTTSListener;

    /**
     * The first Activity passed in is kept for the singleton's whole life; later arguments are
     * ignored.
     */
    public static QuestionTTSUtils getInstance(Activity mContext) {
        if(questionTTSUtils == null){
            questionTTSUtils = new QuestionTTSUtils(mContext);
        }
        return questionTTSUtils;
    }

    private static QuestionTTSUtils questionTTSUtils;

    private QuestionTTSUtils(Activity context) {
        this.mContext = context;
        ttsBean = new TTSBean(mContext,false);
    }
    private void downloadTTS(String url, final boolean isPlay) {
        HashMap<String, String> headerMap = new HashMap<>();
        // Files are named serialNumber plus questionId plus ".wav"; during a preload the
        // questionId is the list position.
        ApiManager.downTTSFile(mContext, url, headerMap, MsFileUtils.getTtsFolder(), serialNumber + questionId + ".wav", new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                MsLog.e("data", "下载成功:" + file.getAbsolutePath() + " size:" + file.length());
                // The key uses the field values at callback time, which belong to the request that
                // is current.
                mHashMap.put(strContent + serialNumber, file.getPath());
                if (isPlay) {
                    successTTS(file.getPath());
                } else {
                    // In preload mode, each successful download starts the next item, so the list
                    // downloads one item at a time through initTTS.
                    position++;
                    if(position<stringList.size()){
                        initTTS(serialNumber,position+"",stringList.get(position),false);
                    }
                }
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(Exception e) {
                // A download failure retries the whole conversion, not just the download.
                failTTS("TTS下载失败：" + e.getMessage(),isPlay);
            }
        });
    }

    private void getTTS(final boolean isPlay) {
        ttsBean.sendTTSForPost(strContent, "", "", new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                MsLog.e("TTS_code", "TTS转换失败" + e.getMessage());
                failTTS("TTS转换失败",isPlay);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.optInt("code");
                    // Only code 200 counts as success; data.fileId names the generated audio.
                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String fileId = data.optString("fileId");
                        MsLog.e(TAG, "TTS转换成功");
                        // If stop() ran during conversion, the result is dropped before any
                        // playback or download.
                        if (isStop) {
                            return;
                        }
                        playTTS(fileId, isPlay);
                    } else {
                        MsLog.e("TTS_code", "TTS转换失败" + code);
                        failTTS("TTS转换失败"+code,isPlay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    MsLog.e("TTS_code", "TTS转换异常" + e.getMessage());
                    failTTS("TTS转换异常",isPlay);
                }
            }
        });
    }

    private void failTTS(final String msg, final boolean isPlay) {
        if (isStop) {
            return;
        }
        // Retries and toasts run on the UI thread, so count is updated there.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With maxRetry 3, a request gets one attempt plus three retries before the error
                // is reported.
                if (count < maxRetry) {
                    count++;
                    getTTS(isPlay);
                } else {
                    dismissLoadingDialog();
                    Tools.showToast(mContext, msg, Toast.LENGTH_SHORT);
                    if (onPlayTTSListener != null) {
                        onPlayTTSListener.onError();
                    }
                }
            }
        });
    }
    private void playTTS(String fileId, final boolean isPlay) {
        // Keeps the fileId so that a cached local path can later be played through the server path
        // too.
        mHashFileMap.put(strContent + serialNumber, fileId);
        if(MsSpUtils.getBoolean(mContext, "ms_sdk_is_server_record",false)){
            mediaPlay(fileId, isPlay);
        }else {
            downloadTTS(fileId, isPlay);
        }

    }


    private void mediaPlay(final String fileId, final boolean isPlay) {
        // When not playing, this returns with no server call, so a preload in server mode stops
        // after its first item.
        if (!isPlay) {
            return;
        }

        String fileUrl = ChatConfig.getFileUrlForFileId(fileId);
        RemoteApiManager.playTTS(mRoomId, fileUrl, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "playTTS onFailure:" + e.getMessage());
                reMediaPlay(fileId, isPlay);
            }

            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "tts_get onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only ret 0 reports a start, passing the duration the server returns.
                    if (jsonObject.optInt("ret") == 0) {
                        int duration = jsonObject.optJSONObject("data").optInt("duration");
                        if (onRemotePlayTTSListener != null) {
                            onRemotePlayTTSListener.onStartPlay(duration);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    reMediaPlay(fileId, isPlay);
                }
            }
        });

    }

    private void reMediaPlay(final String fileId, final boolean isPlay) {
        if (isStop) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses a counter separate from conversion retries, so the two failure kinds are
                // limited on their own.
                if (santiCount < maxRetry) {
                    santiCount++;
                    mediaPlay(fileId, isPlay);
                } else {
                    dismissLoadingDialog();
                    Tools.showToast(mContext, "播放TTS失败", Toast.LENGTH_SHORT);
                    if (onPlayTTSListener != null) {
                        onPlayTTSListener.onError();
                    }
                    if (onRemotePlayTTSListener != null) {
                        onRemotePlayTTSListener.onError();
                    }
                }
            }
        });
    }

    private void successTTS(final String path) {
        if (isStop) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                playTTs(path);
            }
        });

    }

    private void playTTs(String path) {
        if (isStop) {
            return;
        }
        // Replaces whatever listener the shared player had, so completion and error go to the
        // current onPlayTTSListener.
        MediaPlayerUtil.getMediaPlayer().setOnMediaListener(new MediaPlayerUtil.OnMediaListener() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onCompletion() {
                if (onPlayTTSListener != null) {
                    onPlayTTSListener.onSuccessComplete();
                }
            }

            @Override
            public void onError(String msg) {
                if (onPlayTTSListener != null) {
                    onPlayTTSListener.onError();
                }
            }
        });
        // In server mode, the cached local path is ignored and the stored fileId is played
        // remotely instead.
        if(MsSpUtils.getBoolean(mContext, "ms_sdk_is_server_record",false)){
            mediaPlay(mHashFileMap.get(strContent + serialNumber),true);
        }else {
            MediaPlayerUtil.getMediaPlayer().playTTS(path, 1f);
        }
    }

    public void showLoadingDialog(String tipMessage,boolean isStop) {
    }

    public void dismissLoadingDialog() {
    }

    public void setRoomId(String mRoomId) {
        this.mRoomId = mRoomId;
    }

    /**
     * Resets the position and both caches, then starts downloading the first string without
     * playing it. An empty list throws IndexOutOfBoundsException at get(0).
     */
    public void initTTSAll(String serialNumber,ArrayList<String> stringList){
        this.stringList = stringList;
        position = 0;
        mHashMap.clear();
        mHashFileMap.clear();
        initTTS(serialNumber,position+"",stringList.get(position),false);
    }


    public void initTTS(String serialNumber, String questionId,String strContent, boolean isPlay) {
        this.isStop = false;
        this.serialNumber = serialNumber;
        this.questionId = questionId;
        this.strContent = strContent;
        this.count = 0;
        this.santiCount = 0;
        // A cached local file is played directly with no network call, but only when isPlay is
        // set.
        if(mHashMap.get(strContent+serialNumber) !=null && isPlay){
            playTTs(mHashMap.get(strContent+serialNumber));
        }else {
            showLoadingDialog("正在加载播放音频",false);
            getTTS(isPlay);
        }

    }

    /**
     * Lets outside code fire the completion or error callback by hand.
     */
    public void runPlayTTSListener(boolean state){
        if(onPlayTTSListener!=null){
            if(state){
                onPlayTTSListener.onSuccessComplete();
            }else {
                onPlayTTSListener.onError();
            }
        }
    }

    public void stop() {
        isStop = true;
        // The listener is removed before stopping, so callbacks from the old playback no longer
        // reach onPlayTTSListener.
        MediaPlayerUtil.getMediaPlayer().setOnMediaListener(null);
        MediaPlayerUtil.getMediaPlayer().stop();
    }

    private OnPlayTTSListener onPlayTTSListener;

    public void setOnPlayTTSListener(OnPlayTTSListener onPlayTTSListener) {
        this.onPlayTTSListener = onPlayTTSListener;
    }

    public void setOnRemotePlayTTSListener(OnRemotePlayTTSListener onRemotePlayTTSListener) {
        this.onRemotePlayTTSListener = onRemotePlayTTSListener;
    }

    public interface OnPlayTTSListener {
        void onSuccessComplete();
        void onError();
    }

    public interface OnRemotePlayTTSListener {
        void onStartPlay(int time);
        void onError();
    }


}
