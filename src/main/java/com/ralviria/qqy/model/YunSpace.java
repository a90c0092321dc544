/*
 * Holds three string fields for a storage-space plan (space type ID, store days and free-licence
 * flag) and lets instances cross Android component boundaries as a Parcelable. The Parcel
 * constructor reads the strings in exactly the order writeToParcel writes them, and CREATOR
 * rebuilds objects through that constructor, so reordering either side alone would swap field
 * values.
 */
package com.ralviria.qqy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class YunSpace implements Parcelable {

    // 存储空间类型ID
    private String spaceTypeID;
    // 存储空间天数
    private String spaceStoreDay;
    // 免费许可标识
    private String freeLicence;


    /**
     * Used only by CREATOR; the read order must match writeToParcel, and null strings written
     * there come back as null.
     */
    protected YunSpace(Parcel in) {
        spaceTypeID = in.readString();
        spaceStoreDay = in.readString();
        freeLicence = in.readString();
    }

    public YunSpace() {
    }

    public static final Creator<YunSpace> CREATOR = new Creator<YunSpace>() {
        @Override
        public YunSpace createFromParcel(Parcel in) {
            return new YunSpace(in);
        }

        @Override
        public YunSpace[] newArray(int size) {
            return new YunSpace[size];
        }
    };

    public String getSpaceTypeID() {
        return spaceTypeID;
    }

    public void setSpaceTypeID(String spaceTypeID) {
        this.spaceTypeID = spaceTypeID;
    }

    public String getSpaceStoreDay() {
        return spaceStoreDay;
    }

    public void setSpaceStoreDay(String spaceStoreDay) {
        this.spaceStoreDay = spaceStoreDay;
    }

    public String getFreeLicence() {
        return freeLicence;
    }

    public void setFreeLicence(String freeLicence) {
        this.freeLicence = freeLicence;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(spaceTypeID);
        dest.writeString(spaceStoreDay);
        dest.writeString(freeLicence);
    }
}
