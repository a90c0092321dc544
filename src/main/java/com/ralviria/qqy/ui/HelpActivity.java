/*
 * Lists the help categories. Each row opens AllocationHelpActivity with a helpType taken from the
 * row's position in helpRows. The back button and the back key both leave with the same closing
 * animation.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;

/**
 * 帮助：帮助分类列表
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

	// 分类行，顺序即helpType 1到6：安装配置、账号设置、视频查看、历史录像、安防告警、硬件设备
	private final int[] helpRows = { R.id.rl_help_install, R.id.rl_help_account, R.id.rl_help_video,
			R.id.rl_help_history, R.id.rl_help_alarm, R.id.rl_help_device };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.btn_back).setOnClickListener(this);
		// One listener serves every row; onClick tells them apart by view id.
		for (int i = 0; i < helpRows.length; i++) {
			findViewById(helpRows[i]).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			return;
		}
		for (int i = 0; i < helpRows.length; i++) {
			if (v.getId() == helpRows[i]) {
				Intent intent = new Intent(this, AllocationHelpActivity.class);
				// helpType is the 1-based index sent as text, so the third row (video) sends "3";
				// reordering helpRows changes what each row opens.
				intent.putExtra("helpType", String.valueOf(i + 1));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Matches the back button so both exits animate the same way.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
