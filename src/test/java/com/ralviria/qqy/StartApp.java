package com.ralviria.qqy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.hx.jsictlibrary.ZendetroService;
import com.ralviria.qqy.ui.GuideActivity;
import com.ralviria.qqy.ui.IndexActivity;
import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.ui.ShowGuideActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.PushServer;

/**
 * The start command (README): starts the MobileService and push server stand-ins, launches MainActivity as the
 * launcher does, goes through the screens as a person would and saves a PNG of each under
 * target/screens/. Left out of the test run; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	/**
	 * Count of saved screens, used as the file-name prefix; save pre-increments it, so the first
	 * file gets 01.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		Screens.service();
		// Final because the anonymous Callable below reads its channels map.
		final PushServer push = PushServer.start();
		// Gives the shadow telephony manager a device id before the launch, so code reading it
		// during start-up gets a value.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
		// Screens.start sets the class on this MAIN/LAUNCHER Intent, so MainActivity is started as
		// the launcher would start it.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		save(Screens.start(MainActivity.class, launch));
		// the push client the app starts at its start connects to the push server stand-in
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Robolectric records startService calls without running them, so the recorded Intent is
		// used to create the service and deliver one start command (flags 0, start id 1).
		Robolectric.buildService(ZendetroService.class, service).create().startCommand(0, 1);
		// Passes once the push server holds at least one channel, meaning the client has
		// connected; otherwise it fails after 15 s.
		Screens.waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !push.channels.isEmpty();
			}
		});
		System.out.println("push client connected: " + push.channels.keySet());

		// After MainActivity, the next screen is either the guide pages or the login screen; the
		// branch handles both.
		Intent next = Screens.nextStarted();
		if (next.getComponent().getClassName().equals(ShowGuideActivity.class.getName())) {
			ShowGuideActivity guide = Screens.start(ShowGuideActivity.class, next);
			ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
			save(guide);
			// Moves to the last page, where the guide_three button that leaves the guide is shown;
			// the second save captures that page.
			pager.setCurrentItem(pager.getAdapter().getCount() - 1);
			save(guide);
			guide.findViewById(R.id.guide_three).performClick();
			next = Screens.nextStarted();
		}

		LoginActivity login = Screens.start(LoginActivity.class, next);
		((EditText) login.findViewById(R.id.edit_account)).setText("13800000001");
		((EditText) login.findViewById(R.id.edit_pass)).setText("qqy2026abc");
		save(login);
		login.findViewById(R.id.btn_loginIn).performClick();
		next = Screens.nextStarted();

		// The first-use guide may or may not follow the login, so it is only walked through when
		// it was the screen started.
		if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
			GuideActivity first = Screens.start(GuideActivity.class, next);
			save(first);
			first.findViewById(R.id.btn_guide_enter).performClick();
			next = Screens.nextStarted();
		}
		// Whichever branches ran, the flow has to end at the index screen.
		assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
		final IndexActivity index = Screens.start(IndexActivity.class, next);
		// the camera list once the stand-in's cameras are in
		Screens.waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) index.findViewById(R.id.txt_no_camera)).getVisibility() == View.VISIBLE
						|| ((PullToRefreshListView) index.findViewById(R.id.cameralist_listview)).getRefreshableView()
								.getAdapter().getCount() > 2;
			}
		});
		save(index);
		index.findViewById(R.id.btn_user).performClick();
		save(index);
	}

	/** Draws the screen as it stands into target/screens/NN-Name.png. */
	private void save(Activity activity) throws Exception {
		// The condition is true at once, so this just idles the main looper one time, letting
		// pending posts settle before drawing.
		Screens.waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
		View root = activity.getWindow().getDecorView();
		// 720×1280 px is the configured 360×640 dp at xhdpi, which is a factor of 2.
		int w = 720, h = 1280;
		// Measuring with EXACTLY specs and laying out by hand gives the decor view this size even
		// if no window pass has sized it.
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// Under the NATIVE graphics mode set on the class, drawing fills the bitmap with real
		// pixels.
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// For example, shot 3 on LoginActivity gives target/screens/03-LoginActivity.png, so the
		// files sort in visit order.
		File out = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream fos = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.close();
		System.out.println("screen saved: " + out);
	}
}
