/*
 * Generates the trial-voice prompt audio files by sending each prompt text to a TTS service and
 * downloading the returned file into the test TTS folder. getTTS collects the prompts whose
 * "_speed" file is missing (or all of them on reload), and syncDownFile starts up to DOWN_COUNTS
 * parallel request chains. Each chain posts the text (sendTTSForPost), downloads the file by its
 * fileId (down_file), then calls nextTTS to take the next index. When every chain has finished,
 * the run either renames the "_speed" files to their plain names (copy) or retries the failed ones
 * (reDownFile). All counters and lists are instance state shared by the worker-thread callbacks.
 */
package com.pelnerex.ai.audiorecordlib.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试听版本 tts 生成管理类
 */
public class AuditionTTSManager {
    /**
     * Prompt file name to spoken text; these keys are the names that are downloaded and checked
     * for existence.
     */
    public static HashMap<String,String> RemindTTS_MAP_SPEED = new HashMap<>();
    /**
     * Same texts keyed by the plain file names that copy produces by dropping "_speed".
     */
    public static HashMap<String,String> RemindTTS_MAP = new HashMap<>();

    public AuditionTTSManager() {
    }


    /**
     * Number of parallel request chains. It is static and syncDownFile lowers it to the list size,
     * so a smaller value carries into later runs and other instances.
     */
    private static int DOWN_COUNTS = 4;


    static {
        RemindTTS_MAP_SPEED.put("local_tts_portrait_001_speed.mp3","抱歉，没有听清楚，请您重新回答");
        RemindTTS_MAP_SPEED.put("local_tts_portrait_002_speed.mp3","身份认证识别失败");
        RemindTTS_MAP_SPEED.put("local_tts_portrait_003_speed.mp3","语音播报失败，请重试");
        RemindTTS_MAP_SPEED.put("local_tts_portrait_004_speed.mp3","根据银保监会相关规定，需要对销售过程进行录音录像，您是否同意，请您回答“是”或“不是”？");
        RemindTTS_MAP_SPEED.put("local_tts_portrait_005_speed.mp3","您可以回答：是 或 不是");

        RemindTTS_MAP.put("local_tts_portrait_001.mp3","抱歉，没有听清楚，请您重新回答");
        RemindTTS_MAP.put("local_tts_portrait_002.mp3","身份认证识别失败");
        RemindTTS_MAP.put("local_tts_portrait_003.mp3","语音播报失败，请重试");
        RemindTTS_MAP.put("local_tts_portrait_004.mp3","根据银保监会相关规定，需要对销售过程进行录音录像，您是否同意，请您回答“是”或“不是”？");
        RemindTTS_MAP.put("local_tts_portrait_005.mp3","您可以回答：是 或 不是");
    }

    /**
     * 日志TAG
     */
    public static final String TAG = AuditionTTSManager.class.getSimpleName();

    /**
     * 试听TTS文件目录
     */
    private String PATH = "";
    private Context mContext;
    private DownTTSListener mDownTTSListener;
    /**
     * Next index of fileContents to send; syncDownFile sets it to DOWN_COUNTS because those first
     * indexes are sent directly.
     */
    private volatile int mCurrentLocation = 0; //文件位置索引
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayList<String> fileContents = new ArrayList<>();
    //下载失败文件
    public ArrayList<String> fileNamesError = new ArrayList<>();
    public ArrayList<String> fileContentsError = new ArrayList<>();
    /**
     * Counts only files that were both generated and downloaded; failures go to the error lists
     * instead.
     */
    private volatile int mDownCount = 0;//下载文件进度
    /**
     * Counts chains that found no index left to send; the run ends when this reaches DOWN_COUNTS.
     */
    private volatile int mFinishCount = 0;//TTS转换请求批次
    /**
     * Not cleared by reDownFile, so it limits retries across the whole run until reset.
     */
    private int mRedownCount = 0;//TTS转换失败重试次数

    public void setDownTTSListener(DownTTSListener downTTSListener) {
        this.mDownTTSListener = downTTSListener;
    }


    public interface DownTTSListener {

        /*完成下载*/
        void success();

        /*下载失败*/
        void fail(String msg);
    }

    /**
     * The context must be an Activity, because nextTTS casts it to check isFinishing.
     */
    public AuditionTTSManager(Context context) {
        this.mContext = context;
        PATH = MsFileUtils.getTestTtsFolder();
    }

