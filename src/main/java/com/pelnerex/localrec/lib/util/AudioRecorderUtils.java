/*
 * Captures 16-bit mono PCM from an AudioRecord on a background thread and routes each buffer to up
 * to two PCM files: a recording file while isRecording is set, and an answer file while isStart is
 * set. Volume figures for the answer stream are handed to an optional listener through a scheduled
 * executor. setStart(false) turns the answer PCM into a WAV file. Call setTTSAudioRecordHelper
 * before init, because the helper decides the audio source and effects. Then call startRecord or
 * startCaptureAudio, and finally stopRecord, which releases the device and shuts the executor
 * down. Gaps in capture are filled with zero bytes so the file length follows elapsed time.
 */
package com.pelnerex.localrec.lib.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.SystemClock;

import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.commonlib.utils.SystemUtils;
import com.pelnerex.ai.commonlib.utils.log.MsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

/**
 * 录音的工具类
 */

public class AudioRecorderUtils {
	private final String TAG = AudioRecorderUtils.class.getSimpleName();
	/**
	 * Sample rate in Hz. The same value drives the recorder, the frame-duration and padding math,
	 * and the WAV header, so all of them must agree.
	 */
	public static int FREQUENCY = 8000;
	private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static int ENCODING_BIT_RATE = AudioFormat.ENCODING_PCM_16BIT;
	private final static int RECORDER_BPP = 16;
	/**
	 * Each 16-bit sample takes two bytes, so a byte count divided by this gives a sample count.
	 */
	private static int BYTES_PER_ELEMENT = 2; // 2 bytes in 16bit format
	/**
	 * Controls whether the capture thread appends to the answer file and reports volume; set only
	 * by setStart.
	 */
	private boolean isStart;

	/**
	 * Carries the latest buffer and read length to the listener on an executor thread, so the
	 * volume math runs off the capture loop.
	 */
	public class VolumeRateRunnable implements Runnable {
		private byte[] data;
		private int readResult;

		private VolumeRateRunnable() {
		}

		/**
		 * With a listener but no data yet, it reports 0 and 0. Otherwise it reports the peak
		 * sample and the dB-like average for the stored buffer.
		 */
		public void run() {
			if (mVolumeRateListener != null) {
				if (data != null) {
					double maxVolum = getMaxVolum(data, readResult);
					double rate = calculateVolume(data);
					mVolumeRateListener.updateVolumeRate(maxVolum, rate);
				} else {
					mVolumeRateListener.updateVolumeRate(0, 0);
				}
			}
		}

		public void setData(byte[] data, int readResult) {
			this.data = data;
			this.readResult = readResult;
		}
	}

	private AudioRecord audioRecord = null;
	/**
	 * Minimum buffer size in bytes reported by AudioRecord. It serves as the read size, the
	 * per-frame length for timing, and the copy chunk for WAV conversion.
	 */
	private int recBufSize = 0;
	private Thread recordingThread = null;
	/**
	 * Volatile because stopRecord clears it from another thread to end the read loop.
	 */
	private volatile boolean isCaptureAudio = false;
	private boolean isRecording;
    private TTSAudioRecordHelper mTTSAudioRecordHelper;
    private AudioEffectHelper mAudioEffectHelper;
	private VolumeRateRunnable mVolumeRateRunnable;
	private VolumeRateListener mVolumeRateListener;
	private ScheduledExecutorService mVolumeRateService = Executors.newScheduledThreadPool(20);

	private long mStartRecordTime;
	private long writeCount;

