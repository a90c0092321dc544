/*
 * Lets a user sign in to the service with an account and password, either by tapping the login
 * button or automatically at start-up. onCreate loads the remembered account, password and logout
 * marker from local storage, fills the two input fields with them, and calls doAutoLogin, which
 * sends the same request the login button sends. doLogin posts a userLoginHX SOAP request through
 * SoapTask, and the reply arrives in onSuccess or onFailed. When the reply succeeds and the typed
 * password passes the strength checks, the session and user data go into static Windows fields.
 * The credentials and a logout marker of "0" are then saved for the next start, and enterNext
 * moves on to the guide or the index screen.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.ClientApplication;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.CheckInputUtil;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all five controls on the screen and as the SoapTaskListener for
 * the login reply, so every user action and server result comes back to this one instance.
 */
public class LoginActivity extends BasicActivity implements View.OnClickListener, SoapTaskListener {
    /**
     * Request id given to SoapTask with each login call; it comes back as requestId in onSuccess
     * and onFailed, which never examine it.
     */
    private static final int LOGININ = 0;

    // 返回按钮
    private ImageButton btnBack;
    
    // 帐号输入框
    private EditText editAccount;
    
    // 密码输入框
    private EditText editPass;
    
    // 清空帐号按钮
    private ImageButton btnAccountClear;
    
    // 是否显示密码
    private boolean showPass = false;
    
    // 显示密码按钮
    private ImageButton btnPassSee;
    
    // 登录按钮
    private Button btnLoginIn;
    
    // 忘记密码按钮
    private TextView txtForgetPass;
    
    // 帐号
    private String account;
    
    // 密码
    private String password;
    
    // 注销标记
    private String logout;

    // 用于访问服务器的异步任务对象
    private SoapTask soapTask;
    
    // 消息对象
    private Handler handler;
    
    // 判断是否点击登录
    private boolean isClickLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // initValue must run before initView, which copies the loaded account and password into
        // the fields. doAutoLogin must run last, because doLogin reads the credentials from those
        // fields, not from the stored strings.
        initValue();
        initHandler();
        initView();
        
