/*
 * Describes one environment check item for display and carries it between Android components as a
 * Parcelable. ObjectTranslateHelper.parseCheckList builds each item, setting title, iconID, the
 * rule thresholds in CheckRule and the type in CheckData. Each of the three classes writes its
 * fields in a fixed order in writeToParcel and reads them back in that same order in its Parcel
 * constructor, so the two lists must change together. The outer object nests CheckRule and
 * CheckData through writeParcelable, which records their class names.
 */
package com.pelnerex.ai.audiorecordlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class EnvironmentalCheckEntity implements Parcelable {
    public int iconID;
    public String title;
    public int progress;
    /**
     * parseCheckList sets neither progress nor status, so items it builds carry 0 in both.
     */
    public int status = 0;
    public int type;

    /**
     * Both nested objects are created here so parseCheckList can assign their fields directly
     * without a null check; the Parcel constructor replaces them with whatever readParcelable
     * returns.
     */
    public CheckRule mCheckRule = new CheckRule();
    public CheckData mCheckData = new CheckData();

    /**
     * Thresholds and messages copied from MsDrPlatDeviceCheckEntity by parseCheckList; the warn
     * range is given by warnBeginValue and warnEndValue.
     */
    public static class CheckRule implements Parcelable{
        public String unit;
        public String notAllowedMessage;
        public int notAllowedValue;
        public String passMessage;
        public int passValue;
        public int warnBeginValue;
        public int warnEndValue;
        public String warnMessage;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is unit, notAllowedMessage, notAllowedValue, passMessage, passValue,
            // warnBeginValue, warnEndValue, warnMessage; the Parcel constructor below reads in
            // exactly this order, and a mismatch would shift values into the wrong fields.
            dest.writeString(this.unit);
            dest.writeString(this.notAllowedMessage);
            dest.writeInt(this.notAllowedValue);
            dest.writeString(this.passMessage);
            dest.writeInt(this.passValue);
            dest.writeInt(this.warnBeginValue);
            dest.writeInt(this.warnEndValue);
            dest.writeString(this.warnMessage);
        }

        public CheckRule() {
        }

        public CheckRule(Parcel in) {
            this.unit = in.readString();
            this.notAllowedMessage = in.readString();
            this.notAllowedValue = in.readInt();
            this.passMessage = in.readString();
            this.passValue = in.readInt();
            this.warnBeginValue = in.readInt();
            this.warnEndValue = in.readInt();
            this.warnMessage = in.readString();
        }

        public static final Creator<CheckRule> CREATOR = new Creator<CheckRule>() {
            @Override
            public CheckRule createFromParcel(Parcel source) {
                return new CheckRule(source);
            }

            @Override
            public CheckRule[] newArray(int size) {
                return new CheckRule[size];
            }
        };
    }

    public static class CheckData implements Parcelable{
        /**
         * Of these, parseCheckList fills only checkType; for items it builds the other Strings
         * stay null and checkResult stays 0.
         */
        public String checkNum;
        public String checkName;
        public String checkType;
        public String checkValue;
        public int checkResult;
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.checkNum);
            dest.writeString(this.checkName);
            dest.writeString(this.checkType);
            dest.writeString(this.checkValue);
            dest.writeInt(this.checkResult);
        }

        public CheckData() {
        }

        public CheckData(Parcel in) {
            this.checkNum = in.readString();
            this.checkName = in.readString();
            this.checkType = in.readString();
            this.checkValue = in.readString();
            this.checkResult = in.readInt();
        }

        public static final Creator<CheckData> CREATOR = new Creator<CheckData>() {
            @Override
            public CheckData createFromParcel(Parcel source) {
                return new CheckData(source);
            }

            @Override
            public CheckData[] newArray(int size) {
                return new CheckData[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iconID);
        dest.writeString(this.title);
        dest.writeInt(this.progress);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        // writeParcelable stores the class name before the fields, and a null reference is written
        // as a null marker.
        dest.writeParcelable(this.mCheckRule, flags);
        dest.writeParcelable(this.mCheckData, flags);
    }

    public EnvironmentalCheckEntity() {
    }

    public EnvironmentalCheckEntity(Parcel in) {
        this.iconID = in.readInt();
        this.title = in.readString();
        this.progress = in.readInt();
        this.status = in.readInt();
        this.type = in.readInt();
        // The class loader lets readParcelable resolve the class name written by writeParcelable;
        // if null was written, the field becomes null, replacing the default created at
        // declaration.
        this.mCheckRule = in.readParcelable(CheckRule.class.getClassLoader());
        this.mCheckData = in.readParcelable(CheckData.class.getClassLoader());
    }

    public static final Creator<EnvironmentalCheckEntity> CREATOR = new Creator<EnvironmentalCheckEntity>() {
        @Override
        public EnvironmentalCheckEntity createFromParcel(Parcel source) {
            return new EnvironmentalCheckEntity(source);
        }

        @Override
        public EnvironmentalCheckEntity[] newArray(int size) {
            return new EnvironmentalCheckEntity[size];
        }
    };
}