	public AudioRecorderUtils() {
		recBufSize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL_CONFIG,
				ENCODING_BIT_RATE);
	}

	// 将字节数组转换为short数组的方法
	private short[] byteArray2ShortArray(byte[] data, int items) {
		// Decodes little-endian pairs: the low byte comes first, and the high byte is shifted left
		// by 8.
		short[] retVal = new short[items];
		for (int i = 0; i < retVal.length; i++)
			retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);

		return retVal;
	}

	/**
	 * 得到音量
	 */
	private double calculateVolume(byte[] bytes) {
		double v = 0;
		// 将 buffer 内容取出，进行绝对值求和运算
		for (int i = 0; i < bytes.length; i += 2) {
			int s1 = bytes[i] & 0xFF;
			int s2 = bytes[i + 1] & 0xFF;
			int s = s2 << 8 | s1;
			// Values at or above 32768 are negative samples in two's complement. Subtracting from
			// 65535 turns them into a magnitude.
			if (s >= 32768) {
				s = 65535 - s;
			}
			v += Math.abs(s);

		}
		v = v / (bytes.length / 2);
		// Adding 1 keeps log10 defined for pure silence, which gives 0. For example, a mean
		// magnitude of 99 gives 10*log10(100) = 20.
		return 10 * Math.log10(v + 1);
	}

	/**
	 * 得到最大音量
	 */
	private double getMaxVolum(byte[] data, int readResult) {
		int maxVolume = 0;
		int volume = 0;
		// Only the bytes actually read count. For example, a readResult of 640 gives 320 samples.
		short[] buffRead = byteArray2ShortArray(data, readResult
				/ BYTES_PER_ELEMENT);
		if (readResult > 0) {
			for (int i = 0; i < readResult / BYTES_PER_ELEMENT; ++i) {
				volume = Math.abs(buffRead[i]);
				if (volume > maxVolume)
					maxVolume = Math.abs(volume);
			}
		}
		return maxVolume;
	}

	public interface VolumeRateListener {
		void updateVolumeRate(double voiceValue, double voiceValueRate);
	}

	/**
	 * 获取音量信息
	 */
	private void setVolumRate(byte[] data, int readResult) {
		if (mVolumeRateListener != null) {
			// One shared runnable is overwritten and rescheduled 100 ms later. The array passed in
			// is the loop's reused read buffer, so the figures reflect its contents when the task
			// runs.
			mVolumeRateRunnable.setData(data, readResult);
			mVolumeRateService.schedule(mVolumeRateRunnable, 100,
					TimeUnit.MILLISECONDS);
		}
	}

	/*
	 * 不断的从设备麦中读取数据output到文件中
	 */
	private void writeAudioDataToFile() {
		if (mTTSAudioRecordHelper != null) {
			mTTSAudioRecordHelper.setRecordSample(FREQUENCY); //设置音频采样率
		}

		byte data[] = new byte[recBufSize];
		// 每一帧数据的时长(ms)
		final long frameTime = recBufSize * 1000 / (FREQUENCY * 2);
		String fileName = MsFileUtils.getAudioPcmFilePath();
		String answerFileName = MsFileUtils.getAudioAnswerPcmFilePath();
		FileOutputStream os = null, answerOs = null;

		try {
			long delay = 0;
			long lastAudioSysTime = System.currentTimeMillis();
			// 是否是需要按录音时长补充空白数据的特殊适配机型
			boolean specialAdaptationModel = SystemUtils.isSpecialAdaptationModel();
			MsLog.i(TAG, "writeAudioDataToFile isRectification:" + specialAdaptationModel + ",os:"+ SystemUtils.getOS() + ",model:"+SystemUtils.getPhoneModel() + ",recBufSize:" + recBufSize + ",FREQUENCY:" + FREQUENCY + ",timePerFrame:" + frameTime);
			// Runs until stopRecord clears isCaptureAudio. The isRecording and isStart flags are
			// read on every iteration, so callers can switch files while capture continues.
			while (isCaptureAudio) {
				long startTime = SystemClock.uptimeMillis();

				// read会阻塞
				int read = audioRecord.read(data, 0, recBufSize);
				long consumeTime = SystemClock.uptimeMillis() - startTime; // 耗时

				// Error codes skip the frame.
				if (read < 0) {
					continue;
				}

				// 单帧写入失败只记录日志，继续采集
				try {
					if (isRecording) {
						// The first recording frame opens the file with truncation and restarts
						// the byte count and start time used by the model correction.
						if (os == null) {
							os = new FileOutputStream(fileName, false);
							writeCount = 0;
							mStartRecordTime = System.currentTimeMillis();
						} else if (specialAdaptationModel) { // 特殊适配机型
	                        long currTime = System.currentTimeMillis();
							// Compares the expected byte count for the elapsed time with
							// writeCount at most about once a second.
							if (currTime - lastAudioSysTime > 1000) { // 每1s按录音时长校正一次
								lastAudioSysTime = System.currentTimeMillis();
								long toBeSize = MsFileUtils.getToBeSize(mStartRecordTime, FREQUENCY);

								// When the file is behind, zero bytes equal to the shortfall are
								// written first to catch it up.
								if (toBeSize > writeCount) {
									int delayLength = (int) (toBeSize - writeCount);
									delay += delayLength;
									byte[] result;
									MsLog.d(TAG, "writeAudioDataToFile toBeSize:" + toBeSize + ",writeCount:" + writeCount + ",currLen:" + (toBeSize + recBufSize) + ",consume:" + consumeTime + ",delayLength:" + delayLength + ",allDelayLength:" + delay + ",dataLen:" + recBufSize);
									result = new byte[delayLength];
									writeAudioFile(os, result);

								} else if (toBeSize + recBufSize < writeCount){ // 防止数据写入太多
									MsLog.e(TAG, "writeAudioDataToFile toBeSize:" + toBeSize + ",writeCount:" + writeCount + ",currLen:" + (toBeSize + recBufSize));
									// When the file is more than one buffer ahead, this continue
									// drops the whole frame. That also skips the answer-file write
									// and the volume report for this frame.
									continue;

								}
							}
						} else {
							// A read that took more than two frame durations is treated as a stall
							// and padded with silence. For example, with frameTime 40 and
							// consumeTime 100: (100-40)*16000/1000 = 960 bytes.
							if (consumeTime > frameTime * 2) {
								MsLog.i(TAG, "read:" + read + " ,consume:" + consumeTime);
								long delayLength = (consumeTime - frameTime) * FREQUENCY * 2 / 1000;
								// Dividing by 2 and then multiplying by 2 rounds down to an even
								// count, so sample boundaries stay aligned.
								byte[] result = new byte[(int) (delayLength / 2 * 2)];
								os.write(result);
								if (mTTSAudioRecordHelper != null) {
									mTTSAudioRecordHelper.writeEmptyAudio(result.length); //同步写入空白音频(静音帧)到缓存
								}
							}
						}
						if (!specialAdaptationModel) {
							os.write(data, 0, read);
							if (mTTSAudioRecordHelper != null) {
								mTTSAudioRecordHelper.writeEmptyAudio(read);
							}
						} else {
							// Goes through writeAudioFile so that writeCount, which the
							// once-a-second correction relies on, includes this frame. The plain
							// path does not update writeCount.
							writeAudioFile(os, Arrays.copyOf(data, read));
						}
					} else {
						if (os != null) {
							// Closing the stream means the next recording frame opens the file
							// again with truncation.
							os.close();
							os = null;
						}
					}

					if (isStart) { // 保存答案音
						setVolumRate(data, read);
						if (answerOs == null) {
							// Opened with truncation the first time isStart is seen, so each
							// answer session begins with an empty file.
							answerOs = new FileOutputStream(answerFileName, false);
						}
						answerOs.write(data, 0, read);
					} else {
						if (answerOs != null) {
							answerOs.close();
							answerOs = null;
						}
					}
				} catch (IOException e1) {
					MsLog.e(TAG, "writeAudioDataToFile fail:" + e1.getMessage());
				}
			}

			if (os != null) {
				os.close();
			}
			if (answerOs != null) {
				answerOs.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeAudioFile(FileOutputStream os, byte[] result) {
		try {
			os.write(result);
			if (mTTSAudioRecordHelper != null) {
				mTTSAudioRecordHelper.writeEmptyAudio(result.length); //同步写入音频长度到缓存
			}
			// Counts only bytes actually written. A failed write leaves the counter unchanged.
			writeCount += result.length;
		} catch (IOException e) {
			MsLog.e(TAG, "writeAudioDataToFile writeAudioFile fail:" + e.getMessage());
		}
	}

	/*
	 * 这里思路是创建一个wav文件，然后把源文件的内容copy到wav文件。
	 * 由于PCM格式是直接存储的未压缩的音屏数据，所以直接copy到另外一个文件就可以了。
	 * 1.先写wav头
	 * 2。把源文件copy过去。
	 */
	public void copyWaveFile(String inFilename, String outFilename) {
		// A missing input file produces no output and reports nothing.
		if (!new File(inFilename).exists()) {
			return;
		}
		FileInputStream in = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// The RIFF size field excludes the first 8 header bytes: 44 - 8 = 36, plus the data
		// length.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = FREQUENCY;
		int channels = 1;
		// At 8000 Hz mono 16-bit: 16*8000*1/8 = 16000 bytes per second.
		long byteRate = RECORDER_BPP * FREQUENCY * channels / 8;
		byte[] data = new byte[recBufSize];

		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);
			// The data length is taken from the PCM file size before copying, and the header is
			// written before any data.
			totalAudioLen = in.getChannel().size();
			totalDataLen = totalAudioLen + 36;
			WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
					longSampleRate, channels, byteRate);
			int len;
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

	private void WriteWaveFileHeader(FileOutputStream out, long totalAudioLen,
									long totalDataLen, long longSampleRate, int channels, long byteRate)
			throws IOException {
		// Builds the standard 44-byte PCM WAV header, with every multi-byte field stored
		// little-endian.
		byte[] header = new byte[44];
		header[0] = 'R'; // RIFF
		header[1] = 'I';
		header[2] = 'F';
		header[3] = 'F';
		header[4] = (byte) (totalDataLen & 0xff); // 数据大小
		header[5] = (byte) ((totalDataLen >> 8) & 0xff);
		header[6] = (byte) ((totalDataLen >> 16) & 0xff);
		header[7] = (byte) ((totalDataLen >> 24) & 0xff);
		header[8] = 'W'; // WAVE
		header[9] = 'A';
		header[10] = 'V';
		header[11] = 'E';
		header[12] = 'f'; // 'fmt ' chunk
		header[13] = 'm';
		header[14] = 't';
		header[15] = ' ';
		header[16] = 16; // 4 bytes: size of 'fmt ' chunk
		header[17] = 0;
		header[18] = 0;
		header[19] = 0;
		header[20] = 1; // format = 1，表示Pcm编码
		header[21] = 0;
		header[22] = (byte) channels;// 通道数
		header[23] = 0;
		header[24] = (byte) (longSampleRate & 0xff);// 采样率，每个通道的播放速度
		header[25] = (byte) ((longSampleRate >> 8) & 0xff);
		header[26] = (byte) ((longSampleRate >> 16) & 0xff);
		header[27] = (byte) ((longSampleRate >> 24) & 0xff);
		header[28] = (byte) (byteRate & 0xff);// 音频数据传送速率,采样率*通道数*采样深度/8
		header[29] = (byte) ((byteRate >> 8) & 0xff);
		header[30] = (byte) ((byteRate >> 16) & 0xff);
		header[31] = (byte) ((byteRate >> 24) & 0xff);
		// Block align is bytes per sample frame: one channel times 16 bits divided by 8 gives 2.
		header[32] = (byte) (1 * 16 / 8); // block align
		header[33] = 0;
		header[34] = RECORDER_BPP; // bits per sample
		header[35] = 0;
		header[36] = 'd';
		header[37] = 'a';
		header[38] = 't';
		header[39] = 'a';
		header[40] = (byte) (totalAudioLen & 0xff);// 音频数据的大小
		header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
		header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
		header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
		out.write(header, 0, 44);
	}

	public void init() {
		if (mTTSAudioRecordHelper != null) {
			// With a helper, it uses the voice-communication source and enables echo cancellation
			// and noise suppression on this recorder's session. The session id is also shared with
			// the helper.
			audioRecord = new AudioRecord(AudioSource.VOICE_COMMUNICATION, FREQUENCY, CHANNEL_CONFIG,
					ENCODING_BIT_RATE, recBufSize);
			mTTSAudioRecordHelper.setAudioRecordSessionId(audioRecord.getAudioSessionId());
			mAudioEffectHelper = new AudioEffectHelper(); // 增加NS、AEC
			mAudioEffectHelper.setAEC(true);
			mAudioEffectHelper.setNS(true);
			mAudioEffectHelper.enable(audioRecord.getAudioSessionId());
		} else {
			MsLog.i(TAG, "audioRecord init(), ttsAudioRecord is null!");
			audioRecord = new AudioRecord(AudioSource.MIC, FREQUENCY, CHANNEL_CONFIG,
					ENCODING_BIT_RATE, recBufSize);
		}

        // init时删除pcm文件
        File pcmFile = new File(MsFileUtils.getAudioPcmFilePath());
        if (pcmFile.exists()) {
            pcmFile.delete();
        }
    }

	public boolean isRecording() {
		if (audioRecord == null) {
			return false;
		}
		MsLog.i(TAG, "doublerecode_info audio recode status:" + isRecording + " , " + audioRecord.getRecordingState());
		// True only when the flag is set and the device reports it is actually recording.
		return isRecording && (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
	}

    public void setStart(boolean isStart) {
        setStart(isStart, null);
    }

	public void setStart(boolean isStart, VolumeRateListener mVolumeRateListener) {
		this.mVolumeRateListener = mVolumeRateListener;
		// Starting only clears any previous answer PCM; the capture thread creates a new file on
		// its next frame.
		if (isStart) {
			File pcmAnswerFile = new File(MsFileUtils.getAudioAnswerPcmFilePath());
			if (pcmAnswerFile.exists()) {
				pcmAnswerFile.delete();
			}

		} else {
			// Clears the flag before conversion so the capture thread stops appending and closes
			// its answer stream.
			this.isStart = isStart;
			copyWaveFile(MsFileUtils.getAudioAnswerPcmFilePath(),
					MsFileUtils.getAudioAnswerWavFilePath());
			// 答案音写入完毕后删掉PCM文件
			File pcmAnswerFile = new File(MsFileUtils.getAudioAnswerPcmFilePath());
			if (pcmAnswerFile.exists()) {
				pcmAnswerFile.delete();
				try {
					// An empty answer PCM file is left behind after conversion.
					pcmAnswerFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		this.isStart = isStart;
	}

	// 采集音频
	public void startCaptureAudio(boolean isRecording) {
		// Repeated calls while capturing are ignored. audioRecord must already be initialised,
		// which startRecord guarantees through init.
		if (isCaptureAudio) {
			MsLog.e(TAG, "startCaptureAudio 正在录音");
			return;
		}

		audioRecord.startRecording();
		isCaptureAudio = true;
		this.isRecording = isRecording;
		MsLog.d(TAG, "startCaptureAudio status:" + audioRecord.getRecordingState());
		// 从录音设备读取数据写入到输出流
		if (mVolumeRateService.isShutdown()) {
			// stopRecord shuts the executor down, so a fresh pool is needed for every new capture
			// session.
			mVolumeRateService = Executors.newScheduledThreadPool(20);
		}
		mVolumeRateRunnable = new VolumeRateRunnable();
		recordingThread = new Thread(new Runnable() {
			public void run() {
                writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();


		mStartRecordTime = System.currentTimeMillis();
	}

	// 录音：isRecording:ture为原音答案音都录，否则只录答案音
	public void startRecord(boolean isRecording) {
		if (audioRecord == null) {
			init();
		}
		this.isRecording = isRecording;
		if (isCaptureAudio) {
			// While capture is running, only the flag changes. The old recording PCM is deleted so
			// the thread's next open starts a new file.
			if (isRecording) {
				File file = new File(MsFileUtils.getAudioPcmFilePath());
				if (file.exists()) {
					file.delete();
				}
			}
		} else {
			startCaptureAudio(isRecording);
		}
	}

	public void stopRecord() {
        try {
            // 释放资源
            if (null != audioRecord) {
                // Clearing the flag before stop lets the read loop end once its current blocking
                // read returns.
                isCaptureAudio = false;
                audioRecord.stop();
                audioRecord.release();// 释放资源
                audioRecord = null;
                recordingThread = null;
            }
            if (mAudioEffectHelper != null) {
                mAudioEffectHelper.release();
                mAudioEffectHelper = null;
            }
            if (mVolumeRateService != null) {
                // shutdownNow drops any pending volume callbacks. The listener is cleared so no
                // late update reaches it.
                mVolumeRateService.shutdownNow();
                mVolumeRateRunnable = null;
                mVolumeRateListener = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
	}

	public boolean isCaptureAudio() {
		return isCaptureAudio;
	}

	public boolean isStart() {
		return isStart;
	}

	public void setTTSAudioRecordHelper(TTSAudioRecordHelper ttsAudioRecord) {
		this.mTTSAudioRecordHelper = ttsAudioRecord;
	}
}
