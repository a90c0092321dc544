/*
 * Shows the signed-in account and lets the user go back, open the password change screen, or
 * switch message push on or off. A toggle builds a SOAP request from the session fields in Windows
 * and runs it in a SoapTask, and the activity receives the reply through onSuccess or onFailed.
 * The switch image, isPushOpen and the shared Windows.pushFlag change only after the server
 * returns Result 0, so the screen and the global flag move together. Result 2 or 11 leads to a
 * re-login prompt. Its background thread posts the outcome back to the main thread through
 * handler.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import org.json.JSONObject;

public class MyInfoActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener{
	/**
	 * Holds this activity as a Context for the anonymous callbacks, where this would mean the
	 * inner object.
	 */
	private MyInfoActivity mActivity;
	private Handler handler;
	private ImageButton btn_back,btn_msgSet;
	private RelativeLayout rl_modPassword;
	private TextView txt_account;
	/**
	 * Keeps the latest request so that a new toggle can cancel one that is still running.
	 */
	private SoapTask task;
	private final int SETMSGPUSHFLAGREQ=0;
	/**
	 * Mirrors the switch image and holds the state from before a request. Only initView and a
	 * successful reply change it.
	 */
	private boolean isPushOpen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		// Runs before initView and before any click, so mActivity and handler exist before a reply
		// or the re-login thread uses them.
		initValue();
		initHandler();
		initView();
	}

	private void initValue() {
		mActivity=this;
	}
	
	/**
	 * 控件初始化
	 */
	private void initView() {
		btn_back=(ImageButton) this.findViewById(R.id.btn_back);
		txt_account=(TextView) this.findViewById(R.id.txt_account);
		rl_modPassword=(RelativeLayout) this.findViewById(R.id.rl_modPassword);
		btn_msgSet=(ImageButton) this.findViewById(R.id.btn_msgSet);
		btn_back.setOnClickListener(this);
		rl_modPassword.setOnClickListener(this);
		btn_msgSet.setOnClickListener(this);
		txt_account.setText(Windows.account);
		// pushFlag holds the nine notification flags; the switch is on while any of them is "1".
		// pushFlag must not be null here, or contains throws.
		if(Windows.pushFlag.contains("1")){
			btn_msgSet.setBackgroundResource(R.drawable.switch_on);
			isPushOpen=true;
		}else{
			btn_msgSet.setBackgroundResource(R.drawable.switch_off);
			isPushOpen=false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.rl_modPassword:
			Intent intentModPass = new Intent(this,
					ModPasswordActivity.class);
			startActivity(intentModPass);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_msgSet:
			// Sends the opposite of the current state: when push is on it sends nine zeros,
			// otherwise nine ones. isPushOpen is left alone until the server confirms.
			if(isPushOpen){
				setMsgPushFlag("000000000", SETMSGPUSHFLAGREQ);
			}else{
				setMsgPushFlag("111111111", SETMSGPUSHFLAGREQ);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置推送
	 */
	private void setMsgPushFlag(String msgPushFlag,int requestId){
		// Each parameter is wrapped as a value with type "string" under setMsgPushFlagReq, and
		// ClientType is fixed to "1".
		JSONObject params = new JSONObject();
		try{
			JSONObject account=new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");
			JSONObject loginSession=new JSONObject();
			loginSession.put("value", Windows.loginSession);
			loginSession.put("type", "string");
			JSONObject clientType=new JSONObject();
			clientType.put("value", "1");
			clientType.put("type", "string");
			JSONObject productType=new JSONObject();
			productType.put("value", Windows.productType);
			productType.put("type", "string");
			JSONObject msgPushFlagParam=new JSONObject();
			msgPushFlagParam.put("value", msgPushFlag);
			msgPushFlagParam.put("type", "string");
			
			JSONObject setMsgPushFlagReq=new JSONObject();
			setMsgPushFlagReq.put("Account", account);
			setMsgPushFlagReq.put("LoginSession", loginSession);
			setMsgPushFlagReq.put("ClientType", clientType);
			setMsgPushFlagReq.put("ProductType", productType);
			setMsgPushFlagReq.put("MsgPushFlag", msgPushFlagParam);
			params.put("setMsgPushFlagReq", setMsgPushFlagReq);
		}catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The old task is dropped first, since each successful reply inverts isPushOpen and two
		// replies would undo each other.
		if(task!=null)
			task.cancel(true);
		// The dialog is not cancellable. onFailed hides it, as do onSuccess for setMsgPushFlag and
		// a parse error in onSuccess.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("setMsgPushFlag", this, requestId);
		task.execute("setMsgPushFlag",params.toString());
	}

	@Override
	public void onFailed(String msg, String methodName, int requestId) {
		// Any transport failure only shows the generic message and leaves the switch as it was.
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(JSONObject data, String methodName, int requestId) {
		try{
			// The result is read from Body.setMsgPushFlagRes.Result, and a missing key throws into
			// the catch below.
			JSONObject json=data.getJSONObject("Body");
			if (methodName.equals("setMsgPushFlag")) {
				CustomProgress.hideProgressDialog();
				int result = json.getJSONObject("setMsgPushFlagRes").getInt("Result");
				// The branch depends on the old state. For example, if isPushOpen was false,
				// pushFlag becomes "111111111", the image turns on and isPushOpen becomes true.
				if(result==0){
					if(!isPushOpen){
						showToast("消息推送已开启！", Toast.LENGTH_SHORT);
						Windows.pushFlag="111111111";
						btn_msgSet.setBackgroundResource(R.drawable.switch_on);
						isPushOpen=true;
					}else{
						showToast("消息推送已关闭！", Toast.LENGTH_SHORT);
						Windows.pushFlag="000000000";
						btn_msgSet.setBackgroundResource(R.drawable.switch_off);
						isPushOpen=false;
					}
				}else if(result==2||result==11){
					reLogin();
				}else{
					showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
				}
			}
		}catch(Exception e){
			CustomProgress.hideProgressDialog();
			showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
		}
	}
	
	private void initHandler(){
		// The Handler is created on the main thread, so its Toasts and startActivity run there
		// even when the re-login thread sends the message.
		handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {// 不同的消息调用不同的处理
				case MessageInfo.MYINFO_LOGIN:// 多用户登录
					CustomProgress.hideProgressDialog();
					// msg.obj is the boxed int from WsUtil.reLogin. Any value other than 0 opens
					// LoginActivity without finishing this screen.
					int result=(Integer)msg.obj;
					if(result==0){
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(mActivity,LoginActivity.class);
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
	
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false,
				"提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录",
								false, null);
						// The network re-login runs off the main thread, and its result comes back
						// only through handler.
						new Thread(){
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								Message message=handler.obtainMessage();
								message.what=MessageInfo.MYINFO_LOGIN;
								message.obj=result;
								handler.sendMessage(message);
							};
						}.start();
					}

					// Cancelling does nothing, so the switch keeps its old state.
					@Override
					public void cancelCallback() {
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		// The back key leaves the same way as btn_back, with the same exit animation.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_info, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
