/*
 * Drives the app's player screens under Robolectric the way their callers open them. Each test
 * builds the caller's Intent extras, starts a screen, hands it a surface through its SurfaceView
 * callbacks, and waits until the right-hand progress text shows "00:01:00" before acting.
 * Snapshots and recordings are checked through the rows DbUtil.query returns for the test device,
 * page and event codes through ReportData rows, and traffic through the data_flow table. setUp
 * points MainActivity.DB_PATH at the app's database file before every test, so the screens' writes
 * and the test's reads meet in one file.
 */
package com.ralviria.qqy.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.model.CameraFile;
import com.zendetro.ubap.model.ReportData;
import com.zendetro.ubap.model.ReportDataDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	@Before
	public void setUp() throws Exception {
		Screens.service();
		// Reports external storage as mounted for every test, so code that checks
		// Environment.getExternalStorageState sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// getDatabasePath only names the file; its parent directory is created here so the
		// database can be opened there, and DB_PATH is set before initDb so that trafficRows later
		// reads this same file.
		File db = RuntimeEnvironment.getApplication().getDatabasePath("qqy.db");
		db.getParentFile().mkdirs();
		MainActivity.DB_PATH = db.getPath();
		// The Activity is only built, never created; it serves as the Context that initDb takes.
		DbUtil.initDb(Robolectric.buildActivity(Activity.class).get());
		// Runs before each test, so the single-row counts that the tests wait for and assert start
		// from whatever delAllFiles leaves.
		DbUtil.delAllFiles();
	}

	/** The window gives the screen its surface, as the system does once the screen shows. */
	static void surface(Activity screen) {
		// The cast needs R.id.playSurface to be a SurfaceView in the screen passed in; any other
		// view type ends the test with a ClassCastException.
		SurfaceView view = (SurfaceView) screen.findViewById(R.id.playSurface);
		SurfaceHolder holder = view.getHolder();
		// Each callback the screen registered on the fake holder gets surfaceCreated and then
		// surfaceChanged with a 640 by 360 RGBX_8888 surface, the order in which the system
		// reports a new surface; a screen that registered no callback gets nothing.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, PixelFormat.RGBX_8888, 640, 360);
		}
	}

	/**
	 * Polls through Screens.waitUntil until the TextView with this id shows exactly the given
	 * text; the view must exist and be a TextView, and text must not be null, since the check
	 * calls text.equals.
	 */
	static void waitText(final Activity screen, final int id, final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(id)).getText().toString());
			}
		});
	}

	/** Starts a player from its caller's Intent, waits until it plays, and leaves it with back. */
	public static <T extends Activity> void playAndLeave(Class<T> cls, Intent intent) throws Exception {
		final T screen = Screens.start(cls, intent);
		surface(screen);
		// The right-hand progress text reads "00:01:00" once the player shows the file's length,
		// which is taken here as the sign that playback has begun.
		waitText(screen, R.id.progress_right, "00:01:00");
		screen.onBackPressed();
		// Finishing after back may happen on a later pass of the main thread, so the test polls
		// isFinishing instead of checking it once.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	@Test
	public void albumRecordingPlaysAndGivesASnapshotAndARecording() throws Exception {
		// The directory is made first because FileOutputStream cannot create missing parent
		// directories.
		new File(Path.VIDEO_PATH).mkdirs();
		File clip = new File(Path.VIDEO_PATH, "客厅摄像机-1.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		// One byte is written so that the path names a real, non-empty file for the screen to
		// open.
		out.write(1);
		out.close();
		// as AlbumActivity opens a recording
		Intent intent = new Intent();
		intent.putExtra("filepath", clip.getPath());
		intent.putExtra("videoTitle", "客厅摄像机");
		// The device id is also the key under which the snapshot and recording rows are looked up
		// further down.
		intent.putExtra("did", "QQY0000000001");
		intent.putExtra("devName", "客厅摄像机");
		final LocalPlayActivityNew screen = Screens.start(LocalPlayActivityNew.class, intent);
		// Starting the screen alone should have logged its page; getAll(-1) reads every ReportData
		// row, and the last one must be page P14.
		List<ReportData> seen = new ReportDataDao(RuntimeEnvironment.getApplication()).getAll(-1);
		assertEquals("page P14", seen.get(seen.size() - 1).getType() + " " + seen.get(seen.size() - 1).getCode());
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");

		SeekBar seek = (SeekBar) screen.findViewById(R.id.play_progressbar);
		// Calls the listener's onStopTrackingTouch directly, as lifting a finger from the bar
		// would, which must log event E1407.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		seen = new ReportDataDao(RuntimeEnvironment.getApplication()).getAll(-1);
		assertEquals("E1407", seen.get(seen.size() - 1).getCode()); // seek in normal view

		screen.findViewById(R.id.btn_photo).performClick();
		// The photo tap must add exactly one row of type "0" for this device, and the file that
		// row names must hold bytes.
		List<CameraFile> rows = DbUtil.query("0", "QQY0000000001");
		assertEquals(1, rows.size());
		assertTrue(new File(rows.get(0).getFilePath()).length() > 0);

		screen.findViewById(R.id.btn_record).performClick();
		// The toast is read straight after the click, before any waiting, so it must be shown
		// during the click itself.
		assertEquals("开始录像……", ShadowToast.getTextOfLatestToast());
		// The timer reading 00:00:00 marks that recording has started; the second tap then stops
		// it.
		waitText(screen, R.id.text_timer, "00:00:00");
		screen.findViewById(R.id.btn_record).performClick();
		// The type "1" row may be written some time after the stop, so the test waits for it
		// before checking that its file exists.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DbUtil.query("1", "QQY0000000001").size() == 1;
			}
		});
		assertTrue(new File(DbUtil.query("1", "QQY0000000001").get(0).getFilePath()).isFile());
	}

	@Test
	public void albumRecordingOpensWithoutANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With the mobile entry removed and Wi-Fi disconnected, the device has no network at all.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// the system keeps the last connectivity change for each new receiver
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		new File(Path.VIDEO_PATH).mkdirs();
		// A different file name from the other tests keeps this clip apart from theirs in the
		// shared video directory.
		File clip = new File(Path.VIDEO_PATH, "客厅摄像机-3.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(1);
		out.close();
		// Only filepath and did are passed, without videoTitle or devName, so the screen must open
		// with those extras absent.
		Intent intent = new Intent();
		intent.putExtra("filepath", clip.getPath());
		intent.putExtra("did", "QQY0000000001");
		LocalPlayActivityNew screen = Screens.start(LocalPlayActivityNew.class, intent);
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");
		// A local file needs no network, so the screen must stay open once playback has begun.
		assertTrue(!screen.isFinishing());
	}

	@Test
	public void historyFallsBackToTheRelayAddressWhenTheDeviceDoesNotAnswerAndClosesAtTheEnd() throws Exception {
		// as HisListViewAdapter opens a device history file
		Intent intent = new Intent();
		intent.putExtra("account", "13800000001");
		intent.putExtra("videoTitle", "客厅摄像机历史视频");
		// The empty localPlayUrl leaves only the two RTSP addresses below for the test to
		// exercise.
		intent.putExtra("localPlayUrl", "");
		// The direct address is port 1 on loopback, which the test expects not to answer; playback
		// reaching its length therefore has to come through the relay address on port 9000.
		intent.putExtra("derictPlayUrl", "rtsp://127.0.0.1:1/his/QQY0000000001");
		intent.putExtra("relayPlayUrl", "rtsp://127.0.0.1:9000/his/QQY0000000001");
		intent.putExtra("did", "QQY0000000001");
		intent.putExtra("devName", "客厅摄像机");
		final PlaybackActivityNew screen = Screens.start(PlaybackActivityNew.class, intent);
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");
		assertTrue(LibVLC.getInstance().isPlaying());

		// idleFor moves the main looper's clock on by LibVLC.LENGTH milliseconds and runs every
		// task due within that span, so the end of playback is reached without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(LibVLC.LENGTH, TimeUnit.MILLISECONDS); // the file plays to its end
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// After the screen has closed, LibVLC.getInstance() must no longer report playback.
		assertTrue(!LibVLC.getInstance().isPlaying());
	}

	@Test
	public void albumRecordingTappedWhileTheFileReopensDoesNotShowRecording() throws Exception {
		new File(Path.VIDEO_PATH).mkdirs();
		File clip = new File(Path.VIDEO_PATH, "客厅摄像机-2.mp4");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(1);
		out.close();
		// as AlbumActivity opens a recording
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlayActivityNew.class);
		intent.putExtra("filepath", clip.getPath());
		intent.putExtra("videoTitle", "客厅摄像机");
		intent.putExtra("did", "QQY0000000001");
		intent.putExtra("devName", "客厅摄像机");
		// setup() carries the screen through its whole launch, and the controller is kept so the
		// test can pause and resume the same screen later.
		ActivityController<LocalPlayActivityNew> controller = Robolectric.buildActivity(LocalPlayActivityNew.class, intent).setup();
		LocalPlayActivityNew screen = controller.get();
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");

		// the person comes back to the screen, which opens the file again, and taps record at once
		controller.pause().resume();
		// The tap comes before the main looper has run, while the file is still reopening, and
		// must be refused with the failure toast 录像失败.
		screen.findViewById(R.id.btn_record).performClick();
		assertEquals("录像失败", ShadowToast.getTextOfLatestToast());
		// Runs the queued main-thread work so the screen's reaction to the refused tap has settled
		// before its label and timer are read.
		shadowOf(Looper.getMainLooper()).idle();
		// The label stays 录制 and the timer layout stays GONE, so nothing on screen suggests that a
		// recording is running.
		assertEquals("录制", ((TextView) screen.findViewById(R.id.text_record)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.record_timer_rl6).getVisibility());
	}

	@Test
	public void alarmClipOnAWifiOnlyDevicePlaysAndCloses() throws Exception {
		// a tablet with Wi-Fi and no mobile radio
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The mobile entry is null, so any code that asks for the mobile network gets null, while
		// Wi-Fi is both known and active.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// as SafeActivity opens an alarm's clip
		Intent intent = new Intent();
		// The clip is fetched over HTTP from loopback, so this screen plays from the network
		// rather than from a file.
		intent.putExtra("videoUrl", "http://127.0.0.1:9000/alarm/A1001.mp4");
		intent.putExtra("did", "QQY0000000001");
		intent.putExtra("devName", "客厅摄像机");
		final AlarmVideoActivityNew screen = Screens.start(AlarmVideoActivityNew.class, intent);
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");
		// A connectivity change arrives while playing; once the main looper has run the receivers,
		// the screen must still be open.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!screen.isFinishing());

		screen.onBackPressed();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	static long trafficRows() {
		// Opens its own read-only connection to the file at MainActivity.DB_PATH and closes it in
		// finally, whether or not the count throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(MainActivity.DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
		try {
			// Counts only the data_flow rows whose deviceid is the test device.
			return DatabaseUtils.queryNumEntries(db, "data_flow", "deviceid=?", new String[] {"QQY0000000001"});
		} finally {
			db.close();
		}
	}

	@Test
	public void evsHistoryLeftWithBackCountsItsTrafficOnce() throws Exception {
		// as HisListViewAdapter opens a file kept on the EVS
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayEvsActivityNew.class);
		intent.putExtra("videoUrl", "rtsp://127.0.0.1:9000/cam1_20261215100000.mp4");
		intent.putExtra("did", "QQY0000000001");
		intent.putExtra("devName", "客厅摄像机集中存储视频");
		ActivityController<PlayEvsActivityNew> controller = Robolectric.buildActivity(PlayEvsActivityNew.class, intent).setup();
		final PlayEvsActivityNew screen = controller.get();
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");
		// The count taken once playback runs is the baseline, and leaving must add exactly one row
		// to it.
		long before = trafficRows();

		screen.onBackPressed();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// the system then stops the finished screen
		controller.pause().stop();
		// For one second the main looper is drained every 20 ms, so late writes from both back and
		// stop have time to land before the count is read.
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// With a baseline of 4 the count must be 5; one row from back and another from stop would
		// give 6 and fail.
		assertEquals(before + 1, trafficRows());
	}

	@Test
	public void evsRecordingIsAnnouncedToTheMediaScanner() throws Exception {
		// the media scanner listens for file addresses of any type
		final List<String> scanned = new ArrayList<String>();
		// The filter matches ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts whose data uses the file
		// scheme, and each matching path is collected in scanned.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				scanned.add(intent.getData().getPath());
			}
		}, filter);
		// as HisListViewAdapter opens a file kept on the EVS
		Intent intent = new Intent();
		intent.putExtra("videoUrl", "rtsp://127.0.0.1:9000/cam1_20261215100000.mp4");
		intent.putExtra("did", "QQY0000000001");
		intent.putExtra("devName", "客厅摄像机集中存储视频");
		final PlayEvsActivityNew screen = Screens.start(PlayEvsActivityNew.class, intent);
		surface(screen);
		waitText(screen, R.id.progress_right, "00:01:00");

		screen.findViewById(R.id.btn_record).performClick();
		// The timer reading 00:00:00 marks that recording has started; the second tap then stops
		// it.
		waitText(screen, R.id.text_timer, "00:00:00");
		screen.findViewById(R.id.btn_record).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DbUtil.query("1", "QQY0000000001").size() == 1;
			}
		});
		// The path in the one recording row must share its base name with the path that was
		// announced for scanning.
		String video = DbUtil.query("1", "QQY0000000001").get(0).getFilePath();
		assertTrue(!scanned.isEmpty());
		// Only the part before the last dot is compared, so any extension passes: for /v/rec.mp4
		// the prefix is /v/rec., which /v/rec.tmp would also match.
		assertTrue(scanned.get(0).startsWith(video.substring(0, video.lastIndexOf('.')) + "."));
	}
}
