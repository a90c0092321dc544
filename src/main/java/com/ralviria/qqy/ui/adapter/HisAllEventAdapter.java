/*
 * Shows alarm records as rows with an optional date header, report time, event type, device name,
 * a snapshot thumbnail and a play marker, plus a selection checkbox that updateList shows or hides
 * for every row at once. Thumbnails load through a Volley ImageLoader built per adapter instance
 * and backed by an in-memory LRU cache of 10 MiB keyed by URL. Each recycled row keeps a
 * ViewHolder that cancels its pending image request before rebinding, so a late response for an
 * earlier position is not drawn into it.
 */
package com.ralviria.qqy.ui.adapter;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.view.RoundAngleImageView;
import com.ralviria.qqy.model.AlarmInfo;
import com.ralviria.qqy.ui.SafeActivity;

import java.util.List;

public class HisAllEventAdapter extends BaseAdapter {
    private SafeActivity context;
    private List<AlarmInfo> dataList;
    private boolean isCheckShow;
    private ImageLoader mImageLoader;

    /**
     * 构造方法 传入要绑定的List
     */
    public HisAllEventAdapter(SafeActivity context, List<AlarmInfo> dataList, boolean isCheckShow) {
        this.dataList = dataList;
        this.context = context;
        this.isCheckShow = isCheckShow;
        // A new request queue is created per adapter; the no-arg constructor leaves loader and
        // list null, and then getCount returns 0.
        RequestQueue mQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mQueue, new BitmapCache());
    }

    public HisAllEventAdapter() {
    }

    /**
     * Only visibility changes here; the checked state itself is read from each AlarmInfo on the
     * redraw that notifyDataSetChanged triggers.
     */
    public void updateList(boolean isCheckShow) {
        this.isCheckShow = isCheckShow;
        notifyDataSetChanged();
    }

    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alarm, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(dataList.get(position), position);
        return convertView;
    }

    public class ViewHolder {
        private TextView txt_alarmTime;
        private RelativeLayout rl_alarmTime;
        public CheckBox check_box;
        private RoundAngleImageView img_camera;
        private ImageView btn_cameraPlay;
        private TextView txt_reportTime;
        private TextView txt_alarmTypeName;
        private TextView txt_devName;
        private ImageLoader.ImageContainer imageContainer;

        public ViewHolder(View view) {
            txt_alarmTime = (TextView) view.findViewById(R.id.txt_alarmTime);
            rl_alarmTime = (RelativeLayout) view.findViewById(R.id.rl_alarmTime);
            check_box = (CheckBox) view.findViewById(R.id.check_box);
            img_camera = (RoundAngleImageView) view.findViewById(R.id.img_camera);
            btn_cameraPlay = (ImageView) view.findViewById(R.id.btn_cameraPlay);
            txt_reportTime = (TextView) view.findViewById(R.id.txt_reportTime);
            txt_alarmTypeName = (TextView) view.findViewById(R.id.txt_alarmTypeName);
            txt_devName = (TextView) view.findViewById(R.id.txt_devName);
            check_box = (CheckBox) view.findViewById(R.id.check_box);
        }

        public void bind(AlarmInfo alarmInfo, int position) {
            String alarmTypeName = alarmInfo.getAlarmType();
            // Any type other than the three listed ones is relabelled "external device alarm", and
            // the row then reads "detected" followed by that label.
            if (!alarmTypeName.equals("物体移动") && !alarmTypeName.equals("人员活动") && !alarmTypeName.equals("紧急呼救")) {
                alarmTypeName = "外接设备告警";
            }
            txt_alarmTime.setText(alarmInfo.getHeadTime());
            if (alarmInfo.getIsShowHeadTime()) {
                rl_alarmTime.setVisibility(View.VISIBLE);
            } else {
                rl_alarmTime.setVisibility(View.GONE);
            }
            // substring(10) drops the first ten characters, so a value in the form yyyy-MM-dd
            // HH:mm:ss keeps only the space and time; a shorter string throws
            // StringIndexOutOfBoundsException.
            txt_reportTime.setText(alarmInfo.getReportTime().substring(10));
            txt_alarmTypeName.setText("检测到" + alarmTypeName);
            txt_devName.setText(alarmInfo.getDevName());
            // The play marker appears only when the record has a video URL.
            if (alarmInfo.getVideoFileUrl().equals("")) {
                btn_cameraPlay.setVisibility(View.GONE);
            } else {
                btn_cameraPlay.setVisibility(View.VISIBLE);
            }
            // Cancelling stops the earlier request's listener from writing an old image into this
            // reused row.
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            // The placeholder is reset first so a recycled row shows no stale picture while
            // loading or when there is no picture URL.
            img_camera.setImageResource(R.drawable.home_po1);
            if (!alarmInfo.getPicFileUrl().equals("")) {
                // The same placeholder serves as default and as error image, so a failed load
                // looks like a missing one.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(img_camera, R.drawable.home_po1,
                        R.drawable.home_po1);
                imageContainer = mImageLoader.get(alarmInfo.getPicFileUrl(), listener);
            }
            // The checked state is restored from the model even while the box is hidden.
            check_box.setChecked(alarmInfo.getChecked());
            if (isCheckShow) {
                check_box.setVisibility(View.VISIBLE);
            } else {
                check_box.setVisibility(View.GONE);
            }
        }
    }

    public class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // The budget is counted in bytes through sizeOf: 10 × 1024 × 1024 = 10,485,760.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Bytes per row times height; a 640×480 ARGB_8888 bitmap is 2560 × 480 =
                    // 1,228,800 bytes, so about eight such images fit before the least recently
                    // used is evicted.
                    return value.getRowBytes() * value.getHeight();
                }

            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }

    }
}
