/*
 * Turns a list of Terminal records into camera rows, using one of two row layouts chosen by
 * isShowList when the adapter is built. Each inflated row gets a Holder that caches its child
 * views and listens for taps on them. getView binds the Holder to a Terminal each time a row is
 * shown or recycled. bind() combines the device type, the online and share flags, the static
 * Windows.userType and a screenshot record from DbUtil to decide which actions are visible and
 * which icons and colours they use. Taps open other activities. Live play first calls the
 * getPlayUrlHX web service through SoapTask and opens the player from the Holder's onSuccess
 * callback, while a session rejection sends a re-login result to the supplied Handler.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.view.RoundAngleImageView;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.AdvancedSettingsActivity;
import com.ralviria.qqy.ui.AllocationHelpActivity;
import com.ralviria.qqy.ui.CameraVersionActivity;
import com.ralviria.qqy.ui.DvrNvrCameraActivity;
import com.ralviria.qqy.ui.HisVideoActivity;
import com.ralviria.qqy.ui.SafeSetActivity;
import com.ralviria.qqy.ui.camerashare.CameraShareActivity;
import com.ralviria.qqy.ui.play.PlayActivityRealtime;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Supplies one row per Terminal to an AdapterView. The list is kept by reference, not copied, so
 * callers that change it must call notifyDataSetChanged for the rows to follow.
 */
public class TerminalAdapter extends BaseAdapter {

	/**
	 * Shared by every Holder of this adapter. Each click or successful play-URL reply overwrites
	 * it before starting an activity, and the many-viewers confirm callback reads it later, at the
	 * moment the user confirms.
	 */
	private Intent intent;
	private List<Terminal> dataList;
	private FragmentActivity context;
	/**
	 * Receives the re-login result from the background thread started in reLogin. It must be
	 * non-null whenever a session error reply can arrive, because obtainMessage is called on it
	 * directly.
	 */
	private Handler handler;
	/**
	 * Picks the row layout and icon set. true uses item_camera_list, the *_list drawables and grey
	 * or dark text colours; false uses item_camera_po, the plain drawables and white text.
	 */
	private boolean isShowList;

	/**
	 * Stores all four values as given. context is used to inflate rows, start activities and show
	 * dialogs and toasts, so it must be the running activity.
	 */
	public TerminalAdapter(FragmentActivity context, List<Terminal> dataList,
			boolean isShowList, Handler handler) {
		super();
		this.dataList = dataList;
		this.context = context;
		this.isShowList = isShowList;
		this.handler = handler;
	}
	
	/**
	 * Leaves dataList, context and handler null. getCount then returns 0, so no rows are requested
	 * from this instance.
	 */
	public TerminalAdapter() {
		super();
	}

