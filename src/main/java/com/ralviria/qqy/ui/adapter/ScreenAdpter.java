/*
 * Fits a picture inside the screen while keeping its aspect ratio, and returns the scaled size in
 * a Result.
 */
package com.ralviria.qqy.ui.adapter;

public class ScreenAdpter {
	public static Result getSuitableSize(int screenWidth, int screenHeight,int pictureWidth, int pictureHeight) {
		Result result = new Result();
		float screenRatio = (float) screenWidth / (float) screenHeight;
		float imageRatio = (float) pictureWidth / (float) pictureHeight;
		// Example: a 1080x1920 screen and a 1920x1080 picture take the else branch. Width becomes
		// 1920*1920/1080 = 3413, which is too wide, so height becomes 1920*1080/3413 = 607 and
		// width becomes 1080. Integer division truncates.
		if (screenRatio > imageRatio) {
			// 先按屏幕宽度等比算出高度
			result.width = screenWidth;
			result.height = pictureHeight * screenWidth / pictureWidth;
			// 高度超出屏幕时，按屏幕高度缩小
			if (result.height > screenHeight) {
				result.width = result.width * screenHeight / result.height;
				result.height = screenHeight;
			}
		} else {
			// 先按屏幕高度等比算出宽度
			result.height = screenHeight;
			result.width = pictureWidth * screenHeight / pictureHeight;
			// 宽度超出屏幕时，按屏幕宽度缩小
			if (result.width > screenWidth) {
				result.height = result.height * screenWidth / result.width;
				result.width = screenWidth;
			}
		}
		return result;
	}

	/**
	 * 适配后的结果
	 */
	public static class Result {
		public int width;
		public int height;

		public String toString() {
			StringBuffer sb = new StringBuffer("width: ");
			sb.append(width).append("  height:").append(height);
			return sb.toString();
		}
	}
}
