/*
 * Checks that the QR image the share flow saves is a decodable PNG of the share URL. The activity
 * gets a ShareEntity in its shareEntity extra, the create button opens a size popup, and the
 * pop_dou_two choice writes a file to Path.DECODE_PATH. The test decodes that PNG with native
 * graphics and reads it back with ZXing.
 */
package com.ralviria.qqy.ui.camerashare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralviria.qqy.R;
import com.ralviria.qqy.Screens;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.model.ShareEntity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Real PNGs need native graphics (a sandbox of its own, so no MobileService here). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateDecodeActivityTest {

	@Test
	public void qrCodeIsSavedInThePickedSizeAndDecodesToTheLink() throws Exception {
		// the share as the camera's share screen passes it on
		ShareEntity shareEntity = new ShareEntity();
		shareEntity.setShareUrl("http://127.0.0.1:9000/s/3f9a2c71");
		Intent intent = new Intent();
		intent.putExtra("shareEntity", shareEntity);
		CreateDecodeActivity decode = Screens.start(CreateDecodeActivity.class, intent);
		decode.findViewById(R.id.btn_decode_create).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.pop_dou_two).performClick();
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		// Exactly one file is expected, so the directory must hold nothing else in this sandbox.
		File[] files = new File(Path.DECODE_PATH).listFiles();
		assertEquals(1, files.length);
		byte[] png = Files.readAllBytes(files[0].toPath());
		Bitmap bm = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The chosen size gives a 200-pixel-wide image. The pixel read below assumes it is 200
		// high as well.
		assertEquals(200, bm.getWidth());
		// getPixels fills ARGB ints row by row with stride 200, the form RGBLuminanceSource takes.
		// HybridBinarizer then thresholds them for the QR reader.
		int[] px = new int[200 * 200];
		bm.getPixels(px, 0, 200, 0, 0, 200, 200);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, px)));
		assertEquals("http://127.0.0.1:9000/s/3f9a2c71", new QRCodeReader().decode(image).getText());
	}
}
