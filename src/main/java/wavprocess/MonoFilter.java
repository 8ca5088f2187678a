/*
 * Downmixes interleaved audio to mono by averaging each frame's channel samples; mono input comes
 * back as the same object.
 */
package wavprocess;

import wavio.WaveData;

/**
 * Mixes all channels down to one (their mean).
 */
public class MonoFilter implements WaveFilter {

    @Override
    public WaveData apply(WaveData in) {
        if (in.channels == 1) {
            return in;
        }
        // Trailing samples that don't fill a whole frame are dropped.
        short[] out = new short[in.samples.length / in.channels];
        for (int i = 0; i < out.length; i++) {
            int sum = 0;
            for (int c = 0; c < in.channels; c++) {
                sum += in.samples[i * in.channels + c];
            }
            // Summing in int can't overflow a short, and the division truncates toward zero: for
            // example, 3 and -4 sum to -1 and give 0.
            out[i] = (short) (sum / in.channels);
        }
        return new WaveData(in.sampleRate, 1, out);
    }
}
