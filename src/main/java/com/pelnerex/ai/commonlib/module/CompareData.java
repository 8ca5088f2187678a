/*
 * Pairs a picture URL with a name and makes the pair Parcelable, so it can travel in an Intent or
 * Bundle. Both fields are written and read back in the same order, picture URL first.
 */
package com.pelnerex.ai.commonlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class CompareData implements Parcelable {
    private String pic_url;
    private String name;

    public CompareData(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    //parcelable协议， 序列化对象
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(pic_url);
        parcel.writeString(name);
    }

    /**
     * Reads in the order writeToParcel writes them: pic_url first, then name.
     */
    public CompareData(Parcel in){
        pic_url =  in.readString();
        name =  in.readString();
    }

    /**
     * Android uses this to recreate single instances and typed arrays from a Parcel.
     */
    public  static  final Parcelable.Creator<CompareData> CREATOR = new Parcelable.Creator<CompareData>(){

        @Override
        public CompareData createFromParcel(Parcel source) {
            return new CompareData(source);
        }

        @Override
        public CompareData[] newArray(int size) {
            return new CompareData[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
