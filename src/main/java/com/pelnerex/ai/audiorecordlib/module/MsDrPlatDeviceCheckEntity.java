/*
 * Mirrors one element of the JSON array that ObjectTranslateHelper.parseCheckList reads with Gson,
 * which fills the private fields by reflection using their names as JSON keys, so renaming a field
 * changes which key it takes. A key missing from the JSON leaves its int field at 0 and its String
 * field at null. parseCheckList reads checkName, checkType, unit and the pass, notAllowed and warn
 * fields through the getters and copies them into an EnvironmentalCheckEntity; the getters and
 * setters only read and write the fields, with no checks.
 */
package com.pelnerex.ai.audiorecordlib.module;

public class MsDrPlatDeviceCheckEntity {
    /**
     * checkBid, the create and update fields, dataLevel, dataSwitch, dataType, deleteFlag, device,
     * icon, id, merchantBid, originalBid and remark are filled by Gson but not copied by
     * parseCheckList.
     */
    private int checkBid;
    private String checkName;
    private String checkNum;
    /**
     * checkType picks the icon in configIcon; only storage, electricity, upNet, downNet and noise
     * are kept, and any other value, null included, drops the entry from the parsed list.
     */
    private String checkType;
    private int createId;
    private String createTime;
    private int dataLevel;
    private int dataSwitch;
    private int dataType;
    private int deleteFlag;
    private String device;
    private String icon;
    private int id;
    private int merchantBid;
    /**
     * notAllowedValue, passValue and the warn range are plain ints, so a JSON number with a
     * fraction or beyond the int range fails the whole Gson parse and parseCheckList reports false
     * with a null list.
     */
    private String notAllowedMessage;
    private int notAllowedValue;
    private int originalBid;
    private String passMessage;
    private int passValue;
    private String remark;
    private String unit;
    private int updatedId;
    private String updatedTime;
    /**
     * warnBeginValue and warnEndValue are copied unchanged into CheckRule; the copy does not check
     * that begin is below end.
     */
    private int warnBeginValue;
    private int warnEndValue;
    private String warnMessage;

    public int getCheckBid() {
        return checkBid;
    }

    public String getCheckName() {
        return checkName;
    }

    public String getCheckNum() {
        return checkNum;
    }

    public String getCheckType() {
        return checkType;
    }

    public int getCreateId() {
        return createId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDataLevel() {
        return dataLevel;
    }

    public int getDataSwitch() {
        return dataSwitch;
    }

    public int getDataType() {
        return dataType;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public String getDevice() {
        return device;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getMerchantBid() {
        return merchantBid;
    }

    public String getNotAllowedMessage() {
        return notAllowedMessage;
    }

    public int getNotAllowedValue() {
        return notAllowedValue;
    }

    public int getOriginalBid() {
        return originalBid;
    }

    public String getPassMessage() {
        return passMessage;
    }

    public int getPassValue() {
        return passValue;
    }

    public String getRemark() {
        return remark;
    }

    public String getUnit() {
        return unit;
    }

    public int getUpdatedId() {
        return updatedId;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public int getWarnBeginValue() {
        return warnBeginValue;
    }

    public int getWarnEndValue() {
        return warnEndValue;
    }

    public String getWarnMessage() {
        return warnMessage;
    }

    /**
     * Setters store values as given; Gson does not call them, since it writes the fields directly.
     */
    public void setCheckBid(int checkBid) {
        this.checkBid = checkBid;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
    }

    public void setCheckNum(String checkNum) {
        this.checkNum = checkNum;
    }

    public void setCheckType(String checkType) {
        this.checkType = checkType;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDataLevel(int dataLevel) {
        this.dataLevel = dataLevel;
    }

    public void setDataSwitch(int dataSwitch) {
        this.dataSwitch = dataSwitch;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMerchantBid(int merchantBid) {
        this.merchantBid = merchantBid;
    }

    public void setNotAllowedMessage(String notAllowedMessage) {
        this.notAllowedMessage = notAllowedMessage;
    }

    public void setNotAllowedValue(int notAllowedValue) {
        this.notAllowedValue = notAllowedValue;
    }

    public void setOriginalBid(int originalBid) {
        this.originalBid = originalBid;
    }

    public void setPassMessage(String passMessage) {
        this.passMessage = passMessage;
    }

    public void setPassValue(int passValue) {
        this.passValue = passValue;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setUpdatedId(int updatedId) {
        this.updatedId = updatedId;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setWarnBeginValue(int warnBeginValue) {
        this.warnBeginValue = warnBeginValue;
    }

    public void setWarnEndValue(int warnEndValue) {
        this.warnEndValue = warnEndValue;
    }

    public void setWarnMessage(String warnMessage) {
        this.warnMessage = warnMessage;
    }
}
