/*
 * Mutable Parcelable record of a product order. It holds thirteen string fields: product and
 * period numbers and names, scene code, user name, certificate number, expected rate, customer
 * type, two ID-card references, an exclusivity flag and a uuid. writeToParcel flattens an
 * instance. The Parcel constructor (through CREATOR) rebuilds a new object, and readFromParcel
 * refills an existing one. All three walk the fields in one fixed sequence, and toString renders
 * every field.
 */
package com.chat.selfmsxflib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderModel implements Parcelable {

    private String productNo;

    private String productName;

    private String sceneCode;

    private String prodPeriodNo;

    private String prodPeriodName;

    private String userName;

    private String certificateNo;

    /**
     * Held as text; this class neither parses nor range-checks it as a number.
     */
    private String expectedRate;

    private String customerType;

    private String idCardFront;

    private String idCardBack;

    /**
     * A string rather than a boolean; the class attaches no meaning to its values.
     */
    private String isExclusive;

    private String uuid;

    public String getCertificateNo() {
        return certificateNo;
    }

    public String getCustomerType() {
        return customerType;
    }

    public String getExpectedRate() {
        return expectedRate;
    }

    public String getIdCardBack() {
        return idCardBack;
    }

    public String getIdCardFront() {
        return idCardFront;
    }

    public String getIsExclusive() {
        return isExclusive;
    }

    public String getProdPeriodName() {
        return prodPeriodName;
    }

    public String getProdPeriodNo() {
        return prodPeriodNo;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductNo() {
        return productNo;
    }

    public String getSceneCode() {
        return sceneCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCertificateNo(String certificateNo) {
        this.certificateNo = certificateNo;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    public void setExpectedRate(String expectedRate) {
        this.expectedRate = expectedRate;
    }

    public void setIdCardBack(String idCardBack) {
        this.idCardBack = idCardBack;
    }

    public void setIdCardFront(String idCardFront) {
        this.idCardFront = idCardFront;
    }

    public void setIsExclusive(String isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setProdPeriodName(String prodPeriodName) {
        this.prodPeriodName = prodPeriodName;
    }

    public void setProdPeriodNo(String prodPeriodNo) {
        this.prodPeriodNo = prodPeriodNo;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductNo(String productNo) {
        this.productNo = productNo;
    }

    public void setSceneCode(String sceneCode) {
        this.sceneCode = sceneCode;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Leaves all thirteen fields null until the setters run.
     */
    public OrderModel() {
    }

    @Override
    public String toString() {
        // Prints each field as name=value without quotes, so a null shows as the word null and an
        // empty string as nothing, e.g. "productNo=null, productName=,". Certificate number and
        // ID-card references are included as they are.
        return "OrderModel{" +
                "productNo=" + productNo +
                ", productName=" + productName +
                ", sceneCode=" + sceneCode +
                ", prodPeriodNo=" + prodPeriodNo +
                ", prodPeriodName=" + prodPeriodName +
                ", userName=" + userName +
                ", certificateNo=" + certificateNo +
                ", expectedRate=" + expectedRate
                + ", customerType=" + customerType
                + ", idCardFront=" + idCardFront
                + ", idCardBack=" + idCardBack
                + ", isExclusive=" + isExclusive
                + ", uuid=" + uuid
                + "}";
    }

    /**
     * Overwrites this instance's fields from a Parcel in the same sequence as writeToParcel and
     * the Parcel constructor, so an existing object can be refilled instead of a new one being
     * created. If writeToParcel changes, this method and the constructor must change with it.
     */
    public void readFromParcel(Parcel source) {
        this.productNo = source.readString();
        this.productName = source.readString();
        this.sceneCode = source.readString();
        this.prodPeriodNo = source.readString();
        this.prodPeriodName = source.readString();
        this.userName = source.readString();
        this.certificateNo = source.readString();
        this.expectedRate = source.readString();
        this.customerType = source.readString();
        this.idCardFront = source.readString();
        this.idCardBack = source.readString();
        this.isExclusive = source.readString();
        this.uuid = source.readString();
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productNo);
        dest.writeString(this.productName);
        dest.writeString(this.sceneCode);
        dest.writeString(this.prodPeriodNo);
        dest.writeString(this.prodPeriodName);
        dest.writeString(this.userName);
        dest.writeString(this.certificateNo);
        dest.writeString(this.expectedRate);
        dest.writeString(this.customerType);
        dest.writeString(this.idCardFront);
        dest.writeString(this.idCardBack);
        dest.writeString(this.isExclusive);
        dest.writeString(this.uuid);
    }

    /**
     * Same reading sequence as readFromParcel, but produces a new object; the two must stay
     * identical or the results differ.
     */
    public OrderModel(Parcel in) {
        this.productNo = in.readString();
        this.productName = in.readString();
        this.sceneCode = in.readString();
        this.prodPeriodNo = in.readString();
        this.prodPeriodName = in.readString();
        this.userName = in.readString();
        this.certificateNo = in.readString();
        this.expectedRate = in.readString();
        this.customerType = in.readString();
        this.idCardFront = in.readString();
        this.idCardBack = in.readString();
        this.isExclusive = in.readString();
        this.uuid = in.readString();
    }

    /**
     * Public static CREATOR that Android's Parcel looks up to build OrderModel objects and typed
     * arrays.
     */
    public static final Creator<OrderModel> CREATOR = new Creator<OrderModel>() {
        @Override
        public OrderModel createFromParcel(Parcel source) {
            return new OrderModel(source);
        }

        @Override
        public OrderModel[] newArray(int size) {
            return new OrderModel[size];
        }
    };
}
