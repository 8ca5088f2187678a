/*
 * Puts a 44-byte RIFF/WAVE header in front of a raw PCM file's bytes. The constructor fixes the
 * sample format. copyWaveFile takes the input file's size as the data length, builds the header
 * from it and the byte rate, then copies the samples in 8 KB chunks. I/O errors are only printed,
 * so the caller gets no result.
 */
package com.pelnerex.ai.commonlib.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps raw PCM in a WAV (RIFF) file.
 */
public class PcmToWavUtil {

    private final int mSampleRate;
    private final int mChannels;
    private final int mBytesPerSample;

    /**
     * @param sampleRate     samples per second
     * @param channels       channel count (1 mono, 2 stereo)
     * @param bytesPerSample bytes per sample (2 for 16-bit PCM)
     */
    public PcmToWavUtil(int sampleRate, int channels, int bytesPerSample) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mBytesPerSample = bytesPerSample;
    }

    public void copyWaveFile(String inFilename, String outFilename) {
        try (FileInputStream in = new FileInputStream(inFilename);
             FileOutputStream out = new FileOutputStream(outFilename)) {
            long audioLength = in.getChannel().size();
            // Bytes per second, e.g. 16000 Hz × 1 channel × 2 bytes = 32000.
            int byteRate = mSampleRate * mChannels * mBytesPerSample;
            // The header goes first so the samples start right after it, at byte 44.
            out.write(header(audioLength, byteRate));
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] header(long audioLength, int byteRate) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        // The RIFF size counts everything after this field: the 36 header bytes that follow plus
        // the audio.
        putInt(h, 4, audioLength + 36);
        put(h, 8, "WAVEfmt ");
        // The fmt chunk is 16 bytes for plain PCM; the two-byte fields that follow get only their
        // low byte set, and the high byte stays 0.
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = (byte) mChannels;
        putInt(h, 24, mSampleRate);
        putInt(h, 28, byteRate);
        h[32] = (byte) (mChannels * mBytesPerSample);
        h[34] = (byte) (8 * mBytesPerSample);
        put(h, 36, "data");
        putInt(h, 40, audioLength);
        return h;
    }

    private static void put(byte[] h, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Writes the low 32 bits of v little-endian, e.g. 1036 (0x40C) becomes 0C 04 00 00.
     */
    private static void putInt(byte[] h, int at, long v) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (v >> (8 * i));
        }
    }
}
