/*
 * Mutable bean holding one process-node record: product, process, node and atom-service ids, order
 * counters, fail and upload counts, timing strings, a result, failure reasons and a list of
 * AiLogRes attachments. Callers fill it through setters and read it back through getters.
 * extraInfo and attachments are the exceptions: they are public fields with no accessors.
 * getDeviceModel falls back to live device data when nothing was set, clone makes a shallow copy,
 * and toString prints the stored field values.
 */
package com.pelnerex.localrec.lib.entity;

import android.text.TextUtils;

import com.pelnerex.ai.commonlib.utils.SystemUtils;

import java.util.List;

/**
 * Description: head json 对应bean
 */
public class ProcessInfo implements Cloneable {

    private int allowFailTimes;
    // 应用平台type，1表示ipaas，2表示ai
    private int applicationChannel = 1;
    private int atomServiceBid;
    private String atomServiceCode;
    private String customerSerialNumber;
    private int failTimes;
    private String merchantCode;
    private int nodeBid;
    private int processBid;
    private int productBid;
    private int norder;
    // 通话指令顺序号
    private int corder;
    /**
     * 1 支付指令/quot可不上传 2 止损指令/quota 3核实活体/签约指令
     */
    private int ctype;
    private String file;
    /**
     * Starts at -1 rather than 0, so an instance whose setter was never called reads -1.
     */
    private int currentNodeBid = -1;
    /**
     * 1表示成功  等于2 表示是失败
     */
    private int result = 1;
    private int uploadTimes;
    /**
     * 是否是全局解决方案
     */
    private boolean isGlobal = false;
    //上报耗时
    private String fixTime;
    private String fixEndTime;
    private String startTime;
    //扩展字段
    public String extraInfo;
    private String deviceModel;
    private String standardSource;

    //ProductInfoEntity 中的path
    private String path;

    /**
     * Public with no accessors and no initial value, so it is null until assigned. A clone shares
     * this same list and its AiLogRes items, so a change made through one copy is seen through the
     * other.
     */
    public List<AiLogRes> attachments;

    //失败原因集合 json string
    private String failReason;

    private String content;

    /**
     * Returns the stored model when it has text. For null or an empty string, it builds phone
     * model, a space and OS from SystemUtils on every call without storing the result. Because of
     * this, setDeviceModel("") also selects the fallback, and toString still shows the raw field.
     */
    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            return SystemUtils.getPhoneModel() + " " + SystemUtils.getOS();
        }
        return deviceModel;
    }

    /**
     * 克隆
     *
     * @return ProcessInfo
     */
    @Override
    public ProcessInfo clone() throws CloneNotSupportedException {
        // Object.clone copies each field value, so primitives and string references are
        // independent but attachments points at the same list. Because the class implements
        // Cloneable, the declared CloneNotSupportedException is not raised here.
        return (ProcessInfo) super.clone();
    }

    public int getAllowFailTimes() {
        return allowFailTimes;
    }

    public int getApplicationChannel() {
        return applicationChannel;
    }

    public int getAtomServiceBid() {
        return atomServiceBid;
    }

    public String getAtomServiceCode() {
        return atomServiceCode;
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

    public int getCurrentNodeBid() {
        return currentNodeBid;
    }

    public String getCustomerSerialNumber() {
        return customerSerialNumber;
    }

    public String getFailReason() {
        return failReason;
    }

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
     * Accessors are named getIsGlobal and setIsGlobal, not isGlobal and setGlobal, so code looking
     * up the property by bean naming sees those names.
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

    public void setIsGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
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

    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }

    @Override
    public String toString() {
        // Prints stored fields, not getter results, so deviceModel can appear as null even when
        // getDeviceModel returns text. attachments prints through the list's toString, which shows
        // each AiLogRes in Object's class-and-hash form because AiLogRes defines no toString.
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
