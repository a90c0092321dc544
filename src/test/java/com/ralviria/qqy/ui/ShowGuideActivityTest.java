/*
 * Starts the guide screen, checks it stored the app's local version under "showGuide", jumps its
 * three-page pager to the last page and taps that page's view, which must start the sign-in screen
 * and finish the guide.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.util.LocalStorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowGuideActivityTest {

	@Test
	public void pagesSwipeAndTheLastOneOpensSignIn() throws Exception {
		ShowGuideActivity guide = Screens.start(ShowGuideActivity.class, null);
		// The version is stored as soon as the screen starts, before any page is swiped.
		assertEquals(MainActivity.getLocalVersion(), LocalStorageUtil.getItem(guide, "showGuide"));
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// setCurrentItem jumps straight to index 2, the third and last page.
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
		guide.findViewById(R.id.guide_three).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
