/*
 * Immutable ambient-light settings carried inside LiveConfig. The Builder starts from a lower
 * brightness threshold of 50, an upper one of 200 and detection switched off. Its setters store
 * any value as given, with no range checks, and build copies the three values into a new
 * LightConfig.
 */
package com.pelnerex.ai.live.action;

import java.io.Serializable;

/**
 * 检测人脸区域像素均值
 */
public class LightConfig implements Serializable {

  /**
   * 亮度阈值，像素均值小于该值则报环境光过暗；
   */
  private final float minThr;
  /**
   * 亮度阈值，像素均值大于该值则报环境光过亮；
   */
  private final float maxThr;
  /**
   * 是否开启环境光检测，默认不开启
   */
  private final boolean isOpenLightDet;

  /**
   * Private, so instances come only from Builder.build.
   */
  private LightConfig(float minThr, float maxThr, boolean isOpenLightDet) {
    this.minThr = minThr;
    this.maxThr = maxThr;
    this.isOpenLightDet = isOpenLightDet;
  }

  public float getMaxThr() {
    return maxThr;
  }

  public float getMinThr() {
    return minThr;
  }

  public boolean isOpenLightDet() {
    return isOpenLightDet;
  }

  @Override
  public String toString() {
    return "LightConfig{" +
        "minThr=" + minThr +
        ", maxThr=" + maxThr +
        ", isOpenLightDet=" + isOpenLightDet +
        '}';
  }

  /**
   * Setters return this, so calls can be chained before build. Each build call yields a new,
   * independent LightConfig.
   */
  public static class Builder {
    /**
     * 亮度阈值，像素均值小于该值则报环境光过暗；
     */
    private float minThr = 50;
    /**
     * 亮度阈值，像素均值大于该值则报环境光过亮；
     */
    private float maxThr = 200;
    /**
     * 是否开启环境光检测，默认不开启
     */
    private boolean isOpenLightDet = false;

    public LightConfig build() {
      return new LightConfig(minThr, maxThr, isOpenLightDet);
    }

    /**
     * 设置是否开启环境光检测
     */
    public Builder isOpenLightDet(boolean openLightDet) {
      isOpenLightDet = openLightDet;
      return this;
    }

    /**
     * 亮度阈值，像素均值大于该值则报环境光过亮；
     */
    public Builder maxThr(float maxThr) {
      this.maxThr = maxThr;
      return this;
    }

    /**
     * 设置亮度阈值，像素均值小于该值则报环境光过暗；
     */
    public Builder minThr(float minThr) {
      this.minThr = minThr;
      return this;
    }
  }
}
