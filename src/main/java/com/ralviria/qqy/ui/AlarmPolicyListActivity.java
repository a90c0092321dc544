/*
 * Lists the security timing policies of one terminal in a pull-to-refresh list and deletes them
 * after confirmation, using SOAP calls whose results return to onSuccess or onFailed with the
 * method name and a request code. A single task field holds the current call, and each new call
 * cancels the previous one. A query either refills dataList for display or, when started by the
 * add button, fills per-weekday counts and a separate list that are handed to
 * AddAlarmPolicyActivity. Result codes 2 and 11 open a re-login dialog, and its background result
 * comes back through the handler.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.AlarmPolicy;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.AlarmPoliceAdapter;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安防定时策略列表
 */
public class AlarmPolicyListActivity extends BasicActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, SoapTaskListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Request codes are passed to SoapTask and echoed to the callbacks; the query callbacks only
	 * single out GETMSG, so the initial load (0) and pull refresh (1) take the same path.
	 */
	private final int QUERYALARMPOLICYHXREQ = 0;
	private final int QUERYALARMPOLICYHXREQ_REFRESH = 1;
	private final int DELALARMPOLICYHXREQ = 2;
	private final int QUERYALARMPOLICYHXREQ_GETMSG = 3;

	private ImageButton btn_add_police, btn_back;
	private PullToRefreshListView lv_alarmPoliceListview;
	private ListView refreshableView;
	private AlarmPoliceAdapter adapter;
	private Terminal terminal;
	/**
	 * One call is active at a time: both request builders cancel this task before replacing it.
	 */
	private SoapTask task;
	private List<AlarmPolicy> dataList = new ArrayList<AlarmPolicy>();
	private View mHeadView_noAlarmPolice;
	private AlarmPolicyListActivity mActivity;
	/**
	 * Set on item click and read again when the delete succeeds, to drop that policy from
	 * dataList.
	 */
	private AlarmPolicy alarmPolicyTemp;
	/**
	 * Count of policies per weekday, where Week "1".."7" maps to index Week-1; for example Week
	 * "3" increments index 2.
	 */
	private int[] alarmPolicyNum = { 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Filled only for the add screen, so the displayed dataList is not disturbed by an add-button
	 * query.
	 */
	private ArrayList<AlarmPolicy> alarmTimesInWeek = new ArrayList<AlarmPolicy>();
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_policy_list);
		// initValue must run first because initView inflates with mActivity, and initHandler runs
		// before any adapter is built because each adapter receives the handler.
		initValue();
		initHandler();
		initView();
	}

	private void initValue() {
		mActivity = this;
		Intent i = getIntent();
		// The launching intent must carry a Terminal under "terminal"; its DevID and ChannelNo go
		// into every request.
		terminal = (Terminal) i.getExtras().get("terminal");
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_add_police = (ImageButton) findViewById(R.id.btn_add_police);
		lv_alarmPoliceListview = (PullToRefreshListView) findViewById(R.id.lv_alarmPoliceListview);

		btn_back.setOnClickListener(this);
		btn_add_police.setOnClickListener(this);

		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		mHeadView_noAlarmPolice = LayoutInflater.from(mActivity).inflate(
				R.layout.item_headview_alarm_police_no, null);
		mHeadView_noAlarmPolice.setLayoutParams(param);
		refreshableView = lv_alarmPoliceListview.getRefreshableView();
		// The "no policy" header is added as non-selectable, so tapping it does not count as an
		// item click.
		refreshableView.addHeaderView(mHeadView_noAlarmPolice, null, false);
		initRefreshListView();
	}

	private void initRefreshListView() {
		// Only pulling from the top is enabled, and that pull calls onPullDownToRefresh.
		lv_alarmPoliceListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();
		lv_alarmPoliceListview.setOnRefreshListener(this);
		lv_alarmPoliceListview.setOnItemClickListener(this);
	}

	private void setRefreshMode() {
		// (true, false) addresses the top loading layout and (false, true) the bottom one.
		ILoadingLayout startLabels = lv_alarmPoliceListview
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新…");
		startLabels.setRefreshingLabel("正在刷新…");
		startLabels.setReleaseLabel("松开刷新…");

		ILoadingLayout endLabels = lv_alarmPoliceListview
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("加载更多…");
		endLabels.setRefreshingLabel("正在加载…");
		endLabels.setReleaseLabel("松开加载…");
	}

	/**
	 * 查询安防定时策略
	 */
	@SuppressWarnings("deprecation")
	private void getAlarmPolicyList(int request) {
		// Each field is wrapped as {"value": ..., "type": "string"} and grouped under the request
		// name, e.g. {"queryAlarmPolicyHXReq": {"Account": {...}, "LoginSession": {...}, "DevID":
		// {...}, "ChannelNo": {...}}}.
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");

			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");

			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");

			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", terminal.getChannelNo());
			ChannelNo.put("type", "string");

			JSONObject queryAlarmPolicyHXReq = new JSONObject();
			queryAlarmPolicyHXReq.put("Account", Account);
			queryAlarmPolicyHXReq.put("LoginSession", LoginSession);
			queryAlarmPolicyHXReq.put("DevID", DevID);
			queryAlarmPolicyHXReq.put("ChannelNo", ChannelNo);
			params.put("queryAlarmPolicyHXReq", queryAlarmPolicyHXReq);

		} catch (Exception e) {
			e.printStackTrace();
			// If the parameters cannot be built, the call is not sent, and the progress dialog
			// that the caller may have shown is hidden here.
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}
		// The request code travels with the task and tells the callbacks which caller started the
		// query.
		task = new SoapTask("queryAlarmPolicyHX", this, request);
		task.execute("queryAlarmPolicyHX", params.toString());
	}

	/**
	 * 删除安防定时策略
	 */
	@SuppressWarnings("deprecation")
	private void delAlarmPolicy(int request, AlarmPolicy delPolicy) {
		JSONObject params = null;
		try {
			params = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");

			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");

			JSONObject DevID = new JSONObject();
			DevID.put("value", terminal.getDevID());
			DevID.put("type", "string");

			JSONObject ChannelNo = new JSONObject();
			ChannelNo.put("value", terminal.getChannelNo());
			ChannelNo.put("type", "string");

			JSONObject PolicyID = new JSONObject();
			PolicyID.put("value", delPolicy.getPolicyID());
			PolicyID.put("type", "string");

			JSONObject delAlarmPolicyHXReq = new JSONObject();
			delAlarmPolicyHXReq.put("Account", Account);
			delAlarmPolicyHXReq.put("LoginSession", LoginSession);
			delAlarmPolicyHXReq.put("DevID", DevID);
			delAlarmPolicyHXReq.put("ChannelNo", ChannelNo);
			delAlarmPolicyHXReq.put("PolicyID", PolicyID);
			params.put("delAlarmPolicyHXReq", delAlarmPolicyHXReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			CustomProgress.hideProgressDialog();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}
		// Delete shows its own progress dialog, while query callers show one themselves or, for
		// pull refresh, rely on the list's refresh indicator.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("delAlarmPolicyHX", this, request);
		task.execute("delAlarmPolicyHX", params.toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the return from the add screen, so new policies
		// appear.
		CustomProgress.show(mActivity, "正在加载", false, null);
		getAlarmPolicyList(QUERYALARMPOLICYHXREQ);
	}

	@Override
	public void onFailed(String errorMsg, String methodName, int request) {
		CustomProgress.hideProgressDialog();
		// The pull indicator is closed on every failure, or it would keep spinning.
		if (lv_alarmPoliceListview.isRefreshing()) {
			lv_alarmPoliceListview.onRefreshComplete();
		}
		// A failed query from the add button only shows a toast; a failed load or refresh empties
		// the list and shows the header.
		if (methodName.equals("queryAlarmPolicyHX")) {
			if (request == QUERYALARMPOLICYHXREQ_GETMSG) {
				Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
						.show();
			} else {
				dataList.clear();
				initadapterWithHeadView();
			}

		} else {
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess(JSONObject result, String methodName, int request) {
		try {
			// Missing "Body" or response keys throw JSONException, handled by the catch at the
			// end.
			JSONObject json = result.getJSONObject("Body");
			if (methodName.equals("queryAlarmPolicyHX")) {
				CustomProgress.hideProgressDialog();
				if (lv_alarmPoliceListview.isRefreshing()) {
					lv_alarmPoliceListview.onRefreshComplete();
				}
				JSONObject json_sub = json
						.getJSONObject("queryAlarmPolicyHXRes");
				int ReturnResult = json_sub.getInt("Result");
				// Result 0 means success; 2 and 11 ask the user to log in again; any other value
				// is treated as an error.
				if (ReturnResult == 0) {
					if (request == QUERYALARMPOLICYHXREQ_GETMSG) {
						// Counts and list are reset first, so repeated add-button presses do not
						// pile up totals.
						for (int i = 0; i < alarmPolicyNum.length; i++) {
							alarmPolicyNum[i] = 0;
						}
						alarmTimesInWeek.clear();
						parseAlarmPoliceListJson(json_sub, true);
						Intent intent = new Intent(mActivity,
								AddAlarmPolicyActivity.class);
						intent.putExtra("alarmPolicyNum", alarmPolicyNum);
						// The ArrayList goes in as a Serializable extra alongside the int[]
						// counts.
						intent.putExtra("alarmTimesInWeek", alarmTimesInWeek);
						intent.putExtra("terminal", terminal);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else {
						dataList.clear();
						parseAlarmPoliceListJson(json_sub, false);
						// An empty result shows the header instead of an empty list.
						if (dataList.size() == 0) {
							initadapterWithHeadView();
						} else {
							initadapterData();
						}
					}

				} else if (ReturnResult == 2 || ReturnResult == 11) {
					reLogin();
				} else {
					if (request == QUERYALARMPOLICYHXREQ_GETMSG) {
						// Duration 0 is the value of Toast.LENGTH_SHORT.
						Toast.makeText(mActivity,
								WebserviceURL.TimeOutMsgOther, 0).show();
					} else {
						dataList.clear();
						initadapterWithHeadView();
					}
				}
			} else if (methodName.equals("delAlarmPolicyHX")) {
				CustomProgress.hideProgressDialog();
				if (lv_alarmPoliceListview.isRefreshing()) {
					lv_alarmPoliceListview.onRefreshComplete();
				}
				JSONObject json_sub = json
						.getJSONObject("delAlarmPolicyHXRes");
				int ReturnResult = json_sub.getInt("Result");
				if (ReturnResult == 0) {
					showToast("安防定时策略删除成功", Toast.LENGTH_SHORT);
					// The deleted policy is removed locally instead of re-querying, and the
					// adapter is rebuilt from the shortened list.
					dataList.remove(alarmPolicyTemp);
					if (dataList.size() == 0) {
						initadapterWithHeadView();
					} else {
						initadapterData();
					}
				} else if (ReturnResult == 2 || ReturnResult == 11) {
					reLogin();
				} else {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
			// Any parse failure or unexpected exception lands here, ending the progress and
			// refresh indicators.
			CustomProgress.hideProgressDialog();
			if (lv_alarmPoliceListview.isRefreshing()) {
				lv_alarmPoliceListview.onRefreshComplete();
			}
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses the refresh code, which the callbacks handle the same way as the initial load.
		getAlarmPolicyList(QUERYALARMPOLICYHXREQ_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	// 添加头部数据
	private void initadapterWithHeadView() {
		// Removing before adding keeps the header from being added twice when this runs
		// repeatedly.
		refreshableView.removeHeaderView(mHeadView_noAlarmPolice);
		refreshableView.addHeaderView(mHeadView_noAlarmPolice, null, false);
		// A new adapter is created over the same dataList each time rather than notifying the old
		// one.
		adapter = new AlarmPoliceAdapter(mActivity, dataList, handler);
		lv_alarmPoliceListview.setAdapter(adapter);
	}

	// 不添加头部数据
	private void initadapterData() {
		refreshableView.removeHeaderView(mHeadView_noAlarmPolice);
		adapter = new AlarmPoliceAdapter(mActivity, dataList, handler);
		lv_alarmPoliceListview.setAdapter(adapter);
	}

	// 解析：AlarmPolicy 可能是数组，也可能是单个对象
	private void parseAlarmPoliceListJson(JSONObject json, boolean flag) {
		JSONArray jsonArr;
		try {
			// When AlarmPolicy holds one object, getJSONArray throws and the catch reads it as one
			// object; when the key is absent, both reads fail, the stack trace is printed and
			// nothing is added.
			jsonArr = json.getJSONArray("AlarmPolicy");
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject item = jsonArr.getJSONObject(i);
				parseAlarmPoliceMode(item, flag);
			}
		} catch (Exception e) {
			try {
				JSONObject item = json.getJSONObject("AlarmPolicy");
				parseAlarmPoliceMode(item, flag);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	// 只解析一条
	private void parseAlarmPoliceMode(JSONObject json, boolean flag) {
		try {
			AlarmPolicy alarmInfo = new AlarmPolicy();
			alarmInfo.setStartTime(json.optString("StartTime"));
			alarmInfo.setEndTime(json.optString("EndTime"));
			alarmInfo.setPolicyID(json.optString("PolicyID"));
			// Week is expected as "1".."7" text.
			String week = json.optString("Week");
			alarmInfo.setWeek(week);
			if (flag) {
				// A non-numeric or out-of-range Week (e.g. "8" gives index 7) throws here, and the
				// empty catch drops that entry silently; the display path does no such check.
				alarmPolicyNum[Integer.parseInt(week) - 1] += 1;
				alarmTimesInWeek.add(alarmInfo);
			} else {
				dataList.add(alarmInfo);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.btn_add_police:
			CustomProgress.show(mActivity, "正在加载", false, null);
			getAlarmPolicyList(QUERYALARMPOLICYHXREQ_GETMSG);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem goes through the adapter that ListView wraps around its header, so position
		// already accounts for the header row.
		alarmPolicyTemp = (AlarmPolicy) parent.getAdapter().getItem(position);
		// For Week "1" and times 08:00–18:00 the prompt reads "确定要删除星期一(08:00-18:00)的安防策略吗？".
		ConfirmUtil.shortAlert(mActivity, false, "温馨提示", "确定要删除"
				+ getWeek(alarmPolicyTemp.getWeek()) + "("
				+ alarmPolicyTemp.getStartTime() + "-"
				+ alarmPolicyTemp.getEndTime() + ")的安防策略吗？",
				new AlertCallback() {
					@Override
					public void confirmCallback() {
						// Deletion only starts after the user confirms; cancelling does nothing.
						delAlarmPolicy(DELALARMPOLICYHXREQ, alarmPolicyTemp);
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	private String getWeek(String i) {
		String week = "";
		// Values 1–7 map to Monday–Sunday, other numbers give an empty string, and non-numeric
		// text makes parseInt throw.
		switch (Integer.parseInt(i)) {
		case 1:
			week = "星期一";
			break;
		case 2:
			week = "星期二";
			break;
		case 3:
			week = "星期三";
			break;
		case 4:
			week = "星期四";
			break;
		case 5:
			week = "星期五";
			break;
		case 6:
			week = "星期六";
			break;
		case 7:
			week = "星期日";
			break;
		default:
			break;
		}
		return week;
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so messages posted from the re-login thread are
		// handled on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 重新登录结果
				case MessageInfo.ALARMPOLICELIST_LOGIN:
					CustomProgress.hideProgressDialog();
					// obj is the boxed int from WsUtil.reLogin: 0 keeps the user here, any other
					// value opens LoginActivity.
					int result = (Integer) (msg.obj);
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(AlarmPolicyListActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onBackPressed() {
		// Hardware back uses the same exit animation as the on-screen back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	/**
	 * 会话过期或帐号重复登录的时候 重新登录一次
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！",
				new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录", false, null);
						// The login call runs off the UI thread and reports its result through the
						// handler.
						new Thread() {
							@Override
							public void run() {
								super.run();
								int reloginResult = WsUtil.reLogin();
								Message message = handler.obtainMessage();
								message.what = MessageInfo.ALARMPOLICELIST_LOGIN;
								message.obj = reloginResult;
								handler.sendMessage(message);
							}
						}.start();

					}

					@Override
					public void cancelCallback() {

					}

				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_alarm_policy_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
