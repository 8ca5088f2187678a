/*
 * Carries the settings for one face liveness request: detection thresholds, recapture checking, UI
 * and voice options, the ordered action list, the level of server checking, and the reference face
 * image with identity data used for comparison. Callers normally create a Builder, whose
 * constructor sets defaults, change only the options they need through its chained setters, and
 * call build, which passes every builder field to the full constructor. The resulting model
 * exposes its values both through public fields and through getters, and is Serializable. Nothing
 * here validates values or links them to each other; serverCapabilityType and baseFaceImageType,
 * for example, are stored exactly as given.
 */
package com.pelnerex.ai.finance.livingbody.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 人脸识别请求实体类
 */

public class FaceLivingRequestModel implements Serializable {

    public int livenessThresholdLevel;          //活体的判断等级
    public float screenRemarkThreshold;         //翻拍判断阈值
    public boolean isDetScreenRemark;           //是否判断翻拍
    public String imgPath;                      //活体截图路径
    public boolean isShowGuide;                 //是否显示活体教程引导页
    public boolean isVoiceOn;                   //是否开启语音提示
    public String[] actionQueue;                //动作执行队列次序
    public boolean isCanScreenshot;             //是否允许截屏
    public int serverCapabilityType;            //后台服务校验能力类型，0:调用活体检测能力，1:调用活体及人脸比对能力，2:调用活体、人脸比对、公安校验能力
    public String baseFaceImage;                //人脸比对图片
    public int baseFaceImageType;               //人脸比对图片类型 1为base64编码格式的String, 2为在本地的图片路径的String
    public String name;                           //姓名
    public String idcardNumber;                     //身份证号
    public boolean onlyFace; //是否只保留人脸区域
    public boolean isLocalFaceImage;            //是否取本地人脸数据

    public boolean isOnlyFace() {
        return onlyFace;
    }

    public boolean isLocalFaceImage() {
        return isLocalFaceImage;
    }

    /**
     * Not a constructor parameter and not set by the Builder, so it holds null unless a caller
     * assigns the public field after construction; toString does not print it.
     */
    public String logFileName;

    public String[] getActionQueue() {
        return actionQueue;
    }

    public String getBaseFaceImage() {
        return baseFaceImage;
    }

    public int getBaseFaceImageType() {
        return baseFaceImageType;
    }

    public String getIdcardNumber() {
        return idcardNumber;
    }

    public String getImgPath() {
        return imgPath;
    }

    public int getLivenessThresholdLevel() {
        return livenessThresholdLevel;
    }

    public String getName() {
        return name;
    }

    public float getScreenRemarkThreshold() {
        return screenRemarkThreshold;
    }

    public int getServerCapabilityType() {
        return serverCapabilityType;
    }

    public boolean isCanScreenshot() {
        return isCanScreenshot;
    }

    public boolean isDetScreenRemark() {
        return isDetScreenRemark;
    }

    public boolean isShowGuide() {
        return isShowGuide;
    }

    public boolean isVoiceOn() {
        return isVoiceOn;
    }

    /**
     * Copies each of the fifteen arguments into the field of the same name without checks; the
     * actionQueue array is stored by reference, so later writes to the caller's array show up in
     * this model. Build calls this with the arguments in exactly this order, so adding a field
     * means changing both places.
     */
    public FaceLivingRequestModel(int livenessThresholdLevel,
                                  float screenRemarkThreshold,
                                  boolean isDetScreenRemark,
                                  String imgPath,
                                  boolean isShowGuide,
                                  boolean isVoiceOn,
                                  String[] actionQueue,
                                  boolean isCanScreenshot,
                                  int serverCapabilityType,
                                  String baseFaceImage,
                                  int baseFaceImageType,
                                  String name,
                                  String idcardNumber,
                                  boolean onlyFace,
                                  boolean isLocalFaceImage) {
        this.livenessThresholdLevel = livenessThresholdLevel;
        this.screenRemarkThreshold = screenRemarkThreshold;
        this.isDetScreenRemark = isDetScreenRemark;
        this.imgPath = imgPath;
        this.isShowGuide = isShowGuide;
        this.isVoiceOn = isVoiceOn;
        this.actionQueue = actionQueue;
        this.isCanScreenshot = isCanScreenshot;
        this.serverCapabilityType = serverCapabilityType;
        this.baseFaceImage = baseFaceImage;
        this.baseFaceImageType = baseFaceImageType;
        this.name = name;
        this.idcardNumber = idcardNumber;
        this.onlyFace = onlyFace;
        this.isLocalFaceImage = isLocalFaceImage;
    }

    /**
     * Mutable builder that mirrors the model's fifteen configurable fields; each setter overwrites
     * one field and returns the same builder, so calls can be chained before build.
     */
    public static class Builder {
        public int livenessThresholdLevel;
        public float screenRemarkThreshold;
        public boolean isDetScreenRemark;
        public String imgPath;
        public boolean isShowGuide;
        public boolean isVoiceOn;
        public String[] actionQueue;
        public boolean isCanScreenshot;
        public int serverCapabilityType;
        public String baseFaceImage;
        public int baseFaceImageType;
        public String name;
        public String idcardNumber;
        public boolean onlyFace;
        public boolean isLocalFaceImage;


