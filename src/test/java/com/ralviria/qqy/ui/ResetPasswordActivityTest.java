/*
 * Drives the password-reset screen under Robolectric against the MobileService that Screens hands
 * out. The first test asks for an SMS code, confirms the number in the dialog and waits for the
 * button's countdown. It then submits a wrong code, then the code read from the service's account
 * record, and checks that the service stored the new password. The second test checks that the
 * local password rules reject bad input and that no resetPasswordReq ever reaches the service.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

	/**
	 * Puts text into the EditText with that id; the cast fails if the id names a view of another
	 * kind.
	 */
	private static void type(ResetPasswordActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void codeBySmsThenNewPassword() throws Exception {
		// The same service object is read back later for the account's "SmsKey" and "Password", so
		// the test checks what the screen really sent.
		final MobileService service = Screens.service();
		final ResetPasswordActivity reset = Screens.start(ResetPasswordActivity.class,
				new Intent().putExtra("account", "13800000002"));
		// The number is typed into the field as well as passed as an extra, so the field holds it
		// whatever the screen does with the extra.
		type(reset, R.id.edit_account_resetpass, "13800000002");
		reset.findViewById(R.id.btn_passkey).performClick();
		// Tapping the code button first opens a confirmation dialog whose message must contain the
		// number; the request goes ahead once its single OK button is pressed.
		Dialog dialog = Screens.confirmDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.confirm_dialog_msg)).getText().toString().contains("13800000002"));
		dialog.findViewById(R.id.confirm_dialog_ok_single).performClick();
		final Button passkey = (Button) reset.findViewById(R.id.btn_passkey);
		// After OK the button is disabled and its label becomes a countdown ending in "s后重新获取",
		// which the wait below looks for.
		assertFalse(passkey.isEnabled());
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return passkey.getText().toString().endsWith("s后重新获取");
			}
		});

		// a wrong code is refused and the fields are kept for another try
		type(reset, R.id.edit_pass_first, "newpass2026");
		type(reset, R.id.edit_pass_again, "newpass2026");
		// "000" is expected to be refused, as the toast wait shows; both password fields stay
		// filled, so the next submit only changes the code.
		type(reset, R.id.edit_passkey, "000");
		reset.findViewById(R.id.btn_resetpass).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "验证码不正确！".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The right code is read from the service's account record, so the test needn't know how
		// the service makes it.
		type(reset, R.id.edit_passkey, service.account("13800000002").getString("SmsKey"));
		reset.findViewById(R.id.btn_resetpass).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reset.findViewById(R.id.success_after_rl).getVisibility() == View.VISIBLE;
			}
		});
		// The service record, not only the screen, must hold the new password.
		assertEquals("newpass2026", service.account("13800000002").getString("Password"));
	}

	@Test
	public void passwordRulesAreCheckedFirst() throws Exception {
		MobileService service = Screens.service();
		// Here the "account" extra is empty and the number is typed in.
		ResetPasswordActivity reset = Screens.start(ResetPasswordActivity.class, new Intent().putExtra("account", ""));
		type(reset, R.id.edit_account_resetpass, "13800000002");
		type(reset, R.id.edit_pass_first, "short1");
		// Neither a code nor a second password is entered, so each toast below comes from a local
		// rule: "short1" has 6 characters, under the 8 required.
		reset.findViewById(R.id.btn_resetpass).performClick();
		// The rule toasts are asserted without waiting, so these checks run on the click itself.
		assertEquals("密码长度不少于8个字符！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edit_pass_first, "onlyletters");
		reset.findViewById(R.id.btn_resetpass).performClick();
		// "onlyletters" is long enough but has no digit.
		assertEquals("密码必须包含数字和字母！", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.edit_pass_first, "newpass2026");
		type(reset, R.id.edit_pass_again, "newpass2027");
		reset.findViewById(R.id.btn_resetpass).performClick();
		assertEquals("第二次输入的密码与第一次输入的密码不匹配！", ShadowToast.getTextOfLatestToast());
		// The service records each request; none may be a reset, since every attempt broke a rule.
		for (MobileService.Req r : service.requests) {
			assertTrue(!r.name.equals("resetPasswordReq"));
		}
	}
}