	@Override
	public int getCount() {
		if (dataList != null) {
			return dataList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Has no bounds check: a position outside the list throws from List.get, so callers must
		// pass positions below getCount.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot and not the Terminal when the
		// list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		Holder holder = null;
		// A row is inflated only when no recycled view is offered. After that, the Holder stored
		// as the tag is reused, which assumes every recycled view came from this adapter with the
		// same isShowList.
		if (convertView == null) {
			if(this.isShowList){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_camera_list, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_camera_po, null);
			}
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Binding runs on every call, recycled or not. bind must therefore set every view state it
		// depends on, since anything it leaves untouched keeps the previous terminal's value.
		holder.bind(dataList.get(position));
		return convertView;
	}

	/**
	 * Owns the views of one row and the Terminal currently bound to it. It is both the click
	 * listener for those views and the SoapTask listener for play-URL requests, so a reply is
	 * handled against whichever terminal the row holds when the reply arrives.
	 */
	class Holder implements View.OnClickListener, SoapTaskListener {

		/**
		 * The last play-URL request started from this row. standardVideo cancels it before
		 * starting a new one; rows do not cancel each other's requests.
		 */
		private SoapTask task;
		private Terminal terminal;
		private final int GETPLAYURLHX = 0;
		/**
		 * Screenshot record for the bound device, refreshed in bind. Its createdtime replaces the
		 * terminal's last update time, and its filepath supplies the thumbnail when the device is
		 * online.
		 */
		private Map<String, String> dbMap = new HashMap<String, String>(); // 截屏

		private RoundAngleImageView img_camera; // 相机截屏
		private ImageView img_blue_point; // 相机提示
		private TextView txt_blue_point; // 相机提示
		private TextView txt_camera_name; // 相机名称
		private TextView txt_camera_time; // 相机时间
		private ImageButton btn_play; // 相机播放
		private ImageButton btn_history; // 历史播放
		private TextView txt_history;
		
		private LinearLayout rl_camera_setting_dvr; // dvr、nvr设置
		private ImageView img_camera_setting_dvr;
		private ImageView img_setting_flag_dvr; // 版本、存储位置检测提示
		private TextView txt_camera_setting_dvr;

		private LinearLayout rl_camera_setting; // 相机设置
		private ImageView img_camera_setting;
		private ImageView img_setting_flag; // 版本、存储位置检测提示
		private TextView txt_camera_setting;

		private LinearLayout rl_camera_alarm; // 相机报警
		private ImageView img_camera_alarm;
		private TextView txt_camera_alarm;

		private LinearLayout rl_camera_share; // 相机分享
		private ImageView img_camera_share;
		private TextView txt_camera_share;

		private LinearLayout rl_camera_share_from; // 被分享用户
		private TextView txt_camera_share_from;
		private ImageView img_camera_share_from;

		/**
		 * Looks up every child once per inflated row. Both layouts must define all these ids,
		 * because each view found here is used in bind and onClick without a null check.
		 */
		public Holder(View view) {
			img_camera = (RoundAngleImageView) view
					.findViewById(R.id.img_camera);
			img_blue_point = (ImageView) view.findViewById(R.id.img_blue_point);
			txt_blue_point = (TextView) view.findViewById(R.id.txt_blue_point);
			txt_camera_name = (TextView) view
					.findViewById(R.id.txt_camera_name);
			txt_camera_time = (TextView) view
					.findViewById(R.id.txt_camera_time);
			btn_play = (ImageButton) view.findViewById(R.id.btn_play);
			btn_history = (ImageButton) view.findViewById(R.id.btn_history);
			txt_history = (TextView) view.findViewById(R.id.txt_history);
			
			rl_camera_setting_dvr = (LinearLayout) view
					.findViewById(R.id.rl_camera_setting_dvr);
			img_camera_setting_dvr = (ImageView) view
					.findViewById(R.id.img_camera_setting_dvr);
			img_setting_flag_dvr = (ImageView) view
					.findViewById(R.id.img_setting_flag_dvr);
			txt_camera_setting_dvr = (TextView) view
					.findViewById(R.id.txt_camera_setting_dvr);
			
			rl_camera_setting = (LinearLayout) view
					.findViewById(R.id.rl_camera_setting);
			img_camera_setting = (ImageView) view
					.findViewById(R.id.img_camera_setting);
			img_setting_flag = (ImageView) view
					.findViewById(R.id.img_setting_flag);
			txt_camera_setting = (TextView) view
					.findViewById(R.id.txt_camera_setting);
			rl_camera_alarm = (LinearLayout) view
					.findViewById(R.id.rl_camera_alarm);
			img_camera_alarm = (ImageView) view
					.findViewById(R.id.img_camera_alarm);
			txt_camera_alarm = (TextView) view
					.findViewById(R.id.txt_camera_alarm);
			rl_camera_share = (LinearLayout) view
					.findViewById(R.id.rl_camera_share);
			img_camera_share = (ImageView) view
					.findViewById(R.id.img_camera_share);
			txt_camera_share = (TextView) view
					.findViewById(R.id.txt_camera_share);
			rl_camera_share_from = (LinearLayout) view
					.findViewById(R.id.rl_camera_share_from);
			txt_camera_share_from = (TextView) view
					.findViewById(R.id.txt_camera_share_from);
			img_camera_share_from = (ImageView) view
					.findViewById(R.id.img_camera_share_from);
			
			// Only these views get this Holder as their listener. The play button and thumbnail
			// start playback, btn_history and txt_history open history, and the share-from views
			// get no listener.
			txt_camera_name.setOnClickListener(this);
			btn_play.setOnClickListener(this);
			img_camera.setOnClickListener(this);
			btn_history.setOnClickListener(this);
			txt_history.setOnClickListener(this);
			txt_camera_setting_dvr.setOnClickListener(this);
			img_camera_setting_dvr.setOnClickListener(this);
			txt_camera_setting.setOnClickListener(this);
			img_camera_setting.setOnClickListener(this);
			txt_camera_alarm.setOnClickListener(this);
			img_camera_alarm.setOnClickListener(this);
			txt_camera_share.setOnClickListener(this);
			img_camera_share.setOnClickListener(this);
		}

		// 绑定数据
		public void bind(Terminal terminal) {
			
			// The query runs synchronously on every bind. A null map, or an empty or missing
			// createdtime, leaves the terminal's own time unchanged.
			dbMap = DbUtil.queryPrintScreenFileByDeviceId(terminal.getDevID());
			if(dbMap!=null&&dbMap.get("createdtime")!=null && !dbMap.get("createdtime").equals("")){
				// Writes into the Terminal object held in the list, so the item keeps the
				// screenshot time after its row scrolls away.
				terminal.setLastUpdateTime(dbMap.get("createdtime"));
			}
			// Stored after the time update, so clicks and replies use the item as just adjusted.
			this.terminal = terminal;
			txt_camera_name.setText(terminal.getDevName());
			txt_camera_time.setText(terminal.getLastUpdateTime());
			// getShareFlag must be non-null because equals is called on it directly. Only the
			// exact value Y marks a shared device. For a shared device this branch only fixes the
			// label and play buttons; the setting, alarm and share rows are settled by the
			// user-type and online blocks below.
			if(terminal.getShareFlag().equals("Y")){
				String shareUserName = terminal.getShareUserName();
				if(shareUserName == null || shareUserName.equals("")){
					// An empty or missing sharer name is replaced by a fixed fallback before it
					// goes into the shared-from label.
					shareUserName = "未知用户";
				}
				txt_camera_share_from.setText("来自"+shareUserName+"的分享");
				btn_play.setVisibility(View.VISIBLE);
				btn_history.setVisibility(View.VISIBLE);
			}else{
				// 判断是否是DVR、NVR
				if(terminal.getDevType()==2 || terminal.getDevType()==9){
					// Types 2 and 9 take the recorder path: both playback buttons hide, and only
					// the recorder setting entry stays. Type 2 gets the DVR label and type 9 the
					// NVR label.
					btn_play.setVisibility(View.GONE); // DVR播放
					btn_history.setVisibility(View.GONE); // DVR历史播放
					
					rl_camera_alarm.setVisibility(View.GONE); // 报警
					rl_camera_share.setVisibility(View.GONE); // 分享
					rl_camera_setting.setVisibility(View.GONE); // 相机设置
					rl_camera_setting_dvr.setVisibility(View.VISIBLE); // DVR、NVR设置
					// The recorder label is also written to the hidden camera-setting text, so
					// both setting texts carry the recorder wording.
					txt_camera_setting.setText(terminal.getDevType() == 2 ? "DVR设置" : "NVR设置");
					txt_camera_setting_dvr.setText(terminal.getDevType() == 2 ? "DVR设置" : "NVR设置");
					
					rl_camera_share_from.setVisibility(View.GONE);
				}else{ // 摄像机
					btn_play.setVisibility(View.VISIBLE); // 相机播放
					btn_history.setVisibility(View.VISIBLE); // 相机历史播放
					
					rl_camera_alarm.setVisibility(View.VISIBLE); // 报警
					rl_camera_share.setVisibility(View.VISIBLE); // 分享
					rl_camera_setting.setVisibility(View.VISIBLE); // 相机设置
					rl_camera_setting_dvr.setVisibility(View.GONE); // DVR、NVR设置
					// Only the camera-setting label is reset here; the recorder label keeps
					// whatever it last held while it is hidden.
					txt_camera_setting.setText("摄像机设置");
					
					rl_camera_share_from.setVisibility(View.GONE);
				}
			}
			
			// Any userType other than 1 hides the settings, alarm, share and shared-from rows,
			// overriding the branch above. userType 1 applies the recorder/camera split again,
			// which repeats the earlier choice for devices that are not shared and sets it for
			// shared ones.
			if(!Windows.userType.equals("1")){ // 非主账户隐藏设置、报警、分享
				rl_camera_setting_dvr.setVisibility(View.GONE);
				rl_camera_setting.setVisibility(View.GONE);
				rl_camera_alarm.setVisibility(View.GONE);
				rl_camera_share.setVisibility(View.GONE);
				rl_camera_share_from.setVisibility(View.GONE);
			}else {
				// 判断是否是DVR、NVR
				if(terminal.getDevType()==2 || terminal.getDevType()==9){
					rl_camera_alarm.setVisibility(View.GONE); // 相机报警
					rl_camera_share.setVisibility(View.GONE); // 相机分享
					rl_camera_setting.setVisibility(View.GONE); // 相机设置
					rl_camera_setting_dvr.setVisibility(View.VISIBLE); // DVR、NVR设置
				}else{ // 摄像机
					rl_camera_alarm.setVisibility(View.VISIBLE); // 相机报警
					rl_camera_share.setVisibility(View.VISIBLE); // 相机分享
					rl_camera_setting.setVisibility(View.VISIBLE); // 相机设置
					rl_camera_setting_dvr.setVisibility(View.GONE); // DVR、NVR设置
				}
			}
			
			// 判断在线设置
			if (!"Y".equals(terminal.getOnlineFlag())) {
				// Offline devices get the grey thumbnail and grey icons, the offline label, and
				// both update-hint flags hidden. The saved screenshot is not shown for them.
				img_camera.setImageResource(R.drawable.home_po1_grey);
				img_blue_point.setImageResource(R.drawable.grey_point);
				
				// 列表
				if(isShowList){
					btn_play.setBackgroundResource(R.drawable.list_play_grey);
					btn_history.setBackgroundResource(R.drawable.list_history_grey);
					
					img_camera_setting_dvr.setImageResource(R.drawable.camera_setting_grey_list);
					img_camera_setting.setImageResource(R.drawable.camera_setting_grey_list);
					img_camera_alarm.setImageResource(R.drawable.camera_baojing_grey_list);
					img_camera_share.setImageResource(R.drawable.camera_share_grey_list);
					// Grey text (187,187,187) marks the inactive actions in list rows. The other
					// layout keeps white text and relies on the grey icons alone.
					txt_camera_setting_dvr.setTextColor(Color.rgb(187, 187, 187));
					txt_camera_setting.setTextColor(Color.rgb(187, 187, 187));
					txt_camera_alarm.setTextColor(Color.rgb(187, 187, 187));
					txt_camera_share.setTextColor(Color.rgb(187, 187, 187));
				} else { // po
					btn_play.setBackgroundResource(R.drawable.po_play_grey);
					btn_history.setBackgroundResource(R.drawable.po_history_grey);
					
					img_camera_setting_dvr.setImageResource(R.drawable.camera_setting_grey);
					img_camera_setting.setImageResource(R.drawable.camera_setting_grey);
					img_camera_alarm.setImageResource(R.drawable.camera_baojing_grey);
					img_camera_share.setImageResource(R.drawable.camera_share_grey);
					txt_camera_setting_dvr.setTextColor(Color.WHITE);
					txt_camera_setting.setTextColor(Color.WHITE);
					txt_camera_alarm.setTextColor(Color.WHITE);
					txt_camera_share.setTextColor(Color.WHITE);
				}
				
				txt_blue_point.setBackgroundResource(R.drawable.shape_camera_online_grey);
				txt_blue_point.setText("离线");
				img_setting_flag.setVisibility(View.GONE);
				img_setting_flag_dvr.setVisibility(View.GONE);
				// A shared device shows only the shared-from row, whatever the user-type block
				// chose. For a userType other than 1, this makes that row visible again after it
				// was hidden.
				if(terminal.getShareFlag().equals("Y")){
					rl_camera_share_from.setVisibility(View.VISIBLE);
					rl_camera_setting_dvr.setVisibility(View.GONE);
					rl_camera_setting.setVisibility(View.GONE);
					rl_camera_alarm.setVisibility(View.GONE);
					rl_camera_share.setVisibility(View.GONE);
					
					if(isShowList){
						img_camera_share_from.setImageResource(R.drawable.camera_share_grey_list);
						txt_camera_share_from.setTextColor(Color.rgb(187, 187, 187));
					} else { // po
						img_camera_share_from.setImageResource(R.drawable.camera_share_grey);
						txt_camera_share_from.setTextColor(Color.WHITE);
					}
				}
			} else {
				// The default picture is set as both background and image, then replaced by the
				// saved screenshot if its file exists.
				img_camera.setBackgroundResource(R.drawable.home_po1);
				img_camera.setImageResource(R.drawable.home_po1);
				// 本地截图文件是否存在，存在就用本地的
				if (dbMap!=null&&
						dbMap.get("filepath") != null
						&& !dbMap.get("filepath").equals("")) {
					// BitmapFactory.decodeFile returns null when the file cannot be decoded.
					// setImageBitmap(null) then clears the image and leaves the default background
					// showing.
					if (checkFileExit(dbMap.get("filepath"))) {
						img_camera.setImageBitmap(BitmapFactory
								.decodeFile(dbMap.get("filepath")));
					}
				}
				
				img_blue_point.setImageResource(R.drawable.blue_point);
				
				// 列表
				if(isShowList){
					btn_play.setBackgroundResource(R.drawable.list_play);
					btn_history.setBackgroundResource(R.drawable.list_history);
					
					img_camera_setting_dvr.setImageResource(R.drawable.camera_setting_list);
					img_camera_setting.setImageResource(R.drawable.camera_setting_list);
					img_camera_alarm.setImageResource(R.drawable.camera_baojing_list);
					img_camera_share.setImageResource(R.drawable.camera_share_list);
					txt_camera_setting_dvr.setTextColor(Color.rgb(86, 86, 86));
					txt_camera_setting.setTextColor(Color.rgb(86, 86, 86));
					txt_camera_alarm.setTextColor(Color.rgb(86, 86, 86));
					txt_camera_share.setTextColor(Color.rgb(86, 86, 86));
				} else { // po
					btn_play.setBackgroundResource(R.drawable.po_play);
					btn_history.setBackgroundResource(R.drawable.po_history);
					
					img_camera_setting_dvr.setImageResource(R.drawable.camera_setting);
					img_camera_setting.setImageResource(R.drawable.camera_setting);
					img_camera_alarm.setImageResource(R.drawable.camera_baojing);
					img_camera_share.setImageResource(R.drawable.camera_share);
					txt_camera_setting_dvr.setTextColor(Color.WHITE);
					txt_camera_setting.setTextColor(Color.WHITE);
					txt_camera_alarm.setTextColor(Color.WHITE);
					txt_camera_share.setTextColor(Color.WHITE);
				}
				
				txt_blue_point.setBackgroundResource(R.drawable.shape_camera_online);
				txt_blue_point.setText("在线");
				// As in the offline branch, a shared device shows only the shared-from row, here
				// with the full-colour icons and text.
				if(terminal.getShareFlag().equals("Y")){
					rl_camera_share_from.setVisibility(View.VISIBLE);
					rl_camera_setting_dvr.setVisibility(View.GONE);
					rl_camera_setting.setVisibility(View.GONE);
					rl_camera_alarm.setVisibility(View.GONE);
					rl_camera_share.setVisibility(View.GONE);
					
					if(isShowList){
						img_camera_share_from.setImageResource(R.drawable.camera_share_list);
						txt_camera_share_from.setTextColor(Color.rgb(86, 86, 86));
						txt_camera_setting_dvr.setTextColor(Color.rgb(86, 86, 86));
					} else { // po
						img_camera_share_from.setImageResource(R.drawable.camera_share);
						txt_camera_share_from.setTextColor(Color.WHITE);
					}
				}
				
				// 版本、存储位置检测提示
				if(Windows.userType.equals("0")||Windows.userType.equals("3")){
					// For userType 0 or 3 the hint depends only on local storage status: it is
					// hidden when the status is 1 or empty and shown otherwise. Other user types
					// also see the hint whenever a latest version is known and differs from the
					// installed one. For example, latest 2.1 against installed 2.0 shows the flag
					// whatever the storage status. Both getters must be non-null.
					if(terminal.getLocalStoreStatus().equals("1")||terminal.getLocalStoreStatus().equals("")){
						img_setting_flag.setVisibility(View.GONE);
						img_setting_flag_dvr.setVisibility(View.GONE);
					}else {
						img_setting_flag.setVisibility(View.VISIBLE);
						img_setting_flag_dvr.setVisibility(View.VISIBLE);
					}
				}else {
					if(terminal.getLatestVersion().equals("")||terminal.getLatestVersion().equals(terminal.getVersion())){
						if(terminal.getLocalStoreStatus().equals("1")||terminal.getLocalStoreStatus().equals("")){
							img_setting_flag.setVisibility(View.GONE);
							img_setting_flag_dvr.setVisibility(View.GONE);
						}else {
							img_setting_flag.setVisibility(View.VISIBLE);
							img_setting_flag_dvr.setVisibility(View.VISIBLE);
						}
					}else {
						img_setting_flag.setVisibility(View.VISIBLE);
						img_setting_flag_dvr.setVisibility(View.VISIBLE);
					}
				}
				
			}
		}

		@Override
		public void onClick(View v) {
			// Dispatches on the tapped view id. Each branch reads the terminal bound at that
			// moment, so a tap on a recycled row refers to its current device.
			switch (v.getId()) {
			case R.id.img_camera:
			case R.id.btn_play: // 视频播放
				show_video(terminal);
				break;
			case R.id.txt_camera_name: // 相机详细
				// Only recorders open the detail screen, and only while online. Tapping a camera's
				// name does nothing.
				if (terminal.getDevType() == 2||terminal.getDevType() == 9) {
					if (terminal.getOnlineFlag().equals("Y")) {
						intent = new Intent(context,
								DvrNvrCameraActivity.class);
						intent.putExtra("terminal", terminal);
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						Toast.makeText(context, "摄像机不在线，无法操作", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case R.id.btn_history: // 历史播放
			case R.id.txt_history: // 历史播放
				// An offline device still opens history when both getEstoreFlag and
				// getEopenestoreflag equal 1. In every other offline case the user gets a toast
				// instead.
				intent = new Intent(context, HisVideoActivity.class);
				intent.putExtra("terminal", terminal);
				if(terminal.getOnlineFlag().equals("Y")){
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}else {
					if (terminal.getEstoreFlag().equals("1")&&terminal.getEopenestoreflag().equals("1")) {
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}else {
						Toast.makeText(context, "摄像机不在线，无法操作",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.img_camera_setting: // 相机设置
			case R.id.txt_camera_setting:
			case R.id.img_camera_setting_dvr: // DVR设置
			case R.id.txt_camera_setting_dvr:
				// The static Windows.dvrSettings is set before the launch and stays set
				// afterwards. Unlike alarm and share, settings open whether or not the device is
				// online.
				if (terminal.getDevType() == 2||terminal.getDevType() == 9) { // DVR
					Windows.dvrSettings = true;
				} else {
					Windows.dvrSettings = false;
				}

				intent = new Intent(context, AdvancedSettingsActivity.class);
				intent.putExtra("terminal", terminal);
				context.startActivity(intent);
				context.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

				break;
			case R.id.img_camera_alarm: // 报警
			case R.id.txt_camera_alarm:
				if (terminal.getOnlineFlag().equals("Y")) {
					intent = new Intent(context, SafeSetActivity.class);
					intent.putExtra("terminal", terminal);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(context, "摄像机不在线，无法设置", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.img_camera_share: // 分享
			case R.id.txt_camera_share:
				if (terminal.getOnlineFlag().equals("Y")) {
					intent = new Intent(context, CameraShareActivity.class);
					// Share receives only the device id, not the whole Terminal.
					intent.putExtra("deviceId", terminal.getDevID());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Toast.makeText(context, "摄像机不在线，无法分享", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailed(String msg, String methodName, int requestId) {
			// Every SoapTask failure hides the progress dialog shown in standardVideo and shows
			// the generic message. methodName and requestId are not examined.
			CustomProgress.hideProgressDialog();
			Toast.makeText(context, WebserviceURL.TimeOutMsgOther,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(JSONObject json, String methodName, int requestId) {
			// Expects json.Body.getPlayUrlHXRes.Result. A missing key or wrong type throws and
			// lands in the catch, which hides the dialog and shows the generic message. Replies
			// with another method name are ignored, and the dialog is not hidden for them.
			try {
				JSONObject body = json.getJSONObject("Body");
				if (methodName.equals("getPlayUrlHX")) {
					CustomProgress.hideProgressDialog();
					JSONObject data = body.getJSONObject("getPlayUrlHXRes");

					int result = data.getInt("Result");

					switch (result) {
					case 0: // 正常
						// Result 0 requires all four fields; if any is missing, the reply goes to
						// the catch.
						String currAccessNum = data.getString("CurrAccessNum");
						String derictPlayUrl = data.getString("DirectPlayUrl");
						String replayPlayUrl = data.getString("RelayPlayUrl");
						String localPlayUrl = data.getString("LocalPlayUrl");
						String limitTime = LocalStorageUtil.getItem(context,
								"PlayLimitTime");
						// An empty stored PlayLimitTime is passed to the player as 0.
						if (limitTime.equals("")) {
							limitTime = "0";
						}

						intent = new Intent(context,
								PlayActivityRealtime.class);
						intent.putExtra("localPlayUrl", localPlayUrl);
						intent.putExtra("derictPlayUrl", derictPlayUrl);
						intent.putExtra("relayPlayUrl", replayPlayUrl);
						intent.putExtra("limitTime", limitTime);
						intent.putExtra("terminal", terminal);
						// More than 5 current viewers triggers a confirmation first. For example,
						// 6 opens the dialog, while 5 or an empty count starts playback directly.
						// A non-numeric count throws NumberFormatException into the catch.
						if (currAccessNum != null
								&& !currAccessNum.equals("")
								&& Integer.parseInt(currAccessNum) > 5) {
							ConfirmUtil
									.shortAlert(
											context,
											false,
											"提示",
											"当前终端有多人观看，可能影响视频质量，是否继续观看？",
											new AlertCallback() {
												@Override
												public void confirmCallback() {
													// Reads the adapter's intent field when the user
													// confirms, so it launches whatever intent was
													// stored there last.
													context.startActivity(intent);
													context.overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
												}

												@Override
												public void cancelCallback() {

												}
											});
						} else {
							context.startActivity(intent);
							context.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
						break;
					case 2: // 需要重新登录
					// Results 2 and 11 both lead to the re-login prompt. Any other value shows the
					// generic message.
					case 11:
						reLogin();
						break;
					default:
						Toast.makeText(context, WebserviceURL.TimeOutMsgOther,
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				CustomProgress.hideProgressDialog();
				Toast.makeText(context, WebserviceURL.TimeOutMsgOther,
						Toast.LENGTH_SHORT).show();
			}
		}

		private void show_video(Terminal terminal) {
			// Offline shared devices get a single-button notice naming the sharer. Offline devices
			// the user owns get a yes/no prompt whose yes opens help type 1.
			if (!terminal.getOnlineFlag().equals("Y")) {
				if(terminal.getShareFlag().equals("Y")){
					ConfirmUtil.shortAlertSingle2(context, false, "提示", "摄像机离线了！您的摄像机来自"+terminal.getShareUserName()+"的分享，如需观看，请联系他（她）哦~",
							new AlertCallback() {
								
								@Override
								public void confirmCallback() {
								}
								
								@Override
								public void cancelCallback() {
									
									
								}
							},"朕知道了","");
				}else {
					ConfirmUtil
					.shortAlert2(
							context,
							false,
							"提示",
							"请检查摄像机网络、电源是否接通，重启摄像机或路由器。是否查看帮助信息？",
							new AlertCallback() {

								@Override
								public void confirmCallback() {
									Intent intent = new Intent(context,
											AllocationHelpActivity.class);
									intent.putExtra("helpType", "1"); //摄像机故障求助信息
									context.startActivity(intent);
									context.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}

								@Override
								public void cancelCallback() {

								}
							}, "是", "否");
				}
			} else { // 根据视频播放检测标志处理
				// Online devices branch on getVideoPlayCheckFlag. 0 requests a stream only when
				// getWidgetType is 0. 1 reports a missing version if no latest version is known
				// and otherwise offers the upgrade screen. 2 reports a missing version. Any other
				// value does nothing.
				if (terminal.getVideoPlayCheckFlag().equals("0")) { // 可播放
					if (terminal.getWidgetType().equals("0")) {
						standardVideo(0);
					}

				} else if (terminal.getVideoPlayCheckFlag().equals("1")) { // 固件版本过低或不存在
					if(terminal.getLatestVersion().equals("")){
						ConfirmUtil.shortAlertSingle(context, false, "提示",
							"您的摄像机固件版本不存在，请联系客户经理或咨询客服热线。",
							new AlertCallback() {

								@Override
								public void confirmCallback() {
								}

								@Override
								public void cancelCallback() {

								}
							});
					}else {
					ConfirmUtil.shortAlert2(context, false, "提示",
							"您的摄像机固件版本过低，无法观看视频，赶快升级更新吧~",
							new AlertCallback() {

								@Override
								public void confirmCallback() {
									Intent intent = new Intent(context,
											CameraVersionActivity.class);
									intent.putExtra("terminal", terminal);
									context.startActivity(intent);
									context.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}

								@Override
								public void cancelCallback() {

								}
							}, "马上升级", "取消");
					}
				} else if (terminal.getVideoPlayCheckFlag().equals("2")) { // 固件版本不存在
					ConfirmUtil.shortAlertSingle(context, false, "提示",
							"您的摄像机固件版本不存在，请联系客户经理或咨询客服热线。",
							new AlertCallback() {

								@Override
								public void confirmCallback() {
								}

								@Override
								public void cancelCallback() {

								}
							});
				}
			}
		}

		/**
		 * 请求标清视频播放地址
		 * 
		 * @param requestId
		 */
		private void standardVideo(int requestId) {
			// Builds the SOAP body as nested objects, each field carrying a value and a type,
			// under getPlayUrlHXReq. It uses the static account and session from Windows and a
			// fixed StreamType of 1.
			JSONObject obj;
			try {
				obj = new JSONObject();

				JSONObject Account = new JSONObject();
				Account.put("value", Windows.account);
				Account.put("type", "string");
				JSONObject LoginSession = new JSONObject();
				LoginSession.put("value", Windows.loginSession);
				LoginSession.put("type", "string");
				JSONObject DevID = new JSONObject();
				DevID.put("value", terminal.getDevID());
				DevID.put("type", "string");
				JSONObject StreamType = new JSONObject();
				StreamType.put("value", "1"); // 流类型
				StreamType.put("type", "int");
				JSONObject ChannelNo = new JSONObject(); // 通道号
				ChannelNo.put("value", terminal.getChannelNo());
				ChannelNo.put("type", "int");
				JSONObject GetPlayUrlHX = new JSONObject();
				GetPlayUrlHX.put("Account", Account);
				GetPlayUrlHX.put("LoginSession", LoginSession);
				GetPlayUrlHX.put("DevID", DevID);
				GetPlayUrlHX.put("StreamType", StreamType);
				GetPlayUrlHX.put("ChannelNo", ChannelNo);
				obj.put("getPlayUrlHXReq", GetPlayUrlHX);
			} catch (Exception e) {
				// If building fails, the method returns before any dialog or request is started.
				e.printStackTrace();
				Toast.makeText(context, WebserviceURL.TimeOutMsg,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Cancels only this row's earlier request before starting a new one.
			if (task != null) {
				task.cancel(true);
			}
			// The dialog cannot be cancelled by the user here. onSuccess and onFailed are the
			// paths in this class that hide it.
			CustomProgress.show(context, "正在加载", false, null);
			task = new SoapTask("getPlayUrlHX", this, requestId);
			// The method name is passed both to the constructor and to execute. onSuccess matches
			// replies on that same name.
			task.execute("getPlayUrlHX", obj.toString());
		}

		/**
		 * Asks the user to log in again. On confirm, it runs WsUtil.reLogin on a new thread and
		 * posts the int result to the adapter's handler with what set to INDEX_LOGIN. This method
		 * does not hide the logging-in dialog it shows.
		 */
		private void reLogin() {
			ConfirmUtil.shortAlertSingle(context, false, "提示",
					"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

						@Override
						public void confirmCallback() {
							CustomProgress.show(context, "正在登录", false, null);
							// 开启一个新的线程，在新的线程里执行耗时的方法
							new Thread() {
								@Override
								public void run() {
									super.run();
									int result = WsUtil.reLogin();
									// 获得一个Message对象，这里第一个参数为自己指定，用于后面区别Handler发送的消息
									Message message = handler.obtainMessage();
									message.what = MessageInfo.INDEX_LOGIN;
									message.obj = result;
									handler.sendMessage(message);
								}
							}.start();
						}

						@Override
						public void cancelCallback() {

						}
					});
		}

		/**
		 * Returns true only when something exists at the path, and a directory counts as existing.
		 * new File with a null path throws, and that exception is caught and reported as false.
		 */
		private boolean checkFileExit(String filePath) {
			try {
				File f = new File(filePath);
				if (!f.exists()) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}

}
