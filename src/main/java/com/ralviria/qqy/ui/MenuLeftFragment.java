/*
 * Side menu shown inside IndexActivity, displaying the signed-in account and the current date,
 * with rows that open other screens and a button to log out. Each row tap goes through
 * startNextActivity, which launches the target through the host activity. Logout asks for
 * confirmation and posts a userLogout SOAP request built from the static Windows account and
 * session. On a success code it clears that shared state, stores a logout marker of "1" so
 * LoginActivity skips auto-login, and returns to the login screen.
 */
package com.ralviria.qqy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * Serves as the click listener for every row and the logout button, and as the SoapTaskListener
 * that receives the logout reply.
 */
public class MenuLeftFragment extends Fragment implements View.OnClickListener,SoapTaskListener {
    
    /**
     * Request id passed with the logout call; the callbacks never examine it.
     */
    private final int LOGININOUT = 0;

    // 菜单栏
    private View mView;
    
    // 昵称
    private TextView txt_account;
    
    // 时间
    private TextView txt_login_time;
    
    // 消息通知栏
    private RelativeLayout rl_notify;
    
    // 用户信息
    private RelativeLayout rl_user;
    
    // 我的相册
    private RelativeLayout rl_my_photo;
    
    // 帮助
    private RelativeLayout rl_help;
    
    // 意见反馈
    private RelativeLayout rl_opinion;
    
    // 关于
    private RelativeLayout rl_about;
    
    // 注销
    private Button btnLoginout;
    
    // 主页面
    private IndexActivity mActivity;

    // 用于访问服务器的异步任务对象
    private SoapTask soapTask;
    
