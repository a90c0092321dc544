/*
 * Binds one group of HisFile entries to grid cells. Each cell shows the file's getStartTimev text,
 * its getDiffTime text and an alarm icon chosen from that same text. HisListViewAdapter builds a
 * new one of these for each row it binds, and its click listener reads the tapped file back
 * through getItem.
 */
package com.ralviria.qqy.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.model.HisFile;
import com.ralviria.qqy.ui.HisVideoActivity;
import com.ralviria.qqy.util.SysUtils;

import java.util.ArrayList;

public class HisGridViewAdapter extends BaseAdapter {

	private HisVideoActivity context;
	private int width;
	private ArrayList<HisFile> list;

	public HisGridViewAdapter(HisVideoActivity context,ArrayList<HisFile> list) {
		this.context = context;
		this.list=list;
		// Cell width is a third of the screen width after subtracting 50 dp as converted by
		// SysUtils.Dp2Px. For example, 1080 and 150 give (1080 - 150) / 3 = 310.
		width=SysUtils.getScreenWidth(context)-SysUtils.Dp2Px(context, 50.0F);
		width=width/3;
	}
	public HisGridViewAdapter(){
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Views are inflated once and their children are cached in a Holder tag, so recycled cells
		// skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_his_gridview, null);
			holder = new Holder();
			holder.txt_hourMinSec = (TextView) convertView.findViewById(R.id.txt_hourMinSec);
			holder.txt_time=(TextView)convertView.findViewById(R.id.txt_time);
			holder.img_alarm_his=(ImageView)convertView.findViewById(R.id.img_alarm_his);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.txt_hourMinSec.setText(list.get(index).getStartTimev());
		holder.txt_time.setText(list.get(index).getDiffTime());
		//判断是否有报警
		if(list.get(index).getDiffTime().equals("无报警")){
			holder.img_alarm_his.setVisibility(View.VISIBLE);
			holder.img_alarm_his.setBackgroundResource(R.drawable.icon_bjxx_no);
		}else if(list.get(index).getDiffTime().equals("有报警")){
			holder.img_alarm_his.setVisibility(View.VISIBLE);
			holder.img_alarm_his.setBackgroundResource(R.drawable.icon_bjxx);
		}else{
			holder.img_alarm_his.setVisibility(View.GONE);
		}
		return convertView;
	}

	class Holder {
		TextView txt_hourMinSec;
		TextView txt_time;
		ImageView img_alarm_his;
	}
}
