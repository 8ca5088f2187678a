/*
 * Runs a pre-test screen that downloads a set of TTS audio files, checks a face in an ID image and
 * then launches the recording screen. TTS work starts in onCreate: checkTTSFactory may fetch a
 * vendor value first, then getTTS queues every entry of RemindTTS_MAP and syncDownFile starts a
 * few parallel convert-then-download chains. Each finished request calls nextTTS, which starts the
 * next queued file or counts a drained chain and, once all chains end, retries failures or posts
 * success. Background threads report only through WeakHandler messages, and the handler flips the
 * state flags that the start button reads. The child screen's result code is mapped to a numeric
 * code for the static TestCallback before the screen finishes.
 */
package com.pelnerex.ai.audiorecordlib.activity;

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
import com.pelnerex.ai.audiorecordlib.util.AuditionTTSManager;
import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.base.MsBaseActivity;
import com.pelnerex.ai.commonlib.callback.TestCallback;
import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.ai.commonlib.utils.MsSpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.Tools;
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
 * Subclasses can swap the layout and the launched test screen by overriding getLayoutId and
 * getBeginTestActivityClass.
 */
public class TestActivity extends MsBaseActivity {

    public static final String TAG = "TestActivity";
    /**
     * Result code from the recording screen that counts as success and is reported as 1000.
     */
    public static final int REQUER_RANGE = 10;
    public static final String TEST_SETTING = "test_setting";
    public static final int REQUEST_CODE_CANCEL = 2;
    public static final int REQUEST_CODE_FAILURE = 3;
    public static final int REQUEST_CODE_SELF_TO_REMOTE = 11;
    /**
     * Request code used when the recording screen is started from checkUrl and matched in
     * onActivityResult.
     */
    public final int REQUEST_CODE_LY = 1;
    public static final String PIC_URL = "pic_url";
    public FaceOperateHelper mFaceHelper = null;
    private String mFaceToken;
    private String mUrl = "";
    private boolean mSetting;
    private ImageView mImgPoint;
    private LinearLayout mLlyPoint;
    private Bitmap mFaceBitmap;
    private Bitmap mFrontFace;
    private int mOrientation1 = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper.
     */
    private WeakHandler mHander = new WeakHandler(this);

    /**
     * 首次下载TTS文件数字
     */
    private static int DOWN_COUNTS = 4;

    //TTS获取失败
    public static final int TOKEN_ERROR = 1;
    //TTS下载完成
    public static final int TOKEN_DOWN_SUCCESS = 2;
    //显示loadding
    public static final int TOKEN_SHOW_LOADING = 3;
    //显示提示
    public static final int TOKEN_SHOW_TOAST = 4;
    /**
     * Target folder for the TTS files; set in onCreate before any download starts.
     */
    private String PATH = "";

    /**
     * Static, so the most recent start call decides which callback gets the result.
     */
    private static TestCallback mTestCallback;
    /**
     * fileNames and fileContents are parallel lists: index i holds the file name and text of one
     * queued TTS item in the current round.
     */
    public ArrayList<String> fileNames = new ArrayList<>();
    public ArrayList<String> fileContents = new ArrayList<>();
    /**
     * Counts files saved to disk in the current round; compared with the queue size to decide
     * success.
     */
    private volatile int mDownCount = 0;

    /**
     * Parallel lists of items that failed in this round; reDownFile moves them back into the main
     * queue.
     */
    public ArrayList<String> fileNamesError = new ArrayList<>();
    public ArrayList<String> fileContentsError = new ArrayList<>();

    /**
     * Index of the next queued item that nextTTS will start.
     */
    private volatile int mCurrentLocation = 0;
    /**
     * Counts chains that found the queue empty; the round ends when it reaches DOWN_COUNTS.
     */
    private volatile int mFinishCount = 0;
    /**
     * Number of retry rounds used in the current load.
     */
    private int mRedownCount = 0;

