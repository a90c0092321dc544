/*
 * Shows a terminal's current and latest version, asks the server to upgrade it, then fakes upgrade
 * progress and checks the result against a fresh device list. Tapping update calls
 * upgradeDevVersion; a Result of 0 in onSuccess starts timerUpdate, whose ticks reach the handler
 * and advance totalCount one percent at a time. At 100 the timer stops and
 * getTerminalDeviceListCar asks for the device list, which onSuccess parses into terminalList and
 * compares with the intent's terminal. Both requests share one SoapTask field, and result codes 2
 * or 11 lead to reLogin, which reports back through the same handler.
 */
package com.ralviria.qqy.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own SoapTask requests and its own button clicks; callbacks branch
 * on the web method name, never on the request id.
 */
public class CameraVersionActivity extends BasicActivity implements SoapTaskListener,
		View.OnClickListener {

	private ImageButton btnBack, btnUpdate;
	/**
	 * Holds this activity so the anonymous handler, timer and dialog callbacks have a Context to
	 * use.
	 */
	private CameraVersionActivity mActivity;
	
	/**
	 * Only one request is in flight at a time: each new request cancels the previous task before
	 * replacing it.
	 */
	private SoapTask task;
	/**
	 * Created on the main thread, so work posted from the timer thread and the relogin thread
	 * touches views safely.
	 */
	private Handler handler;
	
	private RelativeLayout rlProgress,rlSuccessBefore;
 	private LinearLayout rlSuccessAfter;
	private TextView txtVersion,txtVersionLastest,txtProgress;
	private ProgressBar progressUpdate;
	
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Device passed in the intent; its DevID finds it in the list reply and its LatestVersion is
	 * the target version.
	 */
	private Terminal terminal;
	
	private final int REQUEST_UPGRADEDEVVERSION = 0; 
	private final int REQUEST_LISTCAR = 1; 
	/**
	 * Filled by parseTerminalMode from the list reply; entries are appended on every parse.
	 */
	private List<Terminal> terminalList = new ArrayList<Terminal>();
	
	/**
	 * Simulated upgrade percentage, raised by one per timer tick from 0 up to 100.
	 */
	private int totalCount=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera_version);
		// initValue must run before initView, which reads terminal to fill the version texts.
		initValue();
		initHandler();
		initView();
	}
	
	private void initValue() {
		mActivity = this;
		terminal = (Terminal)getIntent().getExtras().get("terminal");
	}
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageInfo.CAMERAVERSION_LOGIN:
					CustomProgress.hideProgressDialog();
					// Boxed Integer from WsUtil.reLogin; 0 means the relogin worked and the user
					// can tap update again.
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
						btnUpdate.setVisibility(View.VISIBLE);
						rlProgress.setVisibility(View.GONE);
					} else {
						// 请求失败跳转到登录界面
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						// Any nonzero relogin result leaves this screen for the login screen.
						Intent intent = new Intent(CameraVersionActivity.this,	LoginActivity.class);
						startActivity(intent);
						CameraVersionActivity.this.finish();
					}
					break;
				case MessageInfo.UPDATE_DELAY:
					// With one tick every 8 seconds, reaching 100 takes 100 × 8 = 800 seconds,
					// about 13 minutes.
					totalCount++;
					progressUpdate.setProgress(totalCount);
					txtProgress.setText("完成度："+totalCount+"%");
					
					// Cancelling here stops further ticks, and the list request then confirms
					// whether the device reports the new version.
					if(totalCount==100){
						if(timer!=null)
							timer.cancel();
						getTerminalDeviceListCar(REQUEST_LISTCAR);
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
		rlSuccessAfter = (LinearLayout) findViewById(R.id.rl_success_after);
		rlSuccessBefore = (RelativeLayout) findViewById(R.id.rl_success_before);
		txtVersion = (TextView) findViewById(R.id.txt_version);
		txtVersionLastest = (TextView) findViewById(R.id.txt_version_lastest);
		
		rlProgress = (RelativeLayout) findViewById(R.id.rl_progress);
		txtProgress = (TextView) findViewById(R.id.txt_progress);
		progressUpdate = (ProgressBar) findViewById(R.id.progress_update);
		btnUpdate = (ImageButton) findViewById(R.id.btn_update);
		
		txtVersion.setText(terminal.getVersion());
		txtVersionLastest.setText(terminal.getLatestVersion());
		
		btnBack.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);
		
	}
	
	//升级进度定时器
	private void timerUpdate(){
		
		// Runs on the Timer's own thread, so it only posts a message and leaves the view changes
		// to the handler.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MessageInfo.UPDATE_DELAY);
				//进度+=1
			}
		};
		timer = new Timer();
		// First tick after 8 seconds, then every 8 seconds until cancelled.
		timer.schedule(timerTask, 8000, 8000);
		// Reset happens well before the first tick 8 seconds later, so the count starts from 0.
		totalCount = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.btn_update:
			// The button stays hidden while the upgrade runs; each failure path in onFailed and
			// onSuccess shows it again.
			btnUpdate.setVisibility(View.GONE);
			rlProgress.setVisibility(View.VISIBLE);
			txtProgress.setText("完成度：0%");
			progressUpdate.setProgress(0);
			upgradeDevVersion(REQUEST_UPGRADEDEVVERSION);
			break;

		default:
			break;
		}
	}
	/****************************** 设备升级 ******************************/
	// 请求设备升级
	private void upgradeDevVersion(int requestId) {
		JSONObject jsonParams;
		try {
			// Every parameter is wrapped as an object holding value and type, and the whole set
			// goes under upgradeDevVersionReq.
			jsonParams = new JSONObject();
			JSONObject jsonAccount = new JSONObject();
			jsonAccount.put("value", Windows.account);
			jsonAccount.put("type", "string");

			JSONObject jsonLoginSession = new JSONObject();
			jsonLoginSession.put("value", Windows.loginSession);
			jsonLoginSession.put("type", "string");
			
			JSONObject jsonDevID = new JSONObject();
			jsonDevID.put("value", terminal.getDevID());
			jsonDevID.put("type", "string");
			
			JSONObject jsonTerminalListReq = new JSONObject();
			jsonTerminalListReq.put("Account", jsonAccount);
			jsonTerminalListReq.put("LoginSession", jsonLoginSession);
			jsonTerminalListReq.put("DevID", jsonDevID);
			
			jsonParams.put("upgradeDevVersionReq", jsonTerminalListReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (task != null) {
			// Cancelling the old task keeps a stale reply from driving the screen after a newer
			// request starts.
			task.cancel(true);
		}

		CustomProgress.show(mActivity, "正在加载", false, null);
		// Results come back through onSuccess or onFailed with the method name
		// "upgradeDevVersion".
		task = new SoapTask("upgradeDevVersion", this, requestId);
		task.execute("upgradeDevVersion", jsonParams.toString());
	}
	
	//获取设备的最新信息
	private void getTerminalDeviceListCar(int requestId) {
		JSONObject jsonParams;
		try {
			jsonParams = new JSONObject();
			JSONObject jsonAccount = new JSONObject();
			jsonAccount.put("value", Windows.account);
			jsonAccount.put("type", "string");

			JSONObject jsonLoginSession = new JSONObject();
			jsonLoginSession.put("value", Windows.loginSession);
			jsonLoginSession.put("type", "string");
			
			JSONObject jsonPageSize = new JSONObject();
			jsonPageSize.put("value", Windows.pageSize);
			jsonPageSize.put("type", "int");
			
			JSONObject jsonCurrPage = new JSONObject();
			// Asks for page 1 of Windows.pageSize entries, filtered by this device's name and
			// sorted descending.
			jsonCurrPage.put("value", 1);
			jsonCurrPage.put("type", "int");
			
			JSONObject jsonOrderFlag = new JSONObject();
			jsonOrderFlag.put("value", "1");
			jsonOrderFlag.put("type", "string");
		
			JSONObject jsonDevName = new JSONObject();
			jsonDevName.put("value", terminal.getDevName());
			jsonDevName.put("type", "string");
		
			JSONObject jsonSortFlag = new JSONObject();
			jsonSortFlag.put("value", "desc");
			jsonSortFlag.put("type", "string");
			
			JSONObject jsonterminalListReq = new JSONObject();
			jsonterminalListReq.put("Account", jsonAccount);
			jsonterminalListReq.put("LoginSession", jsonLoginSession);
			jsonterminalListReq.put("PageSize", jsonPageSize);
			jsonterminalListReq.put("CurrPage", jsonCurrPage);
			jsonterminalListReq.put("OrderFlag", jsonOrderFlag);
			jsonterminalListReq.put("DevName", jsonDevName);
			jsonterminalListReq.put("SortFlag", jsonSortFlag);
			
			jsonParams.put("terminalListReq", jsonterminalListReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (task != null) {
			task.cancel(true);
		}

		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("terminalList", this, requestId);
		task.execute("terminalList", jsonParams.toString());
	}
/******************************解析json******************************/
	// 解析json
	private void parseTerminlistJson(JSONObject json) {

		try {
			// The server may send Terminal as an array or as a single object; getJSONArray throws
			// for a single object, and the catch then reads it with getJSONObject.
			JSONArray terminalArray = json.getJSONObject("TerminalAll").getJSONArray("Terminal");

			for (int n = 0; n < terminalArray.length(); n++) {
				JSONObject terminaljson = terminalArray.getJSONObject(n);

				parseTerminalMode(terminaljson);
			}
		} catch (Exception e) {
			try {
				JSONObject terminaljson = json.getJSONObject("TerminalAll").getJSONObject("Terminal");
				parseTerminalMode(terminaljson);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

	}

	//解析设备信息
	private void parseTerminalMode(JSONObject terminaljson) {
		try {
			Terminal terminal = new Terminal();
			// optString gives an empty string for a missing key, so the DevID and Version
			// comparisons in onSuccess never see null from these fields.
			terminal.setDevID(terminaljson.optString("DevID"));
			terminal.setDevName(terminaljson.optString("DevName"));
			terminal.setLatestVersion(terminaljson.optString("LatestVersion"));
			terminal.setVersion(terminaljson.optString("Version"));
			terminalList.add(terminal);
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailed(String result, String methodName, int requestId) {
		// Hidden first for every method, since both requests show the same loading dialog.
		CustomProgress.hideProgressDialog();
		// An upgrade or device list failure restores the update button; for other methods only
		// the loading dialog is hidden.
		if (methodName.equals("upgradeDevVersion") || methodName.equals("terminalList")) {
			this.showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
			btnUpdate.setVisibility(View.VISIBLE);
			rlProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int requestId) {
		try {
			// A missing Body or result object throws JSONException, which the catch at the end
			// handles as a failure.
			JSONObject jsonBody = json.getJSONObject("Body");

			if (methodName.equals("upgradeDevVersion")) {
				CustomProgress.hideProgressDialog();
				JSONObject jsonUpgradeDevVersionRes = jsonBody.getJSONObject("upgradeDevVersionRes");
				// 0 means the upgrade started, 2 or 11 mean the session is no longer valid, and
				// any other code restores the update button.
				int result = jsonUpgradeDevVersionRes.getInt("Result");
				if (result == 0) {
					// The loading dialog is gone, but the progress panel stays on screen while the
					// timer counts.
					timerUpdate();//0 设备升级中
				} else if (result == 2||result == 11) {
					reLogin();
				} else {
					this.showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
					btnUpdate.setVisibility(View.VISIBLE);
					rlProgress.setVisibility(View.GONE);
					return;
				}
			} else if (methodName.equals("terminalList")) {
				CustomProgress.hideProgressDialog();
				JSONObject jsonRegRes = jsonBody.getJSONObject("terminalListRes");
				
				int result = jsonRegRes.getInt("Result");
				if (result == 0) {// 数据获取成功
					parseTerminlistJson(jsonRegRes);
					
					// Success needs an entry with the same DevID whose Version equals the intent's
					// LatestVersion; for example, with LatestVersion "1.1" and the list reporting
					// Version "1.1" the match passes, while "1.0" falls through to the failure
					// toast.
					for(int i =0 ;i<terminalList.size();i++){
						if(terminalList.get(i).getDevID().equals(terminal.getDevID())){
							if(terminalList.get(i).getVersion().equals(terminal.getLatestVersion())){
								rlSuccessBefore.setVisibility(View.GONE);
								rlSuccessAfter.setVisibility(View.VISIBLE);
								txtVersion.setText(terminal.getLatestVersion());
								
								// Updates the local terminal and stores it in Windows.terminal
								// before the screen closes.
								terminal.setVersion(terminal.getLatestVersion());
								Windows.terminal = terminal;
								
								// Leaves the success panel visible for 2000 ms, then closes with
								// the same animation as the back button.
								handler.postDelayed(new Runnable(){
									@Override
									public void run() {
										finish();
										overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
									}
								}, 2000);// 2秒后关闭
								return;
							}
						}
						
					}
					// Reached when no entry matches by DevID and version, even though the list
					// request itself succeeded.
					this.showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
					btnUpdate.setVisibility(View.VISIBLE);
					rlProgress.setVisibility(View.GONE);
				} else if (result == 2||result == 11) {// 账号已在其他手机或平板上登陆
					reLogin();
				} else {
					this.showToast("设备升级失败，请重新尝试", Toast.LENGTH_SHORT);
					btnUpdate.setVisibility(View.VISIBLE);
					rlProgress.setVisibility(View.GONE);
					return;
				}
			}
			

		} catch (Exception e) {
			// Any parse error in either reply ends up here and resets the screen so the user can
			// try again.
			CustomProgress.hideProgressDialog();
			this.showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
			btnUpdate.setVisibility(View.VISIBLE);
			rlProgress.setVisibility(View.GONE);
		}
	}

	// 请求失败重新进行重登
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
			@Override
			public void confirmCallback() {
				// 点击确定
				// 从新登陆
				CustomProgress.show(mActivity, "正在登录", false, null);
				// WsUtil.reLogin runs off the main thread; its result comes back through the
				// handler as message CAMERAVERSION_LOGIN.
				new Thread() {
					// WsUtil.reLogin runs here off the main thread; only the handler touches the
					// views.
					public void run() {
						super.run();
						// 调用登录接口
						int result = WsUtil.reLogin();
						Message msg = handler.obtainMessage();
						msg.what = MessageInfo.CAMERAVERSION_LOGIN;
						msg.obj = result;
						handler.sendMessage(msg);
					};
				}.start();
			}

			@Override
			public void cancelCallback() {
				// 点击取消什么也不做

			}
		});
	}	
	@Override
	public void onBackPressed() {
		// Back closes the screen with the same animation as the back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so no UPDATE_DELAY messages are posted once the activity is destroyed.
		if(timer!=null)
			timer.cancel();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_camera_version, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without doing anything.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
