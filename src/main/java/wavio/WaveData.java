package wavio;

/**
 * 16-bit PCM sound: interleaved samples with their rate and channel count.
 */
public class WaveData {
    public final int sampleRate;
    public final int channels;
    public final short[] samples;

    public WaveData(int sampleRate, int channels, short[] samples) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.samples = samples;
    }
}
