/*
 * Adapts one list of Terminal entries in which group headings and cameras are mixed. A row shows
 * the group name when it is set, and otherwise the device name. A recycled convertView is reused,
 * but its text view is looked up on every call.
 */
package com.ralviria.qqy.ui.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.model.Terminal;

import java.util.List;

/**
 * 摄像机分组适配器：分组行显示分组名称，摄像机行（无分组名称）显示摄像机名称
 */
public class GroupAdapter extends BaseAdapter {

	private FragmentActivity context;
	private List<Terminal> dataList;

	public GroupAdapter(FragmentActivity context, List<Terminal> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txt_group_name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_group, null);
		}
		txt_group_name = (TextView) convertView.findViewById(R.id.txt_group_name);
		Terminal terminal = dataList.get(position);
		// Only a null group name falls back to the device name, so a non-null group name, even an
		// empty one, is shown as is.
		txt_group_name.setText(terminal.getGroupName() != null ? terminal.getGroupName() : terminal.getDevName());
		return convertView;
	}
}
