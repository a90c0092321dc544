/*
 * Launch screen. It prepares the database path, initialises DbUtil and stores any "push" extra,
 * then checks for a newer version on a worker thread. The result returns through a main-thread
 * Handler. If an update exists, an alert shows its number and download address and moves on only
 * when confirmed. Otherwise it goes straight to the guide or login screen and finishes.
 */
package com.ralviria.qqy;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.VersionInfo;
import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.ui.ShowGuideActivity;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.VersionUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;

import java.io.File;

/**
 * 启动页：初始化数据库，检测版本更新，进入引导页或登录页
 */
public class MainActivity extends BaseActivity {

	/**
	 * Points at the most recently created instance and is never cleared.
	 */
	public static MainActivity mainActivity;

	/** 截图、录像数据库路径 */
	public static String DB_PATH;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;

		// 初始化数据库
		File db = getDatabasePath("qqy.db");
		// Creates the databases directory before the path is used.
		db.getParentFile().mkdirs();
		DB_PATH = db.getPath();
		DbUtil.initDb(this);

		// 推送消息标识
		String push = getIntent().getStringExtra("push");
		if (push != null) {
			LocalStorageUtil.setItem(this, "push", push);
		}

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is null when no newer version was found or no download info came back,
				// which leads to the else branch.
				if (msg.what == VersionUtil.obtained_version && msg.obj != null) {
					VersionInfo info = (VersionInfo) msg.obj;
					ConfirmUtil.shortAlertSingle(MainActivity.this, false, "版本更新",
							"发现新版本" + info.getVersionNumber() + "，下载地址：" + info.getDownloadUrl(),
							new AlertCallback() {

								@Override
								public void confirmCallback() {
									enterNext();
								}

								// Cancelling leaves the user on this screen.
								@Override
								public void cancelCallback() {
								}
							});
				} else {
					enterNext();
				}
			}
		};
		checkVersion();
	}

	/**
	 * 检测版本更新
	 */
	private void checkVersion() {
		new Thread() {
			@Override
			public void run() {
				VersionInfo info = null;
				String lastest = VersionUtil.getLastestVersion();
				// A null latest version skips the comparison. compareVersion throws
				// NumberFormatException on any non-numeric part.
				if (lastest != null && compareVersion(lastest, getLocalVersion()) > 0) {
					info = VersionUtil.getDownloadUrl();
				}
				handler.obtainMessage(VersionUtil.obtained_version, info).sendToTarget();
			}
		}.start();
	}

	/**
	 * 进入引导页或登录页
	 */
	private void enterNext() {
		Intent intent;
		// The guide is shown until "showGuide" holds the current version name. The stored item is
		// compared directly, so it must not be null.
		if (!LocalStorageUtil.getItem(this, "showGuide").equals(getLocalVersion())) {
			intent = new Intent(this, ShowGuideActivity.class);
		} else {
			intent = new Intent(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 比较版本号，如 1.10 > 1.9
	 */
	private static int compareVersion(String v1, String v2) {
		// split takes a regex, so the dot is escaped.
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		// Missing parts count as 0, so "1.2" equals "1.2.0". For "1.10" against "1.9", the second
		// parts give 10 - 9 = 1, which is positive.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x - y;
			}
		}
		return 0;
	}

	/**
	 * 当前程序的版本号
	 */
	public static String getLocalVersion() {
		return VersionUtil.getVerName(ClientApplication.getAppContext());
	}
}
