/*
 * Tests the album screen over a local snapshot and recording database. setUp resets the database,
 * writes one-byte files under Path's image and video folders, and records them for two cameras. It
 * also fills Windows' camera name and id lists, which the album's camera picker reads. The test
 * filters the album to one camera, opens the photo viewer from a photo listed after a video, then
 * selects all rows and deletes them. It checks that only the filtered camera's files and rows are
 * gone.
 */
package com.ralviria.qqy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.view.image.ImageActivity;
import com.ralviria.qqy.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.qqy.model.CameraFile;
import com.ralviria.qqy.model.Windows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

	/**
	 * Three files for camera 01 (two photos and one video) and one photo for camera 02.
	 */
	private File photoA1, videoA, photoA2, photoB;

	/** The snapshot/recording database as MainActivity sets it up. */
	static void initDb() {
		// Marks external storage as mounted before the database and file paths are used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = RuntimeEnvironment.getApplication().getDatabasePath("qqy.db");
		db.getParentFile().mkdirs();
		// DB_PATH is set before DbUtil.initDb, which opens the database at that path.
		MainActivity.DB_PATH = db.getPath();
		DbUtil.initDb(Robolectric.buildActivity(Activity.class).get());
		// Clears rows left by earlier tests, so the counts below start from these four records.
		DbUtil.delAllFiles();
	}

	/**
	 * Creates the folder if needed and writes one byte, so the file exists for the delete checks.
	 */
	private static File file(String dir, String name) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(1);
		out.close();
		return f;
	}

	@Before
	public void setUp() throws Exception {
		initDb();
		// cameraNames and ids pair up by index: entry 0 is the all-cameras choice with an empty
		// id, then camera 01 and camera 02.
		Windows.cameraNames.clear();
		Windows.cameraNames.addAll(Arrays.asList("全部摄像机", "客厅摄像机", "门口摄像机"));
		Windows.ids.clear();
		Windows.ids.addAll(Arrays.asList("", "QQY0000000001", "QQY0000000002"));
		photoA1 = file(Path.IMG_PATH, "客厅-1.png");
		videoA = file(Path.VIDEO_PATH, "客厅-2.mp4");
		photoA2 = file(Path.IMG_PATH, "客厅-3.png");
		photoB = file(Path.IMG_PATH, "门口-1.png");
		DbUtil.insertRecord("QQY0000000001", 0, photoA1.getName(), photoA1.getPath(), "客厅摄像机", "");
		// The one type-1 row, which the album lists as a video.
		DbUtil.insertRecord("QQY0000000001", 1, photoA1.getPath(), videoA.getPath(), "客厅摄像机", "00:00:05");
		DbUtil.insertRecord("QQY0000000001", 0, photoA2.getName(), photoA2.getPath(), "客厅摄像机", "");
		DbUtil.insertRecord("QQY0000000002", 0, photoB.getName(), photoB.getPath(), "门口摄像机", "");
	}

	@Test
	public void filteredAlbumOpensTheTappedPhotoAndDeletesOnlyThatCamerasFiles() throws Exception {
		AlbumActivity album = Screens.start(AlbumActivity.class, null);
		ListView lv = (ListView) album.findViewById(R.id.lv_cameraFile);
		// Unfiltered, the album lists all four records.
		assertEquals(4, lv.getAdapter().getCount());

		// filter by camera through the picker
		album.findViewById(R.id.txt_cameraName).performClick();
		ChangeAddressDialog picker = (ChangeAddressDialog) ShadowDialog.getLatestDialog();
		ListView choices = (ListView) picker.findViewById(R.id.lv_address);
		// Position 1 in the picker is camera 01, whose name the album's label shows afterwards.
		choices.performItemClick(null, 1, 1);
		assertEquals("客厅摄像机", ((TextView) album.findViewById(R.id.txt_cameraName)).getText().toString());
		assertEquals(3, lv.getAdapter().getCount());

		// tap the photo listed after the video: the viewer opens at that photo
		int pos = -1, photos = 0, photoIndex = -1;
		boolean videoSeen = false;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			CameraFile f = (CameraFile) lv.getAdapter().getItem(i);
			videoSeen |= f.getType().equals("1");
			if (f.getType().equals("0")) {
				if (videoSeen && pos < 0) {
					pos = i;
					photoIndex = photos;
				}
				photos++;
			}
		}
		// A result greater than 0 shows such a photo exists, so the viewer has to skip the video
		// when counting positions.
		assertTrue(pos > 0);
		String tapped = ((CameraFile) lv.getAdapter().getItem(pos)).getFilePath();
		lv.performItemClick(null, pos, pos);
		Intent next = Screens.nextStarted();
		// The viewer gets its start position as a string extra.
		assertEquals("" + photoIndex, next.getStringExtra("currPos"));
		ImageActivity viewer = Screens.start(ImageActivity.class, next);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_image);
		assertEquals(photoIndex, pager.getCurrentItem());
		// The position label counts only the two photos of the filtered camera.
		assertEquals((photoIndex + 1) + "/2", ((TextView) viewer.findViewById(R.id.txt_pos)).getText().toString());
		// The url extra is a JSON array of the photos, and the tapped one sits at photoIndex.
		assertEquals(tapped, new JSONArray(next.getStringExtra("url")).getJSONObject(photoIndex).getString("photo"));

		// select every row of the filtered list and delete
		album.findViewById(R.id.btn_delete).performClick();
		album.findViewById(R.id.txt_checkAll).performClick();
		// Select-all covers the three filtered rows, not the fourth row of camera 02.
		assertEquals("删除(3项)", ((TextView) album.findViewById(R.id.txt_delCount)).getText().toString());
		album.findViewById(R.id.txt_delCount).performClick();
		assertFalse(photoA1.exists() || videoA.exists() || photoA2.exists());
		assertTrue(photoB.exists());
		// Querying with both camera ids returns only photo B's row, so the other rows were deleted
		// from the database too.
		List<CameraFile> left = DbUtil.query("", ",QQY0000000001,QQY0000000002");
		assertEquals(1, left.size());
		assertEquals(photoB.getPath(), left.get(0).getFilePath());
	}
}
