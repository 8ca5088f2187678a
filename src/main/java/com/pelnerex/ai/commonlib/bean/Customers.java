/*
 * Parcelable customer record holding a card number, contact details, role fields, an SMS
 * notification flag and a sponsor status, with plain getters, setters and a toString that prints
 * every field. The parcel constructor reads values in exactly the order writeToParcel writes them.
 * Any added field must therefore go into both at the same position, or later values are read into
 * the wrong fields.
 */
package com.pelnerex.ai.commonlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Customers implements Parcelable {

    /**
     * Null until it is set or read from a parcel.
     */
    public String version = null;

    /**
     * Instances built with the no-argument constructor start with 2.
     */
    public int roleType = 2;
    /**
     * The framework uses this to rebuild instances from a Parcel and to size arrays.
     */
    public static final Parcelable.Creator<Customers> CREATOR = new Parcelable.Creator<Customers>() {
        @Override
        public Customers createFromParcel(Parcel source) {
            return new Customers(source);
        }

        @Override
        public Customers[] newArray(int size) {
            return new Customers[size];
        }
    };

    public Customers() {}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings go through writeString, so null values are kept and come back as null.
        dest.writeString(this.cardNo);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.roleNum);
        dest.writeString(this.roleName);
        dest.writeInt(this.roleType);
        dest.writeInt(this.smsNotify);
        dest.writeString(this.sponsorStatus);
        dest.writeString(this.version);
        dest.writeInt(this.roleType);
    }

    /**
     * Reads in the same sequence as writeToParcel; e.g. the first int after roleName goes to
     * roleType and the next one to smsNotify.
     */
    public Customers(Parcel in) {
        this.cardNo = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.roleNum = in.readString();
        this.roleName = in.readString();
        this.roleType = in.readInt();
        this.smsNotify = in.readInt();
        this.sponsorStatus = in.readString();
        this.version = in.readString();
        this.roleType = in.readInt();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Static accessor for the same CREATOR instance.
     */
    public static Parcelable.Creator<Customers> getCREATOR() { return CREATOR; }

    /** 客户卡号 */
    public String cardNo = null;

    public String name = null;

    public String phone = null;

    public String roleNum = null;

    public String roleName = null;

    public int smsNotify = 0;

    public String sponsorStatus = null;

    public String getCardNo() {
        return this.cardNo;
    }

    public String getName() {
        return this.name;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getRoleNum() {
        return this.roleNum;
    }

    public int getRoleType() {
        return this.roleType;
    }

    public int getSmsNotify() {
        return this.smsNotify;
    }

    public String getSponsorStatus() {
        return this.sponsorStatus;
    }

    public String getVersion() {
        return this.version;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleNum(String roleNum) {
        this.roleNum = roleNum;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setSmsNotify(int smsNotify) {
        this.smsNotify = smsNotify;
    }

    public void setSponsorStatus(String sponsorStatus) {
        this.sponsorStatus = sponsorStatus;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // The output contains phone and card number in plain text.
        return "Customers{cardNo='" + this.cardNo + '\'' + ", name='" + this.name + '\'' + ", phone='" + this.phone + '\'' + ", roleNum='" + this.roleNum + '\'' + ", roleName='" + this.roleName + '\'' + ", roleType=" + this.roleType + ", smsNotify=" + this.smsNotify + ", sponsorStatus=" + this.sponsorStatus + ", version=" + this.version + '}';
    }
}
