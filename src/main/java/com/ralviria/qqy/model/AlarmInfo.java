/*
 * Holds one alarm record as plain strings plus two Boolean flags used for display and selection,
 * and moves it between Android components as a Parcelable. The Parcel constructor reads, and
 * writeToParcel writes, the same twelve strings in the same order. CREATOR is what the platform
 * calls to rebuild an instance from that sequence. The two Boolean fields stay out of the parcel.
 */
package com.ralviria.qqy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 混合类型设备报警信息
 *
 */
public class AlarmInfo implements Parcelable {
    private String devID;// 设备ID
    private String devName;// 设备名称
    private String reportTime;// 报警时间
    private String alarmType;// 报警种类
    private String didoNo;// 防区编号
    private String didoNoName;// 防区名称
    /**
     * Kept as a String, so a check for one of these codes compares text such as "3" with equals,
     * not an int.
     */
    private String didoType;// 报警类型 0动测，1红外，2手动打点，3设备报警, 4测试信息
    private String picFileUrl;
    private String videoFileUrl;
    private String alarmId;// 报警消息id
    private String readFlag;// 是否已读

    /**
     * Unlike isShowHeadTime, this value is parceled, as the last string written and read.
     */
    private String headTime;

    /**
     * Not written to the parcel, so an instance rebuilt through CREATOR has null here; being a
     * boxed Boolean, unboxing an unset value throws NullPointerException.
     */
    private Boolean isShowHeadTime;
    /**
     * Like isShowHeadTime, absent from the parcel and null until a setter runs.
     */
    private Boolean checked;

    /**
     * Leaves every field null, including both Booleans.
     */
    public AlarmInfo() {
        super();
    }

    /**
     * Reads must follow writeToParcel exactly. All twelve values are strings, so a swapped pair
     * would not fail; it would silently put, say, the devName text into devID.
     */
    protected AlarmInfo(Parcel in) {
        devID = in.readString();
        devName = in.readString();
        reportTime = in.readString();
        alarmType = in.readString();
        didoNo = in.readString();
        didoNoName = in.readString();
        didoType = in.readString();
        picFileUrl = in.readString();
        videoFileUrl = in.readString();
        alarmId = in.readString();
        readFlag = in.readString();
        headTime = in.readString();
    }

    /**
     * Entry point the platform uses for unparceling; newArray returns an array of the requested
     * size with all slots null.
     */
    public static final Creator<AlarmInfo> CREATOR = new Creator<AlarmInfo>() {
        @Override
        public AlarmInfo createFromParcel(Parcel in) {
            return new AlarmInfo(in);
        }

        @Override
        public AlarmInfo[] newArray(int size) {
            return new AlarmInfo[size];
        }
    };

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getDidoNo() {
        return didoNo;
    }

    public void setDidoNo(String didoNo) {
        this.didoNo = didoNo;
    }

    public String getDidoType() {
        return didoType;
    }

    public void setDidoType(String didoType) {
        this.didoType = didoType;
    }

    public String getDidoNoName() {
        return didoNoName;
    }

    public void setDidoNoName(String didoNoName) {
        this.didoNoName = didoNoName;
    }

    public String getPicFileUrl() {
        return picFileUrl;
    }

    public void setPicFileUrl(String picFileUrl) {
        this.picFileUrl = picFileUrl;
    }

    public String getVideoFileUrl() {
        return videoFileUrl;
    }

    public void setVideoFileUrl(String videoFileUrl) {
        this.videoFileUrl = videoFileUrl;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public Boolean getIsShowHeadTime() {
        return isShowHeadTime;
    }

    public void setIsShowHeadTime(Boolean isShowHeadTime) {
        this.isShowHeadTime = isShowHeadTime;
    }

    public String getHeadTime() {
        return headTime;
    }

    public void setHeadTime(String headTime) {
        this.headTime = headTime;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: a new field must be added at the same position here and
        // in the Parcel constructor. The flags argument is not consulted.
        dest.writeString(devID);
        dest.writeString(devName);
        dest.writeString(reportTime);
        dest.writeString(alarmType);
        dest.writeString(didoNo);
        dest.writeString(didoNoName);
        dest.writeString(didoType);
        dest.writeString(picFileUrl);
        dest.writeString(videoFileUrl);
        dest.writeString(alarmId);
        dest.writeString(readFlag);
        dest.writeString(headTime);
    }
}
