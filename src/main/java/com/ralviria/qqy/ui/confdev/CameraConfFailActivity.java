/*
 * Screen shown when camera setup fails; it offers to restart installation. onCreate reads camera
 * ID, code, account and session from the intent through getParams_2. The button opens a custom
 * dialog whose OK button broadcasts the close action, then starts CameraInstallActivity with the
 * same four extras and finishes this screen. Back press asks for confirmation and sends the same
 * close broadcast, but starts no new install screen.
 */
package com.ralviria.qqy.ui.confdev;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BasicActivity;

/**
 * 描述：摄像机配置失败界面
 *
 */
public class CameraConfFailActivity extends BasicActivity {

    // 配置摄像头失败，重新添加摄像头按钮
    private Button addCameraAgain;
    // 接收来的摄像机ID
    private String cameraIdStr;
    // 接收来的摄像机激活码
    private String cameraCodeStr;
    // 接收账号
    private String account;
    //摄像机参数 sessionid
    private String loginSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_conf_fail);
        // 得到摄像机ID、激活码和账号
        getParams_2();
        // 新建一个WIFI配置
        WifiConfiguration conf = new WifiConfiguration();

        // 清空该配置的各项设置
        conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();
        // 重新添加摄像头按钮
        addCameraAgain = (Button) findViewById(R.id.add_camera_again);

        addCameraAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CameraConfFailActivity.this);
                // Creating the dialog from an empty builder leaves its look entirely to the custom
                // layout set on the window below.
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // 窗口属性需在alertDialog.show()之后设置
                Window window = alertDialog.getWindow();
                // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the soft
                // keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // 设置窗口的内容页面，alert_dialog_install_fail.xml文件中定义view内容
                window.setContentView(R.layout.alert_dialog_install_fail);
                // The button is looked up on the dialog window, not the activity, because it lives
                // in the layout set on that window.
                Button btn = (Button) window
                        .findViewById(R.id.alert_dialog_ok_install_fail);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //发送退出命令
                        Intent intentClose = new Intent();
                        // The close broadcast goes out before the new install screen starts, so
                        // setup screens already listening for it are closed.
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);

                        // The extra keys match those that CameraInstallActivity reads in its
                        // getParams_2, so installation restarts with the same camera and login.
                        Intent intent = new Intent();
                        intent.putExtra("account", account);
                        //摄像机参数 sessionid
                        intent.putExtra("loginSession", loginSession);
                        intent.putExtra("CAMERA_ID", cameraIdStr);
                        intent.putExtra("CAMERA_CODE", cameraCodeStr);
                        intent.setClass(getApplicationContext(),
                                CameraInstallActivity.class);
                        startActivity(intent);
                        // The dialog is dismissed before finish so its window does not outlive the
                        // activity.
                        alertDialog.cancel();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * 得到摄像机ID、激活码和账号
     */
    private void getParams_2() {
        // Any missing extra leaves its field null, and that null is passed on unchanged when
        // installation restarts.
        Intent intent = this.getIntent();
        cameraIdStr = intent.getStringExtra("CAMERA_ID");
        cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
        account = intent.getStringExtra("account");
        //摄像机参数 sessionid
        loginSession = intent.getStringExtra("loginSession");
    }

    @Override
    public void onBackPressed() {
        // As on the complete screen, the negative button confirms the exit and the positive button
        // only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
                .setMessage("确定要退出安装吗")
                .setNegativeButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                //发送退出命令
                                Intent intentClose = new Intent();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_camera_conf_fail, menu);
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
