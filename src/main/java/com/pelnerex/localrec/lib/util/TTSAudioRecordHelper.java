/*
 * Keeps a raw TTS PCM file aligned byte for byte with a running recording, filling it with zeros
 * wherever no TTS is playing. start opens the file and zeros the counters, and stop closes it.
 * writeEmptyAudio is fed each recorded chunk and advances recordWritedCount, while writeTTS
 * appends the played TTS bytes after a leading silence. maybeInterrupt pulls the write position
 * back when playback is cut off. Both counters are in TTS-file bytes, with recording lengths
 * converted through sampleRate, and the methods that touch them are synchronized so they stay
 * consistent between callers.
 */
package com.pelnerex.localrec.lib.util;

import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;
import com.pelnerex.localrec.lib.model.TTSBean;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 录制tts时，控制ttsPCM文件和录音PCM文件做到同步
 */
public class TTSAudioRecordHelper {

    private static final String TAG = "TTSAudioRecordHelper";

    /**
     * TTS文件的指针
     */
    private RandomAccessFile raf;
    /**
     * 视屏开始的时间
     */
    private long mStartRecordTime;
    /**
     * TTS文件写入的大小
     */
    private long ttsWirtedCount;
    /**
     * 录音文件写入的大小
     */
    private long recordWritedCount;
    /**
     * 当前是否播放TTS
     */
    private boolean isStartTTS;

    /**
     * Ratio of the TTS sample rate to the recording sample rate; it stays 1.0, so lengths pass
     * through unscaled, until setRecordSample is called.
     */
    private double sampleRate = 1.0f;

    private int audioRecordSessionId = -1;
    /**
     * 录音文件采样率
     */
    private int recordSample;
    /**
     * tts的PCM采样率
     */
    private int ttsSample = TTSBean.sCurrentTTSSample;

    /**
     * 是否是特殊适配的机型
     */
    public boolean isSpecialAdaptation = false;

