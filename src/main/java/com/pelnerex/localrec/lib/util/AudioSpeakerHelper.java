package com.pelnerex.localrec.lib.util;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the call through the loudspeaker for a session, and puts the audio mode back afterwards.
 */
public class AudioSpeakerHelper {
    private final AudioManager audioManager;
    private int savedMode = -1;
    private boolean savedSpeaker;

    public AudioSpeakerHelper(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public void enable() {
        if (savedMode == -1) {
            savedMode = audioManager.getMode();
            savedSpeaker = audioManager.isSpeakerphoneOn();
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    public void reset() {
        if (savedMode == -1) return;
        audioManager.setMode(savedMode);
        audioManager.setSpeakerphoneOn(savedSpeaker);
        savedMode = -1;
    }
}
