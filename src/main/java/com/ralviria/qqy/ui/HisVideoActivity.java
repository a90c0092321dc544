/*
 * Loads a camera channel's recorded files from the queryHisFileListHX service and lists them
 * grouped by day. onCreate reads the terminal, sets up the relogin handler and the adapter, then
 * sends the query. onSuccess parses the reply into dataList, which the adapter shares, and
 * refreshes it. A session-conflict result asks the user to log in again on a background thread,
 * and a successful relogin runs the query once more.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.HisFile;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.HisListViewAdapter;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史视频：按天分组显示摄像机的历史文件，点击文件用对应的播放器播放
 */
public class HisVideoActivity extends BasicActivity implements SoapTaskListener {

	private ImageButton btnBack;
	private TextView txtTitle;
	private TextView txtNoHis;
	private ListView lvHis;

	private Terminal terminal;
	private Handler handler;
	private SoapTask task;
	/**
	 * Each inner list holds one day's files; the adapter shares this same list, so it is changed
	 * in place and followed by notifyDataSetChanged.
	 */
	private List<ArrayList<HisFile>> dataList = new ArrayList<ArrayList<HisFile>>();
	private HisListViewAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_his_video);
		terminal = getIntent().getParcelableExtra("terminal");
		initHandler();
		initView();
		queryHisFileList();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 重新登录结果
				case MessageInfo.HISVIDEO_LOGIN:
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					if (result == 0) {
						showToast("登录成功", Toast.LENGTH_SHORT);
						// Re-runs the query with the renewed session.
						queryHisFileList();
					} else {
						startActivity(new Intent(HisVideoActivity.this, LoginActivity.class));
						finish();
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtNoHis = (TextView) findViewById(R.id.txt_no_his);
		lvHis = (ListView) findViewById(R.id.lv_his);
		txtTitle.setText(terminal.getDevName());
		adapter = new HisListViewAdapter(this, dataList, terminal, handler);
		lvHis.setAdapter(adapter);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
	}

	/**
	 * 查询历史文件列表
	 */
	private void queryHisFileList() {
		JSONObject param;
		try {
			// Each parameter is sent as an object holding its value and the type "string", the
			// numeric channel number included.
			param = new JSONObject();
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			JSONObject devId = new JSONObject();
			devId.put("value", terminal.getDevID());
			devId.put("type", "string");
			JSONObject channelNo = new JSONObject();
			channelNo.put("value", terminal.getChannelNo());
			channelNo.put("type", "string");
			JSONObject queryHisFileListHXReq = new JSONObject();
			queryHisFileListHXReq.put("Account", account);
			queryHisFileListHXReq.put("LoginSession", loginSession);
			queryHisFileListHXReq.put("DevId", devId);
			queryHisFileListHXReq.put("ChannelNo", channelNo);
			param.put("queryHisFileListHXReq", queryHisFileListHXReq);
		} catch (Exception e) {
			// If the request cannot be built, the generic network message is shown and nothing is
			// sent.
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
			return;
		}
		CustomProgress.show(this, "正在加载", false, null);
		// Index 0 comes back as the index argument of onSuccess and onFailed; only one request
		// kind is sent here, so it is not checked.
		task = new SoapTask("queryHisFileListHX", this, 0);
		task.execute("queryHisFileListHX", param.toString());
	}

	@Override
	public void onFailed(String result, String action, int index) {
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(JSONObject result, String action, int index) {
		CustomProgress.hideProgressDialog();
		try {
			JSONObject res = result.getJSONObject("Body").getJSONObject("queryHisFileListHXRes");
			int Result = res.getInt("Result");
			if (Result == 0) {
				// Clearing only on a successful result keeps the previous list on screen when the
				// reply is an error.
				dataList.clear();
				JSONObject fileList = res.optJSONObject("HisFileList");
				// Starts empty, so a reply without HisFileList yields no rows and shows the
				// no-records text.
				JSONArray files = new JSONArray();
				if (fileList != null) {
					// 只有一个文件时是对象，多个时是数组
					files = fileList.optJSONArray("HisFile");
					if (files == null) {
						files = new JSONArray().put(fileList.getJSONObject("HisFile"));
					}
				}
				// 按天分组，同一天的文件放在一行
				ArrayList<HisFile> day = null;
				for (int i = 0; i < files.length(); i++) {
					JSONObject f = files.getJSONObject(i);
					String start = f.getString("StartTime");
					HisFile hisFile = new HisFile();
					hisFile.setFileName(f.getString("FileName"));
					hisFile.setFileUrl(f.optString("FileUrl"));
					hisFile.setHisType(f.getInt("HisType"));
					// StartTime must have at least 14 characters: the first 8 become a
					// dash-separated date and the next 6 a colon-separated time. A shorter value
					// throws into the catch below, which shows the generic message.
					hisFile.setStartPoint(start.substring(0, 4) + "-" + start.substring(4, 6) + "-" + start.substring(6, 8));
					hisFile.setStartTimev(start.substring(8, 10) + ":" + start.substring(10, 12) + ":" + start.substring(12, 14));
					// DiffTime carries the alarm label here: "1" in AlarmFlag gives 有报警, and any
					// other value, including a missing flag, gives 无报警.
					hisFile.setDiffTime(f.optString("AlarmFlag").equals("1") ? "有报警" : "无报警");
					// A new group starts whenever the date differs from the current group's first
					// file. Same-day files therefore share a row only when the server lists them
					// consecutively; days A, A, B, A give three rows.
					if (day == null || !day.get(0).getStartPoint().equals(hisFile.getStartPoint())) {
						day = new ArrayList<HisFile>();
						dataList.add(day);
					}
					day.add(hisFile);
				}
				adapter.notifyDataSetChanged();
				txtNoHis.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (Result == 2 || Result == 11) {
				ConfirmUtil.shortAlertSingle(this, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress.show(HisVideoActivity.this, "正在登录", false, null);
						new Thread() {
							public void run() {
								// reLogin runs off the main thread; its integer result returns
								// through the handler, which hides the progress and then either
								// re-queries or opens login.
								Message msg = handler.obtainMessage(MessageInfo.HISVIDEO_LOGIN, WsUtil.reLogin());
								handler.sendMessage(msg);
							}
						}.start();
					}

					@Override
					public void cancelCallback() {
					}
				});
			} else {
				// Any other result code shows the generic message and leaves the list as it was.
				showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
			}
		} catch (Exception e) {
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
		}
	}
}
