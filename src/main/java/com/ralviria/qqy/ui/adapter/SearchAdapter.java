/*
 * Binds search result terminals to rows that show the camera name and its online state. Rows are
 * reused through a ViewHolder kept as the view tag.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.model.Terminal;

import java.util.List;

/**
 * 摄像机搜索结果适配器：每行显示摄像机名称和在线状态
 */
public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<Terminal> dataList;

	public SearchAdapter(Context context, List<Terminal> dataList) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search, null);
			holder = new ViewHolder();
			holder.txt_camera_name = (TextView) convertView.findViewById(R.id.txt_camera_name);
			holder.txt_camera_state = (TextView) convertView.findViewById(R.id.txt_camera_state);
			convertView.setTag(holder);
		} else {
			// A recycled row already holds its cached text views.
			holder = (ViewHolder) convertView.getTag();
		}
		Terminal terminal = dataList.get(position);
		holder.txt_camera_name.setText(terminal.getDevName());
		// Only an exact "Y" counts as online; null or any other value shows 离线, and the
		// constant-first comparison keeps a null flag from throwing.
		holder.txt_camera_state.setText("Y".equals(terminal.getOnlineFlag()) ? "在线" : "离线");
		return convertView;
	}

	/**
	 * Caches the name and state views of one row.
	 */
	static class ViewHolder {
		TextView txt_camera_name;
		TextView txt_camera_state;
	}
}
