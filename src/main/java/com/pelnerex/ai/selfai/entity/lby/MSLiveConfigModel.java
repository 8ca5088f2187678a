/*
 * Collects the settings for one liveness session: threshold level, screen-recapture detection and
 * its threshold, voice prompts, guide overlay, action order and image storage path. The
 * constructor is private, so the nested Builder is the only way to create an instance. The Builder
 * starts with defaults, lets callers override them through chained setters, and copies them into a
 * new model in build(). The model exposes only getters, apart from actionQueue, which is also a
 * public field.
 */
package com.pelnerex.ai.selfai.entity.lby;

import com.pelnerex.ai.commonlib.utils.MsFileUtils;
import com.pelnerex.ai.finance.livingbody.model.ActionQueue;

/**
 * SDK启动活体单独参数
 */
public class MSLiveConfigModel {
    private int livenessThresholdLevel; // 活体阈值分段等级，默认-> 1

    private float screenRemarkThreshold; //翻拍阈值0-1,默认值 -> 0.9

    private boolean screenDet;//是否开启翻拍，默认为false

    private boolean isVoiceOn;//false 关闭所有动作的语音提示，true 打开语音提示，默认为true

    private boolean isShowGuide; //false 不显示活体引导层，true 打开活体引导层,默认为false

    /**
     * The array is held by reference, as it is in the Builder. Null means no fixed action order
     * was requested.
     */
    public String[] actionQueue; //默认动作顺序数组，默认为空（不指定动作顺序）
    private String livePath; //活体图片的存储路径

    public String[] getActionQueue() {
        return actionQueue;
    }

    public String getLivePath() {
        return livePath;
    }

    public int getLivenessThresholdLevel() {
        return livenessThresholdLevel;
    }

    public float getScreenRemarkThreshold() {
        return screenRemarkThreshold;
    }

    public boolean isScreenDet() {
        return screenDet;
    }

    public boolean isShowGuide() {
        return isShowGuide;
    }

    public boolean isVoiceOn() {
        return isVoiceOn;
    }

    /**
     * Private so that instances come only from Builder.build(), which supplies every argument.
     */
    private MSLiveConfigModel(int livenessThresholdLevel, float screenRemarkThreshold, boolean screenDet, boolean isVoiceOn, boolean isShowGuide, String[] actionQueue, String livePath) {
        this.livenessThresholdLevel = livenessThresholdLevel;
        this.screenRemarkThreshold = screenRemarkThreshold;
        this.screenDet = screenDet;
        this.isVoiceOn = isVoiceOn;
        this.isShowGuide = isShowGuide;
        this.actionQueue = actionQueue;
        this.livePath = livePath;
    }


    public static class Builder {


        private int livenessThresholdLevel = 1;
        private float screenRemarkThreshold = 0.9f;
        private boolean screenDet = false;
        private boolean isVoiceOn = true;
        private boolean isShowGuide = false;
        public String[] actionQueue = null;
        /**
         * Computed once, when the Builder is created, from MsFileUtils and its IMG_LIVING_NAME
         * constant. setLivePath replaces it.
         */
        private String livePath = MsFileUtils.getImgFolderName(MsFileUtils.IMG_LIVING_NAME);

        /**
         * 是否开启翻拍，默认为false
         */
        public Builder screenDet(boolean screenDet) {
            this.screenDet = screenDet;
            return this;
        }

        /**
         * 翻拍阈值0-1,默认值 -> 0.9
         */
        public Builder screenRemarkThreshold(float screenRemarkThreshold) {
            // No range check is made, so a value outside 0 to 1 reaches the model unchanged.
            this.screenRemarkThreshold = screenRemarkThreshold;
            return this;
        }

        /**
         * 活体阈值分段等级，传入值被忽略，固定为1
         */
        public Builder livenessThresholdLevel(int livenessThresholdLevel) {
            // Because the argument is discarded, every model built through this Builder returns 1
            // from getLivenessThresholdLevel.
            this.livenessThresholdLevel = 1;
            return this;
        }

        /**
         * false 关闭所有动作的语音提示，true 打开语音提示，默认为true
         */
        public Builder isVoiceOn(boolean isVoiceOn) {
            this.isVoiceOn = isVoiceOn;
            return this;
        }

        /**
         * false 不显示活体引导层，true 打开活体引导层,默认为false
         */
        public Builder isShowGuide(boolean isShowGuide) {
            this.isShowGuide = isShowGuide;
            return this;
        }

        /**
         * 活体动作顺序
         */
        public Builder actionQueue(@ActionQueue.LivingAction String... actionQueue) {
            // Because the parameter is varargs, a call with no arguments stores an empty array,
            // not null. Never calling this method leaves the default null.
            this.actionQueue = actionQueue;
            return this;
        }

        /**
         * livingbody图片的存储地址
         */
        public Builder setLivePath(String livePath) {
            this.livePath = livePath;
            return this;
        }

        /**
         * Copies the current values into a new model; the actionQueue array is shared with the
         * Builder, not copied.
         */
        public MSLiveConfigModel build() {
            return new MSLiveConfigModel(livenessThresholdLevel, screenRemarkThreshold, screenDet, isVoiceOn, isShowGuide, actionQueue, livePath);
        }

    }
}
