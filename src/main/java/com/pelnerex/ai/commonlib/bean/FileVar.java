/*
 * Parcelable holder for a file's id, name and path, all null on a new instance.
 */
package com.pelnerex.ai.commonlib.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FileVar implements Parcelable {
    public String fileId;

    public FileVar() {
        this.fileId = null;
        this.fileName = null;
        this.filePath = null;
    }

    public String fileName;

    public String filePath;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads in this same order: id, name, then path.
        dest.writeString(this.fileId);
        dest.writeString(this.fileName);
        dest.writeString(this.filePath);
    }

    public FileVar(Parcel in) {
        this.fileId = in.readString();
        this.fileName = in.readString();
        this.filePath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the framework rebuild FileVar objects from a Parcel through the parcel constructor.
     */
    public static final Parcelable.Creator<FileVar> CREATOR = new Parcelable.Creator<FileVar>() {
        @Override
        public FileVar createFromParcel(Parcel source) { return new FileVar(source); }

        @Override
        public FileVar[] newArray(int size) {
            return new FileVar[size];
        }
    };
}
