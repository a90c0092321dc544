/*
 * Data holder for one history video file: name, playback address, storage type code, the date it
 * belongs to, start time and alarm text in diffTime. Values are stored as given, without checks.
 */
package com.ralviria.qqy.model;

/**
 * 历史视频文件
 */
public class HisFile {
	/** 文件名 */
	private String fileName;
	/** 播放地址 */
	private String fileUrl;
	/** 存储类型 1 云存储，2 集中存储，4 evs */
	private int hisType;
	/** 所属日期 */
	private String startPoint;
	/** 开始时间 时:分:秒 */
	private String startTimev;
	/** 报警信息 */
	private String diffTime;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileUrl() {
		return fileUrl;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
	/**
	 * Known codes are 1 for cloud, 2 for central storage and 4 for evs. Any other int is stored as
	 * well.
	 */
	public int getHisType() {
		return hisType;
	}
	public void setHisType(int hisType) {
		this.hisType = hisType;
	}
	public String getStartPoint() {
		return startPoint;
	}
	public void setStartPoint(String startPoint) {
		this.startPoint = startPoint;
	}
	public String getStartTimev() {
		return startTimev;
	}
	public void setStartTimev(String startTimev) {
		this.startTimev = startTimev;
	}
	public String getDiffTime() {
		return diffTime;
	}
	public void setDiffTime(String diffTime) {
		this.diffTime = diffTime;
	}
}
