/*
 * Mutable Parcelable description of one insurance product in an order, going by the field notes:
 * type, name, term, payment cycle and base amount, all as strings. OrderEntity carries a list of
 * these through writeList and readList, which is why this class has a public CREATOR and
 * OrderEntity passes this class's loader. Every field is written and read back in the same fixed
 * order.
 */
package com.chat.selfmsxflib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductEntity implements Parcelable {

    /**
     * 产品类型
     */
    private String productType;
    /**
     * 险种名称
     */
    private String productName;
    /**
     * 保险年限
     */
    private String productYear;
    /**
     * 保费缴费周期
     */
    private String productProcess;
    /**
     * 基本保险金额
     */
    private String productMoney;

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

    /**
     * No-arg constructor; all five fields start null.
     */
    public ProductEntity() {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productType);
        dest.writeString(this.productName);
        dest.writeString(this.productYear);
        dest.writeString(this.productProcess);
        dest.writeString(this.productMoney);
    }

    /**
     * Must mirror writeToParcel exactly; a mismatch would, for example, put the product name into
     * productType.
     */
    public ProductEntity(Parcel in) {
        this.productType = in.readString();
        this.productName = in.readString();
        this.productYear = in.readString();
        this.productProcess = in.readString();
        this.productMoney = in.readString();
    }

    /**
     * Parcel uses this when OrderEntity's readList reaches a ProductEntity element, and to build
     * typed arrays.
     */
    public static final Parcelable.Creator<ProductEntity> CREATOR = new Parcelable.Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel source) {
            return new ProductEntity(source);
        }

        @Override
        public ProductEntity[] newArray(int size) {
            return new ProductEntity[size];
        }
    };
}
