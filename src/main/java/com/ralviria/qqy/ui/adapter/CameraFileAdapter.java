/*
 * Binds CameraFile items, photos and videos, to album rows. Each row shows times, a device name, a
 * type label, a thumbnail read from local storage and an optional selection check box. getView
 * reuses rows through ViewHolder, which fills them in bind. updateList turns all check boxes on or
 * off by redrawing the list.
 */
package com.ralviria.qqy.ui.adapter;

import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.view.RoundAngleImageView;
import com.ralviria.qqy.model.CameraFile;
import com.ralviria.qqy.ui.AlbumActivity;

import java.io.File;
import java.util.List;

public class CameraFileAdapter extends BaseAdapter{

	private List<CameraFile> dataList;
	private AlbumActivity context;
	private boolean isCheckShow;
	private Handler handler;
	public CameraFileAdapter(List<CameraFile> dataList, AlbumActivity context,boolean isChcekAll,boolean isCheckShow,Handler myhd){
		this.dataList=dataList;
		this.context=context;
		this.isCheckShow = isCheckShow;
		this.handler=myhd;
	}

	/**
	 * Leaves dataList null, so getCount reports zero rows and the list stays empty.
	 */
	public CameraFileAdapter() {
	}
	
	/**
	 * Sets whether check boxes are visible and redraws; each row's bind reads isCheckShow again.
	 */
	public void updateList(boolean isChecked){
		this.isCheckShow = isChecked;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A new row is inflated only when no recycled view is passed in, and its holder is
			// stored as the tag so later calls skip the findViewById lookups.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_camerafile, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}

		CameraFile cameraFile = dataList.get(position);
		holder.bind(cameraFile, position);

		return convertView;
	}




	public class ViewHolder {
		public TextView txt_createTime,txt_myTime, txt_typeName, txt_typeName_right;
		public CheckBox check_box;
		public ImageView btn_cameraPlay;
		private TextView txt_cameraName;
		public RoundAngleImageView img_camera;
		public CameraFile cameraFile;
		public int position;

		public ViewHolder(View convertView){
			check_box = (CheckBox) convertView.findViewById(R.id.check_box);
			txt_createTime = (TextView) convertView.findViewById(R.id.txt_createTime);
			txt_typeName = (TextView) convertView.findViewById(R.id.txt_typeName);
			txt_myTime = (TextView) convertView.findViewById(R.id.txt_myTime);
			txt_cameraName = (TextView)convertView.findViewById(R.id.txt_cameraName);
			img_camera = (RoundAngleImageView) convertView.findViewById(R.id.img_camera);
			txt_typeName_right = (TextView) convertView.findViewById(R.id.txt_typeName_right);
			btn_cameraPlay = (ImageView) convertView.findViewById(R.id.btn_cameraPlay);
		}

		/**
		 * Every view is set on each bind, because the row may have been recycled from another
		 * item.
		 */
		public void bind(CameraFile cameraFile,int position){
			this.position = position;
			this.cameraFile = cameraFile;

			txt_createTime.setText(cameraFile.getCreateTime());
			txt_myTime.setText(cameraFile.getMyTime());
			txt_cameraName.setText(cameraFile.getDevName());

			// The check box mirrors the item's checked flag on every bind, so a recycled row never
			// keeps the previous item's tick.
			check_box.setChecked(cameraFile.getChecked());

			if (isCheckShow) {
				check_box.setVisibility(View.VISIBLE);
			} else {
				check_box.setVisibility(View.GONE);
			}

			// Clearing the image first means a row whose file is missing shows no thumbnail rather
			// than the previous item's picture.
			img_camera.setImageDrawable(null);
			// Any type other than "0" is treated as a video: it shows the play icon and takes its
			// thumbnail from the path in getFileName instead of getFilePath.
			if (cameraFile.getType().equals("0")) {
				//类型：0 照片，1 录像
				txt_typeName.setText("照片");
				txt_typeName_right.setText("照片");
				btn_cameraPlay.setVisibility(View.GONE);
				txt_typeName_right.setBackgroundResource(R.drawable.shape_camera_type_photo);
				if(checkFileExit(cameraFile.getFilePath())){
				    img_camera.setImageBitmap(BitmapFactory .decodeFile(cameraFile.getFilePath()));
				}

			} else {
				txt_typeName.setText("录像");
				txt_typeName_right.setText("录像");
				btn_cameraPlay.setVisibility(View.VISIBLE);
				txt_typeName_right.setBackgroundResource(R.drawable.shape_camera_type_video);
				if(checkFileExit(cameraFile.getFileName())){
				    img_camera.setImageBitmap(BitmapFactory .decodeFile(cameraFile.getFileName()));
				}

			}

		}

		/**
		 * Returns true only when the path names an existing file; a null path makes the File
		 * constructor throw, and the catch turns that into false.
		 */
		private boolean checkFileExit(String filePath){
			boolean exist = false;
			try {
				File file = new File(filePath);
				if (file.exists()) {
					exist = true;
				} else {
					exist = false;
				}
			} catch (Exception e) {
			}
			return exist;
		}


	}

}
