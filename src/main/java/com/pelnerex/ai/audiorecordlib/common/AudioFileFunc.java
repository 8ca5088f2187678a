/*
 * Resolves file paths in the root of external storage and prepares files for the recorder. Each
 * path getter returns an empty string when storage is not mounted, checkFile creates a missing
 * file, and getFileSize reports -1 for an absent file.
 */
package com.pelnerex.ai.audiorecordlib.common;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class AudioFileFunc {

	private static final String AUDIO_WAV_FILENAME = "ly.wav";
	private static final String AUDIO_RAW_FILENAME = "ly.pcm";
	public static final String AUDIO_AMR_FILENAME = "ly.amr";

	public static final int AUDIO_INPUT = 0X01;
	public static final int AUDIO_SAMPLE_RATE = 44100;  //44.1KHz,普遍使用的频率

	public static boolean isSdcardExit() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	public static String getWavFilePath(String name) {
		String path = "";
		if (isSdcardExit()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
		}
		return path;
	}
	public static String getAMRFilePath() {
		String path = "";
		if (isSdcardExit()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + AUDIO_AMR_FILENAME;
		}
		return path;
	}

	public static String getPcmFilePath(String name) {
		String path = "";
		if (isSdcardExit()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
		}
		return path;
	}

	/**
	 * Returns true when the file exists or the create call throws nothing. Returns false for an
	 * empty path or on any exception.
	 */
	public static boolean checkFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		try {
			File file = new File(path);
			if (file.exists()) {
				return true;
			} else {
				file.createNewFile();
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns -1 for a missing file, so 0 means an existing empty file.
	 */
	static public long getFileSize(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return -1;
		} else {
			return file.length();
		}
	}
}
