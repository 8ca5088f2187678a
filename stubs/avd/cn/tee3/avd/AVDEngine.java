// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

import tee3.webrtc.audio.JavaAudioDeviceModule;

/** The engine's audio settings: the sample rate of the microphone and who gets its samples. */
public class AVDEngine {

    private static final AVDEngine INSTANCE = new AVDEngine();

    private int audioSampleRate = 16000;
    private JavaAudioDeviceModule.SamplesReadyCallback audioFrameCallback;

    public static AVDEngine instance() {
        return INSTANCE;
    }

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public void setAudioFrameCallback(JavaAudioDeviceModule.SamplesReadyCallback callback) {
        audioFrameCallback = callback;
    }

    public JavaAudioDeviceModule.SamplesReadyCallback getAudioFrameCallback() {
        return audioFrameCallback;
    }
}
