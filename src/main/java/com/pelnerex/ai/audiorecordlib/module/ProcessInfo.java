/*
 * Carries one set of process data as plain fields reached through getters and setters, and can be
 * copied with clone.
 */
package com.pelnerex.ai.audiorecordlib.module;

/**
 * 流程（过程数据）内定义
 */
public class ProcessInfo implements Cloneable {
    /**
     * applicationChannel starts at 1; every other int field starts at 0, and a new object has all
     * String fields null.
     */
    private int atomServiceBid, allowFailTimes, ctype, nodeBid, norder, corder, processBid, productBid, result,
            failTimes, applicationChannel = 1, uploadTimes;
    private String content, file, customerSerialNumber, merchantCode, failReason;

    /**
     * Object.clone copies each field; since all fields are ints or Strings, which cannot be
     * changed in place, the copy shares no state that a setter on one could alter in the other.
     */
    @Override
    public ProcessInfo clone() throws CloneNotSupportedException {
        // Because the class implements Cloneable, super.clone does not throw here, but the
        // declared CloneNotSupportedException still forces callers to catch or declare it.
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

    public String getContent() {
        return content;
    }

    public int getCorder() {
        return corder;
    }

    public int getCtype() {
        return ctype;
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

    public String getMerchantCode() {
        return merchantCode;
    }

    public int getNodeBid() {
        return nodeBid;
    }

    public int getNorder() {
        return norder;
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

    public int getUploadTimes() {
        return uploadTimes;
    }

    /**
     * Setters accept any value; nothing here keeps failTimes within allowFailTimes or keeps
     * uploadTimes non-negative.
     */
    public void setAllowFailTimes(int allowFailTimes) {
        this.allowFailTimes = allowFailTimes;
    }

    public void setApplicationChannel(int applicationChannel) {
        this.applicationChannel = applicationChannel;
    }

    public void setAtomServiceBid(int atomServiceBid) {
        this.atomServiceBid = atomServiceBid;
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

    public void setCustomerSerialNumber(String customerSerialNumber) {
        this.customerSerialNumber = customerSerialNumber;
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

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setNodeBid(int nodeBid) {
        this.nodeBid = nodeBid;
    }

    public void setNorder(int norder) {
        this.norder = norder;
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

    public void setUploadTimes(int uploadTimes) {
        this.uploadTimes = uploadTimes;
    }
}
