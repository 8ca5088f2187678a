/*
 * Immutable occlusion-check settings that only the nested Builder can create, since the
 * constructor is private; FaceRecognize.setFaceQualityConfig passes a built instance to native
 * code.
 */
package com.pelnerex.ai.face.recognition;

public class FaceQualityConfig {
    /**
     * 是否判定遮挡， true: 判定，false:不判定 ，默认为false
     */
    private final boolean faceShelterSwitch;
    /**
     * 遮挡判定阈值
     */
    private final float shelterSwitchThr;

    private FaceQualityConfig(boolean faceShelterSwitch, float shelterSwitchThr) {
        this.faceShelterSwitch = faceShelterSwitch;
        this.shelterSwitchThr = shelterSwitchThr;
    }

    public float getShelterSwitchThr() {
        return shelterSwitchThr;
    }


    public boolean isFaceShelterSwitch() {
        return faceShelterSwitch;
    }

    public static class Builder{

         private boolean faceShelterSwitch = false;
         /**
          * These defaults hold when a setter is skipped: check off, threshold 0.5. Neither value
          * is range-checked.
          */
         private float shelterSwitchThr = 0.5f;

        public Builder faceShelterSwitch(boolean faceShelterSwitch) {
            this.faceShelterSwitch = faceShelterSwitch;
            return this;
        }

        public Builder shelterSwitchThr(float shelterSwitchThr) {
            this.shelterSwitchThr = shelterSwitchThr;
            return this;
        }

        /**
         * Each call makes a new config from the current builder values, so one builder can yield
         * several configs.
         */
        public FaceQualityConfig build(){
            return new FaceQualityConfig(faceShelterSwitch,shelterSwitchThr);
        }
    }
}