        // 自动登陆
        doAutoLogin();
    }
    
    /**
     * 初始化处理消息
     */
    private void initHandler() {
        // The handler adds no handling of its own beyond the base class, so any message posted to
        // it has no effect here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

    }

    /**
     * 初始化加载变量
     */
    private void initValue() {
        // 获取帐号、密码信息
        account = LocalStorageUtil.getItem(this, "remberLoginId");
        // Both values are written by onSuccess after the last successful login and become the
        // initial text of the input fields.
        password = LocalStorageUtil.getItem(this, "remberPassword");
        
        // Set to "0" by a successful login here and to "1" by the logout flow in MenuLeftFragment;
        // doAutoLogin only proceeds when it is "0".
        logout = LocalStorageUtil.getItem(this, "logout");
    }

    /**
     * 初始化控件对象
     */
    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        editAccount = (EditText) findViewById(R.id.edit_account);
        editPass = (EditText) findViewById(R.id.edit_pass);
        btnAccountClear = (ImageButton) findViewById(R.id.btn_account_clear);
        btnPassSee = (ImageButton) findViewById(R.id.btn_pass_see);
        btnLoginIn = (Button) findViewById(R.id.btn_loginIn);
        txtForgetPass = (TextView) findViewById(R.id.txt_forgetPass);

        // Pre-filling the fields lets a remembered user log in with one tap, or with no tap at all
        // through doAutoLogin.
        editAccount.setText(account);
        editPass.setText(password);
        
        btnBack.setOnClickListener(this);
        btnAccountClear.setOnClickListener(this);
        btnPassSee.setOnClickListener(this);
        btnLoginIn.setOnClickListener(this);
        txtForgetPass.setOnClickListener(this);
        
        // The clear button is visible only while the account field has focus; the login button
        // clears focus, which hides it again.
        editAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    btnAccountClear.setVisibility(View.VISIBLE);
                }else{
                    btnAccountClear.setVisibility(View.GONE);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // 返回
            finish();
            overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            break;
        // Clearing leaves showPass unchanged and re-applies the input type and icon that match it,
        // then empties both fields and restores their hints.
        case R.id.btn_account_clear:
            // 清空帐号密码
            
            if (!showPass) {
                // 设置密码框为隐藏状态
                btnPassSee.setBackgroundResource(R.drawable.password_hide);
                editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                // 设置密码框为显示状态
                btnPassSee.setBackgroundResource(R.drawable.password_see);
                editPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            editAccount.setText("");
            editAccount.setHint(R.string.hint_account);
            editPass.setText("");
            editPass.setHint(R.string.hint_password);
            break;
        // Flips showPass and switches the password field between masked and visible input, with
        // the matching icon.
        case R.id.btn_pass_see:
            // 设置显示的密码
            if (!showPass) {
                // 设置密码框为显示状态
                btnPassSee.setBackgroundResource(R.drawable.password_see);
                editPass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                showPass = true;
            } else {
                // 设置密码框为隐藏状态
                btnPassSee.setBackgroundResource(R.drawable.password_hide);
                editPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPass = false;
            }
            break;
        case R.id.txt_forgetPass:
            // 跳入重置密码页面
            Intent intentResetPass = new Intent(this, ResetPasswordActivity.class);
            // Passes the trimmed account so the reset screen can start with it; it may be an empty
            // string.
            intentResetPass.putExtra("account", editAccount.getText().toString().trim());
            startActivity(intentResetPass);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.btn_loginIn:
            // 判断是否为空
            if (editAccount.getText().toString().trim().equals("")) {
                showToast("用户名不能为空！", Toast.LENGTH_SHORT);
                break;
            }
            if (editPass.getText().toString().trim().equals("")) {
                showToast("密码不能为空！", Toast.LENGTH_SHORT);
                break;
            }
            editAccount.clearFocus();
            editPass.clearFocus();
            // Marks this login as started by a tap rather than by doAutoLogin; onFailed and the
            // JSON error path set it back to false.
            isClickLogin = true;
            doLogin(LOGININ);
            break;
        default:
            break;
        }
    }
    
    /**
     * 启动判断是否自动登录
     */
    private void doAutoLogin(){
        // Auto-login runs only when the stored logout marker is "0" and both a saved account and a
        // saved password are non-empty. It then waits 300 ms on the calling thread before sending
        // the request.
        if(logout.equals("0") && !account.equals("") && !password.equals("")){
            try {
                Thread.sleep(300);
                doLogin(LOGININ);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 登录系统
     * 
     * @param requestId
     *            请求标记
     */
    private void doLogin(int requestId) {
        // 显示加载进度条
        CustomProgress.show(LoginActivity.this, "正在登录", false, null);
        
        // Every parameter is wrapped as an object holding a value and a type of "string"; for
        // example, the account "abc" becomes {"value":"abc","type":"string"}. The six objects sit
        // under userLoginHXReq.
        JSONObject params;
        try {
            // 组装请求参数
            params = new JSONObject();
            // 帐号
            JSONObject account = new JSONObject();
            account.put("value", editAccount.getText().toString().trim());
            account.put("type", "string");

            // 密码
            JSONObject passSesion = new JSONObject();
            passSesion.put("value", editPass.getText().toString().trim());
            passSesion.put("type", "string");
            
            // APK版本
            JSONObject version = new JSONObject();
            version.put("value", Windows.version);
            version.put("type", "string");
            
            // SIM卡号
            JSONObject imsi = new JSONObject();
            // Imsi is always sent empty and ClientType is fixed at "1"; only the account,
            // password, version and product type vary between calls.
            imsi.put("value", "");
            imsi.put("type", "string");
            
         // 所属手机类型
            JSONObject clientType = new JSONObject();
            clientType.put("value", "1");
            clientType.put("type", "string");

            // 所属产品类型
            JSONObject productType = new JSONObject();
            productType.put("value", Windows.productType);
            productType.put("type", "string");
            
            JSONObject userLoginHXReq = new JSONObject();
            userLoginHXReq.put("Account", account);
            userLoginHXReq.put("Password", passSesion);
            userLoginHXReq.put("Version", version);
            userLoginHXReq.put("Imsi", imsi);
            userLoginHXReq.put("ClientType", clientType);
            userLoginHXReq.put("ProductType", productType);
            params.put("userLoginHXReq", userLoginHXReq);
        } catch (final Exception e) {
            e.printStackTrace();
            // If building the JSON fails, no request is sent and the generic timeout message is
            // shown instead.
            Toast.makeText(this, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 集成
        soapTask = new SoapTask("userLoginHX", LoginActivity.this, requestId);
        // SoapTask receives the method name twice: once to tag the callback, and once as the first
        // execute argument, followed by the JSON body. The reply reaches onSuccess or onFailed on
        // this activity.
        soapTask.execute(new String[] { "userLoginHX", params.toString() });
    }
    
    /**
     * 是否首次登陆
     */
    private void enterNext(){
        // The first-login flag is stored under the account name itself, so this relies on
        // onSuccess having set Windows.account just before. Any value other than "1" opens the
        // guide with isFirstLogin set to true.
        String first = LocalStorageUtil.getItem(LoginActivity.this, Windows.account);
        if (!first.equals("1")) {
            // 跳入新手引导页面
            Intent intent = new Intent(LoginActivity.this, GuideActivity.class);
            intent.putExtra("isFirstLogin", true);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // 跳转到首页
            Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        // Finishing removes the login screen from the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
    
    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        // 隐藏进度条
        CustomProgress.hideProgressDialog();
        // Every transport failure shows the same timeout message and clears the tap flag.
        showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
        isClickLogin = false;
    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {
        // 隐藏进度条
        CustomProgress.hideProgressDialog();
        try {
            // The reply is read as Body.userLoginHXRes.Result. Any missing key throws
            // JSONException, which ends in the timeout message at the bottom of this method.
            JSONObject body = json.getJSONObject("Body");
            // 判断该异步任务是否为登陆界面
            if (methodName.equals("userLoginHX")) {
                // 用户登录响应消息体
                JSONObject userLoginHXRes = body.getJSONObject("userLoginHXRes");
                // 响应码
                int result = userLoginHXRes.getInt("Result");
                
                // On result 0 the typed password is checked before login completes. A length under
                // 8, or a trimmed text that matches any CheckInputUtil check, opens the reset
                // prompt instead. For example, a 6-character password goes to enterResetPass, so
                // nothing is stored and the screen stays open. The length test counts the
                // untrimmed text, while the other checks use the trimmed text.
                if (result == 0) {
                    // 登录成功
                    if (editPass.length() < 8) {
                        // 跳入重置密码页面
                        enterResetPass();
                    }
                    else if (CheckInputUtil.isNumber(editPass.getText().toString().trim())) {
                        // 跳入重置密码页面
                        enterResetPass();
                    }
                    else if (CheckInputUtil.isChar(editPass.getText().toString().trim())) {
                        // 跳入重置密码页面
                        enterResetPass();
                    }
                    else if (CheckInputUtil.isSpecialChar(editPass.getText().toString().trim())) {
                        // 跳入重置密码页面
                        enterResetPass();
                    }
                    else{
                        // Login state is kept in static Windows fields that later screens read;
                        // the session and account set here are what MenuLeftFragment sends with
                        // its logout request.
                        Windows.loginSession = userLoginHXRes.getString("LoginSession");
                        Windows.account = editAccount.getText().toString().trim();
                        Windows.password = editPass.getText().toString().trim();
                        // 告诉IndexActivity不需要刷新帐号信息
                        Windows.modPasswordFlag = 0;
                        
                        // 推送消息开关标志
                        Windows.pushFlag = userLoginHXRes.getString("tykdMsgPushFlag");
                        // 手机号码
                        Windows.mobile = userLoginHXRes.getString("Mobile");
                        // 用户类型
                        Windows.userType = userLoginHXRes.getString("UserType");
                        
                        // 流量控制开关
                        Windows.directionalFlowFlag = "1";
                        
                        // 告诉IndexActivity首次刷新数据
                        Windows.first = true;
                        // 刷新图片或者语音数据列表
                        Windows.showlist = false;
                        
                        // 音视频库地址基准
                        Windows.voiceBaseUrl = userLoginHXRes.getString("VoiceBaseUrl");
                        // 全分辨率视频推送地址基准
                        Windows.fullVoicePushBaseUrl = userLoginHXRes.getString("FullVoicePushBaseUrl");
                        // 全分辨率视频播放地址基准
                        Windows.fullVoicePlayBaseUrl = userLoginHXRes.getString("FullVoicePlayBaseUrl");
                        
                        // PtzAuthorityFlag is read only for user type "0"; for any other type the
                        // field keeps whatever value it held before.
                        if (Windows.userType.equals("0")) {
                            // 主账号云台控制权限
                            Windows.ptzAuthorityFlag = userLoginHXRes.getString("PtzAuthorityFlag");
                        }
                        
                        // 记住帐号
                        LocalStorageUtil.setItem(this, "remberLoginIdFlag", "1");

                        // 设置登录帐号
                        LocalStorageUtil.setItem(this, "remberLoginId", editAccount.getText().toString().trim());

                        // 记住密码
                        LocalStorageUtil.setItem(this, "remberPasswordFlag", "1");

                        // 设置登录密码
                        LocalStorageUtil.setItem(this, "remberPassword", editPass.getText().toString().trim());

                        // 重置注销标记
                        LocalStorageUtil.setItem(this, "logout", "0");
                        
                        if(Windows.userType.equals("1")){
                            if(isClickLogin){
                            }
                        }
                        
                        // 是否首次登陆
                        enterNext();
                        
                    }  
                } else if (result == 1) {
                    // Codes 1 to 4 each map to their own message, and any other non-zero code
                    // shows the timeout message. In all of these cases the user stays on this
                    // screen and isClickLogin keeps its value.
                    showToast("用户名不存在！", Toast.LENGTH_SHORT);
                } else if (result == 2) {
                    showToast("密码错误！", Toast.LENGTH_SHORT);
                } else if (result == 3) {
                    showToast("MCU版本过低！", Toast.LENGTH_SHORT);
                } else if (result == 4) {
                    showToast("IMSI认证失效，请使用主帐号绑定手机进行登录！", Toast.LENGTH_SHORT);
                } else {
                    showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT);
            isClickLogin = false;
        }
    }
    
    /**
     * 跳入重置密码页面
     */
    private void enterResetPass(){
        // Confirming opens ResetPasswordActivity with the trimmed account while this activity
        // stays open underneath; cancelling does nothing. In both cases no session or credentials
        // are stored.
        ConfirmUtil.shortAlertSingle(LoginActivity.this, false, "温馨提示", "您的密码过于简单，为了您的账号安全，请修改密码！",
                new AlertCallback() {

                    @Override
                    public void confirmCallback() {
                        // 跳转到修改密码
                        Intent intentResetPass = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                        intentResetPass.putExtra("account", editAccount.getText().toString().trim());
                        startActivity(intentResetPass);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                    @Override
                    public void cancelCallback() {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Confirming finishes this activity and then calls
        // ClientApplication.exit, while cancelling leaves the screen unchanged.
        ConfirmUtil.shortAlert(this, false, null, "确定要退出吗？", new AlertCallback() {

            @Override
            public void confirmCallback() {
                finish();
                ClientApplication.getInstance().exit();
            }

            @Override
            public void cancelCallback() {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The settings item is consumed without any action; every other item goes to the default
        // handling.
        return id == R.id.action_settings ? true : super.onOptionsItemSelected(item);
    }
}
