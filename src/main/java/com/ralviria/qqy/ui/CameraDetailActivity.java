/*
 * Shows one device's details: the Terminal passed in the launching intent supplies the device ID,
 * which is sent with the stored account and login session in a queryTerminalDetailHX SOAP request,
 * and a successful response fills the text views. A result of 2 or 11 opens a single-button alert
 * asking the user to log in again. Confirming runs WsUtil.reLogin on a worker thread and posts its
 * result to the main-thread handler. The handler repeats the detail query after a successful
 * re-login; otherwise it opens LoginActivity and closes this screen.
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

import org.json.JSONObject;

/**
 * 录像机设备信息页面
 * 
 */
public class CameraDetailActivity extends BasicActivity implements SoapTaskListener {
    /**
     * Self-reference used as the Context for toasts, progress dialogs and alerts, including from
     * the handler and the alert callback; set in initValue.
     */
    private CameraDetailActivity  mActivity;
    /**
     * Latest detail request, kept so a new query can cancel one still running.
     */
    private SoapTask                task;
    private Handler handler;
    
    private Terminal                                terminal;
    /**
     * Request id passed with every detail query; onSuccess dispatches on the method name, not on
     * this id.
     */
    private final  int              REQUEST_TERMINALDETAILL = 0;
    /** 标题左侧半圆按钮 */
    private ImageButton             btnBack;
    private TextView txt_code, txt_factory, txt_model, txt_version_now, txt_version_new, txt_build, txt_online_time, txt_control, txt_cloud;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_detail);
        // Order matters: initValue sets mActivity and terminal, which the query reads, and
        // initView binds the text views that a response fills.
        initValue();
        initHandler();
        initView();
        queryTerminalDetailHX(REQUEST_TERMINALDETAILL);
    }
    
    private void initHandler(){
        // Created on the main thread in onCreate, so re-login results posted from the worker
        // thread are handled where toasts and activity calls may run.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 重新登录结果
                    case MessageInfo.CAMERADETAIL_LOGIN: {
                        CustomProgress.hideProgressDialog();
                        // msg.obj is the boxed int from WsUtil.reLogin; 0 means success, and any
                        // other value sends the user to LoginActivity.
                        int resultStr = (Integer) msg.obj;
                        if (resultStr == 0) {
                            Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                            // After a successful re-login the query is sent again, reading
                            // Windows.loginSession afresh when it builds its parameters.
                            queryTerminalDetailHX(REQUEST_TERMINALDETAILL);
                        } else {
                            Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CameraDetailActivity.this,LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    
    
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        txt_code = (TextView) findViewById(R.id.txt_code);
        txt_factory = (TextView) findViewById(R.id.txt_factory);
        txt_model = (TextView) findViewById(R.id.txt_model);
        txt_version_now = (TextView) findViewById(R.id.txt_version_now);
        txt_version_new = (TextView) findViewById(R.id.txt_version_new);
        txt_build = (TextView) findViewById(R.id.txt_build);
        txt_online_time = (TextView) findViewById(R.id.txt_online_time);
        txt_control = (TextView) findViewById(R.id.txt_control);
        txt_cloud = (TextView) findViewById(R.id.txt_cloud);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraDetailActivity.this.finish();
                // The exit animation is applied right after finish, the same way onBackPressed
                // does it.
                CameraDetailActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                
            }
        });
    }
    
    private void initValue() {
        mActivity = CameraDetailActivity.this;
        Intent intent = getIntent();
        // Requires the launching intent to carry a Terminal under the key "terminal"; with no
        // extras getExtras() returns null and this line throws.
        terminal = (Terminal) intent.getExtras().get("terminal");
    }
    
    private void queryTerminalDetailHX(int requestId) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Each SOAP parameter is an object holding a value and a type, for example {"value":
            // account, "type": "string"}, and all three are grouped under
            // queryTerminalDetailHXReq.
            JSONObject Account = new JSONObject();
            Account.put("value", Windows.account);
            Account.put("type", "string");
            
            JSONObject LoginSession = new JSONObject();
            LoginSession.put("value", Windows.loginSession);
            LoginSession.put("type", "string");
            
            JSONObject DevID = new JSONObject();
            DevID.put("value", terminal.getDevID());
            DevID.put("type", "string");
            
            JSONObject terminalList = new JSONObject();
            terminalList.put("Account", Account);
            terminalList.put("LoginSession", LoginSession);

            terminalList.put("DevID", DevID);

            params.put("queryTerminalDetailHXReq", terminalList);
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, a timeout message is shown and neither a request nor a
            // progress dialog is started.
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Cancels any earlier query still held in task before the new one replaces it.
        if (this.task != null) {
            this.task.cancel(true);
        }
        // The non-cancelable progress dialog stays until onSuccess or onFailed hides it.
        CustomProgress.show(mActivity, "正在加载", false, null);
        this.task = new SoapTask("queryTerminalDetailHX", this, requestId);
        this.task.execute("queryTerminalDetailHX", params.toString());
    }
    
    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        // A failed request only dismisses the progress dialog; the views keep their text and no
        // message is shown.
        CustomProgress.hideProgressDialog();
        
    }
    
    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {
        try {
            JSONObject Body = json.getJSONObject("Body");
            if (methodName.equals("queryTerminalDetailHX")) {
                
                CustomProgress.hideProgressDialog();
                JSONObject jsonObject = Body.getJSONObject("queryTerminalDetailHXRes");
                int Result = jsonObject.getInt("Result");
                // A missing key makes getString throw, which is caught below, so fields set before
                // that key show new text and later ones stay unchanged.
                if (Result == 0) {                    
                    txt_code.setText(jsonObject.getString("Tcode"));
                    txt_factory.setText(jsonObject.getString("FirmName"));
                    txt_model.setText(jsonObject.getString("DeviceCode"));
                    txt_version_now.setText(jsonObject.getString("Version"));
                    txt_version_new.setText(jsonObject.getString("LatestVersion"));
                    txt_build.setText(jsonObject.getString("InstallDate"));
                    txt_online_time.setText(jsonObject.getString("LastUpdateTime"));
                    
                    String Control=jsonObject.getString("CloudsControlFlag");
                    // Any flag other than "N" counts as supported, so "Y" shows 支持.
                    txt_control.setText( Control.equals("N")?"不支持":"支持" );
                    
                    String cloud = jsonObject.getString("EstoreFlag");
                    // Here only "1" shows 支持; "0" or any other value shows 不支持.
                    txt_cloud.setText(cloud.equals("1")?"支持":"不支持");
                    
                    
                } else if (Result == 2||Result == 11) {
                    // Results 2 and 11 are both handled as the account being signed in on another
                    // device, matching the alert text in reLogin.
                    reLogin();
                } else {
                    showToast(WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT);
                }
                
                return;
            }
            
        } catch (Exception e) {
            // Parsing errors end here after dismissing the dialog, with no message.
            CustomProgress.hideProgressDialog();
        }
        
    }
    
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }
    
    private void reLogin() {
        
        // Only confirm acts; cancel leaves the screen as it is, with no retry.
        ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
            
            @Override
            public void confirmCallback() {
                CustomProgress.show(mActivity, "正在登录", false, null);
                // WsUtil.reLogin runs off the main thread, and its result reaches the UI only
                // through the handler message.
                new Thread() {
                    public void run() {
                        super.run();
                        
                        int resultInt = WsUtil.reLogin();
                        Message msgMessage = handler.obtainMessage();
                        msgMessage.what = MessageInfo.CAMERADETAIL_LOGIN;
                        msgMessage.obj = resultInt;
                        handler.sendMessage(msgMessage);
                    }
                }.start();
            }
            
            @Override
            public void cancelCallback() {
            
            }
        });
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_camera_detail, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
