/*
 * Carries one scan result across an Intent as a Parcelable. writeToParcel flattens the nine fields
 * in a fixed order, and CREATOR rebuilds the object through the Parcel constructor, which reads
 * them back in that same order. Only code, message and the two image paths have setters; the
 * fields that were read are filled by deserialisation or from the parcel.
 */
package com.pelnerex.ai.selfai.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What IdcardScanActivity hands back (extra "idcard_result"): the server's code and message, the
 * fields it read (filled by Gson from the answer's data) and the local image of the side scanned.
 */
public class IDCardScanEntity implements Parcelable {

    /**
     * A primitive, so an answer with no code leaves it at 0.
     */
    private int code;
    private String message;
    private String frontPath;
    private String backPath;
    private String name;
    private String gender;
    private String idNumber;
    private String address;
    private String validDate;

    /**
     * No-arg constructor that Gson can instantiate before it sets the private fields.
     */
    public IDCardScanEntity() {
    }

    /**
     * Reads strictly in write order. A single read out of step would shift every later field; for
     * example, name would land in gender.
     */
    protected IDCardScanEntity(Parcel in) {
        code = in.readInt();
        message = in.readString();
        frontPath = in.readString();
        backPath = in.readString();
        name = in.readString();
        gender = in.readString();
        idNumber = in.readString();
        address = in.readString();
        validDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor.
        dest.writeInt(code);
        // writeString accepts null and the matching readString returns null, so absent fields
        // survive the round trip.
        dest.writeString(message);
        dest.writeString(frontPath);
        dest.writeString(backPath);
        dest.writeString(name);
        dest.writeString(gender);
        dest.writeString(idNumber);
        dest.writeString(address);
        dest.writeString(validDate);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this public static final field by name to unparcel the type, so renaming it
     * breaks reading.
     */
    public static final Creator<IDCardScanEntity> CREATOR = new Creator<IDCardScanEntity>() {
        @Override
        public IDCardScanEntity createFromParcel(Parcel in) {
            return new IDCardScanEntity(in);
        }

        @Override
        public IDCardScanEntity[] newArray(int size) {
            return new IDCardScanEntity[size];
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrontPath() {
        return frontPath;
    }

    public void setFrontPath(String frontPath) {
        this.frontPath = frontPath;
    }

    public String getBackPath() {
        return backPath;
    }

    public void setBackPath(String backPath) {
        this.backPath = backPath;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public String getAddress() {
        return address;
    }

    public String getValidDate() {
        return validDate;
    }

    @Override
    public String toString() {
        return "IDCardScanEntity{code=" + code + ", message='" + message + "', name='" + name + "', gender='" + gender
                + "', idNumber='" + idNumber + "', address='" + address + "', validDate='" + validDate
                + "', frontPath='" + frontPath + "', backPath='" + backPath + "'}";
    }
}
