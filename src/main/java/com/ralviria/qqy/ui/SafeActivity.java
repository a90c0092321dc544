/*
 * Shows the alarm messages from the last seven days, fetched page by page from a SOAP web service,
 * with pull-down refresh and pull-up load-more. Users of type "1" can also select alarms and
 * delete them. getHisAllEventList and delHisAllEventList build nested JSON requests and start a
 * SoapTask with this activity as its listener. onSuccess then branches on the method name and
 * request id to replace or extend dataList, rebuild or update the adapter, and call checkCount,
 * which allows pull-up only while more pages remain. Selection state is spread across each
 * AlarmInfo's checked flag, the deleSelect list and the checkAll flag, and rows parsed later
 * honour checkAll.
 */
package com.ralviria.qqy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.freamwork.view.wheel.widget.ChangeAddressDialog;
import com.ralviria.qqy.freamwork.view.wheel.widget.ChangeAddressDialog.OnAddressCListener;
import com.ralviria.qqy.model.AlarmInfo;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.HisAllEventAdapter;
import com.ralviria.qqy.ui.play.AlarmVideoActivityNew;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class SafeActivity extends BasicActivity implements OnClickListener,
		OnRefreshListener2<ListView>, SoapTaskListener,
		OnItemClickListener {
	/**
	 * Set to this in initValue; inner listeners and dialogs use it as their Context.
	 */
	private SafeActivity mActivity;
	private ImageButton btn_back, btn_delete;
	private TextView txt_alarm_msg, txt_system_msg, txt_cameraName,
			txt_cancel, txt_checkAll, txt_delCount;
	private RelativeLayout rl_alarm, rl_system;
	private LinearLayout rl_del;
	private PullToRefreshListView lv_hisAllEventList;
	private ListView refreshableView;
	private ChangeAddressDialog mChangeAddressDialog;
	private View headView_noMsg, headView_time;
	/**
	 * Parallel arrays copied from Windows.alarmCameraNames and Windows.alarmIds; the camera picker
	 * relies on name[i] and ID[i] describing the same camera.
	 */
	private String[] name, ID;
	private Handler handler;
	/**
	 * True while the alarm tab is shown. The tab clicks act only when this changes, and onCreate
	 * loads data only when it is true, which it is on start.
	 */
	private boolean showAlarmRl = true;
	/**
	 * The request in flight; each new request calls cancel on the previous task before replacing
	 * it.
	 */
	private SoapTask task;

	private int hisAllEventListPage_totalPage = 0;// 本页的总页数
	private int hisAllEventListPage_pageIndex = 1; // 本页第几页
	private int totalCount = 0;// 总条数
	/**
	 * Holds the day of the last parsed alarm; it is reset to empty before every load of page 1 so
	 * that the first row of a fresh list shows its day header.
	 */
	private String oldAlarmDay = "";// 用于对新的告警消息进行分组
	private HisAllEventAdapter adapter;
	/**
	 * The adapter is built over this same list, so clearing or appending here changes what it
	 * shows after updateList or a new adapter.
	 */
	private List<AlarmInfo> dataList = new ArrayList<AlarmInfo>();
	/**
	 * True in delete-selection mode. The adapter then shows check boxes, and item clicks toggle
	 * selection instead of opening the video.
	 */
	private boolean isCheckShow;
	/**
	 * Alarms chosen for deletion; every add is guarded by a contains check, so there are no
	 * duplicates.
	 */
	private List<AlarmInfo> deleSelect = new ArrayList<AlarmInfo>();
	/**
	 * Set by select-all, and by onItemClick when every row is picked; parseAlarmInfoMode reads it
	 * to preselect rows that arrive later.
	 */
	private boolean checkAll;
	/**
	 * Request ids that SoapTask hands back to onSuccess. FIST_REQUEST and REFRESH_REQUEST replace
	 * the list and the adapter, LOAD_MORE_REQUEST appends, and DEL_ALARM tags delete calls.
	 */
	private static final int FIST_REQUEST = 0, REFRESH_REQUEST = 1,
			LOAD_MORE_REQUEST = 2, DEL_ALARM = 3;

	/**
	 * Sent as Devid in the alarm query; it stays empty until a camera is picked in the dialog.
	 */
	private String deviceId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe);

		// Order matters: initValue sets mActivity, which initView uses for the inflater. The
		// handler must exist before any relogin result is posted.
		initValue();
		initHandler();
		initView();

		// The blocking progress shown here is hidden in onSuccess or onFailed.
		if (showAlarmRl) {
			CustomProgress
					.show(mActivity, "正在加载", false, null);
			oldAlarmDay = "";// 用于对新的告警消息进行分组
			checkAll = false;
			isCheckShow = false;

			getHisAllEventList(FIST_REQUEST);
		}
	}

	// ===============================初始化===============================//
	private void initValue() {
		mActivity = this;

		// The loop bounds both lists by the size of the names list, so alarmIds needs at least
		// that many entries.
		name = new String[Windows.alarmCameraNames.size()];
		ID = new String[Windows.alarmIds.size()];
		for (int i = 0; i < Windows.alarmCameraNames.size(); i++) {
			name[i] = Windows.alarmCameraNames.get(i);
			ID[i] = Windows.alarmIds.get(i);
		}
	}

	private void initHandler() {
		// The handler is created on the UI thread, so handleMessage runs there even when the
		// message is sent from reLogin's worker thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// 重新登录
				case MessageInfo.SAFE_LOGIN:
					// obj is the boxed int from WsUtil.reLogin; 0 counts as success, and any other
					// value sends the user to LoginActivity.
					int result = (Integer) msg.obj;
					CustomProgress.hideProgressDialog();

					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(SafeActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		txt_alarm_msg = (TextView) findViewById(R.id.txt_alarm_msg);
		txt_system_msg = (TextView) findViewById(R.id.txt_system_msg);
		rl_alarm = (RelativeLayout) findViewById(R.id.rl_alarm);
		rl_system = (RelativeLayout) findViewById(R.id.rl_system);
		lv_hisAllEventList = (PullToRefreshListView) findViewById(R.id.lv_hisAllEventList);
		txt_cameraName = (TextView) findViewById(R.id.txt_cameraName);
		btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		// onSuccess repeats this userType check when it shows the delete button again.
		if (Windows.userType.equals("1")) {
			btn_delete.setVisibility(View.VISIBLE);
		} else {
			btn_delete.setVisibility(View.GONE);
		}
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		rl_del = (LinearLayout) findViewById(R.id.rl_del);
		txt_checkAll = (TextView) findViewById(R.id.txt_checkAll);
		txt_delCount = (TextView) findViewById(R.id.txt_delCount);

		// ====================注册监听===============//
		btn_back.setOnClickListener(this);
		txt_alarm_msg.setOnClickListener(this);
		txt_system_msg.setOnClickListener(this);
		txt_cameraName.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
		txt_checkAll.setOnClickListener(this);
		txt_delCount.setOnClickListener(this);

		// ===================无信息===================//
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Header for the empty state; it is added as not selectable, and the two initadapter
		// methods add or remove it depending on whether there is data.
		headView_noMsg = LayoutInflater.from(mActivity).inflate(
				R.layout.item_headview_alarm_no_msg, null);
		headView_noMsg.setLayoutParams(layoutParams);
		refreshableView = lv_hisAllEventList.getRefreshableView();
		refreshableView.addHeaderView(headView_noMsg, null, false);

		// =================刷新加载刷新====================//
		initRefreshListView();
	}

	private void initRefreshListView() {
		// Starts with pull-down only; checkCount switches to BOTH once the total shows that more
		// pages exist.
		lv_hisAllEventList.setMode(Mode.PULL_FROM_START);
		setRefreshMode();
		lv_hisAllEventList.setOnRefreshListener(this);
		lv_hisAllEventList.setOnItemClickListener(this);
	}

	/**
	 * Proxy (true,false) addresses the pull-down layout and (false,true) the pull-up one;
	 * checkCount calls this again after each setMode so both keep their labels.
	 */
	private void setRefreshMode() {
		ILoadingLayout startLabels = lv_hisAllEventList.getLoadingLayoutProxy(
				true, false); // 刷新提示
		startLabels.setPullLabel("下拉刷新…");
		startLabels.setRefreshingLabel("正在刷新…");
		startLabels.setReleaseLabel("松开刷新…");
		ILoadingLayout endLabels = lv_hisAllEventList.getLoadingLayoutProxy(
				false, true);// 加载更多提示
		endLabels.setPullLabel("加载更多…");
		endLabels.setRefreshingLabel("正在加载…");
		endLabels.setReleaseLabel("松开加载…");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ===============================布局==================================//
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.btn_delete:
			// The visibility check makes a tap count only while the button is shown, since it is
			// hidden in selection mode and for other user types.
			if (btn_delete.getVisibility() == View.VISIBLE) {
				checkAll = false;
				isCheckShow = true;

				// Unchecks every loaded row and empties the selection, so selection mode starts
				// with nothing picked; updateList then redraws with check boxes.
				for (int i = 0; i < dataList.size(); i++) {
					dataList.get(i).setChecked(false);
				}

				deleSelect.clear();
				txt_cancel.setVisibility(View.VISIBLE);
				btn_delete.setVisibility(View.GONE);
				rl_del.setVisibility(View.VISIBLE);
				txt_delCount.setText("删除" + "(" + deleSelect.size() + "项)");
				adapter.updateList(isCheckShow);
			}
			break;
		case R.id.txt_cancel:
			// Leaves selection mode, but unlike entering it, this does not reset the rows' checked
			// flags.
			if (txt_cancel.getVisibility() == View.VISIBLE) {
				checkAll = false;
				isCheckShow = false;

				deleSelect.clear();
				txt_cancel.setVisibility(View.GONE);
				btn_delete.setVisibility(View.VISIBLE);
				rl_del.setVisibility(View.GONE);
				adapter.updateList(isCheckShow);
			}
			break;

		// ==============选择摄像头===============//
		case R.id.txt_cameraName:
			// The dialog lists the camera names; the chosen name is mapped back to its ID by
			// getIndex, and a name that is not found resolves to the first ID. Paging, grouping
			// and selection are reset before page 1 of that camera is loaded.
			mChangeAddressDialog = new ChangeAddressDialog(SafeActivity.this);
			mChangeAddressDialog.setmProvinceDatas(name);
			mChangeAddressDialog.show();
			mChangeAddressDialog
					.setAddresskListener(new OnAddressCListener() {
						@Override
						public void onClick(String province) {
							deviceId = ID[getIndex(name, province)];
							txt_cameraName.setText(province);

							CustomProgress.show(mActivity,
									"正在加载", false, null);
							hisAllEventListPage_pageIndex = 1;
							oldAlarmDay = "";
							checkAll = false;
							deleSelect.clear();
							txt_delCount.setText("删除" + "(" + deleSelect.size()
									+ "项)");

							getHisAllEventList(FIST_REQUEST);
						}
					});
			break;

		case R.id.txt_checkAll:
			// Rebuilds deleSelect from every loaded row. checkAll stays true, so pages loaded
			// afterwards also arrive selected.
			checkAll = true;
			deleSelect.clear();
			for (int i = 0; i < dataList.size(); i++) {

				dataList.get(i).setChecked(true);

				if (!deleSelect.contains(dataList.get(i)))
					deleSelect.add(dataList.get(i));
			}

			txt_delCount.setText("删除" + "(" + deleSelect.size() + "项)");
			adapter.updateList(isCheckShow);
			break;
		case R.id.txt_delCount:
			// Each non-empty id is appended with a leading comma, and the first comma is then cut.
			// For ids "5", "" and "9" this gives ",5,9" and then "5,9". If all ids are empty, an
			// empty string is sent.
			if (deleSelect.size() != 0) {
				String alarmID = "";

				for (int i = 0; i < deleSelect.size(); i++) {
					if (!deleSelect.get(i).getAlarmId().equals("")) {
						alarmID += ",";
						alarmID += deleSelect.get(i).getAlarmId();
					}
				}

				if (!alarmID.equals(""))
					alarmID = alarmID.substring(1, alarmID.length());

				delHisAllEventList(alarmID, DEL_ALARM);
			}
			break;
		case R.id.txt_alarm_msg:
			// 显示告警消息
			if (!showAlarmRl) {
				rl_alarm.setVisibility(View.VISIBLE);
				rl_system.setVisibility(View.GONE);
				txt_alarm_msg.setTextColor(Color.argb(255, 32, 50, 151));
				txt_alarm_msg
						.setBackgroundResource(R.drawable.shape_setdown_left);
				txt_system_msg.setTextColor(Color.argb(255, 255, 255, 255));
				txt_system_msg
						.setBackgroundResource(R.drawable.shape_setup_right);
				showAlarmRl = true;

				CustomProgress.show(mActivity, "正在加载", false, null);
				hisAllEventListPage_pageIndex = 1;// 本页第几页
				oldAlarmDay = "";// 用于对新的告警消息进行分组
				checkAll = false;
				isCheckShow = false;

				getHisAllEventList(FIST_REQUEST);
			}
			break;
		case R.id.txt_system_msg:
			// 显示系统消息
			if (showAlarmRl) {
				rl_alarm.setVisibility(View.GONE);
				rl_system.setVisibility(View.VISIBLE);
				txt_alarm_msg.setTextColor(Color.argb(255, 255, 255, 255));
				txt_alarm_msg
						.setBackgroundResource(R.drawable.shape_setup_left);
				txt_system_msg.setTextColor(Color.argb(255, 32, 50, 151));
				txt_system_msg
						.setBackgroundResource(R.drawable.shape_setdown_right);
				showAlarmRl = false;
				btn_delete.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 根据摄像机名字查询下标，找不到时返回0
	 */
	private int getIndex(String[] data, String str) {
		// Both sides are trimmed before comparing, so surrounding spaces do not matter, and the
		// first match wins.
		int index = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i].trim().equals(str.trim())) {
				index = i;
				break;
			}
		}
		return index;
	}

	// 删除告警
	private void delHisAllEventList(String alarmID, int requestId) {
		// Each parameter becomes an object with "value" and "type", keyed by its name inside
		// delAlarmMessageReq. SoapTask receives the method name and this JSON as text.
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject AlarmIds = new JSONObject();
			AlarmIds.put("value", alarmID);
			AlarmIds.put("type", "string");
			JSONObject delAlarmMessageReq = new JSONObject();
			delAlarmMessageReq.put("Account", Account);
			delAlarmMessageReq.put("LoginSession", LoginSession);
			delAlarmMessageReq.put("AlarmIds", AlarmIds);
			jsonObject.put("delAlarmMessageReq", delAlarmMessageReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();

			CustomProgress.hideProgressDialog();
			return;
		}

		// Cancelling first keeps only one request live, so a pending list load is dropped when a
		// delete starts.
		if (task != null)
			task.cancel(true);

		// This progress is hidden in onSuccess's delete branch, in onFailed, or in onSuccess's
		// catch.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("delAlarmMessage", this, requestId);
		task.execute(new String[] { "delAlarmMessage", jsonObject.toString() });
	}

	// 获得告警信息
	private void getHisAllEventList(int requestId) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			JSONObject Account = new JSONObject();

			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject Devid = new JSONObject();
			Devid.put("value", deviceId);
			Devid.put("type", "string");
			// CurrPage comes from the field, so callers must set hisAllEventListPage_pageIndex
			// before calling. The query covers seven days before now up to now, with AlarmType 0.
			JSONObject CurrPage = new JSONObject();
			CurrPage.put("value", hisAllEventListPage_pageIndex);
			CurrPage.put("type", "int");
			JSONObject PageSize = new JSONObject();
			PageSize.put("value", Windows.pageSizeAlarm);
			PageSize.put("type", "int");
			JSONObject StartTime = new JSONObject();
			StartTime.put("value", TimeUtil.getSevenDayBefore());
			StartTime.put("type", "string");
			JSONObject EndTime = new JSONObject();
			EndTime.put("value", TimeUtil.getNowTime());
			EndTime.put("type", "string");
			JSONObject AlarmType = new JSONObject();
			AlarmType.put("value", 0);
			AlarmType.put("type", "int");

			JSONObject alarmMessageReq = new JSONObject();
			alarmMessageReq.put("Account", Account);
			alarmMessageReq.put("LoginSession", LoginSession);
			alarmMessageReq.put("Devid", Devid);
			alarmMessageReq.put("CurrPage", CurrPage);
			alarmMessageReq.put("PageSize", PageSize);
			alarmMessageReq.put("StartTime", StartTime);

			alarmMessageReq.put("EndTime", EndTime);
			alarmMessageReq.put("AlarmType", AlarmType);
			jsonObject.put("alarmMessageReq", alarmMessageReq);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
			if (lv_hisAllEventList.isRefreshing())
				lv_hisAllEventList.onRefreshComplete();
			CustomProgress.hideProgressDialog();
			return;
		}

		// No progress is shown here; callers that need a blocking dialog show it before calling.
		if (task != null)
			task.cancel(true);

		task = new SoapTask("alarmMessage", this, requestId);
		task.execute(new String[] { "alarmMessage", jsonObject.toString() });
	}

	private void initadapterWithHeadView() {
		// Removing before adding keeps exactly one copy of the empty-state header.
		refreshableView.removeHeaderView(headView_noMsg);
		refreshableView.addHeaderView(headView_noMsg, null, false);
		adapter = new HisAllEventAdapter(mActivity, dataList, isCheckShow);
		lv_hisAllEventList.setAdapter(adapter);
	}

	/**
	 * When there is data the header is dropped; both variants create a fresh adapter over the same
	 * dataList with the current isCheckShow.
	 */
	private void initadapterData() {
		refreshableView.removeHeaderView(headView_noMsg);
		adapter = new HisAllEventAdapter(mActivity, dataList, isCheckShow);
		lv_hisAllEventList.setAdapter(adapter);
	}

	/**
	 * 下拉
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing checkAll makes the refreshed rows arrive unchecked, while isCheckShow is kept,
		// so selection mode survives a refresh.
		hisAllEventListPage_pageIndex = 1;
		oldAlarmDay = "";
		checkAll = false;

		getHisAllEventList(REFRESH_REQUEST);
	}

	/**
	 * 上拉
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page index is advanced while the request is built, so the request asks for the next
		// page. It stays advanced only once that page has arrived.
		hisAllEventListPage_pageIndex++;
		getHisAllEventList(LOAD_MORE_REQUEST);
		// For example, at index 2 the request carries CurrPage 3 and the index drops back to 2.
		// The LOAD_MORE branch in onSuccess raises it to 3. After a failure it stays 2, so the
		// next pull asks for page 3 again.
		hisAllEventListPage_pageIndex--;

	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// This runs for any failed request; it ends both the blocking progress and any pull
		// gesture in progress.
		CustomProgress.hideProgressDialog();

		if (lv_hisAllEventList.isRefreshing())
			lv_hisAllEventList.onRefreshComplete();
		Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		try {
			// Expected shape: Body, then alarmMessageRes or delAlarmMessageRes, then Result. A
			// missing key throws into the catch at the end, which cleans up the UI the same way
			// onFailed does.
			JSONObject body = json.getJSONObject("Body");
			if (methodName.equals("alarmMessage")) {
				JSONObject data = body.getJSONObject("alarmMessageRes");
				// Result 0 is success, and 2 or 11 lead to the relogin dialog; any other value
				// shows the generic message.
				int Result = data.getInt("Result");
				if (Result == 0) {
					CustomProgress.hideProgressDialog();
					// TotalCount arrives as a string; a non-numeric value throws
					// NumberFormatException into the catch.
					totalCount = Integer.parseInt(data.getString("TotalCount"));
					// An empty result clears the list and the selection, hides the delete button
					// and shows the empty-state header.
					if (totalCount == 0) {
						if (lv_hisAllEventList.isRefreshing())
							lv_hisAllEventList.onRefreshComplete();
						// 无信息
						dataList.clear();
						deleSelect.clear();

						btn_delete.setVisibility(View.GONE);

						initadapterWithHeadView();
						checkCount();
					} else {

						// Restores the toolbar for the current mode, because a reload may follow a
						// tab switch or a delete.
						if (isCheckShow) {
							btn_delete.setVisibility(View.GONE);
							txt_cancel.setVisibility(View.VISIBLE);
							rl_del.setVisibility(View.VISIBLE);
						} else {
							if (Windows.userType.equals("1")) {

								btn_delete.setVisibility(View.VISIBLE);
								txt_cancel.setVisibility(View.GONE);
								rl_del.setVisibility(View.GONE);
							}
						}
						// 有信息
						switch (requestId) {
						// isRefreshing is checked because a first load is not started by a pull
						// gesture.
						case FIST_REQUEST:
							if (lv_hisAllEventList.isRefreshing())
								lv_hisAllEventList.onRefreshComplete();

							dataList.clear();
							deleSelect.clear();

							parseAlarmListJson(data);

							initadapterData();
							checkCount();
							break;
						// A refresh always comes from the pull gesture, so onRefreshComplete is
						// called without a check.
						case REFRESH_REQUEST:
							dataList.clear();
							deleSelect.clear();

							lv_hisAllEventList.onRefreshComplete();
							parseAlarmListJson(data);
							txt_delCount.setText("删除" + "(" + deleSelect.size()
									+ "项)");
							initadapterData();
							checkCount();

							break;
						case LOAD_MORE_REQUEST:
							// The page index advances only here, after the next page has arrived;
							// oldAlarmDay is kept, so appended rows on the same day do not repeat
							// the header.
							hisAllEventListPage_pageIndex++;
							lv_hisAllEventList.onRefreshComplete();
							parseAlarmListJson(data);
							txt_delCount.setText("删除" + "(" + deleSelect.size()
									+ "项)");
							// The existing adapter is updated rather than rebuilt, which keeps the
							// list's scroll position.
							adapter.updateList(isCheckShow);
							checkCount();
							break;
						}
					}
				} else if (Result == 2 || Result == 11) {
					CustomProgress.hideProgressDialog();
					if (lv_hisAllEventList.isRefreshing())
						lv_hisAllEventList.onRefreshComplete();

					reLogin();
				} else {
					CustomProgress.hideProgressDialog();
					if (lv_hisAllEventList.isRefreshing())
						lv_hisAllEventList.onRefreshComplete();
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (methodName.equals("delAlarmMessage")) {
				// The progress is hidden before Result is read; on success a new progress is shown
				// for the reload, and isCheckShow is left unchanged.
				CustomProgress.hideProgressDialog();
				JSONObject data = body.getJSONObject("delAlarmMessageRes");
				int Result = data.getInt("Result");
				if (Result == 2 || Result == 11) {
					reLogin();
				} else if (Result == 0) {
					showToast("告警消息删除成功", Toast.LENGTH_SHORT);
					// 重新获得告警
					CustomProgress
							.show(mActivity, "正在加载", false, null);
					hisAllEventListPage_pageIndex = 1;
					oldAlarmDay = "";
					deleSelect.clear();
					checkAll = false;
					txt_delCount.setText("删除" + "(" + deleSelect.size() + "项)");

					getHisAllEventList(FIST_REQUEST);
				} else {
					Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
							.show();
				}
			}
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
			if (lv_hisAllEventList.isRefreshing())
				lv_hisAllEventList.onRefreshComplete();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from parent.getAdapter(), the adapter the list view actually uses, so its
		// position includes the header.
		AlarmInfo alarmInfo = (AlarmInfo) parent.getAdapter().getItem(position);
		if (!isCheckShow) {
			// Outside selection mode, a row opens the player only when it has a video URL; the
			// URL, device id and device name are passed along.
			if (!alarmInfo.getVideoFileUrl().equals("")) {
				Intent intent = new Intent(mActivity,
						AlarmVideoActivityNew.class);
				intent.putExtra("videoUrl", alarmInfo.getVideoFileUrl());
				intent.putExtra("did", alarmInfo.getDevID());
				intent.putExtra("devName", alarmInfo.getDevName());
				startActivity(intent);
			}
		} else {
			// The row's ViewHolder is stored as the view's tag. The toggled state is copied onto
			// the AlarmInfo so it survives when the adapter redraws.
			HisAllEventAdapter.ViewHolder viewHodler = (HisAllEventAdapter.ViewHolder) view
					.getTag();
			viewHodler.check_box.toggle();
			alarmInfo.setChecked(viewHodler.check_box.isChecked());
			parent.getItemAtPosition(position);
			if (viewHodler.check_box.isChecked()) {

				if (!deleSelect.contains(alarmInfo)) {
					deleSelect.add(alarmInfo);
				}
			} else {
				if (deleSelect.contains(alarmInfo)) {
					deleSelect.remove(alarmInfo);
				}
			}

			txt_delCount.setText("删除" + "(" + deleSelect.size() + "项)");

			// For example, with 20 rows loaded and all 20 picked, checkAll becomes true, so rows
			// from a later page arrive selected.
			if (deleSelect.size() == dataList.size()) {
				checkAll = true;
			} else {
				checkAll = false;
			}
		}
	}

	/**
	 * 解析告警信息json，AlarmMessage 可能是数组也可能是单个对象
	 * 
	 * @param jsonObject
	 */
	private void parseAlarmListJson(JSONObject jsonObject) {
		try {
			// When there are several alarms, AlarmMessage is an array. If getJSONArray throws, the
			// catch reads it as a single object. If neither form parses, nothing is added.
			JSONArray jsonArray = jsonObject.getJSONObject("List")
					.getJSONArray("AlarmMessage");
			for (int n = 0; n < jsonArray.length(); n++) {
				JSONObject json = jsonArray.getJSONObject(n);
				parseAlarmInfoMode(json);
			}
		} catch (Exception e) {
			try {
				JSONObject json = jsonObject.getJSONObject("List")
						.getJSONObject("AlarmMessage");
				parseAlarmInfoMode(json);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	private void parseAlarmInfoMode(JSONObject json) {
		try {
			AlarmInfo alarmInfo = new AlarmInfo();
			// optString yields "" for missing keys, which is why other code compares alarm ids and
			// video URLs with "".
			alarmInfo.setDevID(json.optString("DevID"));
			alarmInfo.setDevName(json.optString("DevName"));
			alarmInfo.setReportTime(json.optString("ReportTime"));
			alarmInfo.setAlarmType(json.optString("AlarmType"));
			alarmInfo.setAlarmId(json.optString("AlarmId"));
			alarmInfo.setPicFileUrl(json.optString("PicFileUrl"));
			alarmInfo.setVideoFileUrl(json.optString("VideoFileUrl"));
			// A ReportTime shorter than ten characters throws here, and the empty catch drops that
			// alarm.
			String alarmDay = alarmInfo.getReportTime().substring(0, 10);
			// Alarms from the current day get a fixed label instead of the date.
			if (TimeUtil.getYearMonDay().equals(alarmDay)) {
				alarmInfo.setHeadTime("今天");
			} else {
				alarmInfo.setHeadTime(alarmDay);
			}
			// Only the first alarm of each new day shows a header, so days group correctly only
			// when the server returns them consecutively.
			if (!alarmDay.equals(oldAlarmDay)) {
				oldAlarmDay = alarmDay;
				alarmInfo.setIsShowHeadTime(true);
			} else {
				alarmInfo.setIsShowHeadTime(false);
			}

			// checkAll makes newly parsed rows selected and adds them to deleSelect directly;
			// dataList is fresh or appended here, so no duplicate check is needed.
			if (checkAll) {
				deleSelect.add(alarmInfo);
				alarmInfo.setChecked(true);
			} else {
				alarmInfo.setChecked(false);
			}
			dataList.add(alarmInfo);
		} catch (Exception e) {
		}
	}

	/**
	 * 判断是不是最后一页
	 */
	private void checkCount() {
		// Pull-up is allowed only while the loaded pages cannot hold the total. For example, with
		// a page size of 10 and a total of 25, page 2 covers 20, so BOTH is set; page 3 covers 30,
		// so only pull-down remains.
		if (totalCount == 0) {
			lv_hisAllEventList.setMode(Mode.PULL_FROM_START);
			setRefreshMode();
		} else if (totalCount <= hisAllEventListPage_pageIndex
				* Windows.pageSizeAlarm) {
			lv_hisAllEventList.setMode(Mode.PULL_FROM_START);
			setRefreshMode();
		} else {
			lv_hisAllEventList.setMode(Mode.BOTH);
			setRefreshMode();
		}
	}

	// =================================重新登录==========================//
	private void reLogin() {
		// Cancelling the dialog does nothing, so the screen stays as it is without a new login.
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress
								.show(mActivity, "正在登录", false, null);

						// WsUtil.reLogin runs off the UI thread. Its result goes back through the
						// handler with code SAFE_LOGIN so that the toast and navigation happen on the
						// UI thread.
						new Thread() {
							public void run() {
								super.run();
								int result = WsUtil.reLogin();

								// obtainMessage ties the message to this handler, so sendMessage
								// delivers it to handleMessage's SAFE_LOGIN case.
								Message message = handler.obtainMessage();
								message.what = MessageInfo.SAFE_LOGIN;

								message.obj = result;

								handler.sendMessage(message);
							};
						}.start();
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_safe, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// 处理返回事件
	@Override
	public void onBackPressed() {
		// Matches the back button: it finishes with the same custom transition.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

}
