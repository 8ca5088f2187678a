/*
 * Mutable Parcelable record of the insured person, going by the field notes, holding name, sex, ID
 * number and avatar path as strings. writeToParcel and the Parcel constructor walk the four fields
 * in the same order (name, sex, number, path). CREATOR connects that constructor to Android's
 * Parcel rebuilding.
 */
package com.chat.selfmsxflib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PractiseEntity implements Parcelable {

    /**
     * 被保人姓名
     */
    private String practiseName;
    /**
     * 被保人性别
     */
    private String practiseSex;
    /**
     * 被保人证件号
     */
    private String practiseNumber;
    /**
     * 被保人头像地址
     */
    private String practisePath;

    public String getPractiseName() {
        return practiseName;
    }

    public String getPractiseNumber() {
        return practiseNumber;
    }

    public String getPractisePath() {
        return practisePath;
    }

    public String getPractiseSex() {
        return practiseSex;
    }

    public void setPractiseName(String practiseName) {
        this.practiseName = practiseName;
    }

    public void setPractiseNumber(String practiseNumber) {
        this.practiseNumber = practiseNumber;
    }

    public void setPractisePath(String practisePath) {
        this.practisePath = practisePath;
    }

    public void setPractiseSex(String practiseSex) {
        this.practiseSex = practiseSex;
    }

    /**
     * Leaves all four fields null until the setters run.
     */
    public PractiseEntity() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.practiseName);
        dest.writeString(this.practiseSex);
        dest.writeString(this.practiseNumber);
        dest.writeString(this.practisePath);
    }

    /**
     * Must read in exactly the sequence writeToParcel writes.
     */
    public PractiseEntity(Parcel in) {
        this.practiseName = in.readString();
        this.practiseSex = in.readString();
        this.practiseNumber = in.readString();
        this.practisePath = in.readString();
    }

    /**
     * Public static CREATOR that Parcel uses to build single PractiseEntity objects and typed
     * arrays.
     */
    public static final Parcelable.Creator<PractiseEntity> CREATOR = new Parcelable.Creator<PractiseEntity>() {
        @Override
        public PractiseEntity createFromParcel(Parcel source) {
            return new PractiseEntity(source);
        }

        @Override
        public PractiseEntity[] newArray(int size) {
            return new PractiseEntity[size];
        }
    };
}
