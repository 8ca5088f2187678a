/*
 * Resamples interleaved 16-bit audio to a fixed target rate by linear interpolation between the
 * two input frames nearest each output frame; a target equal to the input rate, or not positive,
 * returns the input object itself.
 */
package wavprocess;

import wavio.WaveData;

/**
 * Changes the sample rate, by linear interpolation between neighbouring frames.
 */
public class ResampleFilter implements WaveFilter {

    private final int sampleRate;

    public ResampleFilter(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public WaveData apply(WaveData in) {
        if (in.sampleRate == sampleRate || sampleRate <= 0) {
            return in;
        }
        int ch = in.channels;
        int frames = in.samples.length / ch;
        // Long arithmetic keeps frames * rate from overflowing int. For example, 44100 frames
        // taken from 44100 Hz to 22050 Hz give 22050 frames with step 2.0.
        int outFrames = (int) ((long) frames * sampleRate / in.sampleRate);
        short[] out = new short[outFrames * ch];
        double step = (double) in.sampleRate / sampleRate;
        for (int f = 0; f < outFrames; f++) {
            double pos = f * step;
            int i = (int) pos;
            double frac = pos - i;
            // The last input frame pairs with itself, so reading b never runs past the end.
            int j = Math.min(i + 1, frames - 1);
            for (int c = 0; c < ch; c++) {
                double a = in.samples[i * ch + c];
                double b = in.samples[j * ch + c];
                out[f * ch + c] = (short) Math.round(a + (b - a) * frac);
            }
        }
        return new WaveData(sampleRate, ch, out);
    }
}
