/*
 * Runs a password-reset screen that first requests an SMS verification code for the entered
 * account and then submits a new password together with that code. Both requests go through
 * SoapTask, and this activity receives the results in onSuccess or onFailed, which pick the branch
 * by method name. A main-thread Handler is shared by the one-second countdown timer and the
 * background re-login thread, so the UI is only updated from the main thread. The countdown state
 * (timer, count) lives in fields and is stopped either when it reaches zero or in onDestroy.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.CheckInputUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener{

	/**
	 * Created in initHandler on the main thread; timer ticks, the re-login thread and the delayed
	 * finish all post through it.
	 */
	private Handler handler;
	private String account;
	/**
	 * Passed to SoapTask as the request code; callbacks below branch on the method name rather
	 * than on this value.
	 */
	private static final int RESETPASS = 0;
	private ImageButton btnBack;
	private SoapTask soapTask;
	private EditText editAccountResetPass,editPassFirst,editPassAgain,editPasskey;
	private Button btnPasskey,btnResetPass;
	private static final int GET_PASSKEY = 1;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before the code button is re-enabled; 0 means no countdown is running.
	 */
	private int count = 0;
	private LinearLayout successBeforeRl,successAfterRl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// initValue must run before initView, which pre-fills the account field from the value it
		// reads.
		initValue();
		initHandler();
		initView();
	}

	private void initValue() {
		// 获取传递来的账号
		Bundle extras = getIntent().getExtras();
		// A missing key yields "" rather than null, so initView then leaves the field empty.
		account = extras.getString("account", "");
	}
	
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		editAccountResetPass =(EditText) findViewById(R.id.edit_account_resetpass);
		editPassFirst =(EditText) findViewById(R.id.edit_pass_first);
		editPassAgain =(EditText) findViewById(R.id.edit_pass_again);
		editPasskey =(EditText) findViewById(R.id.edit_passkey);
		btnPasskey = (Button) findViewById(R.id.btn_passkey);
		btnResetPass = (Button) findViewById(R.id.btn_resetpass);
		successBeforeRl = (LinearLayout) findViewById(R.id.success_before_rl);
		successAfterRl = (LinearLayout) findViewById(R.id.success_after_rl);
		
		//判断变量是否为null或空，并相应设置！
		if (account!=null&&!account.equals("")) {
			editAccountResetPass.setText(account);
		}
		
		btnBack.setOnClickListener(this);
		btnPasskey.setOnClickListener(this);
		btnResetPass.setOnClickListener(this);
		
	}
	
	
	private void initHandler() {
		// Both message codes are sent only from inside this class: CODE_DELAY by the countdown
		// TimerTask and RESETPASS_LOGIN by the re-login thread. The senders and these cases must keep the
		// same numbers.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageInfo.RESETPASS_LOGIN:
					//登录
					CustomProgress.hideProgressDialog();
					// reLogin's int result is boxed into msg.obj by the re-login thread, so this
					// unboxing relies on that sender.
					int result = (Integer) msg.obj;
					// Any non-zero re-login result sends the user to LoginActivity and closes this
					// screen; only 0 stays here.
					if (result == 0) {
						showToast("登录成功", Toast.LENGTH_SHORT);
					}else {
						Intent i = new Intent(ResetPasswordActivity.this,LoginActivity.class);
						startActivity(i);
						finish();
					}
					break;
				case MessageInfo.CODE_DELAY:
					//每秒执行一次，更新倒计时并把count--
					count--;
					// Example: timerGetCode sets count to 60, the first tick after one second
					// makes it 59, and the 60th tick makes it 0 and restores the button.
					if (count>0) {
						btnPasskey.setText(count+"s后重新获取");
					}else{
						// The countdown ends here, or when the screen is destroyed. Until then the
						// Timer thread keeps posting a tick every second.
						if (timer!=null) {
							timer.cancel();
						}
						btnPasskey.setEnabled(true);
						btnPasskey.setBackgroundResource(R.drawable.shape_btn_normal);
						btnPasskey.setText("获取验证码");
						// Reset so that a later timerGetCode call starts cleanly from 60.
						count = 0;
					}
					
					break;

				default :
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	@Override
	public void onFailed(String msg, String methodName, int request) {
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
		if (methodName.equals("resetPassword")) {
			editPassFirst.setText("");
			editPassAgain.setText("");
			editPasskey.setText("");
		}
	}

	@Override
	public void onSuccess(JSONObject json, String methodName, int request) {
		CustomProgress.hideProgressDialog();
		try {
			JSONObject jsonBody = json.getJSONObject("Body");
			// Expected shape: Body.getTelPasswordRes.Result, with TargetMobile read only when
			// Result is 0.
			if (methodName.equals("getTelPassword")) {
				JSONObject jsonRes=jsonBody.getJSONObject("getTelPasswordRes");
				int result = jsonRes.getInt("Result");
				if (result==0) {
					String mobile = jsonRes.getString("TargetMobile");
					ConfirmUtil.shortAlertSingle(ResetPasswordActivity.this, false,
							"提示", "验证码已经发送到号码为"+mobile+"的手机上，请您查收！",new AlertCallback() {

						@Override
						public void confirmCallback() {
							//设置按钮不可用，开始倒计时
							btnPasskey.setEnabled(false);
							btnPasskey.setBackgroundResource(R.drawable.shape_btn_normal_grey);
							// The countdown starts only after the user confirms the alert, not
							// when the code is sent.
							timerGetCode();
						}

						@Override
						public void cancelCallback() {
						}
					});
				}else if (result==2) {
					showToast("短信发送失败！", Toast.LENGTH_SHORT);
				}else {
					showToast("用户名不存在！", Toast.LENGTH_SHORT);
				}
			}else if (methodName.equals("resetPassword")) {
				JSONObject jsonRes=jsonBody.getJSONObject("resetPasswordRes");
				int result = jsonRes.getInt("Result");
				if (result == 0) {
					// Stores the new password in the shared Windows model only after the server
					// reports success.
					Windows.password = editPassFirst.getText().toString().trim();
					
					successBeforeRl.setVisibility(View.GONE);
					successAfterRl.setVisibility(View.VISIBLE);

					// Shows the success layout for 2000 ms and then closes the screen with the
					// same animation as the back button.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
							overridePendingTransition(R.anim.hcy_in,
									R.anim.hcy_out);
						}
					}, 2000);
				}else if (result == 1) {
					showToast("用户名不存在！", Toast.LENGTH_SHORT);
				}else if (result == 3) {
					showToast("原始密码不正确！", Toast.LENGTH_SHORT);
				}else if (result == 4||result == 2) {
					showToast("验证码不正确！", Toast.LENGTH_SHORT);
				}else if (result == 11) {
					// Result 11 asks the user to log in again; on confirm, re-login runs off the
					// main thread and returns its result through the RESETPASS_LOGIN message.
					ConfirmUtil.shortAlertSingle(this, false, "提示","您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
						@Override
						public void confirmCallback() {
							CustomProgress.show(ResetPasswordActivity.this,"正在登录", false, null);
							new Thread(){
								@Override
								public void run() {
									super.run();
									int result = WsUtil.reLogin();
									Message msg = handler.obtainMessage();
									msg.what = MessageInfo.RESETPASS_LOGIN;
									msg.obj = result;
									handler.sendMessage(msg);
								}
							}.start();
						}
						@Override
						public void cancelCallback() {
						}
					});
				}else {
					// Any other result code clears the entered passwords and code without showing
					// a message.
					editPassFirst.setText("");
					editPassAgain.setText("");
					editPasskey.setText("");
				}
			}
		} catch (JSONException e) {
			// A response missing the expected keys is treated the same as a timeout.
			e.printStackTrace();
			CustomProgress.hideProgressDialog();
			showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
		}
	}
	
	//获取验证码倒计时
	private void timerGetCode() {
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(MessageInfo.CODE_DELAY);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 1000,1000);
		// count is set after scheduling, but ticks are handled on the main thread, which is still
		// inside this call, so the first tick always sees 60.
		count = 60;//60s 倒计时
		btnPasskey.setText(count+"s后重新获取");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in,
					R.anim.hcy_out);
			break;
		case R.id.btn_passkey:
			// Only the account field is required to request a code; passwords are checked only on
			// reset.
			if (editAccountResetPass.getText().toString().trim().equals("")) {
				showToast("请输入帐号",0);
				return;
			}
			getPasswordCode(GET_PASSKEY);
			break;
		case R.id.btn_resetpass:
			
			// Clearing focus from all fields before validating the input.
			editAccountResetPass.clearFocus();
			editPassFirst.clearFocus();
			editPassAgain.clearFocus();
			editPasskey.clearFocus();
			
			if (editAccountResetPass.getText().toString().trim().equals("")) {
				showToast("请输入帐号",0);
				return;
			}
			
			if (editPassFirst.getText().toString().trim().equals("")) {
				showToast("新密码不能为空！",0);
				return;
			}
			
			// The length is measured after trim, so surrounding spaces do not count toward the 8
			// characters.
			if (editPassFirst.getText().toString().trim().length()<8) {
				showToast("密码长度不少于8个字符！",0);
				return;
			}
			
			String tempStr = editPassFirst.getText().toString().trim();
			// Each character is checked with filterStr, and the first rejected one stops the
			// submit.
			for (int i = 0; i < tempStr.length(); i++) {
				if (CheckInputUtil.filterStr(tempStr.charAt(i))) {
					showToast("密码含有非法字符，特殊字符允许包括（,.~!@#%*()?）11种特殊符号！",1);
					return;
				}
			}
			
			// These three checks run in order and share one message; any of them returning true
			// blocks the submit.
			if (CheckInputUtil.isNumber(editPassFirst.getText().toString().trim())) {
				showToast("密码必须包含数字和字母！",0);
				return;
			}
			
			if (CheckInputUtil.isChar(editPassFirst.getText().toString().trim())) {
				showToast("密码必须包含数字和字母！",0);
				return;
			}
			
			if (CheckInputUtil.isSpecialChar(editPassFirst.getText().toString().trim())) {
				showToast("密码必须包含数字和字母！",0);
				return;
			}
			
			if (editPassAgain.getText().toString().trim().equals("")) {
				showToast("第二次输入的新密码不能为空！",0);
				return;
			}
			
			// Both entries are compared after trim, so they match even if only leading or trailing
			// spaces differ.
			if (!editPassAgain.getText().toString().trim().equals(editPassFirst.getText().toString().trim())) {
				showToast("第二次输入的密码与第一次输入的密码不匹配！",0);
				return;
			}
			
			if (editPasskey.getText().toString().trim().equals("")) {
				showToast("验证码不能为空！",0);
				return;
			}
			// Reached only when every check above has passed.
			resetPassword(RESETPASS);
			break;

		default:
			break;
		}
	}
	
	//重置密码
	private void resetPassword(int request) {
		CustomProgress.show(ResetPasswordActivity.this, "正在加载", false, null);
		// Each argument is wrapped as {"value":..., "type":...} under one named request object,
		// e.g. {"resetPasswordReq":{"Account":{...},"NewPassword":{...},"SmsKey":{...}}}.
		JSONObject param = null;
		try {
			param = new JSONObject();
			//参数
			JSONObject account = new JSONObject();
			account.put("value", editAccountResetPass.getText().toString().trim());
			account.put("type", "string");
			//参数
			JSONObject newPassword = new JSONObject();
			newPassword.put("value", editPassFirst.getText().toString().trim());
			newPassword.put("type", "string");
			//参数
			JSONObject smsKey = new JSONObject();
			smsKey.put("value", editPasskey.getText().toString().trim());
			smsKey.put("type", "string");
			//参数
			JSONObject resetPasswordReq = new JSONObject();
			resetPasswordReq.put("Account", account);
			resetPasswordReq.put("NewPassword", newPassword);
			resetPasswordReq.put("SmsKey", smsKey);
			//总参数
			param.put("resetPasswordReq", resetPasswordReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The method name given to SoapTask comes back in onSuccess and onFailed, where it selects
		// the branch.
		soapTask = new SoapTask("resetPassword", this, request);
		soapTask.execute("resetPassword",param.toString());
	}
	
	//获取验证码
	private void getPasswordCode(int request) {
		CustomProgress.show(ResetPasswordActivity.this, "正在加载", false, null);
		JSONObject param = null;
		try {
			param = new JSONObject();
			//参数
			JSONObject type = new JSONObject();
			// Sent as an int-typed argument; the account field's text is sent as MobileTel.
			type.put("value", 2);
			type.put("type", "int");
			//参数
			JSONObject mobileTel = new JSONObject();
			mobileTel.put("value", editAccountResetPass.getText().toString().trim());
			mobileTel.put("type", "string");
			//参数
			JSONObject getTelPasswordReq = new JSONObject();
			getTelPasswordReq.put("MobileTel", mobileTel);
			getTelPasswordReq.put("Type", type);
			//总参数
			param.put("getTelPasswordReq", getTelPasswordReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// A new SoapTask replaces the field on each request, so a later request overwrites the
		// reference to an earlier one.
		soapTask = new SoapTask("getTelPassword", this, request);
		soapTask.execute("getTelPassword",param.toString());
	}
	
	@Override
	protected void onDestroy() {
		// Stops the Timer thread so no more ticks are posted after the screen is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Matches the back button's exit so both leave with the same transition.
		finish();
		overridePendingTransition(R.anim.hcy_in,
				R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_reset_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed with no further action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
