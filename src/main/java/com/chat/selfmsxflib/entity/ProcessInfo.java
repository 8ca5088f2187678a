/*
 * Mutable, cloneable record of one step in a business process run. It holds the step's node and
 * product ids, order numbers and type, outcome and failure counts, timing strings, file and
 * attachments, and device details. It is not Parcelable. Copies come from clone, which is shallow,
 * so the attachments list and its AiLogRes items are shared between an original and its copy.
 * Several fields start with non-zero defaults (applicationChannel 1, currentNodeBid -1, result 1),
 * and getDeviceModel supplies a device description when none was set.
 */
package com.chat.selfmsxflib.entity;

import android.text.TextUtils;

import com.pelnerex.ai.commonlib.utils.SystemUtils;

import java.util.List;

/**
 * Implementing Cloneable is what keeps Object.clone from throwing; the clone override below only
 * narrows the return type.
 */
public class ProcessInfo implements Cloneable {

    /**
     * 申办渠道
     */
    private int applicationChannel = 1;
    /**
     * 允许失败次数
     */
    private int allowFailTimes;
    /**
     * 原子化服务编号
     */
    private int atomServiceBid;

    /**
     * 原子服务名称
     */
    private String atomServiceCode;


    /**
     * 客户号
     */
    private String customerSerialNumber;

    /**
     * 失败次数
     */
    private int failTimes;


    /**
     * 机构号
     */
    private String merchantCode;


    /**
     * 当前激活节点BID
     */
    private int currentNodeBid = -1;

    /**
     * 业务流程参考码
     */
    private int processBid;

    /**
     * 下一节点参考
     */
    private int nodeBid;

    /**
     * 主节点序号
     */
    private int norder;

    /**
     * 子节点序号
     */
    private int corder;

    /**
     * 节点类型
     */
    private int ctype;

    /**
     * 产品参考
     */
    private int productBid;

    /**
     * 文件
     */
    private String file;

    /**
     * 1 成功 0 失败
     */
    private int result = 1;

    /**
     * 是否是全局通知
     */
    private boolean isGlobal = false;

    /**
     * 文件上传次数
     */
    private int uploadTimes;

    /**
     * 修正照片返回的时间
     */
    private String fixTime;

    /**
     * 修正照片完成的时间
     */
    private String fixEndTime;


    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 额外信息 - 主要是记录问答后面的角标等信息
     */
    public String extraInfo;

    /**
     * 自定义文案话术索引
     */
    private String bsAbilityDiscourseBid;
    /**
     * 手机型号
     */
    private String deviceModel;

    /**
     * 标准科技相关信息
     */
    private String standardSource;

    /**
     * 路径
     */
    private String path;

    /**
     * 相关附件
     */
    public List<AiLogRes> attachments;

    /**
     * 返回的消息内容
     */
    private String failReason;

    /**
     * 返回的内容内容
     */
    private String content;

