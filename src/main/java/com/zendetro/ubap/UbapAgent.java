/*
 * Records user behaviour as ReportData rows through one shared ReportDataDao. At most one page and
 * one duration event are open at a time: each is saved with end time 0 when it starts, and its row
 * gets the end time when it is closed or replaced. init must run before any other method, since
 * the DAO is created there.
 */
package com.zendetro.ubap;

import android.content.Context;

import com.zendetro.ubap.model.ReportData;
import com.zendetro.ubap.model.ReportDataDao;

/**
 * 用户行为采集：记录页面和事件
 */
public class UbapAgent {

	private static ReportDataDao reportDataDao;
	/** 当前打开的页面 */
	private static ReportData page;
	/** 当前进行中的事件 */
	private static ReportData event;

	/** 程序启动时调用 */
	public static void init(Context context) {
		reportDataDao = new ReportDataDao(context.getApplicationContext());
	}

	/** 进入页面，前一个未关闭的页面先关闭 */
	public static void enterPage(String pageCode) {
		// Closing first gives the earlier page its end time, so two pages are never open at once.
		leavePage();
		page = new ReportData(ReportData.TYPE_PAGE, pageCode, System.currentTimeMillis(), 0);
		reportDataDao.save(page);
	}

	/** 离开页面 */
	public static void leavePage() {
		if (page != null) {
			page.setEndTime(System.currentTimeMillis());
			reportDataDao.updateEndTime(page);
			page = null;
		}
	}

	/** 开始事件 */
	public static void startEvent(String eventCode) {
		// Same rule as enterPage: a new event closes the one still running.
		endEvent();
		event = new ReportData(ReportData.TYPE_EVENT, eventCode, System.currentTimeMillis(), 0);
		reportDataDao.save(event);
	}

	/** 结束事件 */
	public static void endEvent() {
		if (event != null) {
			event.setEndTime(System.currentTimeMillis());
			reportDataDao.updateEndTime(event);
			event = null;
		}
	}

	/** 触发一次性事件 */
	public static void triggerEvent(String eventCode) {
		long now = System.currentTimeMillis();
		// A one-off event is saved already closed, with start and end time equal.
		reportDataDao.save(new ReportData(ReportData.TYPE_EVENT, eventCode, now, now));
	}
}
