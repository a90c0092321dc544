/*
 * Serializable holder for one timed arming policy: start and end as HH:mm strings, a policy id and
 * a weekday code. It only stores these values, with no parsing or checks.
 */
package com.ralviria.qqy.model;

import java.io.Serializable;

/**
 * 安防定时策略
 */
public class AlarmPolicy implements Serializable {
	/**
	 * Fixed so that serialized objects stay readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String startTime;// 开始时间 HH:mm
	private String endTime;// 结束时间 HH:mm
	private String policyID;// 策略id
	private String week;// 星期 "1"（星期一）～"7"（星期日）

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
	public String getPolicyID() {
		return policyID;
	}
	public void setPolicyID(String policyID) {
		this.policyID = policyID;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
}
