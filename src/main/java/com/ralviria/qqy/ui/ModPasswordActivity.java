/*
 * Lets a signed-in user change their password on a screen that checks the old, new, repeated and
 * SMS-code fields before sending anything. Requests go to the web service through SoapTask, and
 * the replies come back to onSuccess or onFailed, which branch on the method-name string given to
 * the task. The account, the login session and the stored password live in static Windows fields
 * that are shared with the rest of the app. A Timer and the Handler made in initHandler run the
 * 60-second resend countdown, and the Handler also carries re-login results back to the main
 * thread.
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

import com.ralviria.qqy.ClientApplication;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.CheckInputUtil;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModPasswordActivity extends BaseActivity implements View.OnClickListener, SoapTaskListener {

    /**
     * These request codes go to SoapTask as its int argument, but the reply handling below
     * branches on the method-name string, not on these values.
     */
    private static final int GETPASSKEY = 1;    // 获取短信验证码
    private static final int MODPASS = 0;       // 修改密码

    private ImageButton btnBack;
    private EditText editPassOld;
    private EditText editPassNew;
    private EditText editPassAgain;
    private EditText editPasskey;
    private Button btnPasskey;
    private Button btnModPass;

    /**
     * Created on the main thread in initHandler, so its messages and posted runnables run on the
     * UI thread; it receives countdown ticks and re-login results and runs the delayed redirect
     * after success.
     */
    private Handler handler;
    /**
     * Holds this activity so the anonymous callbacks and runnables below can pass it as a Context.
     */
    private ModPasswordActivity mActivity;

    private SoapTask soapTask;

    /**
     * Visible while the user is editing; after a successful change it is hidden and successAfterRl
     * is shown instead.
     */
    private LinearLayout successBeforeRl;
    private LinearLayout successAfterRl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mod_password);
        // mActivity is set first and the Handler is built before the buttons get listeners, so
        // both exist before any request can start whose callbacks use them.
        initValue();
        initHandler();
        initView();
    }

    private void initValue() {
        mActivity = this;
    }

    private void initView() {
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        editPassOld = (EditText) findViewById(R.id.edit_pass_old);
        editPassNew = (EditText) findViewById(R.id.edit_pass_new);
        editPassAgain = (EditText) findViewById(R.id.edit_pass_again);
        editPasskey = (EditText) findViewById(R.id.edit_passkey);
        btnPasskey = (Button) findViewById(R.id.btn_passkey);
        btnModPass = (Button) findViewById(R.id.btn_modPass);
        successBeforeRl = (LinearLayout) findViewById(R.id.success_before_rl);
        successAfterRl = (LinearLayout) findViewById(R.id.success_after_rl);

        btnBack.setOnClickListener(this);
        btnPasskey.setOnClickListener(this);
        btnModPass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back://返回
                finish();
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                break;
            case R.id.btn_passkey:
                getPasswordCode(GETPASSKEY);
                break;
            case R.id.btn_modPass:
                editPassOld.clearFocus();
                editPassNew.clearFocus();
                editPassAgain.clearFocus();
                editPasskey.clearFocus();
                // The checks run in order and stop at the first failure with break, so at most one
                // toast is shown. Every value is trimmed first, so "   " counts as empty and
                // surrounding spaces are never sent.
                if (editPassOld.getText().toString().trim().equals("")) {
                    showToast("原有密码不能为空！",0);
                    break;
                }
                if (editPassNew.getText().toString().trim().equals("")) {
                    showToast("新密码不能为空！",0);
                    break;
                }
                // Length is measured after trimming, so " abc1234 " counts as 7 and is rejected.
                if(editPassNew.getText().toString().trim().length() < 8){
                    showToast("密码长度不少于8个字符！",0);
                    break;
                }
                String tempStr = editPassNew.getText().toString().trim();
                // This uses return rather than break because a break here would only leave the for
                // loop, and the checks after it would still run and could send the request.
                for(int i = 0; i < tempStr.length(); i++){
                    if(CheckInputUtil.filterStr(tempStr.charAt(i))){
                        showToast("密码含有非法字符，特殊字符允许包括（,.~!@#%*()?）11种特殊符号！",1);
                        return;
                    }
                }
                // A true result from isNumber, isChar or isSpecialChar rejects the password with
                // the same message, so only a mix passes these three checks.
                if(CheckInputUtil.isNumber(editPassNew.getText().toString().trim())){
                    showToast("密码必须包含数字和字母！",0);
                    break;
                }
                if(CheckInputUtil.isChar(editPassNew.getText().toString().trim())){
                    showToast("密码必须包含数字和字母！",0);
                    break;
                }
                if(CheckInputUtil.isSpecialChar(editPassNew.getText().toString().trim())){
                    showToast("密码必须包含数字和字母！",0);
                    break;
                }
                if (editPassAgain.getText().toString().trim().equals("")) {
                    showToast("第二次输入的新密码不能为空！",0);
                    break;
                }
                // Both sides are trimmed before comparing, so "abc12345 " matches "abc12345".
                if (!editPassAgain.getText().toString().trim().equals(editPassNew.getText().toString().trim())) {
                    showToast("第二次输入的密码与第一次输入的密码不匹配！",0);
                    break;
                }
                if (editPasskey.getText().toString().trim().equals("")) {
                    showToast("验证码不能为空！",0);
                    break;
                }
                // Reached only when every check above has passed.
                modifyPassword(MODPASS);
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword(int type) {
        // Each parameter is wrapped as {"value": ..., "type": "string"} and nested under
        // "modifyPasswordReq". The account and session come from the static Windows fields, and
        // the passwords and code come from the trimmed text fields.
        JSONObject paramObject = null;
        try {
            paramObject = new JSONObject();

            JSONObject account = new JSONObject();
            account.put("value", Windows.account);
            account.put("type", "string");

            JSONObject loginSession = new JSONObject();
            loginSession.put("value", Windows.loginSession);
            loginSession.put("type", "string");

            JSONObject oldPassword = new JSONObject();
            oldPassword.put("value", editPassOld.getText().toString().trim());
            oldPassword.put("type", "string");

            JSONObject newPassword = new JSONObject();
            newPassword.put("value", editPassNew.getText().toString().trim());
            newPassword.put("type", "string");

            JSONObject smsKey = new JSONObject();
            smsKey.put("value", editPasskey.getText().toString().trim());
            smsKey.put("type", "string");

            JSONObject modifyPasswordReq = new JSONObject();
            modifyPasswordReq.put("Account", account);
            modifyPasswordReq.put("LoginSession", loginSession);
            modifyPasswordReq.put("OldPassword", oldPassword);
            modifyPasswordReq.put("NewPassword", newPassword);
            modifyPasswordReq.put("SmsKey", smsKey);

            paramObject.put("modifyPasswordReq", modifyPasswordReq);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ModPasswordActivity.this, WebserviceURL.TimeOutMsg,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The progress dialog is not cancelable and stays up until onSuccess or onFailed hides it.
        // The string "modifyPassword" given to SoapTask comes back as the callbacks' type and
        // selects the reply branch there.
        CustomProgress.show(ModPasswordActivity.this, "正在加载", false, null);
        soapTask = new SoapTask("modifyPassword", this, type);
        soapTask.execute(new String[]{"modifyPassword", paramObject.toString()});
    }

    /**
     * 获取短信验证码
     */
    private void getPasswordCode(int type) {

        JSONObject paramObject = null;
        try {
            paramObject = new JSONObject();

            JSONObject mobileTel = new JSONObject();
            // The account value is sent as MobileTel, and Type is sent as the integer 2 tagged
            // "int".
            mobileTel.put("value", Windows.account);
            mobileTel.put("type", "string");

            JSONObject TypeObj = new JSONObject();
            TypeObj.put("value", 2);
            TypeObj.put("type", "int");

            JSONObject getTelPasswordReq = new JSONObject();
            getTelPasswordReq.put("MobileTel", mobileTel);
            getTelPasswordReq.put("Type", TypeObj);

            paramObject.put("getTelPasswordReq", getTelPasswordReq);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(ModPasswordActivity.this, WebserviceURL.TimeOutMsgOther,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        CustomProgress.show(ModPasswordActivity.this, "正在加载", false, null);
        soapTask = new SoapTask("getTelPassword", this, type);
        soapTask.execute(new String[]{"getTelPassword", paramObject.toString()});
    }

    @Override
    public void onFailed(String error, String type, int requestCode) {
        // The dialog is hidden before anything else. Only a failed password change clears the four
        // fields, so a failed code request leaves the user's entries in place.
        CustomProgress.hideProgressDialog();
        showToast(WebserviceURL.TimeOutMsgOther,0);
        if (type.equals("modifyPassword")) {
            editPassOld.setText("");
            editPassNew.setText("");
            editPassAgain.setText("");
            editPasskey.setText("");
        }
    }

    @Override
    public void onSuccess(JSONObject data, String type, int requestCode) {
        CustomProgress.hideProgressDialog();
        try {
            // Both replies are read from "Body", then from an object named after the method plus
            // "Res", whose integer "Result" selects the outcome. Any missing key jumps to the
            // catch below.
            JSONObject bodyObject = data.getJSONObject("Body");
            if (type.equals("getTelPassword")) { //动态验证码
                JSONObject responseObject = bodyObject.getJSONObject("getTelPasswordRes");
                int result = responseObject.getInt("Result");
                // The button is disabled and the countdown starts only after the user confirms the
                // dialog, so the button stays enabled while the dialog is open.
                if (result == 0) {
                    String targetMobile = responseObject.getString("TargetMobile");

                    ConfirmUtil.shortAlertSingle(mActivity, false, "提示",
                            "验证码已经发送到号码为" + targetMobile + "的手机上，请您查收！", new AlertCallback() {
                                @Override
                                public void confirmCallback() {

                                    btnPasskey.setEnabled(false);
                                    btnPasskey.setBackgroundResource(R.drawable.shape_btn_normal_grey);
                                    timerGetCode();
                                }

                                @Override
                                public void cancelCallback() {
                                }
                            });
                } else if (result == 2) {//短信发送失败
                    showToast("短信发送失败！",0);
                } else { //获取验证码失败
                    showToast("用户名不存在！",0);
                }
            } else if (type.equals("modifyPassword")) {
                JSONObject responseObject = bodyObject.getJSONObject("modifyPasswordRes");
                int result = responseObject.getInt("Result");
                if (result == 0) {//修改密码成功
                    // The new password is read from the field before anything clears it and is
                    // stored with the flag in shared static state.
                    Windows.modPasswordFlag = 1;
                    Windows.password = editPassNew.getText().toString().trim();

                    //修改我的资料的修改密码提示
                    successBeforeRl.setVisibility(View.GONE);
                    successAfterRl.setVisibility(View.VISIBLE);

                    // After 2000 ms this stores "logout" as "1", opens the login screen, removes
                    // MyInfoActivity from the app's activity list and finishes this screen.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LocalStorageUtil.setItem(mActivity, "logout", "1");
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                            ClientApplication.getInstance().removeOtherSingleActivity(MyInfoActivity.class);
                            finish();
                        }
                    }, 2000);

                } else if (result == 1) {//用户名不存在
                    showToast("用户名不存在！",0);
                } else if (result == 3) {//原始密码不正确
                    showToast("原始密码不正确！",0);
                } else if (result == 4) {//验证码不正确
                    showToast("验证码不正确！",0);
                } else if (result == 11 || result == 2) {
                    reLogin();
                } else {
                    editPassOld.setText("");
                    editPassNew.setText("");
                    editPassAgain.setText("");
                    editPasskey.setText("");
                }
            }
        } catch (Exception e) {
            // A missing key or a bad value in the reply ends here with a general message shown.
            CustomProgress.hideProgressDialog();
            showToast(WebserviceURL.TimeOutMsgOther,0);
        }
    }

    /**
     * Created anew for each countdown; count holds the seconds left and is 0 when no countdown is
     * running.
     */
    private Timer timer;
    private TimerTask timerTask;
    private int count = 0;

    /**
     * 获取验证码定时
     */
    private void timerGetCode() {
        // The task runs on the Timer's own thread, so it only sends a message; the Handler changes
        // the button on the UI thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(MessageInfo.CODE_DELAY_MOD);
            }
        };
        timer = new Timer();
        // The first tick comes after 1 s and then one comes every second. The button shows "60s…",
        // the first tick makes it 59, and on the 60th tick count reaches 0, the timer is cancelled
        // and the button is restored.
        timer.schedule(timerTask, 1000, 1000);
        count = 60;
        btnPasskey.setText(count + "s后重新获取");
    }

    /**
     * 初始化Handler等
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageInfo.MODPASS_LOGIN://重新登录
                        CustomProgress.hideProgressDialog();
                        // obj is the boxed int from WsUtil.reLogin. A 0 only shows a toast and
                        // keeps this screen; any other value opens the login screen and finishes
                        // this one.
                        int result = (Integer) msg.obj;
                        if (result == 0) {
                            showToast("登录成功", Toast.LENGTH_SHORT);
                        } else {
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                    case MessageInfo.CODE_DELAY_MOD:
                        count--;
                        if (count > 0) {
                            btnPasskey.setText(count + "s后重新获取");
                        } else {
                            // Cancelling stops further ticks; the next countdown builds a new
                            // Timer.
                            if (timer != null) {
                                timer.cancel();
                            }
                            btnPasskey.setEnabled(true);
                            btnPasskey.setBackgroundResource(R.drawable.shape_btn_normal);
                            btnPasskey.setText("获取验证码");
                            // This resets count to the idle value.
                            count = 0;
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        // Shown when modifyPassword returns 11 or 2; the cancel callback does nothing, so
        // dismissing it leaves the screen as it was.
        ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
            @Override
            public void confirmCallback() {
                CustomProgress.show(mActivity, "正在登录", false, null);
                // WsUtil.reLogin runs off the main thread, and its result returns to the handler
                // as message MODPASS_LOGIN.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int result = WsUtil.reLogin();
                        Message message = handler.obtainMessage();
                        message.what = MessageInfo.MODPASS_LOGIN;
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
    protected void onDestroy() {
        // Cancelling stops ticks from reaching the Handler after the activity is gone; timer stays
        // null if no countdown was ever started.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // This uses the same exit transition as the back button in onClick.
        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mod_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
