package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Wifissid;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

/** The camera settings screens as a camera row (or its DVR channel row) opens them. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsTest {

	/**
	 * Reseeded in setUp for each test.
	 */
	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
		Windows.account = "13800000001";
		Windows.password = "qqy2026abc";
		assertEquals(0, WsUtil.reLogin());
	}

	/** The camera as the main list builds its row's Terminal from terminalList. */
	private Terminal terminal(String devId) throws Exception {
		// Copies the fields these screens read, including ChannelNames, and fixes the channel at
		// 0; an unknown id fails the test.
		JSONArray cameras = service.state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			JSONObject c = cameras.getJSONObject(i);
			if (c.getString("DevID").equals(devId)) {
				Terminal t = new Terminal();
				t.setDevID(devId);
				t.setDevName(c.getString("DevName"));
				t.setDevType(c.getInt("DevType"));
				t.setOnlineFlag(c.getString("OnlineFlag"));
				t.setLocalStoreFlag(c.getString("LocalStoreFlag"));
				t.setEstoreFlag(c.getString("EstoreFlag"));
				t.setLatestVersion(c.getString("LatestVersion"));
				t.setVersion(c.getString("Version"));
				t.setChannelNames(c.getString("ChannelNames"));
				t.setChannelNo(0);
				return t;
			}
		}
		throw new AssertionError(devId);
	}

	/**
	 * Gives the live JSONObject in service.state, or null when the id is absent.
	 */
	private JSONObject camera(String devId) throws Exception {
		JSONArray cameras = service.state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			if (cameras.getJSONObject(i).getString("DevID").equals(devId)) {
				return cameras.getJSONObject(i);
			}
		}
		return null;
	}

	private int renames() {
		int n = 0;
		// Iterates the request log while holding its monitor, and counts each setDevNameReq.
		synchronized (service.requests) {
			for (MobileService.Req r : service.requests) {
				n += r.name.equals("setDevNameReq") ? 1 : 0;
			}
		}
		return n;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Passes once the view's text equals the given string.
	 */
	private static void waitForText(final Activity a, final int id, final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	/** Waits for the confirm dialog with that message and gives it. */
	private static Dialog waitForDialog(final String msg) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.confirm_dialog_msg);
				return t != null && d.isShowing() && msg.equals(t.getText().toString());
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Pressing Enter is what submits the name fields in these screens.
	 */
	private static void enter(EditText edit, String text) {
		edit.setText(text);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pullDown(View v) {
		// The finger goes down at y=50 and moves in 10 px steps from 60 to 450 (40 moves), then
		// lifts at 450. The event times stretch the gesture over 500 ms.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 450; y += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	@Test
	public void dvrChannelIsRenamedAndGoesBackToItsRow() throws Exception {
		// Channel 2 of DVR camera 03, opened from list position 1 with its own name.
		Terminal channel = terminal("QQY0000000003");
		channel.setChannelNo(2);
		channel.setChannelNames("通道2");
		Intent intent = new Intent().putExtra("terminal", channel).putExtra("position", 1);
		AdvancedSettingsDvrActivity dvr = Screens.start(AdvancedSettingsDvrActivity.class, intent);
		EditText name = (EditText) dvr.findViewById(R.id.edit_devName);
		assertEquals("通道2", name.getText().toString());

		enter(name, "仓库后门");
		waitForToast("摄像机名称修改成功！");
		// Only the second entry of the comma-separated ChannelNames changes; the DVR's own DevName
		// stays.
		assertEquals("通道1,仓库后门,通道3,通道4", camera("QQY0000000003").getString("ChannelNames"));
		assertEquals("仓库硬盘录像机", camera("QQY0000000003").getString("DevName"));

		// an empty name is refused and the field gets the channel's own name back
		int seen = renames();
		// An empty name is refused on the screen with a toast and no request.
		enter(name, "");
		assertEquals("摄像机名称不能为空", ShadowToast.getTextOfLatestToast());
		// The field is restored to the last accepted name, not to the name the screen opened with.
		assertEquals("仓库后门", name.getText().toString());
		enter(name, "仓库后门");
		// Entering the unchanged name sends no rename, so the request count is the same.
		assertEquals(seen, renames());

		// the title bar's back gives the result the system back does
		dvr.findViewById(R.id.btn_back).performClick();
		Intent result = shadowOf(dvr).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(dvr).getResultCode());
		// The result carries the new name and the list position it was opened with, so the caller
		// can update that row.
		assertEquals("仓库后门", result.getStringExtra("name"));
		assertEquals(1, result.getIntExtra("position", -1));
	}

	@Test
	public void deviceDetailsFromTheChannelSettings() throws Exception {
		Intent intent = new Intent().putExtra("terminal", terminal("QQY0000000003")).putExtra("position", 0);
		AdvancedSettingsDvrActivity dvr = Screens.start(AdvancedSettingsDvrActivity.class, intent);
		dvr.findViewById(R.id.rl_cameraDetail).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(CameraDetailActivity.class.getName(), next.getComponent().getClassName());
		CameraDetailActivity detail = Screens.start(CameraDetailActivity.class, next);
		// The details come from a background request, so the code field is waited on first and the
		// other fields are read after it.
		waitForText(detail, R.id.txt_code, "QQY0000000003");
		assertEquals("全球眼设备厂", text(detail, R.id.txt_factory));
		assertEquals("QN-400", text(detail, R.id.txt_model));
		assertEquals("V2.0.0", text(detail, R.id.txt_version_now));
		assertEquals("V2.1.0", text(detail, R.id.txt_version_new));
		assertEquals("2026-03-03", text(detail, R.id.txt_build));
		assertEquals("支持", text(detail, R.id.txt_control));
		assertEquals("不支持", text(detail, R.id.txt_cloud));
	}

	@Test
	public void sdCardSpaceThenFormat() throws Exception {
		final StoreQueryActivity store = Screens.start(StoreQueryActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000001")));
		// Free space arrives with the card query.
		waitForText(store, R.id.txt_sdspace_area_left, "可用10.00G");
		assertEquals("已用20.00G", text(store, R.id.txt_sdspace_area_right));
		// Used over total: 20 / 30 G is 66.7%, shown as 67.
		assertEquals(67, ((ProgressBar) store.findViewById(R.id.progress_space)).getProgress());
		assertEquals("存储卡正常", text(store, R.id.txt_remark_top));

		store.findViewById(R.id.btn_warning).performClick();
		waitForDialog("确定要格式化该摄像机的存储卡？").findViewById(R.id.confirm_dialog_ok).performClick();
		waitForDialog("存储卡格式化成功！").findViewById(R.id.confirm_dialog_ok_single).performClick();
		// Closing the success dialog finishes the card screen.
		assertTrue(store.isFinishing());
		JSONObject card = service.state.getJSONObject("stores").getJSONObject("QQY0000000001");
		assertEquals(1, card.getInt("Formats"));
		// 30720 is 30 × 1024, the whole 10 G free plus 20 G used, now free after the format.
		assertEquals(30720, card.getInt("FreeSize"));
	}

	@Test
	public void firmwareUpgradeRunsToTheNewVersion() throws Exception {
		final CameraVersionActivity version = Screens.start(CameraVersionActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000001")));
		assertEquals("V2.0.0", text(version, R.id.txt_version));
		assertEquals("V2.1.0", text(version, R.id.txt_version_lastest));
		version.findViewById(R.id.btn_update).performClick();
		assertEquals(View.VISIBLE, version.findViewById(R.id.rl_progress).getVisibility());
		// the answer starts the progress timer (a tick every 8 s): it is stopped, its 100 ticks sent here at once
		final Field timer = CameraVersionActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return timer.get(version) != null;
			}
		});
		((Timer) timer.get(version)).cancel();
		assertEquals("V2.1.0", camera("QQY0000000001").getString("Version"));
		Field f = CameraVersionActivity.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(version);
		// One hundred messages bring the progress text to 100%, after which the success view is
		// shown.
		for (int i = 0; i < 100; i++) {
			handler.sendEmptyMessage(16648);
		}
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return version.findViewById(R.id.rl_success_after).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("完成度：100%", text(version, R.id.txt_progress));
		assertEquals("V2.1.0", text(version, R.id.txt_version));
		// Advancing the main looper clock 2 s runs the delayed step that finishes the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(version.isFinishing());
	}

	@Test
	public void wifiHotspotIsChosenWithItsPassword() throws Exception {
		final CameraWifiActivity wifi = Screens.start(CameraWifiActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000001")));
		final ListView list = ((PullToRefreshListView) wifi.findViewById(R.id.lv_wifi)).getRefreshableView();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
						- list.getFooterViewsCount() == 3;
			}
		});
		// The second hotspot row, "Office", is one past the headers.
		int office = list.getHeaderViewsCount() + 1;
		View row = list.getAdapter().getView(office, null, list);
		assertEquals("Office", ((TextView) row.findViewById(R.id.txt_wifi_name)).getText().toString());
		assertEquals("安全性：WPA-PSK", ((TextView) row.findViewById(R.id.txt_security)).getText().toString());
		// INVISIBLE marks a hotspot the camera is not using yet.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.img_select).getVisibility());

		shadowOf(list).performItemClick(office);
		Intent next = Screens.nextStarted();
		assertEquals(WifiSetActivity.class.getName(), next.getComponent().getClassName());
		WifiSetActivity set = Screens.start(WifiSetActivity.class, next);
		assertEquals("Office", text(set, R.id.txt_wifiName));
		// The hotspot's security type preselects the spinner on the setting screen.
		assertEquals("WPA-PSK", ((Spinner) set.findViewById(R.id.sp_security)).getSelectedItem());
		set.findViewById(R.id.btn_wifiSet).performClick();
		// An empty password is refused with a toast before any request.
		assertEquals("请输入WIFI密码", ShadowToast.getTextOfLatestToast());
		((EditText) set.findViewById(R.id.edit_wifiPass)).setText("office2026");
		set.findViewById(R.id.btn_wifiSet).performClick();
		waitForDialog("设置成功！").findViewById(R.id.confirm_dialog_ok_single).performClick();
		assertTrue(set.isFinishing());
		JSONArray seen = service.state.getJSONObject("wifi").getJSONArray("QQY0000000001");
		// The hotspot in use moves from entry 0 to entry 1, which also stores the password.
		assertEquals(0, seen.getJSONObject(0).getInt("InUse"));
		assertEquals(1, seen.getJSONObject(1).getInt("InUse"));
		assertEquals("office2026", seen.getJSONObject(1).getString("Password"));

		// pulled down, the list shows the camera on its new hotspot
		pullDown((PullToRefreshListView) wifi.findViewById(R.id.lv_wifi));
		// After the pull refreshes the list, the Office row shows the selected mark.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View r = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
				return r.findViewById(R.id.img_select).getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void openHotspotIsChosenWithoutAPassword() throws Exception {
		Wifissid guest = new Wifissid();
		guest.setSsid("Guest");
		// Security 0 preselects the spinner's no-security entry, and no password is needed to
		// submit.
		guest.setSecurity(0);
		WifiSetActivity set = Screens.start(WifiSetActivity.class, new Intent()
				.putExtra("terminal", terminal("QQY0000000001")).putExtra("wifissid", guest));
		assertEquals("无", ((Spinner) set.findViewById(R.id.sp_security)).getSelectedItem());
		set.findViewById(R.id.btn_wifiSet).performClick();
		waitForDialog("设置成功！");
		// Guest is the third stored hotspot for camera 01.
		JSONObject seen = service.state.getJSONObject("wifi").getJSONArray("QQY0000000001").getJSONObject(2);
		assertEquals(1, seen.getInt("InUse"));
		assertEquals(0, seen.getInt("Security"));
	}

	@Test
	public void sessionEndedElsewhereSignsInAgainOrBackToLogin() throws Exception {
		// The session is ended before the screen opens, so its first request meets it.
		service.endSession("13800000001");
		CameraDetailActivity detail = Screens.start(CameraDetailActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000001")));
		waitForDialog("您的账户已在其他手机或平板上登录，请重新登录！").findViewById(R.id.confirm_dialog_ok_single).performClick();
		// The OK button signs in again with the stored password; the details request is then made
		// again.
		waitForToast("登录成功");
		// the details are asked for again with the new session
		waitForText(detail, R.id.txt_code, "QQY0000000001");

		service.endSession("13800000001");
		// With a wrong stored password the renewed sign-in fails, so the app goes to the login
		// screen and finishes this one.
		Windows.password = "wrong2026pass";
		Wifissid office = new Wifissid();
		office.setSsid("Office");
		WifiSetActivity set = Screens.start(WifiSetActivity.class, new Intent()
				.putExtra("terminal", terminal("QQY0000000001")).putExtra("wifissid", office));
		((EditText) set.findViewById(R.id.edit_wifiPass)).setText("x");
		set.findViewById(R.id.btn_wifiSet).performClick();
		waitForDialog("您的账户已在其他手机或平板上登录，请重新登录！").findViewById(R.id.confirm_dialog_ok_single).performClick();
		waitForToast("请求失败");
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertTrue(set.isFinishing());
	}

	@Test
	public void upgradeCanBeTriedAgainAfterSigningInAgain() throws Exception {
		// Here the upgrade request itself meets the ended session.
		service.endSession("13800000001");
		CameraVersionActivity version = Screens.start(CameraVersionActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000001")));
		version.findViewById(R.id.btn_update).performClick();
		waitForDialog("您的账户已在其他手机或平板上登录，请重新登录！").findViewById(R.id.confirm_dialog_ok_single).performClick();
		waitForToast("登录成功");
		// After signing in again the upgrade button is back and the progress view hidden, so the
		// upgrade can be tried again.
		assertEquals(View.VISIBLE, version.findViewById(R.id.btn_update).getVisibility());
		assertEquals(View.GONE, version.findViewById(R.id.rl_progress).getVisibility());
	}

	@Test
	public void refusedRequestsAreTold() throws Exception {
		// a camera not on this account: the upgrade is refused and can be tried again
		final CameraVersionActivity version = Screens.start(CameraVersionActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000009")));
		version.findViewById(R.id.btn_update).performClick();
		waitForToast("网络连接异常,请稍后重试");
		assertEquals(View.VISIBLE, version.findViewById(R.id.btn_update).getVisibility());
		assertEquals(View.GONE, version.findViewById(R.id.rl_progress).getVisibility());

		// no capacity for it either: the card screen says so and closes
		StoreQueryActivity store = Screens.start(StoreQueryActivity.class,
				new Intent().putExtra("terminal", terminal("QQY0000000009")));
		// The card screen reports the refusal in a dialog whose OK finishes the screen.
		waitForDialog("网络连接异常,请稍后重试").findViewById(R.id.confirm_dialog_ok_single).performClick();
		assertTrue(store.isFinishing());
	}
}
