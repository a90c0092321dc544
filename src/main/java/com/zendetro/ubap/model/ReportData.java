/*
 * Holds one behaviour record: a page or an event, its code, its start and end time in
 * milliseconds, and its row id. ReportDataDao sets the id after inserting the record.
 */
package com.zendetro.ubap.model;

/**
 * 一条行为记录：页面或事件
 */
public class ReportData {

	public static final String TYPE_PAGE = "page";
	public static final String TYPE_EVENT = "event";

	/**
	 * Zero until ReportDataDao.save stores the row id from the insert, which is -1 if the insert
	 * failed.
	 */
	private long id;
	/** page 页面，event 事件 */
	private String type;
	/** 页面或事件编码 */
	private String code;
	private long startTime;
	/** 未结束时为0 */
	private long endTime;

	public ReportData(String type, String code, long startTime, long endTime) {
		this.type = type;
		this.code = code;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getCode() {
		return code;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
}