    private Button mBtStartTest;
    /**
     * Set only by the success message; tells the button handler whether downloads must be
     * restarted.
     */
    private boolean mTTSDownIsSuccess = false;
    /**
     * Starts true because onCreate begins a request at once; the error and success messages set it
     * false.
     */
    private boolean mIsRequestTTS = true;
    private String mTTSErrorInfo = "";
    /**
     * Stays true until the first button press, so an early download success does not launch the
     * test by itself.
     */
    private boolean mIsFirst = true;
    private boolean mInitState = false;


    /**
     * PATH must be set before checkTTSFactory because every download writes into it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        PATH = MsFileUtils.getTestTtsFolder();
        mUrl = getIntent().getStringExtra("pic_url");
        mSetting = getIntent().getBooleanExtra("test_setting", true);
        initView();
        checkTTSFactory();
    }

    public int getLayoutId() {
        return R.layout.activity_test;
    }

    /**
     * Button logic: while a request is running it only shows the loading dialog and relies on the
     * success message to call startTestRecord; otherwise it restarts downloads after a failure or
     * goes on to the face check.
     */
    private void initView() {
        mBtStartTest = findViewById(R.id.btn_start_test);
        mBtStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtStartTest.setEnabled(false);
                mIsFirst = false;
                //先检查TTS是否下载
                showLoadingDialog("数据加载中...", false);
                if (mIsRequestTTS) {
                    //正在请求，先不处理
                } else {
                    //说明数据未返回,需要重新请求TTS文件
                    if (!mTTSDownIsSuccess) {
                        checkTTSFactory();
                    } else {
                        startTestRecord();
                    }
                }
            }
        });
        mFaceHelper = new FaceOperateHelper();
        // The init result gates checkUrl; if it is false, the face check only shows a toast.
        mInitState = mFaceHelper.init(this);
        mLlyPoint = findViewById(R.id.lly_point);
        mImgPoint = findViewById(R.id.img_point);
        mImgPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlyPoint.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Re-enables the start button each time the screen is shown again, and binds the title back
     * button to the cancel code 1001.
     */
    @Override
    public void onStart() {
        super.onStart();
        mBtStartTest.setEnabled(true);
        findViewById(R.id.title_left_img_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackResult(1001);
            }
        });
    }

    /**
     * Runs only after the user has pressed the button; when called from the success message before
     * any press, it does nothing.
     */
    private void startTestRecord() {
        if (!mIsFirst) {
            mBtStartTest.setEnabled(false);//返回后设置开始测试按钮为可点击，不执行人脸和tts的处理
            checkUrl();
        }
    }

    //checkTTSFactory
    private void checkTTSFactory() {
        // Marks a request as running so button presses wait for its result.
        mIsRequestTTS = true;
        // Only these gateway base URLs ask the server for the TTS vendor first; any other base URL
        // downloads right away.
        if (ChatConfig.getBaseUrl().contains("gateway.example/v1.2.1/api/gw") || ChatConfig.getBaseUrl().contains("test-gateway.example/v2.0.0/api/gw") || ChatConfig.getBaseUrl().contains("test-gateway.example/v1.2.1/api/gw")) {
            ApiManager.getChannle(this, "1000", new OkHttpUtils.BaseCallback<String>() {
                @Override
                public void onFailure(Exception msg) {
                    toastInfo("获取TTS厂商信息失败" + msg.getMessage());
                    msg.printStackTrace();
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        int code = obj.optInt("code");
                        if (code == 200) {
                            String factory = obj.optString("data");
                            // The last vendor value is kept in shared preferences under this key.
                            String location_factory = MsSpUtils.get(TestActivity.this, "reuqust_location_permission");
                            MsLog.d("info", "factory is " + location_factory + " " + factory);
                            if (!TextUtils.isEmpty(factory)) {
                                if (location_factory.equals(factory)) {
                                    getTTS(true);
                                } else {
                                    MsSpUtils.save(TestActivity.this, "reuqust_location_permission", factory);
                                    // When the vendor changes, the whole TTS folder is deleted so
                                    // files from the previous vendor are not kept.
                                    MsFileUtils.forceDeleteFile(PATH);
                                    getTTS(true);
                                }
                            } else {
                                toastInfo("获取TTS返回厂商信息为空");
                            }
                        } else {
                            toastInfo("获取TTS厂商信息失败，错误码:" + code);
                        }
                    } catch (Exception e) {
                        toastInfo("获取TTS厂商信息异常" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        } else {
            getTTS(true);
        }
    }

    /**
     * 获取远程TTS
     *
     * @param isAutoDownLoad 为true时不检查本地文件是否已存在
     */
    private void getTTS(boolean isAutoDownLoad) {
        // With true, every entry is queued whatever files are on disk. Each call starts a fresh
        // round with empty lists and counters.
        fileNames.clear();
        fileContents.clear();
        fileNamesError.clear();
        fileContentsError.clear();
        mFinishCount = 0;
        mDownCount = 0;
        mRedownCount = 0;
        // Every entry of this map becomes one queued file, keyed by file name with the spoken text
        // as value.
        Map<String, String> TTS_SHOW_MAP = AuditionTTSManager.RemindTTS_MAP;
        for (Map.Entry<String, String> entry : TTS_SHOW_MAP.entrySet()) {
            String fileName = entry.getKey();
            String text = entry.getValue();
            //先判断文件存不存在
            if (!isAutoDownLoad) {
                File file = new File(PATH + File.separator + fileName);
                if (file.exists()) {
                    MsLog.e("data", "add remind tts exists");
                } else {
                    fileNames.add(fileName);
                    fileContents.add(text);
                }
            } else {
                fileNames.add(fileName);
                fileContents.add(text);
            }
        }
        //开始下载文件
        syncDownFile();
    }

    /**
     * Starts up to DOWN_COUNTS chains at once; each chain later takes further items through
     * nextTTS. An empty queue counts as success at once.
     */
    private void syncDownFile() {
        if (fileContents.size() < 1) {
            mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
            return;
        }
        // Lowers the number of chains to the queue size; because DOWN_COUNTS is static, the
        // lowered value stays for later rounds and later instances.
        if (DOWN_COUNTS >= fileContents.size()) {
            DOWN_COUNTS = fileContents.size();
        }
        // The first DOWN_COUNTS indices are started here, so nextTTS continues from this index.
        // With 10 items and 4 chains, items 0 to 3 start now and mCurrentLocation is 4.
        mCurrentLocation = DOWN_COUNTS;
        for (int i = 0; i < DOWN_COUNTS; i++) {
            String content = fileContents.get(i);
            String fileName = fileNames.get(i);
            sendTTSForPost(content, PATH, fileName, i);
        }
    }

    /**
     * Starts a retry round made only of the failed items; syncDownFile resets mCurrentLocation,
     * and the chain count stays at its lowered value.
     */
    public void reDownFile() {
        fileContents.clear();
        fileNames.clear();
        mFinishCount = 0;
        mDownCount = 0;
        for (String data : fileContentsError) {
            fileContents.add(data);
        }
        for (String data : fileNamesError) {
            fileNames.add(data);
        }
        fileContentsError.clear();
        fileNamesError.clear();
        syncDownFile();
    }

    /**
     * @param index 自定义ID，作为customerSerialNumber上传
     */
    private void sendTTSForPost(final String content, final String filePath, final String fileName, final int index) {
        // Line breaks are removed and the text trimmed before sending; empty text is rejected
        // before any request is made.
        final String text = content.replaceAll("\r|\n", "").trim();
        if (TextUtils.isEmpty(text)) {
            toastInfo("TTS文本不能为空");
            MsLog.d(TAG, "TTS文本不能为空" + "________" + "fileName：" + fileName);
            return;
        }
        // The request runs on its own thread, so callbacks reach nextTTS from worker threads; that
        // is why nextTTS and record_file are synchronized.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("allowFailTimes", "3");
                map.put("applicationChannel", "1");
                map.put("atomServiceBid", "1000");
                map.put("corder", "-1");
                map.put("ctype", "1");
                // The queue index is sent as the serial number so a request can be matched to its
                // item.
                map.put("customerSerialNumber", index + "");
                map.put("data[text]", text);
                map.put("data[codec]", ChatConfig.apiAudioCodec);
                map.put("data[sampleRate]", ChatConfig.apiAudioSampleRate);
                map.put("data[voice]", ChatConfig.apiAudioVoice);
                map.put("data[volume]", ChatConfig.apiAudioVolume);
                map.put("data[speechRate]", Tools.getSetSpeedString(TestActivity.this));
                map.put("deviceModel", SystemUtils.getPhoneModel() + " " + SystemUtils.getOS());
                map.put("merchantCode", "-1");
                map.put("nodeBid", "-1");
                map.put("norder", "-1");
                map.put("processBid", "-1");
                map.put("productBid", "-1");
                ApiManager.postTTS(TestActivity.this, map, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception msg) {
                        MsLog.e(TAG, "onFailure TTS转换失败" + msg.getMessage());
                        //处理下载失败
                        record_file(fileName, content);
                    }

                    @Override
                    public void onSuccess(String response) {
                        MsLog.d(TAG, "onSuccess：" + response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.optInt("code");
                            // On code 200 the response carries a file id that a second request
                            // turns into the audio file; any other code or a JSON parse error
                            // marks the item as failed.
                            if (code == 200) {
                                JSONObject data = obj.optJSONObject("data");
                                String fileId = data.optString("fileId");
                                down_file(fileId, filePath, fileName, content);
                                MsLog.d(TAG, "onSuccess TTS下载地址获取成功:" + fileId);
                            } else {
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
     * 记录下载失败的文件
     */
    private synchronized void record_file(String fileName, String content) {
        MsLog.e(TAG, "record_file 下载失败：" + fileName + "," + content);
        // Failed items are collected for a retry round and the chain still moves on through
        // nextTTS.
        fileNamesError.add(fileName);
        fileContentsError.add(content);
        nextTTS();
    }

    /**
     * Saves the audio file under fileName in filePath on a separate thread; success counts the
     * file, failure records it for retry, and both continue the chain.
     */
    private void down_file(final String id, final String filePath, String fileName, final String content) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                ApiManager.downTTSFile(TestActivity.this, id, map, filePath, fileName, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadFailed(Exception msg) {
                        MsLog.e(TAG, "onDownloadFailed:" + msg.getMessage());
                        //处理下载错误
                        record_file(fileName, content);
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        MsLog.d(TAG, "onDownloadSuccess 下载成功: " + "下载大小:" + file.length() + " 文件名称：" + file.getName()
                                + "  " + file.getAbsolutePath());
                        // Counted before nextTTS so the final check in nextTTS sees this file.
                        mDownCount += 1;
                        nextTTS();
                    }

                    @Override
                    public void onDownloading(int progress) {

                    }
                });
            }
        }).start();
    }

    /**
     * Called once per finished item, success or failure, so each chain moves forward. Tracing 10
     * items with 4 chains: the first six completions start items 4 to 9, and the last four raise
     * mFinishCount to 4, which ends the round.
     */
    private synchronized void nextTTS() {
        MsLog.d(TAG, "nextTTS 下载进度：" + mDownCount + "，总进度：" + fileContents.size() + ",mCurrentLocation:" + mCurrentLocation + ",mFinishCount:" + mFinishCount + ",DOWN_COUNTS:" + DOWN_COUNTS);
        // Stops the chain when the screen is closing, so no new requests start.
        if (isFinishing()) {
            return;
        }
        // Items remain, so this chain takes the next one instead of ending.
        if (mCurrentLocation < fileContents.size()) {
            final String content = fileContents.get(mCurrentLocation);
            final String fileName = fileNames.get(mCurrentLocation);
            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(fileName)) {

            } else {
                sendTTSForPost(content, PATH, fileName, mCurrentLocation);
                mCurrentLocation += 1;
            }
        } else {
            // No items left for this chain; the round ends only when every chain has reached this
            // point.
            mFinishCount += 1;
            if (mFinishCount >= DOWN_COUNTS) {
                //TTS 全部下载完成
                if (mDownCount >= fileContents.size()) {
                    //TTS文件下载完成，开始进入录制流程
                    mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
                } else {
                    // Reached when fewer files succeeded than were queued in this round. Retries
                    // are limited to three per load, so a file gets at most four attempts. getTTS
                    // resets mRedownCount for each new load.
                    if (fileContentsError.size() > 0) {
                        //TTS 下载过程出现失败，请求三次重新下载
                        mRedownCount += 1;
                        if (mRedownCount <= 3) {
                            reDownFile();
                        } else {
                            //TTS下载失败
                            toastInfo("TTS下载失败，请稍后重试");
                        }
                    } else {
                        //TTS文件下载完成，开始进入录制流程
                        mHander.sendEmptyMessage(TOKEN_DOWN_SUCCESS);
                    }
                }
            }
        }
    }


    /**
     * 检查人脸图片
     */
    private void checkUrl() {
        // Decodes the ID image from the file path given at launch, finds a face on a worker thread
        // and passes its face token and the setting flag to the recording screen.
        if (!TextUtils.isEmpty(mUrl)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mFaceHelper != null && mInitState) {
                        try {
                            // The decoded bitmap is kept in a field so onStop can recycle it.
                            mFaceBitmap = BitmapFactory.decodeFile(mUrl);
                            FaceDetectResult faceDetectResult = mFaceHelper.faceDetectAfterCorrect(mFaceBitmap);
                            if (faceDetectResult.isSuccess()) {
                                dismissLoadingDialog();
                                mFaceToken = faceDetectResult.getMaxFaceInfo().faceToke;
                                Intent intent = new Intent(TestActivity.this, getBeginTestActivityClass());
                                intent.putExtra("card_float", mFaceToken);
                                intent.putExtra("setting", mSetting);
                                // Started for a result so onActivityResult can report success,
                                // failure or cancel.
                                startActivityForResult(intent, REQUEST_CODE_LY);
                            } else {
                                sendToast("解析身份证图像失败");
                            }
                        } catch (Exception e) {
                            MsLog.e("Test Exception", "转换入参底图失败，" + e.getMessage());
                            sendToast("转换入参底图异常");
                            e.printStackTrace();
                        }
                    } else {
                        sendToast("初始化失败");
                    }
                }
            }).start();

        } else {
            sendToast("获取的身份证路径不能为空");
        }
    }

    public Class<?> getBeginTestActivityClass() {
        return BeginTestActivity.class;
    }

    /**
     * Error path: the handler shows the text, clears the running flag and hides the loading dialog
     * so the next press can retry.
     */
    private void toastInfo(String info) {
        Message msg = new Message();
        msg.what = TOKEN_ERROR;
        msg.obj = info;
        mHander.sendMessage(msg);
    }

    /**
     * Toast path: the handler also hides the loading dialog and re-enables the start button.
     */
    private void sendToast(String msg) {
        Message msg1 = new Message();
        msg1.what = TOKEN_SHOW_TOAST;
        msg1.obj = msg;
        mHander.sendMessage(msg1);
    }


    /**
     * 在主线程处理TTS下载结果、loading弹窗和提示
     */
    public static class WeakHandler extends Handler {
        /**
         * Holds the screen weakly so pending messages do not keep a closed screen in memory.
         */
        private final WeakReference<TestActivity> mActivity;

        public WeakHandler(TestActivity activity) {
            mActivity = new WeakReference<TestActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so it is where the flags, dialog and button that worker
            // threads cannot touch are updated.
            switch (msg.what) {
                case TOKEN_ERROR:
                    //TTS获取失败
                    mActivity.get().mTTSErrorInfo = (String) msg.obj;
                    Tools.showToast(mActivity.get(), mActivity.get().mTTSErrorInfo, Toast.LENGTH_SHORT);
                    mActivity.get().mIsRequestTTS = false;
                    mActivity.get().dismissLoadingDialog();
                    break;
                // Records success, then calls startTestRecord, which goes on only if the user has
                // already pressed the button.
                case TOKEN_DOWN_SUCCESS:
                    mActivity.get().mTTSDownIsSuccess = true;
                    mActivity.get().mIsRequestTTS = false;
                    //TTS下载成功，关闭Loading弹窗并开始录制流程
                    mActivity.get().dismissLoadingDialog();
                    //开始录制流程
                    mActivity.get().startTestRecord();
                    break;
                case TOKEN_SHOW_LOADING:
                    mActivity.get().showLoadingDialog("数据加载中...", false);
                    break;
                // Used by the face check; re-enabling the button lets the user try again.
                case TOKEN_SHOW_TOAST:
                    mActivity.get().dismissLoadingDialog();
                    String info = (String) msg.obj;
                    Tools.showToast(mActivity.get(), info, Toast.LENGTH_SHORT);
                    mActivity.get().mBtStartTest.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Shortcut for portrait mode with the setting flag on.
     */
    public static void start(Context context, String picUrl, TestCallback callback) {
        start(context, picUrl, 1, true, callback);
    }

    /**
     * @param orientation 1为竖屏，2为横屏
     */
    public static void start(Context context, String picUrl, int orientation, boolean setting, TestCallback callback) {
        // Stored before the screen starts so callbackResult can reach it.
        mTestCallback = callback;
        Intent intent = new Intent();
        // 1 opens this portrait screen and 2 opens the landscape subclass.
        if (orientation == 1) {
            intent.setClass(context, TestActivity.class);
        } else if (orientation == 2) {
            intent.setClass(context, TestLandScapeActivity.class);
        }
        intent.putExtra(PIC_URL, picUrl);
        intent.putExtra(TEST_SETTING, setting);
        context.startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Frees the bitmaps unless they are already recycled, and hides the dialog so it does not
        // outlive the visible screen.
        if (mFaceBitmap != null && !mFaceBitmap.isRecycled()) {
            mFaceBitmap.recycle();
        }
        if (mFrontFace != null && !mFrontFace.isRecycled()) {
            mFrontFace.recycle();
        }

        dismissLoadingDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so results from worker threads are not handled after destroy, then
        // releases the face helper.
        mHander.removeCallbacksAndMessages(null);
        if (mFaceHelper != null) {
            mFaceHelper.unInit();
            mFaceHelper = null;
        }
    }


    /**
     * Reports the code to the callback if one is set and always closes the screen.
     */
    private void callbackResult(int code) {
        if (mTestCallback != null) {
            mTestCallback.onTestResult(code);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Maps child results: 10 gives 1000, 3 gives 1002, 11 gives 1003, and any other code or
        // request gives 1001.
        if (requestCode == REQUEST_CODE_LY) {
            if (resultCode == REQUER_RANGE) {
                Log.e("测试", "录制成功");
                setResult(RESULT_OK, getIntent());
                callbackResult(1000);
            } else if (resultCode == REQUEST_CODE_FAILURE) {
                Log.e("测试", "录制失败");
                callbackResult(1002);
            } else if (resultCode == REQUEST_CODE_SELF_TO_REMOTE) {
                callbackResult(1003);

            } else {
                Log.e("测试", "录制取消");
                callbackResult(1001);
            }
        } else {
            callbackResult(1001);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and reported as cancel 1001 instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            callbackResult(1001);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
