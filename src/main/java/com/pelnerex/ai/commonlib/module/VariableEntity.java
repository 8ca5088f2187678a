/*
 * Holds one person's role data and two lists of variable records, and moves them between Android
 * components as a Parcel. The nested AiListBean describes a single variable. Its writeToParcel and
 * Parcel constructor must write and read the same fields in the same order. The outer
 * writeToParcel writes both lists by calling that method on each element, and the outer Parcel
 * constructor rebuilds them through AiListBean.CREATOR. setC_FileVars on a variable stores the
 * file list and also puts its JSON form into variableValue, so the two fields stay matched only
 * until variableValue is set again.
 */
package com.pelnerex.ai.commonlib.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pelnerex.ai.commonlib.bean.FileVar;

import java.util.List;

/**
 * 用户基本信息,方便类重复使用
 */
public class VariableEntity implements Parcelable {

    private String role;
    private String roleNum;
    /**
     * Starts as ZoneRote.ROLE_INSURE (2), so an entity that never calls setRoleType reports the
     * insured-party role.
     */
    private int roleType = ZoneRote.ROLE_INSURE;
    /**
     * Only the shown getters, setters and parcel methods touch this list; nothing here keeps it
     * related to variableList.
     */
    private List<AiListBean> aiList;//接口变量信息结合
    private List<AiListBean> variableList;//全部变量结合
    private String extraIdcardJson;//身份证识别结果
    private String extraBankcardJson;//银行卡识别结果
    /**
     * These two public flags are not written to the Parcel, so a copy rebuilt through CREATOR
     * always has both set to false.
     */
    public boolean isSelected = false; //是否添加此人信息
    public boolean isMine = false; //是否是本人（代表本人信息）


