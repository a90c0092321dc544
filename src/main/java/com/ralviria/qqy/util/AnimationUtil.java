/*
 * Lazily builds and caches one shared fade-out animation, from fully opaque to transparent over
 * three seconds, reused by every caller.
 */
package com.ralviria.qqy.util;

import android.view.animation.AlphaAnimation;

public class AnimationUtil {

	public static AlphaAnimation hideAnimation;
	
	public static AlphaAnimation getAlphaAnimation() {
		if(hideAnimation == null) {
			   hideAnimation =new AlphaAnimation(1.0f, 0.0f);  
		       hideAnimation.setDuration(3000);//3s后按钮隐藏  
		}
		return hideAnimation;
	}
	
}
