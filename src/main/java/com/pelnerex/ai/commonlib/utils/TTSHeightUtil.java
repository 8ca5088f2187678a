/*
 * Checks a TtsView's height. One method blocks the calling thread until the height settles, and
 * the others compare a height with a threshold.
 */
package com.pelnerex.ai.commonlib.utils;

import com.pelnerex.ai.commonlib.view.TtsView;

public final class TTSHeightUtil {
    private static final String TAG = "TTSHeightUtil";

    public static void waitUntilGetCorrectTTSHeight(int height, TtsView ttsView) {
        boolean isSucess = false;
        int count = 0;
        // Polls every 500 ms. With a zero height it waits for the view to get any height;
        // otherwise it waits for the height to change. It gives up after at most five sleeps
        // (about 2.5 s), and an interrupt does not end the loop.
        while (!isSucess) {
            count += 500;
            try {
                Thread.sleep(500);
                if (height == 0 && (ttsView.getHeight() > 0 || count > 2000)) {
                    isSucess = true;
                } else if (height != 0 && (height != ttsView.getHeight() || count > 2000)) {
                    isSucess = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getIsRealTTSHeight(int height, int correctHeight, boolean falseValue) {
        return height > correctHeight ? true : falseValue;
    }

    public static boolean getIsRealTTSHeight(TtsView ttsView, int correctHeight, boolean falseValue) {
        return ttsView.getHeight() > correctHeight ? true : falseValue;
    }
}
