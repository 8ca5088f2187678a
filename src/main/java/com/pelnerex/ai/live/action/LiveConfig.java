/*
 * Immutable settings handed to the native detector through ActionLive.init. A LiveConfig is made
 * only through Builder, which starts from defaults: level 1, time limit 20, screen threshold 0.3,
 * blur 14, small face 0.45, large face 0.75, minimum face 60 and occlusion threshold 0.5. Screen
 * and occlusion checks start off, and a default LightConfig is used. Callers override the defaults
 * through chained setters, and build copies the current values into a new object. The getters only
 * read fields, and toString prints all of them, including the nested LightConfig.
 */
package com.pelnerex.ai.live.action;

import java.io.Serializable;

/**
 * 活体检测所有配置
 */
public class LiveConfig implements Serializable {

    /**
     * 活体检测等级：分1,2,3 三级
     */
    private final int liveLevel;
    /**
     * 活体检测动作超时时间
     */
    private final int timeLimit;
    /**
     * 活体检测时的屏幕翻拍阈值：0.0-1.0之间，默认为0.3
     */
    private final float screenDetThr;
    /**
     * 模糊判断的阈值;
     */
    private final float blurThr;
    /**
     * 小人脸阈值，默认值0.45
     */
    private final float smallFaceThr;
    /**
     * 大人脸阈值，0.0-1.0之间，默认为0.75
     */
    private final float largeFaceThr;
    /**
     * 人脸最小宽高
     */
    private final int minFaceSize;
    /**
     * 是否开启屏幕翻拍检测，默认不开启
     */
    private final boolean isScreenDet;
    /**
     * 检测人脸区域像素均值
     */
    private final LightConfig lightConfig;
    /**
     * 是否开启人脸遮挡检测，默认不开启
     */
    private final boolean faceShelterSwitch;
    /**
     * 人脸区域遮挡判断的阈值;
     */
    private final float faceShelterThr;

    /**
     * Arguments are positional and several share a type, so this order must match the call in
     * Builder.build. The two booleans come before faceShelterThr, and the LightConfig comes last.
     */
    private LiveConfig(int liveLevel, int timeLimit, float screenDetThr, float blurThr, float smallFaceThr, float largeFaceThr, int minFaceSize, boolean screenDet, boolean faceShelter, float faceShelterThr, LightConfig config) {
        this.liveLevel = liveLevel;
        this.timeLimit = timeLimit;
        this.screenDetThr = screenDetThr;
        this.blurThr = blurThr;
        this.smallFaceThr = smallFaceThr;
        this.largeFaceThr = largeFaceThr;
        this.minFaceSize = minFaceSize;
        // These three are assigned without this. because the parameter names differ from the field
        // names.
        isScreenDet =  screenDet;
        lightConfig = config;
        faceShelterSwitch = faceShelter;
        this.faceShelterThr = faceShelterThr;
    }

    public float getBlurThr() {
        return blurThr;
    }

    public float getFaceShelterThr() {
        return faceShelterThr;
    }

    public float getLargeFaceThr() {
        return largeFaceThr;
    }

    public LightConfig getLightConfig() {
        return lightConfig;
    }

    public int getLiveLevel() {
        return liveLevel;
    }

    public int getMinFaceSize() {
        return minFaceSize;
    }

    public float getScreenDetThr() {
        return screenDetThr;
    }

