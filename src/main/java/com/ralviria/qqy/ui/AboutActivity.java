/*
 * Shows the app name and local version, then turns taps on four rows into actions. Three rows copy
 * a fixed string to the system clipboard and confirm with a toast. The phone row opens the dialer
 * with a prefilled number. The back button and the back key both finish with the same exit
 * animation.
 */
package com.ralviria.qqy.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private ClipboardManager mClipboardManager;// 剪切板管理
    private ImageButton btn_back;
    private TextView txt_version;
    private TextView txt_version_type;
    private RelativeLayout rl_web;// 官网剪切板
    private RelativeLayout rl_QQ;// QQ剪切板
    private RelativeLayout rl_wx;// 微信号剪切板
    private RelativeLayout rl_tel;// 电话


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        rl_web = (RelativeLayout)findViewById(R.id.rl_web);
        rl_QQ = (RelativeLayout)findViewById(R.id.rl_QQ);
        rl_wx = (RelativeLayout)findViewById(R.id.rl_wx);
        rl_tel = (RelativeLayout)findViewById(R.id.rl_tel);
        txt_version = (TextView)findViewById(R.id.txt_version);
        txt_version_type = (TextView)findViewById(R.id.txt_version_type);

        txt_version.setText(getResources().getString(R.string.app_name));
        // The version text comes from MainActivity.getLocalVersion(), not from Windows.version.
        txt_version_type.setText("版本：" + MainActivity.getLocalVersion() + " for Android");

        // onClick dispatches on view ID, so each listener set here needs a matching case there.
        btn_back.setOnClickListener(this);
        rl_wx.setOnClickListener(this);
        rl_tel.setOnClickListener(this);
        rl_web.setOnClickListener(this);
        rl_QQ.setOnClickListener(this);
    }

    /**
     * 剪切板的复制实现方法
     * @param msg 要复制的字符串
     */
    private void copy(String msg) {
        // The clipboard service is looked up again on every copy, and the field just keeps the
        // last reference.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboardManager.setText(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                // overridePendingTransition is called right after finish() so the closing
                // animation replaces the default one.
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                break;
            case R.id.rl_web:
                // Only the web row reads its text from resources; the other copy rows use literals
                // in this switch.
                copy(getResources().getString(R.string.web));
                showToast("复制成功！",Toast.LENGTH_SHORT);
                break;
            case R.id.rl_wx:
                copy("example_wx");
                showToast("复制成功！",Toast.LENGTH_SHORT);
                break;
            case R.id.rl_tel:
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is involved.
                Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(telIntent);
                break;
            case R.id.rl_QQ:
                copy("100000000");
                showToast("复制成功！", Toast.LENGTH_SHORT);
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
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true consumes action_settings without doing anything; other items go to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
