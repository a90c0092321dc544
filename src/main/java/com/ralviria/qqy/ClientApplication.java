/*
 * Process-wide application object. In onCreate it publishes itself through static accessors and
 * initialises two agents. It also keeps a list of live activities, which BasicActivity adds to and
 * removes from. Other code uses that list to finish the activities of one class or all of them.
 */
package com.ralviria.qqy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.hx.jsictlibrary.ZendetroService;
import com.zendetro.ubap.UbapAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序入口，保存当前存活的Activity
 */
public class ClientApplication extends Application {

	/**
	 * Set in onCreate. Before then getInstance returns null and getAppContext throws.
	 */
	private static ClientApplication instance;

	/** 存活的Activity */
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		UbapAgent.init(this);
		ZendetroService.init(this);
	}

	public static ClientApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 关闭另外打开的指定类的Activity
	 */
	public void removeOtherSingleActivity(Class<?> cls) {
		// Iterates over a copy in case finishing an activity leads to removeActivity changing the
		// list.
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			if (activity.getClass().equals(cls)) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出程序，关闭所有Activity
	 */
	public void exit() {
		for (Activity activity : new LinkedList<Activity>(activityList)) {
			activity.finish();
		}
		// Cleared at once rather than waiting for each onDestroy, so later removeActivity calls
		// find nothing to remove.
		activityList.clear();
	}
}
