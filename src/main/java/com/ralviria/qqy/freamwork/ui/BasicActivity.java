/*
 * Base activity that adds itself to ClientApplication's activity list on create and removes itself
 * on destroy. It also offers a short or long toast.
 */
package com.ralviria.qqy.freamwork.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ralviria.qqy.ClientApplication;

/**
 * Activity基类
 */
public class BasicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ClientApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ClientApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 提示信息
	 * @param msg 信息
	 * @param duration 0：短时 1：长时
	 */
	public void showToast(String msg, int duration) {
		// Any duration other than 0 gives the long toast.
		Toast.makeText(this, msg, duration == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
	}
}
