/*
 * Parcelable participant record holding a role, contact and image fields, a selection flag and a
 * list of named variables, each of which is itself Parcelable. getCardNumber scans the variable
 * list for the entry whose code equals the card number marker and returns its value. writeToParcel
 * and the parcel constructor must keep the same field order, with the list written as a typed list
 * and rebuilt through Variable.CREATOR. toString on both classes serialises the object to JSON
 * with Gson.
 */
package com.pelnerex.ai.commonlib.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

public class InterchangeBean implements Parcelable {
    public String role;

    /**
     * New instances start with 2.
     */
    public int roleType = 2;

    public String roleNum;

    /**
     * May be null; writeTypedList writes a null marker, and createTypedArrayList reads it back as
     * null.
     */
    public List<Variable> variable;

    public String userCardImg;

    public String userBackImg;

    public String userPhone;

    /**
     * Boxed so it can hold null as a third state; defaults to true.
     */
    public Boolean isSelect = Boolean.TRUE;

    public InterchangeBean() {}

    public String getCardNumber() {
        // Returns the value of the first variable whose code equals the literal, or null when the
        // list is null or empty or has no match. For example, a list holding one variable with
        // that code and value "X" returns "X". A variable with a null code never matches, because
        // the literal is not null.
        String cardNumber = null;
        if (this.variable != null) {
            Iterator<Variable> variableIterator = this.variable.iterator();
            while (variableIterator.hasNext()) {
                Variable variable = variableIterator.next();
                if (TextUtils.equals(variable.getVariableCode(), "[idCard.cardNumber]")) {
                    cardNumber = variable.getValue();
                    // Stops at the first match, so later variables with the same code are ignored.
                    break;
                }
            }
        }
        return cardNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.role);
        dest.writeString(this.roleNum);
        dest.writeInt(this.roleType);
        // Keeps element order and writes each element through Variable.writeToParcel.
        dest.writeTypedList(this.variable);
        dest.writeString(this.userCardImg);
        dest.writeString(this.userBackImg);
        dest.writeString(this.userPhone);
        // 0 = null, 1 = true, 2 = false
        dest.writeByte((byte)(this.isSelect == null ? 0 : this.isSelect.booleanValue() ? 1 : 2));
    }

    public InterchangeBean(Parcel in) {
        this.role = in.readString();
        this.roleNum = in.readString();
        this.roleType = in.readInt();
        // Rebuilds the list as an ArrayList through Variable.CREATOR.
        this.variable = in.createTypedArrayList(Variable.CREATOR);
        this.userCardImg = in.readString();
        this.userBackImg = in.readString();
        this.userPhone = in.readString();
        // Decodes the byte written above: 0 becomes null, 1 becomes true and any other value
        // false.
        byte tmpIsSelect = in.readByte();
        this.isSelect = tmpIsSelect == 0 ? null : Boolean.valueOf(tmpIsSelect == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<InterchangeBean> CREATOR = new Parcelable.Creator<InterchangeBean>() {
        @Override
        public InterchangeBean createFromParcel(Parcel source) {
            return new InterchangeBean(source);
        }

        @Override
        public InterchangeBean[] newArray(int size) { return new InterchangeBean[size]; }
    };

    public String getRole() {
        return this.role;
    }

    public String getRoleNum() {
        return this.roleNum;
    }

    public int getRoleType() {
        return this.roleType;
    }

    public Boolean getSelect() {
        return this.isSelect;
    }

    public String getUserBackImg() {
        return this.userBackImg;
    }

    public String getUserCardImg() {
        return this.userCardImg;
    }

    public String getUserPhone() {
        return this.userPhone;
    }

    public List<Variable> getVariable() {
        return this.variable;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoleNum(String roleNum) {
        this.roleNum = roleNum;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setSelect(Boolean select) {
        this.isSelect = select;
    }

    public void setUserBackImg(String userBackImg) {
        this.userBackImg = userBackImg;
    }

    public void setUserCardImg(String userCardImg) {
        this.userCardImg = userCardImg;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setVariable(List<Variable> variable) {
        this.variable = variable;
    }

    @Override
    public String toString() {
        // Serialises the fields, nested variables included, to JSON with a new Gson instance on
        // each call.
        return new Gson().toJson(this);
    }

    /**
     * One named value inside the record, identified by its code, with its show and required flags
     * stored as ints.
     */
    public static class Variable implements Parcelable {
        public String value;

        public Variable() {}

        public String variableCode;

        public String variableName;

        public int isShow = 0;

        public int isRequired = 0;

        public String uploadData;

        public long bid;

        /**
         * Private, unlike the other fields, but parcelled and reachable through its getter and
         * setter; defaults to 1.
         */
        private int varForm = 1;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Variable(Parcel) reads in this same order: value, code, name, isShow, isRequired,
            // bid, varForm.
            dest.writeString(this.value);
            dest.writeString(this.variableCode);
            dest.writeString(this.variableName);
            dest.writeInt(this.isShow);
            dest.writeInt(this.isRequired);
            dest.writeLong(this.bid);
            dest.writeInt(this.varForm);
        }

        public Variable(Parcel in) {
            this.value = in.readString();
            this.variableCode = in.readString();
            this.variableName = in.readString();
            this.isShow = in.readInt();
            this.isRequired = in.readInt();
            this.bid = in.readLong();
            this.varForm = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The outer parcel constructor uses this to rebuild the variable list.
         */
        public static final Parcelable.Creator<Variable> CREATOR = new Parcelable.Creator<Variable>() {
            @Override
            public InterchangeBean.Variable createFromParcel(Parcel source) { return new InterchangeBean.Variable(source); }

            @Override
            public InterchangeBean.Variable[] newArray(int size) {
                return new InterchangeBean.Variable[size];
            }
        };

        public long getBid() {
            return this.bid;
        }

        public int getIsRequired() {
            return this.isRequired;
        }

        public int getIsShow() {
            return this.isShow;
        }

        public String getValue() {
            return this.value;
        }

        public int getVarForm() {
            return this.varForm;
        }

        public String getVariableCode() {
            return this.variableCode;
        }

        public String getVariableName() {
            return this.variableName;
        }

        public void setBid(long bid) {
            this.bid = bid;
        }

        public void setIsRequired(int isRequired) {
            this.isRequired = isRequired;
        }

        public void setIsShow(int isShow) {
            this.isShow = isShow;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVarForm(int varForm) {
            this.varForm = varForm;
        }

        public void setVariableCode(String variableCode) {
            this.variableCode = variableCode;
        }

        public void setVariableName(String variableName) {
            this.variableName = variableName;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }
}
