/*
 * Mutable in-memory holder for one user's identity and signing data. It holds name, phone, ID card
 * and its validity, face and serial numbers, uuid, head and signature file paths, a signature
 * Bitmap, and file ids for a contract and the ID card's back side. Unlike the other entities here
 * it is neither Parcelable nor Cloneable. Instances are shared by reference, and every getter
 * returns exactly what was last set.
 */
package com.chat.selfmsxflib.entity;

import android.graphics.Bitmap;

/**
 * 用户信息
 */
public class UserInfo {

    // 签名路径
    private String filePath;

    // 签名图像
    private Bitmap signatureBitmap;

    // 姓名
    private String name;

    // 手机号
    private String phone;

    // 身份证
    private String idCard;

    // 有效期
    private String idValidity;

    // 头像路径
    private String headPath;

    // 人脸编号
    private int faceNum;

    // 客户编号
    private String serialNumber;

    // 唯一标识
    private String uuid;

    /**
     * Only stored and returned; nothing here checks that the id refers to an existing file.
     */
    private String contractFileId;

    //当前签署的角色
    private String currSignRoleNum;

    //身份证反面
    private String backFileId;


    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the same Bitmap object that was set; this class neither copies nor recycles it, so
     * whoever recycles it must make sure no one reads it through this getter afterwards.
     */
    public Bitmap getSignatureBitmap() {
        return signatureBitmap;
    }

    /**
     * Stores the reference only, so the Bitmap stays reachable as long as this object holds it.
     */
    public void setSignatureBitmap(Bitmap signatureBitmap) {
        this.signatureBitmap = signatureBitmap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdValidity() {
        return idValidity;
    }

    public void setIdValidity(String idValidity) {
        this.idValidity = idValidity;
    }

    public String getHeadPath() {
        return headPath;
    }

    public void setHeadPath(String headPath) {
        this.headPath = headPath;
    }

    /**
     * Returns 0 until set, because faceNum is a primitive int; a real 0 cannot be told apart from
     * an unset value.
     */
    public int getFaceNum() {
        return faceNum;
    }

    public void setFaceNum(int faceNum) {
        this.faceNum = faceNum;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getContractFileId() {
        return contractFileId;
    }

    public void setContractFileId(String contractFileId) {
        this.contractFileId = contractFileId;
    }

    /**
     * Role number kept as a string; the class attaches no meaning to its values.
     */
    public String getCurrSignRoleNum() {
        return currSignRoleNum;
    }

    public void setCurrSignRoleNum(String currSignRoleNum) {
        this.currSignRoleNum = currSignRoleNum;
    }

    public String getBackFileId() {
        return backFileId;
    }

    /**
     * Replaces any earlier id without keeping the old one.
     */
    public void setBackFileId(String backFileId) {
        this.backFileId = backFileId;
    }
}
