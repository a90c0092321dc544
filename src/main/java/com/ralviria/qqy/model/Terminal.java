/*
 * Describes one device as a flat record of mostly string flags and settings plus four int values,
 * and passes it between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel walk the same sequence of 72 values, which differs in places from the field
 * declaration order. CREATOR rebuilds instances from that sequence, both singly and for each
 * element of a TerminalList. The dIDOList JSONObject is the one field left out of the parcel.
 * Getters and setters exist for only part of the fields; the rest change here only through the
 * Parcel constructor.
 */
package com.ralviria.qqy.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 混合类型设备信息
 *
 */
public class Terminal implements Parcelable {
    private String devID;// 设备ID
    /**
     * One of four int fields among the strings; it defaults to 0 on a no-arg instance and is
     * separate from channelNo further down.
     */
    private int channelNum;// 通道数
    private String devName;// 设备名称
    private int devType;// 设备类型
    /**
     * As an int this defaults to 0, which the mapping above reads as wifi, so a Terminal never
     * given a netType looks like a wifi device.
     */
    private int netType;// 网络类型 0：wifi 1：有线
    private String onlineFlag;// 在线标识
    private String lastUpdateTime;// 最后更新时间
    /**
     * Like the other flags in this class it is a String, so a check must compare text such as "1"
     * with equals, not ==, and must allow null on an instance whose flag was never set.
     */
    private String alarmFlag;// 是否有新的未读告警信息 1 有 0 没有
    private String cloudsControlFlag;// 远程控制标识、报警标识 0 设备离线 1 设备在线
    private String captureVideoFlag;// 远程录像标识 0 停止录像 1 开始录像
    private String captureImageFlag;// 远程拍照标识 0 停止拍照 1 开始拍照
    private String localStoreFlag;// 开启、关闭本地存储 0 关闭 1 开启
    private String estoreFlag;// 萤石存储标识 0无储存 1录像储存 2定时拍照储存 3云存储 4本地存储 5 本地高清
    private String installLocation;// 安装位置信息
    /**
     * The name is used as it stands in the parcel calls; the value is text, so numeric use needs
     * parsing.
     */
    private String longgitude;// 经度
    private String latitude;// 纬度
    private String widgetType;// widget品牌类型
    /**
     * Address and port are both held as text; a caller needing a numeric port must parse upnpPort
     * or localPort and handle null or non-numeric input.
     */
    private String upnpIP;// UPNP的ip
    private String upnpPort;// UPNP的端口
    private String localIP;// 局域网的ip
    private String localPort;// 局域网的端口
    private String kyStorageLanPort;// 存储局域网端口
    private String kyStorageWanPort;// 存储广域网端口
    private String sdkUpnpPort;// 存在sdk返回才有。upnp映射的端口。需要删除会话
    private String key;// 设备验证码
    private String version;// 软件版本
    private String iOSWidgetType;// IOSWidget品牌类型
    private String motionDetectionFlag;// 是否支持动测 (1:支持，0：不支持)
    private String infraredDetectionFlag;// 是否支持红外布防 (1:支持，0：不支持)
    private String manualAlarmFlag;// 是否支持手动打点报警 (1:支持，0：不支持)
    private String dIDOAlarmFlag;// 是否支持防区 (1:支持，0：不支持)
    private String shareFlag;// 是否有分享 "1"有分享 "0" 没有分享
    private String ptzFlag;// 是否支持ptz
    private String channelNames;// 通道名称
    private String nvrCode;// 通道品牌编号
    private String nvrChannelNo;// 通道号
    private String hx_osdsetFlag;// 是否支持图像叠加 (1:支持，0：不支持)
    private String hx_alarmPloicyFlag;// 是否支持告警联动 (1:支持，0：不支持)
    private String hx_alarmPictureFlag;// 是否支持拍照抓拍 (1:支持，0：不支持)
    private String hx_alarmRecordFlag;// 是否支持录像抓拍 (1:支持，0：不支持)
    private String hx_voicePlayFlag;// 是否支持语音广播 (1:支持，0：不支持)
    private String hx_cloudStorage;// 是否支持云存储 (1:支持，0：不支持)
    private String hx_alarmVoiceFlag;// 是否支持告警声音 (1:支持，0：不支持)
    private String hx_alarmLightFlag;// 是否支持告警灯光 (1:支持，0：不支持)
    private String hx_rtspDownloadFlag;// 是否支持RTSP下载 (1:支持，0：不支持)
    private String barcodeSetFlag;// 是否支持扫码校时 (1:支持，0：不支持)
    private String hx_httpDownloadFlag;// 是否支持HTTP下载 (1:支持，0：不支持)
    private String hx_focusFlag;// 是否支持聚焦 (1:支持，0：不支持)
    private String hx_presetPointFlag;// 是否支持添加删除编辑预置点 (1:支持，0：不支持)
    private String hx_cruiseFlag;// 是否支持添加删除编辑巡航 (1:支持，0：不支持)
    private String hx_watchPresetFlag;// 是否支持看预置点 (1:支持，0：不支持)
    private String hx_ptzSpeedFlag;// 是否支持设置PTZ转速 (1:支持，0：不支持)
    private String presetPointIds;// 预置点编号 （1～16）
    private String cruiseIds;// 巡航编号 （1～8）
    private String inUseCruise;// 设备中正在使用的巡航编号（1～8）
    private String localStoreStatus;// 本地存储状态
    private String latestVersion;// 最新版本
    private String versionSummary;// 版本描述信息
    private String hx_imageInversionFlag;// 图像翻转标识:1,0
    private String apFlag;// ap模式标识 1 设备是ap模式 0 设备不为ap模式

