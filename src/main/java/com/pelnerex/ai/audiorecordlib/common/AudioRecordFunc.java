/*
 * Records PCM audio from the device microphone into a raw file, wraps it as a playable WAV file
 * and uploads that WAV for recognition against expected text. The constructor builds the
 * AudioRecord. startRecordAndFile starts capture and a writer thread that reads and writes while
 * isRecord holds, then copies the raw file behind a 44-byte WAV header. stopRecord or
 * stopRecordAndFile clear isRecord, stop capture and join that thread, so the WAV is complete
 * before any upload. close releases and nulls the AudioRecord and only the constructor creates
 * one, so each instance records once; a later start returns E_NULL.
 */
package com.pelnerex.ai.audiorecordlib.common;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.text.TextUtils;

import com.pelnerex.ai.commonlib.api.ApiManager;
import com.pelnerex.ai.commonlib.net.OkHttpUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音
 */
public class AudioRecordFunc {
    public static final String TAG = "AudioRecordFunc";

    /**
     * Return codes of startRecordAndFile. getErrorInfo has its own text only for SUCCESS,
     * E_NOSDCARD and E_STATE_RECODING; the others fall to its default message.
     */
    public static final int E_NOSDCARD = 1001;
    public static final int E_STATE_RECODING = 1002;
    public static final int E_UNKOWN = 1003;
    public static final int E_NULL = 1004;   //录音实例未初始化
    public static final int E_FILE_ERROR = 1005;   //文件权限异常，无法进行录音
    public static final int SUCCESS = 1000;

    /**
     * Error codes passed to OnAudioRecordListener.onFailure by analyzing and by its upload
     * callback.
     */
    public static final int ERROR_EXP = -9999;
    public static final int ERROR_JSON = -9998;
    public static final int ERROR_FILE = -9997;

    /**
     * Values for the format argument, decoded by getBits, getChannelCount, getChannelConfig and
     * getEncodingFormat. Any other value behaves as 16-bit stereo.
     */
    public static final int SINGLE_8_BIT = 1;       // 单声道 8位bit
    public static final int DOUBLE_8_BIT = 2;       // 双声道 8位bit
    public static final int SINGLE_16_BIT = 3;   // 单声道 16位bit
    public static final int DOUBLE_16_BIT = 4;   // 双声道 16位bit


    private AudioRecord audioRecord;
    /**
     * Minimum size reported by AudioRecord.getMinBufferSize. It sizes each capture read and each
     * chunk copied into the WAV file.
     */
    private int bufferSizeInBytes = 0;
    private OnAudioRecordListener mOnAudioRecordListener;
    private OnVolumeChange mOnVolumeChange;

    /**
     * Paths of the raw capture file and of the WAV file built from it. Both are fixed at
     * construction.
     */
    private String AudioName = "";
    private String NewAudioName = "";
    private int mSimpleRate;
    private int mSource;
    private int mFormat;
    /**
     * The caller's thread writes this flag in close and the writer thread polls it in its loop,
     * which is why it is volatile. Clearing it ends the loop after the current read.
     */
    private volatile boolean isRecord = false; // 是否开始录音
    private Thread mRecordThread;
    private Context mContext;
    private static AudioRecordFunc mInstance;

    /**
     * The source, rate and format are stored before creatAudioRecord runs, because that call reads
     * them through mSimpleRate and the format getters.
     */
    public AudioRecordFunc(Context context, int audioSource, int sampleRateInHz, int format, String audioName, String newAudioName) {
        mContext = context;
        mSource = audioSource;
        mSimpleRate = sampleRateInHz;
        mFormat = format;
        creatAudioRecord(audioName, newAudioName);
    }

    public interface OnAudioRecordListener {
        void onSuccess(boolean b);
        void onFailure(int errorCode, String msg);
    }

    public interface OnVolumeChange {
        void onChange(double v);
    }

    /**
     * Body of the writer thread. Capture runs until isRecord is cleared, and only then is the raw
     * file copied, so the WAV length fields cover the full capture.
     */
    public class AudioRecordThread implements Runnable{
        @Override
        public void run() {
            writeDateTOFile();//往文件中写入裸数据
            copyWaveFile(AudioName, NewAudioName);//给裸数据加上头文件

        }
    }


    /**
     * 创建录音对象
     */
    private void creatAudioRecord(String audioName, String newAudioName) {

        AudioName = audioName;
        NewAudioName = newAudioName;
        //获得缓冲区字节大小
        bufferSizeInBytes = AudioRecord.getMinBufferSize(mSimpleRate,
                getChannelConfig(), getEncodingFormat());

        // If getMinBufferSize rejects the rate or format, audioRecord stays null and
        // startRecordAndFile returns E_NULL.
        if (bufferSizeInBytes != AudioRecord.ERROR_BAD_VALUE
                && bufferSizeInBytes != AudioRecord.ERROR) {
            audioRecord = new AudioRecord(mSource, mSimpleRate,
                    getChannelConfig(), getEncodingFormat(), bufferSizeInBytes);
        }
    }

