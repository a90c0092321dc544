/*
 * Menu leading to the SMS settings and notification settings screens. Both rows open
 * NotifySetActivity and differ only in the notifyType extra, "1" for SMS and "2" for
 * notifications. Leaving by the back button or the back key plays the same closing animation.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BasicActivity;

/**
 * 消息通知：选择短信设置或通知设置
 */
public class NotifyActivity extends BasicActivity implements View.OnClickListener {

	private ImageButton btn_back;
	private RelativeLayout rl_sms_set;// 短信设置
	private RelativeLayout rl_msg_set;// 通知设置

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		rl_sms_set = (RelativeLayout) findViewById(R.id.rl_sms_set);
		rl_msg_set = (RelativeLayout) findViewById(R.id.rl_msg_set);
		btn_back.setOnClickListener(this);
		rl_sms_set.setOnClickListener(this);
		rl_msg_set.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Called right after finish so the closing animation replaces the default transition.
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.rl_sms_set:
			startNotifySet("1");
			break;
		case R.id.rl_msg_set:
			startNotifySet("2");
			break;
		default:
			// Clicks from any other view are ignored.
			break;
		}
	}

	/**
	 * 跳入设置界面
	 * @param notifyType 1：短信设置 2：通知设置
	 */
	private void startNotifySet(String notifyType) {
		Intent intent = new Intent(this, NotifySetActivity.class);
		// The type is passed as a string, not an int.
		intent.putExtra("notifyType", notifyType);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button so both exits animate alike.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
