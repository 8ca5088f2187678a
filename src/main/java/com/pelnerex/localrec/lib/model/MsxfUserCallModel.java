/*
 * Plain serializable holder for customer, product, card, agent, room and session fields, plus a
 * server address and keys; every field is a String except seatHistoryRecordbid. Callers fill it
 * with setters and read it back with getters. No method checks or transforms a value, so any field
 * that was never set stays null, or 0 for the int.
 */
package com.pelnerex.localrec.lib.model;

import java.io.Serializable;

/**
 * Every field is a String or an int, so default Java serialization can write the whole object
 * without custom handling.
 */
public class MsxfUserCallModel implements Serializable {

    private String customerSerialNumber;
    /**
     * The server address and both keys sit beside the customer fields, so a serialized copy of
     * this object carries them along.
     */
    private String accessKey;
    private String serverURI;
    private String secretKey;
    private String businessName;
    private String businessCode;
    private String userName;
    private String userPhone;
    private String address;
    private String productName;
    private String productCode;
    private String cardType;
    private String cardNo;
    private String appQueueBid;
    private String sex;
    private String bid;
    private String roomId;
    /**
     * These four fields start with a capital letter, unlike the rest, and their setters rely on
     * that difference.
     */
    private String Agentphone;
    private String Agentemail;
    private String Agentbid;
    private String AgentaccountNumber;
    private String uuid;
    private String sessionId;
    private String processData;
    private String integratorCode;
    private String integratorName;
    /**
     * This is the only primitive field, so it reads as 0 until setSeatHistoryRecordbid is called,
     * and a stored 0 cannot be told apart from an unset value.
     */
    private int seatHistoryRecordbid;

    /**
     * Getters return the stored reference directly, so a null means the setter was never called or
     * was called with null.
     */
    public String getAccessKey() {
        return accessKey;
    }

    public String getAddress() {
        return address;
    }

    public String getAgentaccountNumber() {
        return AgentaccountNumber;
    }

    public String getAgentbid() {
        return Agentbid;
    }

    public String getAgentemail() {
        return Agentemail;
    }

    public String getAgentphone() {
        return Agentphone;
    }

    public String getAppQueueBid() {
        return appQueueBid;
    }

    public String getBid() {
        return bid;
    }

    public String getBusinessCode() {
        return businessCode;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCustomerSerialNumber() {
        return customerSerialNumber;
    }

    public String getIntegratorCode() {
        return integratorCode;
    }

    public String getIntegratorName() {
        return integratorName;
    }

    public String getProcessData() {
        return processData;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoomId() {
        return roomId;
    }

    public int getSeatHistoryRecordbid() {
        return seatHistoryRecordbid;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getServerURI() {
        return serverURI;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSex() {
        return sex;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters store the value as given, with no null or format check, and a later call overwrites
     * the earlier value.
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * The assignment targets the capitalized field AgentaccountNumber without this, which works
     * only because the parameter name differs in case; if both names were the same, the parameter
     * would shadow the field and the assignment would change nothing.
     */
    public void setAgentaccountNumber(String agentaccountNumber) {
        AgentaccountNumber = agentaccountNumber;
    }

    public void setAgentbid(String agentbid) {
        Agentbid = agentbid;
    }

    public void setAgentemail(String agentemail) {
        Agentemail = agentemail;
    }

    public void setAgentphone(String agentphone) {
        Agentphone = agentphone;
    }

    public void setAppQueueBid(String appQueueBid) {
        this.appQueueBid = appQueueBid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBusinessCode(String businessCode) {
        this.businessCode = businessCode;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCustomerSerialNumber(String customerSerialNumber) {
        this.customerSerialNumber = customerSerialNumber;
    }

    public void setIntegratorCode(String integratorCode) {
        this.integratorCode = integratorCode;
    }

    public void setIntegratorName(String integratorName) {
        this.integratorName = integratorName;
    }

    public void setProcessData(String processData) {
        this.processData = processData;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setSeatHistoryRecordbid(int seatHistoryRecordbid) {
        this.seatHistoryRecordbid = seatHistoryRecordbid;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
