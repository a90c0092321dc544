/*
 * Turns a bitmap into PNG bytes and builds request identifiers from a type prefix plus the current
 * time in milliseconds.
 */
package com.ralviria.qqy.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具类
 */
public class WXUtil {

	/**
	 * 图片转字节数组（微信缩略图）
	 * @param bmp 图片
	 * @param needRecycle 转换后是否回收图片
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens only after compress, because the pixels are unusable once
			// recycled.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * 生成唯一的请求标识
	 * @param type 类型
	 */
	public static String buildTransaction(String type) {
		// For example, type "img" at time 1234 gives "img1234".
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
