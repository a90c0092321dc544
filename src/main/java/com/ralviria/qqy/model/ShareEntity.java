/*
 * Serializable record of one share: the time range, short and full share addresses, title,
 * summary, address, a total record count and a result code. It only stores values and fixes
 * neither the time formats nor the meaning of result.
 */
package com.ralviria.qqy.model;

import java.io.Serializable;

/**
 * 分享信息
 */
public class ShareEntity implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;
	private String startTime;
	private String endTime;
	private String shareUrl;
	private String fullShareUrl;
	private String title;
	private String summary;
	private String address;
	/**
	 * totalRecordNum and result are 0 until they are set.
	 */
	private int totalRecordNum;
	private int result;

	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getFullShareUrl() {
		return fullShareUrl;
	}
	public void setFullShareUrl(String fullShareUrl) {
		this.fullShareUrl = fullShareUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getTotalRecordNum() {
		return totalRecordNum;
	}
	public void setTotalRecordNum(int totalRecordNum) {
		this.totalRecordNum = totalRecordNum;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
}
