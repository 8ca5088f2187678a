/*
 * Holds the text fields read from a bank card, plus a file path, and lets Android pass them
 * between components as a Parcelable. writeToParcel writes the seven strings in a fixed order, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order, so the two
 * lists must change together. The no-argument constructor leaves every field null until the
 * setters fill it.
 */
package com.pelnerex.ai.commonlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardEntity implements Parcelable {

    private String organization;
    private String bankName;
    private String bankCardType;
    private String bankCardName;
    private String bankCardId;
    private String validDate;
    private String filePath;

    public BankCardEntity(){

    }

    /**
     * Returns 0 because the object parcels only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    //parcelable协议， 序列化对象
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes is the parcel layout. A null field is written as a null string
        // and is read back as null.
        parcel.writeString(organization);
        parcel.writeString(bankName);
        parcel.writeString(bankCardType);
        parcel.writeString(bankCardName);
        parcel.writeString(bankCardId);
        parcel.writeString(validDate);
        parcel.writeString(filePath);
    }

    /**
     * Must read the fields in exactly the order writeToParcel wrote them. Swapping two lines here
     * silently swaps their values.
     */
    public BankCardEntity(Parcel in){
        organization =  in.readString();
        bankName = in.readString();
        bankCardType =  in.readString();
        bankCardName =  in.readString();
        bankCardId =  in.readString();
        validDate =  in.readString();
        filePath =  in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel, and newArray
     * lets it allocate typed arrays.
     */
    public  static  final Parcelable.Creator<BankCardEntity> CREATOR = new Parcelable.Creator<BankCardEntity>(){

        @Override
        public BankCardEntity createFromParcel(Parcel source) {
            return new BankCardEntity(source);
        }

        @Override
        public BankCardEntity[] newArray(int size) {
            return new BankCardEntity[size];
        }
    };

    /**
     * Returns the same shared static CREATOR instance.
     */
    public static Parcelable.Creator<BankCardEntity> getCREATOR() {
        return CREATOR;
    }

    public String getBankCardId() {
        return bankCardId;
    }

    public String getBankCardName() {
        return bankCardName;
    }

    public String getBankCardType() {
        return bankCardType;
    }

    public String getBankName() {
        return bankName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getOrganization() {
        return organization;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setBankCardId(String bankCardId) {
        this.bankCardId = bankCardId;
    }

    public void setBankCardName(String bankCardName) {
        this.bankCardName = bankCardName;
    }

    public void setBankCardType(String bankCardType) {
        this.bankCardType = bankCardType;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }
}
