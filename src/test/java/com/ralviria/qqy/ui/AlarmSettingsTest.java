package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.AlarmPolicy;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {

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

	/** The camera row's Terminal, as the main screen's list reads it from the service. */
	private Terminal camera(String devId, int channelNo) throws Exception {
		// Builds the Terminal the way the main list does; it returns null for an unknown id, which
		// would fail later when the screen reads it.
		JSONArray cameras = service.state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			JSONObject c = cameras.getJSONObject(i);
			if (c.getString("DevID").equals(devId)) {
				Terminal t = new Terminal();
				t.setDevID(devId);
				t.setDevName(c.getString("DevName"));
				t.setDevType(c.getInt("DevType"));
				t.setOnlineFlag(c.getString("OnlineFlag"));
				t.setChannelNo(channelNo);
				t.setDevMsFlag(c.getString("DevMsFlag"));
				t.setMotionDetectionFlag(c.getString("MotionDetectionFlag"));
				t.setInfraredDetectionFlag(c.getString("InfraredDetectionFlag"));
				t.setManualAlarmFlag(c.getString("ManualAlarmFlag"));
				t.setdIDOAlarmFlag(c.getString("DIDOAlarmFlag"));
				return t;
			}
		}
		return null;
	}

	private SafeSetActivity safeSet() throws Exception {
		// Every test here works on camera 01, channel 0.
		return Screens.start(SafeSetActivity.class, new Intent().putExtra("terminal", camera("QQY0000000001", 0)));
	}

	/** The schedule rows as shown: weekday and time range. */
	private static List<String> rows(Activity a) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_alarmPoliceListview)).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// The adapter is checked for null each time, so an unloaded list gives an empty result
		// instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Only AlarmPolicy items are counted, which skips the pull-to-refresh list's own
			// entries.
			if (lv.getAdapter().getItem(i) instanceof AlarmPolicy) {
				android.view.View row = lv.getAdapter().getView(i, null, lv);
				rows.add(((TextView) row.findViewById(R.id.txt_week)).getText() + " "
						+ ((TextView) row.findViewById(R.id.txt_time)).getText());
			}
		}
		return rows;
	}

	private static void waitForRows(final Activity a, final int n) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Exact count: for example, after one add the wait needs 6 rows, not at least 6.
				return rows(a).size() == n;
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

	private static void pickTime(Activity a, int button, int hour, int minute) {
		a.findViewById(button).performClick();
		// Assumes the click just opened a TimePickerDialog as the latest dialog; any other dialog
		// fails the cast.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// The positive button hands the chosen time to the screen, which shows it in its text
		// field.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private int policies(String week) throws Exception {
		int n = 0;
		JSONArray p = service.state.getJSONArray("alarmPolicies");
		for (int i = 0; i < p.length(); i++) {
			// Counts schedules for camera 01 whose Week equals the given string; after the Friday
			// add, policies("5") is 1.
			if (p.getJSONObject(i).getString("DevID").equals("QQY0000000001") && p.getJSONObject(i).getString("Week").equals(week)) {
				n++;
			}
		}
		return n;
	}

	/** From the camera's alarm settings to its schedules: open the add screen from the list. */
	private AddAlarmPolicyActivity addScreen(AlarmPolicyListActivity list) throws Exception {
		// Waits for the 5 seeded rows first, so the list has loaded before the add screen opens.
		waitForRows(list, 5);
		list.findViewById(R.id.btn_add_police).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(AddAlarmPolicyActivity.class.getName(), next.getComponent().getClassName());
		return Screens.start(AddAlarmPolicyActivity.class, next);
	}

	@Test
	public void scheduleAddedListedAndDeleted() throws Exception {
		SafeSetActivity set = safeSet();
		final LinearLayout zones = (LinearLayout) set.findViewById(R.id.ll_dido);
		// the zones come from the camera's DIDOList, asked for again with the terminal request
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The two zones come back with the terminal request after opening, so the test
				// waits for them.
				return zones.getChildCount() == 2;
			}
		});
		assertEquals("1  动测", ((TextView) zones.getChildAt(0)).getText().toString());
		assertEquals("2  动测", ((TextView) zones.getChildAt(1)).getText().toString());
		set.findViewById(R.id.rl_alarm_policy).performClick();
		Intent next = Screens.nextStarted();
		assertEquals(AlarmPolicyListActivity.class.getName(), next.getComponent().getClassName());
		// The controller is kept so the list can be paused and resumed later, which reloads it.
		ActivityController<AlarmPolicyListActivity> listScreen = Robolectric.buildActivity(AlarmPolicyListActivity.class, next).setup();
		AlarmPolicyListActivity list = listScreen.get();
		waitForRows(list, 5);
		assertEquals("星期一 08:00-12:00", rows(list).get(0));

		AddAlarmPolicyActivity add = addScreen(list);
		// rl_five selects Week "5", the day asserted through policies("5") and the sixth row
		// below.
		add.findViewById(R.id.rl_five).performClick();
		pickTime(add, R.id.btn_startTime, 20, 0);
		pickTime(add, R.id.btn_endTime, 22, 30);
		assertEquals("20:00", ((TextView) add.findViewById(R.id.txt_startTime)).getText().toString());
		add.findViewById(R.id.btn_addPolice).performClick();
		// The message ends with a newline, so the exact text includes it.
		Dialog done = waitForDialog("星期五安防定时策略添加成功！\n");
		done.findViewById(R.id.confirm_dialog_ok_single).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, policies("5"));

		// Pausing and resuming the same list screen makes it ask again, which brings the new sixth
		// row.
		listScreen.pause().resume();
		waitForRows(list, 6);
		assertEquals("星期五 20:00-22:30", rows(list).get(5));

		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_alarmPoliceListview)).getRefreshableView();
		// Item positions count header views, so the first schedule row is at the header count.
		int first = lv.getHeaderViewsCount();
		// A tap on the first schedule row asks to delete Monday's 08:00-12:00.
		lv.performItemClick(lv.getAdapter().getView(first, null, lv), first, first);
		Dialog ask = waitForDialog("确定要删除星期一(08:00-12:00)的安防策略吗？");
		ask.findViewById(R.id.confirm_dialog_ok).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "安防定时策略删除成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(5, rows(list).size());
		assertEquals(0, policies("1"));
	}

	@Test
	public void fourADayLimitAndASecondTry() throws Exception {
		safeSet().findViewById(R.id.rl_alarm_policy).performClick();
		// The list is started from the Intent the alarm-policy row click started.
		AlarmPolicyListActivity list = Screens.start(AlarmPolicyListActivity.class, Screens.nextStarted());
		AddAlarmPolicyActivity add = addScreen(list);
		pickTime(add, R.id.btn_startTime, 9, 0);
		pickTime(add, R.id.btn_endTime, 10, 0);
		// Week "3" already has 4 stored schedules, so a fifth is refused and the count stays 4.
		add.findViewById(R.id.rl_three).performClick();
		add.findViewById(R.id.btn_addPolice).performClick();
		Dialog refused = waitForDialog("星期三的安防定时策略不能多于4条\n");
		refused.findViewById(R.id.confirm_dialog_ok_single).performClick();
		assertEquals(4, policies("3"));

		// another day on the same screen is not held to Wednesday's count
		add.findViewById(R.id.rl_three).performClick();
		add.findViewById(R.id.rl_four).performClick();
		add.findViewById(R.id.btn_addPolice).performClick();
		waitForDialog("星期四安防定时策略添加成功！\n");
		assertEquals(1, policies("4"));
		assertEquals(4, policies("3"));
	}

	@Test
	public void rangeAroundAStoredScheduleIsRefused() throws Exception {
		safeSet().findViewById(R.id.rl_alarm_policy).performClick();
		AlarmPolicyListActivity list = Screens.start(AlarmPolicyListActivity.class, Screens.nextStarted());
		AddAlarmPolicyActivity add = addScreen(list);
		// Monday's 08:00-12:00 lies inside 07:00-13:00
		pickTime(add, R.id.btn_startTime, 7, 0);
		pickTime(add, R.id.btn_endTime, 13, 0);
		add.findViewById(R.id.rl_one).performClick();
		add.findViewById(R.id.btn_addPolice).performClick();
		waitForDialog("星期一的策略时间，与已设策略时间段重复，请重新设置\n");
		// Monday still has its single seeded schedule.
		assertEquals(1, policies("1"));
	}

	@Test
	public void smsAlarmSwitchStoredAndHandedBack() throws Exception {
		SafeSetActivity set = safeSet();
		TextView state = (TextView) set.findViewById(R.id.txt_notify_state);
		// The initial label comes from the DevMsFlag copied into the Terminal.
		assertEquals("已开启", state.getText().toString());
		set.findViewById(R.id.rl_alarm_notify).performClick();
		Intent next = Screens.nextStarted();
		AlarmNotifySetActivity notify = Screens.start(AlarmNotifySetActivity.class, next);
		notify.findViewById(R.id.btn_openMsgNotify).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "短信推送关闭成功!".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("1", service.state.getJSONArray("cameras").getJSONObject(0).getString("DevMsFlag"));
		notify.findViewById(R.id.btn_back).performClick();
		// Robolectric does not pass results back by itself, so the notify screen's result is
		// handed to SafeSetActivity, which updates its label.
		shadowOf(set).receiveResult(next, shadowOf(notify).getResultCode(), shadowOf(notify).getResultIntent());
		assertEquals("已关闭", state.getText().toString());

		// a session ended elsewhere asks to sign in again
		service.endSession("13800000001");
		// A new notify screen is opened from the same Intent; its request meets the ended session
		// and gets the sign-in-again dialog.
		notify = Screens.start(AlarmNotifySetActivity.class, next);
		notify.findViewById(R.id.btn_openMsgNotify).performClick();
		waitForDialog("您的账户已在其他手机或平板上登录，请重新登录！");
	}
}