        /**
         * These are the values a request gets when the caller leaves an option alone, so new
         * Builder().build() yields level 1, threshold 0.85f, no recapture check, no guide page,
         * voice on, screenshots allowed, capability type 0 and image type 1 (a base64 string per
         * the field comment). Fields not set here keep Java defaults: imgPath, baseFaceImage, name
         * and idcardNumber stay null and onlyFace stays false.
         */
        public Builder() {
            livenessThresholdLevel = 1;
            screenRemarkThreshold = 0.85f;
            isDetScreenRemark = false;
            isShowGuide = false;
            isVoiceOn = true;
            actionQueue = null;
            isCanScreenshot = true;
            serverCapabilityType = 0;
            baseFaceImageType = 1;
            isLocalFaceImage = false;
        }

        /**
         * Because this is varargs, calling actionQueue() with no arguments stores an empty array
         * rather than null, while never calling it keeps the default null; an explicit array
         * argument is kept as the same object.
         */
        public Builder actionQueue(String... actionQueue) {
            this.actionQueue = actionQueue;
            return this;
        }

        public Builder baseFaceImage(String baseFaceImage) {
            this.baseFaceImage = baseFaceImage;
            return this;
        }

        /**
         * Only records the type; nothing checks that it matches what baseFaceImage actually holds,
         * for instance a value of 2 paired with a base64 string.
         */
        public Builder baseFaceImageType(int baseFaceImageType) {
            this.baseFaceImageType = baseFaceImageType;
            return this;
        }

        /**
         * Each call creates a new model from the builder's current values, so one builder can
         * produce several models, though all of them share the same actionQueue array object.
         */
        public FaceLivingRequestModel build() {
            return new FaceLivingRequestModel(livenessThresholdLevel, screenRemarkThreshold, isDetScreenRemark,
                    imgPath, isShowGuide, isVoiceOn, actionQueue, isCanScreenshot, serverCapabilityType,
                    baseFaceImage, baseFaceImageType, name, idcardNumber, onlyFace, isLocalFaceImage);
        }

        public Builder idcardNumber(String idcardNumber) {
            this.idcardNumber = idcardNumber;
            return this;
        }

        public Builder imgPath(String imgPath) {
            this.imgPath = imgPath;
            return this;
        }

        public Builder isCanScreenshot(boolean isCanScreenshot) {
            this.isCanScreenshot = isCanScreenshot;
            return this;
        }

        public Builder isDetScreenRemark(boolean isDetScreenRemark) {
            this.isDetScreenRemark = isDetScreenRemark;
            return this;
        }

        public Builder isLocalFaceImage(boolean isLocalFaceImage) {
            this.isLocalFaceImage = isLocalFaceImage;
            return this;
        }

        public Builder isShowGuide(boolean isShowGuide) {
            this.isShowGuide = isShowGuide;
            return this;
        }

        public Builder isVoiceOn(boolean isVoiceOn) {
            this.isVoiceOn = isVoiceOn;
            return this;
        }

        /**
         * Stored without range checks; the same holds for screenRemarkThreshold and
         * serverCapabilityType below.
         */
        public Builder livenessThresholdLevel(int livenessThresholdLevel) {
            this.livenessThresholdLevel = livenessThresholdLevel;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder onlyFace(boolean onlyFace) {
            this.onlyFace = onlyFace;
            return this;
        }

        public Builder screenRemarkThreshold(float screenRemarkThreshold) {
            this.screenRemarkThreshold = screenRemarkThreshold;
            return this;
        }

        public Builder serverCapabilityType(int serverCapabilityType) {
            this.serverCapabilityType = serverCapabilityType;
            return this;
        }
    }

    /**
     * Prints thirteen fields: onlyFace, isLocalFaceImage and logFileName are left out. actionQueue
     * goes through Arrays.toString, which prints null for a null array and [a, b] for two actions.
     */
    @Override
    public String toString() {
        return "FaceLivingRequestModel{" +
                "livenessThresholdLevel=" + livenessThresholdLevel +
                ", screenRemarkThreshold=" + screenRemarkThreshold +
                ", isDetScreenRemark=" + isDetScreenRemark +
                ", imgPath='" + imgPath + '\'' +
                ", isShowGuide=" + isShowGuide +
                ", isVoiceOn=" + isVoiceOn +
                ", actionQueue=" + Arrays.toString(actionQueue) +
                ", isCanScreenshot=" + isCanScreenshot +
                ", serverCapabilityType=" + serverCapabilityType +
                ", baseFaceImage='" + baseFaceImage + '\'' +
                ", baseFaceImageType=" + baseFaceImageType +
                ", name='" + name + '\'' +
                ", idcardNumber='" + idcardNumber + '\'' +
                '}';
    }
}
