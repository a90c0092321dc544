/*
 * Home screen that hosts IndexFragment as its content and MenuLeftFragment in a side menu
 * container shown or hidden by visibility. A "push" extra is saved to local storage for
 * IndexFragment to read. This happens whether the extra comes on the launching intent or on a
 * later intent delivered to the running instance. The back key closes an open menu before leaving.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralviria.qqy.R;
import com.ralviria.qqy.util.LocalStorageUtil;

/**
 * 首页：内容为IndexFragment，左侧为滑动菜单MenuLeftFragment
 */
public class IndexActivity extends FragmentActivity {

	// 左侧菜单
	private View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
		savePush(getIntent());
		menu = findViewById(R.id.id_menu);
		// Both fragments go in one transaction, so the content and the menu are attached together.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.id_content, new IndexFragment())
				.replace(R.id.id_menu, new MenuLeftFragment()).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 内容页面创建后才有用户按钮
		findViewById(R.id.btn_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
	}

	/**
	 * 通知栏再次打开首页（singleTop）
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the new intent instead of the one that
		// first created the activity.
		setIntent(intent);
		savePush(intent);
	}

	/**
	 * 保存推送消息标识，IndexFragment据此打开告警消息
	 */
	private void savePush(Intent intent) {
		String push = intent.getStringExtra("push");
		// Only a present extra is stored; an intent without it leaves any earlier saved value in
		// place.
		if (push != null) {
			LocalStorageUtil.setItem(this, "push", push);
		}
	}

	/**
	 * 显示或隐藏左侧菜单
	 */
	public void showMenu() {
		// Each call flips the state, so the user button and the back key share this one toggle.
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 菜单打开时返回键先关闭菜单
	 */
	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE) {
			showMenu();
		} else {
			super.onBackPressed();
		}
	}
}
