/*
 * Drives a remote recording room over HTTP: it obtains a token and builds the server base URL,
 * creates and closes rooms, starts and stops a mixed recording, plays synthesized speech into the
 * room, and after recording collects the recorded files and reports them to a quality service. All
 * state lives in static fields that every call shares: the token, the base URL, the current
 * playId, the play and pause flags, five file-data beans, the recording window and several retry
 * counters. get_santi_token, or setSanTiServerUrl plus a stored token, must run before any room or
 * media call, because every such URL is built from sanTiServerUrl and santiToken. Most operations
 * are chains of callbacks in which success hands off to the next step and failure re-enters the
 * same step after a counter check, ending in the caller's callback. The remaining methods post
 * business forms such as submission, cancel, hang-up, signature and speech generation to URLs
 * taken from ChatConfig.
 */
package com.pelnerex.localrec.lib.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.config.DoubleRecordConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.Base64Utils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.entity.FileInfo;
import com.pelnerex.localrec.lib.entity.SignInfo;
import com.pelnerex.localrec.lib.entity.TtsRequestEntity;
import com.pelnerex.localrec.lib.model.MsxfUserCallModel;
import com.pelnerex.localrec.lib.model.ProcessManager;
import com.pelnerex.localrec.lib.model.UploadFileResult;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApiManager {

    /**
     * Result beans for the recorded files. Each starts out null; endRecord replaces all five with
     * fresh instances after a successful stop, and only then does getRecFile fill in their URLs
     * and paths.
     */
    private static UploadFileResult.DataBean videoData;//视频
    /**
     * Receives the play URL ending in s1.mp4 in getRecFile and the first videoScreenClientList
     * file id in getRecordRefineUrl.
     */
    private static UploadFileResult.DataBean screenData;//视频
    private static UploadFileResult.DataBean audioData;//单个用户音频
    private static UploadFileResult.DataBean allAudioData;//整体音频
    private static UploadFileResult.DataBean synthesisData;//全部视频

    /**
     * Base for every room and media request. setSanTiServerUrl stores it with one trailing slash
     * removed and /sdkapi/v2 appended.
     */
    private static String sanTiServerUrl;
    /**
     * Token stored by get_santi_token and appended to every room and media request. It stays null
     * until that call succeeds.
     */
    private static String santiToken;
    //是否停止
    private static boolean isStop = false;

    //是否播放
    private static boolean mIsPlay = false;
    //是否暂停
    private static boolean mIsPause = false;
    //ttsId
    public static String playId;
    //TTS文件地址
    private static HashMap<String, String> mHashFileMap = new HashMap<>();
    //TTS文件ID
    public static HashMap<String, String> mHashTTSFileIdMap = new HashMap<>();
    private static String TAG = "ServerRecord";

    /**
     * Failure counter shared by the playback chain: rePlayTTS, reStopTTS and the speech-fetch
     * retry in playTTS. startMixRec resets it to 0, and so do a successful player creation and a
     * fetched speech file.
     */
    private static int mFailNum = 0;
    /**
     * Retry limit compared with mFailNum. playTTS with a TtsRequestEntity overwrites it with the
     * entity's non-empty failCount, and the new limit stays in force for later calls. With the
     * value 10, failures 1 to 9 retry and the tenth is reported.
     */
    private static int mFailCount = 10;
    /**
     * Delay in milliseconds, slept on a new thread before each delayed retry: play, stop, speech
     * fetch and transcode polling.
     */
    private static int reRequestDelayeTime = 600;


    /**
     * Posts the groupCode lookup to the dictionary URL. Both callbacks are empty, so neither the
     * response nor an error reaches anyone.
     */
    public static void getDict(Context context) {
        String url = ChatConfig.getDict();
        HashMap<String, String> params = new HashMap<>();
        params.put("groupCode", "quality_submit_type");

        OkHttpUtils.getInstance().post(context, url, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * If a playId is already set, it is reused and the file is played at once. Otherwise the
     * server is asked to create a player for the room, the returned play_id is stored, and the
     * file is played through pushSantiPlay. A non-zero ret or an unparsable body goes to this
     * callback's onFailure, which retries through rePlayTTS.
     */
    private static synchronized void getPlayId(String roomId, String  ttsUrl, OkHttpUtils.BaseCallback<String> callback) {
        //若playId为空，则创建
        if (!TextUtils.isEmpty(playId)) {
            pushSantiPlay(roomId,ttsUrl,callback);
            return;
        }
        // user_id and name are fixed values, and the token must already be stored in santiToken.
        String url = sanTiServerUrl + "/media/create?room_id=" + roomId + "&user_id=avd_mp4_importer&name=avd_mp4_importer&token=" + santiToken;
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "create onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        playId = jsonObject.optString("play_id");
                        // A successful creation clears the failure count, so the following play
                        // request gets the full retry budget.
                        mFailNum = 0;
                        pushSantiPlay(roomId,ttsUrl, callback);
                    }else {
                        // Calling this callback's own onFailure sends a bad response down the same
                        // retry path as a transport error.
                        onFailure(new Exception("生成playId失败"));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "生成playId失败:" + e.getMessage());
                // The retry goes through playTTS, so the whole stop, create and play sequence runs
                // again rather than only this request.
                rePlayTTS(roomId,ttsUrl,callback);
            }
        });
    }

    /**
     * Sends the play request for ttsUrl with the current playId and replay_times=0. On ret 0,
     * playback is marked as running and the body goes to callback. On ret 40081 or 40085, playId
     * is cleared and the full sequence restarts through playTTS. Any other outcome is retried
     * through rePlayTTS.
     */
    private static synchronized void pushSantiPlay(final String roomId, final String ttsUrl, final OkHttpUtils.BaseCallback<String> callback) {

        String url = sanTiServerUrl + "/media/play?room_id=" + roomId + "&token=" + santiToken + "&play_id=" + playId + "&url=" + ttsUrl + "&replay_times=0";
        MsLog.d(TAG, "playTTS:" + url);
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "play onSuccess result:" + result);

                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        // setIsPlay(true) on the next line clears mIsPause as well, so after a
                        // successful play the state is always playing and not paused.
                        mIsPause = false;
                        setIsPlay(true);
                        callback.onSuccess(result);
                    } else if (ret == 40081 || ret == 40085) {
                        // Clearing playId forces getPlayId to create a new player instead of
                        // reusing this id. This branch does not touch mFailNum.
                        playId = "";
                        playTTS(roomId, ttsUrl, callback);
                    } else {
                        onFailure(new Exception("播放失败"));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "播放失败:" + e.getMessage());
                rePlayTTS(roomId, ttsUrl, callback);
            }
        });
    }


    /**
     * Counts one failure against mFailCount. While the count is below the limit, it sleeps
     * reRequestDelayeTime on a new thread and restarts with playTTS. At the limit, the caller gets
     * onFailure with an empty message. For example, with a limit of 10, failures 1 to 9 retry and
     * the tenth is reported.
     */
    private static synchronized void rePlayTTS(final String roomId, final String  ttsUrl, final OkHttpUtils.BaseCallback<String> callback) {
        mFailNum++;
        if (mFailNum < mFailCount) {
            // The new thread lets this synchronized method return and release the class lock
            // before the delayed playTTS takes it again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(reRequestDelayeTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    playTTS(roomId,ttsUrl,callback);
                }
            }).start();
        } else {
            callback.onFailure(new Exception(""));
        }
    }

    /**
     * Setting playing to true also clears the pause flag. Setting it to false leaves mIsPause
     * unchanged, which lets pauseTTS record a state that is paused and not playing.
     */
    public static void setIsPlay(boolean isPlay) {
        mIsPlay = isPlay;
        if (isPlay) {
            mIsPause = false;
        }
    }

    public static boolean isPlay() {
        return mIsPlay;
    }

    public static boolean isPause() {
        return mIsPause;
    }


    /**
     * Sets the base URL first, then requests a token with the given key pair. On ret 0 the token
     * is stored in santiToken before it is handed to the callback, so later room calls pick it up.
     * A non-zero ret, a parse error or a transport error is reported without retry.
     */
    public static synchronized void get_santi_token(String santiServerUrl, String appKey, String appToken, final OkHttpUtils.BaseCallback<String> callback) {

        // This must come before building the URL on the next line, which reads the field it sets.
        setSanTiServerUrl(santiServerUrl);
        String url = sanTiServerUrl + "/app/get_token?access_key=" + appKey + "&secret_key=" + appToken;
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        santiToken = jsonObject.optString("token");
                        callback.onSuccess(santiToken);
                    } else {
                        callback.onFailure(new Exception("获取token失败"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }


    /**
     * Removes at most one trailing slash, then appends the API path. For example, "x/" becomes
     * "x/sdkapi/v2", while "x//" becomes "x//sdkapi/v2". A null url throws NullPointerException at
     * endsWith.
     */
    public static void setSanTiServerUrl(String url) {
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        sanTiServerUrl = url + "/sdkapi/v2";
    }

    /**
     * 创建房间
     *
     * @param params
     * @param callback
     */
    public static synchronized void create(String params, final OkHttpUtils.BaseCallback<String> callback) {


        // params is appended raw after the token, so the caller must pass an already-formed query
        // fragment of name=value pairs joined by &.
        String url = sanTiServerUrl + "/room/create?token=" + santiToken + "&" + params;
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    MsLog.d(TAG, "create onSuccess result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    // On ret 0 the whole response body goes to the callback. Otherwise the
                    // server's msg becomes the exception message, with no retry.
                    if (jsonObject.optInt("ret") == 0) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(new Exception(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });

    }

    /**
     * 注销房间
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void closeRoom(String roomId, final OkHttpUtils.BaseCallback<String> callback) {

        // The callback parameter is never invoked here: both outcomes are only logged. That is why
        // getRecFile can pass null.
        String url = sanTiServerUrl + "/room/close?token=" + santiToken + "&room_id=" + roomId;
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "closeRoom onSuccess result:" + result);
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "closeRoom onFailure：" + e.getMessage());
            }
        });

    }

    /**
     * 开始混合录制
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void startMixRec(String customerId, String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // Resets per-session state before recording. The serial number and process status are
        // cleared, so updateQuality skips the report until updateQuality(serial, status) is called
        // again, and that call must therefore come after this method. This also zeroes the time
        // window and both retry counters, drops playId and clears isStop.
        updateQuality("", null);
        mEndTime = 0;
        mStartTime = 0;
        playId = "";
        mEndRecordNum = 0;
        mFailNum = 0;
        isStop = false;
        String url = sanTiServerUrl + "/room/mix_record/start?token=" + santiToken + "&room_id=" + roomId;

        // The recording and file name is customerId_roomId_android_all; for example, customer c1
        // in room r9 gives c1_r9_android_all.
        String recName = customerId + "_" + roomId + "_android_all";

        DoubleRecordConfig.DoubleType doubleType = DoubleRecordConfig.getDoubleType();
        // For SELF and ZONE the layout is rebuilt and serialized here. For any other type, the
        // videos parameter carries whatever setStringVideo last stored, which becomes the text
        // null if it was never set.
        if (doubleType == DoubleRecordConfig.DoubleType.SELF || doubleType == DoubleRecordConfig.DoubleType.ZONE) {
            setRecordLayout();
            mStringVideo = new Gson().toJson(videos);
        }
        // The flags turn on realtime transcoding, individual and audio recording, and saving of
        // the mix. The layout JSON is appended without URL encoding.
        url = url + "&enable_realtime_transcode=true&enable_individual_record=true&enable_audio_record=true&enable_save_mix=true" +
                "&name=" + recName + "&file_name=" + recName +
                "&videos=" + mStringVideo;

        MsLog.d(TAG, "startMixRec params :" + url);

        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "startMixRec onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    if (ret == 0) {
                        callback.onSuccess("录制成功");
                    } else if (ret == 40040) {
                        callback.onSuccess("40040");
                    } else {
                        callback.onFailure(new Exception(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Layout JSON sent as the videos parameter of startMixRec. It is written there from
     * setRecordLayout's list, or by setStringVideo.
     */
    private static String mStringVideo;
    /**
     * Layout entries whose x, y, w and h values are fractions of the mixed frame stored as
     * strings, plus video_name and zorder.
     */
    private static Map<String, String> client, client_screen, seat_video, seat_screen;
    private static List<Map<String, String>> videos;

    /**
     * 双录布局设置
     */
    private static void setRecordLayout() {

        // New maps and a new list are built on each call, so entries from an earlier recording are
        // not carried into the next one.
        client = new HashMap<>();
        client_screen = new HashMap<>();
        videos = new ArrayList<>();

        DoubleRecordConfig.DoubleType doubleType = DoubleRecordConfig.getDoubleType();
        // SELF places them side by side: the client video on the left half at x 0 and the client
        // screen on the right half at x 0.5, each half as wide as the frame and full height.
        if (doubleType == DoubleRecordConfig.DoubleType.SELF) {
            client.put("x", "0");
            client.put("y", "0");
            client.put("w", "0.5");
            client.put("h", "1");

            client_screen.put("x", "0.5");
            client_screen.put("y", "0");
            client_screen.put("w", "0.5");
            client_screen.put("h", "1");


        } else if (doubleType == DoubleRecordConfig.DoubleType.ZONE) {
            // ZONE stacks them instead: the client video on the top half (y 0, h 0.5) and the
            // screen on the bottom half (y 0.5), each full width.
            client.put("x", "0");
            client.put("y", "0");
            client.put("w", "1");
            client.put("h", "0.5");

            client_screen.put("x", "0");
            client_screen.put("y", "0.5");
            client_screen.put("w", "1");
            client_screen.put("h", "0.5");
        }

        // Names and zorder are added for any type, so for a type other than SELF or ZONE the
        // entries would carry no position keys. startMixRec calls this only for those two types.
        client.put("video_name", "client-video");
        client.put("zorder", "0");
        client_screen.put("video_name", "client-screen");
        client_screen.put("zorder", "0");
        // The list order is client video first, then client screen, and that order is kept in the
        // serialized JSON.
        videos.add(client);
        videos.add(client_screen);

    }

    /**
     * 更新布局
     *
     * @param context
     * @param layoutMap
     * @param roomId
     * @param callback
     */
    public static void updateLayout(final Context context, HashMap<String, String> layoutMap, String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // Only the videos entry of layoutMap is used, appended without encoding. The request is a
        // post with an empty body, so every parameter travels in the query.
        String url = sanTiServerUrl + "/room/mix_record/update_layout?token=" + santiToken + "&room_id=" + roomId + "&videos=" + layoutMap.get("videos");
        OkHttpUtils.getInstance().post(context, url, "", new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.e(TAG, "updateLayout onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(new Exception(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });

    }

    /**
     * 暂停文件播放
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void pauseTTS(String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // The current playId is used as it stands. Before any player has been created it is null,
        // and the query then carries the text null.
        String url = sanTiServerUrl + "/media/pause?room_id=" + roomId + "&token=" + santiToken + "&play_id=" + playId;

        MsLog.d(TAG, "pauseTTS:" + url);
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "pauseTTS onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        // The order matters here. mIsPause is set before setIsPlay(false), which
                        // leaves the pause flag untouched, so the state ends as paused and not
                        // playing.
                        mIsPause = true;
                        setIsPlay(false);
                        callback.onSuccess(result);
                    } else {
                        // A non-zero ret goes through this callback's onFailure, so it is logged
                        // and reported like a transport error. Pause is never retried.
                        onFailure(new Exception("暂停播放失败：" + jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "pauseTTS onFailure:" + e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    /**
     * 恢复文件播放
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void resumeTTS(String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // Resumes the player identified by the current playId. As with pause, there is no retry.
        String url = sanTiServerUrl + "/media/resume?room_id=" + roomId + "&token=" + santiToken + "&play_id=" + playId;

        MsLog.d(TAG, "resumeTTS:" + url);
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "resumeTTS onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        // setIsPlay(true) also clears mIsPause, so a successful resume leaves the
                        // state playing and not paused.
                        setIsPlay(true);
                        callback.onSuccess(result);
                    } else {
                        onFailure(new Exception("恢复播放失败：" + jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "resumeTTS onFailure:" + e.getMessage());
                callback.onFailure(e);
            }
        });
    }

    /**
     * 停止文件播放
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void stopTTS(String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // With no playId there is nothing to stop on the server. Playback is marked stopped, and a
        // non-null callback gets success with an empty string at once.
        if (TextUtils.isEmpty(playId)) {
            setIsPlay(false);
            if (callback != null) {
                callback.onSuccess("");
            }
            return;
        }

        // The URL captures playId before the field is cleared on the next line. A retry through
        // reStopTTS therefore finds playId empty and takes the early-success branch above, unless
        // a new player was created in between.
        String url = sanTiServerUrl + "/media/stop?room_id=" + roomId + "&play_id=" + playId + "&token=" + santiToken;
        playId = "";
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "stopTTS onSuccess result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int ret = jsonObject.optInt("ret");
                    // Both ret 0 and ret 40081 count as stopped.
                    if (ret == 0 || ret == 40081) {
                        setIsPlay(false);
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {
                        // Any other code is passed to onFailure, which schedules a retry through
                        // reStopTTS.
                        onFailure(new Exception("停止失败"));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "停止失败:" + e.getMessage());
                reStopTTS(roomId, callback);
            }
        });
    }

    /**
     * Shares mFailNum and mFailCount with the play retries, so failures in either path draw from
     * one budget. While the count is below the limit, it sleeps reRequestDelayeTime on a new
     * thread and calls stopTTS again. At the limit, a non-null callback gets onFailure.
     */
    private static void reStopTTS(String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        mFailNum++;
        if (mFailNum < mFailCount) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(reRequestDelayeTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    stopTTS(roomId,callback);
                }
            }).start();
        } else {
            if(callback != null){
                callback.onFailure(new Exception("停止失败"));
            }
        }
    }

    /**
     * Recording window parsed from the record service's start_time and end_time. updateQuality
     * sends their difference as duration only when both values are positive.
     */
    private static long mStartTime, mEndTime;

    /**
     * Process status sent with the quality update. It is set by updateQuality(serial, status) and
     * cleared after a successful update.
     */
    private static String mProcessStatus;
    /**
     * Customer serial number for the quality update. While it is empty, updateQuality sends
     * nothing and reports success.
     */
    private static String mSerialNumber;

    /**
     * Number of transcode queries in the current wait. getRecFile resets it before polling starts,
     * and the tenth query ends the wait with a failure unless it returns status 2.
     */
    private static int qureyCount = 0;
    /**
     * Sent as compositeStatus. A failed transcode wait sets it to 2, and getRecFile sets it back
     * to 1 once play URLs are found.
     */
    private static String mCompositeStatus = "1";
    /**
     * Optional reserveBid, added to the quality update only when non-empty. startMixRec does not
     * clear it, so it persists across sessions until setReserveBid changes it.
     */
    private static String mReserveBid;

    /**
     * 结束录制
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void endRec(String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // Setting isStop here stops the speech-fetch retry loop in playTTS from scheduling further
        // attempts.
        isStop = true;
        String url = sanTiServerUrl + "/room/mix_record/stop?token=" + santiToken + "&room_id=" + roomId;
        OkHttpUtils.getInstance().get(url, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "stop onSuccess result:" + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        // Only this fixed message reaches the callback; endRecord moves on without
                        // reading it.
                        callback.onSuccess("结束录制成功");
                    } else {
                        callback.onFailure(new Exception(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });

    }

    /**
     * 停止文件播放,并重新追加一个文件
     *
     * @param roomId
     * @param callback
     */
    public static synchronized void playTTS(final String  roomId, final String  ttsUrl, final OkHttpUtils.BaseCallback<String> callback) {
        MsLog.e(TAG, "playTTS isPlay:" + isPlay() + ", playId:" + playId+"___________________");

        // Every play first stops the current one. The private stopTTS overload then clears playId
        // and calls getPlayId whether or not the stop succeeded, so a new player is created for
        // each file.
        stopTTS(roomId,ttsUrl,callback);
    }

    /**
     * Wraps the two-argument stopTTS and continues to getPlayId on both outcomes. Clearing playId
     * in each branch guarantees that getPlayId takes its create path rather than reusing an old
     * id.
     */
    private static synchronized void stopTTS(final String  roomId, final String  ttsUrl, final OkHttpUtils.BaseCallback<String> callback) {
        stopTTS(roomId, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                playId = "";
                getPlayId(roomId,ttsUrl,callback);
            }

            @Override
            public void onFailure(Exception e) {
                playId = "";
                MsLog.e(TAG, "stopTTS失败:" + e.getMessage());
                getPlayId(roomId,ttsUrl,callback);
            }
        });
    }

    /**
     * Public copies of the last recording window as raw strings, written by getRecordRefineWithUrl
     * before its request.
     */
    public static String EndTime, StartTime;

    /**
     * Reads the room's record list and walks record_files[0].transcode_files.play_url. If the
     * first play URL is present, each URL is matched by suffix to a bean together with the
     * down_url at the same index, then the file list is fetched for the record's time window and
     * the room is closed. If it is empty but a record_id exists, transcodeQurey polls until
     * transcoding settles. A missing level, a non-zero ret or a parse error is retried through
     * reGetRecFile.
     */
    private static void getRecFile(final Context context, final String roomId, final OkHttpUtils.BaseCallback callback) {
        getRecFile(roomId, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    MsLog.d(TAG, "getRecFile result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        JSONArray recordFiles = jsonObject.optJSONArray("record_files");
                        // For a missing key, optJSONArray returns null rather than
                        // JSONObject.NULL. NULL.equals(null) is true, so this check also catches
                        // an absent array.
                        if (JSONObject.NULL.equals(recordFiles)) {
                            onFailure(new Exception("获取信息失败"));
                            return;
                        }

                        JSONObject recordFile = recordFiles.optJSONObject(0);
                        if (JSONObject.NULL.equals(recordFile)) {
                            onFailure(new Exception("获取信息失败"));
                            return;
                        }

                        JSONObject transcodeFiles = recordFile.optJSONObject("transcode_files");
                        if (JSONObject.NULL.equals(transcodeFiles)) {
                            onFailure(new Exception("获取信息失败"));
                            return;
                        }

                        JSONArray playUrlArr = transcodeFiles.optJSONArray("play_url");
                        if (JSONObject.NULL.equals(playUrlArr)) {
                            onFailure(new Exception("获取信息失败"));
                            return;
                        }
                        // optString(0) returns an empty string when the array is empty, which
                        // leads into the record_id branch below.
                        String playUrl = playUrlArr.optString(0);
                        if (TextUtils.isEmpty(playUrl)) {
                            final String record_id = recordFile.optString("record_id");
                            if (TextUtils.isEmpty(record_id)) {
                                onFailure(new Exception("获取信息失败"));
                                return;
                            } else {
                                // Resets the poll count so this wait gets its full ten queries.
                                qureyCount = 0;
                                final JSONObject finalRecordFile = recordFile;
                                transcodeQurey(context, roomId, record_id, new OkHttpUtils.BaseCallback<String>() {
                                    @Override
                                    public void onSuccess(String s) {
                                        // On status 2, transcodeQurey calls getRecFile again with
                                        // this wrapper, so the final result comes from that second
                                        // pass through the record list.
                                        callback.onSuccess(s);
                                    }

                                    @Override
                                    public void onFailure(Exception e) {
                                        // When transcoding fails or times out, the file list is
                                        // still fetched for this record's window. mCompositeStatus
                                        // is already 2 at that point, so the quality report marks
                                        // the files as erroneous.
                                        getRecordRefineWithUrl(context, roomId, finalRecordFile.optString("start_time"), finalRecordFile.optString("end_time"), callback);
                                    }
                                });
                                return;
                            }

                        }
                        MsLog.i(TAG, "play_url=" + playUrl);
                        //根据后缀名拿路径
                        for (int i = 0; i < playUrlArr.length(); i++) {
                            // Suffixes are matched as follows: s1.mp4 to screenData, v1.mp4 to
                            // videoData, a1.mp3 to audioData, all.mp3 to allAudioData and
                            // alluser.mp4 to synthesisData. down_url is read at the same index i,
                            // and a URL matching none of these is ignored.
                            String url = playUrlArr.optString(i);
                            if (url.endsWith("s1.mp4")) {
                                screenData.setFileUrl(url);
                                screenData.setFilePath(transcodeFiles.optJSONArray("down_url").optString(i));
                            } else if (url.endsWith("v1.mp4")) {
                                videoData.setFileUrl(url);
                                videoData.setFilePath(transcodeFiles.optJSONArray("down_url").optString(i));
                            } else if (url.endsWith("a1.mp3")) {
                                audioData.setFileUrl(url);
                                audioData.setFilePath(transcodeFiles.optJSONArray("down_url").optString(i));
                            } else if (url.endsWith("all.mp3")) {
                                allAudioData.setFileUrl(url);
                                allAudioData.setFilePath(transcodeFiles.optJSONArray("down_url").optString(i));
                            } else if (url.endsWith("alluser.mp4")) {
                                synthesisData.setFileUrl(url);
                                synthesisData.setFilePath(transcodeFiles.optJSONArray("down_url").optString(i));
                            }
                        }


                        // Resets the shared end-of-record counter so the following file-list and
                        // quality steps start with full retries, and marks the files as valid.
                        mEndRecordNum = 0;
                        mCompositeStatus = "1";
                        getRecordRefineWithUrl(context, roomId, recordFile.optString("start_time"), recordFile.optString("end_time"), callback);
                        // closeRoom never uses its callback, so passing null here is allowed.
                        closeRoom(roomId, null);
                    } else {
                        onFailure(new Exception(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            // Handles transport errors, non-zero ret, parse errors and every missing field above
            // in the same way: the whole read is retried through reGetRecFile, without delay.
            @Override
            public void onFailure(Exception e) {
                reGetRecFile(context, roomId, callback);
                MsLog.e(TAG, "getRecFile failure:" + e.getMessage());
            }
        });
    }


    /**
     * Fetches the files for a time window from the remote record URL. Long.parseLong throws
     * NumberFormatException for a non-numeric start or end before any request is sent.
     */
    private static void getRecordUrl(final Context context, final String roomId, final String startTime, final String endTime, final OkHttpUtils.BaseCallback callback) {
        mStartTime = Long.parseLong(startTime);
        mEndTime = Long.parseLong(endTime);
        String params = "startTime=" + startTime +
                "&roomId=" + roomId + "&endTime=" + endTime;
        MsLog.d(TAG, "getRecord params:" + params);
        getRecord(params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "getRecord result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // This backend signals success with code 200, unlike the room service's ret 0.
                    // A code other than 200 still moves on to the quality update with whatever the
                    // beans already hold.
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            //根据后缀名拿路径
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                JSONObject transcodeFiles = data.optJSONObject("transcodeFiles");
                                JSONArray playUrlArr = transcodeFiles.optJSONArray("playUrl");
                                for (int j = 0; j < playUrlArr.length(); j++) {
                                    String url = playUrlArr.optString(j);
                                    // URLs containing seat are skipped, so only client-side files
                                    // fill the beans.
                                    if (url.contains("seat")) {
                                        continue;
                                    } else if (url.endsWith("s1.mp4")) {
                                        screenData.setFileUrl(url);
                                        screenData.setFilePath(transcodeFiles.optJSONArray("downUrl").optString(j));
                                    } else if (url.endsWith("v1.mp4")) {
                                        videoData.setFileUrl(url);
                                        videoData.setFilePath(transcodeFiles.optJSONArray("downUrl").optString(j));
                                    } else if (url.endsWith("a1.mp3")) {
                                        audioData.setFileUrl(url);
                                        audioData.setFilePath(transcodeFiles.optJSONArray("downUrl").optString(j));
                                    } else if (url.endsWith("alluser.mp3")) {
                                        // Here alluser.mp3 goes to allAudioData and all.mp4 to
                                        // synthesisData, unlike the all.mp3 and alluser.mp4
                                        // suffixes matched in getRecFile.
                                        allAudioData.setFileUrl(url);
                                        allAudioData.setFilePath(transcodeFiles.optJSONArray("downUrl").optString(j));
                                    } else if (url.endsWith("all.mp4")) {
                                        synthesisData.setFileUrl(url);
                                        synthesisData.setFilePath(transcodeFiles.optJSONArray("downUrl").optString(j));
                                    }
                                }
                            }

                            mEndRecordNum = 0;
                            updateQuality(context, callback);
                        }

                    } else {
                        updateQuality(context, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                reGetRecordUrl(context, roomId, startTime, endTime, callback);
                MsLog.e(TAG, "getRecord onFailure:" + e.getMessage());
            }
        });

    }


    /**
     * Posts the same time window as form fields and reads file ids, not URLs, from each data
     * entry's fileRefine. audioAllUser supplies both audioData and allAudioData, videoAllUser
     * supplies synthesisData, and the first element of videoScreenClientList and of
     * videoClientList supplies the screen and client video.
     */
    private static void getRecordRefineUrl(final Context context, final String roomId, final String startTime, final String endTime, final OkHttpUtils.BaseCallback callback) {
        mStartTime = Long.parseLong(startTime);
        mEndTime = Long.parseLong(endTime);
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("endTime", endTime);
        params.put("startTime", startTime);
        MsLog.d(TAG, "getRecordRefineUrl params:" + new Gson().toJson(params));

        getRecordRefine(params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "getRecordRefineUrl result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = jsonArray.getJSONObject(i);
                                JSONObject fileRefine = data.optJSONObject("fileRefine");
                                // The loop stops at the first entry without fileRefine. Ids set by
                                // earlier entries are kept, and later entries overwrite earlier
                                // ones.
                                if(fileRefine==null){break;}

                                if(fileRefine.optJSONObject("audioAllUser")!=null){
                                    audioData.setFileId(fileRefine.optJSONObject("audioAllUser").optString("fileId"));
                                }
                                if(fileRefine.optJSONObject("videoAllUser")!=null){
                                    synthesisData.setFileId(fileRefine.optJSONObject("videoAllUser").optString("fileId"));
                                }
                                if(fileRefine.optJSONArray("videoScreenClientList")!=null){
                                    screenData.setFileId(fileRefine.optJSONArray("videoScreenClientList").optJSONObject(0).optString("fileId"));
                                }
                                if(fileRefine.optJSONArray("videoClientList")!=null){
                                    videoData.setFileId(fileRefine.optJSONArray("videoClientList").optJSONObject(0).optString("fileId"));
                                }
                                if(fileRefine.optJSONObject("audioAllUser")!=null){
                                    allAudioData.setFileId(fileRefine.optJSONObject("audioAllUser").optString("fileId"));
                                }
                            }

                            mEndRecordNum = 0;
                            updateQuality(context, callback);
                        }

                    } else {
                        updateQuality(context, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                reGetRecordUrl(context, roomId, startTime, endTime, callback);
                MsLog.e(TAG, "getRecordRefineUrl onFailure:" + e.getMessage());
            }
        });

    }

    /**
     * File list parsed from the record service and sent to the quality service as JSON. It is null
     * until getRecordRefineWithUrl succeeds, in which case Gson serializes it as null.
     */
    private static List<FileInfo> mFileList;

    /**
     * Called by getRecFile after URL matching, or after a failed transcode wait. It stores the
     * window in mStartTime and mEndTime and in the public StartTime and EndTime, then posts it. On
     * code 200 with a non-empty data array, data[0].fileList becomes mFileList before the quality
     * update. An empty array or a parse error retries through reGetRecordRefineWithUrl, while a
     * code other than 200 goes straight to updateQuality with the previous list.
     */
    private static void getRecordRefineWithUrl(final Context context, final String roomId, final String startTime, final String endTime, final OkHttpUtils.BaseCallback callback) {
        mStartTime = Long.parseLong(startTime);
        mEndTime = Long.parseLong(endTime);
        HashMap<String, String> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("endTime", endTime);
        params.put("startTime", startTime);
        EndTime = endTime;
        StartTime = startTime;
        MsLog.d(TAG, "getRecordRefineUrl params:" + new Gson().toJson(params));

        getRecordRefineWithUrl(params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                MsLog.d(TAG, "getRecordRefineWithUrl result:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // The anonymous TypeToken subclass carries the generic type
                            // List<FileInfo>, so Gson builds FileInfo elements rather than plain
                            // maps.
                            mFileList = new Gson().fromJson(jsonArray.optJSONObject(0).optJSONArray("fileList").toString(), new TypeToken<List<FileInfo>>() {
                            }.getType());

                            // Resets the counter so updateQuality gets five attempts in all.
                            mEndRecordNum = 0;
                            updateQuality(context, callback);
                        } else {
                            onFailure(new Exception("获取录制地址失败"));
                        }

                    } else {
                        updateQuality(context, callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                reGetRecordRefineWithUrl(context, roomId, startTime, endTime, callback);
                MsLog.e(TAG, "getRecordRefineUrl onFailure:" + e.getMessage());
            }
        });

    }


    /**
     * Reports the recording through ApiManager.updateQualityV3. Without a serial number it sends
     * nothing and reports success. On code 200 it clears the serial number and process status, so
     * a repeated call for the same session takes the skip branch. Any other body, an empty result,
     * a parse error or a transport failure goes to reUpdateQuality.
     */
    private static void updateQuality(final Context context, final OkHttpUtils.BaseCallback callback) {
        if (TextUtils.isEmpty(mSerialNumber)) {
            MsLog.e(TAG, "updateQuality 取消更新质检");
            callback.onSuccess("结束录制成功");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // disableHtmlEscaping keeps characters such as = and & in file URLs literal, where Gson
        // would otherwise write escape sequences.
        params.put("fileList", new GsonBuilder().disableHtmlEscaping().create().toJson(mFileList));
        params.put("customerSerialNumber", mSerialNumber);
        params.put("customerId", "");
        params.put("status", "1");
        params.put("compositeStatus", mCompositeStatus);//1===有效文件，2===错误文件
        params.put("processStatus", mProcessStatus);
        if (!TextUtils.isEmpty(mReserveBid)) {
            params.put("reserveBid", mReserveBid);
        }

        // Duration is end minus start; for example, start 1000 and end 61000 give 60000. It is
        // omitted while either value is 0, as it is right after startMixRec.
        if (mEndTime > 0 && mStartTime > 0) {
            params.put("duration", "" + (mEndTime - mStartTime));
        }

        ApiManager.updateQualityV3(context, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.optInt("code") == 200) {
                            mSerialNumber = "";
                            mProcessStatus = "";
                            callback.onSuccess(result);
                            return;
                        }
                    } catch (JSONException e) {
                        MsLog.e(TAG, "updateQuality JSONException:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
                reUpdateQuality(context, callback);
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "updateQuality onFailure:" + e.getMessage());
                reUpdateQuality(context, callback);
            }
        });
    }

    /**
     * Shares mEndRecordNum with the other end-of-record retries. With the limit of 5, the fifth
     * failure reports to the caller. Retries here run at once, without the delay used for
     * playback.
     */
    private static void reUpdateQuality(final Context context, final OkHttpUtils.BaseCallback callback) {
        mEndRecordNum++;
        if (mEndRecordNum < mEndRecordFailCount) {
            updateQuality(context, callback);
        } else {
            callback.onFailure(new Exception("更新质检信息失败"));
        }
    }

    /**
     * Retry counter for the end-of-record chain: stop, record read, file list and quality update.
     * Steps that succeed reset it, so each following step starts with its own budget.
     */
    private static int mEndRecordNum = 0;
    /**
     * Limit for mEndRecordNum. Counts 1 to 4 retry, and 5 ends the chain.
     */
    private static int mEndRecordFailCount = 5;

    /**
     * Retries the whole record read at once, up to the shared limit. Missing fields count the same
     * as network errors.
     */
    private static void reGetRecFile(final Context context, final String roomId, final OkHttpUtils.BaseCallback callback) {
        mEndRecordNum++;
        if (mEndRecordNum < mEndRecordFailCount) {
            getRecFile(context, roomId, callback);
        } else {
            callback.onFailure(new Exception("获取录制时间失败"));
        }
    }

    /**
     * Retries getRecordUrl with the same window until the shared limit is reached.
     */
    private static void reGetRecordUrl(final Context context, final String roomId, final String startTime, final String endTime, final OkHttpUtils.BaseCallback callback) {
        mEndRecordNum++;
        if (mEndRecordNum < mEndRecordFailCount) {
            getRecordUrl(context, roomId, startTime, endTime, callback);
        } else {
            callback.onFailure(new Exception("获取录制地址失败"));
        }
    }

    /**
     * Retries getRecordRefineUrl with the same window until the shared limit is reached.
     */
    private static void reGetRecordRefineUrl(final Context context, final String roomId, final String startTime, final String endTime, final OkHttpUtils.BaseCallback callback) {
        mEndRecordNum++;
        if (mEndRecordNum < mEndRecordFailCount) {
            getRecordRefineUrl(context, roomId, startTime, endTime, callback);
        } else {
            callback.onFailure(new Exception("获取录制地址失败"));
        }
    }

    /**
     * Retries getRecordRefineWithUrl with the same window. getRecordRefineWithUrl's empty-data and
     * parse-error failures also come through here.
     */
    private static void reGetRecordRefineWithUrl(final Context context, final String roomId, final String startTime, final String endTime, final OkHttpUtils.BaseCallback callback) {
        mEndRecordNum++;
        if (mEndRecordNum < mEndRecordFailCount) {
            getRecordRefineWithUrl(context, roomId, startTime, endTime, callback);
        } else {
            callback.onFailure(new Exception("获取录制地址失败"));
        }
    }

    /**
     * Polls the transcode state of one record, incrementing qureyCount before each request. Status
     * 2 reads the record list again through getRecFile. Status 3 or 0, or a still-pending tenth
     * query, sets mCompositeStatus to 2 and fails. Any other status sleeps reRequestDelayeTime on
     * a new thread and polls again.
     */
    private static void transcodeQurey(final Context context, final String roomId, final String recordId, final OkHttpUtils.BaseCallback callback) {
        qureyCount++;
        transcodeQurey(roomId, recordId, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    MsLog.d(TAG, "transcodeQurey result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("ret") == 0) {
                        // With -1 as the default, a missing status falls into the keep-polling
                        // branch.
                        int status = jsonObject.optInt("status", -1);
                        if (status == 2) {
                            getRecFile(context, roomId, callback);
                        } else if (status == 3 || status == 0 || qureyCount == 10) {
                            // For example, if polls 1 to 9 return status 1, each one waits and
                            // queries again, and the tenth fails because qureyCount equals 10.
                            mCompositeStatus = "2";
                            callback.onFailure(new Exception("转换失败"));
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(reRequestDelayeTime);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    transcodeQurey(context, roomId, recordId, callback);
                                }
                            }).start();
                        }
                    } else {
                        onFailure(new Exception(jsonObject.optString("msg")));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }

            }

            // A transport failure or a non-zero ret queries again after reRequestDelayeTime, up to
            // the same query limit.
            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "transcodeQurey onFailure:" + e.getMessage());

                // The >= check ends the wait on a failure at the tenth query or later. This check
                // and the one in onSuccess share qureyCount.
                if (qureyCount >= 10) {
                    mCompositeStatus = "2";
                    callback.onFailure(new Exception("转换失败"));
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(reRequestDelayeTime);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        transcodeQurey(context, roomId, recordId, callback);
                    }
                }).start();
            }
        });
    }

    /**
     * Builds the submission body from userCallModel and posts it as JSON. It goes to the cancel
     * URL when cancel is true and to the submission URL otherwise, and cancelReason records which
     * automatic action it was. result is fixed at 0, and fields this path does not fill are sent
     * as empty arrays or empty strings.
     */
    public static void subMission(Context context, boolean cancel, String imgPath, String workContinueTime, String workStartTime, MsxfUserCallModel userCallModel, final OkHttpUtils.BaseCallback callback) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("bid", userCallModel.getSeatHistoryRecordbid());
        params.put("businessType", userCallModel.getBusinessCode());
        params.put("channelName", userCallModel.getIntegratorName());
        params.put("customerName", userCallModel.getUserName());
        params.put("customerSerialNumber", userCallModel.getCustomerSerialNumber());
        if (cancel) {
            params.put("cancelReason", "自动取消");
        } else {
            params.put("cancelReason", "自动提交");
        }
        params.put("productCode", userCallModel.getProductCode());
        params.put("productName", userCallModel.getProductName());
        params.put("videoPath", imgPath);
        params.put("workContinueTime", workContinueTime);
        params.put("workStartTime", workStartTime);
        // The empty String arrays serialize as [] in the JSON body.
        params.put("fileIds", new String[]{});
        params.put("photographImagesPath", new String[]{});
        params.put("result", "0");
        params.put("signImagesPath", "");
        params.put("submitTypeCode", "");
        params.put("submitTypeName", "");

        // disableHtmlEscaping keeps characters such as = and & in the video path literal in the
        // posted JSON.
        String params1 = new GsonBuilder().disableHtmlEscaping().create().toJson(params);
        String url = cancel ? ChatConfig.cancel() : ChatConfig.subMission();
        OkHttpUtils.getInstance().post(context, url, params1, callback);
    }

    /**
     * Posts a smaller cancel body than subMission does with cancel set. bid comes from getBid
     * rather than getSeatHistoryRecordbid, no cancelReason or empty fields are added, and plain
     * Gson escapes HTML-sensitive characters in paths.
     */
    public static void cancel(Context context, String imgPath, String workContinueTime, String workStartTime, MsxfUserCallModel userCallModel, final OkHttpUtils.BaseCallback callback) {

        HashMap<String, Object> params = new HashMap<>();

        params.put("bid", userCallModel.getBid());
        params.put("businessType", userCallModel.getBusinessCode());
        params.put("channelName", userCallModel.getIntegratorName());
        params.put("customerName", userCallModel.getUserName());
        params.put("customerSerialNumber", userCallModel.getCustomerSerialNumber());
        params.put("productCode", userCallModel.getProductCode());
        params.put("productName", userCallModel.getProductName());
        params.put("videoPath", imgPath);
        params.put("workContinueTime", workContinueTime);
        params.put("workStartTime", workStartTime);
        String params1 = new Gson().toJson(params);
        String url = ChatConfig.cancel();
        OkHttpUtils.getInstance().post(context, url, params1, callback);
    }

    /**
     * endTime is System.currentTimeMillis() at the moment of the call, so the recorded span is
     * meaningful only if startTime uses epoch milliseconds too. channelName carries the room id,
     * and callbackStatus is fixed at 4.
     */
    public static void hangUp(Context context, long startTime, MsxfUserCallModel userCallModel, OkHttpUtils.BaseCallback callback) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("callbackStatus", "4");
        params.put("customerSerialNumber", userCallModel.getCustomerSerialNumber());
        params.put("channelName", userCallModel.getRoomId());
        params.put("endTime", "" + System.currentTimeMillis());
        params.put("seatHistoryRecordbid", "" + userCallModel.getSeatHistoryRecordbid());
        params.put("startTime", "" + startTime);
        String params1 = new Gson().toJson(params);
        String url = ChatConfig.hangUp();
        OkHttpUtils.getInstance().post(context, url, params1, callback);
    }

    /**
     * Sets the serial number and process status for the current session's quality report. It must
     * be called after startMixRec, which clears both by calling this with an empty serial and a
     * null status.
     */
    public static void updateQuality(String serialNumber, String processStatus) {
        mSerialNumber = serialNumber;
        mProcessStatus = processStatus;
    }

    /**
     * Posts the given parameter map to the image upload URL and passes the response straight to
     * callback.
     */
    public static void uploadImage(Context context, HashMap<String, String> params, OkHttpUtils.BaseCallback callback) {
        String url = ChatConfig.getImageUploadUrl();
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }

    /**
     * Downloads the signature image for the file id into the sign-image directory, named as the
     * file id followed by .png.
     */
    public static void downloadSingImage(SignInfo signInfo, OkHttpUtils.OnDownloadListener listener) {
        String url = ChatConfig.getSignImage() + signInfo.getFileId();
        OkHttpUtils.getInstance().download(url, MsFileUtils.getSignImagePath(), signInfo.getFileId() + ".png", listener);
    }

    /**
     * Form-posts a contract file id and number for the signing component. Node, component and
     * process identifiers come from info and from ProcessManager's current process, with failTimes
     * fixed at 0 and atomServiceBid fixed at 1015.
     */
    public static void getContractFileId(Context context, String fileId, String contractNumber, MsxfUserCallModel userCallModel, SignInfo info, OkHttpUtils.BaseCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("sid", info.getComponent().data.did);
        params.put("applicationChannel", "1");
        params.put("seatHistoryRecordbid", "" + userCallModel.getSeatHistoryRecordbid());
        params.put("merchantCode", "" + userCallModel.getBusinessCode());
        params.put("atomServiceBid", "1015");
        params.put("corder", "" + info.getComponent().corder);
        params.put("ctype", info.getComponent().ctype);
        params.put("customerSerialNumber", userCallModel.getCustomerSerialNumber());
        params.put("allowFailTimes", info.getComponent().crepeatC);
        params.put("failTimes", "0");
        params.put("nodeBid", info.getNode().nid);
        params.put("norder", "" + info.getNode().norder);
        params.put("processBid", ProcessManager.getInstance().getProcess().processBid);
        params.put("productBid", ProcessManager.getInstance().getProcess().pid);

        params.put("contractFileId", fileId);
        params.put("contractNumber", contractNumber);

        String url = ChatConfig.getContractFileId();
        OkHttpUtils.getInstance().formPost(context, url, params, callback);
    }

    /**
     * Builds nested JSON. The outer map holds component and process identifiers, and data holds
     * the signer's details and contract file. sealsJson is serialized on its own and wrapped in
     * brackets, so data.sealsJson is a string containing a one-element JSON array.
     */
    public static void getSignature(Context context, MsxfUserCallModel userCallModel, SignInfo info, OkHttpUtils.BaseCallback callback) {

        Map<String, Object> params = new HashMap<>();
        params.put("sid", info.getComponent().data.did);
        params.put("merchantCode", userCallModel.getBusinessCode());
        params.put("applicationChannel", "1");
        params.put("atomServiceBid", info.getComponent().cid);
        params.put("corder", info.getComponent().corder);
        params.put("ctype", info.getComponent().ctype);

        params.put("customerSerialNumber", userCallModel.getCustomerSerialNumber());
        params.put("allowFailTimes", info.getComponent().crepeatC);
        params.put("failTimes", 0);
        params.put("nodeBid", info.getNode().nid);
        params.put("norder", info.getNode().norder);

        params.put("processBid", ProcessManager.getInstance().getProcess().processBid);
        params.put("productBid", ProcessManager.getInstance().getProcess().pid);

        Map<String, Object> data = new HashMap<>();
        data.put("contractNumber", userCallModel.getUuid());
        data.put("name", userCallModel.getUserName());
        data.put("idCard", userCallModel.getCardNo());
        data.put("phone", userCallModel.getUserPhone());
        data.put("fileType", "2");
        data.put("contractFile", info.getComponent().data.dfileUrl);
        data.put("algorithm", "RSA");
        Map<String, Object> sealsJson = new HashMap<>();
        // The seal is the component bitmap encoded as Base64, sized 125 by 70, and placed by the
        // keyword entry at index 0 with zero offsets.
        sealsJson.put("sealImage", Base64Utils.bitmapToBase64(info.getBitmap()));
        sealsJson.put("sealWidth", "125");
        sealsJson.put("sealHeight", "70");
        sealsJson.put("positionType", "1");
        Map<String, Object> keyword = new HashMap<>();
        keyword.put("index", "0");
        keyword.put("moveType", "2");
        keyword.put("moveSize", "0");
        keyword.put("heightMoveSize", "0");
        keyword.put("keyword", "乙方：");
        sealsJson.put("keyword", keyword);
        String sealsJsonStr = new Gson().toJson(sealsJson);
        data.put("sealsJson", "[" + sealsJsonStr + "]");
        params.put("data", data);
        String paramsStr = new Gson().toJson(params);
        // Replaces each sequence of two backslashes followed by a quote in the serialized text
        // with a bare quote. Single-backslash escapes, such as the ones Gson writes around the
        // keys inside the sealsJson string, are left as they are.
        paramsStr = paramsStr.replace("\\\\\"", "\"");
        String url = ChatConfig.getSignature();
        OkHttpUtils.getInstance().post(context, url, paramsStr, callback);
    }

    /**
     * params is posted as the request body exactly as given.
     */
    public static void setRecordDot(Context context, String params, OkHttpUtils.BaseCallback callback) {
        String url = ChatConfig.setRecordDot();
        OkHttpUtils.getInstance().post(context, url, params, callback);
    }


    /**
     * The account number is sent as both accountNumber and userName, channelType is fixed at 2,
     * and status is the caller's int as text.
     */
    public static void getSign(Context context, int status, MsxfUserCallModel callModel, OkHttpUtils.BaseCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        params.put("channelType", "2");
        params.put("accountNumber", callModel.getAgentaccountNumber());
        params.put("sessionId", callModel.getSessionId());
        params.put("status", status + "");
        params.put("userName", callModel.getAgentaccountNumber());
        String params1 = new Gson().toJson(params);
        String url = ChatConfig.getSign();
        OkHttpUtils.getInstance().post(context, url, params1, callback);
    }

    /**
     * Raw record-list request that hands the body to callback unparsed. The overload taking a
     * Context adds parsing and retries on top of it.
     */
    public static void getRecFile(String roomId, OkHttpUtils.BaseCallback callback) {
        String url = sanTiServerUrl + "/room/get_record?token=" + santiToken + "&room_id=" + roomId;
        OkHttpUtils.getInstance().get(url, callback);
    }

    /**
     * Raw transcode state request for one record, with the body passed to callback unparsed.
     */
    public static void transcodeQurey(String roomId, String recordId, OkHttpUtils.BaseCallback callback) {
        String url = sanTiServerUrl + "/transcode/query?token=" + santiToken + "&room_id=" + roomId + "&record_id=" + recordId;
        MsLog.d(TAG, "transcodeQurey url:" + url);
        OkHttpUtils.getInstance().get(url, callback);
    }

    /**
     * params must be a ready-made query string, since it is appended after a question mark.
     */
    public static void getRecord(String params, OkHttpUtils.BaseCallback callback) {
        String url = ChatConfig.getRemoteRecordUrl() + "?" + params;
        OkHttpUtils.getInstance().get(url, callback);
    }

    /**
     * Posts the parameter map to the refine record URL. No token is added, unlike the room-service
     * calls.
     */
    public static void getRecordRefine(HashMap<String, String> params, OkHttpUtils.BaseCallback callback) {
        String url = ChatConfig.getRemoteRefineRecordUrl();
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * Posts the window map to the record-with-URL endpoint and returns the raw body to callback.
     */
    public static void getRecordRefineWithUrl(HashMap<String, String> params, OkHttpUtils.BaseCallback callback) {
        String url = ChatConfig.getRemoteRefineRecordWithUrl();
        OkHttpUtils.getInstance().post(url, params, callback);
    }

    /**
     * 结束录制
     *
     * @param roomId
     * @param callback
     */
    public static void endRecord(final Context context, final String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        // Entry point of the end-of-recording chain: stop the recording, read the record files,
        // fetch the file list, then report quality. The caller ends with the quality service's
        // response, the fixed success message when no serial number is set, or the failure of
        // whichever step runs out of retries first.
        endRec(roomId, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String s) {

                // Fresh beans are created only after the stop succeeds and before getRecFile runs,
                // because getRecFile writes into them without null checks.
                videoData = new UploadFileResult.DataBean();
                screenData = new UploadFileResult.DataBean();
                audioData = new UploadFileResult.DataBean();
                allAudioData = new UploadFileResult.DataBean();
                synthesisData = new UploadFileResult.DataBean();

                // Resets the counter so getRecFile's retries start from zero. Failed stops
                // increment the same counter through reEndRecord.
                mEndRecordNum = 0;
                getRecFile(context, roomId, callback);
            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "endRecord failure:" + e.getMessage());
                reEndRecord(context, roomId, callback);
            }
        });
    }

    /**
     * Retries endRecord at once up to mEndRecordFailCount. Each attempt sets isStop again through
     * endRec.
     */
    public static void reEndRecord(final Context context, final String roomId, final OkHttpUtils.BaseCallback<String> callback) {
        mEndRecordNum++;
        if (mEndRecordNum < mEndRecordFailCount) {
            endRecord(context, roomId, callback);
        } else {
            callback.onFailure(new Exception("结束录制失败"));
        }
    }

    public static void setReserveBid(String reserveBid) {
        mReserveBid = reserveBid;
    }

    /**
     * Supplies the videos layout for startMixRec only when the type is neither SELF nor ZONE; for
     * those two types startMixRec overwrites it.
     */
    public static void setStringVideo(String stringVideo) {
        mStringVideo = stringVideo;
    }

    /**
     * 获取音频
     *
     * @param context
     * @param ttsRequestEntity
     * @param callback
     */
    public static synchronized void tts_get(final Context context, final TtsRequestEntity ttsRequestEntity, final OkHttpUtils.BaseCallback<String> callback) {
        // A null entity or empty text fails at once, without a request and without touching the
        // cache.
        if (ttsRequestEntity == null || TextUtils.isEmpty(ttsRequestEntity.ttsContent)) {
            callback.onFailure(new Exception("component 对象或TTS字幕不能空"));
            return;
        }
        // File ids are cached by text alone, so the same text for a different customer gets the
        // earlier file id without a new request.
        if (mHashTTSFileIdMap.containsKey(ttsRequestEntity.ttsContent)) {
            callback.onSuccess(mHashTTSFileIdMap.get(ttsRequestEntity.ttsContent));
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // The entity's failCount is also sent to the server as allowFailTimes.
        params.put("allowFailTimes", ttsRequestEntity.failCount);
        params.put("applicationChannel", "1");
        params.put("atomServiceBid", "1000");
        params.put("corder", ttsRequestEntity.corder + "");
        params.put("ctype", "1");
        params.put("customerSerialNumber", ttsRequestEntity.customerSerialNumber);
        params.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
        params.put("merchantCode", ChatConfig.getMerchantCode(context));
        params.put("nodeBid", ttsRequestEntity.nodeBid);
        params.put("norder", ttsRequestEntity.norder + "");
        params.put("processBid", ttsRequestEntity.processBid);
        params.put("productBid", ttsRequestEntity.productBid);
        // The text and audio settings go under data[...] keys, with codec, sample rate, speech
        // rate, volume and voice read from ChatConfig fields.
        params.put("data[text]", ttsRequestEntity.ttsContent);
        params.put("data[codec]", ChatConfig.apiAudioCodec);
        params.put("data[sampleRate]", ChatConfig.apiAudioSampleRate);
        params.put("data[speechRate]", ChatConfig.apiAudioSpeechRate);
        params.put("data[volume]", ChatConfig.apiAudioVolume);
        params.put("data[voice]", ChatConfig.apiAudioVoice);

        MsLog.d(TAG, "tts:" + new Gson().toJson(params));

        ApiManager.postTTS(context, params, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 200) {
                        String fileId = jsonObject.optJSONObject("data").optString("fileId");
                        // The cache is written only on code 200, so a text that failed is
                        // requested again next time.
                        mHashTTSFileIdMap.put(ttsRequestEntity.ttsContent, fileId);
                        callback.onSuccess(fileId);
                        MsLog.d(TAG, "TTS下载成功:" + result);
                    } else {
                        onFailure(new Exception(result));
                    }
                } catch (JSONException e) {
                    onFailure(e);
                }

            }

            @Override
            public void onFailure(Exception e) {
                MsLog.e(TAG, "TTS转换失败" + e.getMessage());
                callback.onFailure(e);
            }
        });

    }


    /**
     * 获取音频
     *
     * @param context
     * @param ttsRequestEntity
     * @param callback
     */
    public static synchronized void fial_tts_get(final Context context, final TtsRequestEntity ttsRequestEntity, final OkHttpUtils.BaseCallback<String> callback) {
        // Delegates to tts_get unchanged, including its cache lookup and its immediate failure on
        // empty text.
        tts_get(context, ttsRequestEntity, callback);
    }


    /**
     * 播放TTS
     *
     * @param context
     * @param roomId
     * @param ttsRequestEntity
     * @param callback
     */
    public static synchronized void playTTS(final Context context, final String roomId, final TtsRequestEntity ttsRequestEntity, final OkHttpUtils.BaseCallback<String> callback) {
        // A null entity or empty text fails immediately. callback may be null only on this early
        // path, because later paths call it without a null check.
        if (ttsRequestEntity == null || TextUtils.isEmpty(ttsRequestEntity.ttsContent)) {
            if (callback != null) {
                callback.onFailure(new Exception("播放失败，TTS字幕不能为空"));
            }
            return;
        }
        String failCount = ttsRequestEntity.failCount;
        // A non-empty failCount replaces the shared retry limit for all later play and stop
        // retries. A non-numeric value throws NumberFormatException here.
        mFailCount = TextUtils.isEmpty(failCount) ? mFailCount : Integer.parseInt(failCount);

        //如果已有文件地址，则直接播放
        if (mHashFileMap.containsKey(ttsRequestEntity.customerSerialNumber + ttsRequestEntity.ttsContent)) {
            // The URL cache key is customerSerialNumber followed by the text; for example, serial
            // A1 and text hi give the key A1hi. The file-id cache, by contrast, is keyed by text
            // alone.
            pushSantiPlay(roomId,mHashFileMap.get(ttsRequestEntity.customerSerialNumber + ttsRequestEntity.ttsContent), mFailCount, callback);
            return;
        }
        //否则调用TTS接口
        tts_get(context, ttsRequestEntity, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String fileId) {

                // The file id is turned into a download URL through ChatConfig, and the room
                // player fetches that URL.
                String url = ChatConfig.getFileUrlForFileId(fileId);
                //存储map
                mHashFileMap.put(ttsRequestEntity.customerSerialNumber + ttsRequestEntity.ttsContent, url);
                // mFailNum is reset only once the speech file is ready, so failures while fetching
                // it and failures while playing it are counted separately.
                mFailNum = 0;
                pushSantiPlay(roomId,url, mFailCount, callback);
            }

            @Override
            public void onFailure(Exception e) {
                mFailNum++;
                // The fetch is retried after a delay while the count is below the limit and no
                // recording stop has been requested. Once endRec sets isStop, the last error goes
                // to the caller.
                if (mFailNum < mFailCount && !isStop) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(reRequestDelayeTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            playTTS(context, roomId, ttsRequestEntity, callback);
                        }
                    }).start();
                } else {
                    callback.onFailure(e);
                }
            }
        });
    }

    /**
     * Forwards to the stop-then-play sequence of playTTS(roomId, ttsUrl, ...) and passes its
     * outcome straight to callback. The retry limit in effect is mFailCount, which the caller has
     * already set.
     */
    private static synchronized void pushSantiPlay(String roomId, String ttsUrl, int failCount, final OkHttpUtils.BaseCallback<String> callback) {
        playTTS(roomId, ttsUrl, new OkHttpUtils.BaseCallback<String>() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }


}
