/*
 * Mutable Parcelable record of one order: policyholder details, the insured person's name, a list
 * of products, a head count and a video path. It can be passed through Android's Parcel mechanism.
 * writeToParcel and the Parcel constructor must visit the fields in the same sequence. CREATOR is
 * how Android rebuilds instances through that constructor, and the nested products are Parcelable
 * ProductEntity items.
 */
package com.chat.selfmsxflib.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OrderEntity implements Parcelable {

    /**
     * 投保人证件号码
     */
    private String insureNumber;
    /**
     * 名字
     */
    private String insureName;
    /**
     * 性别
     */
    private String insureSex;
    /**
     * 生日
     */
    private String insureBirthday;
    /**
     * 过期时间
     */
    private String insureDate;
    /**
     * 与被保人关系
     */
    private String insureSame;
    /**
     * 被保人姓名
     */
    private String insurePassiveName;
    /**
     * 是否投保人
     */
    private String insureself;
    /**
     * 录像路径
     */
    private String recordVideoPath;
    /**
     * 购买产品
     */
    private List<ProductEntity> productList;
    /**
     * 投保人数
     */
    private int peopleCount;

    public String getInsureBirthday() {
        return insureBirthday;
    }

    public String getInsureDate() {
        return insureDate;
    }

    public String getInsureName() {
        return insureName;
    }

    public String getInsureNumber() {
        return insureNumber;
    }

    public String getInsurePassiveName() {
        return insurePassiveName;
    }

    public String getInsureSame() {
        return insureSame;
    }

    public String getInsureSex() {
        return insureSex;
    }

    public String getInsureself() {
        return insureself;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller also change this
     * order. It is null until set, but never null after unparceling.
     */
    public List<ProductEntity> getProductList() {
        return productList;
    }

    public String getRecordVideoPath() {
        return recordVideoPath;
    }

    public void setInsureBirthday(String insureBirthday) {
        this.insureBirthday = insureBirthday;
    }

    public void setInsureDate(String insureDate) {
        this.insureDate = insureDate;
    }

    public void setInsureName(String insureName) {
        this.insureName = insureName;
    }

    public void setInsureNumber(String insureNumber) {
        this.insureNumber = insureNumber;
    }

    public void setInsurePassiveName(String insurePassiveName) {
        this.insurePassiveName = insurePassiveName;
    }

    public void setInsureSame(String insureSame) {
        this.insureSame = insureSame;
    }

    public void setInsureSex(String insureSex) {
        this.insureSex = insureSex;
    }

    public void setInsureself(String insureself) {
        this.insureself = insureself;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }

    /**
     * Keeps the caller's list reference as it is; later changes to that list show up here and in
     * the next writeToParcel.
     */
    public void setProductList(List<ProductEntity> productList) {
        this.productList = productList;
    }

    public void setRecordVideoPath(String recordVideoPath) {
        this.recordVideoPath = recordVideoPath;
    }

    /**
     * Leaves every String and the list null and peopleCount 0; callers fill the object through the
     * setters.
     */
    public OrderEntity() {
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.insureNumber);
        dest.writeString(this.insureself);
        dest.writeString(this.insureDate);
        dest.writeString(this.insureName);
        dest.writeString(this.insureBirthday);
        dest.writeString(this.insureSex);
        dest.writeString(this.insureSame);
        dest.writeString(this.insurePassiveName);
        // writeList stores each product as a tagged value, so the reader needs ProductEntity's
        // class loader to recreate the elements.
        dest.writeList(this.productList);
        dest.writeInt(this.peopleCount);
        dest.writeString(this.recordVideoPath);
    }

    /**
     * Restores an order from a Parcel produced by writeToParcel; reading in any other sequence
     * would assign strings to the wrong fields.
     */
    public OrderEntity(Parcel in) {
        this.insureNumber = in.readString();
        this.insureself = in.readString();
        this.insureDate = in.readString();
        this.insureName = in.readString();
        this.insureBirthday = in.readString();
        this.insureSex = in.readString();
        this.insureSame = in.readString();
        this.insurePassiveName = in.readString();
        // A fresh ArrayList is needed because readList fills the list it is given rather than
        // returning one; as a result productList is never null after this constructor.
        this.productList = new ArrayList<ProductEntity>();
        // Passing ProductEntity's class loader lets the Parcel find the Parcelable class of each
        // element.
        in.readList(this.productList, ProductEntity.class.getClassLoader());
        this.peopleCount = in.readInt();
        this.recordVideoPath = in.readString();
    }

    /**
     * Public static CREATOR that Android's Parcel calls to rebuild single OrderEntity objects and
     * typed arrays of them.
     */
    public static final Creator<OrderEntity> CREATOR = new Creator<OrderEntity>() {
         @Override
         public OrderEntity createFromParcel(Parcel source) {
             return new OrderEntity(source);
         }

         @Override
         public OrderEntity[] newArray(int size) {
             return new OrderEntity[size];
         }
     };
}
