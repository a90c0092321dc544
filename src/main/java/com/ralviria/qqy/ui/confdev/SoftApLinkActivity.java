/*
 * Waits for a newly configured camera to come online by polling its status. onCreate registers a
 * close receiver, reads the camera and account data from the intent and starts the first query.
 * Each query runs WsUtil.getDeviceStatus on a new thread and posts the result to the handler. The
 * handler opens the complete screen on status 0, opens the fail screen after MAX_TIMES other
 * results, or schedules another query after INTERVAL. Both next screens receive the same four
 * extras.
 */
package com.ralviria.qqy.ui.confdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.util.WsUtil;

/**
 * 描述：等待摄像机上线界面（安装流程第二步）
 *
 */
public class SoftApLinkActivity extends BaseActivity {
    // 查询设备状态的间隔（毫秒）
    private static final int INTERVAL = 3000;
    // 最多查询次数，仍未上线则配置失败
    private static final int MAX_TIMES = 40;
    // 接收来的摄像机ID
    private String cameraIdStr;
    // 接收来的摄像机激活码
    private String cameraCodeStr;
    // 接收账号
    private String account;
    //摄像机参数 sessionid
    private String loginSession;
    // 已查询次数
    private int times;
    private Handler handler;
    private CloseReceiver closeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soft_ap_link);

        //注册广播监听器 关闭本页面
        closeReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ralviria.CloseReceiver");
        // Either action closes this page.
        intentFilter.addAction("com.ralviria.CloseReceiverPart");
        registerReceiver(closeReceiver, intentFilter);

        Intent intent = this.getIntent();
        cameraIdStr = intent.getStringExtra("CAMERA_ID");
        cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
        account = intent.getStringExtra("account");
        loginSession = intent.getStringExtra("loginSession");

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 页面已关闭，不再查询
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                case 12302: // 设备状态查询结果，0为已上线
                    if (msg.arg1 == 0) {
                        openNext(CameraConfCompleteActivity.class);
                    } else if (++times >= MAX_TIMES) {
                        openNext(CameraConfFailActivity.class);
                    } else {
                        handler.sendEmptyMessageDelayed(12303, INTERVAL);
                    }
                    break;
                case 12303: // 再次查询
                    queryStatus();
                    break;
                }
            }
        };
        queryStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(closeReceiver);
    }

    /**
     * 查询摄像机是否已上线
     */
    private void queryStatus() {
        new Thread() {
            @Override
            public void run() {
                int status = WsUtil.getDeviceStatus(cameraIdStr);
                // The status travels in arg1 and is handled on the main thread by the handler.
                handler.obtainMessage(12302, status, 0).sendToTarget();
            }
        }.start();
    }

    /**
     * 打开配置完成或配置失败界面
     */
    private void openNext(Class<?> cls) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("loginSession", loginSession);
        intent.putExtra("CAMERA_ID", cameraIdStr);
        intent.putExtra("CAMERA_CODE", cameraCodeStr);
        intent.setClass(getApplicationContext(), cls);
        startActivity(intent);
        // Finishing removes the waiting page, so back from the next screen does not return to it.
        finish();
    }

    /**
     * 广播接受者,收到关闭广播时关闭该页面
     */
    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
