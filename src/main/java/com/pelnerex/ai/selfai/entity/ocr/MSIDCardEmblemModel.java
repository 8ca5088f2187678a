/*
 * Holds the issuing authority, validity period and image reference from the emblem side of an
 * identity card, and carries them across Android Parcels. writeToParcel writes authority,
 * expireDate and cardEmblemImg in that order, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same order.
 */
package com.pelnerex.ai.selfai.entity.ocr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description : 身份证国徽面结果对象
 */
public class MSIDCardEmblemModel implements Parcelable {

    private String authority;//签发机构

    private String expireDate;//有效期

    private String cardEmblemImg;//身份证国徽面图片

    public MSIDCardEmblemModel() {
    }

    public MSIDCardEmblemModel(String authority, String expireDate, String cardEmblemImg) {
        this.authority = authority;
        this.expireDate = expireDate;
        this.cardEmblemImg = cardEmblemImg;
    }

    /**
     * Must read in the same order writeToParcel writes; swapping two reads would, for example, put
     * the validity period into authority.
     */
    public MSIDCardEmblemModel(Parcel in) {
        this.authority = in.readString();
        this.expireDate = in.readString();
        this.cardEmblemImg = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only Strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the layout the Parcel constructor relies on, so any new field goes
        // at the same position in both methods.
        dest.writeString(this.authority);
        dest.writeString(this.expireDate);
        dest.writeString(this.cardEmblemImg);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<MSIDCardEmblemModel> CREATOR = new Parcelable.Creator<MSIDCardEmblemModel>() {
        @Override
        public MSIDCardEmblemModel createFromParcel(Parcel source) {
            return new MSIDCardEmblemModel(source);
        }

        @Override
        public MSIDCardEmblemModel[] newArray(int size) {
            return new MSIDCardEmblemModel[size];
        }
    };

    /**
     * Description : 获取签发机构
     */
    public String getAuthority() {
        return authority;
    }

    /**
     * Description : 获取身份证国徽面图片
     */
    public String getCardEmblemImg() {
        return cardEmblemImg;
    }

    /**
     * Description : 获取有效期
     */
    public String getExpireDate() {
        return expireDate;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public void setCardEmblemImg(String cardEmblemImg) {
        this.cardEmblemImg = cardEmblemImg;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    @Override
    public String toString() {
        // Prints all three fields, including nulls as the text null.
        return "MSIDCardEmblemModel{" +
                "authority='" + authority + '\'' +
                ", expireDate='" + expireDate + '\'' +
                ", cardEmblemImg='" + cardEmblemImg + '\'' +
                '}';
    }
}