    /**
     * The name is spelled this way in its accessors and parcel calls too; comparing against "0"
     * separates unassigned capacity from any other value.
     */
    private String estorgeSpace;// 萤石云分配容量 0 未分配容量 其他为有容量

    // 设备绑定账户信息
    private String shareUserName;// 绑定用户名

    private String topFlag;// 是否是置顶设备 1是置顶设备 0 默认
    private String devMsFlag;

    // 分组信息
    private String groupId;// 分组id
    private String groupName;// 分组名称

    private String eactivateFlag;// true:设备支持个推激活，反之不支持
    private String eopenestoreflag;// 个推状态，0：无

    /**
     * The second channel-related int; it is parceled with writeInt near the end of the stream,
     * while channelNum is written near the start.
     */
    private int channelNo;// 通道号
    private String captureFileUrl;

    private String securityAlarmFlag; // 是否支持安防报警

    /**
     * The one field writeToParcel skips, so a Terminal rebuilt through CREATOR, for example inside
     * a TerminalList, has null here, and callers must check before reading keys.
     */
    private JSONObject dIDOList;// 防区信息列表 dIDO防区编号 1 dIDOType防区类型
                                // 1:动测 2:红外 3:手动打点 4:设备报警
    private String VideoPlayCheckFlag; // 是否能播放视频 0不可播放 1可以播放


    /**
     * Leaves the strings and dIDOList null and the four ints at 0, so every value comes from
     * setters afterwards.
     */
    public Terminal() {
        super();
    }


