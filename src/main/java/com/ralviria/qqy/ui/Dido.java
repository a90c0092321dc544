/*
 * Holds one entry's number, type, name, alarm flag and alarm type as a plain bean visible only
 * inside this package, with no checks on the values set.
 */
package com.ralviria.qqy.ui;

class Dido {

	/**
	 * Fields keep their defaults, 0 and null, until the setters are called.
	 */
	int didoNo;
	String didoType;
	String didoName;
	String alarmFlag;
	String alarmType;

	public Dido() {
	}

	public int getDidoNo() {
		return didoNo;
	}

	public void setDidoNo(int didoNo) {
		this.didoNo = didoNo;
	}

	public String getDidoType() {
		return didoType;
	}

	public void setDidoType(String didoType) {
		this.didoType = didoType;
	}

	public String getDidoName() {
		return didoName;
	}

	public void setDidoName(String didoName) {
		this.didoName = didoName;
	}

	public String getAlarmFlag() {
		return alarmFlag;
	}

	public void setAlarmFlag(String alarmFlag) {
		this.alarmFlag = alarmFlag;
	}

	public String getAlarmType() {
		return alarmType;
	}

	public void setAlarmType(String alarmType) {
		this.alarmType = alarmType;
	}

}
