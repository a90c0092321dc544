/*
 * Callback that TitlePopup invokes when its pop_dou_five item is tapped.
 */
package com.ralviria.qqy.freamwork.view.popup;

/**
 * 尺寸菜单点击监听
 */
public interface DouFiveOnClickListener {
	void onClickDouFive();
}
