/*
 * Lists Wi-Fi networks from Wifissid entries. Each row shows the SSID, a security label looked up
 * from a code map, the signal value, a signal icon picked from signal and security, and a check
 * mark when the network is in use. The map is filled once in the constructor, before any row is
 * bound.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.model.Wifissid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiAdapter extends BaseAdapter {
	private Context context;
	private List<Wifissid> dataList;
	private Map<Integer, String> mapSecurity = new HashMap<Integer, String>();

	public WifiAdapter(Context context, List<Wifissid> dataList) {
		this.context = context;
		this.dataList = dataList;
		initMap();
	}

	/**
	 * Security codes 0 to 5 map to labels. Any other code gives null from the map, so the row
	 * reads the label prefix followed by null.
	 */
	private void initMap() {
		// 加密安全性 0 无，1 WEP，2 WPA-PSK，3 WPA-PSK /WPA2-PSK，4 WPA2-PSK， 5 其它
		mapSecurity.put(0, "无");
		mapSecurity.put(1, "WEP");
		mapSecurity.put(2, "WPA-PSK");
		mapSecurity.put(3, "WPA-PSK /WPA2-PSK");
		mapSecurity.put(4, "WPA2-PSK");
		mapSecurity.put(5, "其它");
	}

	@Override
	public int getCount() {
		return (dataList != null ? dataList.size() : 0);
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi, null);
			holder = new Holder();
			holder.txt_wifi_name = (TextView) convertView.findViewById(R.id.txt_wifi_name);
			holder.txt_security = (TextView) convertView.findViewById(R.id.txt_security);
			holder.txt_signal = (TextView) convertView.findViewById(R.id.txt_signal);
			holder.img_signal = (ImageView) convertView.findViewById(R.id.img_signal);
			holder.img_select=(ImageView)convertView.findViewById(R.id.img_select);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Wifissid wifissid = dataList.get(index);
		// A null entry leaves a recycled row showing its previous network.
		if (wifissid != null) {
			holder.txt_wifi_name.setText(wifissid.getSsid());
			holder.txt_security.setText("安全性：" + mapSecurity.get(wifissid.getSecurity()));
			holder.txt_signal.setText("信号强度：" + wifissid.getSignal());
			holder.img_signal.setImageResource(getSignalImg(wifissid.getSignal(), wifissid.getSecurity()));
			// An inUse value of 0 hides the mark with INVISIBLE, keeping its space; any other
			// value shows it.
			if(wifissid.getInUse()==0){
				holder.img_select.setVisibility(View.INVISIBLE);
			}else{
				holder.img_select.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	private int getSignalImg(int signal, int secutiry) {
		int imgId = R.drawable.icon_wifi3;
		if (secutiry == 0) {
			if (signal > 0 && signal <= 40) {
				imgId = R.drawable.icon_wifi_nosecu_1;
			} else if (signal > 40 && signal <= 70) {
				imgId = R.drawable.icon_wifi_nosecu_2;
			} else if (signal > 70) {
				imgId = R.drawable.icon_wifi3_nosecu;
			}
		} else {
			if (signal > 0 && signal <= 40) {
				imgId = R.drawable.icon_wifi_1;
			} else if (signal > 40 && signal <= 70) {
				imgId = R.drawable.icon_wifi_2;
			}
		}
		return imgId;
	}

	class Holder {
		private TextView txt_wifi_name;
		private TextView txt_security;
		private TextView txt_signal;
		private ImageView img_signal;
		private ImageView img_select;
		
	}
}
