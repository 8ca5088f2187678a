/*
 * Holds a person's card details, comparison images, file ids, role data and a face feature vector,
 * and makes the whole record Parcelable. writeToParcel writes seventeen values of mixed kinds:
 * strings, two ints, a string list, a float array and two maps. The Parcel constructor reads them
 * back with matching calls in the same order, so each field's write and read must change together.
 * toString serialises the object to JSON with Gson.
 */
package com.pelnerex.ai.commonlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * 身份证实体类
 */

public class UserModel implements Parcelable {
    private String userName;
    private String cardNo;
    private String cardType;
    private String cardValidity;
    private String faceCompareImg;
    private String backCompareImg;
    private String address;
    private int role;
    /**
     * Defaults to 2 only for instances built with the no-argument constructor; the Parcel
     * constructor overwrites it with the parcelled value.
     */
    private int roleType = 2;
    private List<String> roles;
    /**
     * The capitalised field name is also the JSON key that toString emits for these values.
     */
    private float[] AllFaceFeatures;
    private String phoneNumber;
    private String fileId;
    private String backFileId;
    private String sex;
    /**
     * Both maps start empty, so a fresh instance returns non-null maps from their getters, though
     * setRoleMap or setRoleTypes can replace them with null.
     */
    private HashMap<String, String> roleMap = new HashMap<>();
    private HashMap<String, Integer> roleTypes = new HashMap<>();

    @Override
    public int describeContents() {
        return 0;
    }

    //parcelable协议， 序列化对象
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(userName);
        parcel.writeString(cardNo);
        parcel.writeString(cardType);
        parcel.writeString(cardValidity);
        parcel.writeString(faceCompareImg);
        parcel.writeString(backCompareImg);
        parcel.writeString(address);
        // Each writer here has a matching reader in the constructor: writeInt with readInt,
        // writeStringList with createStringArrayList, writeFloatArray with createFloatArray, and
        // writeMap with readHashMap. Pairing the wrong reader misreads the rest of the parcel.
        parcel.writeInt(role);
        parcel.writeInt(roleType);
        // A null list or array is written as a null marker and rebuilt as null, not as an empty
        // collection.
        parcel.writeStringList(roles);
        parcel.writeFloatArray(AllFaceFeatures);
        parcel.writeString(phoneNumber);
        parcel.writeString(fileId);
        parcel.writeString(backFileId);
        parcel.writeString(sex);
        parcel.writeMap(roleMap);
        parcel.writeMap(roleTypes);
    }

    public UserModel(Parcel in){
        userName =  in.readString();
        cardNo = in.readString();
        cardType = in.readString();
        cardValidity =  in.readString();
        faceCompareImg =  in.readString();
        backCompareImg = in.readString();
        address =  in.readString();
        role =  in.readInt();
        roleType = in.readInt();
        roles = in.createStringArrayList();
        AllFaceFeatures = in.createFloatArray();
        phoneNumber = in.readString();
        fileId = in.readString();
        backFileId = in.readString();
        sex = in.readString();
        // readHashMap returns an untyped map, so the String and Integer element types of roleMap
        // and roleTypes come only from what writeMap wrote.
        roleMap = in.readHashMap(HashMap.class.getClassLoader());
        roleTypes = in.readHashMap(HashMap.class.getClassLoader());
    }

    public  static  final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>(){

        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    /**
     * Returns the shared static CREATOR.
     */
    public static Parcelable.Creator<UserModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * Leaves roleType at 2 and both maps empty; every other field starts null or 0.
     */
    public UserModel(){

    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show up in this object
     * and in later parcelling; getRoles and the map getters behave the same way.
     */
    public float[] getAllFaceFeatures() {
        return AllFaceFeatures;
    }

    public String getBackCompareImg() {
        return backCompareImg;
    }

    public String getBackFileId() {
        return backFileId;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardValidity() {
        return cardValidity;
    }

    public String getFaceCompareImg() {
        return faceCompareImg;
    }

    public String getFileId() {
        return fileId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getRole() {
        return role;
    }

    public int getRoleType() {
        return roleType;
    }

    public List<String> getRoles() {
        return roles;
    }

    public String getSex() {
        return sex;
    }

    public String getUserName() {
        return userName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAllFaceFeatures(float[] allFaceFeatures) {
        AllFaceFeatures = allFaceFeatures;
    }

    public void setBackCompareImg(String backCompareImg) {
        this.backCompareImg = backCompareImg;
    }

    public void setBackFileId(String backFileId) {
        this.backFileId = backFileId;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardValidity(String cardValidity) {
        this.cardValidity = cardValidity;
    }

    public void setFaceCompareImg(String faceCompareImg) {
        this.faceCompareImg = faceCompareImg;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Returns the live map, not a copy, so entries added by callers are parcelled and serialised
     * with this object.
     */
    public HashMap<String, String> getRoleMap() {
        return roleMap;
    }

    public void setRoleMap(HashMap<String, String> roleMap) {
        this.roleMap = roleMap;
    }

    public HashMap<String, Integer> getRoleTypes() {
        return roleTypes;
    }

    public void setRoleTypes(HashMap<String, Integer> roleTypes) {
        this.roleTypes = roleTypes;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call. It writes every non-static field, including the float
        // array and both maps, and skips CREATOR because it is static. By default, null fields are
        // left out of the JSON.
        return new Gson().toJson(this);
    }
}
