/*
 * Reads and writes string values in one private SharedPreferences file; a missing key reads as an
 * empty string.
 */
package com.ralviria.qqy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class LocalStorageUtil {

	private static final String NAME = "qqy_local_storage";

	/**
	 * 读取，没有时返回""
	 */
	public static String getItem(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * 保存
	 */
	public static void setItem(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// commit writes to disk before returning, so it blocks the calling thread until the value
		// is saved.
		sp.edit().putString(key, value).commit();
	}
}
