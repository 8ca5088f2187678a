/*
 * Keeps a PCM file of speech output aligned byte for byte with a parallel recording. While no
 * speech plays, zero bytes are padded in to match recording progress, and speech audio is appended
 * behind a short silent lead-in. start opens the file and resets the counters, writeEmptyAudio is
 * fed per recording chunk, writeTTS per speech chunk, maybeInterrupt rewinds after cut-off speech,
 * and stop closes the file. recordWritedCount and ttsWirtedCount are byte positions at the TTS
 * sample rate.
 */
package com.pelnerex.ai.commonlib.utils;

import android.util.Log;

import com.pelnerex.ai.commonlib.config.ChatConfig;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TTSAudioRecordHelper {
  private static final String TAG = "TTSAudioRecordHelper";
  // tts采样率与录音采样率之比
  private double sampleRate = 1;
  private RandomAccessFile raf;
  private long recordWritedCount;
  private long ttsWirtedCount;
  private int recordSample;
  private int ttsSample;
  private boolean isStartTTS;
  private int audioRecordSessionId = -1;

  public TTSAudioRecordHelper() {
    // An apiAudioSampleRate of "1" selects 8000 Hz; any other value selects 16000 Hz.
    if ("1".equals(ChatConfig.apiAudioSampleRate)) {
      this.ttsSample = 8000;
    } else {
      this.ttsSample = 16000;
    }
  }

  public synchronized void maybeInterrupt() {
    Log.d(TAG, "maybeInterrupt, isStartTTS:" + isStartTTS);
    if (!isStartTTS) {
      return;
    }
    isStartTTS = false;
    try {
      // Byte count ttsSample*2*0.05 rounded down to even, giving 1600 at 16000 Hz and 800 at 8000
      // Hz. If the file has been written beyond recordWritedCount plus that margin, later writes
      // start there and overwrite the tail of the speech. The file length is not shortened.
      int d = (int) (ttsSample * 2 * 0.05) / 2 * 2;
      long position = recordWritedCount + d;
      if (raf != null && position < raf.getFilePointer()) {
        ttsWirtedCount = position;
        raf.seek(ttsWirtedCount);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void setRecordSample(int sample) {
    recordSample = sample;
    // Ratio used by writeEmptyAudio to convert recorded byte counts into TTS bytes, for example
    // 16000/32000 = 0.5.
    sampleRate = ttsSample * 1.0 / recordSample;
    Log.i(
        TAG,
        "setRecordSample: sampleRate:"
            + sampleRate
            + ", recordSample:"
            + recordSample
            + ", ttsSample:"
            + ttsSample);
  }

  public synchronized void setStartTTS(boolean startTTS) {
    Log.i(TAG, "setStartTTS:" + startTTS);
    this.isStartTTS = startTTS;
  }

  public synchronized void start() {
    Log.i(TAG, "start.");
    if (raf != null) {
      stop();
    }
    ttsWirtedCount = 0;
    recordWritedCount = 0;
    isStartTTS = false;
    try {
      raf = new RandomAccessFile(MsFileUtils.getTTSAudioPcmFilePath(), "rw");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public synchronized void stop() {
    Log.i(TAG, "stop.");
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
   * 按录音进度补写静音数据，使tts文件与录音长度保持一致
   */
  public synchronized void writeEmptyAudio(int nativeLatency) {
    // Recording progress always advances, even during speech, so that padding resumes at the right
    // place afterwards. Counts are rounded down to even: with ratio 0.5, nativeLatency 961 gives
    // 480.5, which is cast to 480; with the default ratio 1, 1001 adds 1000.
    int datas = (int) (nativeLatency * sampleRate) / 2 * 2;
    recordWritedCount += datas;
    if (isStartTTS) {
      return;
    }
    if (ttsWirtedCount > recordWritedCount) {
      // tts写入已超过录音进度
      Log.w(
          TAG,
          "writeEmptyAudio, ttsWirtedCount:"
              + ttsWirtedCount
              + ", recordWritedCount:"
              + recordWritedCount);
      return;
    }
    int length = (int) (recordWritedCount - ttsWirtedCount);
    if (length > 0) {
      try {
        if (raf != null) {
          ttsWirtedCount += length;
          byte[] datasd = new byte[length];
          raf.write(datasd);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public synchronized void writeTTS(byte[] buffer, int offset, int count) {
    if (!isStartTTS) {
      isStartTTS = true;
      // The first chunk of a speech run is preceded by ttsSample*2*0.15 zero bytes, rounded down
      // to even: 4800 at 16000 Hz and 2400 at 8000 Hz.
      int delayLength = (int) (ttsSample * 2 * 0.15) / 2 * 2;
      Log.i(TAG, "writeTTS, delayLength:" + delayLength);
      try {
        if (raf != null) {
          ttsWirtedCount += delayLength;
          raf.write(new byte[delayLength]);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    try {
      if (raf != null) {
        ttsWirtedCount += count;
        raf.write(buffer, offset, count);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public int getAudioRecordSessionId() {
    return audioRecordSessionId;
  }

  public synchronized boolean isStartTTS() {
    return isStartTTS;
  }

  public void setAudioRecordSessionId(int audioRecordSessionId) {
    this.audioRecordSessionId = audioRecordSessionId;
  }
}
