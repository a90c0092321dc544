/*
 * Shows a centered loading dialog with an optional message. The static field remembers the dialog
 * that show last displayed: each show first dismisses that one, then builds, shows and records a
 * new one, and hideProgressDialog dismisses it and clears the field. Callers can therefore close
 * the current progress dialog without holding a reference to it.
 */
package com.ralviria.qqy.util.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralviria.qqy.R;

/**
 * 加载进度框
 */
public class CustomProgress extends Dialog {

	/** 当前显示的进度框 */
	private static CustomProgress customProgress;

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置提示信息
	 */
	public void setMessage(CharSequence message) {
		// Works only after setContentView has set a layout containing R.id.message, as show does
		// before calling this.
		TextView txt = (TextView) findViewById(R.id.message);
		if (message != null && message.length() > 0) {
			txt.setVisibility(View.VISIBLE);
			txt.setText(message);
		} else {
			// A null or empty message hides the text view, leaving only the progress graphic.
			txt.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示进度框
	 * @param context 上下文
	 * @param message 提示信息
	 * @param cancelable 是否按返回键取消
	 * @param cancelListener 取消监听
	 */
	public static CustomProgress show(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// Dismissing first makes a second show replace the earlier dialog instead of stacking on
		// top of it.
		hideProgressDialog();
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setContentView(R.layout.progress_custom);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		customProgress = dialog;
		return dialog;
	}

	/**
	 * 隐藏进度框
	 */
	public static void hideProgressDialog() {
		if (customProgress != null) {
			try {
				// Any exception from dismiss is ignored so the field below is still cleared.
				customProgress.dismiss();
			} catch (Exception e) {
			}
			customProgress = null;
		}
	}
}
