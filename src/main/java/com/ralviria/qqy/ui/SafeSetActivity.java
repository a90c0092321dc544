/*
 * Alert settings for one camera. The screen shows whether SMS alarms are on, opens the timed
 * policy list and the SMS alarm screen, and lists the camera's alarm inputs. The terminal passed
 * in the intent lacks its DIDO list, so onCreate sends a terminal request. onSuccess stores the
 * returned list on the terminal before initDido builds one row per input. When the SMS alarm
 * screen returns an updated terminal, it replaces the current one and the status text is
 * refreshed.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 警戒设置：安防定时策略、短信告警，以及摄像机支持的报警输入（防区）
 */
public class SafeSetActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener {
	/**
	 * Request code for AlarmNotifySetActivity, matched in onActivityResult.
	 */
	private static final int ALARMNOTIFYSET = 0;

	private ImageButton btn_back;
	private RelativeLayout rl_alarm_policy, rl_alarm_notify;
	private TextView txt_notify_state;
	private LinearLayout ll_dido;
	private Terminal terminal;
	/**
	 * Filled by initDido from the reply, then rendered into ll_dido.
	 */
	private List<Dido> didoList = new ArrayList<Dido>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_set);
		terminal = (Terminal) getIntent().getExtras().get("terminal");
		initView();
		queryTerminal();
	}

	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		rl_alarm_policy = (RelativeLayout) findViewById(R.id.rl_alarm_policy);
		rl_alarm_notify = (RelativeLayout) findViewById(R.id.rl_alarm_notify);
		txt_notify_state = (TextView) findViewById(R.id.txt_notify_state);
		ll_dido = (LinearLayout) findViewById(R.id.ll_dido);
		btn_back.setOnClickListener(this);
		rl_alarm_policy.setOnClickListener(this);
		rl_alarm_notify.setOnClickListener(this);
		showNotifyState();
	}

	// 短信告警状态：DevMsFlag "1" 为关闭
	private void showNotifyState() {
		// Putting the constant first avoids a null check; any value other than "1", including
		// null, shows the alarm as on.
		if ("1".equals(terminal.getDevMsFlag())) {
			txt_notify_state.setText("已关闭");
		} else {
			txt_notify_state.setText("已开启");
		}
	}

	/** dIDOList 不随 Intent 传递，用 terminal 请求重新获取该摄像机 */
	private void queryTerminal() {
		JSONObject params = new JSONObject();
		try {
			JSONObject Account = new JSONObject();
			Account.put("value", Windows.account);
			Account.put("type", "string");
			JSONObject LoginSession = new JSONObject();
			LoginSession.put("value", Windows.loginSession);
			LoginSession.put("type", "string");
			JSONObject Devid = new JSONObject();
			Devid.put("value", terminal.getDevID());
			Devid.put("type", "string");
			JSONObject terminalReq = new JSONObject();
			terminalReq.put("Account", Account);
			terminalReq.put("LoginSession", LoginSession);
			terminalReq.put("Devid", Devid);
			params.put("terminalReq", terminalReq);
		} catch (Exception e) {
			// If the request cannot be built, the method returns silently and no rows appear.
			return;
		}
		// Index 0 is not read back in onSuccess or onFailed.
		new SoapTask("terminal", this, 0).execute("terminal", params.toString());
	}

	@Override
	public void onSuccess(JSONObject json, String method, int id) {
		try {
			JSONObject data = json.getJSONObject("Body").getJSONObject("terminalRes");
			if (data.getInt("Result") == 0) {
				// optJSONObject gives null when the reply has no DIDOList; initDido then adds no
				// rows.
				terminal.setdIDOList(data.getJSONObject("Terminal").optJSONObject("DIDOList"));
				initDido();
				return;
			}
		} catch (Exception e) {
		}
		// Reached by a non-zero result or by any exception from parsing or from initDido, and
		// shows the generic message.
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
	}

	@Override
	public void onFailed(String response, String method, int id) {
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
	}

	/**
	 * 防区：DIDOList 中每个 DIDO（一个时为对象，多个时为数组）的 dIDO 防区编号、
	 * dIDOType 防区类型 1:动测 2:红外 3:手动打点 4:设备报警
	 */
	private void initDido() throws Exception {
		String[] names = { "动测", "红外", "手动打点", "设备报警" };
		JSONObject list = terminal.getdIDOList();
		// A single DIDO arrives as an object and several as an array. optJSONArray returns null
		// for the object case, which is then wrapped into a one-item array. A null list gives an
		// empty array, so nothing is added.
		JSONArray items = list == null ? new JSONArray() : list.optJSONArray("DIDO");
		if (items == null) {
			items = new JSONArray().put(list.getJSONObject("DIDO"));
		}
		for (int i = 0; i < items.length(); i++) {
			Dido dido = new Dido();
			dido.setDidoNo(items.getJSONObject(i).getInt("dIDO"));
			dido.setDidoType(items.getJSONObject(i).getString("dIDOType"));
			// dIDOType is 1-based: type "2" picks names[1], 红外.
			dido.setDidoName(names[Integer.parseInt(dido.getDidoType()) - 1]);
			didoList.add(dido);
		}
		for (int i = 0; i < didoList.size(); i++) {
			// Inflating against ll_dido without attaching applies the container's layout params;
			// addView below attaches the row.
			TextView txt_dido = (TextView) getLayoutInflater().inflate(R.layout.item_dido, ll_dido, false);
			// Each row reads as number then name, for example "3  红外".
			txt_dido.setText(didoList.get(i).getDidoNo() + "  " + didoList.get(i).getDidoName());
			ll_dido.addView(txt_dido);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.rl_alarm_policy:
			intent = new Intent(this, AlarmPolicyListActivity.class);
			intent.putExtra("terminal", terminal);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.rl_alarm_notify:
			intent = new Intent(this, AlarmNotifySetActivity.class);
			intent.putExtra("terminal", terminal);
			startActivityForResult(intent, ALARMNOTIFYSET);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 短信告警页返回修改后的 terminal
		if (requestCode == ALARMNOTIFYSET && resultCode == RESULT_OK && data != null) {
			// The returned terminal replaces the local one, so later opens of either settings
			// screen pass the updated state.
			terminal = (Terminal) data.getExtras().get("terminal");
			showNotifyState();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
