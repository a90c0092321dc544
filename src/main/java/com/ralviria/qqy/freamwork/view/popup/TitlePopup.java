/*
 * Drop-down menu of three items inflated from title_popup. A tap dismisses the popup and calls the
 * listener registered for that item. The listener setters must be called before showing, because
 * onClick calls the listeners without a null check.
 */
package com.ralviria.qqy.freamwork.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ralviria.qqy.R;

/**
 * 标题栏弹出菜单（二维码尺寸）
 */
public class TitlePopup extends PopupWindow implements View.OnClickListener {

	private DouTwoOnClickListener mDouTwoOnClickListener;
	private DouFiveOnClickListener mDouFiveOnClickListener;
	private DouTenOnClickListener mDouTenOnClickListener;

	public TitlePopup(Context context) {
		super(context);
		// Inflated without a parent, so the root's layout params are not applied. The popup's own
		// width and height are set below.
		View view = LayoutInflater.from(context).inflate(R.layout.title_popup, null);
		view.findViewById(R.id.pop_dou_two).setOnClickListener(this);
		view.findViewById(R.id.pop_dou_five).setOnClickListener(this);
		view.findViewById(R.id.pop_dou_ten).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background lets a tap outside or the back
		// key dismiss the popup. The transparent ColorDrawable provides that background without
		// showing anything.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setmDouTwoOnClickListener(DouTwoOnClickListener listener) {
		mDouTwoOnClickListener = listener;
	}

	public void setmDouFiveOnClickListener(DouFiveOnClickListener listener) {
		mDouFiveOnClickListener = listener;
	}

	public void setmDouTenOnClickListener(DouTenOnClickListener listener) {
		mDouTenOnClickListener = listener;
	}

	/**
	 * 在按钮下方显示，已显示时关闭
	 */
	public void showPopupWindow(View parent) {
		// Calling this again with the menu showing closes it, so the anchor works as a toggle.
		if (isShowing()) {
			dismiss();
		} else {
			showAsDropDown(parent);
		}
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed before the listener runs.
		dismiss();
		switch (v.getId()) {
		case R.id.pop_dou_two:
			mDouTwoOnClickListener.onClickDouTwo();
			break;
		case R.id.pop_dou_five:
			mDouFiveOnClickListener.onClickDouFive();
			break;
		case R.id.pop_dou_ten:
			mDouTenOnClickListener.onClickDouTen();
			break;
		default:
			break;
		}
	}
}