    /**
     * Leaves both lists and every string null and roleType at 2 until the setters run.
     */
    public VariableEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: three values, two lists, then
     * two strings. Reordering either side shifts every later read onto the wrong value.
     */
    public VariableEntity(Parcel in) {
        role = in.readString();
        roleNum = in.readString();
        roleType = in.readInt();
        // createTypedArrayList gives back null when the list was written as null, and otherwise a
        // new list of entries rebuilt by AiListBean.CREATOR.
        aiList = in.createTypedArrayList(AiListBean.CREATOR);
        variableList = in.createTypedArrayList(AiListBean.CREATOR);
        extraIdcardJson = in.readString();
        extraBankcardJson = in.readString();

    }

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds a VariableEntity
     * from a Parcel, for example from Intent extras.
     */
    public static final Creator<VariableEntity> CREATOR = new Creator<VariableEntity>() {
        @Override
        public VariableEntity createFromParcel(Parcel in) {
            return new VariableEntity(in);
        }

        @Override
        public VariableEntity[] newArray(int size) {
            return new VariableEntity[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven values; isSelected and isMine are left out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(role);
        dest.writeString(roleNum);
        dest.writeInt(roleType);
        // writeTypedList writes the list size, or -1 for a null list, and then calls
        // AiListBean.writeToParcel on each element. For a null element it writes a marker instead.
        dest.writeTypedList(this.aiList);
        dest.writeTypedList(this.variableList);
        dest.writeString(extraIdcardJson);
        dest.writeString(extraBankcardJson);

    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this entity.
     */
    public List<AiListBean> getAiList() {
        return aiList;
    }

    public String getExtraBankcardJson() {
        return extraBankcardJson;
    }

    public String getExtraIdcardJson() {
        return extraIdcardJson;
    }

    public String getRole() {
        return role;
    }

    public String getRoleNum() {
        return roleNum;
    }

    public int getRoleType() {
        return roleType;
    }

    public List<AiListBean> getVariableList() {
        return variableList;
    }

    public void setAiList(List<AiListBean> aiList) {
        this.aiList = aiList;
    }

    public void setExtraBankcardJson(String extraBankcardJson) {
        this.extraBankcardJson = extraBankcardJson;
    }

    public void setExtraIdcardJson(String extraIdcardJson) {
        this.extraIdcardJson = extraIdcardJson;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleNum(String roleNum) {
        this.roleNum = roleNum;
    }

    /**
     * The ZONE_ROLE annotation has source retention: lint flags a literal other than 1, 2 or 3,
     * but at run time any int is accepted and stored.
     */
    public void setRoleType(@ZoneRote.ZONE_ROLE int roleType) {
        this.roleType = roleType;
    }

    public void setVariableList(List<AiListBean> variableList) {
        this.variableList = variableList;
    }

    /**
     * Unlike the parcel form, this text includes isSelected and isMine. Each list prints through
     * AiListBean.toString.
     */
    @Override
    public String toString() {
        return "VariableEntity{" +
                "role='" + role + '\'' +
                ", roleNum='" + roleNum + '\'' +
                ", roleType=" + roleType +
                ", aiList=" + aiList +
                ", variableList=" + variableList +
                ", extraIdcardJson='" + extraIdcardJson + '\'' +
                ", extraBankcardJson='" + extraBankcardJson + '\'' +
                ", isSelected=" + isSelected +
                ", isMine=" + isMine +
                '}';
    }

    /**
     * One variable record. Its fields are written to a Parcel field by field and read back in the
     * same sequence.
     */
    public static class AiListBean implements Parcelable {

        /**
         * Public and not written to the Parcel, so value is null on any copy rebuilt through
         * CREATOR.
         */
        public String value;
        private int id;
        private int bid;
        private int atomBid;
        private String atomName;
        private String variableName;
        private String variableCode;//变量名称（code）
        private String variableNum;
        private String defaultVal;
        private String varFormatCode;
        private String varFormatName;
        private int isShow;//是否显示
        private String role;//角色类型：可为空
        /**
         * Like the outer class, starts at ZoneRote.ROLE_INSURE (2).
         */
        private int roleType = ZoneRote.ROLE_INSURE;
        private int isRequired;//是否必填：0：非必填，1：必填
        private String inputOutput; //是否动态入参
        private int variableConfig;
        private int variableTypeBid;
        private String variableTypeName;
        private String remarks;
        private int createId;
        private int updateId;
        private String createTime;
        private String updateTime;
        private int status;//状态（1：正常，0：失效）
        private int businessSceneBid;
        private int productSceneBid;
        private int merchantBid;
        private String productCode;
        private int type;
        private String merchantCode;
        private String roleNum;//角色编号
        private String variableValue;//变量值（为输入的数据）
        /**
         * Starts at 1 rather than 0, so a bean built with the no-arg constructor has varForm 1.
         */
        private int varForm = 1;

        /**
         * Filled either by setC_FileVars, which also overwrites variableValue, or by the Parcel
         * constructor, which does not touch variableValue.
         */
        private List<FileVar> c_FileVars;

        private String uploadData;

        /**
         * Removes every run of whitespace, including inner spaces and line breaks; for example "12
         * 34\n" becomes "1234". A null default stays null. The stored field is unchanged, and
         * writeToParcel and toString use the raw value.
         */
        public String getDefaultVal() {
            return defaultVal != null ? defaultVal.replaceAll("\\s+", "") : defaultVal;
        }

        /**
         * Gson turns the list into a JSON array string, so an empty list leaves variableValue as
         * "[]". A later setVariableValue call replaces that string and leaves this list as it is.
         */
        public void setC_FileVars(List<FileVar> c_FileVars) {
            this.c_FileVars = c_FileVars;
            setVariableValue(new Gson().toJson(c_FileVars));
        }

        /**
         * Writes 35 values. The Parcel constructor below must read them back with the same types
         * in the same order, so any field added here must be added there at the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.bid);
            dest.writeInt(this.atomBid);
            dest.writeString(this.atomName);
            dest.writeString(this.variableName);
            dest.writeString(this.variableCode);
            dest.writeString(this.variableNum);
            // Writes the raw default, whitespace included, not the result of getDefaultVal.
            dest.writeString(this.defaultVal);
            dest.writeString(this.varFormatCode);
            dest.writeString(this.varFormatName);
            dest.writeInt(this.isShow);
            dest.writeString(this.role);
            dest.writeInt(this.roleType);
            dest.writeInt(this.isRequired);
            dest.writeString(this.inputOutput);
            dest.writeInt(this.variableConfig);
            dest.writeInt(this.variableTypeBid);
            dest.writeString(this.variableTypeName);
            dest.writeString(this.remarks);
            dest.writeInt(this.createId);
            dest.writeInt(this.updateId);
            dest.writeString(this.createTime);
            dest.writeString(this.updateTime);
            dest.writeInt(this.status);
            dest.writeInt(this.businessSceneBid);
            dest.writeInt(this.productSceneBid);
            dest.writeInt(this.merchantBid);
            dest.writeString(this.productCode);
            dest.writeInt(this.type);
            dest.writeString(this.merchantCode);
            dest.writeString(this.roleNum);
            dest.writeString(this.variableValue);
            dest.writeInt(this.varForm);
            // Each FileVar writes itself, so FileVar must also implement Parcelable;
            // FileVar.CREATOR is used to read the list back.
            dest.writeTypedList(this.c_FileVars);
            dest.writeString(this.uploadData);
        }

        public AiListBean() {
        }

        /**
         * Mirrors writeToParcel line for line. Reading an int where a string was written, or
         * skipping a value, misaligns every field after it without raising an error.
         */
        public AiListBean(Parcel in) {
            this.id = in.readInt();
            this.bid = in.readInt();
            this.atomBid = in.readInt();
            this.atomName = in.readString();
            this.variableName = in.readString();
            this.variableCode = in.readString();
            this.variableNum = in.readString();
            this.defaultVal = in.readString();
            this.varFormatCode = in.readString();
            this.varFormatName = in.readString();
            this.isShow = in.readInt();
            this.role = in.readString();
            this.roleType = in.readInt();
            this.isRequired = in.readInt();
            this.inputOutput = in.readString();
            this.variableConfig = in.readInt();
            this.variableTypeBid = in.readInt();
            this.variableTypeName = in.readString();
            this.remarks = in.readString();
            this.createId = in.readInt();
            this.updateId = in.readInt();
            this.createTime = in.readString();
            this.updateTime = in.readString();
            this.status = in.readInt();
            this.businessSceneBid = in.readInt();
            this.productSceneBid = in.readInt();
            this.merchantBid = in.readInt();
            this.productCode = in.readString();
            this.type = in.readInt();
            this.merchantCode = in.readString();
            this.roleNum = in.readString();
            this.variableValue = in.readString();
            this.varForm = in.readInt();
            // Sets the field directly rather than through setC_FileVars, so variableValue keeps
            // the string read just before it instead of being rebuilt from the list.
            this.c_FileVars = in.createTypedArrayList(FileVar.CREATOR);
            this.uploadData = in.readString();
        }

        /**
         * Used by the outer class's createTypedArrayList calls and by Android to rebuild a bean
         * from a Parcel.
         */
        public static final Creator<AiListBean> CREATOR = new Creator<AiListBean>() {
            @Override
            public AiListBean createFromParcel(Parcel source) {
                return new AiListBean(source);
            }

            @Override
            public AiListBean[] newArray(int size) {
                return new AiListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public int getAtomBid() {
            return atomBid;
        }

        public String getAtomName() {
            return atomName;
        }

        public int getBid() {
            return bid;
        }

        public int getBusinessSceneBid() {
            return businessSceneBid;
        }

        /**
         * Returns the stored list itself, not a copy.
         */
        public List<FileVar> getC_FileVars() {
            return c_FileVars;
        }

        public int getCreateId() {
            return createId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public int getId() {
            return id;
        }

        public String getInputOutput() {
            return inputOutput;
        }

        public int getIsRequired() {
            return isRequired;
        }

        public int getIsShow() {
            return isShow;
        }

        public int getMerchantBid() {
            return merchantBid;
        }

        public String getMerchantCode() {
            return merchantCode;
        }

        public String getProductCode() {
            return productCode;
        }

        public int getProductSceneBid() {
            return productSceneBid;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getRole() {
            return role;
        }

        public String getRoleNum() {
            return roleNum;
        }

        public int getRoleType() {
            return roleType;
        }

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public int getUpdateId() {
            return updateId;
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public String getUploadData() {
            return uploadData;
        }

        public int getVarForm() {
            return varForm;
        }

        public String getVarFormatCode() {
            return varFormatCode;
        }

        public String getVarFormatName() {
            return varFormatName;
        }

        public String getVariableCode() {
            return variableCode;
        }

        public int getVariableConfig() {
            return variableConfig;
        }

        public String getVariableName() {
            return variableName;
        }

        public String getVariableNum() {
            return variableNum;
        }

        public int getVariableTypeBid() {
            return variableTypeBid;
        }

        public String getVariableTypeName() {
            return variableTypeName;
        }

        /**
         * After setC_FileVars this holds the JSON of the file list; otherwise it holds whatever
         * was last set or read from the Parcel.
         */
        public String getVariableValue() {
            return variableValue;
        }

        public void setAtomBid(int atomBid) {
            this.atomBid = atomBid;
        }

        public void setAtomName(String atomName) {
            this.atomName = atomName;
        }

        public void setBid(int bid) {
            this.bid = bid;
        }

        public void setBusinessSceneBid(int businessSceneBid) {
            this.businessSceneBid = businessSceneBid;
        }

        public void setCreateId(int createId) {
            this.createId = createId;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public void setDefaultVal(String defaultVal) {
            this.defaultVal = defaultVal;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInputOutput(String inputOutput) {
            this.inputOutput = inputOutput;
        }

        public void setIsRequired(int isRequired) {
            this.isRequired = isRequired;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public void setMerchantBid(int merchantBid) {
            this.merchantBid = merchantBid;
        }

        public void setMerchantCode(String merchantCode) {
            this.merchantCode = merchantCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public void setProductSceneBid(int productSceneBid) {
            this.productSceneBid = productSceneBid;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setRoleNum(String roleNum) {
            this.roleNum = roleNum;
        }

        /**
         * Takes any int. ZoneRote gives 1, 2 and 3 as role codes.
         */
        public void setRoleType(int roleType) {
            this.roleType = roleType;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUpdateId(int updateId) {
            this.updateId = updateId;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public void setUploadData(String uploadData) {
            this.uploadData = uploadData;
        }

        public void setVarForm(int varForm) {
            this.varForm = varForm;
        }

        public void setVarFormatCode(String varFormatCode) {
            this.varFormatCode = varFormatCode;
        }

        public void setVarFormatName(String varFormatName) {
            this.varFormatName = varFormatName;
        }

        public void setVariableCode(String variableCode) {
            this.variableCode = variableCode;
        }

        public void setVariableConfig(int variableConfig) {
            this.variableConfig = variableConfig;
        }

        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }

        public void setVariableNum(String variableNum) {
            this.variableNum = variableNum;
        }

        public void setVariableTypeBid(int variableTypeBid) {
            this.variableTypeBid = variableTypeBid;
        }

        public void setVariableTypeName(String variableTypeName) {
            this.variableTypeName = variableTypeName;
        }

        /**
         * Overwrites any JSON that setC_FileVars stored, without changing c_FileVars.
         */
        public void setVariableValue(String variableValue) {
            this.variableValue = variableValue;
        }

        /**
         * Prints roleNum, variableValue and the file list, but not roleType, value or uploadData.
         */
        @Override
        public String toString() {
            return "AiListBean{" +
                    "id=" + id +
                    ", bid=" + bid +
                    ", atomBid=" + atomBid +
                    ", atomName='" + atomName + '\'' +
                    ", variableName='" + variableName + '\'' +
                    ", variableCode='" + variableCode + '\'' +
                    ", variableNum='" + variableNum + '\'' +
                    ", defaultVal='" + defaultVal + '\'' +
                    ", varFormatCode='" + varFormatCode + '\'' +
                    ", varFormatName='" + varFormatName + '\'' +
                    ", isShow=" + isShow +
                    ", role='" + role + '\'' +
                    ", isRequired=" + isRequired +
                    ", inputOutput='" + inputOutput + '\'' +
                    ", variableConfig=" + variableConfig +
                    ", variableTypeBid=" + variableTypeBid +
                    ", variableTypeName='" + variableTypeName + '\'' +
                    ", remarks='" + remarks + '\'' +
                    ", createId=" + createId +
                    ", updateId=" + updateId +
                    ", createTime='" + createTime + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", status=" + status +
                    ", businessSceneBid=" + businessSceneBid +
                    ", productSceneBid=" + productSceneBid +
                    ", merchantBid=" + merchantBid +
                    ", productCode='" + productCode + '\'' +
                    ", type=" + type +
                    ", merchantCode='" + merchantCode + '\'' +
                    ", roleNum='" + roleNum + '\'' +
                    ", variableValue='" + variableValue + '\'' +
                    ", varForm='" + varForm + '\'' +
                    ", c_FileVars='" + c_FileVars + '\'' +
                    '}';
        }
    }

}
