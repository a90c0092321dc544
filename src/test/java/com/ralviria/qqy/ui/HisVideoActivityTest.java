/*
 * Drives the history screen for one camera from start to finish. The service's file list is put
 * out of order, a session is made through WsUtil.reLogin, and HisVideoActivity is started with a
 * Terminal extra. The test waits for the day list, scrolls to the second day and checks the order
 * and labels of that day's grid. It then clicks a cloud file and a device file, and follows each
 * started intent into its player through PlayersTest.playAndLeave.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.play.PlayCloudActivityNew;
import com.ralviria.qqy.ui.play.PlaybackActivityNew;
import com.ralviria.qqy.ui.play.PlayersTest;
import com.ralviria.qqy.util.WsUtil;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HisVideoActivityTest {

	@Test
	public void filesByDayAndEachOpensItsPlayer() throws Exception {
		// the service holds the camera's files out of time order
		JSONArray held = Screens.service().state.getJSONArray("historyFiles");
		// Moving the first held file to the end of the array means the two-day list, and a grid
		// whose first entry is 09:30:00, can only come out right if the screen orders the files by
		// time itself.
		held.put(held.remove(0));
		Windows.account = "13800000001";
		Windows.password = "qqy2026abc";
		// Signs in directly so that the screen's requests carry a session; this test does not pass
		// through the login screen.
		WsUtil.reLogin();
		Terminal terminal = new Terminal();
		terminal.setDevID("QQY0000000001");
		terminal.setDevName("客厅摄像机");
		terminal.setChannelNo(0);
		final HisVideoActivity his = Screens.start(HisVideoActivity.class, new Intent().putExtra("terminal", terminal));
		final ListView days = (ListView) his.findViewById(R.id.lv_his);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// A count of two rows means the files were grouped into two days.
				return days.getAdapter().getCount() == 2;
			}
		});
		// The selection may be laid out later, so the wait below checks that position 1 is
		// actually visible before any child view is read.
		days.setSelection(1);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return days.getLastVisiblePosition() >= 1;
			}
		});
		// getChildAt counts from the first visible row, so position 1 is offset by
		// getFirstVisiblePosition: with row 0 still on screen this is child 1, and after a scroll
		// it would be child 0.
		View today = days.getChildAt(1 - days.getFirstVisiblePosition());
		assertEquals("2026-12-15", ((TextView) today.findViewById(R.id.txt_time_point)).getText().toString());
		GridView files = (GridView) today.findViewById(R.id.myGridView);
		assertEquals(3, files.getAdapter().getCount());
		View first = files.getChildAt(0);
		assertEquals("09:30:00", ((TextView) first.findViewById(R.id.txt_hourMinSec)).getText().toString());
		assertEquals("有报警", ((TextView) first.findViewById(R.id.txt_time)).getText().toString());

		// a cloud file plays in the cloud player
		files.performItemClick(first, 0, 0);
		Intent cloud = Screens.nextStarted();
		assertEquals(PlayCloudActivityNew.class.getName(), cloud.getComponent().getClassName());
		assertEquals("rtsp://127.0.0.1:9000/cam1_20261215093000.mp4", cloud.getStringExtra("videoUrl"));
		PlayersTest.playAndLeave(PlayCloudActivityNew.class, cloud);

		// a device file asks for its play addresses; seven watching asks first
		files.performItemClick(files.getChildAt(2), 2, 2);
		Dialog dialog = Screens.confirmDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.confirm_dialog_msg)).getText().toString().contains("多人观看"));
		dialog.findViewById(R.id.confirm_dialog_ok).performClick();
		Intent playback = Screens.nextStarted();
		assertEquals(PlaybackActivityNew.class.getName(), playback.getComponent().getClassName());
		assertEquals("rtsp://127.0.0.1:9000/cam1_20261215110000.mp4", playback.getStringExtra("localPlayUrl"));
		PlayersTest.playAndLeave(PlaybackActivityNew.class, playback);
	}
}