    /**
     * 录音
     *
     * @return
     */
    public int startRecordAndFile() {

        if (audioRecord == null) {
            return E_NULL;
        }

        // Checks run in this order: no recorder gives E_NULL, then an empty or uncreatable path
        // gives E_FILE_ERROR, then unmounted storage gives E_NOSDCARD, then a running capture
        // gives E_STATE_RECODING. checkFile creates both files as a side effect.
        if (AudioFileFunc.checkFile(AudioName) && AudioFileFunc.checkFile(NewAudioName)) {
            //检查是否有存储卡
            if (AudioFileFunc.isSdcardExit()) {
                if (isRecord) {
                    return E_STATE_RECODING;
                } else {
                    try {
                        // isRecord is set only after startRecording succeeds and before the thread
                        // starts, so the writer loop sees true on its first check.
                        audioRecord.startRecording();
                        isRecord = true;
                        mRecordThread = new Thread(new AudioRecordThread());
                        mRecordThread.start();
                        return SUCCESS;
                    } catch (Exception e) {
                        MsLog.e(TAG, "录音异常:" + e.getMessage());
                        return E_UNKOWN;
                    }
                }
            } else {
                return E_NOSDCARD;
            }
        }
        return E_FILE_ERROR;
    }

    /**
     * 停止录音
     *
     * @return
     */
    public void stopRecordAndFile(String compareInfo) {
        // Capture stops and close() waits for the WAV file before the upload. analyzing reports a
        // failure if the WAV file does not exist.
        close();
        analyzing(NewAudioName, compareInfo);
    }

    /**
     * 关闭录音-释放资源
     */
    private void close() {
        try {
            if (audioRecord != null) {
                // The flag is cleared before stop and join so that the writer loop exits after its
                // current read. join then waits until copyWaveFile has finished, and only then is
                // the recorder released.
                isRecord = false;
                audioRecord.stop();
                if (mRecordThread != null) {
                    try {
                        mRecordThread.join();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag for the caller; release still follows.
                        Thread.currentThread().interrupt();
                    }
                }
                audioRecord.release();
                // Nulling the field makes later starts return E_NULL and later close calls do
                // nothing.
                audioRecord = null;
            }
        } catch (Exception e) {
            MsLog.e(TAG, "audioRecord close Exception:" + e.getMessage());
        }
    }

