/*
 * Parcelable holder for one product record made of thirteen String fields, so it can be written
 * into and rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must handle
 * the fields in exactly the same order. CREATOR lets the framework rebuild single instances and
 * arrays. The no-argument constructor plus setters serve code that builds an instance field by
 * field.
 */
package com.pelnerex.localrec.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductEntity implements Parcelable {
    private String id;
    private String bid;
    private String createTime;
    private String code;
    private String type;
    /**
     * DTP(xfpt、交付平台)配置信息
     * 渠道编码
     */
    private String drType;
    /**
     * DTP(xfpt、交付平台)配置信息
     * 场景编号
     */
    private String sceneType;
    private String name;
    private String bname;
    private String pname;
    private String state;
    /**
     * 如果返回 AGENT 则代表为代录 SELF 则代表为本人录制
     */
    private String roleType;
    private String businessTypeName;

    /**
     * Leaves every field null. It is needed alongside the Parcel constructor, because declaring
     * that constructor removes the implicit default one.
     */
    public ProductEntity() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(bid);
        parcel.writeString(createTime);
        parcel.writeString(code);
        parcel.writeString(type);
        parcel.writeString(drType);
        parcel.writeString(sceneType);
        parcel.writeString(name);
        parcel.writeString(bname);
        parcel.writeString(pname);
        parcel.writeString(state);
        parcel.writeString(roleType);
        parcel.writeString(businessTypeName);
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them, and readString yields null
     * wherever null was written.
     */
    public ProductEntity(Parcel parcel) {
        id = parcel.readString();
        bid = parcel.readString();
        createTime = parcel.readString();
        code = parcel.readString();
        type = parcel.readString();
        drType = parcel.readString();
        sceneType = parcel.readString();
        name = parcel.readString();
        bname = parcel.readString();
        pname = parcel.readString();
        state = parcel.readString();
        roleType = parcel.readString();
        businessTypeName = parcel.readString();
    }

    /**
     * The framework finds this public static field by the name CREATOR to unparcel the class.
     * newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ProductEntity> CREATOR = new Creator<ProductEntity>() {
        @Override
        public ProductEntity createFromParcel(Parcel parcel) {
            return new ProductEntity(parcel);
        }

        @Override
        public ProductEntity[] newArray(int i) {
            return new ProductEntity[i];
        }
    };

    //get and set

    public String getBid() {
        return bid;
    }

    public String getBname() {
        return bname;
    }

    public String getBusinessTypeName() {
        return businessTypeName;
    }

    public String getCode() {
        return code;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDrType() {
        return drType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPname() {
        return pname;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getSceneType() {
        return sceneType;
    }

    public String getState() {
        return state;
    }

    public String getType() {
        return type;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public void setBusinessTypeName(String businessTypeName) {
        this.businessTypeName = businessTypeName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDrType(String drType) {
        this.drType = drType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public void setRoleType(String roleType) {
        this.roleType = roleType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setType(String type) {
        this.type = type;
    }

}
