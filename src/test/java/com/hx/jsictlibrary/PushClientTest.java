/*
 * Robolectric tests of the push client service against a push server started in setUp, with a
 * fixed device id. They check results through the messages the server received and the
 * notifications posted: registration, heartbeat, reconnecting after a drop, a late server or Wi-Fi
 * returning, acknowledging and showing each push once, tags, and restarts by boot and by a
 * scheduled job. Conditions are passed to Screens.waitUntil as callables because the client does
 * its work off the test thread. setUp resets the support library's LocalBroadcastManager
 * singleton, and tearDown stops the client's event loop and clears its static connection flags, so
 * that no state carries over into the next test.
 */
package com.hx.jsictlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.hx.jsictlibrary.PushMessageProtocol.MessageType;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.service.ChildService;
import com.ralviria.qqy.ui.IndexActivity;

import io.netty.bootstrap.Bootstrap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {

	/**
	 * Set as the device id in setUp; every server lookup here (received, appKeys, tags, drop,
	 * push) uses it to find this client's records.
	 */
	static final String MEID = "860000000000011";

	private PushServer server;
	private Application app;
	/**
	 * JUnit creates a new test instance per test, so this stays null unless the test built the
	 * service.
	 */
	private ServiceController<ZendetroService> client;

	@Before
	public void setUp() throws Exception {
		server = PushServer.start();
		app = RuntimeEnvironment.getApplication();
		// The client registers under whatever id the telephony shadow reports, so this must be set
		// before any service starts.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(MEID);
		// the support library keeps one manager for the first Application it saw; each test has its own
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		// Setting the static mInstance to null makes the next getInstance build a manager for this
		// test's Application.
		f.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		if (client != null) {
			// the closing channel must not reconnect into the next test
			ZendetroService.isConnecting = true;
			// Zero quiet period and zero timeout stop the group at once, and sync waits until it
			// has terminated before the service is destroyed.
			ZendetroService.b.config().group().shutdownGracefully(0, 0, TimeUnit.SECONDS).sync();
			client.destroy();
			ZendetroService.isConnecting = false;
			// These flags are static on the service, so they are reset by hand for the next test.
			ZendetroService.isConnected = false;
		}
	}

	/** Starts the client from the Intent the app's start sent, and waits for its CONN. */
	private void startClient(Intent started) throws Exception {
		// Fails at once if the app's start sent some other service.
		assertEquals(ZendetroService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so the service is built and driven by hand:
		// create, then onStartCommand with start id 1.
		client = Robolectric.buildService(ZendetroService.class, started).create().startCommand(0, 1);
		// A client counts as started only once the server has its first CONN.
		waitFor(MessageType.CONN, 1);
	}

	/**
	 * Counts are cumulative over the test: after a reconnect, the second CONN needs count 2.
	 */
	private void waitFor(final MessageType type, final int count) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.received(MEID, type).size() >= count;
			}
		});
	}

	/**
	 * Waits for at least count posted notifications and returns all of them, which may be more
	 * than count.
	 */
	private List<Notification> notifications(final int count) throws Exception {
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).getAllNotifications().size() >= count;
			}
		});
		return shadowOf(nm).getAllNotifications();
	}

	/**
	 * Builds a push body as JSON: push("告警", "msg06-1") gives a title of 告警 and an extras
	 * MessageType of msg06-1. Title and type are inserted unescaped, so they must not contain
	 * quotes.
	 */
	private static String push(String title, String type) {
		return "{\"title\":\"" + title + "\",\"alert\":\"前门 移动侦测\",\"extras\":{\"MessageType\":\"" + type + "\"}}";
	}

	@Test
	public void appStartRegistersPingsWhenIdleAndReconnectsWhenDropped() throws Exception {
		// a heartbeat of 1 s instead of the manifest's 60 s
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putInt("com.zendetro.HEARTBEAT", 1);
		startClient(shadowOf(app).getNextStartedService());
		// The app key the server recorded for this device must be "qqy".
		assertEquals("qqy", server.appKeys.get(MEID));
		waitFor(MessageType.PING, 1);
		// After the server drops the connection, a second CONN shows that the client reconnected
		// on its own.
		server.drop(MEID);
		waitFor(MessageType.CONN, 2);
	}

	@Test
	public void serverStartedAfterTheClientGetsItsConn() throws Exception {
		// With the server down, the client must log its retry message before the server comes up.
		PushServer.stop();
		client = Robolectric.buildService(ZendetroService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logged("连接服务器失败，尝试重连");
			}
		});
		// Starting the server later must still lead to a CONN, so the client keeps retrying.
		PushServer.start();
		waitFor(MessageType.CONN, 1);
	}

	@Test
	public void anotherStartWhileNotConnectedKeepsItsConnectionSetUp() throws Exception {
		PushServer.stop();
		client = Robolectric.buildService(ZendetroService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logged("连接服务器失败，尝试重连");
			}
		});
		Bootstrap first = ZendetroService.b;
		// A second start, with start id 2, while the client is still unconnected.
		client.startCommand(0, 2);
		// The empty task is waited on so that the check below runs after work the second start
		// queued on the same executor.
		client.get().getExecutorService().submit(new Runnable() {
			public void run() {
			}
		}).get();
		// The same Bootstrap object must still be in place, so the second start did not build a
		// new connection.
		assertSame(first, ZendetroService.b);
		PushServer.start();
		waitFor(MessageType.CONN, 1);
	}

	@Test
	public void aRestartedServiceShowsEachPushOnce() throws Exception {
		startClient(shadowOf(app).getNextStartedService());
		// The first service is destroyed; the new one is built without the app's Intent and must
		// still send a second CONN.
		client.destroy();
		client = Robolectric.buildService(ZendetroService.class).create().startCommand(0, 2);
		waitFor(MessageType.CONN, 2);
		server.push(MEID, "m3", push("告警", "msg06-1"));
		waitFor(MessageType.MSGRESP, 1);
		// Idling the main looper runs work the push posted there before notifications are counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one notification must appear for the single push after the restart.
		assertEquals(1, notifications(1).size());
	}

	@Test
	public void aWifiOnlyDeviceConnectsAgainWhenWifiReturns() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the mobile network info leaves the device with Wi-Fi only.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		startClient(shadowOf(app).getNextStartedService());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Idling the main looper delivers the broadcast; Wi-Fi is first reported down, then up
		// again, and the second broadcast must lead to a second CONN.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(MessageType.CONN, 2);
	}

	@Test
	public void pushIsAcknowledgedShownOnceAndOpensTheRightScreen() throws Exception {
		startClient(shadowOf(app).getNextStartedService());
		server.push(MEID, "m1", push("告警", "msg06-1"));
		notifications(1);
		// a repeat is acknowledged but not shown; with the app behind, the next opens the start screen
		server.push(MEID, "m1", push("告警", "msg06-1"));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		server.push(MEID, "m2", push("通知", "msg01"));
		// Three acknowledgements: m1, its repeat, and m2, since a repeat is acknowledged even
		// though it is not shown.
		waitFor(MessageType.MSGRESP, 3);
		List<String> opened = new ArrayList<String>();
		for (Notification n : notifications(2)) {
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			opened.add(open.getComponent().getShortClassName() + " " + open.getStringExtra("push"));
		}
		// Sorting makes the check independent of notification order; each entry is the opened
		// activity's short class name plus its push extra.
		Collections.sort(opened);
		assertEquals("[.MainActivity 0, .ui.IndexActivity 1]", opened.toString());
		List<String> acks = new ArrayList<String>();
		for (PushMessageProtocol.PushMessage ack : server.received(MEID, MessageType.MSGRESP)) {
			acks.add(ack.getMsgId());
		}
		// Acknowledgements carry the pushed message ids in the order the server received them.
		assertEquals("[m1, m1, m2]", acks.toString());
	}

	@Test
	public void aPushWithoutTitleShowsNoneFromTheOneBefore() throws Exception {
		startClient(shadowOf(app).getNextStartedService());
		new Message(IndexActivity.class, app, R.drawable.push_icon, ChildService.class).pushNote();
		// Robolectric does not run started services itself, so the one started by pushNote is
		// built and started here.
		Robolectric.buildService(ChildService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		server.push(MEID, "m8", push("门铃", "msg02"));
		waitFor(MessageType.MSGRESP, 1);
		shadowOf(Looper.getMainLooper()).idle();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancelling all clears the notifications from m8 so that the wait below sees only those
		// posted after it.
		nm.cancelAll();
		// both services count their own notification ids
		BroadcastReceiverService.count = ZendetroService.count + 100;
		// m9 is plain text rather than the push JSON, so it has no title of its own.
		server.push(MEID, "m9", "有新消息");
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				List<String> titles = new ArrayList<String>();
				for (Notification n : shadowOf(nm).getAllNotifications()) {
					titles.add(n.extras.getString(Notification.EXTRA_TITLE));
				}
				Collections.sort(titles);
				// Titles are sorted and compared as one string, so neither notification may carry
				// the earlier push's title.
				return titles.toString().equals("[天翼全球眼, 示例推送]");
			}
		});
	}

	@Test
	public void tagsAreSetAndRemovedAndAnswered() throws Exception {
		startClient(shadowOf(app).getNextStartedService());
		ZendetroService.setTag("group1");
		// setTag must reach the server as a TAG message before its answer is logged.
		waitFor(MessageType.TAG, 1);
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logged("=====tagresp========0");
			}
		});
		// The server's tag set for this device is checked only after the client has logged the
		// answer.
		assertTrue(server.tags.get(MEID).contains("group1"));
		ZendetroService.removeTag("group1");
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return logged("===remove===0");
			}
		});
		assertTrue(server.tags.get(MEID).isEmpty());
	}

	/**
	 * Looks only at logs under the tag ZendetroService and needs the whole message to match
	 * exactly.
	 */
	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZendetroService")) {
			if (item.msg.equals(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void bootAndTheGuardsJobStartTheService() throws Exception {
		// Clearing recorded starts means the next started service must come from the boot
		// broadcast.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// startClient asserts that the boot broadcast started the push service and waits for its
		// CONN.
		startClient(shadowOf(app).getNextStartedService());

		// The next recorded start, after the push service, must be WatchDogService.
		Intent guard = shadowOf(app).getNextStartedService();
		assertEquals(WatchDogService.class.getName(), guard.getComponent().getClassName());
		Robolectric.buildService(WatchDogService.class, guard).create().startCommand(0, 1);
		JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		// Starting the guard must have scheduled a job, and the first pending one must target
		// JobSchedulerService.
		JobInfo job = js.getAllPendingJobs().get(0);
		assertEquals(JobSchedulerService.class.getName(), job.getService().getClassName());
		shadowOf(app).clearStartedServices();
		// Running the job by hand with null parameters must start the push service again.
		Robolectric.buildService(JobSchedulerService.class).create().get().onStartJob(null);
		assertEquals(ZendetroService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void childServiceStartedByPushNoteShowsAPush() throws Exception {
		startClient(shadowOf(app).getNextStartedService());
		shadowOf(app).clearStartedServices();
		new Message(IndexActivity.class, app, R.drawable.push_icon, ChildService.class).pushNote();
		Intent started = shadowOf(app).getNextStartedService();
		Robolectric.buildService(ChildService.class, started).create().startCommand(0, 1);
		server.push(MEID, "m7", push("门铃", "msg02"));
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// notifications(1) is called on each poll, so every notification posted so far is
				// checked, including the one from pushNote.
				for (Notification n : notifications(1)) {
					String title = n.extras.getString(Notification.EXTRA_TITLE);
					if (title.endsWith("门铃") && !title.startsWith("示例推送")) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
