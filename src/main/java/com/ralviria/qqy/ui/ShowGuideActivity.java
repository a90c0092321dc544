/*
 * Shows a swipeable onboarding pager of full-screen images followed by a final entry page, and
 * stores the current local version under "showGuide". onCreate writes that value before building
 * the pages. initView builds one ImageView per drawable in pics, appends the inflated entry
 * layout, and hands the list to GuideViewPagerAdapter. Tapping the entry page's image opens
 * LoginActivity, and Back asks for confirmation before exiting the application.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralviria.qqy.ClientApplication;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.ui.adapter.GuideViewPagerAdapter;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;

import java.util.ArrayList;
import java.util.List;

public class ShowGuideActivity extends BaseActivity {

	private ViewPager viewPager;
	private List<View> list;
	private GuideViewPagerAdapter adapter;
	/**
	 * Array order is page order; the entry page is always added after these, so with two images
	 * the pager has three pages.
	 */
	private static int[] pics = { R.drawable.guide0,
			R.drawable.guide1 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_guide);
		initValue();
		initView();
	}
	
	private void initValue() {
		// Written as soon as the screen is created, not when the user reaches the last page, so
		// leaving the guide early still records the version.
		LocalStorageUtil.setItem(this, "showGuide",
				MainActivity.getLocalVersion());
	}

	private void initView() {
		list = new ArrayList<View>();
		// One params object is shared by every image view; MATCH_PARENT with FIT_XY stretches each
		// picture to fill the page regardless of its aspect ratio.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		for (int i = 0; i < pics.length; i++) {
			ImageView v = new ImageView(this);
			v.setLayoutParams(params);
			v.setImageResource(pics[i]);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			list.add(v);
		}
		
		View viewEnter = LayoutInflater.from(this).inflate(
				R.layout.item_show_guide, null);
		ImageView guide_three = (ImageView) viewEnter
				.findViewById(R.id.guide_three);
		guide_three.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(ShowGuideActivity.this,
						LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				// finish removes the guide from the back stack, so Back from the login screen does
				// not return here.
				finish();
			}
		});
		list.add(viewEnter);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new GuideViewPagerAdapter(this);
		adapter.setViews(list);
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		ConfirmUtil.shortAlert(ShowGuideActivity.this, false, null, "确定要退出吗？", new AlertCallback() {
			
			@Override
			public void confirmCallback() {
				finish();
				// This activity is finished first, then the application-wide exit runs.
				ClientApplication.getInstance().exit();
			}
			
			@Override
			public void cancelCallback() {
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_show_guide, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
