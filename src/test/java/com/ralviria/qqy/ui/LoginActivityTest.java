/*
 * Exercises the sign-in screen against the service that Screens provides. signIn starts a fresh
 * LoginActivity, fills both fields and presses the button. Each test then reads what followed: the
 * next started intent, the latest toast, a confirm dialog or the service's request log. The last
 * test skips the screen and calls WsUtil.reLogin directly with the account and password held in
 * Windows.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.WsUtil;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Taken anew for each test in setUp, so that assertions can read its accounts and its log of
	 * requests.
	 */
	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
	}

	/**
	 * Starts a new login screen on each call, so two calls in one test act on two separate
	 * activities; the caller is left to observe what the click caused.
	 */
	private LoginActivity signIn(String account, String password) {
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.edit_account)).setText(account);
		((EditText) login.findViewById(R.id.edit_pass)).setText(password);
		login.findViewById(R.id.btn_loginIn).performClick();
		return login;
	}

	/**
	 * A wait rather than a direct assertion, because a reply to a request that reached the service
	 * shows its toast later; the empty-field checks below are asserted at once instead.
	 */
	private static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void firstSignInShowsTheGuideThenTheMainScreen() throws Exception {
		LoginActivity login = signIn("13800000001", "qqy2026abc");
		Intent next = Screens.nextStarted();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isFirstLogin", false));
		assertTrue(login.isFinishing());
		// The session Windows holds must be the very one the service issued to this account.
		assertEquals(service.account("13800000001").getString("LoginSession"), Windows.loginSession);
		assertEquals("13800000001", LocalStorageUtil.getItem(login, "remberLoginId"));

		GuideActivity guide = Screens.start(GuideActivity.class, next);
		guide.findViewById(R.id.btn_guide_enter).performClick();
		assertEquals(IndexActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// the next sign-in, automatic with the remembered account, goes straight to the main screen
		Screens.start(LoginActivity.class, null);
		assertEquals(IndexActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndUnknownAccountAreTold() throws Exception {
		signIn("13800000001", "wrong2026pass");
		waitForToast("密码错误！");
		signIn("13900000000", "qqy2026abc");
		waitForToast("用户名不存在！");
	}

	@Test
	public void emptyFieldsAreCheckedBeforeAnyRequest() throws Exception {
		signIn("", "qqy2026abc");
		// Asserted without a wait, so the empty-field toast must already be shown when the click
		// returns.
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
		signIn("13800000001", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// No sign-in request may appear anywhere in the service's log, which proves both empty
		// checks stop the flow before anything is sent.
		for (MobileService.Req r : service.requests) {
			assertTrue(!r.name.equals("userLoginHXReq"));
		}
	}

	@Test
	public void tooSimplePasswordLeadsToReset() throws Exception {
		signIn("13800000002", "12345678");
		Dialog dialog = Screens.confirmDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.confirm_dialog_msg)).getText().toString().contains("密码过于简单"));
		dialog.findViewById(R.id.confirm_dialog_ok_single).performClick();
		// Taken from the application's shadow, which records the next activity started anywhere in
		// the app, rather than through Screens.nextStarted.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13800000002", next.getStringExtra("account"));
	}

	@Test
	public void expiredSessionSignsInAgain() throws Exception {
		Windows.account = "13800000001";
		Windows.password = "qqy2026abc";
		// reLogin returns 0 on success and -1 on a refused password, as the three calls here
		// check.
		assertEquals(0, WsUtil.reLogin());
		String first = Windows.loginSession;
		// Once the service has ended the session, the next reLogin must obtain a fresh one: it
		// must match what the service now holds and differ from the first.
		service.endSession("13800000001");
		assertEquals(0, WsUtil.reLogin());
		assertEquals(service.account("13800000001").getString("LoginSession"), Windows.loginSession);
		assertTrue(!first.equals(Windows.loginSession));
		Windows.password = "wrong2026pass";
		assertEquals(-1, WsUtil.reLogin());
	}
}
