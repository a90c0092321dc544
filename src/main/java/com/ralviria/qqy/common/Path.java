/*
 * Builds four absolute directory paths under the external storage root, one each for pictures,
 * videos, screenshots and decoded files, all inside one app folder.
 */
package com.ralviria.qqy.common;

import android.os.Environment;

/**
 * 保存路径
 * 
 *
 */
public class Path {
	/**
	 * Evaluated once, when the class is loaded.
	 */
	public static final String IMG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/189qqy/pictures";
	public static final String VIDEO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/189qqy/videos";
	public static final String PRINTSCREEN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/189qqy/printscreen";
	public static final String DECODE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/189qqy/decode";
}
