/*
 * Plays the live view screen from the service's play URLs and checks what it does around the
 * stream. That covers snapshots and recordings in the local database, volume, quality switches,
 * pan-tilt and zoom, voice messages and talk-back, the speed-up offer, the time limit, and what it
 * releases on leaving. setUp prepares mounted storage, an empty database and the signed-in Windows
 * fields taken from the service's account record. open asks the service for play URLs as the
 * camera list does, builds the screen through an ActivityController and waits for playback. Checks
 * then wait on the service's request log, its camera records or the screen's views. tearDown ends
 * the controller's lifecycle unless a test already did so and cleared the field.
 */
package com.ralviria.qqy.ui.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.media.AudioManager;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.recorder.api.LiveSession;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;

import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.LibVLC;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityRealtimeTest {
	/**
	 * The database checks use this ID for the camera that open() plays, so it must be the DevID of
	 * the first camera record.
	 */
	static final String DID = "QQY0000000001";
	MobileService service;
	ActivityController<PlayActivityRealtime> controller;
	PlayActivityRealtime screen;
	/**
	 * This is sent as the limitTime extra. Tests change it before calling open().
	 */
	String limitTime = "0";

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
		// Marks external storage as mounted; the voice test reads its recorded clip from under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// In a fresh sandbox the database folder may not exist yet. DB_PATH must be set before
		// initDb opens the database, and delAllFiles empties it so the counts start at zero.
		File db = RuntimeEnvironment.getApplication().getDatabasePath("qqy.db");
		db.getParentFile().mkdirs();
		MainActivity.DB_PATH = db.getPath();
		DbUtil.initDb(Robolectric.buildActivity(Activity.class).get());
		DbUtil.delAllFiles();
		// as the sign-in leaves it
		JSONObject a = service.account("13800000001");
		// The session is written into the account record and into Windows, so the service accepts
		// calls made with it. The remaining Windows fields are copied from the same record.
		a.put("LoginSession", "live-session");
		Windows.account = a.getString("Account");
		Windows.loginSession = "live-session";
		Windows.userType = a.getString("UserType");
		Windows.ptzAuthorityFlag = a.getString("PtzAuthorityFlag");
		Windows.voiceBaseUrl = a.getString("VoiceBaseUrl");
		Windows.fullVoicePushBaseUrl = a.getString("FullVoicePushBaseUrl");
		Windows.fullVoicePlayBaseUrl = a.getString("FullVoicePlayBaseUrl");
	}

	@After
	public void tearDown() {
		// Tests that destroy the screen themselves set controller to null, so it is not destroyed
		// twice.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	JSONObject cam() throws Exception {
		return service.state.getJSONArray("cameras").getJSONObject(0);
	}

	void open() throws Exception {
		open(cam(), 0);
	}

	/** The camera row (or recorder channel) as the list builds it, opened as TerminalAdapter does. */
	void open(JSONObject cam, int channel) throws Exception {
		// The fields the screen reads are copied from the row into a Terminal. Then getPlayUrlHX
		// is called with StreamType 1 and the given channel, and the three play URLs of the answer
		// go into the extras.
		String did = cam.getString("DevID");
		Terminal t = new Terminal();
		t.setDevID(did);
		t.setChannelNo(channel);
		t.setDevName(cam.getString("DevName"));
		t.setDevType(cam.getInt("DevType"));
		t.setCloudsControlFlag(cam.getString("CloudsControlFlag"));
		t.setPtzFlag(cam.getString("PtzFlag"));
		t.setHx_focusFlag(cam.getString("Hx_focusFlag"));
		t.setHx_voicePlayFlag(cam.getString("Hx_voicePlayFlag"));
		// Every parameter is a value/type object built by v. Numbers are sent as strings tagged
		// int.
		JSONObject req = new JSONObject().put("getPlayUrlHXReq", new JSONObject()
				.put("Account", v(Windows.account, "string")).put("LoginSession", v(Windows.loginSession, "string"))
				.put("DevID", v(did, "string")).put("StreamType", v("1", "int")).put("ChannelNo", v("" + channel, "int")));
		Map<String, Object> res = (Map<String, Object>) ((Map<String, Object>) WsUtil.callWs(WebserviceURL.serviceURL,
				"", "getPlayUrlHX", 110, req, "").get("Body")).get("getPlayUrlHXRes");
		// The rest of open needs the URLs of a successful answer, so Result "0" is checked first.
		assertEquals("0", res.get("Result"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivityRealtime.class);
		intent.putExtra("localPlayUrl", (String) res.get("LocalPlayUrl"));
		intent.putExtra("derictPlayUrl", (String) res.get("DirectPlayUrl"));
		intent.putExtra("relayPlayUrl", (String) res.get("RelayPlayUrl"));
		intent.putExtra("limitTime", limitTime);
		intent.putExtra("terminal", t);
		// setup() runs create, start and resume, so the screen starts connecting at once. open
		// returns only once the progress overlay is gone and the player is playing.
		controller = Robolectric.buildActivity(PlayActivityRealtime.class, intent).setup();
		screen = controller.get();
		PlayersTest.surface(screen);
		waitPlaying();
	}

	static JSONObject v(String value, String type) throws Exception {
		return new JSONObject().put("value", value).put("type", type);
	}

	void waitPlaying() throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return screen.findViewById(R.id.rl_progress).getVisibility() == View.GONE && LibVLC.getInstance().isPlaying();
			}
		});
	}

	boolean seen(String name, String field, String value) {
		// The scan holds the list's monitor, as the smooth test does, so it does not interleave
		// with requests added meanwhile from other threads.
		synchronized (service.requests) {
			for (MobileService.Req r : service.requests) {
				if (r.name.equals(name) && value.equals(r.get(field))) {
					return true;
				}
			}
		}
		return false;
	}

	void waitSeen(final String name, final String field, final String value) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return seen(name, field, value);
			}
		});
	}

	void touch(View v, int action) {
		// Sends a single-pointer event at (10, 10) with down time 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	@Test
	public void liveViewPlaysTheRelayTakesASnapshotAndARecordingAndGivesTheVolumeBack() throws Exception {
		// Volume 7 is set before opening, so the test can see the screen mute it and then restore
		// that exact level.
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		open();
		assertEquals("客厅摄像机", ((TextView) screen.findViewById(R.id.big_title_tv)).getText().toString());

		// The snapshot is saved synchronously: one type "0" database entry with a non-empty file.
		screen.findViewById(R.id.btn_photo_user).performClick();
		assertEquals(1, DbUtil.query("0", DID).size());
		assertTrue(new File(DbUtil.query("0", DID).get(0).getFilePath()).length() > 0);

		screen.findViewById(R.id.btn_record_user).performClick();
		assertEquals("开始录像……", ShadowToast.getTextOfLatestToast());
		PlayersTest.waitText(screen, R.id.text_timer, "00:00:00");
		// Stopping the recording writes its type "1" entry asynchronously, so the count is waited
		// on. The file must lie directly in Path.VIDEO_PATH.
		screen.findViewById(R.id.btn_record_user).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DbUtil.query("1", DID).size() == 1;
			}
		});
		assertTrue(new File(DbUtil.query("1", DID).get(0).getFilePath()).getParent().equals(new File(Path.VIDEO_PATH).getPath()));

		screen.findViewById(R.id.volume).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Destroying the screen must hand back the level it saved before muting.
		controller.pause().stop().destroy();
		controller = null;
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void smoothAsksTheServiceForTheRecorderChannelsOtherStreamAndPlaysItFromTheLocalAddress() throws Exception {
		// the recorder answers on its local address
		final ServerSocket local = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		final AtomicInteger connections = new AtomicInteger();
		new Thread() {
			public void run() {
				try {
					while (true) {
						local.accept().close();
						connections.incrementAndGet();
					}
				} catch (Exception e) {
				}
			}
		}.start();
		// Pointing the third camera's LocalPort at this socket makes its local play URL reach the
		// socket.
		JSONObject recorder = service.state.getJSONArray("cameras").getJSONObject(2);
		recorder.put("LocalPort", "" + local.getLocalPort());
		try {
			open(recorder, 2);
			// Connections are counted from here, so only a connection made by the quality switch
			// passes the final check.
			int before = connections.get();
			screen.findViewById(R.id.text_quality_show).performClick();
			screen.findViewById(R.id.low_quality).performClick();
			assertEquals("流畅", ((TextView) screen.findViewById(R.id.text_quality_show)).getText().toString());
			// Switching to smooth must ask for stream type 2, and every such request must keep
			// channel 2.
			waitSeen("getPlayUrlHXReq", "StreamType", "2");
			synchronized (service.requests) {
				for (MobileService.Req r : service.requests) {
					if (r.name.equals("getPlayUrlHXReq") && "2".equals(r.get("StreamType"))) {
						assertEquals("2", r.get("ChannelNo"));
					}
				}
			}
			waitPlaying();
			// A new local connection shows that the new stream is played from the local address.
			assertTrue(connections.get() > before);
		} finally {
			local.close();
		}
	}

	@Test
	public void aSwipeTurnsTheCameraAndAPinchZooms() throws Exception {
		// CloudsControlFlag is set to Y on the record before opening, so the Terminal carries it.
		cam().put("CloudsControlFlag", "Y");
		open();
		View surface = screen.findViewById(R.id.playSurface);
		long t = SystemClock.uptimeMillis();
		// The drag goes 200 px to the left and 30 px down over 40 ms. The screen must turn it into
		// a ptzControlReq with direction 3.
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 215, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 230, 0));
		waitSeen("ptzControlReq", "PtzDirection", "3");

		// onTouch is called directly with two-pointer events. The fingers start about 14 px apart
		// (spread 10) and end about 283 px apart (spread 200). This spreading pinch must set Focus
		// 2 on the camera record.
		screen.onTouch(surface, pinch(MotionEvent.ACTION_POINTER_DOWN, 10));
		screen.onTouch(surface, pinch(MotionEvent.ACTION_POINTER_UP, 200));
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cam().has("Focus"); // the zoom is sent off the UI thread
			}
		});
		assertEquals(2, cam().getInt("Focus"));
	}

	static MotionEvent pinch(int action, float spread) {
		// Two pointers with ids 0 and 1. The first stays at (100, 100) and the second sits spread
		// px further along both axes, so they are spread times the square root of 2 apart.
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		p[1].id = 1;
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		c[0].x = c[0].y = 100;
		c[1].x = c[1].y = 100 + spread;
		long t = SystemClock.uptimeMillis();
		// The pointer index goes in the action's high bits: 1 << ACTION_POINTER_INDEX_SHIFT is
		// 0x100, so POINTER_DOWN (5) becomes 0x105 and names pointer 1. The remaining arguments
		// are meta state and buttons 0, precision 1, and zero device, edge flags, source and
		// flags.
		return MotionEvent.obtain(t, t, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aHeldVoiceMessageIsUploadedKeptAndPlayedByTheCamera() throws Exception {
		open();
		View speak = screen.findViewById(R.id.speak);
		// The button records while it is held. A non-empty raw temp file shows that recording has
		// begun, so releasing after that yields a clip.
		touch(speak, MotionEvent.ACTION_DOWN);
		final File raw = new File(Environment.getExternalStorageDirectory(), "AudioRecorder/record_temp.raw");
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return raw.length() > 0; // some of the clip is recorded
			}
		});
		touch(speak, MotionEvent.ACTION_UP);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cam().has("VoiceFileURL");
			}
		});
		// The key of the only upload, with the /voice/ prefix stripped, gives the file ID the
		// screen chose.
		String id = service.uploads.keySet().iterator().next().substring("/voice/".length());
		assertEquals("http://127.0.0.1:9000/voice/" + id, cam().getString("VoiceFileURL"));
		// The upload must be a WAV file. Bytes 0 to 3 are RIFF, and byte 20 is the low byte of the
		// format code in the canonical header.
		assertEquals("RIFF", new String(service.uploads.get("/voice/" + id), 0, 4, "US-ASCII"));
		assertEquals(7, service.uploads.get("/voice/" + id)[20]); // mu-law
		// The same ID names the local copy in the voice table, and that file must exist.
		assertEquals(id, DbUtil.queryVoice(DID).get(0).get("filename"));
		assertTrue(new File(DbUtil.queryVoice(DID).get(0).get("filepath")).isFile());
		// The history list fills after the upload, so its single entry is waited for.
		final ListView history = (ListView) screen.findViewById(R.id.vioce_list);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return history.getAdapter().getCount() == 1;
			}
		});
		assertEquals(View.VISIBLE, screen.findViewById(R.id.vioce_list_ly).getVisibility());
	}

	void waitTalkDialog() throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only a showing dialog that has the close-talk button ends the wait.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.btn_close_talk) != null;
			}
		});
	}

	@Test
	public void talkBackStartsFromItsButtonAndEndsWithThePlayerWhenTheScreenIsLeft() throws Exception {
		open();
		screen.findViewById(R.id.talk).performClick();
		// Starting talk-back sends a voiceControlReq with FileID talk. The camera record's
		// VoiceFileURL becomes an rtmp address built from the device ID.
		waitSeen("voiceControlReq", "FileID", "talk");
		waitTalkDialog();
		assertEquals("rtmp://127.0.0.1/live/99899002ABC_" + DID + ".sdp", cam().getString("VoiceFileURL"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_close_talk).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// The talk button is enabled again asynchronously after closing, so it is waited on before
		// talking again.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.talk).isEnabled();
			}
		});
		screen.findViewById(R.id.talk).performClick();
		waitTalkDialog();
		// The push session is private, so it is read by reflection before leaving. After the back
		// press the test checks that both the player and the upload stopped.
		Field field = PlayActivityRealtime.class.getDeclaredField("mLiveSession");
		field.setAccessible(true);
		LiveSession session = (LiveSession) field.get(screen);
		screen.onBackPressed();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertTrue(!LibVLC.getInstance().isPlaying());
		assertEquals(0, session.getCurrentUploadBandwidthKbps()); // the push session is stopped
	}

	@Test
	public void slowReadingsOfferTheSpeedUpWhichSpeedsUp() throws Exception {
		open();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.btn_replay).getVisibility() == View.VISIBLE;
			}
		});
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.speed_up_rl).getVisibility() == View.VISIBLE;
			}
		});
		MainActivity.mainActivity = Robolectric.buildActivity(MainActivity.class).get();
		screen.findViewById(R.id.btn_speed_up).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "加速成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Success shows its toast and brings up the speed web view.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.speedWebView).getVisibility());
	}

	@Test
	public void aLandscapeStartShowsTheVideoAloneAndALimitRunsItsBar() throws Exception {
		// Qualifiers must be set before open(), so the screen is created in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		limitTime = "1";
		open();
		// In a landscape start the control area has no visible rectangle on screen.
		assertTrue(!screen.findViewById(R.id.control_rl).getGlobalVisibleRect(new Rect()));
		final ProgressBar limit = (ProgressBar) screen.findViewById(R.id.video_progress);
		// A limit of "1" gives a bar with maximum 600, and its progress must then advance on its
		// own.
		assertEquals(600, limit.getMax());
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return limit.getProgress() > 0;
			}
		});
	}

	@Test
	public void aSnapshotThatFailsOnLeavingKeepsTheLastScreenshot() throws Exception {
		// On the first visit, leaving saves a screenshot whose path the database keeps for the
		// device.
		open();
		screen.onBackPressed();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// The controller is destroyed but not cleared. open() below replaces it, and tearDown ends
		// the second screen.
		controller.pause().stop().destroy();
		String shot = DbUtil.queryFilePathByDeviceId(DID);
		assertTrue(new File(shot).isFile());

		open();
		// the phone loses its network, so the player stops and has no picture to save
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi and mobile are both marked disconnected and the connectivity broadcast is sent, so
		// the screen sees no network and shows its replay button.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.btn_replay).getVisibility() == View.VISIBLE;
			}
		});
		screen.onBackPressed();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// Without a picture, the second leave must not overwrite the stored path, and the old file
		// must remain.
		assertEquals(shot, DbUtil.queryFilePathByDeviceId(DID));
		assertTrue(new File(shot).isFile());
	}

	@Test
	public void theLocalAddressProbesLeaveNoConnectionOpen() throws Exception {
		final ServerSocket local = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// accepted counts every connection taken. open counts those the client has not yet closed;
		// each connection is read by its own thread until end of stream.
		final AtomicInteger open = new AtomicInteger(), accepted = new AtomicInteger();
		new Thread() {
			public void run() {
				try {
					while (true) {
						final Socket s = local.accept();
						open.incrementAndGet();
						accepted.incrementAndGet();
						new Thread() {
							public void run() {
								try {
									InputStream in = s.getInputStream();
									while (in.read() != -1) {
									}
									open.decrementAndGet(); // the other side closed it
								} catch (Exception e) {
								}
							}
						}.start();
					}
				} catch (Exception e) {
				}
			}
		}.start();
		JSONObject recorder = service.state.getJSONArray("cameras").getJSONObject(2);
		recorder.put("LocalPort", "" + local.getLocalPort());
		// A one-element array lets the anonymous Callable see the baseline as it is updated
		// between steps.
		final int[] before = { 0 };
		// the screen's probe and the player's own connection both come and go
		Callable<Boolean> probedAndClosed = new Callable<Boolean>() {
			public Boolean call() {
				// The condition holds once two new connections have been taken since the baseline
				// and none is still open.
				return accepted.get() >= before[0] + 2 && open.get() == 0;
			}
		};
		try {
			// There are three rounds: the first open, the replay button and the switch to smooth
			// must each probe and close again.
			open(recorder, 2);
			Screens.waitUntil(probedAndClosed);
			before[0] = accepted.get();
			screen.findViewById(R.id.btn_replay).performClick();
			Screens.waitUntil(probedAndClosed);
			before[0] = accepted.get();
			screen.findViewById(R.id.text_quality_show).performClick();
			screen.findViewById(R.id.low_quality).performClick();
			Screens.waitUntil(probedAndClosed);
			waitPlaying();
		} finally {
			local.close();
		}
	}

	@Test
	public void goingToTheAlbumReleasesThePlayerAndTheSensors() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// Adding an accelerometer gives the screen a sensor to listen to, and opening must
		// register two listeners.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		open();
		assertEquals(2, shadowOf(sensors).getListeners().size());
		screen.findViewById(R.id.btn_enter_img).performClick();
		// The album button finishes the screen immediately.
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		controller = null;
		// After destroy, LibVLC must report length 0 and no sensor listener may remain.
		assertEquals(0, LibVLC.getInstance().getLength()); // no media left open
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void aStoppedRecordingIsOfferedToTheMediaScanner() throws Exception {
		open();
		screen.findViewById(R.id.btn_record_user).performClick();
		PlayersTest.waitText(screen, R.id.text_timer, "00:00:00");
		screen.findViewById(R.id.btn_record_user).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return DbUtil.query("1", DID).size() == 1;
			}
		});
		// the system media scanner's filter: the action and the file scheme, no type
		IntentFilter scanner = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanner.addDataScheme("file");
		int matched = 0;
		// Counts broadcasts whose file URI lies under Path.VIDEO_PATH and that the filter matches.
		// match returns a negative code on a mismatch. The filter declares no type, so only
		// intents without a MIME type can pass.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getData() != null && i.getData().getPath().startsWith(new File(Path.VIDEO_PATH).getPath())
					&& scanner.match(RuntimeEnvironment.getApplication().getContentResolver(), i, false, "scan") >= 0) {
				matched++;
			}
		}
		assertTrue(matched > 0);
	}
}
