package com.ralviria.qqy.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralviria.qqy.R;

/**
 * 首页：内容为IndexFragment，左侧为滑动菜单MenuLeftFragment
 */
public class IndexActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index);
	}
}
