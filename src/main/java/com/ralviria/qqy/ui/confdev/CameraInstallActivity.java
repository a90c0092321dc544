/*
 * First step of the install flow: it shows instructions and forwards camera ID, code, account and
 * session to SoftApLinkActivity. onCreate registers a CloseReceiver for two actions and onDestroy
 * unregisters it. Any later screen that broadcasts one of those actions therefore ends this one.
 * Confirming the back-press dialog does not finish directly; it sends the close broadcast and
 * relies on the receiver. The on-screen back button instead finishes at once with a custom
 * animation.
 */
package com.ralviria.qqy.ui.confdev;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;

/**
 * 描述：设备安装界面（安装流程第一步）
 *
 */
public class CameraInstallActivity extends BaseActivity {
    // 开始绑定摄像机按钮
    private Button bindCameraInstall;
    // 设备指示灯闪烁的文本显示
    private TextView greenPointText;
    // 设备指示灯闪烁的图片显示
    private ImageView greenPointImage;
    // 退出界面后退按钮
    private ImageButton bckBtn;
    // 接收来的摄像机ID
    private String cameraIdStr;
    // 接收来的摄像机激活码
    private String cameraCodeStr;
    // 接收账号
    private String account;
    //摄像机参数 sessionid
    private String loginSession;


    /**
     * Kept in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private CloseReceiver closeReceiver;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_install);

        //注册广播监听器 关闭本页面
        closeReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ralviria.CloseReceiver");
        // Both the full close action and the partial-close action end this screen.
        intentFilter.addAction("com.ralviria.CloseReceiverPart");
        registerReceiver(closeReceiver, intentFilter);

        // 获取摄像机的ID、激活码和账号
        getParams_2();
        // 初始化页面元素
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(closeReceiver);
    }

    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定要退出安装吗")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // 本页面由广播接收器关闭
                                Intent intentClose = new Intent();
                                // This screen closes only through its own CloseReceiver, and the
                                // same broadcast also closes any other listening setup screen.
                                intentClose.setAction("com.ralviria.CloseReceiver");
                                sendBroadcast(intentClose);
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
     * 得到摄像机ID、激活码和账号
     */
    private void getParams_2() {
        Intent intent = this.getIntent();
        cameraIdStr = intent.getStringExtra("CAMERA_ID");
        cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
        account = intent.getStringExtra("account");
        // Each extra is null when absent and is forwarded as is.
        loginSession = intent.getStringExtra("loginSession");
    }

    /**
     * 初始化页面元素
     */
    private void initView() {
        bckBtn = (ImageButton) findViewById(R.id.btn_back_install);

        bckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that the custom exit animation replaces the default
                // transition.
                CameraInstallActivity.this.overridePendingTransition(
                        R.anim.hcy_in, R.anim.hcy_out);
            }
        });

        bindCameraInstall = (Button) findViewById(R.id.bind_camera_install);
        bindCameraInstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Forwards the same four keys that getParams_2 read, keeping this screen open
                // beneath the next one until a close broadcast arrives.
                intent.putExtra("account", account);
                intent.putExtra("loginSession", loginSession);
                intent.putExtra("CAMERA_ID", cameraIdStr);
                intent.putExtra("CAMERA_CODE", cameraCodeStr);
                intent.setClass(getApplicationContext(),
                        SoftApLinkActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_camera_install, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent filter admits only these two actions, so getAction is non-null here and
            // either branch simply finishes the activity.
            if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
                finish();
            }
            if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
                finish();
            }
        }

    }
}
