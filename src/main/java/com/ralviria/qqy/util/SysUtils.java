/*
 * Reads the screen width in pixels and converts dp to pixels with rounding.
 */
package com.ralviria.qqy.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class SysUtils {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * dp转像素
	 */
	public static int Dp2Px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds: 3 dp at density 2.75 is 8.25, which becomes 8.
		return (int) (dp * scale + 0.5f);
	}
}
