/*
 * Tests the side menu's screens (personal info, password change, notification and SMS settings,
 * help topics, feedback and about) against the shared MobileService. setUp takes the service,
 * clears Robolectric's record of dialogs, signs in through LoginActivity the way a person does,
 * then empties the recorded requests so each test sees only its own. The screens answer
 * asynchronously, so helpers wait for a toast, a view turning visible, a ConfirmUtil question or
 * every progress dialog closing. Each test checks both what the screen shows and what the service
 * stored, such as the nine-character push flag strings, where each character is one kind of
 * notification.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

/** The side menu's screens, each started from the Intent MenuLeftFragment builds (no extras). */
@RunWith(RobolectricTestRunner.class)
public class SideMenuScreensTest {

	/**
	 * Used both to sign in and to look the account up in the service.
	 */
	private static final String ACCOUNT = "13800000001";

	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
		// Without the reset, dialogs from earlier tests could be taken as the latest dialog or as
		// a progress dialog still showing.
		ShadowDialog.reset();
		signIn("qqy2026abc");
		// Cleared after signing in, so request checks such as the one in feedbackIsReceived don't
		// see the sign-in traffic.
		service.requests.clear();
	}

	/** Signs in on the sign-in screen as a person does; gives the screen it leads to. */
	private Intent signIn(String password) throws Exception {
		LoginActivity login = Screens.start(LoginActivity.class, null);
		type(login, R.id.edit_account, ACCOUNT);
		type(login, R.id.edit_pass, password);
		login.findViewById(R.id.btn_loginIn).performClick();
		// Gives the Intent of the screen the sign-in started.
		return Screens.nextStarted();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitVisible(final Activity a, final int id) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(id).getVisibility() == View.VISIBLE;
			}
		});
	}

	/** Waits for the question with that text (ConfirmUtil's dialog) and gives it. */
	private static Dialog waitForDialog(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// The latest dialog may be null before any dialog has shown, or may be one without
				// confirm_dialog_msg such as a progress dialog; both count as not yet.
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.confirm_dialog_msg);
				return t != null && d.isShowing() && t.getText().toString().contains(text);
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Waits until no progress dialog (CustomProgress) shows. */
	private static void waitLoaded() throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only dialogs that are CustomProgress and still showing block; closed ones and
				// other dialogs are ignored.
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					if (d instanceof CustomProgress && d.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static int switchArt(MyInfoActivity info) {
		// The switch's state is read from the resource id its background was made from, compared
		// with switch_on and switch_off.
		return shadowOf(info.findViewById(R.id.btn_msgSet).getBackground()).getCreatedFromResId();
	}

	/** Opens the notification settings of a kind from the 消息通知 menu screen. */
	private static NotifySetActivity openNotifySet(int row, String notifyType) throws Exception {
		// The row tap only yields an Intent; the test checks its target and notifyType, starts
		// NotifySetActivity with it and waits for loading so the checkboxes reflect the service's
		// flags.
		Screens.start(NotifyActivity.class, null).findViewById(row).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(NotifySetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(notifyType, next.getStringExtra("notifyType"));
		NotifySetActivity set = Screens.start(NotifySetActivity.class, next);
		waitLoaded();
		return set;
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	@Test
	public void myInfoPushSwitchAgreesWithTheNineFlags() throws Exception {
		MyInfoActivity info = Screens.start(MyInfoActivity.class, null);
		assertEquals(ACCOUNT, ((TextView) info.findViewById(R.id.txt_account)).getText().toString());
		assertEquals(R.drawable.switch_on, switchArt(info));
		info.findViewById(R.id.btn_msgSet).performClick();
		waitForToast("消息推送已关闭！");
		assertEquals(R.drawable.switch_off, switchArt(info));
		// Turning the push switch off writes all nine flags as "0".
		assertEquals("000000000", service.account(ACCOUNT).getString("tykdMsgPushFlag"));

		// the notification settings read the nine flags back: none checked
		NotifySetActivity set = openNotifySet(R.id.rl_msg_set, "2");
		assertFalse(checked(set, R.id.check_hard));
		assertFalse(checked(set, R.id.check_outerDevice));

		// one flag set there turns the switch on again
		set.findViewById(R.id.rl_move).performClick();
		set.findViewById(R.id.btn_notify_set).performClick();
		waitForToast("通知设置成功");
		assertEquals("000001000", service.account(ACCOUNT).getString("tykdMsgPushFlag"));
		// A new MyInfoActivity reads the flags again; one set flag is enough for the switch to
		// show on.
		assertEquals(R.drawable.switch_on, switchArt(Screens.start(MyInfoActivity.class, null)));
	}

	@Test
	public void changedPasswordSignsInAndTheOldOneFails() throws Exception {
		Screens.start(MyInfoActivity.class, null).findViewById(R.id.rl_modPassword).performClick();
		Intent next = Screens.nextStarted();
		final ModPasswordActivity mod = Screens.start(ModPasswordActivity.class, next);
		mod.findViewById(R.id.btn_passkey).performClick();
		// The code request is confirmed with a dialog naming the account before the code is sent.
		Dialog dialog = waitForDialog(ACCOUNT);
		dialog.findViewById(R.id.confirm_dialog_ok_single).performClick();

		// A valid code with the wrong old password is refused with "原始密码不正确！" and the fields stay
		// filled.
		type(mod, R.id.edit_pass_old, "wrong2026abc");
		type(mod, R.id.edit_pass_new, "newpass2026");
		type(mod, R.id.edit_pass_again, "newpass2026");
		type(mod, R.id.edit_passkey, service.account(ACCOUNT).getString("SmsKey"));
		mod.findViewById(R.id.btn_modPass).performClick();
		waitForToast("原始密码不正确！");

		// Only the old password is retyped; the new passwords and code are reused.
		type(mod, R.id.edit_pass_old, "qqy2026abc");
		mod.findViewById(R.id.btn_modPass).performClick();
		waitVisible(mod, R.id.success_after_rl);
		assertEquals("newpass2026", service.account(ACCOUNT).getString("Password"));
		// Running the main looper 2 seconds ahead lets the delayed steps after success run:
		// starting LoginActivity and finishing this screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(mod.isFinishing());

		LoginActivity login = Screens.start(LoginActivity.class, null);
		type(login, R.id.edit_account, ACCOUNT);
		type(login, R.id.edit_pass, "qqy2026abc");
		login.findViewById(R.id.btn_loginIn).performClick();
		waitForToast("密码错误！");
		signIn("newpass2026");
		// Signing in with the new password leaves Windows.loginSession equal to the session the
		// service holds for the account.
		assertEquals(service.account(ACCOUNT).getString("LoginSession"), Windows.loginSession);
	}

	@Test
	public void smsFlagsChangedAndReadBackByPulling() throws Exception {
		final NotifySetActivity set = openNotifySet(R.id.rl_sms_set, "1");
		assertEquals("短信设置", ((TextView) set.findViewById(R.id.txt_caption)).getText().toString());
		// seeded "100000011"
		assertTrue(checked(set, R.id.check_hard));
		assertFalse(checked(set, R.id.check_local));
		assertTrue(checked(set, R.id.check_outerDevice));
		set.findViewById(R.id.rl_local).performClick();
		set.findViewById(R.id.btn_notify_set).performClick();
		waitForToast("短信设置成功");
		assertEquals("110000011", service.state.getJSONObject("smsPushFlags").getString(ACCOUNT));

		// changed elsewhere, then pulled down: all nine checked, the label offers to clear them
		service.state.getJSONObject("smsPushFlags").put(ACCOUNT, "111111111");
		View scroll = set.findViewById(R.id.pullToRefreshScrollView);
		// A drag from y 10 down to 640 in seven moves of 100 pixels pulls the scroll view down to
		// refresh; the label turning to "取消" shows all nine boxes are now checked.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 100) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "取消".equals(((TextView) set.findViewById(R.id.txt_select)).getText().toString());
			}
		});
		assertTrue(checked(set, R.id.check_local));
	}

	@Test
	public void helpTopicsOfEachKindAreListed() throws Exception {
		HelpActivity help = Screens.start(HelpActivity.class, null);
		help.findViewById(R.id.rl_help_install).performClick();
		Intent next = Screens.nextStarted();
		// The install row asks for help kind "1", whose list must reach exactly 2 topics.
		assertEquals("1", next.getStringExtra("helpType"));
		final AllocationHelpActivity topics = Screens.start(AllocationHelpActivity.class, next);
		assertEquals("安装配置", ((TextView) topics.findViewById(R.id.text_help_info)).getText().toString());
		final ListView list = (ListView) topics.findViewById(R.id.lv_help);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("如何添加摄像机？", ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
		// The content keeps its line break, so the row shows the text as stored.
		assertEquals("接通摄像机电源和网线。\n在首页点击添加，扫描机身二维码。",
				((TextView) row.findViewById(R.id.txt_content)).getText().toString());

		// a kind with no topics shows the empty text
		help.findViewById(R.id.rl_help_device).performClick();
		next = Screens.nextStarted();
		// The device row asks for kind "6", which has no topics, so txt_noHelp must turn visible.
		assertEquals("6", next.getStringExtra("helpType"));
		waitVisible(Screens.start(AllocationHelpActivity.class, next), R.id.txt_noHelp);
	}

	@Test
	public void feedbackIsReceived() throws Exception {
		final CommentActivity comment = Screens.start(CommentActivity.class, null);
		// The contact field starts filled with the signed-in account.
		assertEquals(ACCOUNT, ((EditText) comment.findViewById(R.id.edit_tel)).getText().toString());
		comment.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入提交意见！", ShadowToast.getTextOfLatestToast());
		type(comment, R.id.edit_comment, "回放时希望能倍速播放");
		// A contact of only a space is refused like an empty one, so blank input is checked after
		// trimming.
		type(comment, R.id.edit_tel, " ");
		comment.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入联系方式！", ShadowToast.getTextOfLatestToast());
		// Both refusals happen before any suggestionReq is sent.
		for (MobileService.Req r : service.requests) {
			assertTrue(!r.name.equals("suggestionReq"));
		}

		type(comment, R.id.edit_tel, "13900000002");
		comment.findViewById(R.id.btn_submit).performClick();
		waitVisible(comment, R.id.success_after_rl);
		assertEquals("您的宝贵意见或建议已成功反馈!", ShadowToast.getTextOfLatestToast());
		// Index 0 is this submission, since the suggestions list held nothing before it.
		JSONObject got = service.state.getJSONArray("suggestions").getJSONObject(0);
		assertEquals(ACCOUNT, got.getString("Account"));
		assertEquals("回放时希望能倍速播放", got.getString("Suggestion"));
		assertEquals("13900000002", got.getString("Mobile"));
		// The screen finishes after a 2-second delay that this runs through.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(comment.isFinishing());
	}

	@Test
	public void sessionEndedElsewhereSignsInAgainThenSends() throws Exception {
		// Ending the account's session on the service makes the next request fail; the screen asks
		// to sign in again ("重新登录"), and after OK the toast "登录成功" comes.
		service.endSession(ACCOUNT);
		CommentActivity comment = Screens.start(CommentActivity.class, null);
		type(comment, R.id.edit_comment, "建议");
		comment.findViewById(R.id.btn_submit).performClick();
		Dialog dialog = waitForDialog("重新登录");
		dialog.findViewById(R.id.confirm_dialog_ok_single).performClick();
		waitForToast("登录成功");
		// The typed comment survives signing in again, so the second submit sends it unchanged.
		assertEquals("建议", ((EditText) comment.findViewById(R.id.edit_comment)).getText().toString());
		comment.findViewById(R.id.btn_submit).performClick();
		waitVisible(comment, R.id.success_after_rl);
		// Exactly one suggestion is stored: the submit refused for the ended session added none.
		assertEquals(1, service.state.getJSONArray("suggestions").length());
	}

	@Test
	public void aboutShowsVersionCopiesContactsAndDials() throws Exception {
		AboutActivity about = Screens.start(AboutActivity.class, null);
		assertEquals("全球眼", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		assertEquals("版本：1.0 for Android", ((TextView) about.findViewById(R.id.txt_version_type)).getText().toString());
		// The contact rows copy their text to the clipboard, which is read back after each tap.
		ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
		about.findViewById(R.id.rl_QQ).performClick();
		assertEquals("100000000", clip.getText().toString());
		assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());
		about.findViewById(R.id.rl_web).performClick();
		// The web address comes from the app's string resources, not a fixed value in the test.
		assertEquals(about.getString(R.string.web), clip.getText().toString());
		about.findViewById(R.id.rl_tel).performClick();
		Intent dial = Screens.nextStarted();
		// ACTION_DIAL only opens the dialer with the number filled in; it doesn't place the call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
