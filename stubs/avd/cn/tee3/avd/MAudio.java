// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import tee3.webrtc.audio.JavaAudioDeviceModule;

/**
 * The local microphone. There is no audio device here: an open microphone hands 20 ms blocks of
 * silent 16-bit mono PCM, at the engine's sample rate, to the engine's audio frame callback.
 * A stream that the room server plays into the room is heard through the listener.
 */
public class MAudio {

    public interface Listener {
        void onCloseMicrophoneResult(int result);

        void onOpenMicrophoneResult(int result);

        void onMicrophoneStatusNotify(Device.DeviceStatus status, String fromId);

        void onAudioLevelMonitorNotify(AudioInfo info);

        void onMediaPlayNotify(String roomId, String fromUserId, String userId, int isPlay);

        void onMediaPlayProgressNotify(int progress);

        void onAudioData(String userId, long sampleRate, int audioFrame, int channel, byte[] buffer, int bytesRead);
    }

    /** The input and output level of one user. */
    public static class AudioInfo {
        public final String userId;
        public final int inputLevel;
        public final int outputLevel;

        public AudioInfo(String userId, int inputLevel, int outputLevel) {
            this.userId = userId;
            this.inputLevel = inputLevel;
            this.outputLevel = outputLevel;
        }
    }

    private static final int ENCODING_PCM_16BIT = 2;

    private volatile Listener listener;
    private volatile boolean monitor;
    private volatile Thread recorder;
    private String userId;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Reports the microphone's level to the listener with every block. */
    public void monitorAudioLevel() {
        monitor = true;
    }

    public boolean isOpen() {
        return recorder != null;
    }

    public synchronized void open(String userId) {
        if (recorder != null) return;
        this.userId = userId;
        Thread t = new Thread(() -> {
            int rate = AVDEngine.instance().getAudioSampleRate();
            byte[] block = new byte[rate / 50 * 2];
            while (recorder == Thread.currentThread()) {
                JavaAudioDeviceModule.SamplesReadyCallback cb = AVDEngine.instance().getAudioFrameCallback();
                if (cb != null) {
                    cb.onWebRtcAudioRecordSamplesReady(new JavaAudioDeviceModule.AudioSamples(ENCODING_PCM_16BIT, 1, rate, block.clone()));
                }
                Listener l = listener;
                if (monitor && l != null) l.onAudioLevelMonitorNotify(new AudioInfo(userId, 0, 0));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "avd-microphone");
        t.setDaemon(true);
        recorder = t;
        t.start();
        Listener l = listener;
        if (l != null) {
            l.onOpenMicrophoneResult(0);
            l.onMicrophoneStatusNotify(Device.DeviceStatus.published, userId);
        }
    }

    public synchronized void close() {
        Thread t = recorder;
        if (t == null) return;
        recorder = null;
        t.interrupt();
        Listener l = listener;
        if (l != null) {
            l.onCloseMicrophoneResult(0);
            l.onMicrophoneStatusNotify(Device.DeviceStatus.ready, userId);
        }
    }

    /**
     * userId hears a stream of millis ms played into roomId: its start (0) with its play id, the
     * elapsed ms every 200 ms, then its end (1), on the main thread.
     */
    public void mediaPlay(String roomId, String playId, String userId, long millis) {
        Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            long start = System.currentTimeMillis();
            tell(main, l -> l.onMediaPlayNotify(roomId, playId, userId, 0));
            for (long at; (at = System.currentTimeMillis() - start) < millis; ) {
                int elapsed = (int) at;
                tell(main, l -> l.onMediaPlayProgressNotify(elapsed));
                try {
                    Thread.sleep(Math.min(200, millis - at));
                } catch (InterruptedException e) {
                    return;
                }
            }
            tell(main, l -> l.onMediaPlayNotify(roomId, playId, userId, 1));
        }, "avd-media-play");
        t.setDaemon(true);
        t.start();
    }

    /** The listener, when there is one, hears the event on main's thread. */
    private void tell(Handler main, Consumer<Listener> event) {
        main.post(() -> {
            Listener l = listener;
            if (l != null) event.accept(l);
        });
    }
}
