/*
 * Drives the camera share screens against the MobileService from Screens.service(), whose JSON
 * state each test reads back to check what the screens sent. Each test signs in with
 * WsUtil.reLogin, then opens CameraShareActivity for one device and waits for its query to settle
 * on either the create button or the open-link row. From there the tests follow the flows into
 * ShareLinkActivity, where a link is created or edited through the time wheels, and
 * ShareLinkLookActivity, where it is viewed, reset or cancelled. After each save the tests read
 * the stored TransferShareLog of the first camera. Each next screen is started by hand from the
 * intent the previous one asked for, so every hop is explicit.
 */
package com.ralviria.qqy.ui.camerashare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.freamwork.view.byl.datepicker.wheelview.WheelView;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.util.WsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class CameraShareTest {

	/**
	 * share() reads the first camera's record, so the checks hold only while this ID belongs to
	 * that camera.
	 */
	private static final String DEV = "QQY0000000001";
	private MobileService service;

	@Before
	public void setUp() throws Exception {
		// The account and password are set before reLogin, which must return 0. Later calls pass
		// Windows.loginSession, and this sign-in is relied on to fill it.
		service = Screens.service();
		Windows.account = "13800000001";
		Windows.password = "qqy2026abc";
		assertEquals(0, WsUtil.reLogin());
	}

	/** The camera's share screen as the live view opens it, once its query has answered. */
	private CameraShareActivity openShare(final int shown) throws Exception {
		// The share screen reads its device from the deviceId extra. shown is the view the caller
		// expects once loading is done: create_send_rl when the camera has no open link,
		// open_link_rl when it has one.
		Intent intent = new Intent();
		intent.putExtra("deviceId", DEV);
		final CameraShareActivity share = Screens.start(CameraShareActivity.class, intent);
		// The helper waits on visibility rather than returning at once, so callers do not click
		// before the answer has laid out the screen.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return share.findViewById(shown).getVisibility() == View.VISIBLE;
			}
		});
		return share;
	}

	private static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an earlier toast with the same text ends
				// the wait only if nothing was toasted after it.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Drags a wheel by whole items (up shows later items). */
	private static void drag(WheelView wheel, int items) {
		// One wheel item is taken as 36 dp. At density 1.0 that is 36 px, so items = 2 moves the
		// finger from y 300 to 228, and items = -1 moves it down to 336, showing an earlier item.
		float h = 36 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one x and one down time, so the wheel sees a single straight
		// vertical drag that ends where the move left it.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 - items * h, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 300 - items * h, 0));
	}

	/** Picks the end time on the wheels: days after today on the day wheel, the hour (minutes 00). */
	private static String pickEnd(ShareLinkActivity link, int days, int hourItems) {
		// The end-time row opens the picker. Both wheels are dragged before txt_time_set confirms
		// and writes the choice into txt_endtime, whose 'MM/dd HH:mm' text is returned.
		link.findViewById(R.id.endTime_rl).performClick();
		drag((WheelView) link.findViewById(R.id.day), days);
		drag((WheelView) link.findViewById(R.id.min), hourItems);
		link.findViewById(R.id.txt_time_set).performClick();
		return ((TextView) link.findViewById(R.id.txt_endtime)).getText().toString();
	}

	private static View popupButton(int id) {
		// This takes the most recent popup the application shadow saw, so it must be called right
		// after the click that shows the wanted popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	private JSONObject share() throws Exception {
		// The record is looked up afresh on each call, so every assertion sees the service's
		// latest write.
		return service.state.getJSONArray("cameras").getJSONObject(0).getJSONObject("TransferShareLog");
	}

	@Test
	public void linkIsCreatedWithItsPeriodReadBackAndShared() throws Exception {
		// No share exists yet, so the screen settles on the create button and shows the create
		// label.
		CameraShareActivity share = openShare(R.id.create_send_rl);
		assertEquals("创建分享链接", ((TextView) share.findViewById(R.id.txt_create_send)).getText().toString());
		share.findViewById(R.id.create_send_rl).performClick();
		ShareLinkActivity link = Screens.start(ShareLinkActivity.class, Screens.nextStarted());
		((EditText) link.findViewById(R.id.edit_title)).setText("客厅");
		// two days on, and the hour wheel wound back from 00 to 23
		String end = pickEnd(link, 2, -1);
		// The expected end is today plus two days at 23:00. This matches the drag only if the day
		// wheel starts at today and the hour wheel at 00.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 2);
		assertEquals(new SimpleDateFormat("MM/dd").format(c.getTime()) + " 23:00", end);
		link.findViewById(R.id.btn_send_link).performClick();
		waitForToast("创建链接成功");
		String url = share().getString("ShareUrl");
		// The service stores the end as yyyyMMddHHmmss, so 23:00 two days on becomes that day's
		// yyyyMMdd followed by 230000.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "230000",
				share().getString("EndTime"));
		assertEquals("客厅", share().getString("Title"));
		// Creating the link shows a popup. Its copy button puts the ShareUrl on the clipboard and
		// closes the link screen.
		popupButton(R.id.btn_copy_link).performClick();
		ClipboardManager cmb = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, cmb.getText().toString());
		assertTrue(link.isFinishing());

		// back on the camera's share screen: the open link with its period, shared by SMS or WeChat
		share = openShare(R.id.open_link_rl);
		assertEquals("发送分享链接", ((TextView) share.findViewById(R.id.txt_create_send)).getText().toString());
		assertTrue(((TextView) share.findViewById(R.id.txt_open_link)).getText().toString().endsWith(" - " + end));
		share.findViewById(R.id.create_send_rl).performClick();
		// The SMS choice starts an smsto: intent whose body carries the title and the URL.
		popupButton(R.id.btn_short_message).performClick();
		Intent sms = Screens.nextStarted();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("【视频名称】客厅，点击" + url));
		share.findViewById(R.id.create_send_rl).performClick();
		// No WeChat client is installed in this environment, so that choice ends in the toast
		// asking for it.
		popupButton(R.id.btn_wx_friend).performClick();
		assertEquals("请先安装微信客户端再进行分享", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openLinkIsResetThenCancelled() throws Exception {
		// Seeding the share directly through WsUtil makes the screen open on the link row. The
		// stored times are 14-digit yyyyMMddHHmmss strings.
		WsUtil.saveShare(Windows.account, Windows.loginSession, DEV, "20260101080000", "20261231080000", "门口", "简介", "地址");
		openShare(R.id.open_link_rl).findViewById(R.id.open_link_rl).performClick();
		final ShareLinkLookActivity look = Screens.start(ShareLinkLookActivity.class, Screens.nextStarted());
		// The period is shown as 'MM/dd HH:mm - MM/dd HH:mm', so the year and seconds of the
		// stored times are dropped.
		assertEquals("01/01 08:00 - 12/31 08:00", ((TextView) look.findViewById(R.id.txt_share_time_period)).getText().toString());
		assertEquals("门口", ((TextView) look.findViewById(R.id.txt_title)).getText().toString());

		// The title bar opens the edit screen, prefilled with the stored title.
		look.findViewById(R.id.big_title_tv).performClick();
		ShareLinkActivity edit = Screens.start(ShareLinkActivity.class, Screens.nextStarted());
		assertEquals("门口", ((EditText) edit.findViewById(R.id.edit_title)).getText().toString());
		((EditText) edit.findViewById(R.id.edit_title)).setText("大门");
		// The day wheel moves one day forward and the hour wheel is left where it starts.
		String end = pickEnd(edit, 1, 0);
		// On the edit path txt_require saves, whereas a new link is sent with btn_send_link.
		edit.findViewById(R.id.txt_require).performClick();
		waitForToast("保存成功");
		assertEquals("大门", share().getString("Title"));
		// For an end shown as 'MM/dd HH:mm', stripping '/', ' ' and ':' gives 'MMddHHmm'. Adding
		// '00' gives 'MMddHHmmss', which must be the tail of the stored 'yyyyMMddHHmmss'.
		assertTrue(share().getString("EndTime").endsWith(end.replace("/", "").replace(" ", "").replace(":", "") + "00"));
		// The look screen refreshes after the save, so its new title is waited for before the
		// period is checked.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "大门".equals(((TextView) look.findViewById(R.id.txt_title)).getText().toString());
			}
		});
		assertTrue(((TextView) look.findViewById(R.id.txt_share_time_period)).getText().toString().endsWith(" - " + end));

		// Cancelling asks for confirmation. The positive button carries it out, closes the look
		// screen and leaves the record with Status 2.
		look.findViewById(R.id.btn_cancel_share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("取消分享成功");
		assertTrue(look.isFinishing());
		assertEquals("2", share().getString("Status"));
		// With the link cancelled, the share screen falls back to the create button.
		openShare(R.id.create_send_rl);
	}

	@Test
	public void aTitleWithAnApostropheIsShownAsTyped() throws Exception {
		// A single quote in the title must survive the save and the read-back unchanged.
		WsUtil.saveShare(Windows.account, Windows.loginSession, DEV, "20260101080000", "20261231080000", "Tom's", "简介", "地址");
		openShare(R.id.open_link_rl).findViewById(R.id.open_link_rl).performClick();
		ShareLinkLookActivity look = Screens.start(ShareLinkLookActivity.class, Screens.nextStarted());
		assertEquals("Tom's", ((TextView) look.findViewById(R.id.txt_title)).getText().toString());
	}

	@Test
	public void resetOfALinkCancelledMeanwhileIsToldAsFailed() throws Exception {
		WsUtil.saveShare(Windows.account, Windows.loginSession, DEV, "20260101080000", "20261231080000", "门口", "简介", "地址");
		openShare(R.id.open_link_rl).findViewById(R.id.open_link_rl).performClick();
		ShareLinkLookActivity look = Screens.start(ShareLinkLookActivity.class, Screens.nextStarted());
		look.findViewById(R.id.big_title_tv).performClick();
		ShareLinkActivity edit = Screens.start(ShareLinkActivity.class, Screens.nextStarted());
		// the link is cancelled from another phone before the changes are saved here
		assertEquals(0, WsUtil.cancelShare(Windows.account, Windows.loginSession, DEV));
		edit.findViewById(R.id.txt_require).performClick();
		waitForToast("保存失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void sessionEndedElsewhereClosesTheShareScreens() throws Exception {
		MainActivity.mainActivity = Robolectric.buildActivity(MainActivity.class).get(); // the launcher stays open below
		WsUtil.saveShare(Windows.account, Windows.loginSession, DEV, "20260101080000", "20261231080000", "门口", "简介", "地址");
		CameraShareActivity share = openShare(R.id.open_link_rl);
		share.findViewById(R.id.open_link_rl).performClick();
		final ShareLinkLookActivity look = Screens.start(ShareLinkLookActivity.class, Screens.nextStarted());
		look.findViewById(R.id.big_title_tv).performClick();
		ShareLinkActivity edit = Screens.start(ShareLinkActivity.class, Screens.nextStarted());

		// The session is ended on the service side, so the look screen's next call runs without a
		// valid session.
		service.endSession(Windows.account);
		look.findViewById(R.id.btn_cancel_share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return look.isFinishing();
			}
		});
		// The look screen finishes and hands over to LoginActivity, and the share and edit screens
		// beneath it finish too.
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(share.isFinishing() && edit.isFinishing());
		// The cancel never went through, so the share keeps Status 1.
		assertEquals("1", share().getString("Status"));
	}
}
