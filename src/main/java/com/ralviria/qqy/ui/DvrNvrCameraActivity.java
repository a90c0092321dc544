/*
 * Shows one list row per channel of a DVR/NVR device. onCreate reads the device from the intent,
 * expands it into per-channel Terminal copies, builds the relogin handler, then binds the list to
 * DvrAdapter together with that handler. That order matters because initView needs both the filled
 * list and the handler. When the channel settings screen returns a new name, onActivityResult
 * updates the matching list entry and refreshes the adapter.
 */
package com.ralviria.qqy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.ui.adapter.DvrAdapter;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * DVR/NVR通道列表：每个通道一行，可播放、历史录像、设置、警戒设置
 */
public class DvrNvrCameraActivity extends BasicActivity {

	/** 通道设置（AdvancedSettingsDvrActivity）返回标记 */
	private static final int REQUEST_DVR_SETTINGS = 25;

	private ImageButton btnBack;
	private TextView txtTitle;
	private ListView lvDvr;
	private DvrAdapter adapter;
	private Handler handler;
	private Terminal terminal;
	/**
	 * One Terminal per channel in channel order, so index i holds channel i+1; onActivityResult
	 * indexes it by the returned position.
	 */
	private List<Terminal> list = new ArrayList<Terminal>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvr_nvr_camera);
		initValue();
		initHandler();
		initView();
	}

	/**
	 * 每个通道一个Terminal：设备信息相同，通道号从1开始，名称取ChannelNames中对应的一项
	 */
	private void initValue() {
		terminal = (Terminal) getIntent().getParcelableExtra("terminal");
		// split drops trailing empty items, so names can be shorter than ChannelNum; with "A,B"
		// and 3 channels, channel 3 gets an empty name through the check below.
		String[] names = terminal.getChannelNames().split(",");
		for (int i = 0; i < terminal.getChannelNum(); i++) {
			// Writing to a parcel and reading it back yields an independent copy, so setting the
			// number and name on one channel leaves the other channels and the original terminal
			// untouched.
			Parcel parcel = Parcel.obtain();
			terminal.writeToParcel(parcel, 0);
			// Rewinds to the start; without it the read would begin at the end of the data just
			// written.
			parcel.setDataPosition(0);
			Terminal channel = Terminal.CREATOR.createFromParcel(parcel);
			parcel.recycle();
			channel.setChannelNo(i + 1);
			channel.setChannelNames(i < names.length ? names[i] : "");
			list.add(channel);
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 重新登录结果
				case MessageInfo.DVRCAMERA_LOGIN:
					CustomProgress.hideProgressDialog();
					// 0 means relogin succeeded and only a toast is shown; any other value opens
					// the login screen and closes this one.
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(DvrNvrCameraActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(DvrNvrCameraActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(DvrNvrCameraActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		lvDvr = (ListView) findViewById(R.id.lv_dvr);
		txtTitle.setText(terminal.getDevName());
		adapter = new DvrAdapter(list, this, handler);
		lvDvr.setAdapter(adapter);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
	}

	/**
	 * 通道设置返回：显示修改后的通道名称
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_DVR_SETTINGS && resultCode == Activity.RESULT_OK && data != null) {
			// A missing position extra defaults to 0, which renames the first channel.
			list.get(data.getIntExtra("position", 0)).setChannelNames(data.getStringExtra("name"));
			adapter.notifyDataSetChanged();
		}
	}
}
