/*
 * Runs device checks before recording: battery level and charging state, network type, download
 * and upload throughput, microphone noise level and free external storage. Each speed test starts
 * a transfer only to generate traffic, while a Timer samples this app's TrafficStats counters and
 * reports per-sample and peak KB/s through NetWorkCallback. The noise check reads the microphone
 * on its own thread until a loudness or sample-count limit is hit, then reports an average through
 * NoiseCallbcak. Callbacks arrive on Timer, OkHttp, audio or main threads, never marshalled to one
 * thread. release() unregisters the battery receiver and stops every running check.
 */
package com.pelnerex.ai.audiorecordlib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.config.ChatConfig;
import com.pelnerex.ai.commonlib.net.Md5Utils;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CheckUtils {
    /**
     * Codes returned by getNetWorkType; a connected network that is neither WIFI nor MOBILE yields
     * -1 instead of any of these.
     */
    public static final int NETWORKTYPE_WIFI = 1;  // wifi 网络
    public static final int NETWORKTYPE_4G = 2;    // 4G
    public static final int NETWORKTYPE_2G = 3;    // 2G
    public static final int NETWORKTYPE_NONE = 4;  //无网络
    public static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Computed once when the class loads, from the platform minimum for 8 kHz 16-bit PCM, and
     * reused as the AudioRecord buffer size and as the short-array read length.
     */
    public static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);

    public AudioRecord mAudioRecord;
    /**
     * Shared with the noise thread: it loops while this is true, so clearing it (stopNoise) is the
     * only way that loop ends.
     */
    public boolean isGetVoiceRun;

    private Context mContext;
    /**
     * Baselines for the next speed sample; byte totals are in KB and timestamps in milliseconds,
     * both replaced after every non-final sample.
     */
    private long lastTotalRxBytes;
    private long lastTotalTxBytes;
    private long lastTxTimeStamp;
    private long lastRxTimeStamp;
    private Timer mRxTimer;
    private Timer mTxTimer;
    private TimerTask txTask;
    private TimerTask rxTask;
    /**
     * Highest KB/s seen during the current test; reset to 0 when a test starts and reported by
     * onComplete.
     */
    private float maxRxKbps;
    private float maxTxKbps;
    private BatteryReceiver receiver;
    /**
     * True from registering the battery receiver until its first broadcast or release(), so at
     * most one receiver is registered at a time.
     */
    private boolean mReceiverTag = false;
    private final String PATH = MsFileUtils.getRootFolder() + "/msxf/tts";

    /**
     * Samples taken in the current test; the test finishes on the tenth sample.
     */
    private int mCheckRxSpeedTimes = 0;
    private int mCheckTxSpeedTimes = 0;
    private String mTestUploadUrl;
    private static final String TAG = "CheckUtils";
    private boolean isUp;
    /**
     * Cleared by stopRxTimer; stops the download loop writing and suppresses failure reports after
     * the test ended.
     */
    private boolean isDownload;
    private NetWorkCallback mRxNetWorkCallback;
    private NetWorkCallback mTxNetWorkCallback;


    /**
     * callProcess gets each sample's KB/s; onComplete fires once per test, with the peak on
     * success or (false, 0) when there is no network or the download fails.
     */
    public interface NetWorkCallback {
        void onComplete(boolean success, int kbps);

        void callProcess(int kps);
    }

    /**
     * Free space in MB: for example 1,000,000 available blocks of 4096 bytes is 4,096,000,000
     * bytes, divided twice by 1024 gives 3906. A null path falls back to the external storage
     * root.
     */
    private long getAvailableSize(String path) {
        StatFs fileStats = new StatFs(path != null ? path : Environment.getExternalStorageDirectory().getAbsolutePath());
        long singleBlockSize = fileStats.getBlockSize();
        long availableBlocks = fileStats.getAvailableBlocks();
        return (availableBlocks * singleBlockSize) / 1024 / 1024;
    }

    private String getTestDownloadUrl() {
        String urlhea = "https://";
        String urltail = "speedtest.example/";
        String baseUrl = ChatConfig.getBaseUrl();
        if (!TextUtils.isEmpty(baseUrl)) {
            int i = baseUrl.indexOf("://");
            if (i > 0) {
                i = i + 3;
                urlhea = baseUrl.substring(0, i);
                String url = baseUrl.substring(i);

                int j = url.indexOf("/");
                if (j > 0) {
                    j = j + 1;
                    urltail = url.substring(0, j);
                }
            }
        }
        return urlhea + urltail + "0e3d0e4a0d5d4da5963e9e7617e8de101565841097849.mp4";
    }

    /**
     * Received KB for this app's uid, or for the whole device when per-uid counts are unsupported;
     * the speed sampler only uses differences between two calls.
     */
    private long getTotalRxBytes() {
        int uid = mContext.getApplicationInfo().uid;
        long vTotalRxBytes = TrafficStats.getUidRxBytes(uid);
        vTotalRxBytes = vTotalRxBytes == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalRxBytes() : vTotalRxBytes;
        return vTotalRxBytes / 1024;
    }


    private long getTotalTxBytes() {
        int uid = mContext.getApplicationInfo().uid;
        long vTotalTxBytes = TrafficStats.getUidTxBytes(uid);
        vTotalTxBytes = vTotalTxBytes == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalTxBytes() : vTotalTxBytes;
        return vTotalTxBytes / 1024;
    }


    public CheckUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only the latest callback is kept; a second call while the receiver is still pending just
     * replaces it. Battery-changed is a sticky broadcast, so registering delivers the current
     * state right away.
     */
    public void doElectricityInfo(ElectricityCallback callback) {
        mCallbackEnvironment = callback;
        if (!mReceiverTag) {
            mReceiverTag = true;
            filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            receiver = new BatteryReceiver();
            mContext.registerReceiver(receiver, filter);
        }
    }

    /**
     * With no network the failure is reported immediately on the caller's thread; otherwise
     * results come later from the Timer and download threads.
     */
    public void doDownNetWorkInfo(NetWorkCallback callback) {
        mRxNetWorkCallback = callback;
        if (getNetWorkType(mContext) == NETWORKTYPE_NONE) {
            mRxNetWorkCallback.onComplete(false, 0);
        } else {
            startDownNetSpeed();
        }
    }

    public void doUpNetWorkInfo(NetWorkCallback callback) {
        mTxNetWorkCallback = callback;
        if (getNetWorkType(mContext) == NETWORKTYPE_NONE) {
            mTxNetWorkCallback.onComplete(false, 0);
        } else {
            startUpNetSpeed();
        }
    }

    /**
     * Only LTE counts as fast; every other mobile network type is classed as NETWORKTYPE_2G by
     * getNetWorkType.
     */
    private boolean isFastMobileNetwork(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE;
    }

    public int getNetWorkType(Context context) {
        int iRtn;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            String typeName = activeNetworkInfo.getTypeName();
            if (typeName.equalsIgnoreCase("WIFI")) {
                iRtn = NETWORKTYPE_WIFI;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                iRtn = isFastMobileNetwork(context) ? NETWORKTYPE_4G : NETWORKTYPE_2G;
            } else {
                // Other connected types return -1, which callers treat as connected, so speed
                // tests still run.
                return -1;
            }

            return iRtn;
        } else {
            return NETWORKTYPE_NONE;
        }
    }


    public interface ElectricityCallback {
        void call(boolean isB, int power);
    }

    private IntentFilter filter;
    public ElectricityCallback mCallbackEnvironment;

    /**
     * One-shot receiver: the first broadcast unregisters it, then hands charge state to
     * mCallbackEnvironment on the main thread.
     */
    public class BatteryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getExtras().getInt("level");
            int scale = intent.getExtras().getInt("scale");
            // Percentage by integer division, e.g. level 45 of scale 50 gives 90.
            int power = level * 100 / scale;
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // EXTRA_PLUGGED defaults to -1 when absent, which also counts as plugged here.
            boolean isPlugged = plugged != 0;  // true: 已充电 false: 没有充电

            // Unregistering inside onReceive keeps later battery broadcasts from calling back
            // again and lets doElectricityInfo register afresh.
            if (mReceiverTag) {
                mReceiverTag = false;
                if (receiver != null) {
                    mContext.unregisterReceiver(receiver);
                    receiver = null;
                }
            }

            if (mCallbackEnvironment != null) {
                mCallbackEnvironment.call(isPlugged, power);
            }
        }
    }

    /**
     * The download only generates traffic; its speed is measured by the Rx timer, and only its
     * failure is reported.
     */
    private void startDownlaod() {
        isDownload = true;
        String testDownloadUrl = getTestDownloadUrl();
        MsLog.d(TAG, "testDownloadUrl:" + testDownloadUrl);
        downloadFile(testDownloadUrl,"test.mp4");

    }

    /**
     * A new thread just enqueues the call; OkHttp delivers the result on its own thread. The body
     * is written to PATH/filename, replacing any earlier file.
     */
    public void downloadFile(final String requestUrl, final String filename) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Request build = new Request.Builder()
                        .url(requestUrl)
                        .tag("requestKey")
                        .build();
                OkHttpClient client = new OkHttpClient();
                Call call = client.newCall(build);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        MsLog.e("DOWNLOAD","faild");
                        // Failure is reported only while the test is still running, so a stopped
                        // test gets no late onComplete.
                        if (isDownload) {
                            stopRxTimer();
                            if (mRxNetWorkCallback != null) {
                                mRxNetWorkCallback.onComplete(false, 0);
                            }
                        }
                    }


                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream is = null;
                        byte[] bytes = new byte[1024 * 8];
                        FileOutputStream fos = null;
                        try {
                            is = response.body().byteStream();
                            File fileF = new File(PATH);
                            if (!fileF.exists()) {
                                fileF.mkdirs();
                            }

                            File file = new File(PATH, filename);

                            if (file.exists()) {
                                file.delete();
                            }
                            file.createNewFile();
                            fos = new FileOutputStream(file);
                            int len = 0;
                            // 停止测速后不再写入
                            while ((len = is.read(bytes)) != -1 && isDownload) {
                                fos.write(bytes, 0, len);
                            }

                            fos.flush();
                            MsLog.e("DOWNLOAD","success");
                        } catch (Exception e) {
                            // Any error while saving removes the partial file; no callback is made
                            // here, since the timer still produces the result.
                            File file = new File(PATH, filename);
                            if (file.exists()) {
                                file.delete();

                            }
                            MsLog.e("DOWNLOAD","faild"+e.getMessage());
                        }finally {

                            MsLog.e("DOWNLOAD","finally");
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {

                                }
                            }

                        }


                    }
                });
            }
        }).start();
    }
    /**
     * Ignored while a check is already running. Each pass reads one buffer, turns it into dB,
     * reports it and sleeps 100 ms; on exit the recorder is released and completeCheck gets either
     * 61 or the mean of the positive readings.
     */
    public void getNoiseLevel(final NoiseCallbcak callbcak) {
        /** 判断是否已经录音 */
        if (isGetVoiceRun) {
            return;
        }
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        mAudioRecord = record;
        isGetVoiceRun = true;
        // Held in an array so the anonymous Runnable can increment it.
        final int[] highFreCount = {0};
        new Thread(new Runnable() {
            @Override
            public void run() {
                int b = 1;
                int c = 0;
                List<Double> list = new ArrayList<>();
                /** 开始录音 */
                record.startRecording();
                short[] bufferStu = new short[BUFFER_SIZE];
                while (isGetVoiceRun) {
                    //r是实际读取的数据长度
                    int r = record.read(bufferStu, 0, BUFFER_SIZE);
                    // A failed or empty read ends the loop, since continue re-tests the cleared
                    // flag.
                    if (r <= 0) {
                        stopNoise();
                        continue;
                    }
                    long v = 0;
                    /** 将 buffer 内容取出，进行平方和运算 */
                    for (int i = 0; i < r; i++) {
                        // Each square is at most 32768², which still fits in an int, and the sum
                        // is kept in a long.
                        v += bufferStu[i] * bufferStu[i];
                    }
                    /** 平方和除以数据总长度，得到音量大小 */
                    double mean = v / (double) r;
                    // Mean square to decibels, e.g. every sample at magnitude 1000 gives mean
                    // 1,000,000 and 60 dB; an all-zero buffer gives negative infinity.
                    double volume = 10 * Math.log10(mean);
                    // 丢弃第一次读取的数据
                    if (b == 1) {
                        b = 0;
                        continue;
                    }

                    // Post-increment: the check stops on the 12th read above 60 dB, or on the 17th
                    // read between 50 and 60 dB.
                    if (volume > 60) {
                        if (c++ > 10) {
                            stopNoise();
                        }
                    } else if (volume > 50) {
                        if (highFreCount[0]++ > 15) {
                            stopNoise();
                        }
                    }
                    // Once 21 positive readings are stored the check ends without reporting this
                    // read.
                    if (list.size() > 20) {
                        stopNoise();
                    } else {
                        // Non-positive values, including negative infinity from silence, are
                        // reported but kept out of the average.
                        if (volume > 0) {
                            list.add(volume);
                        }
                        if (callbcak != null) {
                            callbcak.getNoiseSize(volume);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
                /** 录音结束 */
                try {
                    record.stop();
                    record.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A later getNoiseLevel may already have installed a new recorder after stopNoise,
                // so only this thread's own record is cleared.
                if (mAudioRecord == record) {
                    mAudioRecord = null;
                }
                if (callbcak != null) {
                    // More than ten reads above 60 dB report a fixed 61 instead of the average.
                    if (c > 10) {
                        callbcak.completeCheck(61);
                    } else {
                        double sum = 0;
                        int mLenght = list.size();
                        Iterator<Double> iter = list.iterator();

                        while (iter.hasNext()) {
                            sum += iter.next();
                        }
                        // With no positive reading the list is empty and this is 0/0, giving NaN.
                        double result = sum / mLenght;
                        callbcak.completeCheck(result);
                    }
                }


            }
        }).start();
    }

    /**
     * getNoiseSize gets each read's dB on the recording thread; completeCheck gets the final value
     * once.
     */
    public interface NoiseCallbcak {
        void getNoiseSize(double size);

        void completeCheck(double size);
    }

    private void showRxNetSpeed() {
        long total = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // KB per second: e.g. 500 KB more than the last sample over 485 ms gives 500*1000/485 ≈
        // 1030.9.
        float kbps = (float) (total - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastRxTimeStamp);
        // Losing the network mid-test ends it with (false, 0) instead of a peak.
        if (getNetWorkType(mContext) == NETWORKTYPE_NONE) {
            stopRxTimer();
            mRxNetWorkCallback.onComplete(false, 0);
        } else {
            if (kbps > maxRxKbps) {
                maxRxKbps = kbps;
            }
            // The counter reaches 9 on the tenth sample, which stops the timer and reports the
            // peak; when no callback is set the sample is still recorded.
            if ((mCheckRxSpeedTimes++) > 8) {
                stopRxTimer();
                if (mRxNetWorkCallback != null) {
                    mRxNetWorkCallback.onComplete(true, (int) maxRxKbps);
                    return;
                }
            }

            if (mRxNetWorkCallback != null) {
                mRxNetWorkCallback.callProcess((int) kbps);
            }

            // Baselines move forward so the next sample measures only the latest interval.
            lastRxTimeStamp = nowTimeStamp;
            lastTotalRxBytes = total;
        }
    }


    private void showTxNetSpeed() {
        long total = getTotalTxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        // Same KB/s calculation as the download side, using transmitted bytes.
        float kbps = ((float) (total - lastTotalTxBytes) * 1000) / (float) (nowTimeStamp - lastTxTimeStamp);
        if (getNetWorkType(mContext) == NETWORKTYPE_NONE) {
            stopTxTimer();
            mTxNetWorkCallback.onComplete(false, 0);
        } else {
            if (kbps > maxTxKbps) {
                maxTxKbps = kbps;
            }
            if (mCheckTxSpeedTimes++ > 8) {
                stopTxTimer();
                if (mTxNetWorkCallback != null) {
                    mTxNetWorkCallback.onComplete(true, (int) maxTxKbps);
                    return;
                }
            }

            if (mTxNetWorkCallback != null) {
                mTxNetWorkCallback.callProcess((int) kbps);
            }

            lastTotalTxBytes = total;
            lastTxTimeStamp = nowTimeStamp;
        }
    }


    /**
     * Baselines and counters are reset before the old timer is cancelled and the download starts,
     * so the first sample measures from this moment.
     */
    public void startDownNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastRxTimeStamp = System.currentTimeMillis();
        mCheckRxSpeedTimes = 0;
        maxRxKbps = 0;
        stopRxTimer();
        startDownlaod();
        mRxTimer = new Timer();
        rxTask = new TimerTask() {
            public void run() {
                showRxNetSpeed();
            }
        };
        // First sample after 1000 ms, then every 485 ms; the tenth lands about 5365 ms after
        // start.
        mRxTimer.schedule(rxTask, 1000, 485);

    }

    public void startUpNetSpeed() {
        lastTotalTxBytes = getTotalTxBytes();
        lastTxTimeStamp = System.currentTimeMillis();
        mCheckTxSpeedTimes = 0;
        maxTxKbps = 0;
        stopTxTimer();

        startUpload();
        mTxTimer = new Timer();
        txTask = new TimerTask() {
            public void run() {
                showTxNetSpeed();
            }
        };
        mTxTimer.schedule(txTask, 1000, 485);
    }

    public void startUpload() {
        // Copies a bundled asset into the cache once as the upload payload; a failed copy is
        // logged and the upload still proceeds.
        File file = new File(mContext.getCacheDir(), "test.jpg");
        if (!file.exists()) {
            try {
                InputStream is = mContext.getAssets().open("idCard/idcard_addr_ocr.mdl");
                FileOutputStream fos = new FileOutputStream(file);
                int l = 0;
                byte[] bytes = new byte[1024 * 10];
                while ((l = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, l);
                }
                is.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The response is only logged; upload speed comes from the Tx timer sampling sent bytes.
        mTestUploadUrl = ChatConfig.getBaseUrl() + "dataEx/merchant/checkBase/checkUpNet";
        HashMap<String, File> map = new HashMap<>();
        map.put("file", file);
        OkHttpUtils.getInstance().formPostUploadFile(mContext, mTestUploadUrl,
                new HashMap<String, String>(), map, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        MsLog.d(TAG, "startUpload:" + data);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        MsLog.e(TAG, "startUpload:" + ex.getMessage());
                    }
                });
    }

    public void stopRxTimer() {
        // Cleared before the timer check so a running download stops writing even when no timer
        // exists.
        isDownload = false;
        if (mRxTimer != null) {
            mRxTimer.cancel();
            mRxTimer = null;
            if (rxTask != null) {
                rxTask.cancel();
                rxTask = null;
            }
        }
    }

    public void stopTxTimer() {
        isUp = false;
        if (mTxTimer != null) {
            mTxTimer.cancel();
            mTxTimer = null;
            if (txTask != null) {
                txTask.cancel();
                txTask = null;
            }
            // Cancels the pending upload through OkHttpUtils, using the MD5 of the upload URL as
            // the tag.
            if (mTestUploadUrl != null) {
                OkHttpUtils.getInstance().cancelTag(Md5Utils.md5(mTestUploadUrl));
            }
        }
    }

    private void cancelDownload() {
        isDownload = false;
    }

    public void stopNoise() {
        isGetVoiceRun = false;
    }

    /**
     * Releases whatever recorder is current; the noise thread's own later stop and release are
     * wrapped in try/catch, so either order ends without crashing.
     */
    private void stopAudio() {
        try {
            if (mAudioRecord != null) {
                mAudioRecord.stop();
                mAudioRecord.release();
                mAudioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //获取SD卡剩余空间 单位：MB
    public long getSDAvailableSize() {
        // Reports 0 MB when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String dir = Environment.getExternalStorageDirectory().toString();
            long availableSize = getAvailableSize(dir);

            return availableSize;
        } else {
            return 0L;
        }

    }

    /**
     * Call when the checks are no longer needed: it unregisters a pending battery receiver, ends
     * the noise loop, releases the recorder and stops both speed tests.
     */
    public void release() {
        if (mReceiverTag) {
            if (receiver != null) {
                mContext.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        stopNoise();
        stopAudio();
        stopRxTimer();
        stopTxTimer();
    }


}
