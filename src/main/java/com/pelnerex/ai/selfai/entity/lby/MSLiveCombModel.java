/*
 * Carries the parameters for a combined liveness run: which server checks to invoke, whether a
 * base image is supplied for face comparison and in what form, and the name and ID number used for
 * the police check. Instances come either from the seven-argument constructor or from chaining the
 * nested Builder's setters and calling build(), which passes its fields to that constructor
 * unchanged. The int constants at the end are the values meant for serverCapabilityType. They
 * range from ONLY_LIVING (0) to liveness plus face comparison, portrait detection and police check
 * (4).
 */
package com.pelnerex.ai.selfai.entity.lby;

/**
 * SDK启动活体参数
 */
public class MSLiveCombModel {

    /**
     * Meant to hold one of the constants 0 to 4 declared below; nothing in this class checks the
     * range.
     */
    public int serverCapabilityType; // 使用服务端能力进行比对

    public boolean onlyFace; // boolean true=只返回人脸不传底图比对 false=同时传人脸和底图进行比对

    public boolean isLocalFaceImage; // true base64编码 false 人脸图片路径或图片url(支持所有常用图片格式)

    public String baseFaceImage; // 人脸比对所用底图

    public MSFaceCompareImageType baseFaceImageType; // 底图类型

    public String name; // (公安验证）姓名

    public String idcardNumber; // (公安验证）身份证号

    public String getName() {
        return name;
    }

    public String getBaseFaceImage() {
        return baseFaceImage;
    }

    public MSFaceCompareImageType getBaseFaceImageType() {
        return baseFaceImageType;
    }

    public String getIdcardNumber() {
        return idcardNumber;
    }

    @ServerCapabilityType
    public int getServerCapabilityType() {
        return serverCapabilityType;
    }

    /**
     * Unlike the other accessors, this setter returns the value it just stored, so a caller can
     * assign and use it in one expression.
     */
    public String setBaseFaceImage(String baseFaceImage) {
        this.baseFaceImage = baseFaceImage;
        return baseFaceImage;
    }

    /**
     * Arguments go straight into fields with no defaults or checks. A null baseFaceImageType
     * therefore stays null here, whereas the Builder starts that field at Profile.
     */
    public MSLiveCombModel(int serverCapabilityType, boolean onlyFace, String baseFaceImage, MSFaceCompareImageType baseFaceImageType, String name, String idcardNumber, boolean isLocalFaceImage) {
        this.serverCapabilityType = serverCapabilityType;
        this.onlyFace = onlyFace;
        this.isLocalFaceImage = isLocalFaceImage;
        this.baseFaceImage = baseFaceImage;
        this.baseFaceImageType = baseFaceImageType;
        this.name = name;
        this.idcardNumber = idcardNumber;
    }

    /**
     * Fields left unset keep Java defaults: serverCapabilityType is 0, which equals ONLY_LIVING,
     * onlyFace and isLocalFaceImage are false, and name, idcardNumber and baseFaceImage are null.
     * Each setter returns this, so calls can be chained before build().
     */
    public static class Builder {

        public int serverCapabilityType; // 使用服务端能力进行比对

        public boolean onlyFace; // boolean true=只返回人脸不传底图比对 false=同时传人脸和底图进行比对

        public boolean isLocalFaceImage; // true base64编码 false 人脸图片路径或图片url(支持所有常用图片格式)

        public String baseFaceImage; // 人脸比对所用底图

        public MSFaceCompareImageType baseFaceImageType = MSFaceCompareImageType.Profile; // 底图类型，默认Profile

        public String name; // (公安验证）姓名

        public String idcardNumber; // (公安验证）身份证号

        /**
         * 使用服务端能力进行比对 @ServerCapabilityType
         */
        public Builder serverCapabilityType(@ServerCapabilityType int serverCapabilityType) {
            this.serverCapabilityType = serverCapabilityType;
            return this;
        }

        /**
         * 底图
         */
        public Builder baseFaceImage(String baseFaceImage) {
            this.baseFaceImage = baseFaceImage;
            return this;
        }

        /**
         * 底图类型 MSFaceCompareImageType
         */
        public Builder baseFaceImageType(MSFaceCompareImageType baseFaceImageType) {
            this.baseFaceImageType = baseFaceImageType;
            return this;
        }

        /**
         * (公安验证）姓名
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * (公安验证）身份证号
         */
        public Builder idcardNumber(String idcardNumber) {
            this.idcardNumber = idcardNumber;
            return this;
        }

        /**
         * true=只返回人脸不传底图比对 false=同时传人脸和底图进行比对
         */
        public Builder onlyFace(boolean onlyFace) {
            this.onlyFace = onlyFace;
            return this;
        }

        /**
         * true base64编码 false 人脸图片路径或图片url(支持所有常用图片格式)
         */
        public Builder isLocalFaceImage(boolean isLocalFaceImage) {
            this.isLocalFaceImage = isLocalFaceImage;
            return this;
        }

        /**
         * Each call creates a new model from the Builder's current field values, so one Builder
         * can produce several models if fields are changed between calls.
         */
        public MSLiveCombModel build() {
            return new MSLiveCombModel(serverCapabilityType, onlyFace, baseFaceImage, baseFaceImageType, name, idcardNumber, isLocalFaceImage);
        }
    }

    // 人脸识别和活体合并验证 服务端能力
    public @interface ServerCapabilityType {
    }

    /**
     * 不进行服务器能力的调用，只有活体自己数据flag
     */
    public static final int ONLY_LIVING = 0;

    /**
     * 同时调用活体和人脸对比接口
     */
    public static final int LIVING_WITH_FACECOMPARE = 1;

    /**
     * 调用活体、人脸对比和人像检测接口
     */
    public static final int LIVING_WITH_FACECOMPARE_REMAKE = 2;

    /**
     * 活体+人脸比对+公安验证
     */
    public static final int LIVING_WITH_FACECOMPARE_POLICECHECK = 3;

    /**
     * 活体+人脸比对+人像检测+公安验证
     */
    public static final int LIVING_WITH_FACECOMPARE_REMAKE_POLICECHECK = 4;

}