    /**
     * Reads in exactly the order writeToParcel writes. Most values are strings, so a misplaced
     * readString does not fail but shifts data: reading upnpPort before upnpIP would put the port
     * text into upnpIP. The four readInt calls must sit where writeInt was used, or every later
     * value is read from the wrong place.
     */
    protected Terminal(Parcel in) {
        devID = in.readString();
        // The int slots are 2nd, 4th, 5th and second to last; keep them there when inserting new
        // values.
        channelNum = in.readInt();
        devName = in.readString();
        devType = in.readInt();
        netType = in.readInt();
        onlineFlag = in.readString();
        lastUpdateTime = in.readString();
        alarmFlag = in.readString();
        cloudsControlFlag = in.readString();
        captureVideoFlag = in.readString();
        captureImageFlag = in.readString();
        localStoreFlag = in.readString();
        estoreFlag = in.readString();
        installLocation = in.readString();
        longgitude = in.readString();
        latitude = in.readString();
        widgetType = in.readString();
        upnpIP = in.readString();
        upnpPort = in.readString();
        localIP = in.readString();
        localPort = in.readString();
        kyStorageLanPort = in.readString();
        kyStorageWanPort = in.readString();
        sdkUpnpPort = in.readString();
        key = in.readString();
        version = in.readString();
        iOSWidgetType = in.readString();
        motionDetectionFlag = in.readString();
        infraredDetectionFlag = in.readString();
        manualAlarmFlag = in.readString();
        dIDOAlarmFlag = in.readString();
        shareFlag = in.readString();
        ptzFlag = in.readString();
        channelNames = in.readString();
        nvrCode = in.readString();
        nvrChannelNo = in.readString();
        hx_osdsetFlag = in.readString();
        hx_alarmPloicyFlag = in.readString();
        hx_alarmPictureFlag = in.readString();
        hx_alarmRecordFlag = in.readString();
        hx_voicePlayFlag = in.readString();
        hx_cloudStorage = in.readString();
        hx_alarmVoiceFlag = in.readString();
        hx_alarmLightFlag = in.readString();
        hx_rtspDownloadFlag = in.readString();
        barcodeSetFlag = in.readString();
        hx_httpDownloadFlag = in.readString();
        hx_focusFlag = in.readString();
        hx_presetPointFlag = in.readString();
        hx_cruiseFlag = in.readString();
        hx_watchPresetFlag = in.readString();
        hx_ptzSpeedFlag = in.readString();
        presetPointIds = in.readString();
        cruiseIds = in.readString();
        inUseCruise = in.readString();
        localStoreStatus = in.readString();
        latestVersion = in.readString();
        versionSummary = in.readString();
        hx_imageInversionFlag = in.readString();
        apFlag = in.readString();
        // From here the sequence departs from the declaration order: estorgeSpace, eactivateFlag,
        // eopenestoreflag, captureFileUrl and securityAlarmFlag come before shareUserName, topFlag
        // and devMsFlag, although shareUserName and topFlag are declared first, so match against
        // writeToParcel rather than the field list.
        estorgeSpace = in.readString();
        eactivateFlag = in.readString();
        eopenestoreflag = in.readString();
        captureFileUrl = in.readString();
        securityAlarmFlag = in.readString();
        shareUserName = in.readString();
        topFlag = in.readString();
        devMsFlag = in.readString();
        groupId = in.readString();
        groupName = in.readString();
        // The last int in the stream; swapping it with the neighbouring readString calls would
        // misread both channelNo and the strings around it.
        channelNo = in.readInt();
        VideoPlayCheckFlag = in.readString();
    }



