/*
 * Starts the program from its launcher intent and walks it as a user would, past the optional
 * guides and the sign-in, to the main camera list. It then checks what that list and the screens
 * it opens show and start. The index helper builds this whole path and returns only once the three
 * cameras are listed and no progress dialog is showing. Each test then clicks views, pulls the
 * list or edits the service's JSON state, and waits for rows, toasts or dialogs through
 * Screens.waitUntil. Windows holds static state shared by all tests (search texts, page size,
 * account and session), which setUp and individual tests reset.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

/** The main screen and the screens it opens, as the program starts them after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * The account every test signs in with; the side-menu test also expects it to be shown in the
	 * menu.
	 */
	private static final String ACCOUNT = "13800000001";

	private MobileService service;

	@Before
	public void setUp() throws Exception {
		// Clears the latest-dialog record and the two search texts in Windows, so that a dialog or
		// filter left by an earlier test cannot satisfy a wait or narrow the list here.
		service = Screens.service();
		ShadowDialog.reset();
		Windows.searchinfo = "";
		Windows.searchHisInfo = "";
	}

	/** Starts the program, signs in as a person does and opens the main screen it leads to. */
	private ActivityController<IndexActivity> index() throws Exception {
		// The launcher screen is expected to start either ShowGuideActivity or the login screen;
		// the branch below handles the first case and then takes the next intent.
		Screens.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		Intent start = Screens.nextStarted();
		if (start.getComponent().getClassName().equals(ShowGuideActivity.class.getName())) {
			ShowGuideActivity guide = Screens.start(ShowGuideActivity.class, start);
			((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
			guide.findViewById(R.id.guide_three).performClick();
			start = Screens.nextStarted();
		}
		// Started with whichever intent led here, so the login screen receives the extras that the
		// guide or the launcher passed.
		LoginActivity login = Screens.start(LoginActivity.class, start);
		type(login, R.id.edit_account, ACCOUNT);
		type(login, R.id.edit_pass, "qqy2026abc");
		login.findViewById(R.id.btn_loginIn).performClick();
		Intent next = Screens.nextStarted();
		// GuideActivity appeared after a first sign-in in LoginActivityTest, so it is passed
		// through when it shows up; either way the screen finally reached must be IndexActivity.
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			Screens.start(GuideActivity.class, next).findViewById(R.id.btn_guide_enter).performClick();
			next = Screens.nextStarted();
		}
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		// Built through a controller rather than Screens.start so that tests can pause, resume and
		// send new intents to this same activity; setup takes it through create, start and resume.
		ActivityController<IndexActivity> c = Robolectric.buildActivity(IndexActivity.class, next).setup();
		// Waiting for all three names and then for the progress dialog to close means every test
		// starts from a fully loaded, unfiltered list.
		waitRows(cameras(c.get()), R.id.txt_camera_name, "客厅摄像机,门口摄像机,仓库硬盘录像机");
		waitLoaded();
		return c;
	}

	private static ListView cameras(Activity index) {
		// The pull-to-refresh widget wraps a plain ListView, and the adapter and rows belong to
		// the inner view returned here.
		return ((PullToRefreshListView) index.findViewById(R.id.cameralist_listview)).getRefreshableView();
	}

	/** The texts of a list's rows, field by field (rows without the field left out). */
	private static String rows(ListView list, int id) {
		// Each row is built afresh by getView with no recycled view, so the texts come from the
		// adapter's data rather than from what is laid out on screen.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows without the field add nothing: three rows that have it give three comma-joined
			// texts, and a list with none gives an empty string.
			if (row.findViewById(id) != null) {
				sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(id)).getText());
			}
		}
		return sb.toString();
	}

	/** The row of a list showing that name. */
	private static View row(ListView list, String name) {
		// Matches on the camera-name text and returns the first such row, built fresh; a name that
		// is not found fails the test instead of returning null.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = (TextView) row.findViewById(R.id.txt_camera_name);
			if (t != null && t.getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void waitRows(final ListView list, final int id, final String expected) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, id).equals(expected);
			}
		});
	}

	/**
	 * Passes when no dialog has been shown, when the latest dialog is some other kind, or when the
	 * progress dialog has closed; only a CustomProgress that is still showing keeps it waiting.
	 */
	private static void waitLoaded() throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d == null || !(d instanceof CustomProgress) || !d.isShowing();
			}
		});
	}

	/** Waits for the question the screen asks (the progress dialog aside). */
	private static Dialog waitForDialog(final String text) throws Exception {
		// The progress dialog is excluded so that it is never taken for the question being waited
		// on; the message only has to contain the text, not equal it.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && !(d instanceof CustomProgress) && d.isShowing()
						&& ((TextView) d.findViewById(R.id.confirm_dialog_msg)).getText().toString().contains(text);
			}
		});
		// Reads the latest dialog again after the wait, which gives the matched one unless another
		// dialog opened in between.
		return ShadowDialog.getLatestDialog();
	}

	/** A finger drawn down the list from its top. */
	private static void pullDown(View v) {
		// Every event shares down time t and carries a later event time, so the widget sees a
		// single gesture: down at y 50, 60 moves from 60 to 650 in steps of 10 at times t+60 to
		// t+650, then up at 650 at t+700, a 600-pixel drag downward.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 60; y <= 650; y += 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 650, 0));
	}

	/** A finger drawn up the list from its bottom. */
	private static void pullUp(View v) {
		// Mirrors pullDown: down at y 350, then 60 moves from 340 to -250 in steps of 10, with
		// event times 350 minus y (t+10 to t+600), then up at -250 at t+700, a 600-pixel drag
		// upward past the view's top.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
		for (int y = 340; y >= -250; y -= 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 350 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -250, 0));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and gives the screen started, checked by its class name. */
	private static Intent opens(View v, String cls) throws Exception {
		// Clicks, takes the next started intent and compares its class by name; taking a name
		// string lets callers name screens they pass as plain strings.
		v.performClick();
		Intent next = Screens.nextStarted();
		assertEquals(cls, next.getComponent().getClassName());
		return next;
	}

	private static String devId(Intent i) {
		// The screens opened for a camera carry it as a Parcelable Terminal under "terminal", and
		// its device ID shows which row was acted on.
		return ((Terminal) i.getParcelableExtra("terminal")).getDevID();
	}

	private JSONObject camera(String devId) throws Exception {
		// Returns the object held inside the service's state, so a put on it changes what the
		// service answers to its next request; returns null if no camera has that ID.
		JSONArray cameras = service.state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			if (cameras.getJSONObject(i).getString("DevID").equals(devId)) {
				return cameras.getJSONObject(i);
			}
		}
		return null;
	}

	@Test
	public void listShowsTheCamerasWithCountsGroupsAndFilters() throws Exception {
		IndexActivity index = index().get();
		ListView list = cameras(index);
		// One status text per camera, in list order: the second camera is the odd one out between
		// the other two.
		assertEquals("在线,离线,在线", rows(list, R.id.txt_blue_point));
		assertEquals("全部摄像机", text(index, R.id.txt_camera));
		// a recorder among them: rows, not cards, and no switch
		assertEquals(View.INVISIBLE, index.findViewById(R.id.btn_caption_list).getVisibility());

		// Opens the filter panel from the title. Its group list fills asynchronously, so the wait
		// for two groups comes before any count is read.
		index.findViewById(R.id.txt_camera).performClick();
		ListView groups = (ListView) index.findViewById(R.id.lv_softDeviceList);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return groups.getAdapter().getCount() == 2;
			}
		});
		// The three counts shown in the panel: 3 in all, 2 online and 1 offline.
		assertEquals("3", text(index, R.id.txt_showAllCameras_count));
		assertEquals("2", text(index, R.id.txt_onLine_sort_count));
		assertEquals("1", text(index, R.id.txt_outOnLine_sort_count));
		index.findViewById(R.id.txt_camera_sort).performClick();
		assertEquals(View.VISIBLE, index.findViewById(R.id.rl_tab_sort).getVisibility());
		assertEquals("客厅,门口", rows(groups, R.id.txt_group_name));
		// Clicking position 1, the second group, leaves the second camera and the recorder, and
		// the title takes that group's name.
		groups.performItemClick(null, 1, 1);
		waitRows(list, R.id.txt_camera_name, "门口摄像机,仓库硬盘录像机");
		assertEquals("门口", text(index, R.id.txt_camera));
		assertEquals(View.VISIBLE, index.findViewById(R.id.rl_camera).getVisibility());

		// Reopens the panel and chooses the state tab and then its offline option; only the second
		// camera is left.
		index.findViewById(R.id.txt_camera).performClick();
		index.findViewById(R.id.txt_camera_state).performClick();
		index.findViewById(R.id.txt_outOnLine_sort).performClick();
		waitRows(list, R.id.txt_camera_name, "门口摄像机");
		assertEquals("离线摄像机", text(index, R.id.txt_camera));

		// pulled down, the list reads the service again
		index.findViewById(R.id.txt_camera).performClick();
		index.findViewById(R.id.txt_camera_all).performClick();
		index.findViewById(R.id.txt_showAllCameras).performClick();
		waitRows(list, R.id.txt_camera_name, "客厅摄像机,门口摄像机,仓库硬盘录像机");
		assertEquals("在线,离线,在线", rows(list, R.id.txt_blue_point));
		// Changing the service's state after the list has loaded shows nothing until the list asks
		// again, and the pull below makes that request.
		camera("QQY0000000002").put("OnlineFlag", "Y");
		// and a camera pinned to top comes first
		camera("QQY0000000003").put("TopFlag", "1");
		// The first wait checks that the status change arrived. The second checks that the pinned
		// recorder moves to the front while the other two keep their relative order.
		pullDown(index.findViewById(R.id.cameralist_listview));
		waitRows(list, R.id.txt_blue_point, "在线,在线,在线");
		waitRows(list, R.id.txt_camera_name, "仓库硬盘录像机,客厅摄像机,门口摄像机");
		// the panel opened again shows the new counts
		index.findViewById(R.id.txt_camera).performClick();
		// The panel's counts follow the refreshed list: 3 online and 0 offline.
		assertEquals("3", text(index, R.id.txt_onLine_sort_count));
		assertEquals("0", text(index, R.id.txt_outOnLine_sort_count));
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgainOnTheNextPull() throws Exception {
		IndexActivity index = index().get();
		ListView list = cameras(index);
		View pull = index.findViewById(R.id.cameralist_listview);
		// A page size of 2 makes the first pull load only two of the three cameras; the finally
		// block puts back 50 so later tests load everything in one page.
		Windows.pageSize = 2;
		try {
			pullDown(pull);
			waitRows(list, R.id.txt_camera_name, "客厅摄像机,门口摄像机");

			// the next page fails once
			Object cameras = service.state.remove("cameras");
			pullUp(pull);
			Screens.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return "网络连接异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// With the data back, a second pull up must ask for the same page again, because the
			// failed request added nothing; the third camera then appears.
			service.state.put("cameras", cameras);
			pullUp(pull);
			waitRows(list, R.id.txt_camera_name, "客厅摄像机,门口摄像机,仓库硬盘录像机");
		} finally {
			Windows.pageSize = 50;
		}
	}

	@Test
	public void alarmButtonAndAnAlarmNotificationOpenTheAlarmMessages() throws Exception {
		ActivityController<IndexActivity> c = index();
		opens(c.get().findViewById(R.id.btn_alarm), SafeActivity.class.getName());

		// the notification opens the running main screen again (single top) with push "1"
		c.pause().newIntent(new Intent().putExtra("push", "1").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).resume();
		assertEquals(SafeActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// once only
		c.pause().resume();
		waitLoaded();
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void searchChoiceComesBackToTheList() throws Exception {
		ActivityController<IndexActivity> c = index();
		// The intent is kept so that the search screen can be started a second time with it at the
		// end.
		Intent next = opens(c.get().findViewById(R.id.btn_caption_search), CameraSearchActivity.class.getName());
		CameraSearchActivity search = Screens.start(CameraSearchActivity.class, next);
		ListView list = (ListView) search.findViewById(R.id.lv_search_camera);
		// Typing alone runs the search, with no button pressed; only two of the three names
		// contain the typed text.
		type(search, R.id.edit_search, "摄像机");
		waitRows(list, R.id.txt_camera_name, "客厅摄像机,门口摄像机");
		assertEquals("在线,离线", rows(list, R.id.txt_camera_state));
		// A text that no camera has empties the list and shows the no-result view.
		type(search, R.id.edit_search, "阳台");
		waitRows(list, R.id.txt_camera_name, "");
		assertEquals(View.VISIBLE, search.findViewById(R.id.txt_no_search_camera).getVisibility());
		type(search, R.id.edit_search, "门口");
		waitRows(list, R.id.txt_camera_name, "门口摄像机");
		// Choosing a result finishes the search screen. The main screen picks up the choice when
		// it resumes, listing only that camera and showing its name as the title.
		list.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());

		c.pause().resume();
		waitRows(cameras(c.get()), R.id.txt_camera_name, "门口摄像机");
		assertEquals("门口摄像机", text(c.get(), R.id.txt_camera));
		// the search screen keeps what was typed
		assertEquals("门口", text(Screens.start(CameraSearchActivity.class, next), R.id.edit_search));
	}

	@Test
	public void rowActionsOpenTheirScreens() throws Exception {
		// Sets the account's UserType to 1 before signing in, so everything below runs for that
		// user type.
		service.account(ACCOUNT).put("UserType", "1");
		IndexActivity index = index().get();
		ListView list = cameras(index);
		View cam = row(list, "客厅摄像机");
		// The play intent carries a direct address and a relay address (extras derictPlayUrl and
		// relayPlayUrl), a limitTime, and the camera itself.
		Intent play = opens(cam.findViewById(R.id.btn_play), "com.ralviria.qqy.ui.play.PlayActivityRealtime");
		assertEquals("rtsp://127.0.0.1:554/QQY0000000001_0_1", play.getStringExtra("derictPlayUrl"));
		assertEquals("rtsp://127.0.0.1:9000/QQY0000000001_0_1", play.getStringExtra("relayPlayUrl"));
		assertEquals("0", play.getStringExtra("limitTime"));
		assertEquals("QQY0000000001", devId(play));

		// more than five watching: asked first
		service.state.getJSONObject("live").getJSONObject("viewers").put("QQY0000000001", 6);
		cam.findViewById(R.id.btn_play).performClick();
		Dialog ask = waitForDialog("多人观看");
		opens(ask.findViewById(R.id.confirm_dialog_ok), "com.ralviria.qqy.ui.play.PlayActivityRealtime");

		// Each row button starts its screen with the row's own camera; the share screen takes the
		// device ID as a plain string extra instead.
		assertEquals("QQY0000000001", devId(opens(cam.findViewById(R.id.btn_history), "com.ralviria.qqy.ui.HisVideoActivity")));
		assertEquals("QQY0000000001", devId(opens(cam.findViewById(R.id.txt_camera_setting), "com.ralviria.qqy.ui.AdvancedSettingsActivity")));
		// Plain camera settings leave Windows.dvrSettings false; the recorder's separate settings
		// button sets it true, as checked after it.
		assertEquals(false, Windows.dvrSettings);
		assertEquals("QQY0000000001", devId(opens(cam.findViewById(R.id.img_camera_alarm), "com.ralviria.qqy.ui.SafeSetActivity")));
		assertEquals("QQY0000000001", opens(cam.findViewById(R.id.txt_camera_share),
				"com.ralviria.qqy.ui.camerashare.CameraShareActivity").getStringExtra("deviceId"));
		assertEquals("QQY0000000003", devId(opens(row(list, "仓库硬盘录像机").findViewById(R.id.txt_camera_setting_dvr),
				"com.ralviria.qqy.ui.AdvancedSettingsActivity")));
		assertEquals(true, Windows.dvrSettings);

		// offline: no history or alarms, and play offers the help
		View off = row(list, "门口摄像机");
		// For the offline camera, history and alarm settings only give a toast, and play offers
		// the help screen instead.
		off.findViewById(R.id.btn_history).performClick();
		assertEquals("摄像机不在线，无法操作", ShadowToast.getTextOfLatestToast());
		off.findViewById(R.id.txt_camera_alarm).performClick();
		assertEquals("摄像机不在线，无法设置", ShadowToast.getTextOfLatestToast());
		off.findViewById(R.id.btn_play).performClick();
		Dialog help = waitForDialog("是否查看帮助信息");
		// The help screen is opened with helpType "1".
		assertEquals("1", opens(help.findViewById(R.id.confirm_dialog_ok), AllocationHelpActivity.class.getName())
				.getStringExtra("helpType"));

		// firmware too old: upgrade offered
		camera("QQY0000000001").put("VideoPlayCheckFlag", "1");
		// A new IndexActivity is started so that the list loads again after the firmware flag is
		// set; its play button then asks about upgrading, and OK opens CameraVersionActivity for
		// that camera.
		list = cameras(Screens.start(IndexActivity.class, null));
		waitRows(list, R.id.txt_camera_name, "客厅摄像机,门口摄像机,仓库硬盘录像机");
		row(list, "客厅摄像机").findViewById(R.id.btn_play).performClick();
		Dialog firmware = waitForDialog("固件版本过低");
		assertEquals("QQY0000000001", devId(opens(firmware.findViewById(R.id.confirm_dialog_ok),
				"com.ralviria.qqy.ui.CameraVersionActivity")));
	}

	@Test
	public void aSharedCameraInARowThatShowedTheRecorderCanBePlayed() throws Exception {
		// Marks the first camera as shared before sign-in, so its row should show who shared it.
		camera("QQY0000000001").put("ShareFlag", "Y").put("ShareUserName", "13800000003");
		ListView list = cameras(index().get());
		// Positions are found by item type and name, since the adapter's items are Terminals only
		// where rows hold a camera.
		int shared = -1, recorder = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Terminal && ((Terminal) item).getDevName().equals("客厅摄像机")) {
				shared = i;
			} else if (item instanceof Terminal && ((Terminal) item).getDevName().equals("仓库硬盘录像机")) {
				recorder = i;
			}
		}
		// the recorder's row scrolled away is reused for the shared camera
		View row = list.getAdapter().getView(shared, list.getAdapter().getView(recorder, null, list), list);
		assertEquals("来自13800000003的分享", ((TextView) row.findViewById(R.id.txt_camera_share_from)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_play).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_history).getVisibility());
	}

	@Test
	public void recorderChannelsPlayAndARenamedChannelIsShown() throws Exception {
		IndexActivity index = index().get();
		// Clicking the recorder's name opens its channel screen, which lists four channels.
		Intent next = opens(row(cameras(index), "仓库硬盘录像机").findViewById(R.id.txt_camera_name),
				DvrNvrCameraActivity.class.getName());
		DvrNvrCameraActivity dvr = Screens.start(DvrNvrCameraActivity.class, next);
		assertEquals("仓库硬盘录像机", text(dvr, R.id.txt_title));
		ListView channels = (ListView) dvr.findViewById(R.id.lv_dvr);
		assertEquals("通道1,通道2,通道3,通道4", rows(channels, R.id.txt_camera_name));

		opens(row(channels, "通道3").findViewById(R.id.btn_play), "com.ralviria.qqy.ui.play.PlayActivityRealtime");
		String channelNo = null;
		// Keeps the ChannelNo of the last play-address request in the log; the third channel, at
		// position 2, sends "3".
		for (MobileService.Req r : service.requests) {
			if (r.name.equals("getPlayUrlHXReq")) {
				channelNo = r.get("ChannelNo");
			}
		}
		assertEquals("3", channelNo);

		row(channels, "通道2").findViewById(R.id.txt_camera_setting).performClick();
		// Settings is started for a result, with request code 25 and the row's position, 1 for the
		// second channel.
		ShadowActivity.IntentForResult settings = shadowOf(dvr).getNextStartedActivityForResult();
		assertEquals(25, settings.requestCode);
		assertEquals(1, settings.intent.getIntExtra("position", -1));
		AdvancedSettingsDvrActivity set = Screens.start(AdvancedSettingsDvrActivity.class, settings.intent);
		EditText name = (EditText) set.findViewById(R.id.edit_devName);
		assertEquals("通道2", name.getText().toString());
		name.setText("仓库后门");
		// Enter in the name field sends the rename. The wait is on the service's stored
		// ChannelNames, so the request has completed before the screen is left.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return camera("QQY0000000003").getString("ChannelNames").equals("通道1,仓库后门,通道3,通道4");
			}
		});
		set.onBackPressed();
		// The settings screen's result code and intent are handed to the channel screen through
		// its shadow, and the channel list must then show the new name.
		shadowOf(dvr).receiveResult(settings.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertEquals("通道1,仓库后门,通道3,通道4", rows(channels, R.id.txt_camera_name));
	}

	@Test
	public void sideMenuOpensItsScreensAndLogsOut() throws Exception {
		IndexActivity index = index().get();
		// The menu stays hidden until btn_user is pressed, and each item's click must hide it
		// again while opening its screen.
		View menu = index.findViewById(R.id.id_menu);
		assertEquals(View.GONE, menu.getVisibility());
		// Parallel arrays: the item at index i must open the screen at the same index.
		int[] items = { R.id.rl_user, R.id.rl_my_photo, R.id.rl_notify, R.id.rl_help, R.id.rl_opinion, R.id.rl_about };
		Class<?>[] screens = { MyInfoActivity.class, AlbumActivity.class, NotifyActivity.class, HelpActivity.class,
				CommentActivity.class, AboutActivity.class };
		for (int i = 0; i < items.length; i++) {
			index.findViewById(R.id.btn_user).performClick();
			assertEquals(View.VISIBLE, menu.getVisibility());
			assertEquals(ACCOUNT, text(index, R.id.txt_account));
			opens(index.findViewById(items[i]), screens[i].getName());
			assertEquals(View.GONE, menu.getVisibility());
		}

		index.findViewById(R.id.btn_user).performClick();
		// Logging out asks first. Confirming opens LoginActivity, finishes the main screen,
		// empties Windows.account and removes the session from the service's account.
		index.findViewById(R.id.btn_loginout).performClick();
		Dialog ask = waitForDialog("确定要退出登录");
		opens(ask.findViewById(R.id.confirm_dialog_ok), LoginActivity.class.getName());
		assertTrue(index.isFinishing());
		assertEquals("", Windows.account);
		assertTrue(!service.account(ACCOUNT).has("LoginSession"));
	}

	@Test
	public void sessionEndedElsewhereAsksToSignInAgain() throws Exception {
		ActivityController<IndexActivity> c = index();
		// Ending the session on the service makes the resumed screen ask the user to sign in
		// again. The dialog's single button signs in, and afterwards Windows must hold the session
		// the service now issues.
		service.endSession(ACCOUNT);
		c.pause().resume();
		waitForDialog("重新登录").findViewById(R.id.confirm_dialog_ok_single).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "登录成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(service.account(ACCOUNT).getString("LoginSession"), Windows.loginSession);
	}
}
