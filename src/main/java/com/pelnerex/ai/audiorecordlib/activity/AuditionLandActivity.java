/*
 * Landscape comparison screen: it prepares the prompt audio, then turns each identity photo into a
 * face token and opens the landscape recording screen with the tokens. On creation it fetches the
 * TTS channel for some base URLs and wipes the cached audio folder when the channel changed. It
 * then synthesizes and downloads every prompt of AuditionTTSManager.RemindTTS_MAP through up to
 * DOWN_COUNTS parallel lanes, retrying failures. Worker threads report only through WeakHandler
 * messages, handled on the UI thread. Recording starts only once the button was pressed and the
 * audio is ready, and results reach the static TestCallback as 1000, 1001 or 1002.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.module.UserData;
import com.pelnerex.ai.audiorecordlib.util.AuditionTTSManager;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.callback.TestCallback;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.module.CompareData;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 横屏对比
 */
public class AuditionLandActivity extends MsBaseActivity {
    /**
     * Created in initView and nulled in onDestroy after unInit; checkUrl refuses to run when it is
     * null or when its init failed.
     */
    public FaceOperateHelper mFaceHelper = null;

    /**
     * Intent extra key under which start() puts the CompareData list and onCreate reads it back.
     */
    public static final String PIC_URL = "pic_url_load";
    public static final String TAG = "AuditionLandActivity";
    public static final int REQUER_RANGE = 10;


    /***
     *  TTS 获取 译文
     * */
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayList<String> fileContents = new ArrayList<>();
    /**
     * Number of parallel request lanes. syncDownFile lowers it to the entry count when there are
     * fewer entries, and because it is static the lowered value stays for later rounds and later
     * instances.
     */
    private static int DOWN_COUNTS = 4; // 设置同时下载TTS文件的数量
    /**
     * Counts entries whose audio file arrived in the current round; nextTTS compares it with
     * fileContents.size() to decide success.
     */
    private volatile int mDownCount = 0;    // 下载文件进度计数器

    private String PATH;

    /**
     * Entries whose synthesis or download failed this round, kept in matching order with
     * fileContentsError; reDownFile moves them back into the working lists.
     */
    public ArrayList<String> fileNamesError = new ArrayList<>();
    public ArrayList<String> fileContentsError = new ArrayList<>();
    /**
     * Index of the next entry to request; syncDownFile sets it past the first batch and nextTTS
     * advances it as each lane frees up.
     */
    private volatile int mCurrentLocation = 0;   // 当前发送的请求数量
    /**
     * Lanes that found no entry left; the round is judged once this reaches DOWN_COUNTS.
     */
    private volatile int mFinishCount = 0;      // 请求完成的数量
    private int mRedownCount = 0;   // 重新下载文件的计数器


    /**
     * The default Handler constructor binds to the looper of the creating thread, which is the UI
     * thread here, so messages sent from worker threads are handled on the UI thread.
     */
    private WeakHandler mHander = new WeakHandler(this);

    public static final int TOKEN_DOWN_SUCCESS = 2;  // 下载成功
    public static final int TOKEN_ERROR = 1;   // 下载TTS失败
    public static final int TOKEN_SHOW_LOADING = 3; //显示加载动画
    public static final int TOKEN_SHOW_TOAST = 4;  // 显示Toast信息
    private Button mBtStartTest;
    private boolean mTTSDownIsSuccess = false;  // TTS翻译文本是否下载成功
    /**
     * True while a load runs, cleared by TOKEN_DOWN_SUCCESS or TOKEN_ERROR; the button click uses
     * this flag and mTTSDownIsSuccess to choose between waiting, retrying and starting.
     */
    private boolean mIsRequestTTS = true;       // 是否正在请求TTS
    private String mTTSErrorInfo = "";
    private ArrayList<CompareData> mCompareDataList;
    private LinearLayout mLlyPoint;
    private Bitmap mFaceBitmap;
    private Bitmap mFrontFace;

    public final static int REQUEST_CODE_CANCEL = 2;  // 取消录制
    public final static int REQUEST_CODE_FAILURE = 3; // 录制失败
    public final int REQUEST_CODE_LY = 1;

    private ArrayList<UserData> mUserDataList;


