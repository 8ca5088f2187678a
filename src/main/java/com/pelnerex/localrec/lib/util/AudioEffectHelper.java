package com.pelnerex.localrec.lib.util;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

/**
 * Echo cancelling and noise suppression on a recording session, where the device offers them.
 */
public class AudioEffectHelper {
    private boolean aec;
    private boolean ns;
    private AcousticEchoCanceler canceler;
    private NoiseSuppressor suppressor;

    public void setAEC(boolean enable) {
        aec = enable;
    }

    public void setNS(boolean enable) {
        ns = enable;
    }

    /** Attaches the chosen effects to the AudioRecord session. */
    public void enable(int audioSessionId) {
        release();
        if (aec && AcousticEchoCanceler.isAvailable()) {
            canceler = AcousticEchoCanceler.create(audioSessionId);
            if (canceler != null) canceler.setEnabled(true);
        }
        if (ns && NoiseSuppressor.isAvailable()) {
            suppressor = NoiseSuppressor.create(audioSessionId);
            if (suppressor != null) suppressor.setEnabled(true);
        }
    }

    public void release() {
        if (canceler != null) {
            canceler.release();
            canceler = null;
        }
        if (suppressor != null) {
            suppressor.release();
            suppressor = null;
        }
    }
}
