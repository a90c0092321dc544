/*
 * Pages through a list of prepared guide views. Each page's key object is the view itself, added
 * to the container when a page is created and removed by position when it is destroyed.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页适配器
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<View> views = new ArrayList<View>();

	public GuideViewPagerAdapter(Context context) {
		this.context = context;
	}

	public void setViews(List<View> views) {
		// Keeps the caller's list reference rather than a copy, then tells the pager the page set
		// changed.
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each view is added to the pager's container here and removed in destroyItem, so the same
		// view is attached only while its page exists.
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}
}
