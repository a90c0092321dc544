/*
 * Converts dp to pixels, rounding to the nearest whole pixel.
 */
package com.ralviria.qqy.util;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds: 10 dp at density 1.5 is 15.0, which stays 15.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
