/*
 * Date adapter whose item at each index is the start date plus that many days, shown as month/day
 * followed by the label. The item count still comes from minValue and maxValue.
 */
package com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.adapter;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期滚轮适配器：第index项为date之后index天的 月/日
 */
public class DayNumericWheelAdapter extends NumericWheelAdapter {

	private Date date;

	public DayNumericWheelAdapter(Context context, int minValue, int maxValue, Date date, String format) {
		super(context, minValue, maxValue, format);
		this.date = date;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, index);
		// format must not be null here. Calendar.MONTH is zero-based, hence the +1, and add rolls
		// across month and year ends. With "%02d" a result looks like "03/07".
		return String.format(format, c.get(Calendar.MONTH) + 1) + "/" + String.format(format, c.get(Calendar.DATE)) + label;
	}
}
