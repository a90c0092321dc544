/*
 * Screen that turns SMS alarm pushes for one terminal on or off through a SOAP call. The terminal
 * arrives in the launching intent's extras, its devMsFlag picks the switch image, and a tap sends
 * the opposite flag through setDeviceMessage. The SoapTask reports back through onSuccess or
 * onFailed, and the switch and terminal change only after the server confirms. If the server asks
 * for a fresh session, reLogin prompts the user, logs in again on a worker thread and hands the
 * result to the handler on the UI thread. Both the back button and the system back key return the
 * possibly changed terminal to the caller.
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

import org.json.JSONObject;

public class AlarmNotifySetActivity extends BasicActivity implements
        SoapTaskListener {

    /**
     * Request id handed to SoapTask; the callbacks here branch on the method name, not on this id.
     */
    private static final int SETDEVICEMSFLAGREQ = 0;

    private ImageButton btn_back;
    private ImageButton btn_openMsgNotify;
    /**
     * Flag "1" is shown as off and any other value as on; this object is returned to the caller on
     * exit.
     */
    private Terminal terminal;
    private AlarmNotifySetActivity mActivity;

    private SoapTask task;
    private Handler handler;
    /**
     * Holds the flag last sent, so onSuccess knows which state the server confirmed, since only
     * Result is read from the response.
     */
    private String flagChcek = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_notify_set);

        // initValue must run before initView, which reads terminal, and the handler must exist
        // before a tap can lead to reLogin.
        initValue();
        initHandler();
        initView();
    }

    private void initValue() {
        mActivity = this;
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry a Terminal under "terminal"; without extras getExtras
        // returns null and this line throws.
        terminal = (Terminal) bundle.get("terminal");
    }

    private void initView() {
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("terminal", terminal);
                // setResult comes before finish so the caller receives the terminal with its
                // current flag.
                AlarmNotifySetActivity.this.setResult(RESULT_OK, intent);
                AlarmNotifySetActivity.this.finish();
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });

        btn_openMsgNotify = (ImageButton) findViewById(R.id.btn_openMsgNotify);
        if (terminal.getDevMsFlag().equals("1")) {
            btn_openMsgNotify.setBackgroundResource(R.drawable.switch_off);
        } else {
            btn_openMsgNotify.setBackgroundResource(R.drawable.switch_on);
        }

        btn_openMsgNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flagOn = false;
                // Example: flag "0" (shown on) sends "1" to turn it off; any other value sends
                // "0". The stored flag is not touched here, only in onSuccess.
                if (terminal.getDevMsFlag().equals("0")) {
                    flagOn = true;
                }
                if (flagOn) {
                    setDeviceMessage("1", SETDEVICEMSFLAGREQ);
                } else {
                    setDeviceMessage("0", SETDEVICEMSFLAGREQ);
                }
            }
        });
    }

    private void initHandler() {

        // A Handler built on the UI thread in onCreate binds to the main looper, so messages
        // posted from the reLogin worker run here, where toasts and startActivity are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // result of the background re-login
                    case MessageInfo.ALARMNOTIFY_LOGIN:
                        CustomProgress.hideProgressDialog();
                        int loginResult = (Integer) msg.obj;
                        // Any non-zero result shows a failure toast and opens LoginActivity while
                        // this screen stays on the back stack.
                        if (loginResult == 0) {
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
     * Builds
     * {"setDeviceMsFlagReq":{"Account":{"value":...,"type":"string"},"LoginSession":...,"DevID":...,"DevMsFlag":...}}
     * from the static Windows account and session, then posts it as setDeviceMsFlag.
     */
    private void setDeviceMessage(String devMsFlag, int requestId) {
        // Set before the request goes out so onSuccess reads the value this call asked for.
        flagChcek = devMsFlag;
        JSONObject jParams = null;
        try {
            jParams = new JSONObject();
            JSONObject jAccount = new JSONObject();
            jAccount.put("value", Windows.account);
            jAccount.put("type", "string");
            JSONObject jLoginSession = new JSONObject();
            jLoginSession.put("value", Windows.loginSession);
            jLoginSession.put("type", "string");
            JSONObject jDevID = new JSONObject();
            jDevID.put("value", terminal.getDevID());
            jDevID.put("type", "string");
            JSONObject jDevMsFlag = new JSONObject();
            jDevMsFlag.put("value", devMsFlag);
            jDevMsFlag.put("type", "string");

            JSONObject jsetDeviceMsFlagReq = new JSONObject();
            jsetDeviceMsFlagReq.put("Account", jAccount);
            jsetDeviceMsFlagReq.put("LoginSession", jLoginSession);
            jsetDeviceMsFlagReq.put("DevID", jDevID);
            jsetDeviceMsFlagReq.put("DevMsFlag", jDevMsFlag);

            jParams.put("setDeviceMsFlagReq", jsetDeviceMsFlagReq);

        } catch (Exception e) {
            // If building the JSON fails, no request is sent and the flag stays as it was.
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
                    .show();
            CustomProgress.hideProgressDialog();
            return;
        }
        // An earlier request still held in task is cancelled before the reference is replaced, so
        // the newest tap is the one being tracked.
        if (task != null) {
            task.cancel(true);
        }
        // This progress dialog stays up until onSuccess, onFailed or the JSON error path hides it.
        CustomProgress.show(this, "正在加载", false, null);
        task = new SoapTask("setDeviceMsFlag", this, requestId);
        task.execute(
                "setDeviceMsFlag",
                jParams.toString()
        );
    }

    @Override
    public void onFailed(String context, String methodName, int requestId) {
        // On failure the switch and the stored flag keep their previous state.
        CustomProgress.hideProgressDialog();
        Toast.makeText(this, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onSuccess(JSONObject s, String methodName, int requestId) {
        try {
            JSONObject jBody = s.getJSONObject("Body");

            // The progress dialog is hidden only for this method name; a response for any other
            // name is ignored and leaves it showing.
            if (methodName.equals("setDeviceMsFlag")) {
                CustomProgress.hideProgressDialog();
                JSONObject jResponse = jBody
                        .getJSONObject("setDeviceMsFlagRes");
                int Result = jResponse.getInt("Result");

                // Example: flagChcek "0" sets switch_on and stores "0"; flagChcek "1" sets
                // switch_off and stores "1", matching how initView draws them.
                if (Result == 0) {
                    if (flagChcek.equals("0")) {
                        btn_openMsgNotify
                                .setBackgroundResource(R.drawable.switch_on);
                        showToast("短信推送打开成功!", Toast.LENGTH_SHORT);
                        terminal.setDevMsFlag("0");
                    } else {
                        btn_openMsgNotify
                                .setBackgroundResource(R.drawable.switch_off);
                        showToast("短信推送关闭成功!", Toast.LENGTH_SHORT);
                        terminal.setDevMsFlag("1");
                    }

                } else if (Result == 2 || Result == 11) {
                    // Results 2 and 11 both lead to the re-login prompt instead of an error toast.
                    reLogin();
                } else {
                    // Any other result code leaves the switch and the stored flag unchanged.
                    Toast.makeText(this, "与设备通讯失败，请稍后再试!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            // A response lacking Body, setDeviceMsFlagRes or Result throws here and is reported as
            // a generic failure.
            CustomProgress.hideProgressDialog();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Only confirming the alert starts a login; cancelling does nothing and leaves the flag as it
     * was.
     */
    private void reLogin() {
        ConfirmUtil.shortAlertSingle(this, false, "提示",
                "您的账户已在其他手机或平板上登录，请重新登录！",
                new AlertCallback() {

                    @Override
                    public void confirmCallback() {
                        CustomProgress.show(mActivity, "正在登录", false, null);
                        // WsUtil.reLogin runs off the UI thread. Its int result comes back as
                        // message ALARMNOTIFY_LOGIN for the handler.
                        new Thread() {
                            public void run() {
                                super.run();
                                // Blocking network call kept off the UI thread; its int result is
                                // boxed into message.obj and unboxed again in handleMessage.
                                int result = WsUtil.reLogin();
                                Message message = handler.obtainMessage();
                                message.what = MessageInfo.ALARMNOTIFY_LOGIN;
                                message.obj = result;
                                handler.sendMessage(message);
                            }
                        }.start();
                    }

                    @Override
                    public void cancelCallback() {
                        ;
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button; super is not called, so this finish is the only close path and
        // the result is always set first.
        Intent intent = new Intent();
        intent.putExtra("terminal", terminal);
        AlarmNotifySetActivity.this.setResult(RESULT_OK, intent);
        AlarmNotifySetActivity.this.finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alarm_notify_set, menu);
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
