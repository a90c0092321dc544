/*
 * Shown after an account's first login. The enter button records that this account has seen the
 * guide and then moves to the home screen.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.LocalStorageUtil;

/**
 * 新手引导（帐号首次登录）
 */
public class GuideActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn_guide_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 该帐号已看过引导
				LocalStorageUtil.setItem(GuideActivity.this, Windows.account, "1");
				startActivity(new Intent(GuideActivity.this, IndexActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Finishing keeps the guide out of the back stack, so back from the home screen
				// does not return here.
				finish();
			}
		});
	}
}
