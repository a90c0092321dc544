/*
 * Shows the Wi-Fi hotspot list reported for one terminal and lets the user pick an entry to
 * configure. onResume and a pull-down refresh both call getWiFi, which sends a queryWifi SOAP
 * request through SoapTask. The reply comes back to onSuccess or onFailed, which parse it into the
 * shared wifiList and rebuild the adapter. A header row with the no-hotspot hint is shown when the
 * list is empty and removed when entries exist. Result codes 2 and 11 open a re-login prompt, and
 * its background call reports back through the Handler.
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
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Wifissid;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.adapter.WifiAdapter;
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
 * 
 * ClassName：CameraWifiActivity
 * Description：Wifi热点列表
 */
public class CameraWifiActivity extends BasicActivity implements
	SoapTaskListener, PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	/**
	 * Points at this activity; set in initValue and used as the Context for toasts, dialogs, the
	 * header inflater and each adapter.
	 */
	private CameraWifiActivity mActivity;
	private PullToRefreshListView lvWifi;
	private ListView refreshableView;
	private ImageButton btnBack;
	private Terminal terminal;
	private WifiAdapter adapter;
	// 获取Wifi列表的任务
	private SoapTask task;
	/**
	 * Request ids handed to SoapTask and echoed back as the id argument of onSuccess: 0 for the
	 * load started in onResume, 1 for a pull-down refresh.
	 */
	private final int REQUEST_QUERYWIFI = 0;
	private final int REFRESH_QUERYWIFI = 1;
	/**
	 * Created in onCreate on the main thread, so messages posted from the re-login worker thread
	 * are handled on the UI thread.
	 */
	private Handler handler;
	/**
	 * Row inflated from item_nowifi that shows the no-hotspot hint; it is added as a list header
	 * and removed once there are entries.
	 */
	private View mHeadView;

	/**
	 * Entries parsed from the latest reply; onSuccess clears and refills it, and each WifiAdapter
	 * built here is given this same list.
	 */
	List<Wifissid> wifiList = new ArrayList<Wifissid>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_wifi);
		// initValue must run before initView, because inflating the header uses mActivity.
		initValue();
		initHandler();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from WifiSetActivity, so the list is reloaded
		// each time; onSuccess or onFailed hides the progress dialog.
		CustomProgress.show(mActivity, "正在加载", false, null);
		getWiFi(REQUEST_QUERYWIFI);
	}

	/**
	 * 
	 * Title：initValue
	 * Description：初始化全局变量
	 */
	private void initValue() {
		mActivity = this;
		// The starting Intent must carry a Terminal under the "terminal" key; its DevID is sent
		// with every query, and the same object is passed on to WifiSetActivity.
		terminal = (Terminal) getIntent().getExtras().get("terminal");

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// 重新登录结果
				case MessageInfo.CAMERAWIFI_LOGIN:
					// CAMERAWIFI_LOGIN must match the what set in reLogin(). A result of 0 keeps the user
					// here; any other value opens LoginActivity.
					CustomProgress.hideProgressDialog();
					// msg.obj holds the Integer returned by WsUtil.reLogin, boxed on the worker
					// thread in reLogin().
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(
								CameraWifiActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 
	 * Title：initView
	 * Description：初始化控件
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		lvWifi = (PullToRefreshListView) findViewById(R.id.lv_wifi);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});

		/* listview头部，无wifi热点内容 */
		AbsListView.LayoutParams head_para = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, // 宽
				AbsListView.LayoutParams.WRAP_CONTENT); // 高

		mHeadView = LayoutInflater.from(mActivity).inflate(
				R.layout.item_nowifi, null);
		mHeadView.setLayoutParams(head_para);

		// 将无热点提示作为列表头部
		refreshableView = lvWifi.getRefreshableView();
		// The false flag makes the hint row unselectable, so tapping it does not reach
		// onItemClick.
		refreshableView.addHeaderView(mHeadView, null, false);

		initRefreshListView();
	}

	/**
	 * 
	 * Title：initRefreshListView
	 * Description：初始化下拉刷新控件
	 */
	private void initRefreshListView() {
		// Only a pull from the top starts a refresh, which then calls onPullDownToRefresh.
		lvWifi.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshMode();

		lvWifi.setOnRefreshListener(this);
		
		lvWifi.setOnItemClickListener(this);

	}

	/**
	 * 
	 * Title：setRefreshMode
	 * Description：设置加载模式
	 */
	private void setRefreshMode() {
		// getLoadingLayoutProxy(true, false) targets the top loading layout, and (false, true)
		// below targets the bottom one.
		ILoadingLayout startLabels = lvWifi.getLoadingLayoutProxy(
				true, false);
		startLabels.setPullLabel("下拉刷新…");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新…");// 刷新时
		startLabels.setReleaseLabel("松开刷新…");// 下拉达到一定距离时，显示的提示

		ILoadingLayout endLabels = lvWifi.getLoadingLayoutProxy(
				false, true);
		endLabels.setPullLabel("加载更多…");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在加载…");// 加载时
		endLabels.setReleaseLabel("松开加载…");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * 请求所访问站点DevID的Wifi列表
	 * @param requestId
	 */
	private void getWiFi(final int requestId) {
		// Builds {"queryWifiReq": {"Account": {...}, "LoginSession": {...}, "DevID": {...}}},
		// where each leaf holds a value and the type "string", from the session values in Windows
		// and the terminal's DevID.
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");

			JSONObject loginSession = new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");

			JSONObject devID = new JSONObject();
			devID.put("value", terminal.getDevID());
			devID.put("type", "string");

			JSONObject queryWifiReq = new JSONObject();
			queryWifiReq.put("Account", account);
			queryWifiReq.put("LoginSession", loginSession);
			queryWifiReq.put("DevID", devID);
			params.put("queryWifiReq", queryWifiReq);
		} catch (Exception e) {
			// If the JSON cannot be built, a timeout message is shown and no request is sent.
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// A task still held from an earlier query is cancelled before the new one replaces it.
		if (null != task) {
			task.cancel(true);
		}

		task = new SoapTask("queryWifi",
				CameraWifiActivity.this, requestId);
		// The first argument names the SOAP method and the second is the serialized request; the
		// reply comes back to this activity, the listener, tagged with requestId.
		task.execute(new String[] { "queryWifi", params.toString() });
	}

	/**
	 * 
	 * Title：reLogin Description：当用户名密码在其他手机或平板上登录时，需要重新登录 请求重新登录
	 */
	private void reLogin() {
		ConfirmUtil
				.shortAlertSingle(mActivity, false, "提示",
						"您的账户已在其他手机或平板上登录，请重新登录！",
						new AlertCallback() {

							@Override
							public void confirmCallback() {
								CustomProgress.show(mActivity,
										"正在登录", false, null);
								new Thread() {
									@Override
									public void run() {
										super.run();
										int result = WsUtil.reLogin();

										Message message = handler
												.obtainMessage();
										message.what = MessageInfo.CAMERAWIFI_LOGIN;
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

	@Override
	public void onFailed(String error, String methon, int id) {
		CustomProgress.hideProgressDialog();
		// Ends the pull animation if this request came from a pull, then shows the hint header
		// above whatever wifiList still holds.
		if (lvWifi.isRefreshing()) {
			lvWifi.onRefreshComplete();
		}
		initadapterWithHeadView();
	}

	@Override
	public void onSuccess(JSONObject json, String methon, int id) {
		try {
			JSONObject body = json.getJSONObject("Body");
			if (methon.equals("queryWifi")) {
				CustomProgress.hideProgressDialog();

				JSONObject javabody = body.getJSONObject("queryWifiRes");
				int Result = javabody.getInt("Result");
				if (id == REQUEST_QUERYWIFI) {
					if (lvWifi.isRefreshing()) {
						lvWifi.onRefreshComplete();
					}

					if (Result == 0) {
						// 查询成功
						wifiList.clear();
						// WifiSSIDAll carries WifiSSID either as an array or as one object; when
						// neither is present, the list stays empty and the hint header is shown.
						if (javabody.optJSONObject("WifiSSIDAll").optJSONArray(
								"WifiSSID") == null
								&& javabody.optJSONObject("WifiSSIDAll")
										.optJSONObject("WifiSSID") == null) {
							initadapterWithHeadView();
						} else {
							parseWifissidJson(javabody);
							if (wifiList.size() == 0) {
								initadapterWithHeadView();
							} else {
								// 加载列表
								initadapterData();
							}
						}
					} else if (Result == 2 || Result == 11) {
						// Codes 2 and 11 lead to the prompt saying the account is signed in on
						// another device.
						reLogin();
					} else {
						// Any other code empties the list and shows the hint.
						wifiList.clear();
						initadapterWithHeadView();
					}
				} else if (id == REFRESH_QUERYWIFI) {
					// The refresh branch takes the same steps as the initial load above.
					if (lvWifi.isRefreshing()) {
						lvWifi.onRefreshComplete();
					}
					if (Result == 0) {
						// 查询成功
						wifiList.clear();
						if (javabody.optJSONObject("WifiSSIDAll").optJSONArray(
								"WifiSSID") == null
								&& javabody.optJSONObject("WifiSSIDAll")
										.optJSONObject("WifiSSID") == null) {
							initadapterWithHeadView();
						} else {
							parseWifissidJson(javabody);
							if (wifiList.size() == 0) {
								initadapterWithHeadView();
							} else {
								initadapterData();
							}
						}
					} else if (Result == 2 || Result == 11) {
						reLogin();
					} else {
						wifiList.clear();
						initadapterWithHeadView();
					}

				}
			}
		} catch (Exception e) {
			// Any parsing error, such as a missing Body or Result, ends the refresh, hides the
			// progress dialog and falls back to the empty hint.
			if (lvWifi.isRefreshing()) {
				lvWifi.onRefreshComplete();
			}
			CustomProgress.hideProgressDialog();
			wifiList.clear();
			initadapterWithHeadView();
		}
	}

	/**
	 * 
	 * Title：initadapterWithHeadView
	 * Description：设置listview的headview，提示无wifi
	 */
	private void initadapterWithHeadView() {
		// Removing before adding keeps a single copy of the header, and adding it before
		// setAdapter lets the ListView wrap the new adapter with it.
		refreshableView.removeHeaderView(mHeadView);
		refreshableView.addHeaderView(mHeadView, null, false);
		adapter = new WifiAdapter(mActivity, wifiList);
		lvWifi.setAdapter(adapter);
	}

	/**
	 * 
	 * Title：initadapterData
	 * Description：初始化Wifi热点列表
	 */
	private void initadapterData() {
		// Drops the hint row so that only the hotspot entries are listed.
		refreshableView.removeHeaderView(mHeadView);
		adapter = new WifiAdapter(mActivity, wifiList);
		lvWifi.setAdapter(adapter);

	}

	/**
	 * 解析获取的信息,获取wifissid
	 * @param jsonObject
	 */
	private void parseWifissidJson(JSONObject jsonObject) {
		try {
			// getJSONArray throws when WifiSSID is a single object, and the catch then reads it
			// with getJSONObject; for example, a reply holding one hotspot as an object yields one
			// entry in wifiList.
			JSONArray wifissidJson = jsonObject.getJSONObject("WifiSSIDAll")
					.getJSONArray("WifiSSID");
			for (int j = 0; j < wifissidJson.length(); j++) {
				JSONObject everydata = wifissidJson.getJSONObject(j);
				parseWifissidMode(everydata);
			}
		} catch (Exception e) {
			try {
				JSONObject everydata = jsonObject.getJSONObject("WifiSSIDAll")
						.getJSONObject("WifiSSID");
				parseWifissidMode(everydata);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * 解析得到wifissidmode
	 * @param everydata
	 */
	private void parseWifissidMode(JSONObject everydata) {
		try {
			Wifissid mode = new Wifissid();
			// optString and optInt fall back to defaults for missing fields instead of throwing.
			mode.setSsid(everydata.optString("SSID"));
			mode.setSecurity(everydata.optInt("Security"));
			mode.setSignal(everydata.optInt("Signal"));
			mode.setInUse(everydata.optInt("InUse"));
			wifiList.add(mode);
		} catch (Exception e) {
			// Any exception here drops every entry collected so far from this reply.
			wifiList.clear();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Uses REFRESH_QUERYWIFI so that onSuccess handles the reply in its refresh branch; no
		// progress dialog is shown, and only the pull animation shows progress.
		getWiFi(REFRESH_QUERYWIFI);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}

	/**
	 * 列表点击，选择wifi
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// parent.getAdapter() is the adapter that wraps the header, so position counts the header
		// row and getItem maps it back to the matching Wifissid.
		Wifissid wifi = (Wifissid) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, WifiSetActivity.class);
		// WifiSetActivity receives both the terminal and the chosen hotspot.
		intent.putExtra("terminal", terminal);
		intent.putExtra("wifissid", wifi);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	@Override
	public void onBackPressed() {
		// Closes with the same exit animation as the back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_camera_wifi, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

}
