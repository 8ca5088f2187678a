/*
 * Holds an immutable set of ID-card detection settings, created only through the nested Builder.
 * The Builder starts from defaults, callers override selected values, and build copies them into
 * the final fields. IdCardDetection.setOcrConfig reads every getter and forwards the values to
 * native code.
 */
package com.pelnerex.ai.sdk.ocr.mnn;

public class OcrConfig {


    //Control parameters, default is false

    //【人脸区域】质量控制
    private final boolean bFaceQuality;

    //【识别文字区域】质量控制
    private final boolean bWordQuality;

    //距离控制
    private final boolean bDistanceControl;

    //倾斜角度控制
    private final boolean bLeanAngleControl;

    //距离阈值 默认阈值为0.4
    private  final float distanceThreshold;

    //模糊阈值
    private  final float blurThres;

    //倾斜角度阈值
    private  final int angleThreshold;

    //是否校验地址
    private final boolean bAddressCheck;

    //超时时间
    private final int outTime;

    public  int getAngleThreshold() {
        return angleThreshold;
    }

    public  float getBlurThres() {
        return blurThres;
    }

    public  float getDistanceThreshold() {
        return distanceThreshold;
    }

    public  int getOutTime() {
        return outTime;
    }

    public  boolean isbAddressCheck() {
        return bAddressCheck;
    }

    public  boolean isbDistanceControl() {
        return bDistanceControl;
    }

    public  boolean isbFaceQuality() {
        return bFaceQuality;
    }

    public  boolean isbLeanAngleControl() {
        return bLeanAngleControl;
    }

    public  boolean isbWordQuality() {
        return bWordQuality;
    }


    /**
     * Defaults: the distance and tilt checks are off and the address check is on, with distance
     * threshold 0.4, blur threshold 14, tilt threshold 5 and timeout 15.
     */
    public static class Builder {
        /**
         * No setter exists for bFaceQuality or bWordQuality, so every built config leaves both
         * false.
         */
        private boolean bFaceQuality = false;
        private boolean bWordQuality = false;
        private boolean bDistanceControl = false;
        private boolean bLeanAngleControl = false;
        private float distanceThreshold = 0.4f;
        private float blurThres = 14f;
        private int angleThreshold = 5;
        private boolean bAddressCheck = true;
        private int outTime = 15;
        public Builder() {
        }
        /**
         * Each setter returns the same Builder so calls can be chained, as in new
         * Builder().bDistanceControl(true).outTime(30).build().
         */
        public Builder bDistanceControl(boolean distanceControl) {
            bDistanceControl = distanceControl;
            return this;
        }
        public Builder bLeanAngleControl(boolean leanAngleControl) {
            bLeanAngleControl = leanAngleControl;
            return this;
        }
        public Builder distanceThreshold(float distanceThreshold) {
            this.distanceThreshold = distanceThreshold;
            return this;
        }
        public Builder blurThres(float blurThres) {
            this.blurThres = blurThres;
            return this;
        }
        public Builder angleThreshold(int angleThreshold) {
            this.angleThreshold = angleThreshold;
            return this;
        }
        public Builder bAddressCheck(boolean addressCheck) {
            bAddressCheck = addressCheck;
            return this;
        }
        public Builder outTime(int outTime) {
            this.outTime = outTime;
            return this;
        }
        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs, and later builder changes do not alter configs already built.
         */
        public OcrConfig build() {
            return new OcrConfig(this);
        }
    }


    private OcrConfig(Builder builder) {
        bFaceQuality = builder.bFaceQuality;
        bWordQuality = builder.bWordQuality;
        bDistanceControl = builder.bDistanceControl;
        bLeanAngleControl = builder.bLeanAngleControl;
        distanceThreshold = builder.distanceThreshold;
        angleThreshold = builder.angleThreshold;
        blurThres = builder.blurThres;
        outTime = builder.outTime;
        bAddressCheck = builder.bAddressCheck;

    }
}
