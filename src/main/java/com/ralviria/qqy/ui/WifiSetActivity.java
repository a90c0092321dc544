/*
 * Lets the user set the security type and password of one WiFi network on a terminal, then sends
 * that setting to a web service. The terminal and network arrive as intent extras. Pressing the
 * set button builds a JSON request and runs it on a SoapTask, with this activity as the listener.
 * onSuccess reads the reply's Result code and either shows an alert that closes the screen or asks
 * the user to log in again. That re-login runs on a worker thread and reports back through the
 * Handler.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Wifissid;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiSetActivity extends BasicActivity implements SoapTaskListener, View.OnClickListener {

	private WifiSetActivity mActivity;
	private Terminal terminal;
	private Wifissid wifissid;
	private List<String> securityList = new ArrayList<String>();

	private ImageButton btnBack;
	private TextView txtWifiName;
	private Spinner spSecurity;
	private EditText editPass;
	private Button btnWifiSet;

	private SoapTask task;
	private ArrayAdapter<String> securityAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_set);
		// initValue must run before initView, because initView reads wifissid and fills the
		// spinner from securityList; the Handler is created here on the main thread, so it is
		// bound to the main Looper.
		initValue();
		initHandler();
		initView();
	}

	private void initValue() {
		mActivity = this;
		// Both extras are read without null checks, so the starting intent must carry a Terminal
		// under "terminal" and a Wifissid under "wifissid".
		terminal = (Terminal) getIntent().getExtras().get("terminal");
		wifissid = (Wifissid) getIntent().getExtras().get("wifissid");
		// The order of these six entries is significant: a spinner position is sent as the
		// Security code and the stored security is used as a position, so position 0 is the
		// no-security entry and position 4 is WPA2-PSK.
		securityList.add("无");
		securityList.add("WEP");
		securityList.add("WPA-PSK");
		securityList.add("WPA-PSK /WPA2-PSK");
		securityList.add("WPA2-PSK");
		securityList.add("其它");
	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageInfo.WIFISET_LOGIN:
					CustomProgress.hideProgressDialog();
					// msg.obj holds the int from WsUtil.reLogin; 0 keeps the user on this screen,
					// and any other value opens LoginActivity and closes this one.
					int resultLogin = (Integer) msg.obj;
					if (resultLogin == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(WifiSetActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		txtWifiName = (TextView) findViewById(R.id.txt_wifiName);
		spSecurity = (Spinner) findViewById(R.id.sp_security);
		editPass = (EditText) findViewById(R.id.edit_wifiPass);
		btnWifiSet = (Button) findViewById(R.id.btn_wifiSet);

		txtWifiName.setText(wifissid.getSsid());
		btnWifiSet.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		securityAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, securityList);
		spSecurity.setAdapter(securityAdapter);
		// The network's security value is used directly as a spinner position, so it is expected
		// to lie between 0 and 5 to match securityList.
		spSecurity.setSelection(wifissid.getSecurity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;

		case R.id.btn_wifiSet:
			// The password is trimmed, so unless no security is selected, input of only spaces is
			// rejected; the trimmed value is also what gets sent.
			if (spSecurity.getSelectedItemPosition() != 0
					&& editPass.getText().toString().trim().equals("")) {
				showToast("请输入WIFI密码", Toast.LENGTH_SHORT);
			} else {
				setWifiHX(REQUEST_SETWIFIHX);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The request id given to SoapTask; onSuccess tells replies apart by function name, not by
	 * this id.
	 */
	private final int REQUEST_SETWIFIHX = 0;

	/**
	 * Each parameter is wrapped as an object with a value and a type, and all six go under
	 * setWifiHXReq; for example, spinner position 2 gives Security as {"value":2,"type":"int"}.
	 */
	private void setWifiHX(int requestId) {
		JSONObject param = null;
		try {
			param = new JSONObject();

			JSONObject accountsub = new JSONObject();
			accountsub.put("value", Windows.account);
			accountsub.put("type", "string");

			JSONObject loginsessionsub = new JSONObject();
			loginsessionsub.put("value", Windows.loginSession);
			loginsessionsub.put("type", "string");

			JSONObject devIDsub = new JSONObject();
			devIDsub.put("value", terminal.getDevID());
			devIDsub.put("type", "string");

			JSONObject SSIDsub = new JSONObject();
			SSIDsub.put("value", wifissid.getSsid());
			SSIDsub.put("type", "string");

			JSONObject Securitysub = new JSONObject();
			Securitysub.put("value", spSecurity.getSelectedItemPosition());
			Securitysub.put("type", "int");

			JSONObject Passwordsub = new JSONObject();
			Passwordsub.put("value", editPass.getText().toString().trim());
			Passwordsub.put("type", "string");

			JSONObject getTerminalListReq = new JSONObject();
			getTerminalListReq.put("Account", accountsub);
			getTerminalListReq.put("LoginSession", loginsessionsub);
			getTerminalListReq.put("DevID", devIDsub);
			getTerminalListReq.put("SSID", SSIDsub);
			getTerminalListReq.put("Security", Securitysub);
			getTerminalListReq.put("Password", Passwordsub);

			param.put("setWifiHXReq", getTerminalListReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// A still-running earlier task is cancelled before a new one starts, so repeated taps
		// leave only the newest request in the task field.
		if (task != null)
			task.cancel(true);
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setWifiHX", this, requestId);
		task.execute("setWifiHX", param.toString());
	}

	@Override
	public void onFailed(String strErrorMessage, String gongnengName,
			int requestId) {
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(JSONObject jsonObject, String gongnengName,
			int requestId) {
		try {
			JSONObject body = jsonObject.getJSONObject("Body");
			if (gongnengName.equals("setWifiHX")) {
				CustomProgress.hideProgressDialog();
				JSONObject getTerminalListRes = body.getJSONObject("setWifiHXRes");
				// Result 0 reports the setting as done, 2 and 11 lead to the re-login prompt, and
				// any other value, e.g. 5, shows the alert asking the user to refresh the WiFi
				// list.
				int result = getTerminalListRes.getInt("Result");
				if (result == 0) {
					successSet("设置成功！");

				} else if (result == 2 || result == 11) {
					reLogin();

				} else {
					successSet("命令已下发成功，请刷新WIFI列表查看！");
				}
			}
		} catch (Exception e) {
			// A reply without Body, setWifiHXRes or an int Result ends up here and is reported
			// like a failure.
			showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
			CustomProgress.hideProgressDialog();
		}
	}

	/**
	 * Shows a single-button alert with the given text; confirming it closes the activity with the
	 * same transition as the back button.
	 */
	private void successSet(String str) {
		ConfirmUtil.shortAlertSingle(mActivity, false, null, str,
				new AlertCallback() {
					@Override
					public void confirmCallback() {
						finish();
						overridePendingTransition(R.anim.hcy_in,
								R.anim.hcy_out);
					}

					@Override
					public void cancelCallback() {
					}
				});
	}

	/**
	 * On confirm, a progress dialog is shown and WsUtil.reLogin runs on a new thread; its result
	 * is posted to handler, so the UI reaction runs on the main thread.
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录", false, null);
						new Thread() {
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								Message message = handler.obtainMessage();
								message.what = MessageInfo.WIFISET_LOGIN;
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
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_wifi_set, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