    /**
     * 打断播放
     */
    public synchronized void maybeInterrupt() {
        // Acts only while a TTS run is in progress, and ends the run so the next writeTTS starts a
        // new one with its leading silence.
        MsLog.d(TAG, "maybeInterrupt, isStartTTS:" + isStartTTS);
        if (isStartTTS) { // 打断前，播放了tts
            isStartTTS = false;
            try {
                // 在录音已写入的长度之后保留50毫秒的尾巴
                int tailLength = (int) (ttsSample * 2 * 0.05);
                // Keeps the tail on a two-byte sample boundary: at 16000 Hz the tail is 1600
                // bytes, while at 22050 Hz it is 2205, rounded down to 2204.
                tailLength = tailLength / 2 * 2;
                long toWriteLength = recordWritedCount + tailLength;
                // The pointer only ever moves backward here, so later writes overwrite the
                // discarded TTS bytes; seek does not shorten the file itself.
                if (raf != null && toWriteLength < raf.getFilePointer()) { //将ttsWirtedCount 和 指针定位到 recordWritedCount的50毫秒后
                    ttsWirtedCount = toWriteLength;
                    raf.seek(ttsWirtedCount);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置录音文件采样率，不同机型可能不一样
     */
    public void setRecordSample(int recordSample) {
        // For example, a 16000 Hz TTS sample and a 48000 Hz recording give a ratio of about 0.333,
        // so a 3840-byte recorded chunk maps to 1280 TTS bytes.
        this.recordSample = recordSample;
        sampleRate = ttsSample * 1.0 / recordSample;
        MsLog.i(TAG, "setRecordSample: sampleRate:" + sampleRate + ", recordSample:" + recordSample + ", ttsSample:" + ttsSample);
    }

    /**
     * 设置是否开始播放TTS
     */
    public synchronized void setStartTTS(boolean startTTS) {
        MsLog.i(TAG, "setStartTTS:" + startTTS);
        isStartTTS = startTTS;
    }

    /**
     * 录音文件启动message时调用
     */
    public synchronized void start() {
        MsLog.i(TAG, "start.");
        // Calling start while a file is open runs stop first. If opening fails, raf stays null and
        // every later write is skipped, while recordWritedCount still advances.
        if (raf != null) {
            stop();
        }
        isSpecialAdaptation = SystemUtils.isSpecialAdaptationModel();
        // 录音开始时间和 TTS文件都置0
        mStartRecordTime = System.currentTimeMillis();
        ttsWirtedCount = 0;
        recordWritedCount = 0;
        isStartTTS = false;
        try {
            raf = new RandomAccessFile(MsFileUtils.getTTSAudioPcmFilePath(), "rw");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录音文件结束message时调用
     */
    public synchronized void stop() {
        MsLog.i(TAG, "stop.");
        ttsWirtedCount = 0;
        recordWritedCount = 0;
        isStartTTS = false;
        try {
            if (raf != null) {
                raf.close();
                raf = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入空白数据
     *
     * @param length 需要写入数据的长度
     */
    public synchronized void writeEmptyAudio(int length) {

        // 按TTS与录音的采样率比例换算长度
        length = (int) (length * sampleRate);
        // Keeps lengths on two-byte sample boundaries: 1000 recorded bytes at a ratio of 0.333
        // become 333, then 332.
        length = length / 2 * 2;    //保证采样点为偶数
        int emptyLength = length;
        // The recording count advances even during TTS, so it keeps tracking the recording's
        // timeline while the TTS file receives real audio.
        recordWritedCount += length;
        // While TTS is playing, no silence is written, because writeTTS supplies the bytes.
        if (isStartTTS) {
            return;
        }
        //写入空白处理
        if (isSpecialAdaptation) {
            // On special models the scaled chunk is appended as it is, without comparing the two
            // counts.
            try {
                if (raf != null) {
                    ttsWirtedCount += emptyLength;
                    raf.write(new byte[(int) emptyLength]);
                }
            } catch (Exception e) {
                MsLog.e(TAG, "writeEmpty fail:" + e.getMessage());
            }
        } else {
            // Otherwise the gap is closed exactly: with the recording at 9600 and TTS at 6400,
            // 3200 zero bytes are written. If TTS is already ahead, nothing is written and the
            // recording count catches up over later calls.
            if (ttsWirtedCount > recordWritedCount) { //TTS文件写入的数据已比录音长
                MsLog.i(TAG, "writeEmptyAudio, ttsWirtedCount:" + ttsWirtedCount + ", recordWritedCount:" + recordWritedCount);
            } else { // 录音文件比较长，TTS文件要补齐
                emptyLength = (int) (recordWritedCount - ttsWirtedCount);
                if (emptyLength > 0) {
                    try {
                        if (raf != null) {
                            ttsWirtedCount += emptyLength;
                            raf.write(new byte[(int) emptyLength]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 写入TTS文件
     */
    public synchronized void writeTTS(byte[] data, int offset, int length) {
        // The first chunk of a run sets isStartTTS and writes leading silence before the data.
        if (!isStartTTS) {
            isStartTTS = true;
            if (isSpecialAdaptation) {
                // 根据开始录音的时间和当前tts的采样率，计算出toBeSize值
                long toBeSize = MsFileUtils.getToBeSize(mStartRecordTime, ttsSample);
                // On special models the target size comes from the recording start time and the
                // TTS sample rate, and only the shortfall is padded; if TTS is already at or past
                // the target, nothing is added.
                if (toBeSize > ttsWirtedCount) {// toBeSize - ttsWirtedCount数字表示，需要写入TTS空白数据的长度。
                    int length2 = (int) (toBeSize - ttsWirtedCount);
                    MsLog.i(TAG, "writeTTSData(), ttsToBeSize:" + toBeSize + ",ttsWritedCount:" + ttsWirtedCount + ",add:" + length2);
                    try {
                        if (raf != null) {
                            ttsWirtedCount += length2;
                            raf.write(new byte[(int) length2]);
                        }
                    } catch (Exception e) {
                        MsLog.e(TAG, "writeTTSData() rectification fail:" + e.getMessage());
                    }
                }
            } else {
                // 写入最开始一段150毫秒的空白数据
                int delayLength = (int) (ttsSample * 2 * 0.15);
                // 150 ms at 16000 Hz with two bytes per sample is 4800 bytes, which is already
                // even.
                delayLength = delayLength / 2 * 2;
                MsLog.i(TAG, "writeTTS, delayLength:" + delayLength);
                try {
                    if (raf != null) {
                        ttsWirtedCount += delayLength;
                        raf.write(new byte[(int) delayLength]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (raf != null) {
                // Data bytes are counted only when the file is open, the same as on the silence
                // paths.
                ttsWirtedCount += length;
                // 这里才是正常的写入音频数据
                raf.write(data, offset, length);
            }
        } catch (Exception e) {
            MsLog.e(TAG, "writeTTSData() fail:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setAudioRecordSessionId(int id) {
        // Only stored here; it reads -1 until set.
        this.audioRecordSessionId = id;
    }

    public int getAudioRecordSessionId() {
        return audioRecordSessionId;
    }

    public synchronized boolean isStartTTS() {
        return isStartTTS;
    }
}
