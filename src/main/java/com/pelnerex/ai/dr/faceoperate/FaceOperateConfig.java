/*
 * Holds the license file name plus the face-occlusion switch and threshold that set up face
 * recognition, with no setters once built. Instances come from the constructor or from Builder,
 * whose public fields start at defaults and can be changed directly or through chained setters
 * before build(). equals and hashCode cover all three fields, so a caller can tell whether a new
 * config differs from the one already applied.
 */
package com.pelnerex.ai.dr.faceoperate;

import java.util.Objects;

public class FaceOperateConfig
{
    private String licenseName;
    private boolean faceShelterSwitch;//人脸遮挡开关
    private float faceShelterThreshold;//人脸遮挡阈值

    public FaceOperateConfig(String licenseName, boolean faceShelterSwitch, float faceShelterThreshold) {
        this.licenseName = licenseName;
        this.faceShelterSwitch = faceShelterSwitch;
        this.faceShelterThreshold = faceShelterThreshold;
    }

    /**
     * The class must match exactly, so no subclass instance is ever equal. Float.compare counts
     * two NaN thresholds as equal but 0.0f and -0.0f as different. licenseName may be null on both
     * sides.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || FaceOperateConfig.class != obj.getClass()) {
            return false;
        }
        FaceOperateConfig that = (FaceOperateConfig) obj;
        return this.faceShelterSwitch == that.faceShelterSwitch
                && Float.compare(that.faceShelterThreshold, faceShelterThreshold) == 0
                && (licenseName == null && that.licenseName == null
                || licenseName != null && licenseName.equals(that.licenseName));
    }

    public float getFaceShelterThreshold() {
        return faceShelterThreshold;
    }

    public String getLicenseName() {
        return licenseName;
    }

    /**
     * Objects.hash hashes the float by its bits, which agrees with Float.compare in equals, so
     * equal configs hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(licenseName, faceShelterSwitch, faceShelterThreshold);
    }

    public boolean isFaceShelterSwitch() {
        return faceShelterSwitch;
    }

    @Override
    public String toString() {
        return "FaceOperateConfig{" +
                "licenseName='" + licenseName + '\'' +
                ", faceShelterSwitch=" + faceShelterSwitch +
                ", faceShelterThreshold=" + faceShelterThreshold +
                '}';
    }

    /**
     * The public fields are the defaults (switch off, threshold 0.5). Each setter returns this for
     * chaining, so new Builder().faceShelterSwitch(true).build() keeps the default license name
     * and threshold.
     */
    public static class Builder
    {
        public String licenseName = "facex_record_android.lic";
        public boolean faceShelterSwitch = false; //默认不开启
        public float faceShelterThreshold = 0.5f;

        public FaceOperateConfig build() {
            return new FaceOperateConfig(licenseName, faceShelterSwitch, faceShelterThreshold);
        }

        public Builder faceShelterSwitch(boolean faceShelterSwitch) {
            this.faceShelterSwitch = faceShelterSwitch;
            return this;
        }

        public Builder faceShelterThreshold(float faceShelterThreshold) {
            this.faceShelterThreshold = faceShelterThreshold;
            return this;
        }

        public Builder licenseName(String licenseName) {
            this.licenseName = licenseName;
            return this;
        }

    }
}
