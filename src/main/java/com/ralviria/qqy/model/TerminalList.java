/*
 * Carries the result of a device list query, a status code, two counts, an unread-alarm flag and a
 * list of Terminal objects, and passes it between Android components as a Parcelable. The fixed
 * fields go first and the list last. Each Terminal is encoded by its own writeToParcel and decoded
 * by Terminal.CREATOR.
 */
package com.ralviria.qqy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 获取混合类型设备列表信息
 *
 */
public class TerminalList implements Parcelable {
    private int result;// 0 查询成功，非0 查询失败
    private long totalCount;// 设备总数
    private long onlineCount;// 在线设备数量
    private int alarmReadFlag;// 是否有新的未读告警信息 1 有 0 没有
    /**
     * writeTypedList writes -1 for a null list and createTypedArrayList then yields null, so a
     * null list comes back as null, not empty.
     */
    private List<Terminal> terminalAll;// 混合类型的设备列表

    /**
     * The only constructor, and protected, so outside this package and its subclasses instances
     * come from CREATOR.
     */
    protected TerminalList(Parcel in) {
        result = in.readInt();
        totalCount = in.readLong();
        onlineCount = in.readLong();
        alarmReadFlag = in.readInt();
        terminalAll = in.createTypedArrayList(Terminal.CREATOR);
    }

    public static final Creator<TerminalList> CREATOR = new Creator<TerminalList>() {
        @Override
        public TerminalList createFromParcel(Parcel in) {
            return new TerminalList(in);
        }

        @Override
        public TerminalList[] newArray(int size) {
            return new TerminalList[size];
        }
    };

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(long onlineCount) {
        this.onlineCount = onlineCount;
    }

    public int getAlarmReadFlag() {
        return alarmReadFlag;
    }

    public void setAlarmReadFlag(int alarmReadFlag) {
        this.alarmReadFlag = alarmReadFlag;
    }

    public List<Terminal> getTerminalAll() {
        return terminalAll;
    }

    public void setTerminalAll(List<Terminal> terminalAll) {
        this.terminalAll = terminalAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(result);
        dest.writeLong(totalCount);
        dest.writeLong(onlineCount);
        dest.writeInt(alarmReadFlag);
        dest.writeTypedList(terminalAll);
    }
}
