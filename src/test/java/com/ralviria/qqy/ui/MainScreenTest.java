package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.model.Windows;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MobileService;

/** The main screen and the screens it opens, as the program starts them after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String ACCOUNT = "13800000001";

	private MobileService service;

	@Before
	public void setUp() throws Exception {
		service = Screens.service();
		ShadowDialog.reset();
		Windows.searchinfo = "";
		Windows.searchHisInfo = "";
		LoginActivity login = Screens.start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.edit_account)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.edit_pass)).setText("qqy2026abc");
		login.findViewById(R.id.btn_loginIn).performClick();
		Screens.nextStarted();
	}

	/** The texts of a list's rows (the adapter's views), field by field. */
	private static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(id) != null) {
				sb.append(sb.length() > 0 ? "," : "").append(((TextView) row.findViewById(id)).getText());
			}
		}
		return sb.toString();
	}

	private static void waitRows(final ListView list, final int id, final String expected) throws Exception {
		Screens.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list, id).equals(expected);
			}
		});
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void searchListsCamerasWhoseNameMatches() throws Exception {
		CameraSearchActivity search = Screens.start(CameraSearchActivity.class, null);
		ListView list = (ListView) search.findViewById(R.id.lv_search_camera);
		type(search, R.id.edit_search, "摄像机");
		waitRows(list, R.id.txt_camera_name, "客厅摄像机,门口摄像机");
		assertEquals("在线,离线", rows(list, R.id.txt_camera_state));
		type(search, R.id.edit_search, "阳台");
		waitRows(list, R.id.txt_camera_name, "");
		assertEquals(View.VISIBLE, search.findViewById(R.id.txt_no_search_camera).getVisibility());

		type(search, R.id.edit_search, "门口");
		waitRows(list, R.id.txt_camera_name, "门口摄像机");
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(search.isFinishing());
		assertEquals("门口摄像机", Windows.searchinfo);
		assertEquals("门口", Windows.searchHisInfo);
	}
}
