/*
 * Full-screen step that first turns each prompt text from AuditionTTSManager.RemindTTS_MAP into an
 * audio file through a cloud text-to-speech service, then checks the ID photo and opens the
 * recording screen. onCreate starts the load right away. checkTTSFactory may first ask which
 * speech vendor is current, then getTTS and syncDownFile start up to DOWN_COUNTS requests at once.
 * Each request posts text (sendTTSForPost), downloads the returned file (down_file) and calls
 * nextTTS, which starts the next text or, once all slots finish, reports success or retries
 * failures. Results go back to the UI through WeakHandler messages, and the start button, the
 * loaded flags and mIsFirst decide when checkUrl runs face detection and starts
 * BeginAuditionActivity.
 */
package com.pelnerex.ai.audiorecordlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.pelnerex.ai.audiorecordlib.R;
import com.pelnerex.ai.audiorecordlib.util.AuditionTTSManager;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.callback.TestCallback;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.NetworkUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.dr.faceoperate.FaceOperateHelper;
import com.pelnerex.ai.dr.faceoperate.result.FaceDetectResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:
 * 文本类型朗读录制界面
 */
public class AuditionActivity extends MsBaseActivity {
    /**
     * Result code the recording screen returns on success; onActivityResult maps it to callback
     * code 1000.
     */
    public static final int REQUER_RANGE = 10;
    public final int REQUEST_CODE_LY = 0x001;//录制跳转

    public static final String TAG = AuditionActivity.class.getSimpleName();
    /*请求码 取消请求*/
    public static final int REQUEST_CODE_CANCEL = 0x002;
    /*请求特征码 失败*/
    public static final int REQUEST_CODE_FAILURE = 0x003;
    /**
     * Result code from the recording screen that onActivityResult reports as callback code 1003.
     */
    public static final int REQUEST_CODE_SELF_TO_REMOTE = 11;
    /**
     * The four TOKEN_ values below are message "what" codes that WeakHandler handles on the main
     * thread.
     */
    public static final int TOKEN_ERROR = 0x001;
    public static final int TOKEN_DOWN_SUCCESS = 0x002;
    public static final int TOKEN_SHOW_LOADING = 0x003;
    public static final int TOKEN_SHOW_TOAST = 0x004;
    /**
     * Static, so the callback given to start() is shared by every instance and stays set after
     * this screen finishes; callbackResult reads it.
     */
    private static TestCallback mTestCallback = null;
    public FaceOperateHelper mFaceHelper = null;
    public static final String PIC_URL = "pic_url";//身份证照片本地路径
    public static final String TEST_SETTING = "test_setting";
    private String mUrl = "";
    private boolean mSetting;
    private Bitmap mFrontFace;//原图
    private int mOrientation1 = 1;
    private Bitmap mFaceBitmap;
    private String mFaceToken;//人脸图像的FaceToken
    private Button mBtStartTest;//开始录制
    /**
     * Background download and face-check threads send messages here, so UI changes happen on the
     * main thread without the handler keeping the activity alive.
     */
    private WeakHandler mHander = new WeakHandler(this);
    private LinearLayout mLlyPoint;//操作指引
    private ImageView mImgPoint;//操作指引标示

    private String PATH = "";//合成音频存储路径
    /**
     * Number of text-to-speech requests run in parallel. syncDownFile lowers it to the list size
     * when fewer texts are queued, and as a static it keeps that lower value for later loads in
     * the same process.
     */
    private static int DOWN_COUNTS = 4;
    public ArrayList<String> fileNames = new ArrayList<>();//文件名称列表
    public ArrayList<String> fileContents = new ArrayList<>();//  文件内容列表
    /**
     * Counts successful downloads in the current round; nextTTS compares it to fileContents.size()
     * to decide whether everything arrived.
     */
    private volatile int mDownCount = 0;//合成音频文件下载成功数
    public ArrayList<String> fileNamesError = new ArrayList<>();//下载失败文件名称列表
    public ArrayList<String> fileContentsError = new ArrayList<>();//下载失败 文件内容列表
    /**
     * Index of the next text to send. syncDownFile sets it past the first batch and nextTTS
     * advances it.
     */
    private volatile int mCurrentLocation = 0;//文件内容列表current当前位置
    /**
     * Counts slots that found no text left; when it reaches DOWN_COUNTS the round is over.
     */
    private volatile int mFinishCount = 0;//下载完成个数
    /**
     * Retry rounds run so far; nextTTS allows at most three.
     */
    private int mRedownCount = 0;//重新下载的次数

