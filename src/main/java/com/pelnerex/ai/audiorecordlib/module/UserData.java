/*
 * Carries a face token and a name between Android components as a Parcelable; both start null and
 * are set through setters.
 */
package com.pelnerex.ai.audiorecordlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {
    private String faceToken;
    private String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.faceToken);
        dest.writeString(this.name);
    }

    public UserData() {
    }

    /**
     * Reads faceToken then name, the order writeToParcel writes them; swapping either side would
     * put each value in the other field.
     */
    public UserData(Parcel in) {
        this.faceToken = in.readString();
        this.name = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild UserData from a Parcel.
     */
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel source) {
            return new UserData(source);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    public String getFaceToken() {
        return faceToken;
    }

    public String getName() {
        return name;
    }

    public void setFaceToken(String faceToken) {
        this.faceToken = faceToken;
    }

    public void setName(String name) {
        this.name = name;
    }
}