    public float getSmallFaceThr() {
        return smallFaceThr;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public boolean isFaceShelterSwitch() {
        return faceShelterSwitch;
    }

    public boolean isScreenDet() {
        return isScreenDet;
    }

    @Override
    public String toString() {
        return "LiveConfig{" +
                "liveLevel=" + liveLevel +
                ", timeLimit=" + timeLimit +
                ", screenDetThr=" + screenDetThr +
                ", blurThr=" + blurThr +
                ", smallFaceThr=" + smallFaceThr +
                ", largeFaceThr=" + largeFaceThr +
                ", minFaceSize=" + minFaceSize +
                ", isScreenDet=" + isScreenDet +
                ", lightConfig=" + lightConfig +
                ", faceShelterSwitch=" + faceShelterSwitch +
                ", faceShelterThr=" + faceShelterThr +
                '}';
    }

    /**
     * The range-checked setters keep the previous value on bad input rather than throwing.
     * blurThr, timeLimit, the two switches, faceShelterThr and lightConfig accept any value,
     * including a null LightConfig.
     */
    public static class Builder {
        /**
         * 活体检测等级：分1,2,3 三级
         */
        private int liveLevel = 1;
        /**
         * 活体检测动作超时时间
         */
        private int timeLimit = 20;
        /**
         * 活体检测时的屏幕翻拍阈值：0.0-1.0之间，默认为0.3
         */
        private float screenDetThr = 0.3f;
        /**
         * 模糊判断的阈值;
         */
        private float blurThr = 14;
        /**
         * 小人脸阈值，默认值0.45
         */
        private float smallFaceThr = 0.45f;
        /**
         * 大人脸阈值，0.0-1.0之间，默认为0.75
         */
        private float largeFaceThr = 0.75f;
        /**
         * 人脸最小宽高
         */
        private int minFaceSize = 60;
        /**
         * 是否开启屏幕翻拍检测，默认不开启
         */
        private boolean isScreenDet = false;
        /**
         * 是否开启人脸遮挡检测，默认不开启
         */
        private boolean faceShelterSwitch = false;
        /**
         * 人脸区域遮挡判断的阈值;
         */
        private float faceShelterThr = 0.5f;
        /**
         * 检测人脸区域像素均值
         */
        private LightConfig lightConfig = new LightConfig.Builder().build();

        /**
         * 模糊判断的阈值;
         */
        public Builder blurThr(float blurThr) {
            this.blurThr = blurThr;
            return this;
        }

        public LiveConfig build() {
            // Each call creates a new LiveConfig from the builder's current fields, so one builder
            // can produce several configs. The LightConfig reference is shared between them;
            // LightConfig has only final fields and no setters.
            return new LiveConfig(liveLevel, timeLimit, screenDetThr, blurThr, smallFaceThr, largeFaceThr, minFaceSize, isScreenDet, faceShelterSwitch,  faceShelterThr, lightConfig);
        }

        /**
         * 是否开启人脸遮挡检测，默认不开启
         */
        public Builder faceShelterSwitch(boolean faceShelterSwitch) {
            this.faceShelterSwitch = faceShelterSwitch;
            return this;
        }

        /**
         * 人脸区域遮挡判断的阈值;
         */
        public Builder faceShelterThr(float faceShelterThr) {
            this.faceShelterThr = faceShelterThr;
            return this;
        }

        /**
         * 是否开启屏幕翻拍检测，默认不开启
         */
        public Builder isScreenDet(boolean isScreenDet) {
            this.isScreenDet = isScreenDet;
            return this;
        }

        /**
         * 设置大人脸阈值，0.0-1.0之间，超出范围时忽略
         */
        public Builder largeFaceThr(float thr) {
            // Both bounds are exclusive: 0.8f is stored, while 0, 1 or 1.2 leave the current value
            // unchanged.
            if (thr > 0 && thr < 1)
                this.largeFaceThr = thr;
            return this;
        }

        /**
         * 检测人脸区域像素均值
         */
        public Builder lightConfig(LightConfig config) {
            this.lightConfig = config;
            return this;
        }

        /**
         * 设置活体检测等级：分1,2,3 三级，超出范围时忽略
         */
        public Builder liveLevel(int level) {
            // Only 1, 2 and 3 pass; 0 or 4 keep the previous level, which starts at 1.
            if (level > 0 && level < 4)
                this.liveLevel = level;
            return this;
        }

        /**
         * 人脸最小宽高，默认60
         * @param size 小于20时取20
         */
        public Builder minFaceSize(int size) {
            // Sets a floor only: 10 becomes 20, 80 stays 80, and there is no upper limit.
            this.minFaceSize = Math.max(size, 20);
            return this;
        }

        /**
         * 设置活体检测时的屏幕翻拍阈值：0.0-1.0之间，超出范围时忽略
         */
        public Builder screenDetThr(float thr) {
            // Uses the same exclusive 0 to 1 check as largeFaceThr. For example, 0.5f replaces the
            // default 0.3f, while 1.0f is ignored.
            if (thr > 0 && thr < 1)
                this.screenDetThr = thr;
            return this;
        }

        /**
         * 设置小人脸阈值：0.0-1.0之间，超出范围时忽略
         */
        public Builder smallFaceThr(float thr) {
            // Not compared with largeFaceThr, so a small-face threshold above the large-face one
            // is accepted.
            if (thr > 0 && thr < 1)
                this.smallFaceThr = thr;
            return this;
        }

        /**
         * 设置活体检测动作超时时间
         */
        public Builder timeLimit(int timeLimit) {
            // Stored unchecked, so zero or negative values reach the native side as given; the
            // default is 20.
            this.timeLimit = timeLimit;
            return this;
        }
    }
}
