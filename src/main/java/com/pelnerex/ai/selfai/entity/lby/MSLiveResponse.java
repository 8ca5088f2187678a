/*
 * Carries the outcome of a liveness run back to the caller: the path of the saved face image,
 * which server checks were requested, and pass flags with scores for face comparison, recapture
 * detection and the police check. It implements Parcelable so it can cross Android component
 * boundaries. writeToParcel and the Parcel constructor handle the ten fields in one fixed
 * sequence.
 */
package com.pelnerex.ai.selfai.entity.lby;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SDK回传响应类
 */
public class MSLiveResponse implements Parcelable {

    public String liveImg; // 存储本地的人脸底图文件路径

    public int serverCapabilityType; // 使用服务端能力进行比对

    public String customSerial; // 客户自定义SerialNo

    public boolean isFaceCompareSuccess; // 人脸对比是否通过

    /**
     * The three scores start at 0.0 and keep that value when nothing assigns them.
     */
    public double faceCompareConfidence = 0.0; // 人脸对比结果的置信度

    public boolean isRemake; // true=翻拍 false=非翻拍

    public double remakeScore = 0.0; // 人像检测结果分数

    public boolean isPoliceCheckSuccess; // 公安验证是否通过

    public double policeCheckScore = 0.0; // 公安验证结果的置信度

    public String extraLog; // 此字段请忽略

    public MSLiveResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveImg);
        dest.writeInt(this.serverCapabilityType);
        dest.writeString(this.customSerial);
        // Each flag is written as a single byte, 1 for true and 0 for false, and the Parcel
        // constructor reads any nonzero byte back as true.
        dest.writeByte(this.isFaceCompareSuccess ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.faceCompareConfidence);
        dest.writeByte(this.isRemake ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.remakeScore);
        dest.writeByte(this.isPoliceCheckSuccess ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.policeCheckScore);
        dest.writeString(this.extraLog);
    }

    /**
     * Reads must follow writeToParcel exactly. Swapping two reads of the same type, such as two
     * doubles, would not fail; it would silently put scores into the wrong fields.
     */
    public MSLiveResponse(Parcel in) {
        this.liveImg = in.readString();
        this.serverCapabilityType = in.readInt();
        this.customSerial = in.readString();
        this.isFaceCompareSuccess = in.readByte() != 0;
        this.faceCompareConfidence = in.readDouble();
        this.isRemake = in.readByte() != 0;
        this.remakeScore = in.readDouble();
        this.isPoliceCheckSuccess = in.readByte() != 0;
        this.policeCheckScore = in.readDouble();
        this.extraLog = in.readString();
    }

    /**
     * Android looks up this field by name to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<MSLiveResponse> CREATOR = new Parcelable.Creator<MSLiveResponse>() {
        @Override
        public MSLiveResponse createFromParcel(Parcel source) {
            return new MSLiveResponse(source);
        }

        @Override
        public MSLiveResponse[] newArray(int size) {
            return new MSLiveResponse[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, extraLog included, in declaration order for logging.
        return "MSLiveResponse{" +
                "liveImg=" + liveImg +
                ", serverCapabilityType=" + serverCapabilityType +
                ", customSerial=" + customSerial +
                ", isFaceCompareSuccess=" + isFaceCompareSuccess +
                ", faceCompareConfidence=" + faceCompareConfidence +
                ", isRemake=" + isRemake +
                ", remakeScore=" + remakeScore +
                ", isPoliceCheckSuccess=" + isPoliceCheckSuccess +
                ", policeCheckScore=" + policeCheckScore +
                ", extraLog=" + extraLog +
                "}";
    }
}
