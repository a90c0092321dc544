/*
 * Robolectric tests of where MainActivity leads at start-up, using the service returned by
 * Screens.service(). A first start opens the guide screen, stores the push extra in local storage
 * and creates the file at MainActivity.DB_PATH. A start with the guide marked as seen for version
 * 1.0 opens sign-in. A newer version in the update data brings up a confirm dialog naming the
 * version and the package file, and pressing its OK button still continues to the guide.
 */
package com.ralviria.qqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.ui.ShowGuideActivity;
import com.ralviria.qqy.util.LocalStorageUtil;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
	}

	@Test
	public void firstStartOpensTheGuideAndKeepsThePushFlag() throws Exception {
		Intent intent = new Intent().putExtra("push", "1");
		Screens.start(MainActivity.class, intent);
		assertEquals(ShowGuideActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertEquals("1", LocalStorageUtil.getItem(RuntimeEnvironment.getApplication(), "push"));
		assertTrue(new java.io.File(MainActivity.DB_PATH).exists());
	}

	@Test
	public void guideSeenForThisVersionOpensSignIn() throws Exception {
		// Storing "1.0" under showGuide marks the guide as seen, so the start skips it and goes to
		// sign-in.
		LocalStorageUtil.setItem(RuntimeEnvironment.getApplication(), "showGuide", "1.0");
		Screens.start(MainActivity.class, null);
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void newerVersionOnTheUpdateServerIsOffered() throws Exception {
		// Raising the update's versionNumber to 1.1 makes the start offer an update before routing
		// on.
		service.state.getJSONObject("update").put("versionNumber", "1.1");
		Screens.start(MainActivity.class, null);
		Dialog dialog = Screens.confirmDialog();
		String msg = ((TextView) dialog.findViewById(R.id.confirm_dialog_msg)).getText().toString();
		// The assertion message is the dialog text itself, so a failure shows what was displayed.
		assertTrue(msg, msg.contains("发现新版本1.1") && msg.contains("qqy.apk"));
		dialog.findViewById(R.id.confirm_dialog_ok_single).performClick();
		// With no showGuide stored, closing the dialog continues to the guide as on a first start.
		assertEquals(ShowGuideActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
