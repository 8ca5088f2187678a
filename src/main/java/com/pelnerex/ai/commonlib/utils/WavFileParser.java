/*
 * Reads a PCM WAV header once in the constructor and records channel mode, sample rate, bit depth,
 * duration and the offset where sample data begins. Afterwards nextAudio streams raw sample bytes
 * from that offset through its own lazily opened file handle, and release closes it. Parse
 * problems other than a missing file are caught and only clear isParserSuccessed, so callers must
 * check that flag before reading.
 */
package com.pelnerex.ai.commonlib.utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavFileParser {
	private static final String TAG = "WavFileParser";
	/**
	 * RandomAccessFile reads big-endian, so these chunk ids are compared as raw ints without byte
	 * reversal.
	 */
	private static final int WAVE_INT = 0x57415645;       // "WAVE"
	private static final int DATA_INT = 0x64617461;     // "data"

	private boolean isMono;
	private int mAudioSample;
	/**
	 * 音频的颗粒度
	 */
	private int mAudioBit;

	private File mWavFile;
	private RandomAccessFile mRaf;
	private boolean isParserSuccessed;
	/**
	 * 这里是默认的Wav头文件字数，同时标识正常的文件头的跳过长度
	 */
	private int wavHeadLength = 44;

	/**
	 * Duration in milliseconds, left at 0 when no data chunk is found.
	 */
	private long mDuration;

	/**
	 * Only a missing file throws. Every other check throws inside the try block and ends in the
	 * catch, which marks the parse as failed.
	 */
	public WavFileParser (File wavFile) {
		if (!wavFile.exists()) {
			throw new IllegalArgumentException("The wav file is not exist.");
		}

		RandomAccessFile raf = null;
		try {
			//先记录文件的总长度，用来计算目前的长度是否有问题，因为我们要直接读取data
			long fileLength = wavFile.length();
			raf = new RandomAccessFile(wavFile, "r");
			raf.seek(8); //表明是不是WAV文件
			if (WAVE_INT != raf.readInt()) throw new IllegalArgumentException("This is not a WAV file.");

			raf.seek(16);//读取fmt总长度
			// WAV numeric fields are little-endian, so each multi-byte value read here is
			// byte-reversed.
			int subChunkSize = Integer.reverseBytes(raf.readInt());

			raf.seek(20);//验证是否是pcm编码（小端序的1按大端读取为0x100）
			if (0x100 != raf.readShort()) throw new IllegalArgumentException("This is not pcm encode.");

			raf.seek(22);//是否是单通道音频
			// 0x100 is a channel count of 1 read big-endian. Any other count is treated as two
			// channels in the duration formula.
			isMono = raf.readShort() == 0x100;

			raf.seek(24);//采样率
			mAudioSample = Integer.reverseBytes(raf.readInt());
			raf.seek(34);//音位
			mAudioBit = Short.reverseBytes(raf.readShort());

			//data段的长度
			int dataSize = -1;
			boolean hasFindData = false;
			//按照规范，接下来桥读取data块，先读取data块
			int curFindIndex = 0;
			// Scanning starts right after the fmt chunk (fmt body at 20 plus its size). For a
			// 16-byte fmt chunk the first probe is at 36. An unknown chunk is skipped by 8 plus
			// its declared size, so a 26-byte chunk moves the next probe to 70.
			while (20 + subChunkSize + curFindIndex < fileLength) {
				long needFindIndex = 20 + subChunkSize + curFindIndex;
				raf.seek(needFindIndex);
				int curInt = raf.readInt();
				if (DATA_INT == curInt) {
					hasFindData = true;
					break;
				} else {
					Log.w(TAG, "It is not data, has other extra? :" + curInt);
					//这里先读取4位，然后再跳过4位长度
					int skipCount = 8;
					//跳过需要wav头文件需要的长度
					curFindIndex += skipCount + Integer.reverseBytes(raf.readInt());
				}
			}
			//找到data块后读取其长度并计算时长
			if (hasFindData) {
				// The pointer sits just after the "data" id, so reading the size leaves it at the
				// first sample. A standard header gives 44.
				dataSize = Integer.reverseBytes(raf.readInt());
				wavHeadLength = (int) raf.getFilePointer();
				// Example: 32000 data bytes at 16000 Hz, 16-bit mono gives 32000*1000/(16000*2*1)
				// = 1000 ms.
				mDuration = dataSize * 1000L / (mAudioSample * (mAudioBit / 8) * (isMono ? 1 : 2));
			}
			raf.close();
			mWavFile = wavFile;

			Log.i(TAG, "isMono:" + isMono + ", mAudioSample:" + mAudioSample + ", mAudioBit:" + mAudioBit + ", mDuration:" + mDuration + ", wavHeadLength:" + wavHeadLength);

			// The parse fails when no data chunk was found, or when header plus declared data
			// would run past the end of the file.
			if (dataSize < 0 || (fileLength - dataSize) < wavHeadLength) {
				Log.e("MAXF-WAV-PARSER", "fileLength not enough! ==> fileLength:" + fileLength + " ,dataSize:" + dataSize);
				isParserSuccessed = false;
			} else {
				//到这里是成功的
				isParserSuccessed = true;
			}
		} catch (Exception e) {
			//出现异常的话这个文件就不要用了
			e.printStackTrace();
			isParserSuccessed = false;
			if (null != raf) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * The first call opens a separate handle positioned at the data offset. It returns the bytes
	 * read, -1 at end of file, or 0 after an exception.
	 */
	public int nextAudio (byte[] buffer) {
		try {
			if (null == mRaf) {
				mRaf = new RandomAccessFile(mWavFile, "r");
				mRaf.seek(wavHeadLength);
			}
			return mRaf.read(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Nulling the handle means a later nextAudio reopens the file and restarts at the first
	 * sample.
	 */
	public void release () {
		if (null != mRaf) {
			try {
				mRaf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mRaf = null;
		}
	}

	public int getAudioBit () {
		return mAudioBit;
	}

	public int getAudioSample () {
		return mAudioSample;
	}

	public boolean isMono () {
		return isMono;
	}

	public long getDuration () {
		return mDuration;
	}

	public boolean isParserSuccessed () {
		return isParserSuccessed;
	}
}
