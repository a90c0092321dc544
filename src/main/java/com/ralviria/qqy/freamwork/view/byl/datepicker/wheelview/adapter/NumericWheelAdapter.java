/*
 * Adapter for consecutive integers from minValue to maxValue. Each value is optionally formatted
 * and followed by the label.
 */
package com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.adapter;

import android.content.Context;

import com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.WheelAdapter;

/**
 * 数字滚轮适配器：minValue到maxValue，可带格式和单位
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	protected String format;
	protected String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** 单位，显示在数字后面 */
	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// For example, with minValue 1, format "%02d" and label "h", index 4 gives "05h".
		return (format != null ? String.format(format, value) : Integer.toString(value)) + label;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 1..12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Only the two ends are checked, since number width grows with distance from zero.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
