/*
 * Holds detection settings for ID card OCR: distance and lean-angle control switches, their
 * thresholds, a blur threshold, an address check flag and a timeout. Instances are made only
 * through Builder, whose field defaults apply to anything not set. newBuilder copies every value
 * into a fresh Builder, so a changed copy can be built without touching the original. The fields
 * stay public and mutable after build.
 */
package com.pelnerex.ai.ocr.standard.detect;

public class IdcardOcrConfig {
    public boolean bDistanceControl;
    public boolean bLeanAngleControl;
    public float distanceThreshold;     //距离阈值
    public int angleThreshold;          //角度阈值
    public float blurThres;             // 模糊度阈值
    public boolean bAddressCheck;

    /**
     * Builder defaults this to 15000 and ignores values below 1000.
     */
    public long   outTime;           //超时时间

    private IdcardOcrConfig(boolean bDistanceControl, boolean bLeanAngleControl, float distanceThreshold, int
            angleThreshold, float blurThres, boolean bAddressCheck, long outTime) {
        this.bDistanceControl = bDistanceControl;
        this.bLeanAngleControl = bLeanAngleControl;
        this.distanceThreshold = distanceThreshold;
        this.angleThreshold = angleThreshold;
        this.blurThres = blurThres;
        this.bAddressCheck = bAddressCheck;
        this.outTime=outTime;

    }

    public int getAngleThreshold() {
        return angleThreshold;
    }

    public float getBlurThres() {
        return blurThres;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }


    public boolean isbAddressCheck() {
        return bAddressCheck;
    }


    public boolean isbDistanceControl() {
        return bDistanceControl;
    }


    public boolean isbLeanAngleControl() {
        return bLeanAngleControl;
    }

    public long getOutTime(){
        return outTime;
    }

    /**
     * outTime passes through the Builder's check, so a value of 999 or less written directly to
     * the public field reverts to the Builder default of 15000 in the copy.
     */
    public IdcardOcrConfig.Builder newBuilder() {
        IdcardOcrConfig.Builder builder = new IdcardOcrConfig.Builder();
        builder.bDistanceControl(bDistanceControl);
        builder.bLeanAngleControl(bLeanAngleControl);
        builder.distanceThreshold(distanceThreshold);
        builder.angleThreshold(angleThreshold);
        builder.blurThres(blurThres);
        builder.bAddressCheck(bAddressCheck);
        builder.outTime(outTime);
        return builder;
    }
    @Override
    public String toString() {
        return "IdcardOcrConfig{" +
                "bDistanceControl=" + bDistanceControl +
                ", bLeanAngleControl=" + bLeanAngleControl +
                ", distanceThreshold=" + distanceThreshold +
                ", angleThreshold=" + angleThreshold +
                ", blurThres=" + blurThres +
                ", bAddressCheck=" + bAddressCheck +
                ", outTime=" + outTime +
                '}';
    }

    /**
     * Defaults are both controls off, distance 0.4, blur 20, angle 5, address check on and timeout
     * 15000. Each setter returns this so calls chain.
     */
    public static class Builder {

        public boolean bDistanceControl = false;
        public boolean bLeanAngleControl = false;
        public float distanceThreshold = 0.4f;
        public float blurThres = 20f;
        public int angleThreshold = 5;
        public boolean bAddressCheck = true;
        public long outTime=15000L;

        public IdcardOcrConfig.Builder angleThreshold(int angleThreshold) {
            this.angleThreshold = angleThreshold;
            return this;
        }

        public IdcardOcrConfig.Builder bAddressCheck(boolean bAddressCheck) {
            this.bAddressCheck = bAddressCheck;
            return this;
        }

        public IdcardOcrConfig.Builder bDistanceControl(boolean bDistanceControl) {
            this.bDistanceControl = bDistanceControl;
            return this;
        }

        public IdcardOcrConfig.Builder bLeanAngleControl(boolean bLeanAngleControl) {
            this.bLeanAngleControl = bLeanAngleControl;
            return this;
        }

        public IdcardOcrConfig.Builder blurThres(float blurThres) {
            this.blurThres = blurThres;
            return this;
        }

        /**
         * Primitive values are copied at this point, so later setter calls do not change configs
         * already built, and build can be called repeatedly.
         */
        public IdcardOcrConfig build() {
            return new IdcardOcrConfig(bDistanceControl, bLeanAngleControl, distanceThreshold, angleThreshold,
                    blurThres, bAddressCheck,outTime);
        }

        public IdcardOcrConfig.Builder distanceThreshold(float distanceThreshold) {
            this.distanceThreshold = distanceThreshold;
            return this;
        }

        public IdcardOcrConfig.Builder outTime(long outTime) {
            // Values of 999 or less are ignored and the current value is kept, so outTime(500) on
            // a fresh Builder still builds with 15000.
            if (outTime>999) {
                this.outTime = outTime;
            }
            return this;
        }
    }
}
