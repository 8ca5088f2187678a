package com.pelnerex.ai.sdk.logger;

import android.util.Log;

/**
 * The SDK parts' log: tagged debug and error lines (the same API as localrec's net.MyLog).
 */
public class MyLog {
	private static boolean isPrintLog = true;

	public static void dTag(String tag, String text) {
		if (isPrintLog) {
			Log.d(tag, text);
		}
	}

	public static void eTag(String tag, String text) {
		if (isPrintLog) {
			Log.e(tag, text);
		}
	}
}