    /**
     * 将带 _speed 后缀的mp3重命名为正式文件名，覆盖之前的试听录音
     */
    private void copy(){
        Iterator<HashMap.Entry<String, String>> iterator = RemindTTS_MAP_SPEED.entrySet().iterator();
        while (iterator.hasNext()){
            HashMap.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            String speedPath = PATH + File.separator + key;
            // Example: ".../local_tts_portrait_001_speed.mp3" becomes
            // ".../local_tts_portrait_001.mp3".
            String destPath  = speedPath.replaceAll("_speed", "");
            File speedFile = new File(speedPath);
            File destFile  = new File(destPath);
            // Runs for every map entry, not just the ones downloaded in this run, and the boolean
            // result is not checked.
            speedFile.renameTo(destFile);
        }
        // Reports success once after all renames, whether or not each rename worked.
        mDownTTSListener.success();
    }
    /**
     * TTS - 3：文件下载
     */
    private void down_file(final String id, final String savePath, final String fileName, final String content) {

        // The download runs on its own thread; its callbacks come back into nextTTS or
        // record_file.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> param = new HashMap<>();
                ApiManager.downTTSFile(mContext, id, param, savePath, fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        MsLog.d(TAG, "onDownloadSuccess 下载成功: 下载大小:" + file.length() + " 文件名称：" + file.getName() + "  " + file.getAbsolutePath());
                        // Success counter is raised before nextTTS so the final check in nextTTS
                        // sees this file.
                        mDownCount++;
                        nextTTS();
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        MsLog.e(TAG, "onDownloadFailed:" + e.getMessage());
                        // A download failure is handled like a conversion failure, so the chain
                        // still moves on through nextTTS.
                        record_file(fileName, content);

                    }

                    @Override
                    public void onDownloading(int progress) {

                    }
                });
            }
        }).start();


    }


    /**
     * Synchronized because callbacks from several worker threads call it; each call either starts
     * the next request on this chain or ends the chain.
     */
    private synchronized void nextTTS() {
        MsLog.d(TAG, "nextTTS 下载进度：" + mDownCount + "，总进度：" + fileContents.size() + ",mCurrentLocation:" + mCurrentLocation + ",mFinishCount:" + mFinishCount + ",DOWN_COUNTS:" + DOWN_COUNTS);
        // Stops the run silently once the Activity is closing, and no listener callback is made.
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        // Example with 5 prompts and 4 chains: indexes 0 to 3 are sent first, the first callback
        // sends index 4, and the next four callbacks each end a chain.
        if (mCurrentLocation < fileContents.size()) {
            String fileContent = fileContents.get(mCurrentLocation);
            String fileName = fileNames.get(mCurrentLocation);
            if (!TextUtils.isEmpty(fileContent) && !TextUtils.isEmpty(fileName)) {
                sendTTSForPost(fileContent, PATH, fileName, mCurrentLocation);
                // The index advances only after a request has been started for it.
                mCurrentLocation++;
            }

        } else {
            mFinishCount++;
            // The outcome is decided only when every parallel chain has ended, so no request is
            // still in flight.
            if (mFinishCount >= DOWN_COUNTS) {
                // All files were downloaded, so the "_speed" files are renamed to their final
                // names.
                if (mDownCount >= fileContents.size()) {
                    Log.e("语速", "语速成功----02");
                    copy();
                } else {
                    if (fileContentsError.size() > 0) {
                        mRedownCount++;
                        // Allows three retry rounds; on the fourth failed round the listener gets
                        // fail.
                        if (mRedownCount <= 3) {
                            reDownFile();
                        } else {
                            mDownTTSListener.fail("TTS下载失败，请稍后重试");
                        }
                    } else {
                        Log.e("语速", "语速成功----03");
                        copy();
                    }
                }

            }
        }
    }

    /**
     * Records a failed prompt for a later retry and keeps its chain going.
     */
    private void record_file(String fileName, String content) {
        MsLog.e(TAG, "record_file 下载失败：" + fileName + "," + content);
        fileNamesError.add(fileName);
        fileContentsError.add(content);
        nextTTS();
    }

    /**
     * Clears all run state except DOWN_COUNTS, which is static.
     */
    private void reset() {
        fileContents.clear();
        fileNames.clear();
        mFinishCount = 0;
        mDownCount = 0;
        mRedownCount = 0;
        fileContentsError.clear();
        fileNamesError.clear();
        mCurrentLocation = 0;
    }

    /**
     * TTS - 2：发起TTS Post请求并异步回调
     */
    private void sendTTSForPost(final String content, final String savePath, final String name, final int index) {

        // Line breaks are removed so that text made only of whitespace is treated as empty and
        // rejected.
        final String string_text = content.replaceAll("\r|\n", "").trim();
        if (TextUtils.isEmpty(string_text)) {
            // Fails the whole run through the listener; this chain does not call nextTTS
            // afterwards.
            mDownTTSListener.fail("TTS文本不能为空");
            MsLog.d(TAG, "TTS文本不能为空________fileName：" + name);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("allowFailTimes", "3");
                paramsMap.put("applicationChannel", "1");
                paramsMap.put("atomServiceBid", "1000");
                paramsMap.put("corder", "-1");
                paramsMap.put("ctype", "1");
                // The list index is sent as the serial number for this request.
                paramsMap.put("customerSerialNumber", index + "");
                paramsMap.put("data[text]", string_text);
                paramsMap.put("data[codec]", "2");
                paramsMap.put("data[sampleRate]", "1");
                paramsMap.put("data[volume]", "100");
                Log.e("语速","获取到的语速" + Tools.getSetSpeedString(mContext));
                // The speech rate comes from the user's speed setting, so the generated files
                // follow that setting.
                paramsMap.put("data[speechRate]", Tools.getSetSpeedString(mContext));
                paramsMap.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                paramsMap.put("merchantCode", "-1");
                paramsMap.put("nodeBid", "-1");
                paramsMap.put("norder", "-1");
                paramsMap.put("processBid", "-1");
                paramsMap.put("productBid", "-1");
                ApiManager.postTTS(mContext, paramsMap, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        MsLog.e(TAG, "onFailure TTS转换失败" + e.getMessage());
                        record_file(name, content);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsLog.d(TAG, "onSuccess：" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only code 200 with a data.fileId leads to a download; any other code
                            // or bad JSON is recorded as a failure.
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                // optString gives an empty id if fileId is absent; that id is
                                // still passed to down_file.
                                String id = object.optString("fileId");
                                down_file(id, savePath, name, content);
                                MsLog.d(TAG, "onSuccess TTS下载地址获取成功:" + id);
                            } else {
                                MsLog.e(TAG, "onSuccess TTS转换失败" + jsonObject.optInt("code") + content);
                                record_file(name, content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            record_file(name, content);
                        }
                    }
                });

            }
        }).start();

    }


    /**
     * 检测是否有的tts
     */
    private void syncDownFile() {
        // Nothing to generate (for example, every file already exists), so the listener gets
        // success right away.
        if (fileContents.size() < 1) {
            Log.e("语速","语速成功----01");
            mDownTTSListener.success();
            return;
        }
        //文件异步生成，小于4个就按照实际文件个数下载,每次下载4文件，一个下载完成后再在回调中调用下一条直到位置到达最后一个！
        if (DOWN_COUNTS >= fileContents.size()) {
            // Example: with 2 prompts the limit becomes 2, so two chains run and both must end
            // before the outcome is decided.
            DOWN_COUNTS = fileContents.size();
        }
        // The loop below sends indexes 0 to DOWN_COUNTS-1 directly, so chains continue from this
        // index.
        mCurrentLocation = DOWN_COUNTS;
        //检测普通TTS,发起请求
        for (int i = 0; i < DOWN_COUNTS; i++) {
            String fileContent = fileContents.get(i);
            String fileName = fileNames.get(i);
            sendTTSForPost(fileContent, PATH, fileName, i);
        }
    }


    /**
     * Public entry point. With reload false, prompts whose "_speed" file already exists are
     * skipped; with true, all prompts are generated again.
     */
    public void getTTS(boolean reload) {
        reset();
        Iterator<HashMap.Entry<String, String>> iterator = RemindTTS_MAP_SPEED.entrySet().iterator();
        while (iterator.hasNext()){
            HashMap.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String value = next.getValue();
            // Existence is checked on the "_speed" name, which copy renames away after a complete
            // run.
            if (!reload && new File(PATH + File.separator + key).exists()) {
                MsLog.e("data", "add remind tts exists");
                continue;
            }


            Log.e("语速", "添加的文件" + key +"  " + value);
            fileNames.add(key);
            fileContents.add(value);
        }
        syncDownFile();
    }

    /**
     * Makes the failed prompts the new work list and starts a new round of chains; the retry
     * counter is kept.
     */
    public void reDownFile() {
        fileContents.clear();
        fileNames.clear();
        mFinishCount = 0;
        mDownCount = 0;
        // Contents and names are copied in the same order, so index i of fileContents and
        // fileNames still refer to the same prompt.
        for (String content : fileContentsError) {
            fileContents.add(content);
        }

        for (String name : fileNamesError) {
            fileNames.add(name);
        }
        fileContentsError.clear();
        fileNamesError.clear();
        // syncDownFile resets mCurrentLocation and may lower DOWN_COUNTS to the smaller number of
        // failed prompts.
        syncDownFile();
    }
}
