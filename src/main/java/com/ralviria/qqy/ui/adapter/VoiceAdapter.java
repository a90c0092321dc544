/*
 * Lists voice recordings, each entry a map whose filetime, filepath and createtime values fill the
 * three text views of voice_item.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralviria.qqy.R;

import java.util.List;
import java.util.Map;

public class VoiceAdapter extends BaseAdapter{
	protected static final String TAG = "VoiceAdapter";
	private Context context;
	private List<Map<String,String>> voices; 
	public VoiceAdapter(Context context, List<Map<String,String>> voices) {
		this.context = context;
		this.voices = voices;
	}

	@Override
	public int getCount() {
		return voices.size();
	}

	@Override
	public Object getItem(int position) {
		return voices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the row view is recycled. The three TextViews are looked up with findViewById on
		// every bind, since no holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.voice_item,null);
		}
		
		// A map missing one of these keys yields null from get for that field.
		String filetime = voices.get(position).get("filetime");
		String filepath = voices.get(position).get("filepath");
		String createtime = voices.get(position).get("createtime");
		
		TextView voice_length_tv = (TextView) convertView.findViewById(R.id.voice_length_tv);
		TextView voice_ctreatetime_tv = (TextView) convertView.findViewById(R.id.voice_ctreatetime_tv);
		TextView voice_filepath_tv = (TextView) convertView.findViewById(R.id.voice_filepath_tv);
		voice_length_tv.setText(filetime);
		voice_ctreatetime_tv.setText(createtime);
		voice_filepath_tv.setText(filepath);
		return convertView;
	}

}
