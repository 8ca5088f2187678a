/*
 * Carries the data read from an identity card, along with image paths, file ids, and the holder's
 * phone and role, and moves it between Android components as a Parcelable. All fifteen fields are
 * strings. writeToParcel writes them and the Parcel constructor reads them in one shared order, so
 * adding or moving a field means editing both in step. Instances are either built empty and filled
 * with setters, or rebuilt from a Parcel through CREATOR, and toString prints every field on one
 * line.
 */
package com.pelnerex.ai.commonlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class IdcardEntity implements Parcelable {

    private String idName;
    private String idSex;
    private String nation;
    private String idAddr;
    private String idValidity;
    private String idNumber;
    private String idFrontFilePath;
    private String idBackFilePath;
    private String idCardHeadPath;
    private String issuer;
    private String phone;
    private String role;
    private String roleName;
    /**
     * The two file ids come last in the parcel order, after roleName, so any new field added
     * before them shifts both.
     */
    private String frontFileId;
    private String backFileId;

    /**
     * Returns 0 because only strings are parcelled and there are no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    //parcelable协议， 序列化对象
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order below is the parcel layout. It must match the constructor's read order
        // field for field, and null fields round-trip as null.
        parcel.writeString(idName);
        parcel.writeString(idSex);
        parcel.writeString(nation);
        parcel.writeString(idAddr);
        parcel.writeString(idValidity);
        parcel.writeString(idNumber);
        parcel.writeString(idFrontFilePath);
        parcel.writeString(idBackFilePath);
        parcel.writeString(idCardHeadPath);
        parcel.writeString(issuer);
        parcel.writeString(phone);
        parcel.writeString(role);
        parcel.writeString(roleName);;
        parcel.writeString(frontFileId);
        parcel.writeString(backFileId);
    }

    /**
     * Reads the fifteen strings in the order writeToParcel wrote them. Reordering either side
     * shifts every later field; for example, swapping the idSex and nation reads here would put
     * the nation value into idSex.
     */
    public IdcardEntity(Parcel in){
        idName =  in.readString();
        idSex = in.readString();
        nation =  in.readString();
        idAddr =  in.readString();
        idValidity =  in.readString();
        idNumber =  in.readString();
        idFrontFilePath =  in.readString();
        idBackFilePath =  in.readString();
        idCardHeadPath =  in.readString();
        issuer =  in.readString();
        phone =  in.readString();
        role =  in.readString();
        roleName =  in.readString();
        frontFileId =  in.readString();
        backFileId =  in.readString();
    }

    /**
     * Android finds this static CREATOR by name when unparcelling. createFromParcel delegates to
     * the Parcel constructor, and newArray supplies typed arrays.
     */
    public  static  final Parcelable.Creator<IdcardEntity> CREATOR = new Parcelable.Creator<IdcardEntity>(){

        @Override
        public IdcardEntity createFromParcel(Parcel source) {
            return new IdcardEntity(source);
        }

        @Override
        public IdcardEntity[] newArray(int size) {
            return new IdcardEntity[size];
        }
    };

    /**
     * Leaves all fields null; callers populate them through the setters.
     */
    public IdcardEntity(){

    }

    public String getBackFileId() {
        return backFileId;
    }

    public String getFrontFileId() {
        return frontFileId;
    }

    public String getIdAddr() {
        return idAddr;
    }

    public String getIdBackFilePath() {
        return idBackFilePath;
    }

    public String getIdCardHeadPath() {
        return idCardHeadPath;
    }

    public String getIdFrontFilePath() {
        return idFrontFilePath;
    }

    public String getIdName() {
        return idName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getIdSex() {
        return idSex;
    }

    public String getIdValidity() {
        return idValidity;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getNation() {
        return nation;
    }

    public String getPhone() {
        return phone;
    }

    public String getRole() {
        return role;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setBackFileId(String backFileId) {
        this.backFileId = backFileId;
    }

    public void setFrontFileId(String frontFileId) {
        this.frontFileId = frontFileId;
    }

    public void setIdAddr(String idAddr) {
        this.idAddr = idAddr;
    }

    public void setIdBackFilePath(String idBackFilePath) {
        this.idBackFilePath = idBackFilePath;
    }

    public void setIdCardHeadPath(String idCardHeadPath) {
        this.idCardHeadPath = idCardHeadPath;
    }

    public void setIdFrontFilePath(String idFrontFilePath) {
        this.idFrontFilePath = idFrontFilePath;
    }

    public void setIdName(String idName) {
        this.idName = idName;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setIdSex(String idSex) {
        this.idSex = idSex;
    }

    public void setIdValidity(String idValidity) {
        this.idValidity = idValidity;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @Override
    public String toString() {
        // Concatenates all fifteen fields into one line, and null values print as the word null.
        // For example, with only idName set to A, the output begins IdcardEntity{idName='A',
        // idSex='null' and later shows role=null without quotes.
        return "IdcardEntity{" +
                "idName='" + idName + '\'' +
                ", idSex='" + idSex + '\'' +
                ", nation='" + nation + '\'' +
                ", idAddr='" + idAddr + '\'' +
                ", idValidity='" + idValidity + '\'' +
                ", idNumber='" + idNumber + '\'' +
                ", idFrontFilePath='" + idFrontFilePath + '\'' +
                ", idBackFilePath='" + idBackFilePath + '\'' +
                ", idCardHeadPath='" + idCardHeadPath + '\'' +
                ", issuer='" + issuer + '\'' +
                ", phone='" + phone + '\'' +
                ", role=" + role +
                ", roleName='" + roleName + '\'' +
                ", frontFileId='" + frontFileId + '\'' +
                ", backFileId='" + backFileId + '\'' +
                '}';
    }
}