    /**
     * Used for single instances and by Parcel.createTypedArrayList in TerminalList; newArray gives
     * a sized array with all slots null.
     */
    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel in) {
            return new Terminal(in);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };

    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public int getChannelNum() {
        return channelNum;
    }

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

    public String getDevName() {
        return devName;
    }

    public void setDevName(String devName) {
        this.devName = devName;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public String getOnlineFlag() {
        return this.onlineFlag;
    }

    public void setOnlineFlag(String onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public String getAlarmFlag() {
        return this.alarmFlag;
    }

    public String getPtzFlag() {
        return ptzFlag;
    }

    public void setPtzFlag(String ptzFlag) {
        this.ptzFlag = ptzFlag;
    }

    public void setAlarmFlag(String alarmFlag) {
        this.alarmFlag = alarmFlag;
    }

    public String getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getCloudsControlFlag() {
        return cloudsControlFlag;
    }

    public void setCloudsControlFlag(String cloudsControlFlag) {
        this.cloudsControlFlag = cloudsControlFlag;
    }

    public String getCaptureVideoFlag() {
        return captureVideoFlag;
    }

    public void setCaptureVideoFlag(String captureVideoFlag) {
        this.captureVideoFlag = captureVideoFlag;
    }

    public String getCaptureImageFlag() {
        return captureImageFlag;
    }

    public void setCaptureImageFlag(String captureImageFlag) {
        this.captureImageFlag = captureImageFlag;
    }

    public String getLocalStoreFlag() {
        return localStoreFlag;
    }

    public void setLocalStoreFlag(String localStoreFlag) {
        this.localStoreFlag = localStoreFlag;
    }

    /**
     * Returns the raw code as text; turning the values listed at the field into behaviour is left
     * to callers.
     */
    public String getEstoreFlag() {
        return estoreFlag;
    }

    public void setEstoreFlag(String estoreFlag) {
        this.estoreFlag = estoreFlag;
    }

    public String getEopenestoreflag() {
        return eopenestoreflag;
    }

    public void setEopenestoreflag(String eopenestoreflag) {
        this.eopenestoreflag = eopenestoreflag;
    }

    public String getUpnpIP() {
        return upnpIP;
    }

    public void setUpnpIP(String upnpIP) {
        this.upnpIP = upnpIP;
    }

    public String getUpnpPort() {
        return upnpPort;
    }

    public void setUpnpPort(String upnpPort) {
        this.upnpPort = upnpPort;
    }

    public String getLocalIP() {
        return localIP;
    }

    public void setLocalIP(String localIP) {
        this.localIP = localIP;
    }

    public String getLocalPort() {
        return localPort;
    }

    public void setLocalPort(String localPort) {
        this.localPort = localPort;
    }

    public String getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(String widgetType) {
        this.widgetType = widgetType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getShareFlag() {
        return this.shareFlag;
    }

    public void setShareFlag(String shareFlag) {
        this.shareFlag = shareFlag;
    }

    public String getChannelNames() {
        return this.channelNames;
    }

    public void setChannelNames(String channelNames) {
        this.channelNames = channelNames;
    }

    public String getNvrCode() {
        return nvrCode;
    }

    public void setNvrCode(String nvrCode) {
        this.nvrCode = nvrCode;
    }

    public String getNvrChannelNo() {
        return nvrChannelNo;
    }

    public void setNvrChannelNo(String nvrChannelNo) {
        this.nvrChannelNo = nvrChannelNo;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getLocalStoreStatus() {
        return localStoreStatus;
    }

    public void setLocalStoreStatus(String localStoreStatus) {
        this.localStoreStatus = localStoreStatus;
    }

    public String getShareUserName() {
        return shareUserName;
    }

    public void setShareUserName(String shareUserName) {
        this.shareUserName = shareUserName;
    }

    public String getTopFlag() {
        return topFlag;
    }

    public void setTopFlag(String topFlag) {
        this.topFlag = topFlag;
    }

    public String getDevMsFlag() {
        return devMsFlag;
    }

    public void setDevMsFlag(String devMsFlag) {
        this.devMsFlag = devMsFlag;
    }

    public String getCaptureFileUrl() {
        return captureFileUrl;
    }

    public void setCaptureFileUrl(String captureFileUrl) {
        this.captureFileUrl = captureFileUrl;
    }

    public String getEstorgeSpace() {
        return estorgeSpace;
    }

    public void setEstorgeSpace(String estorgeSpace) {
        this.estorgeSpace = estorgeSpace;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the int channelNo, not nvrChannelNo, which is a separate String value with its own
     * setter.
     */
    public int getChannelNo() {
        return channelNo;
    }

    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public String getHx_focusFlag() {
        return hx_focusFlag;
    }

    public void setHx_focusFlag(String hx_focusFlag) {
        this.hx_focusFlag = hx_focusFlag;
    }

    public String getHx_voicePlayFlag() {
        return hx_voicePlayFlag;
    }

    public void setHx_voicePlayFlag(String hx_voicePlayFlag) {
        this.hx_voicePlayFlag = hx_voicePlayFlag;
    }

    public String getMotionDetectionFlag() {
        return motionDetectionFlag;
    }

    public void setMotionDetectionFlag(String motionDetectionFlag) {
        this.motionDetectionFlag = motionDetectionFlag;
    }

    public String getInfraredDetectionFlag() {
        return infraredDetectionFlag;
    }

    public void setInfraredDetectionFlag(String infraredDetectionFlag) {
        this.infraredDetectionFlag = infraredDetectionFlag;
    }

    public String getManualAlarmFlag() {
        return manualAlarmFlag;
    }

    public void setManualAlarmFlag(String manualAlarmFlag) {
        this.manualAlarmFlag = manualAlarmFlag;
    }

    public String getdIDOAlarmFlag() {
        return dIDOAlarmFlag;
    }

    public void setdIDOAlarmFlag(String dIDOAlarmFlag) {
        this.dIDOAlarmFlag = dIDOAlarmFlag;
    }

    /**
     * Returns the stored JSONObject itself, so changes a caller makes to it show up in this
     * Terminal; null on an instance rebuilt from a parcel.
     */
    public JSONObject getdIDOList() {
        return dIDOList;
    }

    /**
     * Stores the reference as given; a copy made through writeToParcel and CREATOR will not carry
     * it.
     */
    public void setdIDOList(JSONObject dIDOList) {
        this.dIDOList = dIDOList;
    }

    public String getVideoPlayCheckFlag() {
        return VideoPlayCheckFlag;
    }

    /**
     * The parameter is lower-case and the field upper-case, so the unqualified assignment reaches
     * the field without needing this.
     */
    public void setVideoPlayCheckFlag(String videoPlayCheckFlag) {
        VideoPlayCheckFlag = videoPlayCheckFlag;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Defines the wire order the Parcel constructor mirrors. To add a field, write it here and
        // read it there at the same position, pairing writeInt with readInt. The flags argument is
        // ignored and dIDOList is never written.
        dest.writeString(devID);
        dest.writeInt(channelNum);
        dest.writeString(devName);
        // devType and netType are ints written back to back, between the devName and onlineFlag
        // strings.
        dest.writeInt(devType);
        dest.writeInt(netType);
        dest.writeString(onlineFlag);
        dest.writeString(lastUpdateTime);
        dest.writeString(alarmFlag);
        dest.writeString(cloudsControlFlag);
        dest.writeString(captureVideoFlag);
        dest.writeString(captureImageFlag);
        dest.writeString(localStoreFlag);
        dest.writeString(estoreFlag);
        dest.writeString(installLocation);
        dest.writeString(longgitude);
        dest.writeString(latitude);
        dest.writeString(widgetType);
        dest.writeString(upnpIP);
        dest.writeString(upnpPort);
        dest.writeString(localIP);
        dest.writeString(localPort);
        dest.writeString(kyStorageLanPort);
        dest.writeString(kyStorageWanPort);
        dest.writeString(sdkUpnpPort);
        dest.writeString(key);
        dest.writeString(version);
        dest.writeString(iOSWidgetType);
        dest.writeString(motionDetectionFlag);
        dest.writeString(infraredDetectionFlag);
        dest.writeString(manualAlarmFlag);
        dest.writeString(dIDOAlarmFlag);
        dest.writeString(shareFlag);
        dest.writeString(ptzFlag);
        dest.writeString(channelNames);
        dest.writeString(nvrCode);
        dest.writeString(nvrChannelNo);
        dest.writeString(hx_osdsetFlag);
        dest.writeString(hx_alarmPloicyFlag);
        dest.writeString(hx_alarmPictureFlag);
        dest.writeString(hx_alarmRecordFlag);
        dest.writeString(hx_voicePlayFlag);
        dest.writeString(hx_cloudStorage);
        dest.writeString(hx_alarmVoiceFlag);
        dest.writeString(hx_alarmLightFlag);
        dest.writeString(hx_rtspDownloadFlag);
        dest.writeString(barcodeSetFlag);
        dest.writeString(hx_httpDownloadFlag);
        dest.writeString(hx_focusFlag);
        dest.writeString(hx_presetPointFlag);
        dest.writeString(hx_cruiseFlag);
        dest.writeString(hx_watchPresetFlag);
        dest.writeString(hx_ptzSpeedFlag);
        dest.writeString(presetPointIds);
        dest.writeString(cruiseIds);
        dest.writeString(inUseCruise);
        dest.writeString(localStoreStatus);
        dest.writeString(latestVersion);
        dest.writeString(versionSummary);
        dest.writeString(hx_imageInversionFlag);
        dest.writeString(apFlag);
        dest.writeString(estorgeSpace);
        dest.writeString(eactivateFlag);
        dest.writeString(eopenestoreflag);
        dest.writeString(captureFileUrl);
        dest.writeString(securityAlarmFlag);
        dest.writeString(shareUserName);
        dest.writeString(topFlag);
        dest.writeString(devMsFlag);
        dest.writeString(groupId);
        dest.writeString(groupName);
        // channelNo is the fourth and last int, written just before the final string.
        dest.writeInt(channelNo);
        dest.writeString(VideoPlayCheckFlag);
    }
}
