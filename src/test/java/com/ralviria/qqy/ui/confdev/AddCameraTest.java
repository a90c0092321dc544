/*
 * Walks the add-camera flow: the scanner or manual entry, binding, installation, the SoftAP link
 * screen that polls the camera's status, and the final naming or failure screen. Each test signs
 * in by writing a session straight into the service's account record. It then reads the service's
 * camera list and request log to check what each screen did. Screens are started one after another
 * from the intent the previous one recorded. The link screen's polling is driven by advancing the
 * main looper clock in nextAfterPolls.
 */
package com.ralviria.qqy.ui.confdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Windows;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MobileService;

@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
		signIn("13800000001");
	}

	/**
	 * The same session is set on the client side and in the service's account record, so calls are
	 * accepted without a sign-in exchange. Calling it again switches to another account.
	 */
	private void signIn(String account) throws Exception {
		Windows.account = account;
		Windows.loginSession = "session" + account;
		service.account(account).put("LoginSession", Windows.loginSession);
	}

	private JSONObject camera(String id) throws Exception {
		// A linear scan of the service's camera array by DevID. It returns null when no camera has
		// that ID, so callers chain on it only for IDs the service holds.
		for (int i = 0; i < service.state.getJSONArray("cameras").length(); i++) {
			JSONObject c = service.state.getJSONArray("cameras").getJSONObject(i);
			if (c.getString("DevID").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The add button of the main screen opens the scanner; "手动输入" opens the bind screen. */
	private CameraManualConfActivity bind(String id, String code) throws Exception {
		// The manual-input button starts the bind screen without a CAMERA_ID extra, unlike the
		// scan path, so the ID field starts empty.
		Screens.start(ZxingConfActivity.class, null).findViewById(R.id.btn_manual_input).performClick();
		Intent next = Screens.nextStarted();
		assertFalse(next.hasExtra("CAMERA_ID"));
		CameraManualConfActivity manual = Screens.start(CameraManualConfActivity.class, next);
		((EditText) manual.findViewById(R.id.camera_id_input)).setText(id);
		((EditText) manual.findViewById(R.id.camera_code_input)).setText(code);
		manual.findViewById(R.id.bind_camera_input).performClick();
		return manual;
	}

	private static Dialog waitForDialog(final String msg) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Only a dialog with the confirm message view and exactly this text ends the wait,
				// so other dialogs shown in between are passed over.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.confirm_dialog_msg) != null
						&& msg.equals(((TextView) d.findViewById(R.id.confirm_dialog_msg)).getText().toString());
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** Lets the link screen's polls run (3 s apart) until it opens the next screen. */
	private static Intent nextAfterPolls() throws Exception {
		// The loop is bounded by 15 s of wall time. Each round advances the looper clock by one
		// poll interval and then gives request threads 20 ms before checking again, so a poll
		// answered late is caught on a later round.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no screen opened");
	}

	/** The getDeviceStatus requests made since the request with index from. */
	private int statusRequests(int from) {
		int n = 0;
		// Counting starts at index from, so a test can skip requests made before its screen
		// started.
		for (int i = from; i < service.requests.size(); i++) {
			n += service.requests.get(i).name.equals("getDeviceStatusReq") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void cameraIsBoundLinkedAndNamed() throws Exception {
		CameraManualConfActivity manual = bind("QQY0000000009", "999999");
		// Binding a free camera asks whether to go on configuring, and accepting moves on to the
		// install screen.
		waitForDialog("设备已绑定成功,是否继续进行配置?").findViewById(R.id.confirm_dialog_ok).performClick();
		assertEquals("13800000001", camera("QQY0000000009").getString("Account"));

		CameraInstallActivity install = Screens.start(CameraInstallActivity.class, Screens.nextStarted());
		install.findViewById(R.id.bind_camera_install).performClick();
		SoftApLinkActivity link = Screens.start(SoftApLinkActivity.class, Screens.nextStarted());
		// The test waits for the first status poll before marking the camera online, so the link
		// screen sees it offline at least once.
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return statusRequests(0) > 0;
			}
		});
		camera("QQY0000000009").put("OnlineFlag", "Y"); // the camera comes online
		Intent next = nextAfterPolls();
		// Coming online leads to the complete screen, with the camera ID carried over.
		assertEquals(CameraConfCompleteActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("QQY0000000009", next.getStringExtra("CAMERA_ID"));

		final CameraConfCompleteActivity done = Screens.start(CameraConfCompleteActivity.class, next);
		((EditText) done.findViewById(R.id.editadd_success)).setText("书房");
		// Saving the name stores it as DevName and finishes the whole chain of add screens.
		done.findViewById(R.id.btn_camera_success).performClick();
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done.isFinishing();
			}
		});
		assertEquals("书房", camera("QQY0000000009").getString("DevName"));
		assertTrue(manual.isFinishing() && install.isFinishing() && link.isFinishing());
	}

	@Test
	public void cameraOfAnotherAccountIsRefused() throws Exception {
		signIn("13800000002");
		camera("QQY0000000002").put("ApFlag", "N");
		CameraManualConfActivity manual = bind("QQY0000000002", "234567");
		// The camera belongs to another account, so binding is refused with a single-button dialog
		// that names the owner in masked form.
		waitForDialog("设备已被用户:138*****001绑定,请先使用该用户解绑")
				.findViewById(R.id.confirm_dialog_ok_single).performClick();
		// Idling lets the finish triggered by the click run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manual.isFinishing());
		// The refusal leaves the camera with its first owner.
		assertEquals("13800000001", camera("QQY0000000002").getString("Account"));
	}

	@Test
	public void cameraNeverOnlineLeadsToFailThenInstallAgain() throws Exception {
		// The install screen is started directly with the extras the bind screen would pass, which
		// skips binding.
		Intent intent = new Intent();
		intent.putExtra("account", Windows.account);
		intent.putExtra("loginSession", Windows.loginSession);
		intent.putExtra("CAMERA_ID", "QQY0000000009");
		intent.putExtra("CAMERA_CODE", "999999");
		CameraInstallActivity install = Screens.start(CameraInstallActivity.class, intent);
		install.findViewById(R.id.bind_camera_install).performClick();
		Intent link = Screens.nextStarted();
		// The test records where the log stands so that only this link screen's polls are counted.
		int from = service.requests.size();
		Screens.start(SoftApLinkActivity.class, link);
		Intent next = nextAfterPolls();
		assertEquals(CameraConfFailActivity.class.getName(), next.getComponent().getClassName());
		// The camera never comes online, and the screen must give up after exactly 40 status
		// polls. At 3 s apart that is 120 s of looper time.
		assertEquals(40, statusRequests(from));

		CameraConfFailActivity fail = Screens.start(CameraConfFailActivity.class, next);
		fail.findViewById(R.id.add_camera_again).performClick();
		// The fail screen confirms through its own dialog. Accepting restarts installation with
		// the same camera code and finishes both the fail screen and the old install screen.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.alert_dialog_ok_install_fail).performClick();
		next = Screens.nextStarted();
		assertEquals(CameraInstallActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("999999", next.getStringExtra("CAMERA_CODE"));
		assertTrue(fail.isFinishing() && install.isFinishing());
	}

	@Test
	public void scannedQrCodeFillsTheId() throws Exception {
		ZxingConfActivity scan = Screens.start(ZxingConfActivity.class, null);
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.zxing_preview);
		scan.surfaceCreated(preview.getHolder()); // the preview surface is ready: the camera starts
		Camera device = Camera.open();
		Camera.Size size = device.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode("QQY0000000009", BarcodeFormat.QR_CODE, 300, 300);
		// The buffer is a YUV 4:2:0 frame: width*height luma bytes followed by half as many chroma
		// bytes. For a 640x480 preview that is 460800 bytes, of which the first 307200 are luma.
		// Only luma is filled. The 300x300 QR matrix sits in the top-left corner, with dark
		// modules as 0 and everything else as 255.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				boolean dark = x < qr.getWidth() && y < qr.getHeight() && qr.get(x, y);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		// Handing the frame to onPreviewFrame makes the scanner decode it as if the camera had
		// delivered it. A successful decode starts the bind screen with the ID and the account.
		scan.onPreviewFrame(frame, device);

		Intent next = Screens.nextStarted();
		assertEquals("QQY0000000009", next.getStringExtra("CAMERA_ID"));
		assertEquals("13800000001", next.getStringExtra("account"));
		CameraManualConfActivity manual = Screens.start(CameraManualConfActivity.class, next);
		assertEquals("QQY0000000009", ((EditText) manual.findViewById(R.id.camera_id_input)).getText().toString());
	}
}
