/*
 * Holds the result of a liveness run as a string code, a message and a nested Data record carrying
 * the image path, the capability type, and the pass flags and scores for face comparison,
 * recapture and identity checks. The constructors without a Data argument create an empty Data, so
 * getData returns non-null unless null is passed to the three-argument constructor or to setData.
 */
package com.pelnerex.ai.finance.livingbody.model;

import java.io.Serializable;

public class LivingBodyResponse implements Serializable {
    public String code;
    public String message;
    public Data data;

    /**
     * Uses empty strings rather than null so callers can compare code and message without a null
     * check.
     */
    public LivingBodyResponse() {
        this.code = "";
        this.message = "";
        this.data = new Data();
    }

    public LivingBodyResponse(String code, String message) {
        this.code = code;
        this.message = message;
        this.data = new Data();
    }

    /**
     * Stores data as given, including null, which the other two constructors avoid by creating an
     * empty Data.
     */
    public LivingBodyResponse(String code, String message, Data data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * A fresh instance holds null strings, false for every flag, 0 for every score and
     * serverCapabilityType 0 until the fields are assigned.
     */
    public static class Data implements Serializable {

        public String imgPath = null;
        public int serverCapabilityType;
        public String customSerial = null; //SDK调用分配的序号
        public boolean isFaceCompareSuccess = false; //SDK后台返回的人脸比对是否通过
        public double faceCompareConfidence = 0; //SDK后台返回的人脸比对可信度
        public boolean isRemake = false; //SDK后台返回的翻拍检测是否通过
        public double remakeScore = 0; //SDK后台返回的软件图片录入检测可信度
        public boolean isPoliceCheckSuccess = false; //SDK后台返回的公安校验是否通过
        public double policeCheckScore = 0; //SDK后台返回的公安校验可信度
        /***扩展字段*/
        public String extraLog;

        @Override
        public String toString() {
            return "Data{" +
                    "imgPath='" + imgPath + '\'' +
                    ", serverCapabilityType=" + serverCapabilityType +
                    ", customSerial='" + customSerial + '\'' +
                    ", isFaceCompareSuccess=" + isFaceCompareSuccess +
                    ", faceCompareConfidence=" + faceCompareConfidence +
                    ", isRemake=" + isRemake +
                    ", remakeScore=" + remakeScore +
                    ", isPoliceCheckSuccess=" + isPoliceCheckSuccess +
                    ", policeCheckScore=" + policeCheckScore +
                    ", extraLog='" + extraLog + '\'' +
                    '}';
        }
    }

    public String getCode() {
        return code;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }


    public void setData(Data data) {
        this.data = data;
    }

    /**
     * String concatenation calls Data.toString for the nested record, or prints null when data is
     * null.
     */
    @Override
    public String toString() {
        return "LivingBodyResponse{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }


}
