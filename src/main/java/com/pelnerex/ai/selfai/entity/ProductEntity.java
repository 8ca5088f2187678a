/*
 * Holds five string attributes of a product and moves them between Android components through a
 * Parcel. The CREATOR rebuilds an instance by calling the Parcel constructor, which must read the
 * strings in exactly the order writeToParcel writes them.
 */
package com.pelnerex.ai.selfai.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductEntity implements Parcelable {

    private String productMoney;
    private String productName;
    private String productProcess;
    private String productType;
    private String productYear;


    /**
     * Android finds this static field by name when unparcelling. createFromParcel delegates to the
     * Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel source) {
            return new ProductEntity(source) ;
        }

        @Override
        public ProductEntity[] newArray(int size) {
            return new ProductEntity[size];
        }
    };

    /**
     * Leaves every field null until the setters fill it in.
     */
    public ProductEntity() {
    }

    /**
     * Writes type, name, year, process and money in that order, which is not the declaration
     * order. A new field must be appended here and read at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productType);
        dest.writeString(productName);
        dest.writeString(productYear);
        dest.writeString(productProcess);
        dest.writeString(productMoney);
    }

    public ProductEntity(Parcel parcel) {
        productType = parcel.readString();
        productName = parcel.readString() ;
        productYear = parcel.readString() ;
        productProcess = parcel.readString() ;
        productMoney = parcel.readString() ;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0 ;
    }

    public String getProductMoney() {
        return productMoney;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductProcess() {
        return productProcess;
    }

    public String getProductType() {
        return productType;
    }

    public String getProductYear() {
        return productYear;
    }

    public void setProductMoney(String productMoney) {
        this.productMoney = productMoney;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductProcess(String productProcess) {
        this.productProcess = productProcess;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setProductYear(String productYear) {
        this.productYear = productYear;
    }
}
