/*
 * Holds audio/video settings: resolution, frame rate and bit rate. Defaults come from the
 * no-argument constructor, or all three are given at once, and the setters can change each value
 * afterwards.
 */
package com.pelnerex.ai.commonlib.config;

/**
 * Plain mutable holder with no checks, so zero or negative values are stored exactly as given.
 */
public class AVConfig {
    private int resolution;
    private int frameRate;
    private int bitRate;

    public AVConfig() {
        // The defaults are 4, 15 and 200000 for resolution, frame rate and bit rate.
        this.resolution = 4;
        this.frameRate = 15;
        this.bitRate = 200000;
    }

    public AVConfig(int resolution, int frameRate, int bitRate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
    }

    public int getResolution() {
        return resolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }
}
