/*
 * Callback contract handing over one block of JavaAudioDeviceModule audio samples.
 */
package com.pelnerex.localrec.lib.callback;

import tee3.webrtc.audio.JavaAudioDeviceModule;

public interface IAudioDataCallback {
    void onLocalAudioDataCallback(JavaAudioDeviceModule.AudioSamples audioSamples);
}
