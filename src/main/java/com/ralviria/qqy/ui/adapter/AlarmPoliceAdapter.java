/*
 * Binds a list of AlarmPolicy items to rows that show a weekday name and a start-end time range,
 * reusing row views through a ViewHolder.
 */
package com.ralviria.qqy.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.model.AlarmPolicy;
import com.ralviria.qqy.ui.AlarmPolicyListActivity;

import java.util.List;

public class AlarmPoliceAdapter extends BaseAdapter {

	private AlarmPolicyListActivity context;
	private List<AlarmPolicy> dataList;
	private Handler handler;
	private AlarmPolicy alarmPolicy;

	 public AlarmPoliceAdapter(AlarmPolicyListActivity context,
			 List<AlarmPolicy> dataList, Handler handler) {
		this.context = context;
		this.dataList = dataList;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm_police, null);
			holder = new ViewHolder();
			holder.txt_week = (TextView) convertView.findViewById(R.id.txt_week);
			holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The current item is kept in a field that every call overwrites, so it only holds the row
		// bound last.
		alarmPolicy = dataList.get(position);

		holder.txt_week.setText(getWeek(alarmPolicy.getWeek()));
		// Start and end times are joined by a hyphen as given; for example, 08:00 and 18:00 show
		// as 08:00-18:00.
		holder.txt_time.setText(alarmPolicy.getStartTime()+"-"+alarmPolicy.getEndTime());

		return convertView;
	}
	/**
	 * Maps a numeric day string to a weekday name, with 1 for Monday through 7 for Sunday; other
	 * numbers give an empty label, and a non-numeric or null string makes Integer.parseInt throw.
	 */
	private String getWeek(String string){
		String str = "";
		switch (Integer.parseInt(string)) {
		case 1:
			str = "星期一";
			break;
		case 2:
			str = "星期二";
			break;
		case 3:
			str = "星期三";
			break;
		case 4:
			str = "星期四";
			break;
		case 5:
			str = "星期五";
			break;
		case 6:
			str = "星期六";
			break;
		case 7:
			str = "星期日";
			break;

		default:
			break;
		}
		return str;
	}
	public class ViewHolder {
		public TextView txt_week;
		public TextView txt_time;
	}

}
