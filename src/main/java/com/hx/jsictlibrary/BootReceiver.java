/*
 * Starts ZendetroService through its init method when a broadcast arrives, unless the
 * ActivityManager already lists a running service with that class name. The static check is also
 * used by JobSchedulerService.
 */
package com.hx.jsictlibrary;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if(!isServiceRunning(context, "com.hx.jsictlibrary.ZendetroService")){
			ZendetroService.init(context.getApplicationContext());
		}else {
			Log.d("BootReceiver", "ZendetroService is running");
		}

	}

	public static boolean isServiceRunning( Context mContext, String className) {

		boolean isRunning = false;

		ActivityManager activityManager = (ActivityManager)

				mContext.getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for up to Integer.MAX_VALUE entries, so every reported service is scanned. It
		// returns true on the first exact class-name match, and false for an empty list.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList) {

			if (runningServiceInfo.service.getClassName().equals(className)) {

				isRunning = true;

				break;

			}

		}

		return isRunning;

	}

}
