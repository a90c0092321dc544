/*
 * Shows history recordings as rows of groups: each row labels the group with its first file's
 * start point and fills a nested grid through HisGridViewAdapter. A tap on a grid cell dispatches
 * on the file's history type. Types 1 and 4 open the cloud or EVS player directly with the file
 * URL. Type 2 sends a queryHistoryVideoHX SOAP request, and the reply in onSuccess opens
 * PlaybackActivityNew. The intent, task and grid adapter fields are shared between these steps and
 * hold the most recent value. Session errors in the reply lead to a relogin whose result is posted
 * to the handler supplied by the activity.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.view.MyGridView;
import com.ralviria.qqy.model.HisFile;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.HisVideoActivity;
import com.ralviria.qqy.ui.play.PlayCloudActivityNew;
import com.ralviria.qqy.ui.play.PlayEvsActivityNew;
import com.ralviria.qqy.ui.play.PlaybackActivityNew;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HisListViewAdapter extends BaseAdapter implements SoapTaskListener {
	private HisVideoActivity context;
	private LayoutInflater mInflater;
	private List<ArrayList<HisFile>> dataList;
	private ArrayList<HisFile> gridList;

	private SoapTask task;
	private Terminal terminal;
	private HisGridViewAdapter hisGridViewAdapter;
	private String hisType;
	/**
	 * Request code handed to SoapTask together with the type 2 query.
	 */
	private final int GET_HISVIDEO_PLAYURL = 20;
	/**
	 * Holds the last built Intent. The crowd-warning dialog in onSuccess reads this field only
	 * when confirmed, so it starts whatever intent was stored last.
	 */
	private Intent intent;
	private Handler handler;
	private final int GET_CLOUD_PLAYURL = 21;
	private final int GET_EVS_PLAYURL = 22;

	public HisListViewAdapter() {

	}

	public HisListViewAdapter(HisVideoActivity context, List<ArrayList<HisFile>> dataList, Terminal terminal, Handler handler) {
		this.dataList = dataList;
		this.context = context;
		mInflater = LayoutInflater.from(context);// 初始化布局器
		this.terminal = terminal;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		// A null group list counts as empty.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int index) {
		return dataList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_his_listview, null);
			viewHolder = new ViewHolder();
			viewHolder.myGridView = (MyGridView) convertView.findViewById(R.id.myGridView);
			viewHolder.txt_time_point = (TextView) convertView.findViewById(R.id.txt_time_point);
			viewHolder.img_time_point = (ImageView) convertView.findViewById(R.id.img_time_point);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The gridList field is overwritten on every bind. The label is only set for a non-empty
		// group, so an empty group keeps whatever text the recycled row already had.
		gridList = dataList.get(index);
		if (gridList.size() > 0) {
			viewHolder.txt_time_point.setText(gridList.get(0).getStartPoint());
		}
		// A fresh grid adapter and click listener are attached on every bind, since a recycled row
		// may have shown another group.
		initGridView(viewHolder.myGridView, gridList);
		return convertView;
	}

	class ViewHolder {
		MyGridView myGridView;
		TextView txt_time_point;
		ImageView img_time_point;
	}

	// 监听gridView点击事件
	public void initGridView(MyGridView myGridView, ArrayList<HisFile> list) {
		// A null list leaves the grid with whatever adapter and listener it had before.
		if (list != null) {
			hisGridViewAdapter = new HisGridViewAdapter(context, list);
			myGridView.setAdapter(hisGridViewAdapter);
			myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The file comes from the clicked grid's own adapter, not from the gridList
					// field, which by now may point at a different row.
					HisFile hisFile = (HisFile) parent.getAdapter().getItem(position);
					if (hisFile != null) {
						// 1 云存储，2 集中存储，4 evs
						if (hisFile.getHisType() == 1) {
							playRstpUrlCloud(hisFile);
						} else if (hisFile.getHisType() == 2) {// 集中存储
							playlHisVideo(hisFile, GET_HISVIDEO_PLAYURL);
						} else if (hisFile.getHisType() == 4) {// evs
							playRstpUrlEvs(hisFile);
						}
					}
				}
			});
		}
	}

	/**
	 * 获取历史视频
	 * 
	 * @param hisFile
	 */
	private void playlHisVideo(HisFile hisFile, int index) {
		// Every parameter is wrapped as an object of value and type string, nested under
		// queryHistoryVideoHXReq. The values are the session from Windows and the device and
		// channel from the terminal.
		JSONObject param;
		try {
			param = new JSONObject();
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			JSONObject DevId = new JSONObject();
			DevId.put("value", terminal.getDevID());
			DevId.put("type", "string");
			JSONObject FileName = new JSONObject();
			FileName.put("value", hisFile.getFileName());
			FileName.put("type", "string");
			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", terminal.getChannelNo());
			ChannelNo.put("type", "string");
			JSONObject queryHistoryVideoHXReq = new JSONObject();
			queryHistoryVideoHXReq.put("Account", account);
			queryHistoryVideoHXReq.put("LoginSession", loginSession);
			queryHistoryVideoHXReq.put("DevId", DevId);
			queryHistoryVideoHXReq.put("FileName", FileName);
			queryHistoryVideoHXReq.put("ChannelNo", ChannelNo);
			param.put("queryHistoryVideoHXReq", queryHistoryVideoHXReq);
		} catch (Exception e) {
			e.printStackTrace();
			// If building the JSON fails, the user sees the timeout message and no request is
			// sent.
			Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}
		// Any earlier request still held in task is cancelled before the new one starts. The
		// progress dialog shown here is hidden by onSuccess, by onFailed, or by the catch in
		// onSuccess.
		if (task != null)
			task.cancel(true);
		CustomProgress.show(context, "正在加载", false, null);
		task = new SoapTask("queryHistoryVideoHX", this, index);
		task.execute("queryHistoryVideoHX", param.toString());
	}

	// 在EVS上播放历史视频
	private void playRstpUrlEvs(HisFile hisFile) {
		// EVS and cloud playback need no server round trip: the file URL and device ID go straight
		// to the player activity.
		intent = new Intent(context, PlayEvsActivityNew.class);
		intent.putExtra("videoUrl", hisFile.getFileUrl());
		intent.putExtra("did", terminal.getDevID());
		intent.putExtra("devName", terminal.getDevName() + "集中存储视频");
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	// 在云上播放历史视频
	private void playRstpUrlCloud(HisFile hisFile) {
		intent = new Intent(context, PlayCloudActivityNew.class);
		intent.putExtra("videoUrl", hisFile.getFileUrl());
		intent.putExtra("did", terminal.getDevID());
		intent.putExtra("devName", terminal.getDevName() + "云存储视频");
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onFailed(String result, String action, int index) {
		// Any request failure hides the progress dialog and shows the generic timeout message.
		CustomProgress.hideProgressDialog();
		Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(JSONObject result, String action, int index) {
		try {
			// The reply is read as Body, then queryHistoryVideoHXRes, then an integer Result. A
			// missing level throws and lands in the catch below.
			JSONObject body = result.getJSONObject("Body");
			if (action.equals("queryHistoryVideoHX")) {
				CustomProgress.hideProgressDialog();
				JSONObject queryHistoryVideoHXRes = body.getJSONObject("queryHistoryVideoHXRes");
				int Result = queryHistoryVideoHXRes.getInt("Result");
				// Result 0 carries the play URLs, codes 2 and 11 lead to the relogin prompt, and
				// any other code shows the timeout message.
				if (Result == 0) {
					// optString returns an empty string for absent keys, so missing URLs are
					// passed on as empty extras.
					String localPlayUrl = queryHistoryVideoHXRes.optString("LocalPlayUrl");
					String derictPlayUrl = queryHistoryVideoHXRes.optString("DirectPlayUrl");
					String replayPlayUrl = queryHistoryVideoHXRes.optString("RelayPlayUrl");
					String currAccessNumStr = queryHistoryVideoHXRes.optString("CurrAccessNum");
					int currAccessNum = 0;
					// An empty or absent count stays 0. A non-numeric one makes parseInt throw,
					// which ends in the catch and its toast.
					if (currAccessNumStr != null && !currAccessNumStr.equals("")) {
						currAccessNum = Integer.parseInt(currAccessNumStr);
					}
					intent = new Intent(context, PlaybackActivityNew.class);
					intent.putExtra("account", Windows.account);
					intent.putExtra("videoTitle", terminal.getDevName() + "历史视频");
					intent.putExtra("localPlayUrl", localPlayUrl);
					intent.putExtra("derictPlayUrl", derictPlayUrl);
					intent.putExtra("relayPlayUrl", replayPlayUrl);
					intent.putExtra("did", terminal.getDevID());
					intent.putExtra("widgetType", terminal.getWidgetType());
					intent.putExtra("directionalFlowFlag", Windows.directionalFlowFlag);
					intent.putExtra("devName", terminal.getDevName());
					// More than five current viewers asks for confirmation first. A count of 6
					// shows the dialog, while 5 or an empty count opens playback at once;
					// cancelling does nothing.
					if (currAccessNum > 5) {
						ConfirmUtil.shortAlert(context, false, "提示", "当前终端有多人观看，可能影响视频质量，是否继续观看？", new AlertCallback() {

							@Override
							public void confirmCallback() {
								context.startActivity(intent);
								context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}

							@Override
							public void cancelCallback() {

							}
						});
					} else {
						context.startActivity(intent);
						context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				} else if (Result == 2 || Result == 11) {
					reLogin();
				} else {
					Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception e) {
			// This also catches parse errors from the reply, hiding the dialog that would
			// otherwise stay up.
			CustomProgress.hideProgressDialog();
			Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 重新登录提示框
	 */
	private void reLogin() {
		// A single-button prompt; confirming it shows a login progress dialog and runs
		// WsUtil.reLogin on a new thread.
		ConfirmUtil.shortAlertSingle(context, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

			@Override
			public void confirmCallback() {
				CustomProgress.show(context, "正在登录", false, null);
				// The login runs off the UI thread. Its result goes back through the activity's
				// handler, which must handle what HISVIDEO_LOGIN.
				new Thread() {
					public void run() {
						super.run();
						int result = WsUtil.reLogin();
						Message msg = handler.obtainMessage();
						// 重新登录结果消息
						msg.what = MessageInfo.HISVIDEO_LOGIN;
						// The integer result is boxed into msg.obj for the handler to read.
						msg.obj = result;
						handler.sendMessage(msg);
					};
				}.start();

			}

			@Override
			public void cancelCallback() {

			}
		});
	}

}