    private ImageView mImgPoint;

    /**
     * Static so start() can hand it over before the instance exists; it stays set until the next
     * start() call.
     */
    private static TestCallback mTestCallback;

    /**
     * Stays true until the start button is pressed, so an audio load that finishes on its own
     * right after creation does not open the recording screen.
     */
    private boolean mIsFirst = true;


    /**
     * Stores the callback statically and launches this screen with the comparison list as a
     * parcelable extra; no new-task flag is added, so the context must be able to start
     * activities.
     */
    public static void start(Context context, ArrayList<CompareData> data, TestCallback testCallback) {
        mTestCallback = testCallback;
        Intent intent = new Intent(context, AuditionLandActivity.class);
        intent.putParcelableArrayListExtra(PIC_URL, data);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        PATH = MsFileUtils.getTestTtsFolder();

        mCompareDataList = getIntent().getParcelableArrayListExtra(PIC_URL);


        // An empty list only shows a toast here; the screen stays open and checkUrl refuses later.
        if (null == mCompareDataList || mCompareDataList.size() < 1) {
            Tools.showToast(this, "未获取到比对信息", Toast.LENGTH_SHORT);
        }
        mUserDataList = new ArrayList<>();

        initView();

        // Starts the audio load at once so it is usually done before the user presses start.
        checkTTSFactory();
    }

    private boolean mInitState = false;

