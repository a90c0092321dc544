/*
 * Binds HelpSelService entries to rows that show a title and content. A ViewHolder stored as the
 * row's tag lets recycled rows skip findViewById.
 */
package com.ralviria.qqy.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.model.HelpSelService;

import java.util.List;

/**
 * 帮助列表适配器：每行一个帮助条目，显示标题和内容
 */
public class HelpAdapter extends BaseAdapter {

	private Context context;
	private List<HelpSelService> dataList;

	public HelpAdapter(Context context, List<HelpSelService> dataList) {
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

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, which the SuppressLint annotation covers; the item's root
			// layout params from its parent are therefore not applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		HelpSelService helpSelService = dataList.get(position);
		holder.txt_title.setText(helpSelService.getTitle());
		holder.txt_content.setText(helpSelService.getContent());
		return convertView;
	}

	/**
	 * Caches a row's two text views so binding only sets text.
	 */
	static class ViewHolder {
		TextView txt_title;
		TextView txt_content;
	}
}
