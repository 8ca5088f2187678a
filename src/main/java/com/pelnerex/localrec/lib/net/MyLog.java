/*
 * Forwards debug and error messages to the Android log only while the static print flag is set.
 */
package com.pelnerex.localrec.lib.net;

import android.util.Log;

public class MyLog {
	private static boolean isPrintLog = true;

	public static void dTag(String tag, String text) {

		if (isPrintLog) {
			Log.d(tag, text);
		}
	}

	public static void eTag(String tag, String text){
		if (isPrintLog) {
			Log.e(tag, text);
		}
	}
}
