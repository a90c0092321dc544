package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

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

/** The camera settings screen as a camera row opens it (TerminalAdapter: "terminal"). */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsActivityTest {

	/**
	 * Reseeded in setUp, so state changed by one test does not reach the next.
	 */
	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
		signIn("13800000001", "qqy2026abc");
		// This static flag is reset before every test so a value left by another test does not
		// carry over.
		Windows.dvrSettings = false;
	}

	private static void signIn(String account, String password) {
		Windows.account = account;
		Windows.password = password;
		// reLogin must return 0 here, so no test starts without a session.
		assertEquals(0, WsUtil.reLogin());
	}

	private JSONObject camera(String devId) throws Exception {
		JSONArray cameras = service.state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			if (cameras.getJSONObject(i).getString("DevID").equals(devId)) {
				return cameras.getJSONObject(i);
			}
		}
		throw new AssertionError(devId);
	}

	/** Opens the screen with the camera's Terminal as the main list builds it from terminalList. */
	private AdvancedSettingsActivity open(String devId, boolean hisOpenCloud) throws Exception {
		JSONObject c = camera(devId);
		Terminal t = new Terminal();
		t.setDevID(devId);
		t.setDevName(c.getString("DevName"));
		t.setDevType(c.getInt("DevType"));
		t.setOnlineFlag(c.getString("OnlineFlag"));
		t.setTopFlag(c.getString("TopFlag"));
		t.setEstoreFlag(c.getString("EstoreFlag"));
		t.setEopenestoreflag(c.getString("Eopenestoreflag"));
		t.setLatestVersion(c.getString("LatestVersion"));
		t.setVersion(c.getString("Version"));
		t.setLocalStoreStatus(c.getString("LocalStoreStatus"));
		t.setLocalStoreFlag(c.getString("LocalStoreFlag"));
		Intent intent = new Intent().putExtra("terminal", t);
		if (hisOpenCloud) {
			intent.putExtra("hisOpenCloud", true);
		}
		// Only requests logged after this index belong to this opening; earlier ones from other
		// steps or openings are skipped.
		final int from = service.requests.size();
		AdvancedSettingsActivity a = Screens.start(AdvancedSettingsActivity.class, intent);
		if (c.getString("OnlineFlag").equals("Y")) {
			// the storage, image flip and cloud space queries run one after the other on opening
			Screens.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					boolean asked = false;
					for (int i = from; i < service.requests.size(); i++) {
						// Any matching request among the new ones sets asked. Combined with no
						// progress dialog showing, this means the last opening query has been
						// answered.
						asked |= service.requests.get(i).name.equals("queryYunSpaceTypeReq");
					}
					return asked && !loading();
				}
			});
		}
		return a;
	}

	/** True while a progress dialog (CustomProgress) shows. */
	private static boolean loading() {
		// getShownDialogs also keeps dialogs that were dismissed, hence the isShowing check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgress && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static void waitForToast(final String text) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so waiting for text that is already the
				// latest toast returns at once.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void confirmSingle(String msg) throws Exception {
		waitForDialog(msg);
		// Clicks the single OK button that information dialogs have.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok_single).performClick();
	}

	private static void confirm(String msg) throws Exception {
		waitForDialog(msg);
		// Clicks the OK button of a two-button confirm dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
	}

	private static void waitForDialog(final String msg) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Dialogs without the confirm message view, such as the progress one, give null
				// here and do not match.
				TextView t = d == null ? null : (TextView) d.findViewById(R.id.confirm_dialog_msg);
				return t != null && d.isShowing() && msg.equals(t.getText().toString());
			}
		});
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void renameRebootFlipAndPin() throws Exception {
		// Camera 01 is online, so open waits for its opening queries before the checks.
		AdvancedSettingsActivity a = open("QQY0000000001", false);
		assertEquals("摄像机设置", text(a, R.id.txt_caption));
		assertEquals("存储卡正常", text(a, R.id.txt_storeMes_strong));
		assertEquals(View.GONE, a.findViewById(R.id.btn_delDev).getVisibility());
		// no cloud storage (EstoreFlag 0): no cloud switch
		assertEquals(View.GONE, a.findViewById(R.id.rl_cloud).getVisibility());

		EditText name = (EditText) a.findViewById(R.id.edit_devName);
		assertEquals("客厅摄像机", name.getText().toString());
		name.setText("客厅东侧");
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitForToast("摄像机名称修改成功！");
		assertEquals("客厅东侧", camera("QQY0000000001").getString("DevName"));

		a.findViewById(R.id.rl_reboot).performClick();
		confirm("重启后需要等待几分钟，摄像机才能正常上线");
		waitForToast("重启摄像机成功!");
		assertEquals(1, camera("QQY0000000001").getInt("Reboots"));

		a.findViewById(R.id.btn_adImage).performClick();
		waitForToast("设置成功！");
		assertEquals(1, camera("QQY0000000001").getInt("INVERSION"));

		a.findViewById(R.id.btn_openTop).performClick();
		waitForToast("设置摄像机置顶成功!");
		assertEquals("1", camera("QQY0000000001").getString("TopFlag"));

		// opened again, the screen shows what the camera now has
		a = open("QQY0000000001", false);
		assertEquals("客厅东侧", ((EditText) a.findViewById(R.id.edit_devName)).getText().toString());
	}

	@Test
	public void cloudRecordingOpenedGoesBackToTheHistoryScreen() throws Exception {
		// cameras with cloud storage, where the switch shows
		camera("QQY0000000001").put("EstoreFlag", "1");
		// Setting EstoreFlag to 1 on both cameras makes the cloud switch appear, unlike the GONE
		// seen in the first test.
		camera("QQY0000000003").put("EstoreFlag", "1");
		// hisOpenCloud is passed so that leaving the screen hands a result back, which is checked
		// below.
		AdvancedSettingsActivity a = open("QQY0000000001", true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_cloud).getVisibility());
		a.findViewById(R.id.btn_cloud).performClick();
		waitForToast("云录像开通成功！");
		assertEquals("1", camera("QQY0000000001").getString("Eopenestoreflag"));
		// Opening cloud recording uses up the first space type's licence, bringing its FreeLicence
		// to 0.
		assertEquals(0, service.state.getJSONArray("yunSpaceTypes").getJSONObject(0).getInt("FreeLicence"));
		a.findViewById(R.id.btn_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Terminal back = shadowOf(a).getResultIntent().getParcelableExtra("terminal");
		assertEquals("1", back.getEopenestoreflag());
		assertEquals("7", back.getEstorgeSpace());

		// with no licence left the account is told to subscribe
		a = open("QQY0000000003", false);
		// Camera 03 is opened after the licence above is used up, so the click gets the subscribe
		// dialog and the flag stays "0".
		a.findViewById(R.id.btn_cloud).performClick();
		confirmSingle("您的账号未订购云存储功能或策略已用完，如需订购请拨打客服电话400-555-0100");
		assertEquals("0", camera("QQY0000000003").getString("Eopenestoreflag"));
	}

	@Test
	public void cloudRecordingClosedFreesItsLicence() throws Exception {
		// Another account that owns camera 04, which already has cloud recording open.
		signIn("13800000003", "qqy2026def");
		AdvancedSettingsActivity a = open("QQY0000000004", false);
		a.findViewById(R.id.btn_cloud).performClick();
		confirm("关闭云存储，将会删除所有云存储文件，确定关闭吗？");
		waitForToast("云录像关闭成功！");
		assertEquals("0", camera("QQY0000000004").getString("Eopenestoreflag"));
		// Closing frees the licence of the third space type, bringing its FreeLicence back to 1.
		assertEquals(1, service.state.getJSONArray("yunSpaceTypes").getJSONObject(2).getInt("FreeLicence"));
	}

	@Test
	public void ownerDeletesCameraAfterItsCloudSpace() throws Exception {
		signIn("13800000003", "qqy2026def");
		AdvancedSettingsActivity a = open("QQY0000000004", false);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_delDev).getVisibility());
		// Marks where this deletion's requests begin in the log.
		int from = service.requests.size();
		a.findViewById(R.id.btn_delDev).performClick();
		confirm("删除摄像机将会清空设备的报警日志和使用日志，请确认是否删除?");
		waitForToast("已成功删除设备!");
		assertTrue(a.isFinishing());
		String order = "";
		for (int i = from; i < service.requests.size(); i++) {
			order += service.requests.get(i).name + " ";
		}
		// Names are joined with a trailing space, so for example "delYunSpaceReq nullifyDevReq "
		// matches; the order has to be cloud space first, then the device.
		assertTrue(order, order.matches(".*delYunSpaceReq .*nullifyDevReq .*"));
		assertEquals("", camera("QQY0000000004").getString("Account"));
	}

	@Test
	public void linksOpenTheScreensBelow() throws Exception {
		AdvancedSettingsActivity a = open("QQY0000000001", false);
		// rows and screens pair up by index: each row's click has to start the screen at the same
		// index.
		int[] rows = { R.id.rl_cameraDetail, R.id.rl_storeQuery, R.id.rl_cameraWifi, R.id.rl_updateVersion };
		Class<?>[] screens = { CameraDetailActivity.class, StoreQueryActivity.class, CameraWifiActivity.class,
				CameraVersionActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			// Each click's start is consumed here, so the next iteration sees only its own Intent.
			Intent next = Screens.nextStarted();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("QQY0000000001", ((Terminal) next.getParcelableExtra("terminal")).getDevID());
		}

		// an offline camera's settings say so instead
		a = open("QQY0000000002", false);
		a.findViewById(R.id.rl_storeQuery).performClick();
		// The refusal is checked right after the click without waiting, since no request is
		// involved.
		assertEquals("摄像机不在线，无法操作!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