    /**
     * Returns the stored model when it is set. When it is null or empty, it builds phone model, a
     * space and OS from SystemUtils on every call without saving the result, so the field stays
     * empty and toString still prints the raw value.
     */
    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            return SystemUtils.getPhoneModel() + " " + SystemUtils.getOS();
        }
        return deviceModel;
    }

    /**
     * Field-by-field shallow copy through Object.clone. Primitives and String references are
     * copied, but attachments points to the same List, so adding to the clone's list or editing
     * one of its AiLogRes items also changes the original. Callers must still handle the declared
     * CloneNotSupportedException.
     */
    @Override
    public ProcessInfo clone() throws CloneNotSupportedException {
        return (ProcessInfo) super.clone();
    }

    public int getAllowFailTimes() {
        return allowFailTimes;
    }

    /**
     * Returns 1 unless overwritten, since the field starts at 1 rather than 0.
     */
    public int getApplicationChannel() {
        return applicationChannel;
    }

    public int getAtomServiceBid() {
        return atomServiceBid;
    }

    public String getAtomServiceCode() {
        return atomServiceCode;
    }

    public String getBsAbilityDiscourseBid() {
        return bsAbilityDiscourseBid;
    }

    public String getContent() {
        return content;
    }

    public int getCorder() {
        return corder;
    }

    public int getCtype() {
        return ctype;
    }

    /**
     * Returns -1 until setCurrentNodeBid is called, because the field starts at -1 rather than 0.
     */
    public int getCurrentNodeBid() {
        return currentNodeBid;
    }

    public String getCustomerSerialNumber() {
        return customerSerialNumber;
    }

    public String getFailReason() {
        return failReason;
    }

    /**
     * Plain getter; nothing in this class increments failTimes or compares it with allowFailTimes,
     * so callers own that logic.
     */
    public int getFailTimes() {
        return failTimes;
    }

    public String getFile() {
        return file;
    }

    public String getFixEndTime() {
        return fixEndTime;
    }

    public String getFixTime() {
        return fixTime;
    }

    /**
     * Named getIsGlobal to pair with setIsGlobal instead of the usual isGlobal form; defaults to
     * false.
     */
    public boolean getIsGlobal() {
        return isGlobal;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public int getNodeBid() {
        return nodeBid;
    }

    public int getNorder() {
        return norder;
    }

    public String getPath() {
        return path;
    }

    public int getProcessBid() {
        return processBid;
    }

    public int getProductBid() {
        return productBid;
    }

    /**
     * Starts at 1, which the field note marks as success, so a fresh object reports success until
     * setResult(0) is called.
     */
    public int getResult() {
        return result;
    }

    public String getStandardSource() {
        return standardSource;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getUploadTimes() {
        return uploadTimes;
    }

    public void setAllowFailTimes(int allowFailTimes) {
        this.allowFailTimes = allowFailTimes;
    }

    public void setApplicationChannel(int applicationChannel) {
        this.applicationChannel = applicationChannel;
    }

    public void setAtomServiceBid(int atomServiceBid) {
        this.atomServiceBid = atomServiceBid;
    }

    public void setAtomServiceCode(String atomServiceCode) {
        this.atomServiceCode = atomServiceCode;
    }

    public void setBsAbilityDiscourseBid(String bsAbilityDiscourseBid) {
        this.bsAbilityDiscourseBid = bsAbilityDiscourseBid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCorder(int corder) {
        this.corder = corder;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setCurrentNodeBid(int currentNodeBid) {
        this.currentNodeBid = currentNodeBid;
    }

    public void setCustomerSerialNumber(String customerSerialNumber) {
        this.customerSerialNumber = customerSerialNumber;
    }

    /**
     * Setting null or an empty string makes getDeviceModel fall back to the SystemUtils
     * description again.
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFixEndTime(String fixEndTime) {
        this.fixEndTime = fixEndTime;
    }

    public void setFixTime(String fixTime) {
        this.fixTime = fixTime;
    }

    public void setIsGlobal(boolean global) {
        isGlobal = global;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setNodeBid(int nodeBid) {
        this.nodeBid = nodeBid;
    }

    public void setNorder(int norder) {
        this.norder = norder;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setProcessBid(int processBid) {
        this.processBid = processBid;
    }

    public void setProductBid(int productBid) {
        this.productBid = productBid;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStandardSource(String standardSource) {
        this.standardSource = standardSource;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Stored as given; this class never counts uploads itself.
     */
    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of most fields, with strings in single quotes. currentNodeBid and
        // bsAbilityDiscourseBid are not included. deviceModel shows the raw field (null when
        // unset) rather than the fallback. attachments prints through List.toString, which gives
        // the default class-name-and-hash form for each AiLogRes, since that class has no
        // toString.
        return "ProcessInfo{" +
                "applicationChannel=" + applicationChannel +
                ", allowFailTimes=" + allowFailTimes +
                ", atomServiceBid=" + atomServiceBid +
                ", atomServiceCode='" + atomServiceCode + '\'' +
                ", customerSerialNumber='" + customerSerialNumber + '\'' +
                ", failTimes=" + failTimes +
                ", merchantCode='" + merchantCode + '\'' +
                ", nodeBid=" + nodeBid +
                ", processBid=" + processBid +
                ", productBid=" + productBid +
                ", norder=" + norder +
                ", corder=" + corder +
                ", ctype=" + ctype +
                ", file='" + file + '\'' +
                ", result=" + result +
                ", uploadTimes=" + uploadTimes +
                ", isGlobal=" + isGlobal +
                ", fixTime='" + fixTime + '\'' +
                ", fixEndTime='" + fixEndTime + '\'' +
                ", startTime='" + startTime + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", standardSource='" + standardSource + '\'' +
                ", path='" + path + '\'' +
                ", attachments=" + attachments +
                ", failReason='" + failReason + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
