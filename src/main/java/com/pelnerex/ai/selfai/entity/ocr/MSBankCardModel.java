/*
 * Holds the five text fields of a bank card recognition result and carries them across Android
 * Parcels. writeToParcel writes cardNum, cardType, cardName, bankName and bankCardImg in that
 * order, and the Parcel constructor, reached through CREATOR, reads them back in the same order.
 * Getters and setters give plain field access, and toString prints all five values.
 */
package com.pelnerex.ai.selfai.entity.ocr;

import android.os.Parcel;
import android.os.Parcelable;

public class MSBankCardModel implements Parcelable {
    /**
     * All fields are plain Strings, so a model built with the empty constructor holds nulls until
     * setters fill it.
     */
    private String cardNum;
    private String cardType;
    private String cardName;
    private String bankName;
    private String bankCardImg;

    public MSBankCardModel() {
    }

    public MSBankCardModel(String cardNum, String cardType, String cardName, String bankName, String bankCardImg) {
        this.cardNum = cardNum;
        this.cardType = cardType;
        this.cardName = cardName;
        this.bankName = bankName;
        this.bankCardImg = bankCardImg;
    }

    /**
     * Reads strings in exactly the order writeToParcel writes them; changing the order on one side
     * only would shift values into the wrong fields, for example cardNum landing in cardType.
     */
    public MSBankCardModel(Parcel in) {
        this.cardNum = in.readString();
        this.cardType = in.readString();
        this.cardName = in.readString();
        this.bankName = in.readString();
        this.bankCardImg = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the contents are only Strings and hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor depends on; a new field must be written
        // and read at the same position on both sides.
        dest.writeString(this.cardNum);
        dest.writeString(this.cardType);
        dest.writeString(this.cardName);
        dest.writeString(this.bankName);
        dest.writeString(this.bankCardImg);
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds the object from a Parcel.
     */
    public static final Parcelable.Creator<MSBankCardModel> CREATOR = new Parcelable.Creator<MSBankCardModel>() {
        @Override
        public MSBankCardModel createFromParcel(Parcel source) {
            return new MSBankCardModel(source);
        }

        @Override
        public MSBankCardModel[] newArray(int size) {
            // The returned array holds only nulls; the caller fills it.
            return new MSBankCardModel[size];
        }
    };

    /**
     * Description : 获取银行卡图片
     */
    public String getBankCardImg() {
        return bankCardImg;
    }

    /**
     * Description : 获取银行名称
     */
    public String getBankName() {
        return bankName;
    }

    /**
     * Description : 获取卡名称
     */
    public String getCardName() {
        return cardName;
    }

    /**
     * Description : 获取银行卡号
     */
    public String getCardNum() {
        return cardNum;
    }

    /**
     * Description : 获取银行卡类型
     */
    public String getCardType() {
        return cardType;
    }

    public void setBankCardImg(String bankCardImg) {
        this.bankCardImg = bankCardImg;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public String toString() {
        return "MSBankCardModel{" +
                "cardNum='" + cardNum + '\'' +
                ", cardType='" + cardType + '\'' +
                ", cardName='" + cardName + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankCardImg='" + bankCardImg + '\'' +
                '}';
    }
}