    private void initView() {
        mBtStartTest = findViewById(R.id.btn_start_test);
        mBtStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsFirst = false;
                // While a load runs, only the dialog is shown; since mIsFirst is now false, the
                // TOKEN_DOWN_SUCCESS handler will start recording by itself.
                if (mIsRequestTTS) {
                    // 正在请求TTS，显示加载框
                    mHander.sendEmptyMessage(TOKEN_SHOW_LOADING);
                    return;
                }

                // The last load ended with an error, so the dialog is shown and the whole channel
                // and audio load starts again.
                if (!mTTSDownIsSuccess) {
                    // 如果获取失败，重新获取TTS的文本链接
                    mHander.sendEmptyMessage(TOKEN_SHOW_LOADING);
                    checkTTSFactory();
                    return;
                }

                startTestRecord();

            }
        });


        // Initialized on the UI thread; mInitState keeps the result for the worker thread in
        // checkUrl.
        mFaceHelper = new FaceOperateHelper();
        //人脸操作库初始化
        mInitState = mFaceHelper.init(this);


        mLlyPoint = findViewById(R.id.lly_point);

        mImgPoint = findViewById(R.id.img_point);
        mImgPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlyPoint.setVisibility(View.GONE);
            }
        });

    }

    private void startTestRecord() {
        // Guards against the automatic success message: before the first button press this does
        // nothing.
        if (mIsFirst) {
            return;
        }
        mHander.sendEmptyMessage(TOKEN_SHOW_LOADING);
        // Stays disabled until a TOKEN_SHOW_TOAST error or onStart re-enables it, so a second
        // press cannot start a second run.
        mBtStartTest.setEnabled(false);

        checkUrl();

    }

    private void checkUrl() {

        if (null == mCompareDataList || mCompareDataList.size() < 1) {
            sendToast("获取的身份证路径不能为空");
            return;
        }

        // Bitmap decoding and face detection run off the UI thread; each outcome returns through
        // the handler or by starting the next screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == mFaceHelper || !mInitState) {
                    sendToast("初始化失败");
                    return;
                }
                try {
                    // Cleared first so a later attempt does not keep tokens from an earlier one.
                    mUserDataList.clear();
                    for (int i = 0; i < mCompareDataList.size(); i++) {
                        if (TextUtils.isEmpty(mCompareDataList.get(i).getPic_url()))
                            continue;
                        // Held in the field so onStop can recycle the last decoded image.
                        mFaceBitmap = BitmapFactory.decodeFile(mCompareDataList.get(i).getPic_url());
                        FaceDetectResult faceDetectResult = mFaceHelper.faceDetectAfterCorrect(mFaceBitmap);
                        if (!faceDetectResult.isSuccess()) {
                            sendToast("解析身份证图像失败");
                            return;
                        }
                        // Token and card name travel together in UserData, in list order, skipping
                        // entries with an empty path.
                        String faceToke = faceDetectResult.getMaxFaceInfo().faceToke;
                        UserData userData = new UserData();
                        userData.setFaceToken(faceToke);
                        userData.setName(mCompareDataList.get(i).getName());
                        mUserDataList.add(userData);
                    }
                    // The recording screen opens after the last entry (also when that one had no
                    // image); any detection failure returns early with a toast, so no partial list
                    // is passed on.
                    // 所有身份证都检测完毕并且成功了
                    Intent intent = new Intent(AuditionLandActivity.this, BeginAuditionLandActivity.class);
                    intent.putParcelableArrayListExtra("card_float_land", mUserDataList);
                    // Started from the worker thread; the result comes back to onActivityResult
                    // under REQUEST_CODE_LY.
                    startActivityForResult(intent, REQUEST_CODE_LY);

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } catch (Exception e) {
                    MsLog.e("Test Exception", "转换入参底图失败，" + e.getMessage());
                    sendToast("转换入参底图异常");
                    e.printStackTrace();
                }
            }
        }).start();
    }


    public static class WeakHandler extends Handler {
        /**
         * Weak so queued messages do not keep the activity alive; onDestroy also empties the queue
         * so no case runs afterwards.
         */
        private final WeakReference<AuditionLandActivity> mActivity;

        public WeakHandler(AuditionLandActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TOKEN_SHOW_LOADING: {
                    mActivity.get().showLoadingDialog("数据加载中...", false);
                    break;
                }
                // Marks the audio ready and calls startTestRecord, which goes on only if the
                // button was already pressed.
                case TOKEN_DOWN_SUCCESS: {
                    // 下载成功
                    mActivity.get().mTTSDownIsSuccess = true;
                    mActivity.get().mIsRequestTTS = false;
                    // 关闭加载框
                    mActivity.get().dismissLoadingDialog();
                    // 开始测试录制
                    mActivity.get().startTestRecord();
                    break;
                }
                // Clearing mIsRequestTTS while mTTSDownIsSuccess stays false makes the next button
                // press retry the whole load.
                case TOKEN_ERROR: {
                    // 下载或者联网失败，弹出Toast提示框，显示错误信息
                    mActivity.get().mTTSErrorInfo = (String) msg.obj;
                    Tools.showToast(mActivity.get(), mActivity.get().mTTSErrorInfo, Toast.LENGTH_SHORT);
                    mActivity.get().mIsRequestTTS = false;
                    mActivity.get().dismissLoadingDialog();
                    break;
                }
                // Used for face and card errors from checkUrl; re-enables the button that
                // startTestRecord disabled.
                case TOKEN_SHOW_TOAST: {

                    mActivity.get().dismissLoadingDialog();
                    String obj = (String) msg.obj;
                    Tools.showToast(mActivity.get(), obj, Toast.LENGTH_SHORT);
                    mActivity.get().mBtStartTest.setEnabled(true);

                    break;
                }

            }
        }
    }

    /**
     * Order: channel check for the listed gateways, optional cache wipe, then getTTS(true).
     * mIsRequestTTS is set first so a button press during the request only waits.
     */
    private void checkTTSFactory() {
        // 获取TTS 文本的下载地址 获取TTS地址和获取渠道的接口

        mIsRequestTTS = true;

        // 指定环境下需要获取渠道，同时判断本地保存的渠道信息和本次请求是否一样，不一样就清除本地数据重新下载
        if (ChatConfig.getBaseUrl().contains("h5.gateway.example/v1.2.1/api/gw")
                || ChatConfig.getBaseUrl().contains("test.gateway.example/v2.0.0/api/gw")
                || ChatConfig.getBaseUrl().contains("test.gateway.example/v1.2.1/api/gw")) {

            // Only the listed gateway base URLs fetch the channel id; every other base URL goes
            // straight to getTTS.
            ApiManager.getChannle(this, "1000", new OkHttpUtils.BaseCallback<String>() {
                @Override
                public void onFailure(Exception e) {

                    // Failures go through toastInfo, that is TOKEN_ERROR, which ends the load
                    // state so the button can retry.
                    toastInfo("获取TTS厂商信息失败" + e.getMessage());
                    e.printStackTrace();
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            // 此处获取到的是当前需要请求TTS的渠道标识
                            String factory = jsonObject.optString("data");
                            // 本地渠道
                            String locationFactory = MsSpUtils.get(AuditionLandActivity.this, "reuqust_location_permission");
                            MsLog.d("info", "factory is " + locationFactory + " " + factory);
                            if (TextUtils.isEmpty(factory)) {
                                // 如果渠道信息为空，就显示错误信息
                                toastInfo("获取TTS返回厂商信息为空");
                            } else {
                                // Example: saved "A", server now "B": "B" is saved, the audio
                                // folder is deleted and every prompt is fetched again; with "A"
                                // again only getTTS runs.
                                if (locationFactory.equals(factory)) {
                                    // 本地渠道和此次请求的渠道一样，就开始请求TTS地址
                                    getTTS(true);
                                } else {
                                    // 如果本地渠道和此次请求的渠道是不一样，清楚TTS文件夹下的文件，重新下载
                                    // 保存本次渠道
                                    MsSpUtils.save(AuditionLandActivity.this, "reuqust_location_permission", factory);
                                    // 清除文件夹
                                    MsFileUtils.deleteFile(PATH);
                                    getTTS(true);
                                }
                            }

                        } else {

                            // 否则显示错误信息
                            toastInfo("获取TTS厂商信息失败，错误码:" + code);
                        }
                    } catch (Exception e) {
                        // JSON errors and any other exception inside this callback end as a
                        // TOKEN_ERROR toast.
                        toastInfo("获取TTS厂商信息异常" + e.getMessage());
                        e.printStackTrace();
                    }

                }
            });


        } else {
            // 其他环境直接请求TTS地址
            getTTS(true);
        }


    }

    /**
     * Resets every list and counter for a fresh round, queues each RemindTTS_MAP entry (key as
     * file name, value as text) and starts the lanes; with isRemote false, entries whose file
     * already exists under PATH are left out.
     */
    private void getTTS(boolean isRemote) {
        /**
         * 从公共池中获取TTS
         * */
        fileNames.clear();
        fileContents.clear();
        fileNamesError.clear();
        fileContentsError.clear();
        // Resetting mRedownCount here gives each load its own three retry rounds.
        mFinishCount = 0;
        mDownCount = 0;
        mRedownCount = 0;
        Iterator<Map.Entry<String, String>> remindTTSIt = AuditionTTSManager.RemindTTS_MAP.entrySet().iterator();
        while (remindTTSIt.hasNext()) {
            Map.Entry<String, String> entry = remindTTSIt.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (!isRemote) {  // 如果是本地，不用每次都去请求TTS地址下载文件
                File file = new File(PATH + File.separator + key);
                if (file.exists()) {
                    MsLog.e("data", "add remind tts exists");
                    continue;
                }
            }
            fileNames.add(key);
            fileContents.add(value);
        }


        syncDownFile();

    }

    /**
     * 下载文件
     */
    private void down_file(final String id, final String address, final String fileName,
                           final String content) {
        // The download runs on its own thread; both outcomes end in nextTTS, directly or through
        // record_file, which frees the lane.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                ApiManager.downTTSFile(AuditionLandActivity.this, id, map, address, fileName,
                        new OkHttpUtils.OnDownloadListener() {
                            @Override
                            public void onDownloadFailed(Exception e) {
                                MsLog.e(TAG, "onDownloadFailed:" + e.getMessage());
                                record_file(fileName, content);
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }

                            @Override
                            public void onDownloadSuccess(File file) {
                                MsLog.d(TAG, "onDownloadSuccess 下载成功: 下载大小:" + file.length() + " 文件名称：" +
                                        file.getName() + "  " + file.getAbsolutePath());
                                // Counted before nextTTS so the completion check in that call
                                // already sees this success.
                                mDownCount++;
                                nextTTS();//  下载完成的的回调
                            }
                        });
            }
        }).start();
    }


    /**
     * Called once per finished entry, success or failure; synchronized with record_file. If
     * entries remain, the lane takes the next one, otherwise it ends, and once DOWN_COUNTS lanes
     * ended the round is judged. Example: 6 entries, 4 lanes: the first two completions start
     * entries 4 and 5, the next four raise mFinishCount to 4.
     */
    private synchronized void nextTTS() {
        MsLog.d(TAG, "nextTTS 下载进度：" + mDownCount + "，总进度：" + fileContents.size() +
                ",mCurrentLocation:" + mCurrentLocation + ",mFinishCount:" + mFinishCount
                + ",DOWN_COUNTS:" + DOWN_COUNTS);
        // Once the activity is finishing, no further request starts and no result is posted.
        if (this.isFinishing()) {
            return;
        }
        if (mCurrentLocation < fileContents.size()) {
            String text = fileContents.get(mCurrentLocation);
            String fileName = fileNames.get(mCurrentLocation);
            if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(fileName)) {
                sendTTSForPost(text, PATH, fileName, mCurrentLocation);
                mCurrentLocation++;
            }
        } else {
            mFinishCount++;
            if (mFinishCount >= DOWN_COUNTS) {
                // Every entry of this round has its file, so the load counts as done.
                if (mDownCount >= fileContents.size()) {
                    // 下载完成
                    mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);

                } else if (fileContentsError.size() > 0) {
                    // Allows three retry rounds of the failed entries per load; getTTS resets
                    // mRedownCount, and a fourth failing round reports an error instead.
                    if (++mRedownCount <= 3) {
                        reDownFile();
                    } else {
                        toastInfo("TTS下载失败，请稍后重试");
                    }
                } else {
                    mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
                }
            }

        }
    }


    /**
     * Strips line breaks, sends the text with the ChatConfig voice settings and the saved speech
     * rate, and on code 200 downloads the returned fileId into path under fileName. Every failure
     * path calls record_file with the original content so a retry resends it.
     */
    private void sendTTSForPost(final String content, final String path, final String fileName, final int n) {
        // Example: "Hello\r\nworld " becomes "Helloworld"; a text of only line breaks and spaces
        // is rejected before any request.
        final String text = content.replaceAll("\r|\n", "").trim();
        if (TextUtils.isEmpty(text)) {
            toastInfo("TTS文本不能为空");
            MsLog.d(TAG, "TTS文本不能为空________fileName：" + fileName);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> map = new HashMap<>();
                map.put("allowFailTimes", "3");
                map.put("applicationChannel", "1");
                map.put("atomServiceBid", "1000");
                map.put("corder", "-1");
                map.put("ctype", "1");
                // The entry's index within the current round is sent as the serial number.
                map.put("customerSerialNumber", n + "");
                map.put("data[text]", text);
                map.put("data[codec]", ChatConfig.apiAudioCodec);
                map.put("data[sampleRate]", ChatConfig.apiAudioSampleRate);
                map.put("data[voice]", ChatConfig.apiAudioVoice);
                map.put("data[volume]", ChatConfig.apiAudioVolume);
                String speed = Tools.getSetSpeedString(AuditionLandActivity.this);
                map.put("data[speechRate]", speed);
                map.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                map.put("merchantCode", "-1");
                map.put("nodeBid", "-1");
                map.put("norder", "-1");
                map.put("processBid", "-1");
                map.put("productBid", "-1");


                ApiManager.postTTS(AuditionLandActivity.this, map, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        MsLog.e(TAG, "onFailure TTS转换失败" + e.getMessage());
                        // The untrimmed content is recorded; the retry cleans it again when it
                        // calls this method.
                        record_file(fileName, content);
                    }

                    @Override
                    public void onSuccess(String result) {
                        MsLog.d(TAG, "onSuccess：" + result);
                        try {

                            JSONObject response = new JSONObject(result);

                            int code = response.optInt("code");

                            if (code == 200) {
                                JSONObject data = response.optJSONObject("data");

                                // 获取文件文件id
                                String fileId = data.optString("fileId");

                                down_file(fileId, path, fileName, content);

                                MsLog.d(TAG, "onSuccess TTS下载地址获取成功:" + fileId);

                            } else {

                                // 否则记录失败信息
                                MsLog.e(TAG, "onSuccess TTS转换失败" + code + content);
                                record_file(fileName, content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            record_file(fileName, content);

                        }

                    }
                });
            }
        }).start();
    }


    /**
     * 记录下载失败的文本信息
     */
    private synchronized void record_file(final String filename, String content) {
        MsLog.e(TAG, "record_file 下载失败：" + filename + "," + content);
        fileNamesError.add(filename);
        fileContentsError.add(content);

        nextTTS();

    }


    /**
     * Starts the first DOWN_COUNTS entries at once, and each finished entry then pulls the next
     * through nextTTS; an empty list counts as success immediately.
     */
    private void syncDownFile() {

        if (fileContents.size() < 1) {
            mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
            return;
        }

        // Example: 2 entries with DOWN_COUNTS 4: it becomes 2, two lanes start and the round is
        // judged after two lane endings.
        if (DOWN_COUNTS >= fileContents.size()) {
            DOWN_COUNTS = fileContents.size();
        }

        mCurrentLocation = DOWN_COUNTS;//下一个下载个数的位置
        for (int i = 0; i < DOWN_COUNTS; i++) {
            String text = fileContents.get(i);
            String fileName = fileNames.get(i);
            sendTTSForPost(text, PATH, fileName, i);
        }
    }

    /**
     * 重新下载失败的文件列表
     */
    public void reDownFile() {
        fileContents.clear();
        fileNames.clear();
        mFinishCount = 0;
        mDownCount = 0;
        for (String text : fileContentsError) {
            fileContents.add(text);
        }
        for (String name : fileNamesError) {
            fileNames.add(name);
        }
        fileContentsError.clear();
        fileNamesError.clear();

        syncDownFile();

    }

    /**
     * 发送一条错误信息
     */

    private void toastInfo(String info) {
        // Posted to the UI thread as TOKEN_ERROR, which ends the load state; used for audio-load
        // errors.
        Message message = new Message();
        message.what = TOKEN_ERROR;
        message.obj = info;
        mHander.sendMessage(message);
    }

    /**
     * 发送一条Toast提示信息
     */

    private void sendToast(String info) {
        // Posted as TOKEN_SHOW_TOAST, which also re-enables the start button; used for checkUrl
        // errors.
        Message message = new Message();
        message.what = TOKEN_SHOW_TOAST;
        message.obj = info;
        mHander.sendMessage(message);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Re-enables the start button each time the screen comes back, including after the
        // recording screen returns.
        mBtStartTest.setEnabled(true);

        findViewById(R.id.title_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title back button counts as a cancel (1001), the same as the hardware back
                // key.
                callbackResult(1001);
            }
        });


    }

    @Override
    public void onStop() {
        super.onStop();
        // Recycles the decoded bitmaps when the screen is hidden; checkUrl decodes again on the
        // next run.
        if (null != mFaceBitmap && !mFaceBitmap.isRecycled()) {
            mFaceBitmap.recycle();
        }

        if (null != mFrontFace && !mFrontFace.isRecycled()) {
            mFrontFace.recycle();
        }

        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no handler case runs against a destroyed activity.
        mHander.removeCallbacksAndMessages(null);

        if (null != mFaceHelper) {
            // Releases the face library; the null field then makes checkUrl report an init
            // failure.
            mFaceHelper.unInit();
            mFaceHelper = null;
        }
    }

    /**
     * 重写系统返回按钮功能
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and reported as cancel (1001) instead of the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callbackResult(1001);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reports the code to the static callback, if set, then finishes; codes used here: 1000
     * success, 1001 cancel, 1002 failure.
     */
    private void callbackResult(int resultCode) {
        if (mTestCallback != null) {
            mTestCallback.onTestResult(resultCode);
        }
        finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_LY) {
            // A result code of 10 means success and REQUEST_CODE_FAILURE means failure; anything
            // else, including REQUEST_CODE_CANCEL, is a cancel.
            if (resultCode == 10) {
                // 录制成功
                Log.e("测试", "录制成功");
                // The incoming intent is handed back as the result data.
                setResult(Activity.RESULT_OK, getIntent());
                callbackResult(1000);
            } else if (resultCode == REQUEST_CODE_FAILURE) {
                Log.e("测试", "录制失败");
                callbackResult(1002);
            } else {
                // 录制取消
                Log.e("测试", "录制取消");
                callbackResult(1001);
            }
        } else {
            // A result for any other request code counts as a cancel.
            callbackResult(1001);
        }
    }

}
