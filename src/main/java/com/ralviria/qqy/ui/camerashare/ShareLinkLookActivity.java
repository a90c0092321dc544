/*
 * Shows the details of an active share (time range, title, summary and address) taken from the
 * launching intent. From here the user can cancel the share or open ShareLinkActivity with the
 * same data. Cancelling goes from a confirmation dialog to shareCancel, which calls
 * WsUtil.cancelShare on a worker thread. The result is posted as a message code to handler, which
 * runs on the UI thread and drives the progress dialog, toasts and navigation. A receiver
 * registered in onCreate and unregistered in onDestroy refreshes the fields on a resetShare
 * broadcast and closes the screen on closeShare.
 */
package com.ralviria.qqy.ui.camerashare;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.util.progress.CustomProgress;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.ShareEntity;
import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.WsUtil;

public class ShareLinkLookActivity extends BaseActivity implements View.OnClickListener {
//账号、设备码、登录会话、点击设备Item传过来的数据实体
private String account;
private String deviceId;
private String loginSession;
/**
 * Replaced whenever a resetShare broadcast arrives, so a later title click forwards the updated
 * entity.
 */
private ShareEntity shareEntity;
//从ShareEntity来拿出了的数据
private TextView txt_share_time_period;
private TextView txt_title;
private TextView txt_summary;
private TextView txt_address;
//返回键、取消分享按钮、转圈对话框
private ImageButton btn_bck;
private Button btn_cancel_share;
private CustomProgress mCustomProgress;
//取消分享确认对话框
AlertDialog shareDialog;
AlertDialog.Builder builder;
//消息处理
private Handler handler;
//动态广播接收对象
MyBroadcastReceiver myBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link_look);
        //注册广播接收器来接收分享内容更新和关闭的信息
        registerBroadcast();
        //初始化消息（灌值）
        initValue();
        //消息处理
        initHandler();
        //初始化界面
        initView();
        //初始化取消分享 AlertDialog
        initAlertDialog();
    }
