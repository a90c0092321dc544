/*
 * Final step of camera setup: it lets the user optionally name the camera, then ends the setup
 * flow. Account, session, camera ID and code come from the launching intent in initData. A name
 * that passes the String_length check is sent by setCameraName as a setDevName SOAP request.
 * onSuccess and an empty name both reach finishConfig, which broadcasts the close action and
 * finishes this screen. onFailed only hides the progress and shows a toast, so the user stays here
 * and can press the button again.
 */
package com.ralviria.qqy.ui.confdev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * 描述：摄像机配置完成界面
 *
 */
public class CameraConfCompleteActivity extends BasicActivity implements SoapTaskListener {

    // 摄像头命名按钮
    private Button btnSuccess;
    //摄像机名字
    private EditText editSuccess;
    /**
     * Trimmed text captured on each button click; setCameraName reads this field, so it must be
     * assigned before that call.
     */
    private String name;
    // 账号
    private String account;
    //摄像机参数 SessionId
    private String loginSession;
    //Soap异步任务类
    private SoapTask task;
    //摄像机配置成功与否标识
    private boolean isSuccess;

    //摄像机的ID
    private String cameraIdStr;
    //摄像机激活码
    private String cameraCodeStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_conf_complete);

        // 接收参数
        initData();
        // 初始化界面
        initView();
    }

    @Override
    public void onBackPressed() {
        // The confirm label sits on the negative button and the cancel label on the positive one;
        // only the negative handler does anything, and the positive handler just lets the dialog
        // close.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定要退出安装吗")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //发送退出命令
                                Intent intentClose = new Intent();
                                // Same action that CameraInstallActivity's CloseReceiver listens
                                // for, so the earlier install screen also closes when the user
                                // confirms.
                                intentClose.setAction("com.ralviria.CloseReceiver");
                                sendBroadcast(intentClose);

                                finish();
                            }
                        })
                .setPositiveButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        dialog.show();
    }

    /**
     * 接收传递过来的参数
     */
    private void initData() {
        Intent intent = this.getIntent();
        account = intent.getStringExtra("account");
        //摄像机参数 sessionid
        loginSession = intent.getStringExtra("loginSession");
        // Defaults to true when the extra is absent.
        isSuccess = intent.getBooleanExtra("isSuccess", true);
        cameraIdStr = intent.getStringExtra("CAMERA_ID");
        cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
    }

    /**
     * 初始化界面
     */
    private void initView() {
        editSuccess = (EditText) findViewById(R.id.editadd_success);
        editSuccess.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint shows only while the field is unfocused, so it is cleared on focus and
                // restored on blur.
                if (hasFocus) {
                    editSuccess.setHint("");
                } else {
                    editSuccess.setHint("请输入摄像机名称");
                }
            }
        });

        btnSuccess = (Button) findViewById(R.id.btn_camera_success);
        btnSuccess.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                name = editSuccess.getText().toString().trim();
                // The limit is 12 width units from String_length, where each Chinese character
                // counts 2. Six Chinese characters make 12 and pass; "abc中文" makes 3+4=7 and
                // passes; seven Chinese characters make 14 and are rejected. A rejected name also
                // clears the field.
                if (String_length(name) > 12) {
                    Toast.makeText(CameraConfCompleteActivity.this,
                            "摄像机名称不能超过6个中文字符或者12个英文字符", Toast.LENGTH_LONG)
                            .show();
                    editSuccess.setText("");
                    editSuccess.setHint("");
                } else {
                    // An empty name skips the server call and ends setup with the camera left
                    // unnamed.
                    if (name == null || "".equals(name)) {
                        finishConfig();
                    } else {
                        setCameraName();
                    }
                }
            }
        });
    }

    /**
     * 设置摄像头的名称
     */
    private void setCameraName() {
        try {
            JSONObject params = new JSONObject();
            JSONObject accountParam = new JSONObject();
            accountParam.put("value", account);
            accountParam.put("type", "string");
            JSONObject loginSessionParam = new JSONObject();
            loginSessionParam.put("value", loginSession);
            loginSessionParam.put("type", "string");
            JSONObject devIdParam = new JSONObject();
            devIdParam.put("value", cameraIdStr);
            devIdParam.put("type", "string");
            JSONObject channelNoParam = new JSONObject();
            // The channel is sent as the text "0" but tagged with type int; every parameter
            // follows the same {value, type} shape.
            channelNoParam.put("value", "0");
            channelNoParam.put("type", "int");
            JSONObject newNameParam = new JSONObject();
            newNameParam.put("value", name);
            newNameParam.put("type", "string");

            // The request body nests as
            // {"setDevNameReq":{"Account":{...},"LoginSession":{...},"DevID":{...},"ChannelNo":{...},"NewName":{...}}}.
            JSONObject setDevNameReq = new JSONObject();
            setDevNameReq.put("Account", accountParam);
            setDevNameReq.put("LoginSession", loginSessionParam);
            setDevNameReq.put("DevID", devIdParam);
            setDevNameReq.put("ChannelNo", channelNoParam);
            setDevNameReq.put("NewName", newNameParam);
            params.put("setDevNameReq", setDevNameReq);

            // Cancels any earlier request, so a repeated click leaves only the newest one running.
            if (task != null) {
                task.cancel(true);
            }
            CustomProgress
                    .show(CameraConfCompleteActivity.this, "正在加载", false, null);
            // Request id 0 with this activity as listener; the result returns through onSuccess or
            // onFailed, which close the progress dialog shown just above.
            task = new SoapTask("setDevName", this, 0);
            task.execute("setDevName", params.toString());
        } catch (Exception e) {
            // If building the JSON or starting the task throws, the progress dialog is only hidden
            // and no message is shown.
            CustomProgress.hideProgressDialog();
        }
    }

    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        CustomProgress.hideProgressDialog();
        // The activity stays open, so the entered name is kept and the user can retry.
        Toast.makeText(this, "设置失败,请稍后重试！", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {
        CustomProgress.hideProgressDialog();
        finishConfig();
    }

    /**
     * This activity registers no receiver, so after broadcasting the close action it still has to
     * call finish itself.
     */
    private void finishConfig() {
        Intent intentClose = new Intent();
        intentClose.setAction("com.ralviria.CloseReceiver");
        sendBroadcast(intentClose);
        finish();
    }

    /**
     * 计算摄像机名称长度，中文字符按2个字符计
     */
    public int String_length(String value) {
        // Checks one UTF-16 unit at a time against the basic CJK range U+4E00–U+9FA5, adding 2 for
        // a match and 1 otherwise. A character outside the BMP, such as an emoji, is two units and
        // counts 2. A null value throws here, but the caller passes trimmed text that is never
        // null.
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_camera_conf_complete, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
