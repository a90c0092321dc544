/*
 * Shows a camera's storage card capacity and status, and lets the user format the card, through
 * SOAP calls made with SoapTask. onCreate reads the Terminal from the intent extras, binds the
 * views, then immediately sends a capacity query. onSuccess and onFailed receive the replies and
 * branch on the method name, "queryStoreCapcaity" or "format". Both requests share the single task
 * field, so starting one cancels any unfinished one. A session-expired result leads to reLogin,
 * which runs WsUtil.reLogin on a worker thread and posts its outcome back through handler.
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

import java.text.DecimalFormat;

import org.json.JSONObject;

public class StoreQueryActivity extends BasicActivity implements
		SoapTaskListener, View.OnClickListener {
	private ImageButton btnBack;
	/**
	 * Holds this activity so anonymous callbacks and the handler can use it as a Context.
	 */
	private StoreQueryActivity mActivity;
	private SoapTask task;
	/**
	 * Request IDs passed to SoapTask; the callbacks here ignore them and dispatch on the method
	 * name instead.
	 */
	private final int REQUEST_QUERYSTORE = 0;
	private final int REQUEST_FORMATSD = 1;
	private TextView txtSdspaceAreaLeft;
	private TextView txtSdspaceAreaRight;
	private ProgressBar progressSpace;
	private Button btnWarning;
	
	private RelativeLayout rlRemarkTop;//显示存储卡的状态说明的模块
	private TextView txtRemarkTop;//rlRemarkTop的文字
	
	private LinearLayout rlRemarkNocard;//设备无存储卡时显示的模块
	private LinearLayout rlSdspace;//拥有存储卡时显示的模块
	private Terminal terminal;
	 /**
	  * Used only by calcSpace for values above 1024, which always yields at least "1.00".
	  */
	 DecimalFormat    df   = new DecimalFormat("#.00");
	 private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_query);
		initValue();
		initHandler();
		initView();
		queryStoreCapcaity(REQUEST_QUERYSTORE);
	}

	private void initValue() {
		mActivity = this;
		// getExtras returns null when the intent carries no extras, so the launching screen must
		// supply a Terminal under "terminal" or this line throws.
		terminal = (Terminal) this.getIntent().getExtras().get("terminal");
	}
	
	private void initHandler() {
			// Created on the main thread in onCreate, so messages sent from the reLogin worker
			// thread are handled on the UI thread, where toasts and startActivity can run.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MessageInfo.STOREQUERY_LOGIN: // 重新登录结果
						//关闭进度
						CustomProgress.hideProgressDialog();
						
						// obj carries WsUtil.reLogin's int result; zero keeps the user on this
						// screen, and any other value sends them to LoginActivity and closes this
						// one.
						int result = (Integer) msg.obj;
						if (result == 0) {
							Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();							
						} else {		
							Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(StoreQueryActivity.this, LoginActivity.class);
							startActivity(intent);
							StoreQueryActivity.this.finish();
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
		rlRemarkTop = (RelativeLayout) findViewById(R.id.rl_remark_top);
		txtRemarkTop = (TextView) findViewById(R.id.txt_remark_top);
		rlRemarkNocard = (LinearLayout) findViewById(R.id.rl_remark_nocard);
		rlSdspace = (LinearLayout) findViewById(R.id.rl_sdspace);
		txtSdspaceAreaRight = (TextView) findViewById(R.id.txt_sdspace_area_right);
		txtSdspaceAreaLeft = (TextView) findViewById(R.id.txt_sdspace_area_left);
		progressSpace = (ProgressBar) findViewById(R.id.progress_space);
		btnWarning = (Button) findViewById(R.id.btn_warning);
		btnWarning.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onFailed(String msg, String meth, int requestID) {
		CustomProgress.hideProgressDialog();
		// Only a failed capacity query shows the closing dialog; a failed format call only has its
		// progress dialog hidden.
		if (meth.equals("queryStoreCapcaity")) {
			goBack(WebserviceURL.TimeOutMsgOther);
		}
	}

	@Override
	public void onSuccess(JSONObject json, String meth, int requestID) {
		JSONObject JsonBody;
		try {
			JsonBody = json.getJSONObject("Body");
			if (meth.equals("queryStoreCapcaity")) {
				CustomProgress.hideProgressDialog();
				JSONObject temp = JsonBody
						.getJSONObject("queryStoreCapcaityRes");
				int result = temp.getInt("Result");
				if (result >= 100 && result <= 104) {
					int usedWidth = 0;
					int freeWidth = 0;
					int space = 0;
					String videoDir = "";
					// Sizes arrive as strings and are parsed as megabyte integers; a non-numeric
					// value throws, and the outer catch then only hides the progress dialog.
					int totalSize = Integer.valueOf(temp.getString("TotalSize"));
					int freeSize = Integer.valueOf(temp.getString("FreeSize"));
					space = totalSize - freeSize;

					// 是否有存储卡
					if (terminal.getLocalStoreFlag().equals("0")) {
						videoDir = "存储卡(无存储卡)";
					} else if (terminal.getLocalStoreFlag().equals("1")) {
						videoDir = "存储卡正常";
					} else if (terminal.getLocalStoreFlag().equals("2")) {
						videoDir = "未格式化";
					} else if (terminal.getLocalStoreFlag().equals("3")) {
						videoDir = "存储卡异常";
					} else {
						videoDir = "未知";
					}

					// Avoids division by zero; with a zero total, freeWidth stays 0 and the bar
					// shows 100 percent used.
					if (totalSize == 0) {
						freeWidth = 0;
					} else {
						// Example: total 8192 and free 2048 give freeWidth 25 and usedWidth 75.
						// The float cast avoids integer division, and the cast back truncates, so
						// free 1/3 gives 33 free and 67 used.
						freeWidth = (int) ((float) freeSize / (float) totalSize * 100f);
					}
					usedWidth = 100 - freeWidth;
					txtRemarkTop.setText(videoDir);					
					if(terminal.getLocalStoreFlag().equals("0")){//没有存储卡
						rlRemarkNocard.setVisibility(View.VISIBLE);
						rlSdspace.setVisibility(View.GONE);
						rlRemarkTop.setVisibility(View.GONE);
					}else{//拥有存储卡
						rlSdspace.setVisibility(View.VISIBLE);
						rlRemarkTop.setVisibility(View.VISIBLE);
						rlRemarkNocard.setVisibility(View.GONE);
					}

					txtSdspaceAreaLeft.setText("可用"+calcSpace(freeSize));
					txtSdspaceAreaRight.setText("已用"+calcSpace(space));
					// usedWidth is a percentage from 0 to 100.
					progressSpace.setProgress(usedWidth);

 
				} else if (result == 2 || result == 11) { // session过期或无效
					reLogin();
				} else {
					goBack(WebserviceURL.TimeOutMsgOther);
				}
			} else if (meth.equals("format")) {
				CustomProgress.hideProgressDialog();
				JSONObject temp = JsonBody.getJSONObject("formatRes");
				int result = temp.getInt("Result");
				// Only a zero result counts as success; the dialog from goBack closes the screen
				// once confirmed.
				if (result == 0) {
					goBack("存储卡格式化成功！");
				}else if (result == 2 || result == 11) { // session过期或无效
					reLogin();
				} else {
					// Other format results keep the user on this screen with a toast, whereas a
					// failed capacity query leaves it.
					showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			CustomProgress.hideProgressDialog();
		}
	}
	
	/**
	 * Input is in megabytes. Values above 1024 are shown in gigabytes with two decimals, so 2560
	 * becomes "2.50G", while exactly 1024 stays "1024M".
	 */
	private String calcSpace(int totalSize) {
		if (totalSize > 1024) {
			return String.valueOf(df.format((float)totalSize /1024.0)) + "G";
		} else {
			return totalSize + "M";
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;

		case R.id.btn_warning:
			ConfirmUtil.shortAlert(mActivity, false, "温馨提示",
					"确定要格式化该摄像机的存储卡？", new AlertCallback() {
						
						@Override
						public void confirmCallback() {
							// Formatting starts only after the user confirms; cancelling does
							// nothing.
							formateSD(REQUEST_FORMATSD);
						}
						
						@Override
						public void cancelCallback() {
							
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a single-button dialog with msg and closes the screen when it is confirmed, using the
	 * same transition as Back.
	 */
	private void goBack(String msg) {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", msg,
				new AlertCallback() {
					
					@Override
					public void confirmCallback() {
						finish();
						overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
					}
					
					@Override
					public void cancelCallback() {
						
					}
				});
	}
	
	/**
	 * 重新登录操作
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！",
				new AlertCallback() {

					@Override
					public void confirmCallback() {
						//显示进度
						CustomProgress.show(mActivity, "正在登录", false, null);
						
						//使用线程操作，阻塞网络请求
						new Thread() {
							public void run() {
								super.run();
								int result = WsUtil.reLogin();
								Message message = handler.obtainMessage();
								message.what = MessageInfo.STOREQUERY_LOGIN;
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

	// 查询存储设备容量操作
	private void queryStoreCapcaity(int flag) {
		// 参数组装
		JSONObject json = new JSONObject();
		try {
			JSONObject accountParam = new JSONObject();
			// Each parameter is wrapped as a value and type pair; account and session are read
			// from static fields on Windows.
			accountParam.put("value", Windows.account);
			accountParam.put("type", "string");
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", Windows.loginSession);
			loginSessionParam.put("type", "string");
			JSONObject devIDParam = new JSONObject();
			devIDParam.put("value", terminal.getDevID());
			devIDParam.put("type", "string");

			JSONObject queryStoreCapcaityReq = new JSONObject();
			queryStoreCapcaityReq.put("Account", accountParam);
			queryStoreCapcaityReq.put("LoginSession", loginSessionParam);
			queryStoreCapcaityReq.put("DevID", devIDParam);

			// The top-level key names the request. The method name and this JSON string become the
			// two arguments that SoapTask is executed with.
			json.put("queryStoreCapcaityReq", queryStoreCapcaityReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 执行查询操作，特别的，要关闭之前未完成的查询操作
		if (task != null) {
			// Cancels any earlier unfinished request, so task refers only to the one about to
			// start.
			task.cancel(true);
		}

		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("queryStoreCapcaity", this, flag);
		task.execute(new String[] { "queryStoreCapcaity", json.toString() });
	}

	// 格式化SD卡操作
	private void formateSD(int flag) {
		// 参数组装
		JSONObject json = new JSONObject();
		try {
			JSONObject accountParam = new JSONObject();
			accountParam.put("value", Windows.account);
			accountParam.put("type", "string");
			JSONObject loginSessionParam = new JSONObject();
			loginSessionParam.put("value", Windows.loginSession);
			loginSessionParam.put("type", "string");
			JSONObject devIDParam = new JSONObject();
			devIDParam.put("value", terminal.getDevID());
			devIDParam.put("type", "string");

			JSONObject queryStoreCapcaityReq = new JSONObject();
			queryStoreCapcaityReq.put("Account", accountParam);
			queryStoreCapcaityReq.put("LoginSession", loginSessionParam);
			queryStoreCapcaityReq.put("DevID", devIDParam);

			// Sends the same parameters as the capacity query, wrapped under "formatReq" for the
			// "format" method.
			json.put("formatReq", queryStoreCapcaityReq);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// 执行格式化操作，特别的，要关闭之前未完成的操作
		if (task != null) {
			task.cancel(true);
		}

		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("format", this, flag);
		task.execute(new String[] { "format", json.toString() });
	}
 
	@Override
	public void onBackPressed() {
		// Back leaves directly here, with no confirmation prompt.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_store_query, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
