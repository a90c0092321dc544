/*
 * Plain data holder for one local screenshot or recording. It keeps the name, path, creation date
 * and time, source device, recording length and type, plus a checked flag for selection in lists.
 * All values are strings kept as given, and no formats are checked here.
 */
package com.ralviria.qqy.model;

/**
 * 本地截图、录像文件
 */
public class CameraFile {
	/** 文件名 */
	private String fileName;
	/** 文件路径 */
	private String filePath;
	/** 创建日期 */
	private String createTime;
	/** 设备ID */
	private String deviceId;
	/** 设备名称 */
	private String devName;
	/** 创建时间 HH:mm */
	private String myTime;
	/** 录像时长 */
	private String recordTime;
	/** 类型 */
	private String type;
	/** 是否选中 */
	private boolean checked;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDevName() {
		return devName;
	}
	public void setDevName(String devName) {
		this.devName = devName;
	}
	public String getMyTime() {
		return myTime;
	}
	public void setMyTime(String myTime) {
		this.myTime = myTime;
	}
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * The checked flag is plain view state that these two accessors read and write with no side
	 * effects.
	 */
	public boolean getChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
