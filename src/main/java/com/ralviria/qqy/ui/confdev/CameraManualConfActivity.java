/*
 * Lets a logged-in user bind a camera by typing its ID and verification code. onClick checks both
 * fields, then calls WsUtil.regDev on a new thread with this activity's handler; a message with
 * what 12301 carrying a String reply is routed back to doAddDevice. doAddDevice turns the reply
 * into the numeric regDevRet and shows a dialog chosen by it. That dialog opens
 * CameraInstallActivity with the account, session, ID and code, clears the fields, or broadcasts
 * the close action. A CloseReceiver registered in onCreate and unregistered in onDestroy finishes
 * the page when either close action arrives.
 */
package com.ralviria.qqy.ui.confdev;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;

import java.util.HashMap;
import java.util.Map;

public class CameraManualConfActivity extends BaseActivity implements View.OnClickListener {

    private String account; // 登录账户
    private String loginSession; // 登录session
    private EditText cameraId; // 摄像机ID
    private EditText cameraCode; // 验证码
    private Button bindCameraBtn; // 绑定摄像机按钮
    private ImageButton bckBtn; // 返回按钮
    /**
     * Set in onClick before the worker thread starts, then read by that thread and again when a
     * confirm callback forwards them as CAMERA_ID and CAMERA_CODE.
     */
    private String cameraIdStr;  // 摄像机ID字符串
    private String cameraCodeStr; // 验证码字符串
    private CloseReceiver closeReceiver;
    /**
     * Besides codes parsed straight from the reply, doAddDevice assigns 6 or 7 for a reply
     * starting with "6," and 44 for an empty reply.
     */
    private int regDevRet; // 设备绑定的返回值
    private Handler handler;
    /**
     * Text shown for each reply code. Codes 0 and 6 ask a question and get confirm and cancel
     * buttons. The map is static, so every instance shares it, and entry 7 is rewritten on each
     * such reply with the binding account passed through WsUtil.setPassName.
     */
    private static Map<Integer, String> msgMap = new HashMap<Integer, String>();
    static {
        msgMap.put(-1, "网络通信失败，请检查手机网络");
        msgMap.put(0, "设备已绑定成功,是否继续进行配置?");
        msgMap.put(1, "用户名不存在，请重新登录客户端");
        msgMap.put(2, "您的账户已在其他手机或平板上登录，请重新登录客户端");
        msgMap.put(3, "设备不存在，请联系客服");
        msgMap.put(4, "设备验证码错误，请重新扫描或者手动输入摄像机验证码");
        msgMap.put(5, "超过绑定限制个数，请联系客服");
        msgMap.put(6, "设备已绑定,是否继续进行配置?");
        msgMap.put(11, "您的账户已在其他手机或平板上登录，请重新登录客户端");
        msgMap.put(99, "设备已绑定成功");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_manual_conf);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        loginSession = intent.getStringExtra("loginSession");
        closeReceiver = new CloseReceiver();
        IntentFilter filter = new IntentFilter("com.ralviria.CloseReceiver");
        filter.addAction("com.ralviria.CloseReceiverPart");
        super.registerReceiver(closeReceiver, filter);
        initHandler();
        initView();
    }

    /**
     * 初始化Handle
     */
    private void initHandler() {
        // Created on the main thread during onCreate, so messages posted from the worker thread
        // are handled on the UI thread, where the dialogs can be shown.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Only what 12301 is handled and its obj is cast to String; any other message is
                // ignored.
                case 12301: //设备注册的消息
                    String result = (String) msg.obj;
                    doAddDevice(result);
                    break;
                }
            }
        };
    };

    /**
     * 做设备注册
     * @param rs
     */
    private void doAddDevice(String rs) {
        final Intent data = new Intent();
        if (rs != null) {
            // A reply of the form "6,<account>" means the device is already bound. For example,
            // "6,user1" while logged in as user1 gives 6 (offer to continue configuring), while
            // "6,user2" gives 7 and a message naming user2.
            if (rs.startsWith("6,")) {
                String bindAccount = rs.substring(2, rs.length());
                if (account.equals(bindAccount)) {
                    regDevRet = 6;
                } else {
                    regDevRet = 7;
                    msgMap.put(7, "设备已被用户:" + WsUtil.setPassName(bindAccount) + "绑定,请先使用该用户解绑");
                }
            } else if (rs.equals("")) {
                regDevRet = 44;
            } else {
                // Any other non-empty reply is read as a plain integer, e.g. "4" gives 4 (wrong
                // verification code) and "-1" gives -1 (network failure).
                regDevRet = Integer.parseInt(rs);
            }
        }
        Log.d("regDev", "regDevRet=" + regDevRet);
        // Codes without their own case, including -1 to 5, 11 and 44, show their text from the
        // map, or the input-error prompt when the map has none for the code.
        switch (regDevRet) {
            // Codes 0 and 6 both offer to continue. Confirm opens CameraInstallActivity with
            // account, session and the submitted ID and code; cancel broadcasts the full close
            // action, which this page's own receiver answers by finishing.
            case 0:
                ConfirmUtil.shortAlert(CameraManualConfActivity.this, false, "提示", msgMap.get(regDevRet), new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        data.putExtra("account", account);
                        data.putExtra("loginSession", loginSession);
                        data.putExtra("CAMERA_ID", cameraIdStr);
                        data.putExtra("CAMERA_CODE", cameraCodeStr);
                        data.setClass(getApplicationContext(), CameraInstallActivity.class);
                        startActivity(data);
                    }
                    @Override
                    public void cancelCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }
                });
                break;
            case 6:
                ConfirmUtil.shortAlert(CameraManualConfActivity.this, false, "提示", msgMap.get(regDevRet), new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        data.putExtra("account", account);
                        data.putExtra("loginSession", loginSession);
                        data.putExtra("CAMERA_ID", cameraIdStr);
                        data.putExtra("CAMERA_CODE", cameraCodeStr);
                        data.setClass(getApplicationContext(), CameraInstallActivity.class);
                        startActivity(data);
                    }
                    @Override
                    public void cancelCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }
                });
                break;
            // Codes 7 and 99 only allow acknowledging, and that button broadcasts the close
            // action, ending the flow on this page.
            case 7:
                ConfirmUtil.shortAlertSingle(CameraManualConfActivity.this, false, "提示", msgMap.get(regDevRet), new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }
                    @Override
                    public void cancelCallback() {
                    }
                });
                break;
            case 99:
                ConfirmUtil.shortAlertSingle(CameraManualConfActivity.this, false, "提示", msgMap.get(regDevRet), new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }
                    @Override
                    public void cancelCallback() {
                    }
                });
                break;
            default:
                ConfirmUtil.shortAlertSingle(CameraManualConfActivity.this, false, "提示", msgMap.containsKey(regDevRet) ? msgMap.get(regDevRet) : "摄像机ID或验证码输入错误，请重新输入", new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        // After an error both fields are emptied, so ID and code must be typed
                        // again before the next attempt.
                        cameraCode.setText("");
                        cameraId.setText("");
                    }
                    @Override
                    public void cancelCallback() {
                    }
                });
                break;
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        bckBtn = (ImageButton) this.findViewById(R.id.btn_bck_input);
        // The on-screen back button finishes at once with the custom transition, unlike the system
        // back key, which asks for confirmation first.
        bckBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CameraManualConfActivity.this.finish();
                CameraManualConfActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }});
        cameraId = (EditText) this.findViewById(R.id.camera_id_input);
        // The hint disappears while the field has focus and is restored when focus leaves it.
        cameraId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cameraId.setHint("");
                } else {
                    cameraId.setHint("请输入摄像机ID");
                }
            }
        });
        cameraCode = (EditText) this.findViewById(R.id.camera_code_input);
        cameraCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cameraCode.setHint("");
                } else {
                    cameraCode.setHint("请输入摄像机验证码");
                }
            }
        });
        // An ID passed in by the caller is prefilled; the verification code is never prefilled
        // here.
        if (this.getIntent().hasExtra("CAMERA_ID")) {
            cameraId.setText(this.getIntent().getStringExtra("CAMERA_ID"));
        }
        bindCameraBtn = (Button) this.findViewById(R.id.bind_camera_input);
        bindCameraBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Kept in fields rather than locals because the worker thread and the later confirm
            // callbacks read them.
            cameraIdStr = cameraId.getText().toString().trim();
            cameraCodeStr = cameraCode.getText().toString().trim();
            // The ID is checked before the code, so with both empty only the ID prompt appears.
            if (cameraIdStr.equals("")) {
                Toast.makeText(getApplicationContext(), "请输入摄像机摄像机ID", Toast.LENGTH_SHORT).show();
            } else if (cameraCodeStr.equals("")) {
                Toast.makeText(getApplicationContext(), "请输入摄像机摄像机验证码", Toast.LENGTH_SHORT).show();
            } else {
                // 将数据提交给服务端进行校验
                new Thread() {
                    @Override
                    public void run() {
                        // The network call runs off the main thread and its reply comes back only
                        // through handler, so nothing here waits for it; each tap that passes the
                        // checks sends a separate request.
                        WsUtil.regDev(account, loginSession, cameraIdStr, cameraCodeStr, handler);
                    }
                }.start();
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // Confirming sends the full close action instead of calling finish directly, so the page
        // closes through its receiver.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出安装吗")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; after this the page no longer reacts to close
        // broadcasts.
        unregisterReceiver(closeReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_camera_manual_conf, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 广播接受者,收到关闭广播时关闭该页面
     */
    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter from onCreate admits only these two actions, and either one finishes this
            // activity.
            if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
                CameraManualConfActivity.this.finish();
            }
            if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
                finish();
            }
        }

    }
}