    /**
     * Without a listener this method checks and uploads nothing. An empty path or a missing WAV
     * file reports ERROR_FILE. Otherwise a new thread builds the form fields and posts them with
     * the file through ApiManager.ocr, and its callback reports the outcome to the listener.
     */
    public void analyzing(final String newAudioName,final String compareInfo) {
        if (mOnAudioRecordListener== null){
            return;
        }
        if (TextUtils.isEmpty(newAudioName)) {
            mOnAudioRecordListener.onFailure(ERROR_FILE,"路径为空");
            return;
        } else {
            try{
                File file = new File(newAudioName);
                if (!file.exists()){
                    mOnAudioRecordListener.onFailure(ERROR_FILE,"文件不存在");
                    return;
                }
            } catch (Exception e){
                mOnAudioRecordListener.onFailure(ERROR_FILE,"文件打开异常:"+e.getMessage());
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                HashMap<String, String> maps = new HashMap<>();
                // These form values are fixed. Only the device model, the sample-rate code and the
                // comparison text vary from call to call.
                maps.put("deviceModel", SystemUtils.getPhoneModel() + " " +SystemUtils.getOS());
                maps.put("allowFailTimes", "3");
                maps.put("applicationChannel", "1");
                maps.put("atomServiceBid", "1001");
                maps.put("corder", "-1");
                maps.put("ctype", "1");        // 客户类型 1：普通客户， 2：VIP客户
                maps.put("customerSerialNumber", "-1");
                maps.put("failTimes", "0");
                maps.put("merchantCode", "-1");
                maps.put("nodeBid", "-1");
                maps.put("norder", "-1");
                maps.put("processBid", "-1");
                maps.put("productBid", "-1");
                // Only 8000 Hz maps to code 2; every other rate, 44100 included, is sent as 1.
                maps.put("data[sampleRate]", 8000 == mSimpleRate ? "2" : "1");  // 采样率 1:16000  2:8000
                maps.put("data[codec]", "2");        // codec 1:wav 2:pcm
                maps.put("data[contrastTexts]", compareInfo);        // 语音可能的文本信息

                File file = new File(newAudioName);
                HashMap<String, File> fileMap = null;
                // The file is checked again on the worker thread. If it has gone, the request
                // carries no file part.
                if (file.exists()){
                    fileMap = new HashMap<>();
                    fileMap.put("data[file]", file);
                }

                ApiManager.ocr(mContext, maps, fileMap, new OkHttpUtils.BaseCallback<String>() {
                    @Override
                    public void onFailure(Exception e) {
                        mOnAudioRecordListener.onFailure(ERROR_EXP, e.getMessage());
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(String s) {
                        MsLog.d(TAG, "ASR识别结果==============" + s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A body whose code is 200 passes data.result to onSuccess, so a true
                            // result calls onSuccess(true). Any other code reports ERROR_JSON, and
                            // text that fails to parse reports ERROR_EXP.
                            if (jsonObject.optInt("code") == 200) {
                                JSONObject jsonObjectData = jsonObject.optJSONObject("data");
                                boolean b = jsonObjectData.optBoolean("result");
                                mOnAudioRecordListener.onSuccess(b);
                            } else {
                                mOnAudioRecordListener.onFailure(ERROR_JSON, "json解析错误");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mOnAudioRecordListener.onFailure(ERROR_EXP, e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Builds items 16-bit samples from little-endian byte pairs; data must hold at least 2 * items
     * bytes. For example, bytes 0x34, 0x12 become 0x1234, and 0x00, 0x80 become -32768.
     */
    private short[] byteArray2ShortArray(byte[] data, int items) {
        short[] retVal = new short[items];
        for (int i = 0; i < retVal.length; i++)
            retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

        return retVal;
    }

    /**
     * Returns the peak absolute sample among the bytes read, taken as 16-bit samples, and 0 for a
     * zero-byte read. Math.abs works on the value promoted to int, so -32768 yields 32768.
     */
    private int getVolumeMax(int bufferReadResult, byte[] buffer) {
        int volume = 0;
        short[] v = byteArray2ShortArray(buffer, bufferReadResult / 2);
        if (bufferReadResult > 0) {
            for (int j = 0; j < v.length; j++) {
                if (Math.abs(v[j]) > volume) {
                    volume = Math.abs(v[j]);
                }

            }
        }
        return volume;
    }

    /**
     * Time of the last volume callback. It starts at construction, so the first callback comes at
     * least 100 ms after the object is made.
     */
    private long mVolumeSystemTime = System.currentTimeMillis();

    /**
     * At most one callback per 100 ms, to mOnVolumeChange when one is set.
     */
    private void setVolume(byte[] buffer) {
        if (System.currentTimeMillis() - mVolumeSystemTime < 100) {
            return;
        }
        double volume = calculateVolume(buffer);
        if (mOnVolumeChange != null) {
            mOnVolumeChange.onChange(volume);
        }
        // The timestamp moves forward even when no listener is set, so the 100 ms spacing holds
        // whenever one is added.
        mVolumeSystemTime = System.currentTimeMillis();
    }

    /**
     * Reads the buffer as little-endian 16-bit samples, averages their magnitudes and returns 10 *
     * log10(1 + average). Negative samples are folded by subtracting from 0xffff: 0xFF,0xFF (-1)
     * becomes 0 and 0x00,0x80 becomes 32767. An average of 999 gives 30.0, silence gives 0.0, and
     * an average of 32767 gives about 45.2.
     */
    private double calculateVolume(byte[] buffer) {
        double sumVolume = 0.0;
        double avgVolume = 0.0;
        double volume = 0.0;
        for (int i = 0; i < buffer.length; i += 2) {
            int v1 = buffer[i] & 0xFF;
            int v2 = buffer[i + 1] & 0xFF;
            int temp = v1 + (v2 << 8);
            if (temp >= 0x8000) {
                temp = 0xffff - temp;
            }
            sumVolume += Math.abs(temp);
        }
        avgVolume = sumVolume / (buffer.length / 2);
        volume = Math.log10(1 + avgVolume) * 10;
        return volume;
    }

    /**
     * 这里将数据写入文件，但是并不能播放，因为AudioRecord获得的音频是原始的裸音频，
     * 如果需要播放就必须加入一些格式或者编码的头信息。但是这样的好处就是你可以对音频的 裸数据进行处理，比如你要做一个爱说话的TOM
     * 猫在这里就进行音频的处理，然后重新封装 所以说这样得到的音频比较容易做一些音频的处理。
     */
    private void writeDateTOFile() {
        // new一个byte数组用来存一些字节数据，大小为缓冲区大小
        byte[] audiodata = new byte[bufferSizeInBytes];
        FileOutputStream fos = null;
        int readsize = 0;
        try {
            File file = new File(AudioName);
            // Any file from an earlier capture is deleted so the new capture replaces it. If
            // opening fails, fos stays null; the loop still reads and reports volume but writes
            // nothing.
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (isRecord == true) {
            // Blocks until a buffer's worth is captured. Error codes are negative, and such a
            // buffer is not written.
            readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
            setVolume(audiodata);
            // Only the readsize bytes actually filled are written, so a short read adds no stale
            // bytes.
            if (readsize > 0 && fos != null) {
                try {
                    fos.write(audiodata, 0, readsize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            if (fos != null)
                fos.close();// 关闭写入流
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 这里得到可播放的音频文件
    private void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        // RIFF chunk size, which counts the audio bytes plus the 36 header bytes after the RIFF
        // size field. For example, 88200 audio bytes give 88236.
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = mSimpleRate;
        int channels = getChannelCount();
        // Bytes per second. For example, 16 bits at 44100 Hz mono gives 16 * 44100 * 1 / 8 =
        // 88200.
        long byteRate = getBits() * mSimpleRate * channels / 8;

        byte[] data = new byte[bufferSizeInBytes];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // Sizes come from the raw file, which the writer has already closed, so the header is
            // written once, up front, with the final lengths.
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate, getBits());
            int len;
            // Appends the raw PCM after the header in bufferSizeInBytes chunks, leaving the bytes
            // unchanged.
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 这里提供一个头信息。插入这些信息就可以得到可以播放的文件。
     * 为我为啥插入这44个字节，这个还真没深入研究，不过你随便打开一个wav
     * 音频的文件，可以发现前面的头文件可以说基本一样哦。每种格式的文件都有
     * 自己特有的头文件。
     */
    private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
                                     long totalDataLen, long longSampleRate, int channels, long byteRate,
                                     int bits) throws IOException {
        // Builds the standard 44-byte RIFF/WAVE header for uncompressed PCM, with each multi-byte
        // field in little-endian order. Only the low 32 bits of each length are kept.
        byte[] header = new byte[44];

        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        header[4] = (byte) (totalDataLen & 0xff);// 数据大小
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';// WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        // FMT Chunk
        header[12] = 'f'; // 'fmt '
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';// 过渡字节
        // 数据大小
        header[16] = 16; // 4 bytes: size of 'fmt ' chunk
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        // 编码方式 1为PCM编码格式
        header[20] = 1; // format = 1
        header[21] = 0;
        // 通道数
        header[22] = (byte) channels;
        header[23] = 0;
        // 采样率，每个通道的播放速度
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        // 音频数据传送速率,采样率*通道数*采样深度/8
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // 确定系统一次要处理多少个这样字节的数据，确定缓冲区，通道数*采样位数
        header[32] = (byte) (channels * bits / 8);// block align
        header[33] = 0;
        // 每个样本的数据位数
        header[34] = (byte)bits;// sample hits per
        header[35] = 0;
        // Data chunk
        header[36] = 'd'; // data
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        // Length of the data chunk, which is the raw PCM that follows the header.
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(header, 0, 44);
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Stops capture without uploading; returns once the writer thread has built the WAV file.
        close();
    }


    public void setOnAudioRecordListener(OnAudioRecordListener listener) {
        this.mOnAudioRecordListener = listener;
    }

    public void setOnvVolumeChange(OnVolumeChange listener){
        this.mOnVolumeChange = listener;
    }

    public String getErrorInfo(Context context, int state) {

        switch (state) {
            case SUCCESS:
                return "success";
            case E_NOSDCARD:
                return "没有SD卡，无法存储录音数据";
            case E_STATE_RECODING:
                return "正在录音中，请先停止录音";
            default:
                return "未知错误";
        }
    }

    /**
     * 录音比特
     *
     * @return
     */
    public int getBits() {
        return (mFormat == SINGLE_8_BIT || mFormat == DOUBLE_8_BIT ? 8 : 16);
    }

    /**
     * 通道数量
     *
     * @return
     */
    public int getChannelCount() {
        return (mFormat == SINGLE_8_BIT || mFormat == SINGLE_16_BIT ? 1 : 2);
    }

    /**
     * 通道配置
     *
     * @return
     */
    public int getChannelConfig() {
        return (mFormat == SINGLE_8_BIT || mFormat == SINGLE_16_BIT ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
    }

    /**
     * 编码格式
     *
     * @return
     */
    public int getEncodingFormat() {
        return (mFormat == SINGLE_8_BIT || mFormat == DOUBLE_8_BIT ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * 获取录音文件大小
     * @return
     */
    public long getRecordFileSize() {
        // Returns the WAV file size including its 44-byte header, or -1 while the file does not
        // exist.
        return AudioFileFunc.getFileSize(NewAudioName);
    }
}
