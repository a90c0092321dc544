/*
 * Lets the user rename one camera channel of a Terminal passed in by Intent, and open its detail
 * screen. Pressing Enter in the name field checks the text and, if it changed, posts a setDevName
 * SOAP request through SoapTask; the reply comes to onSuccess or onFailed. A result of 2 or 11
 * leads to a confirm dialog, a background re-login and a Handler message back on the main thread.
 * Leaving the screen returns the current name and the caller's list position as the activity
 * result.
 */
package com.ralviria.qqy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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

/**
 *      设备详细信息
 */
public class AdvancedSettingsDvrActivity extends BasicActivity implements SoapTaskListener,View.OnClickListener{

    private ImageButton btnBack;
    private EditText editDevName;
    private RelativeLayout rlCameraDetail;
    /**
     * Holds the channel's current name, which changes only after the server accepts a rename.
     */
    private Terminal terminal;//摄像机对象
    private AdvancedSettingsDvrActivity mActivity;
    /**
     * Kept so that a new rename cancels a request still in flight.
     */
    private SoapTask task;//请求任务
    /**
     * Set when Enter is pressed and read again in onSuccess, where it is copied into terminal.
     */
    private String devName;//摄像机名称
    private Handler handler;//重新登陆用的handler对象
    /**
     * Never used here; it is only sent back to the caller so it can find the list row to update.
     */
    private int position;
    /** 修改名称返回标记   */
    private final int REQUEST_SETDEVNAME = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings_dvr);
        // initValue must run before initView, which reads terminal; initHandler must run before
        // any reLogin can post to the handler.
        initValue();
        initHandler();
        initView();
    }

    /**
     * 初始实例对象的值
     */
    private void initValue() {
        mActivity = this;
        // Both extras must be present: a missing "position" fails when unboxed to int, and a
        // missing "terminal" fails later in initView.
        terminal = (Terminal) getIntent().getExtras().get("terminal");
        position = (int) getIntent().getExtras().get("position");

    }



    /**
     * 实例化handler对象，并添加消息处理方法
     */
    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread, so handleMessage can touch the UI.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageInfo.ADVANCESTEETINGDVR_LOGIN:// 重新登录结果
                        CustomProgress.hideProgressDialog();
                        int result = (int) msg.obj;
                        // WsUtil.reLogin() returns 0 on success; any other value sends the user to
                        // LoginActivity and closes this screen.
                        if (result == 0) {
                            Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();

                        }else{
                            Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdvancedSettingsDvrActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 初始化视图
     */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        editDevName = (EditText) findViewById(R.id.edit_devName);
        rlCameraDetail = (RelativeLayout) findViewById(R.id.rl_cameraDetail);
        editDevName.setText(terminal.getChannelNames());

        rlCameraDetail.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        editDevName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both key down and key up, so only key down is taken, and one
                // Enter sends one request.
                if(keyCode == event.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
                    devName = editDevName.getText().toString();
                    // An empty name is rejected and the field is reset to the stored name.
                    if (devName.equals("")) {
                        showToast("摄像机名称不能为空", Toast.LENGTH_SHORT);
                        editDevName.setText(terminal.getChannelNames());
                        return true;
                    }
                    // The limit is 24 units from len(): thirteen characters from the double-width
                    // range count 26 and are rejected, while twelve count 24 and pass.
                    if (len(devName) > 24){
                        showToast("摄像机名称不能超过12个中文字符或24个英文字符", Toast.LENGTH_SHORT);
                        editDevName.setText(terminal.getChannelNames());
                        return true;
                    }
                    // An unchanged name sends no request, so pressing Enter twice on the same text
                    // costs nothing.
                    if (!terminal.getChannelNames().equals(devName)) {
                        setDevName(REQUEST_SETDEVNAME, devName);
                    }

                }
                // Returning false lets the EditText handle the key as well; only the two rejected
                // cases return true and consume it.
                return false;
            }
        });
    }

    /**
     * 设置设备名称
     *
     */
    private void setDevName(int requestId, String newName) {
        JSONObject params;
        try {
            // Each argument is wrapped as a value/type pair, and all of them go under one
            // setDevNameReq object; only ChannelNo is typed "int".
            params = new JSONObject();
            JSONObject accountParam = new JSONObject();
            accountParam.put("value", Windows.account);
            accountParam.put("type", "string");
            JSONObject loginSessionParam = new JSONObject();
            loginSessionParam.put("value", Windows.loginSession);
            loginSessionParam.put("type", "string");
            JSONObject devIDParam = new JSONObject();
            devIDParam.put("value", terminal.getDevID());
            devIDParam.put("type", "string");
            JSONObject channelNoParam = new JSONObject();
            channelNoParam.put("value", terminal.getChannelNo());
            channelNoParam.put("type", "int");
            JSONObject newNameParam = new JSONObject();
            newNameParam.put("value", newName);
            newNameParam.put("type", "string");
            JSONObject setDevNameReq = new JSONObject();
            setDevNameReq.put("Account", accountParam);
            setDevNameReq.put("LoginSession", loginSessionParam);
            setDevNameReq.put("DevID", devIDParam);
            setDevNameReq.put("ChannelNo", channelNoParam);
            setDevNameReq.put("NewName", newNameParam);
            params.put("setDevNameReq", setDevNameReq);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
            return;
        }

        // 取消上一个请求
        if (task != null) {
            task.cancel(true);
        }
        // This progress dialog is hidden in onFailed, in onSuccess or in its catch block.
        CustomProgress.show(mActivity, "正在加载", false, null);// 显示进度条
        task = new SoapTask("setDevName", this, requestId);
        task.execute("setDevName", params.toString());
    }
    /**
     * 计算字符串包含的字符个数
     *
     * @param value
     *            字符串
     * @return 字符串中字符个数
     */
    private int len(String value) {
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.rl_cameraDetail:
                // The detail screen gets the same terminal, including any name accepted here.
                Intent intentCameraDetail = new Intent(mActivity, CameraDetailActivity.class);
                intentCameraDetail.putExtra("terminal", terminal);
                startActivity(intentCameraDetail);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        CustomProgress.hideProgressDialog();
        showToast(WebserviceURL.TimeOutMsgOther,Toast.LENGTH_SHORT);
    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {
        try {
            // A reply without Body or setDevNameRes throws and ends in the catch block below.
            JSONObject body = json.getJSONObject("Body");
            if (methodName.equals("setDevName")) {
                CustomProgress.hideProgressDialog();
                JSONObject jsonDevName = body.getJSONObject("setDevNameRes");
                int result = jsonDevName.getInt("Result");
                if (result == 0) {
                    // The terminal is updated only on result 0, so after any other result
                    // onBackPressed returns the old name.
                    terminal.setChannelNames(devName);
                    showToast("摄像机名称修改成功！", Toast.LENGTH_SHORT);
                } else if (result == 2 || result == 11) {
                    reLogin();
                }else {
                    showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
                }
            }

        }catch (Exception e){
            // A parse error is reported to the user the same way as a network failure.
            CustomProgress.hideProgressDialog();
            showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
        }
    }
    /**
     * 重新登陆
     */
    private void reLogin(){
        // Choosing cancel does nothing, so the screen stays open with the expired session.
        ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
            @Override
            public void confirmCallback() {
                CustomProgress.show(mActivity, "正在登录", false, null);// 显示进度条
                // WsUtil.reLogin() runs off the main thread. Its result comes back through the
                // handler with what ADVANCESTEETINGDVR_LOGIN.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        int result = WsUtil.reLogin();
                        Message message =handler.obtainMessage();
                        message.what = MessageInfo.ADVANCESTEETINGDVR_LOGIN;
                        message.obj=result;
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
        // This returns the name last accepted by the server, together with the position the
        // caller passed in.
        Intent intent = new Intent();
        intent.putExtra("name", terminal.getChannelNames());
        intent.putExtra("position", position);
        setResult(Activity.RESULT_OK,intent);
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_advanced_settings_dvr, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes action_settings without doing anything; other items go to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
