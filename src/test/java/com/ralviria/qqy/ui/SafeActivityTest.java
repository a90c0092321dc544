/*
 * Exercises the alarm message list screen: loading more after a failed page, filtering by camera,
 * deleting one message and opening another for playback. rows reads the list's adapter and keeps
 * only AlarmInfo items, formatted "type / camera"; tap turns an index among those rows into an
 * adapter position and clicks it; pullUp synthesises a drag up the list to ask for the next page.
 * The tests set static state in Windows (account, password, page size, camera filter lists) before
 * starting the screen, and change the service's JSON state to make requests fail or to check
 * deletions.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.AlarmInfo;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.play.AlarmVideoActivityNew;
import com.ralviria.qqy.ui.play.PlayersTest;
import com.ralviria.qqy.util.WsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class SafeActivityTest {

	/** The shown alarm rows, "type / camera", and their list positions. */
	private static List<String> rows(SafeActivity a, List<Integer> positions) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter carries the rows.
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_hisAllEventList)).getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Before the first load the adapter may be null and the loop returns an empty list, so
		// waitForRows can poll from the start; items that are not AlarmInfo are skipped and don't
		// count as rows.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) instanceof AlarmInfo) {
				// With a null convertView each call builds a fresh row, so the text comes from the
				// adapter's binding rather than from what is on screen.
				View row = lv.getAdapter().getView(i, null, lv);
				rows.add(((TextView) row.findViewById(R.id.txt_alarmTypeName)).getText() + " / "
						+ ((TextView) row.findViewById(R.id.txt_devName)).getText());
				if (positions != null) {
					positions.add(i);
				}
			}
		}
		return rows;
	}

	/**
	 * Waits until exactly n alarm rows are listed, neither fewer nor more.
	 */
	private static void waitForRows(final SafeActivity a, final int n) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a, null).size() == n;
			}
		});
	}

	private static void tap(SafeActivity a, int row) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lv_hisAllEventList)).getRefreshableView();
		List<Integer> positions = new ArrayList<Integer>();
		rows(a, positions);
		// row counts alarm rows only; for example, if position 0 held a non-alarm item, row 0
		// would map to position 1.
		int p = positions.get(row);
		// The id passed equals the position.
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
	}

	/** A finger drawn up the list from its bottom. */
	private static void pullUp(View v) {
		// Every event shares the down time t; event times grow with the distance moved.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 350, 0));
		// Sixty moves, 10 pixels apart, go from y 340 to -250, past the top of the view; event
		// times run from t+10 to t+600, and the lift comes at t+700.
		for (int y = 340; y >= -250; y -= 10) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 350 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, -250, 0));
	}

	@Test
	public void aFailedLoadMoreIsAskedForAgainOnTheNextPull() throws Exception {
		MobileService service = Screens.service();
		Windows.account = "13800000001";
		Windows.password = "qqy2026abc";
		// 0 is the result the test expects from signing in with these credentials.
		assertEquals(0, WsUtil.reLogin());
		// A page size of 2 makes the first load show 2 rows and each pull ask for 2 more; the
		// finally block puts back 10 because Windows is static and shared by later tests.
		Windows.pageSizeAlarm = 2;
		try {
			SafeActivity safe = Screens.start(SafeActivity.class, null);
			waitForRows(safe, 2);
			View pull = safe.findViewById(R.id.lv_hisAllEventList);

			// the next page fails once
			Object messages = service.state.remove("alarmMessages");
			pullUp(pull);
			Screens.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return "网络连接异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Once the messages are back, reaching 4 rows with the expected fourth row shows the
			// failed page was asked for again rather than skipped.
			service.state.put("alarmMessages", messages);
			pullUp(pull);
			waitForRows(safe, 4);
			assertEquals("检测到外接设备告警 / 门口摄像机", rows(safe, null).get(3));
		} finally {
			Windows.pageSizeAlarm = 10;
		}
	}

	@Test
	public void messagesByCameraOneDeletedOnePlayed() throws Exception {
		MobileService service = Screens.service();
		service.account("13800000001").put("UserType", "1");
		Windows.account = "13800000001";
		Windows.password = "qqy2026abc";
		assertEquals(0, WsUtil.reLogin());
		// the camera filter's names, as the main screen's list fills them
		Windows.alarmCameraNames.clear();
		Windows.alarmIds.clear();
		Windows.alarmCameraNames.add("全部摄像机");
		Windows.alarmIds.add("");
		JSONArray cameras = service.state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			JSONObject c = cameras.getJSONObject(i);
			if (c.getString("Account").equals("13800000001")) {
				Windows.alarmCameraNames.add(c.getString("DevName"));
				Windows.alarmIds.add(c.getString("DevID"));
			}
		}

		final SafeActivity safe = Screens.start(SafeActivity.class, null);
		// With no camera filter and the default page size, all 4 messages of the account are
		// listed.
		waitForRows(safe, 4);
		List<String> rows = rows(safe, null);
		assertEquals("检测到物体移动 / 客厅摄像机", rows.get(0));
		assertEquals("检测到外接设备告警 / 门口摄像机", rows.get(3));

		safe.findViewById(R.id.txt_cameraName).performClick();
		Dialog cameras2 = ShadowDialog.getLatestDialog();
		ListView names = (ListView) cameras2.findViewById(R.id.lv_address);
		// Row 1 is the first camera added above; choosing it must leave 2 rows and show its name
		// in the header.
		names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
		waitForRows(safe, 2);
		assertEquals("客厅摄像机", ((TextView) safe.findViewById(R.id.txt_cameraName)).getText().toString());
		assertEquals("检测到紧急呼救 / 客厅摄像机", rows(safe, null).get(1));

		// btn_delete switches the list to selecting; tapping row 1 selects it and the counter
		// reads "删除(1项)".
		safe.findViewById(R.id.btn_delete).performClick();
		tap(safe, 1);
		TextView delete = (TextView) safe.findViewById(R.id.txt_delCount);
		assertEquals("删除(1项)", delete.getText().toString());
		delete.performClick();
		// The wait needs both the success toast and a single remaining row, so a toast alone
		// doesn't pass it.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "告警消息删除成功".equals(ShadowToast.getTextOfLatestToast()) && rows(safe, null).size() == 1;
			}
		});
		// The message removed from the service state is A1003, the one that was second under this
		// camera.
		assertFalse(service.state.getJSONArray("alarmMessages").toString().contains("A1003"));

		// txt_cancel leaves selection mode, so the next tap opens playback instead of selecting.
		safe.findViewById(R.id.txt_cancel).performClick();
		tap(safe, 0);
		android.content.Intent play = Screens.nextStarted();
		assertEquals(AlarmVideoActivityNew.class.getName(), play.getComponent().getClassName());
		// The intent carries the clip address of the tapped message A1001 and the camera name for
		// the player.
		assertEquals("http://127.0.0.1:9000/alarm/A1001.mp4", play.getStringExtra("videoUrl"));
		assertEquals("客厅摄像机", play.getStringExtra("devName"));
		PlayersTest.playAndLeave(AlarmVideoActivityNew.class, play);
	}
}
