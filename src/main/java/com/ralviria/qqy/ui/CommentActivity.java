/*
 * Collects feedback text and a contact number and submits them as a suggestion SOAP request. The
 * submit button checks that both fields are filled, then doComments builds the request and starts
 * SoapTask; the reply reaches onSuccess or onFailed. On success the form layout is swapped for a
 * confirmation layout, and the activity closes after two seconds. Codes 2 and 11 start a re-login
 * prompt, and its background result comes back through the Handler, which initHandler must create
 * before any reply arrives.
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
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 
 * ClassName：CommentActivity
 * Description：意见反馈界面
 */
public class CommentActivity extends BasicActivity implements SoapTaskListener {

	private CommentActivity mActivity;
	private ImageButton btn_back;
	private EditText edit_comment;
	private Button btn_submit;

	/**
	 * Form container shown before submission; the next field is the confirmation container shown
	 * after a successful one.
	 */
	private LinearLayout success_before_rl;
	private LinearLayout success_after_rl;

	private EditText edit_tel;

	private SoapTask task;
	/**
	 * Request id passed to SoapTask; onSuccess does not check it.
	 */
	private final int SUGGESTION_REQUEST = 0;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initValue();
		initHandler();
		initView();
	}

	/**
	 * 初始化成员变量
	 */
	private void initValue() {
		mActivity = this;

	}

	/**
	 * 
	 * Title：initView
	 * Description：初始化
	 */
	private void initView() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		edit_comment = (EditText) findViewById(R.id.edit_comment);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		success_after_rl = (LinearLayout) findViewById(R.id.success_after_rl);
		success_before_rl = (LinearLayout) findViewById(R.id.success_before_rl);

		edit_tel = (EditText) findViewById(R.id.edit_tel);
		// Pre-filled with the mobile number held in Windows; the user may change it before
		// submitting.
		edit_tel.setText(Windows.mobile);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});

		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both checks trim first, so input made only of spaces counts as empty and no
				// request is sent.
				if (edit_comment.getText().toString().trim().equals("")) {
					showToast("请输入提交意见！", Toast.LENGTH_SHORT);
				} else if (edit_tel.getText().toString().trim().equals("")) {
					showToast("请输入联系方式！", Toast.LENGTH_SHORT);
				} else {
					doComments(SUGGESTION_REQUEST);
				}
			}
		});

	}

	/**
	 * 提交意见反馈
	 */
	private void doComments(final int requestId) {
		JSONObject params;
		try {
			params = new JSONObject();
			JSONObject account = new JSONObject();
			account.put("value", Windows.account);
			account.put("type", "string");

			JSONObject loginsession = new JSONObject();
			loginsession.put("value", Windows.loginSession);
			loginsession.put("type", "string");

			JSONObject suggestion = new JSONObject();
			// The suggestion text is sent untrimmed, while the phone number below is trimmed.
			suggestion.put("value", edit_comment.getText().toString());
			suggestion.put("type", "string");

			JSONObject mobile = new JSONObject();
			mobile.put("value", edit_tel.getText().toString().trim());
			mobile.put("type", "string");

			JSONObject suggestiontype = new JSONObject();
			// SuggestionType, ClientType and ClientVersion are fixed values sent with every
			// submission.
			suggestiontype.put("value", "1");
			suggestiontype.put("type", "string");

			JSONObject clienttype = new JSONObject();
			clienttype.put("value", "2");
			clienttype.put("type", "string");

			JSONObject clientversion = new JSONObject();
			clientversion.put("value", "");
			clientversion.put("type", "string");

			JSONObject suggestionReq = new JSONObject();
			suggestionReq.put("Account", account);
			suggestionReq.put("LoginSession", loginsession);
			suggestionReq.put("Suggestion", suggestion);
			suggestionReq.put("Mobile", mobile);
			suggestionReq.put("SuggestionType", suggestiontype);
			suggestionReq.put("ClientType", clienttype);
			suggestionReq.put("ClientVersion", clientversion);
			params.put("suggestionReq", suggestionReq);
		} catch (Exception e) {
			// If building the JSON fails, a timeout message is shown and no request is sent.
			e.printStackTrace();
			Toast.makeText(mActivity, WebserviceURL.TimeOutMsg,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Cancels a task still held from an earlier submission before the new one replaces it.
		if (null != task) {
			task.cancel(true);
		}
		// The progress dialog shown here is hidden in onSuccess or onFailed.
		CustomProgress.show(mActivity, "正在加载", false, null);
		task = new SoapTask("suggestion", CommentActivity.this,
				requestId);
		task.execute(new String[] { "suggestion", params.toString() });

	}

	@Override
	public void onFailed(String error, String methon, int id) {
		CustomProgress.hideProgressDialog();
		showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
	}

	@Override
	public void onSuccess(JSONObject json, String methon, int id) {
		try {
			JSONObject body = json.getJSONObject("Body");
			if (methon.equals("suggestion")) {
				CustomProgress.hideProgressDialog();
				JSONObject javabody = body.getJSONObject("suggestionRes");
				int Result = javabody.getInt("Result");
				if (Result == 0) {
					showToast("您的宝贵意见或建议已成功反馈!", Toast.LENGTH_SHORT);
					success_before_rl.setVisibility(View.GONE);
					success_after_rl.setVisibility(View.VISIBLE);
					// Uses the Handler from initHandler; the confirmation stays visible for 2000
					// ms before the activity closes with its exit animation.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							CommentActivity.this.finish();
							CommentActivity.this.overridePendingTransition(
									R.anim.hcy_in, R.anim.hcy_out);
						}
					}, 2000);
				} else if (Result == 2 || Result == 11) {
					// Codes 2 and 11 lead to the prompt saying the account is signed in elsewhere;
					// the feedback is not resent after re-login.
					reLogin();
				} else {
					// Any other code keeps the form visible so the user can submit again.
					showToast(WebserviceURL.TimeOutMsgOther,
							Toast.LENGTH_SHORT);
				}
			}
		} catch (Exception e) {
			// A reply without Body, suggestionRes or Result only hides the progress dialog and
			// shows no message.
			CustomProgress.hideProgressDialog();
		}
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// 重新登录结果
				case MessageInfo.COMMENT_LOGIN:
					// COMMENT_LOGIN must match the what set in reLogin(). A result of 0 keeps the user
					// here; any other value opens LoginActivity.
					CustomProgress.hideProgressDialog();
					int result = (Integer) msg.obj;
					if (result == 0) {
						Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(mActivity,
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
	 * Title：reLogin
	 * Description：重登录
	 */
	private void reLogin() {
		ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
				"您的账户已在其他手机或平板上登录，请重新登录！",
				new AlertCallback() {

					@Override
					public void confirmCallback() {
						CustomProgress.show(mActivity, "正在登录",
								false, null);
						// WsUtil.reLogin runs on a worker thread, and its result is posted to the
						// main-thread Handler as COMMENT_LOGIN.
						new Thread() {
							@Override
							public void run() {
								super.run();
								int result = WsUtil.reLogin();

								Message message = handler
										.obtainMessage();
								message.what = MessageInfo.COMMENT_LOGIN;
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
		// Closes with the same exit animation as the back button.
		finish();
		overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_comment, menu);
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
