/*
 * Describes one Wi-Fi hotspot found by a camera scan and lets Android pass it between components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the four fields in the
 * same order: ssid, security, signal, inUse. Android rebuilds instances from a parcel through
 * CREATOR. The setters fill an instance built with the empty constructor.
 */
package com.ralviria.qqy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 摄像机搜索到的Wifi热点
 */
public class Wifissid implements Parcelable {

    // 热点名称
    private String ssid;
    // 加密安全性 0 无，1 WEP，2 WPA-PSK，3 WPA-PSK /WPA2-PSK，4 WPA2-PSK， 5 其它
    private int security;
    // 信号强度
    private int signal;
    // 是否正在使用 (非0:使用中)
    private int inUse;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order in one place
     * but not the other would shift every later value into the wrong field.
     */
    protected Wifissid(Parcel in) {
        ssid = in.readString();
        security = in.readInt();
        signal = in.readInt();
        inUse = in.readInt();
    }

    /**
     * Empty constructor for building an entry field by field through the setters.
     */
    public Wifissid() {
    }

    public static final Creator<Wifissid> CREATOR = new Creator<Wifissid>() {
        @Override
        public Wifissid createFromParcel(Parcel in) {
            return new Wifissid(in);
        }

        @Override
        public Wifissid[] newArray(int size) {
            return new Wifissid[size];
        }
    };

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getInUse() {
        return inUse;
    }

    public void setInUse(int inUse) {
        this.inUse = inUse;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a string and ints are written, with no special objects such as
        // file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeString(ssid);
        dest.writeInt(security);
        dest.writeInt(signal);
        dest.writeInt(inUse);
    }
}