//动态注册广播接收器
    private void registerBroadcast()
    {
        // The filter holds only the two share actions. This registration is paired with the
        // unregisterReceiver call in onDestroy.
        myBroadcastReceiver=new MyBroadcastReceiver();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.ralviria.resetShare");
        intentFilter.addAction("com.ralviria.closeShare");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }
    
    private void initValue() {
        //消息的灌值
    	Intent getIntent = getIntent();
        //账号
    	account = getIntent.getStringExtra("account");
        //设备号码
        deviceId = getIntent.getStringExtra("deviceId");
        //会话码
        loginSession = getIntent.getStringExtra("loginSession");
        //数据对象
        shareEntity = (ShareEntity) getIntent().getExtras().get("shareEntity");
    }
    //界面初始化
    private void initView() {
        txt_share_time_period = (TextView) findViewById(R.id.txt_share_time_period);
        // initView reads shareEntity, so initValue must have set it before this runs.
        txt_share_time_period.setText(TimeUtil.parseTime1(shareEntity.getStartTime()) + " - "
                + TimeUtil.parseTime1(shareEntity.getEndTime()));
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(shareEntity.getTitle());
        txt_summary = (TextView) findViewById(R.id.txt_summary);
        txt_summary.setText(shareEntity.getSummary());
        txt_address = (TextView) findViewById(R.id.txt_address);
        txt_address.setText(shareEntity.getAddress());
        btn_bck = (ImageButton) findViewById(R.id.btn_bck);
        btn_bck.setOnClickListener(this);
        big_title_tv = (TextView) findViewById(R.id.big_title_tv);
        big_title_tv.setOnClickListener(this);
        btn_cancel_share = (Button) findViewById(R.id.btn_cancel_share);
        btn_cancel_share.setOnClickListener(this);

    }
    private TextView big_title_tv;
    //消息处理，对控件的控制由handle来做
    private void initHandler() {
        // Created on the UI thread without a looper argument, so it binds to that thread's looper.
        // handleMessage can therefore update views, which the worker thread in shareCancel does
        // not touch.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                // 1369 is server result 0, a successful cancel: the progress dialog is hidden and
                // the screen closes.
                case 1369:
                    hideProgressDialog();
                    Toast.makeText(ShareLinkLookActivity.this, "取消分享成功", Toast.LENGTH_SHORT).show();
                    finish();
                    overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                    break;
                // 1376 is server result -1: the dialog is hidden and the screen stays open for
                // another try.
                case 1376:
                    hideProgressDialog();
                    Toast.makeText(ShareLinkLookActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    break;
                // 1377 and 1378 come from server results 2 and 11. Both open the login screen and
                // broadcast closeShare, which this activity's own receiver also handles by
                // finishing.
                case 1377:
                case 1378:
                    hideProgressDialog();
                    Intent intent = new Intent(ShareLinkLookActivity.this, LoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(MainActivity.mainActivity,
                            "您的账户已在其他手机或平板上登录，请重新登录！",
                            Toast.LENGTH_LONG).show();
                   //发送关闭分享的广播
                    Intent broadcCastIntent1 = new Intent();
                    broadcCastIntent1.setAction("com.ralviria.closeShare");
                    sendBroadcast(broadcCastIntent1);
                    break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shareDialog != null) {
            shareDialog = null;
        }
        //注销广播接收器
        unregisterReceiver(myBroadcastReceiver);
    }

    private void shareCancel() {
        showProgressDialog("正在请求");
        new Thread()
        {
        @Override
        public void run()
        {
        super.run();
        // Blocking web service call, hence the worker thread. Each known result is mapped to a
        // handler code, and any other value posts no message.
        int cancelResult = WsUtil.cancelShare(account, loginSession, deviceId);
        if (cancelResult == 0) {
            handler.sendEmptyMessage(1369);
        }
        else if(cancelResult == -1)
        {
            handler.sendEmptyMessage(1376);
        }
        else if(cancelResult == 2)
        {
            handler.sendEmptyMessage(1377);
        }
        else if (cancelResult == 11) {
            handler.sendEmptyMessage(1378);
        }
        }
        }.start();
    }

    private void initAlertDialog() {
        // Built once in onCreate and shown on each cancel click. setCancelable(false) means only
        // the two buttons close it.
        builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage("取消分享后,您的好友将无法查看您的视频，确定要取消分享?")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Starts the request before dismissing the dialog, so the progress dialog
                        // is up while the request runs.
                        shareCancel();                        
                        dialog.cancel();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        shareDialog = builder.create();
    }
    
    public void showProgressDialog(String message) {
        try {
            // Reuses an existing progress dialog. hideProgressDialog nulls the field, so the next
            // call creates a fresh one.
            if (mCustomProgress == null) {
                mCustomProgress = CustomProgress.show(this, null, true, null);
            }
            // A null message falls back to a default string resource.
            if (message == null) {
                mCustomProgress.setMessage(getResources().getString(R.string.loadvideo));
            } else {
                mCustomProgress.setMessage(message);
            }
            mCustomProgress.show();
        } catch (Exception e) {
            // 对话框显示失败时忽略
        }
    }
    
    private void hideProgressDialog() {
        if (mCustomProgress != null) {
            mCustomProgress.dismiss();
            mCustomProgress = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_bck:
            finish();
            overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            break;
        case R.id.big_title_tv:
            // Forwards the current entity and the three identifiers so the next screen has the
            // same context.
            Intent intent = new Intent(ShareLinkLookActivity.this, ShareLinkActivity.class);
            intent.putExtra("shareEntity", shareEntity);
            intent.putExtra("account", account);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("loginSession", loginSession);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.btn_cancel_share:
            // Only the dialog's positive button starts the actual request.
            shareDialog.show();
            break;
        }
    }

    @Override
    public void onBackPressed() {

        finish();
        overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_link_look, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //动态广播接收器类
    class MyBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent) {
    
                // Replaces the entity with the one carried by the broadcast and rewrites all four
                // fields in the same format as initView.
                if (intent.getAction().equals("com.ralviria.resetShare")) {
                
                    shareEntity = (ShareEntity) intent.getExtras().get("shareEntity");
                    txt_share_time_period.setText(TimeUtil.parseTime1(shareEntity.getStartTime()) + " - "
                            + TimeUtil.parseTime1(shareEntity.getEndTime()));
                    txt_title.setText(shareEntity.getTitle());
                    txt_summary.setText(shareEntity.getSummary());
                    txt_address.setText(shareEntity.getAddress());
                } else if (intent.getAction().equals("com.ralviria.closeShare")) {
                    // closeShare can come from other screens, or from this activity's own handler
                    // after the login conflict codes.
                    finish();      
                }       
        }        
    }       
}