    /**
     * Set only by the TOKEN_DOWN_SUCCESS message, so the start button knows whether audio is
     * ready.
     */
    private boolean mTTSDownIsSuccess = false;//TTS声音文本是否下载完成
    /**
     * True from checkTTSFactory until success or error is reported, so a button press during a
     * load only shows the dialog and waits for the result.
     */
    private boolean mIsRequestTTS = true;//判断是否在请求TTS网络，避免请求多次网络
    private String mTTSErrorInfo = "";//TTS失败信息
    /**
     * Stays true until the user presses start, so an automatic load finishing in the background
     * does not open the recording screen by itself.
     */
    private boolean mIsFirst = true;
    /**
     * Result of FaceOperateHelper.init; checkUrl refuses to detect faces when it is false.
     */
    private boolean mInitState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Folder where synthesized audio files are written and checked for; checkTTSFactory
        // deletes it when the vendor changes.
        PATH = MsFileUtils.getTestTtsFolder();
        mUrl = getIntent().getStringExtra(PIC_URL);
        mSetting = getIntent().getBooleanExtra(TEST_SETTING, true);
        initView();
        // Starts loading audio at once so it is often ready before the user presses start.
        checkTTSFactory();
    }

    public int getLayoutId() {
        return R.layout.activity_test;
    }


    private void initView()
    {
        mBtStartTest = (Button) findViewById(R.id.btn_start_test);
        mBtStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network, nothing is loaded and the button stays enabled.
                if (!NetworkUtils.isNetWork(AuditionActivity.this)) {
                    showTTSInfo("请检查网络是否可用");
                    return;
                }
                mBtStartTest.setEnabled(false);
                mIsFirst = false;
                showLoadingDialog("数据加载中...", false);
                // Three cases: a load is running (wait for its message), the last load failed
                // (start a new one), or audio is ready (go straight to face checking).
                if (mIsRequestTTS) {
                    /*数据正在加载*/
                } else if (!mTTSDownIsSuccess) {
                    checkTTSFactory();
                } else {
                    startTestRecord();
                }
            }
        });
        mFaceHelper = new FaceOperateHelper();
        // init result is kept so checkUrl can skip detection if the helper could not start.
        mInitState = mFaceHelper.init(this);
        mLlyPoint = (LinearLayout) findViewById(R.id.lly_point);
        mImgPoint = (ImageView) findViewById(R.id.img_point);
        mImgPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLlyPoint.setVisibility(View.GONE);
            }
        });

    }


    @Override
    public void onStart() {
        super.onStart();
        // Re-enabled here because the button is disabled while loading and checking, and the user
        // may return from the recording screen.
        mBtStartTest.setEnabled(true);
        findViewById(R.id.title_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Title back button reports 1001, the same code as cancel and the back key.
                callbackResult(1001);
            }
        });
    }


    /***
     * 处理录制页面返回结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the recording screen are mapped; any other request code is reported as
        // cancel (1001).
        if (requestCode == REQUEST_CODE_LY) {
            // Success also sets RESULT_OK with the launching intent before closing.
            if (resultCode == REQUER_RANGE) {
                MsLog.e(TAG, "录制成功");
                setResult(RESULT_OK, getIntent());
                callbackResult(1000);
            } else if (resultCode == REQUEST_CODE_FAILURE) {
                MsLog.e(TAG, "录制失败");
                callbackResult(1002);
            } else if (resultCode == REQUEST_CODE_SELF_TO_REMOTE) {
                callbackResult(1003);
            } else {
                // Any result code not matched above, including a plain back press on the recording
                // screen, counts as cancel.
                MsLog.e(TAG, "录制取消");
                callbackResult(1001);
            }
        } else {
            callbackResult(1001);
        }
    }


    /**
     * 回调测试结果并关闭页面
     *
     * @param requestCode 结果码
     */
    private void callbackResult(int requestCode) {
        // Every outcome goes through here, so the callback is told exactly once before the screen
        // closes.
        MsLog.e(TAG, "callbackResult-----------------code" + requestCode);
        if (mTestCallback != null) {
            mTestCallback.onTestResult(requestCode);
        }
        finish();
    }

    public static class WeakHandler extends Handler {
        private final WeakReference<AuditionActivity> mActivity;

        public WeakHandler(AuditionActivity activity) {
            mActivity = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {

            // Each case reads the activity through the weak reference on the main thread.
            switch (msg.what) {
                case TOKEN_DOWN_SUCCESS:
                    // Download finished: marks audio ready, ends the wait, and hands over to
                    // startTestRecord, which only goes on if the user has pressed start.
                    mActivity.get().mTTSDownIsSuccess = true;
                    mActivity.get().mIsRequestTTS = false;
                    mActivity.get().dismissLoadingDialog();
                    mActivity.get().startTestRecord();
                    break;
                case TOKEN_ERROR:
                    // Load failed: keeps the message and clears mIsRequestTTS, so the next button
                    // press calls checkTTSFactory again.
                    mActivity.get().mTTSErrorInfo = (String) msg.obj;
                    Tools.showToast(mActivity.get(), mActivity.get().mTTSErrorInfo, Toast.LENGTH_SHORT);
                    mActivity.get().mIsRequestTTS = false;
                    mActivity.get().dismissLoadingDialog();
                    break;
                case TOKEN_SHOW_LOADING:
                    mActivity.get().showLoadingDialog("数据加载中...", false);
                    break;
                case TOKEN_SHOW_TOAST:
                    // Used by checkUrl failures: closes the dialog, shows why, and re-enables
                    // start so the user can try again.
                    mActivity.get().dismissLoadingDialog();
                    String message = (String) msg.obj;
                    Tools.showToast(mActivity.get(), message, Toast.LENGTH_SHORT);
                    mActivity.get().mBtStartTest.setEnabled(true);
                    break;
            }

        }
    }

    /**
     * Sends an error through the handler so the load is marked finished on the main thread.
     */
    private void toastInfo(String value) {
        Message message = new Message();
        message.what = TOKEN_ERROR;
        message.obj = value;
        mHander.sendMessage(message);
    }

    /**
     * Used for face-check problems; unlike toastInfo it re-enables the start button.
     */
    private void sendToast(String value) {
        Message message = new Message();
        message.what = TOKEN_SHOW_TOAST;
        message.obj = value;
        mHander.sendMessage(message);
    }

    /**
     * Only shows a message; load state is not changed, so failures reported here still run through
     * record_file and nextTTS.
     */
    private void showTTSInfo(final String value) {
        mHander.post(new Runnable() {
            @Override
            public void run() {
                Tools.showToast(AuditionActivity.this, value, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * 检测TTS文本音频转换厂商是否发生更换
     */
    private void checkTTSFactory() {
        // Set before any network call so a button press made during the request does not start a
        // second load.
        mIsRequestTTS = true;
        // The vendor check runs only for the gateway base URLs listed here; with any other base
        // URL the texts are requested directly.
        if(ChatConfig.getBaseUrl().contains("api.service-a.example/v1.2.1/api/gw") || ChatConfig.getBaseUrl().contains("test.service-b.example/v2.0.0/api/gw") || ChatConfig.getBaseUrl().contains("test.service-b.example/v1.2.1/api/gw")){
            ApiManager.getChannle(this, "1000", new OkHttpUtils.BaseCallback<String>() {
                @Override
                public void onFailure(Exception e) {
                    toastInfo("获取TTS厂商信息失败" + e.getMessage());
                    e.printStackTrace();
                    MsLog.e(TAG, "getChannle----onFailure " + e);
                }

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            String factoryID = jsonObject.optString("data");
                            // Vendor id saved by an earlier run, read from shared preferences.
                            String cacheFactoryID = MsSpUtils.get(AuditionActivity.this, "reuqust_location_permission");
                            MsLog.d("info", "factory is " + cacheFactoryID + " " + factoryID);
                            if (TextUtils.isEmpty(factoryID)) {
                                toastInfo("获取TTS返回厂商信息为空");
                            } else {
                                // Same vendor: existing files stay. New vendor: the id is saved
                                // and the audio folder is deleted so no file made by the old
                                // vendor is kept.
                                if (cacheFactoryID.equals(factoryID)) {
                                    getTTS(true);
                                } else {
                                    MsSpUtils.save(AuditionActivity.this, "reuqust_location_permission", factoryID);
                                    MsFileUtils.deleteFile(PATH);
                                    getTTS(true);
                                }
                            }
                        } else {
                            MsLog.e(TAG, "getChannle----Exception " + code);
                            toastInfo("获取TTS厂商信息失败，错误码:" + code);
                        }
                    } catch (Exception e) {
                        toastInfo("获取TTS厂商信息异常" + e.getMessage());
                        e.printStackTrace();
                        MsLog.e(TAG, "getChannle----Exception " + e);
                    }
                }
            });
        } else {
            getTTS(true);
        }

    }

    /***
     * 获取TTS文本
     */
    private void getTTS(boolean isfirst) {
        // All lists and counters are reset so a new load does not mix with a failed or earlier
        // one.
        fileNames.clear();
        fileContents.clear();
        fileNamesError.clear();
        fileContentsError.clear();
        mFinishCount = 0;
        mDownCount = 0;
        mRedownCount = 0;
        for (Map.Entry<String, String> entry : AuditionTTSManager.RemindTTS_MAP.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // With isfirst true, every entry is queued even if its file already exists. With
            // false, only missing files are queued. The lists and counters are cleared first, so
            // each load starts fresh.
            if (isfirst || !new File(PATH + File.separator + key).exists()) {
                fileNames.add(key);
                fileContents.add(value);
            } else {
                MsLog.e(TAG, "add remind tts exists");
            }
        }
        // Starts the first batch of requests over the queued texts.
        syncDownFile();
    }

    /***
     * 请求合成音频数据
     */
    private void sendTTSForPost(final String value, final String path, final String fileName, final int index) {
        // Line breaks are removed and spaces trimmed before sending, so text that is only
        // whitespace counts as empty and is not sent.
        final String content = value.replaceAll("\r|\n", "").trim();
        if (TextUtils.isEmpty(content)) {
            toastInfo("TTS文本不能为空");
            MsLog.d(TAG, "TTS文本不能为空________fileName：" + fileName);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Form fields for the synthesis request; the audio settings come from
                    // ChatConfig and the speech rate from the user's speed setting.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("allowFailTimes", "3");
                    data.put("applicationChannel", "1");
                    data.put("atomServiceBid", "1000");
                    data.put("corder", "-1");
                    data.put("ctype", "1");
                    // The list index is sent as the serial number, e.g. the third text has number
                    // 2.
                    data.put("customerSerialNumber", index + "");
                    data.put("data[text]", content);
                    data.put("data[codec]", ChatConfig.apiAudioCodec);
                    data.put("data[sampleRate]", ChatConfig.apiAudioSampleRate);
                    data.put("data[voice]", ChatConfig.apiAudioVoice);
                    data.put("data[volume]", ChatConfig.apiAudioVolume);
                    data.put("data[speechRate]", Tools.getSetSpeedString(AuditionActivity.this));
                    data.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                    data.put("merchantCode", "-1");
                    data.put("nodeBid", "-1");
                    data.put("norder", "-1");
                    data.put("processBid", "-1");
                    data.put("productBid", "-1");

                    ApiManager.postTTS(AuditionActivity.this, data, new OkHttpUtils.BaseCallback<String>() {

                        @Override
                        public void onFailure(Exception e) {
                            showTTSInfo("TTS转换失败");
                            MsLog.e(TAG, "onFailure TTS转换失败" + e.getMessage());
                            // A failed request is recorded with the original text, so a retry
                            // round sends it again and nextTTS moves on.
                            record_file(fileName, value);
                        }

                        @Override
                        public void onSuccess(String result) {
                            MsLog.d(TAG, "onSuccess：" + result);
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                int code = jsonObject.optInt("code");
                                if (code == 200) {
                                    JSONObject jsonData = jsonObject.optJSONObject("data");
                                    // The response field fileId is passed to down_file as the
                                    // download reference.
                                    String fileMd5 = jsonData.optString("fileId");
                                    down_file(fileMd5, path, fileName, value);
                                    MsLog.d(TAG, "onSuccess TTS下载地址获取成功:" + fileMd5);
                                } else {
                                    MsLog.e(TAG, "onSuccess TTS转换失败" + code + value);
                                    showTTSInfo("TTS转换失败");
                                    record_file(fileName, value);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                MsLog.e(TAG, "JSONException TTS转换失败" + e);
                                showTTSInfo("TTS转换失败");
                                record_file(fileName, value);
                            }
                        }
                    });
                }

            }).start();
        }
    }

    /**
     * 音频下载
     */
    private synchronized void nextTTS() {
        MsLog.d(TAG, "nextTTS 下载进度：" + mDownCount + "，总进度：" + fileContents.size() + ",mCurrentLocation:" + mCurrentLocation + ",mFinishCount:" + mFinishCount + ",DOWN_COUNTS:" + DOWN_COUNTS);
        // Stops handing out work once the screen is closing.
        if (isFinishing()) {
            return;
        }
        /*判断是否有新增需要下载的文本*/
        if (mCurrentLocation < fileContents.size()) {
            // A slot that just finished takes the next unsent text. For example, with 10 texts and
            // 4 slots, indices 0 to 3 go first, and the next finishes start 4 to 9.
            String content = fileContents.get(mCurrentLocation);
            String fileName = fileNames.get(mCurrentLocation);
            // mCurrentLocation moves forward only when a text is sent here.
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(fileName)) {
                sendTTSForPost(content, PATH, fileName, mCurrentLocation);
                mCurrentLocation++;
            }
        } else {
            mFinishCount++;
            // Each parallel slot ends up here once no text is left, so this branch runs when the
            // last of the DOWN_COUNTS slots finishes. It reports success if every file downloaded,
            // or if no failure was recorded. Otherwise it runs up to three retry rounds, and after
            // the third it ends the load on the main thread and re-enables the start button.
            if (mFinishCount >= DOWN_COUNTS) {//最后一个下载完成，判断是否全部下载成功
                // If every queued file downloaded this round, loading succeeded.
                if (mDownCount >= fileContents.size()) {
                    mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
                } else {
                    // Retry only if failures were recorded; with none, the round is treated as a
                    // success.
                    if (fileContentsError.size() > 0) {
                        mRedownCount++;
                        // For example, failures in rounds one, two and three each start
                        // reDownFile, and a fourth failing round ends the load instead.
                        if (mRedownCount <= 3) {
                            reDownFile();
                        } else {
                            // No success message is sent here, so mTTSDownIsSuccess stays false
                            // and the next button press starts a full load again.
                            mHander.post(new Runnable() {
                                @Override
                                public void run() {
                                    mIsRequestTTS = false;
                                    dismissLoadingDialog();
                                    mBtStartTest.setEnabled(true);
                                }
                            });
                        }
                    } else {
                        mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
                    }
                }

            }
        }
    }

    /**
     * 开始录制接口
     */
    private void startTestRecord() {
        // Skipped for a load that finished before the user pressed start; that press then finds
        // the audio ready and calls this again.
        if (!mIsFirst) {
            mBtStartTest.setEnabled(false);
            checkUrl();
        }
    }

    //检查Url地址不为空
    private void checkUrl() {
        // The ID photo path comes from the launch intent; without it nothing is checked.
        if (TextUtils.isEmpty(mUrl)) {
            MsLog.e(TAG, "获取的身份证路径不能为空");
            sendToast("获取的身份证路径不能为空");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Decoding and detection run on a worker thread; results reach the UI only
                    // through sendToast or the new activity.
                    if (mFaceHelper != null && mInitState) {
                        try {
                            // The decoded bitmap is kept in a field so onStop can recycle it.
                            mFaceBitmap = BitmapFactory.decodeFile(mUrl);
                            FaceDetectResult detectNormalResult = mFaceHelper.faceDetectAfterCorrect(mFaceBitmap);
                            if (detectNormalResult.isSuccess()) {
                                dismissLoadingDialog();
                                // The best face's token is passed to the recording screen under
                                // the extra "card_float".
                                mFaceToken = detectNormalResult.getMaxFaceInfo().faceToke;
                                Intent intent1 = new Intent(AuditionActivity.this, getBeginTestActivityClass());
                                intent1.putExtra("card_float", mFaceToken);
                                intent1.putExtra("setting", mSetting);
                                // Started for a result, so onActivityResult turns the recording
                                // outcome into the callback code.
                                startActivityForResult(intent1, REQUEST_CODE_LY);
                            } else {
                                MsLog.e(TAG, "解析身份证图像失败");
                                sendToast("解析身份证图像失败");
                            }
                        } catch (Exception e) {
                            MsLog.e("Test Exception", "转换入参底图失败，" + e.getMessage());
                            sendToast("转换入参底图异常");
                            e.printStackTrace();
                        }
                    } else {
                        MsLog.e(TAG, "初始化失败");
                        sendToast("初始化失败");
                    }
                }
            }).start();


        }
    }

    /***
     * 下载文件
     */
    private void down_file(String path, final String filePath, final String fileName, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<>();
                // Saves the file into the given folder under the text's key, the same name getTTS
                // checks for.
                ApiManager.downTTSFile(AuditionActivity.this, path, data, filePath, fileName, new OkHttpUtils.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess(File file) {
                        MsLog.d(TAG, "onDownloadSuccess 下载成功: 下载大小:" + file.length() + " 文件名称：" + file.getName() + "  " + file.getAbsolutePath());
                        // A successful download counts toward the round total and frees its slot
                        // for the next text.
                        mDownCount++;
                        nextTTS();
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        MsLog.e(TAG, "onDownloadFailed:" + e.getMessage());
                        // A failed download joins the retry lists like a failed synthesis request.
                        record_file(fileName, content);
                    }
                });
            }
        }).start();
    }


    /**
     * 发现下载失败的文件录入下载失败文件列表
     */
    private synchronized void record_file(String fileName, String content) {
        // Synchronized with nextTTS, so failures from several threads are added and counted one at
        // a time.
        MsLog.e(TAG, "record_file 下载失败：" + fileName + "," + content);
        fileNamesError.add(fileName);
        fileContentsError.add(content);
        // A failure also ends that slot's work, so nextTTS must run here or the round would never
        // reach DOWN_COUNTS.
        nextTTS();
    }

    /***
     *重新下载失败文件
     */
    public void reDownFile() {
        // The next round works only on the texts that failed: they replace the main lists and the
        // error lists are cleared to collect new failures.
        fileContents.clear();
        fileNames.clear();
        mFinishCount = 0;
        mDownCount = 0;
        // The name and content lists are copied in the same order, so an index still pairs a file
        // name with its text.
        for (String s : fileContentsError) {
            fileContents.add(s);
        }
        for (String key : fileNamesError) {
            fileNames.add(key);
        }
        fileContentsError.clear();
        fileNamesError.clear();
        // Starts the retry round with the same batch logic as the first load.
        syncDownFile();
    }

    /**
     * 分批请求云端合成语音，并下载
     */
    private void syncDownFile() {

        // With no texts queued, loading counts as finished at once.
        if (fileContents.size() < 1) {
            mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
            return;
        }
        // For example, with 2 texts and 4 slots, DOWN_COUNTS becomes 2 so nextTTS expects two
        // finishes and no index past the list is read.
        if (DOWN_COUNTS >= fileContents.size()) {
            DOWN_COUNTS = fileContents.size();
        }
        // The first DOWN_COUNTS indices are sent in the loop below, so the next text to hand out
        // is the one right after them.
        mCurrentLocation = DOWN_COUNTS;
        for (int i = 0; i < DOWN_COUNTS; i++) {
            String content = fileContents.get(i);
            String fileName = fileNames.get(i);
            sendTTSForPost(content, PATH, fileName, i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so no handler code runs against a destroyed screen.
        mHander.removeCallbacksAndMessages(null);
        if (mFaceHelper != null) {
            mFaceHelper.unInit();
            mFaceHelper = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports cancel (1001) and closes the screen instead of the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callbackResult(1001);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Bitmaps are released whenever the screen leaves view; checkUrl decodes the photo again
        // on the next attempt.
        if (mFaceBitmap != null && !mFaceBitmap.isRecycled()) {
            mFaceBitmap.recycle();
        }

        if (mFrontFace != null && !mFrontFace.isRecycled()) {
            mFrontFace.recycle();
        }
        dismissLoadingDialog();
    }

    /**
     * Shortcut for the portrait screen with the test setting on.
     */
    public static  void start(Context context, String faceImgPath, TestCallback _TestCallback) {
       start(context,faceImgPath, 1, true,_TestCallback);
    }


    /**
     * 设置启动
     *
     * @param context        上下文对象
     * @param faceImgPath    人脸图像路径
     * @param type           测试activtity类型 1 代表 竖屏 2 代表横屏
     * @param setting        测试设置
     * @param _TestCallback  测试结果回调
     */
    public static void start(Context context, String faceImgPath, int type, boolean setting, TestCallback _TestCallback) {
        // The callback is stored before the activity exists, because the instance reads it from
        // the static field.
        mTestCallback = _TestCallback;
        Intent intent = new Intent();
        // 1 opens this portrait screen and 2 opens the landscape one, as the Javadoc says.
        if(type == 1){
            intent.setClass(context, AuditionActivity.class);
        }else if(type == 2){
            intent.setClass(context, AuditionLandScapeActivity.class);
        }

        intent.putExtra(PIC_URL, faceImgPath);
        intent.putExtra(TEST_SETTING, setting);
        context.startActivity(intent);
    }

    /**
     * checkUrl launches the class returned here, so overriding it changes which recording screen
     * opens.
     */
    public Class<?> getBeginTestActivityClass(){
        return  BeginAuditionActivity.class;
    }
}