    // 未读红点
    private ImageView img_redflag_album;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is re-read on every call, but the view is inflated only once and the same
        // instance is returned afterwards. As a result, the account text set in initView is not
        // refreshed on later calls.
        initValue();
        if (mView == null) {
            initView(inflater, container);
        }
        return mView;
    }

    /**
     * 初始化加载对象
     */
    private void initValue() {
        // The cast requires the fragment to be attached to an IndexActivity; any other host throws
        // ClassCastException.
        mActivity = (IndexActivity)getActivity();
    }

    /**
     * 初始化布局变量
     * 
     * @param inflater
     * @param container
     */
    private void initView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.left_menu, container, false);
        
        img_redflag_album = (ImageView) mView.findViewById(R.id.img_redflag_album);
        
        txt_account = (TextView) mView.findViewById(R.id.txt_account);
        // Shows the account that LoginActivity stored in Windows, as of the moment the view is
        // first built.
        txt_account.setText(Windows.account);
        
        txt_login_time = (TextView) mView.findViewById(R.id.txt_login_time);
        // The label shows the current date from TimeUtil at inflation time; it is not updated
        // afterwards.
        txt_login_time.setText(TimeUtil.getYearMonDay());
        
        // 获取注销按钮
        btnLoginout = (Button) mView.findViewById(R.id.btn_loginout);
        
        rl_user = (RelativeLayout) mView.findViewById(R.id.rl_user);
        rl_my_photo = (RelativeLayout) mView.findViewById(R.id.rl_my_photo);
        rl_notify = (RelativeLayout) mView.findViewById(R.id.rl_notify);
        rl_opinion = (RelativeLayout) mView.findViewById(R.id.rl_opinion);
        rl_help = (RelativeLayout) mView.findViewById(R.id.rl_help);
        rl_about = (RelativeLayout) mView.findViewById(R.id.rl_about);
        
        if (Windows.userType.equals("1")) {

        }
        
		// Each menu row and the logout button route to onClick below.
		btnLoginout.setOnClickListener(this);
		rl_my_photo.setOnClickListener(this);
        rl_notify.setOnClickListener(this);
        rl_opinion.setOnClickListener(this);
        rl_help.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_user.setOnClickListener(this);
    }
    
    @Override
    public void onResume() {
        // Checked on each resume, so the album dot follows Windows.hasNewImageOrRecord, which the
        // logout success path resets to false.
        super.onResume();
        
        // 刷新我的相册选项
        if (Windows.hasNewImageOrRecord) {
            // 显示红点
            img_redflag_album.setVisibility(View.VISIBLE);
        }else{
            // 隐藏红点
            img_redflag_album.setVisibility(View.GONE);
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_notify:
            // 跳入消息通知栏
            startNextActivity(NotifyActivity.class);
            break;
        case R.id.rl_user:
            // 跳入用户信息界面
            startNextActivity(MyInfoActivity.class);
            break;
        case R.id.rl_my_photo:
            // 跳入相册列表界面
            startNextActivity(AlbumActivity.class);
            break;
        case R.id.rl_opinion:
            // 跳入意见反馈
            startNextActivity(CommentActivity.class);
            break;
        case R.id.rl_help:
            // 跳入帮助
            startNextActivity(HelpActivity.class);
            break;
        case R.id.rl_about:
            // 跳入关于
            startNextActivity(AboutActivity.class);
            break;
        case R.id.btn_loginout:
            // 注销
            ConfirmUtil.shortAlert(mActivity, false, null, "确定要退出登录？", new AlertCallback() {

                @Override
                public void confirmCallback() {
                    mActivity.showMenu();
                    doLoginout(LOGININOUT);
                }

                @Override
                public void cancelCallback() {
                }
            });
            break;
        default:
            break;
        }
    }
    
    /**
     * 启动下一个Activity方法
     * 
     * @param aclass
     *            要跳入的类名
     */
    private void startNextActivity(Class aclass){
        // 跳入下一个Activity页面
        Intent intent = new Intent(mActivity, aclass);
        // The host activity starts the target, so the slide-in transition set on the next line
        // applies to it.
        mActivity.startActivity(intent);
        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        mActivity.showMenu();
    }
    
    /**
     * 退出登录
     * 
     * @param requestId
     *            注销标记ID
     */
    private void doLoginout(int requestId) {
        // 显示加载进度条
        CustomProgress.show(mActivity, "正在退出登录", false, null);
                
        JSONObject params;
        try {
            // 组装请求参数
            params = new JSONObject();
            
            // 帐号
            JSONObject account = new JSONObject();
            // Account and session are the values LoginActivity stored in Windows; each is wrapped
            // as a value/type pair, in the same way as the login request.
            account.put("value", Windows.account);
            account.put("type", "string");
            
            // loginsession
            JSONObject loginsession = new JSONObject();
            loginsession.put("value", Windows.loginSession);
            loginsession.put("type", "string");
            
            JSONObject userLogoutReq = new JSONObject();
            userLogoutReq.put("Account",account);
            userLogoutReq.put("LoginSession",loginsession);
            
            params.put("userLogoutReq", userLogoutReq);
        } catch (final Exception e) {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 集成
        soapTask = new SoapTask("userLogout", MenuLeftFragment.this, requestId);
        // The trailing comma still yields a two-element array: the method name, then the JSON
        // body.
        soapTask.execute(new String[] { "userLogout", params.toString(),  });
    }

    /**
     * A failed request only hides the progress dialog; no message is shown and the local login
     * state stays as it was.
     */
    @Override
    public void onFailed(String msg, String methodName, int requestId) {
        // 隐藏进度条
        CustomProgress.hideProgressDialog();
    }

    @Override
    public void onSuccess(JSONObject json, String methodName, int requestId) {
        // 隐藏进度条
        CustomProgress.hideProgressDialog();
        try {
            JSONObject body = json.getJSONObject("Body");
            
            // 判断该异步任务是否为注销功能
            if (methodName.equals("userLogout")) {
                // 响应码
                JSONObject userLogoutRes = body.getJSONObject("userLogoutRes");
                // Result 0 means the logout succeeded, codes 1 and 2 show their own messages, and
                // any other code shows nothing.
                int result = userLogoutRes.getInt("Result");
                if (result == 0) {

                    if (Windows.userType.equals("1")) {
                        
                    }
                    
                    // 告诉IndexActivity刷新主帐号信息
                    Windows.indexFlag = 1;

                    // Clearing these shared fields leaves later screens with no account, no
                    // session and no search text.
                    Windows.hasNewImageOrRecord = false;
                    
                    // 注销系统，清空主帐号和session
                    Windows.account = "";
                    Windows.loginSession = "";
                    
                    // 清空搜索关键字
                    // 清空管理帐号搜索参数，这有利于获取数据
                    Windows.searchinfo = "";
                    
                    Windows.searchHisInfo = "";

                    // 注销标记
                    LocalStorageUtil.setItem(mActivity, "logout", "1");
                    
                    // 注销成功
                    Intent intent = new Intent(mActivity, LoginActivity.class);
                    // Storing "1" under logout just before this makes LoginActivity's doAutoLogin
                    // skip the saved credentials on its next start. The host is finished
                    // afterwards, so Back does not return to the menu.
                    startActivity(intent);
                    if(mActivity != null){
                        mActivity.finish();
                    }
                    
                } else if (result == 1) {
                    Toast.makeText(mActivity, "用户名不存在!", Toast.LENGTH_SHORT)
                            .show();
                } else if (result == 2) {
                    Toast.makeText(mActivity, "Session已过期!", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Any parsing failure, such as a reply without Body or userLogoutRes, shows the
            // timeout message and leaves the login state untouched.
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
        }
    }


}
