/*
 * Full-screen photo viewer. It reads a JSON array of {"photo": path} objects from the "url" extra
 * and shows each file in a ViewPager page. A "position/total" label follows the selected page.
 * Each page first reads only the image bounds and sizes its view to the screen via ScreenAdpter.
 * It then decodes with a power-of-two sample size so large files are not loaded at full
 * resolution. The first page comes from the "currPos" extra.
 */
package com.ralviria.qqy.freamwork.view.image;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.ui.adapter.ScreenAdpter;

import org.json.JSONArray;

/**
 * 查看照片：url为照片路径的JSON数组（[{"photo": path}]），从第currPos张开始，左右滑动切换
 */
public class ImageActivity extends BasicActivity {

	private String[] photos = new String[0];
	private ViewPager vpImage;
	private TextView txtPos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		try {
			// Any parse failure, including a missing extra, is swallowed. photos then keeps what
			// was filled so far, with null entries if the loop stopped partway.
			JSONArray array = new JSONArray(getIntent().getStringExtra("url"));
			photos = new String[array.length()];
			for (int i = 0; i < array.length(); i++) {
				photos[i] = array.getJSONObject(i).getString("photo");
			}
		} catch (Exception e) {
		}
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		txtPos = (TextView) findViewById(R.id.txt_pos);
		vpImage = (ViewPager) findViewById(R.id.vp_image);
		vpImage.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				FrameLayout page = new FrameLayout(ImageActivity.this);
				ImageView image = new ImageView(ImageActivity.this);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds, only outWidth and outHeight are filled and no bitmap is
				// returned.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photos[position], opts);
				// 按屏幕大小等比缩放
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				// A file that cannot be read leaves the sizes at or below zero. The page then
				// keeps MATCH_PARENT and the default sample size.
				if (opts.outWidth > 0 && opts.outHeight > 0) {
					ScreenAdpter.Result size = ScreenAdpter.getSuitableSize(dm.widthPixels, dm.heightPixels, opts.outWidth, opts.outHeight);
					params.width = size.width;
					params.height = size.height;
					// 按显示大小采样，避免解码原图
					opts.inSampleSize = 1;
					// Doubles the sample size while the halved image still covers the target. If
					// the suitable size for a 4000x3000 photo is 1080x810, the loop stops at 2,
					// since 4000 / 4 = 1000 is under 1080.
					while (size.width > 0 && size.height > 0
							&& opts.outWidth / (opts.inSampleSize * 2) >= size.width
							&& opts.outHeight / (opts.inSampleSize * 2) >= size.height) {
						opts.inSampleSize *= 2;
					}
				}
				opts.inJustDecodeBounds = false;
				// decodeFile returns null when decoding fails, which leaves the ImageView empty.
				image.setImageBitmap(BitmapFactory.decodeFile(photos[position], opts));
				image.setTag(photos[position]);
				page.addView(image, params);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The object returned by instantiateItem is the page view itself, which is what
				// isViewFromObject compares against.
				container.removeView((View) object);
			}
		});
		vpImage.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPos(position);
			}
		});
		// A missing or non-numeric "currPos" starts on page 0.
		int pos = 0;
		try {
			pos = Integer.parseInt(getIntent().getStringExtra("currPos"));
		} catch (Exception e) {
		}
		vpImage.setCurrentItem(pos);
		// The label is read from the pager's actual item, because setCurrentItem clamps
		// out-of-range positions to the adapter's range.
		showPos(vpImage.getCurrentItem());
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void showPos(int position) {
		// Shows the position 1-based, for example "3/10".
		txtPos.setText((position + 1) + "/" + photos.length);
	}
}
