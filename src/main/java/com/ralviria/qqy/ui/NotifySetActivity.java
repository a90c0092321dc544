/*
 * Shows a screen of nine checkboxes that edit a nine-character string of '1'/'0' flags, and sends
 * that string to a SOAP web service as either the SMS push setting or the notification push
 * setting, depending on the notifyType extra. Each time the screen resumes, and on each pull-down,
 * the current flags are fetched with queryPushFlag. onSuccess then picks the string that matches
 * notifyType, and initCheckState copies it into the checkboxes and into pushFlag. Row taps,
 * checkCount and selectAll keep count, pushFlag and the select-all label in step with the boxes,
 * and the submit button sends pushFlag through setSmsPushFlag or setMsgPushFlag. The three calls
 * share one SoapTask field and report back through onSuccess or onFailed keyed by method name, and
 * a Result of 2 or 11 leads to reLogin, whose background result returns through the Handler.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import org.json.JSONObject;

/**
 * Acts as its own click listener, pull-to-refresh listener and SoapTask callback, so the rows, the
 * select-all label, the submit button, the refresh gesture and every web service reply all reach
 * methods of this one instance.
 */
public class NotifySetActivity extends BasicActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>, SoapTaskListener
{
    /**
     * Holds this instance so anonymous callbacks and Toasts can name the Activity as their
     * context; it is set in initValue before any other init step runs.
     */
    private NotifySetActivity mActivity;
    /**
     * The single web service call started here; each new query or save cancels the previous task
     * before replacing it, so at most one request from this screen is in flight.
     */
    private SoapTask task;
    /**
     * Created in initHandler on the thread that runs onCreate, so messages posted from the relogin
     * worker thread are handled on the UI thread.
     */
    private Handler handler;
    private PullToRefreshScrollView pullToRefreshScrollView;
    
    private ImageButton btn_back;
    private Button btn_notify_set;
    private TextView txt_caption,txt_select;
    /**
     * Each row layout is paired with the checkbox of the same suffix, and tapping the row toggles
     * that box. The nine boxes, in the order listed here, map to positions 0 to 8 of the flag
     * string.
     */
    private RelativeLayout rl_hard,rl_local,rl_scene,rl_onLine,rl_offLine,rl_move,rl_active,rl_urgent,rl_outerDevice;
    private CheckBox check_hard,check_local,check_scene,check_onLine,check_offLine,check_move,check_active,check_urgent,check_outerDevice;
    
    private String notifyType;//0表示非正常操作；1表示短信设置，2表示通知设置
    /**
     * Both flag strings come from the last successful queryPushFlag reply, and only the one
     * matching notifyType is applied to the checkboxes.
     */
    private String SmsPushFlag;//短信推送设置标志位
    private String tykdMsgPushFlag;//通知推送设置标志位
    /**
     * Request ids handed to SoapTask; onSuccess dispatches replies by method name, not by these
     * ids.
     */
    private static final int FIST_REQUEST = 0;
    private static final int SET_MSGPUSH = 1;
    private static final int SET_SMSPUSH = 2;
    
    /**
     * Number of checked boxes, from 0 to 9; at 9 the select-all label switches to its cancel text.
     */
    private int count = 0;//用于记录设置标志位的数量
    /**
     * Nine-character string of '1' and '0' that is sent as the flag value. It stays empty until
     * initCheckState, checkCount or selectAll builds it, so a save pressed before any of these
     * sends an empty value.
     */
    private String pushFlag = "";//用于记录设置标志位

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_set);
        
        // Order matters here: initValue sets notifyType and mActivity before initView reads
        // notifyType for the caption, and the Handler exists before any relogin can post to it.
        initValue();
        initHandler();
        initView();
    }
    
    private void initValue()
    {
        mActivity = this;
        // A missing extra defaults to "0", which leaves the layout's own caption in place and
        // makes the submit button do nothing.
        notifyType = getIntent().getExtras().getString("notifyType", "0");
    }
    
    private void initView()
    {
        btn_back = (ImageButton)findViewById(R.id.btn_back);
        txt_caption = (TextView)findViewById(R.id.txt_caption);
        txt_select = (TextView)findViewById(R.id.txt_select);
        pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        rl_hard = (RelativeLayout) findViewById(R.id.rl_hard);
        check_hard = (CheckBox) findViewById(R.id.check_hard);
        
        rl_local = (RelativeLayout) findViewById(R.id.rl_local);
        check_local = (CheckBox)findViewById(R.id.check_local);
        rl_scene = (RelativeLayout) findViewById(R.id.rl_scene);
        check_scene = (CheckBox)findViewById(R.id.check_scene);
        rl_onLine = (RelativeLayout) findViewById(R.id.rl_onLine);
        check_onLine = (CheckBox)findViewById(R.id.check_onLine);
        
        rl_offLine = (RelativeLayout) findViewById(R.id.rl_offLine);
        check_offLine = (CheckBox)findViewById(R.id.check_offLine);
        rl_move = (RelativeLayout) findViewById(R.id.rl_move);
        check_move = (CheckBox)findViewById(R.id.check_move);
        rl_active = (RelativeLayout) findViewById(R.id.rl_active);
        check_active = (CheckBox)findViewById(R.id.check_active);
        
        rl_urgent = (RelativeLayout) findViewById(R.id.rl_urgent);
        check_urgent = (CheckBox)findViewById(R.id.check_urgent);
        rl_outerDevice = (RelativeLayout) findViewById(R.id.rl_outerDevice);
        check_outerDevice = (CheckBox)findViewById(R.id.check_outerDevice);
        btn_notify_set = (Button)findViewById(R.id.btn_notify_set);
        
        // The caption follows notifyType: "1" selects the SMS title and "2" the notification
        // title; any other value keeps the caption from the layout.
        if(notifyType.equals("1"))
        {
            txt_caption.setText("短信设置");
        }
        else if(notifyType.equals("2"))
        {
            txt_caption.setText("通知设置");
        }
        
        btn_back.setOnClickListener(this);
        rl_hard.setOnClickListener(this);
        rl_local.setOnClickListener(this);
        rl_scene.setOnClickListener(this);
        rl_onLine.setOnClickListener(this);
        rl_offLine.setOnClickListener(this);
        rl_move.setOnClickListener(this);
        rl_active.setOnClickListener(this);
        rl_urgent.setOnClickListener(this);
        rl_outerDevice.setOnClickListener(this);
        txt_select.setOnClickListener(this);
        btn_notify_set.setOnClickListener(this);
        
        initRefreshListView();
    }
    
    /**
     * 初始化刷新列表
     */
    private void initRefreshListView()
    {
        // Only pulling from the top is enabled, so refreshes arrive through onPullDownToRefresh.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setRefreshMode();
        pullToRefreshScrollView.setOnRefreshListener(this);
    }
    
    /**
     * 调整中文刷新状态显示指定方向List刷新方式
     */
    private void setRefreshMode()
    {
        // 下拉显示为刷新时的标签
        ILoadingLayout startLabels = pullToRefreshScrollView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新…"); // 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新…"); // 刷新时
        startLabels.setReleaseLabel("松开刷新…"); // 下来达到一定距离时，显示的提示
        // 上拉显示为刷新时的标签
        ILoadingLayout endLabels = pullToRefreshScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多…"); // 刚下拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载…"); // 刷新时
        endLabels.setReleaseLabel("松开加载…"); // 下来达到一定距离时，显示的提示
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Shows a non-cancelable progress dialog before querying, and every reply path in
        // onSuccess and onFailed hides it again. Because the query runs on each resume, the boxes
        // are reloaded when the user comes back from another screen such as the login page.
        CustomProgress.show(mActivity, "正在加载", false, null);
        queryPushFlag(FIST_REQUEST);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                // Closes the screen with the same custom transition that onBackPressed uses.
                finish();
                this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                break;
            case R.id.txt_select://全选
                selectAll();
                break;
            case R.id.rl_hard:
                // Toggling through the row and then recounting every box rebuilds pushFlag from
                // the full checkbox state, rather than flipping one character.
                check_hard.toggle();
                checkCount();
                break;
            case R.id.rl_local:
                check_local.toggle();
                checkCount();
                break;
            case R.id.rl_scene:
                check_scene.toggle();
                checkCount();
                break;
            case R.id.rl_onLine:
                check_onLine.toggle();
                checkCount();
                break;
            case R.id.rl_offLine:
                check_offLine.toggle();
                checkCount();
                break;
            case R.id.rl_move:
                check_move.toggle();
                checkCount();
                break;
            case R.id.rl_active:
                check_active.toggle();
                checkCount();
                break;
            case R.id.rl_urgent:
                check_urgent.toggle();
                checkCount();
                break;
            case R.id.rl_outerDevice:
                check_outerDevice.toggle();
                checkCount();
                break;
            case R.id.btn_notify_set:
                // Which service is called depends only on notifyType, and for "0" the button does
                // nothing. The value saved is whatever pushFlag currently holds.
                if(notifyType.equals("1"))
                {
                    setSmsPushFlag(SET_SMSPUSH);
                }
                else if(notifyType.equals("2"))
                {
                    setMsgPushFlag(SET_MSGPUSH);
                }
                
                break;
            default:
                break;
        }
    }
    
    /**
     * 查询消息推送接口
     * 此接口用来查询消息推送设置
     */
    private void queryPushFlag(int requestId)
    {
        // 参数
        final JSONObject params;
        // Builds {"queryPushFlagReq":{"Account":…,"LoginSession":…}}, where each field is wrapped
        // as a value plus a "string" type tag. The account and session come from the static
        // Windows fields shared across screens.
        try
        {
            params = new JSONObject();
            JSONObject tAccount = new JSONObject();
            tAccount.put("value", Windows.account);
            tAccount.put("type", "string");
            JSONObject tLoginSession = new JSONObject();
            tLoginSession.put("value", Windows.loginSession);
            tLoginSession.put("type", "string");
            
            JSONObject queryPushFlagReq = new JSONObject();
            queryPushFlagReq.put("Account", tAccount);
            queryPushFlagReq.put("LoginSession", tLoginSession);
            
            params.put("queryPushFlagReq", queryPushFlagReq);
        }
        catch (Exception e)
        {
            // If the JSON build fails, the generic error toast is shown, the progress dialog is
            // hidden and no request is sent.
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            CustomProgress.hideProgressDialog();
            return;
        }
        // Cancels any earlier query or save so that its late reply cannot overwrite the state set
        // by this one.
        if (null != task)
            task.cancel(true);
        // The first argument names the SOAP method, and onSuccess matches on this same name to
        // pick the reply branch.
        task = new SoapTask("queryPushFlag", this, requestId);
        task.execute("queryPushFlag", params.toString());
    }
        
    
    /**
     * 消息推送设置接口
     * 此接口主要用来通知设置
     */
    private void setMsgPushFlag(int requestId)
    {
        // 参数
        final JSONObject params;
        // Uses the same wrapping as the query, plus ProductType from Windows and MsgPushFlag
        // carrying pushFlag, all under the key setMsgPushFlagReq.
        try
        {
            // 参数
            params = new JSONObject();
            
            JSONObject tAccount = new JSONObject();
            tAccount.put("value", Windows.account);
            tAccount.put("type", "string");
            
            JSONObject tLoginSession = new JSONObject();
            tLoginSession.put("value", Windows.loginSession);
            tLoginSession.put("type", "string");
            
            JSONObject productType = new JSONObject();
            productType.put("value", Windows.productType);
            productType.put("type", "string");
            
            JSONObject tMsgPushFlag= new JSONObject();
            tMsgPushFlag.put("value", pushFlag);
            tMsgPushFlag.put("type", "string");
            
            JSONObject setMsgPushFlagReq = new JSONObject();
            setMsgPushFlagReq.put("Account", tAccount);
            setMsgPushFlagReq.put("LoginSession", tLoginSession);
            setMsgPushFlagReq.put("ProductType", productType);
            setMsgPushFlagReq.put("MsgPushFlag", tMsgPushFlag);
            
            params.put("setMsgPushFlagReq", setMsgPushFlagReq);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            CustomProgress.hideProgressDialog();
            return;
        }
        if (null != task)
            task.cancel(true);
        
        // A save shows its own progress dialog, whereas queryPushFlag relies on its caller to show
        // one.
        CustomProgress.show(mActivity, "正在加载", false, null);
        task = new SoapTask("setMsgPushFlag", this, requestId);
        task.execute("setMsgPushFlag", params.toString());
    }
    
    /**
     * 短信推送设置接口
     * 此接口主要用来短信设置
     */
    private void setSmsPushFlag(int requestId)
    {
        // 参数
        final JSONObject params;
        // Has the same shape as setMsgPushFlag but without ProductType, and the flags go under
        // SmsPushFlag inside setSmsPushFlagReq.
        try
        {
            // 参数
            params = new JSONObject();
            
            JSONObject tAccount = new JSONObject();
            tAccount.put("value", Windows.account);
            tAccount.put("type", "string");
            
            JSONObject tLoginSession = new JSONObject();
            tLoginSession.put("value", Windows.loginSession);
            tLoginSession.put("type", "string");
            
            JSONObject tSmsPushFlag= new JSONObject();
            tSmsPushFlag.put("value", pushFlag);
            tSmsPushFlag.put("type", "string");
            
            JSONObject setSmsPushFlagReq = new JSONObject();
            setSmsPushFlagReq.put("Account", tAccount);
            setSmsPushFlagReq.put("LoginSession", tLoginSession);
            setSmsPushFlagReq.put("SmsPushFlag", tSmsPushFlag);
            
            params.put("setSmsPushFlagReq", setSmsPushFlagReq);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            CustomProgress.hideProgressDialog();
            return;
        }
        if (null != task)
            task.cancel(true);
        
        CustomProgress.show(mActivity, "正在加载", false, null);
        task = new SoapTask("setSmsPushFlag", this, requestId);
        task.execute("setSmsPushFlag", params.toString());
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
    {
        // A pull reuses the query without a progress dialog; the refresh spinner is stopped in
        // onSuccess or onFailed.
        queryPushFlag(FIST_REQUEST);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
    {
    }

    @Override
    public void onFailed(String msg, String methodName, int requestId)
    {
        // A transport failure for any of the three methods hides the dialog, ends a running pull
        // refresh and shows the generic error toast; the checkboxes keep their current state.
        CustomProgress.hideProgressDialog();
        if(pullToRefreshScrollView.isRefreshing())
        {
            pullToRefreshScrollView.onRefreshComplete();
        }
        Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(JSONObject result, String methodName, int requestId)
    {
        try
        {
            // Replies are read as Body, then <method>Res, then Result. A missing key throws and
            // lands in the catch below, which handles it the same way as a failed request.
            JSONObject body = result.getJSONObject("Body");
            if (methodName.equals("queryPushFlag"))
            {
                JSONObject msg = body.getJSONObject("queryPushFlagRes");
                // A Result of 0 means success, 2 or 11 prompts a relogin, and any other value
                // shows the generic error toast.
                int rs = msg.getInt("Result");
                if (rs == 0)
                {
                    CustomProgress.hideProgressDialog();
                    if(pullToRefreshScrollView.isRefreshing())
                    {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    // optString gives an empty string when a flag is absent. initCheckState
                    // ignores strings that are not nine characters long, so in that case the boxes
                    // keep whatever state they already had.
                    tykdMsgPushFlag = msg.optString("tykdMsgPushFlag");
                    SmsPushFlag = msg.optString("SmsPushFlag");
                    if(notifyType.equals("1"))
                    {
                        initCheckState(SmsPushFlag);
                    }
                    else if(notifyType.equals("2"))
                    {
                        initCheckState(tykdMsgPushFlag);
                    }
                }
                else if(rs == 2 || rs == 11)//重新登录
                {
                    CustomProgress.hideProgressDialog();
                    if(pullToRefreshScrollView.isRefreshing())
                    {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    reLogin();
                }
                else//请求失败
                {
                    CustomProgress.hideProgressDialog();
                    if(pullToRefreshScrollView.isRefreshing())
                    {
                        pullToRefreshScrollView.onRefreshComplete();
                    }
                    Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                }
            }
            else if(methodName.equals("setMsgPushFlag"))
            {
                // For saves, the dialog and refresh state are cleared before Result is checked, so
                // they are reset whichever branch follows.
                CustomProgress.hideProgressDialog();
                if(pullToRefreshScrollView.isRefreshing())
                {
                    pullToRefreshScrollView.onRefreshComplete();
                }
                JSONObject msg = body.getJSONObject("setMsgPushFlagRes");
                int rs = msg.getInt("Result");
                if (rs == 0)
                {
                    // 我的信息的推送开关读取这九个标志位
                    Windows.pushFlag = pushFlag;
                    // Only the notification save copies pushFlag into the shared Windows.pushFlag;
                    // the SMS save below leaves that field unchanged.
                    Toast.makeText(mActivity, "通知设置成功", Toast.LENGTH_SHORT).show();
                }
                else if(rs == 2 || rs == 11)
                {
                    reLogin();
                }
                else
                {
                    Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                }
            }
            else if(methodName.equals("setSmsPushFlag"))
            {
                CustomProgress.hideProgressDialog();
                if(pullToRefreshScrollView.isRefreshing())
                {
                    pullToRefreshScrollView.onRefreshComplete();
                }
                JSONObject msg = body.getJSONObject("setSmsPushFlagRes");
                int rs = msg.getInt("Result");
                if (rs == 0)
                {
                    Toast.makeText(mActivity, "短信设置成功", Toast.LENGTH_SHORT).show();
                }
                else if(rs == 2 || rs == 11)
                {
                    reLogin();
                }
                else
                {
                    Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while reading the reply, from any method, ends the same way as
            // onFailed: the dialog is hidden, the refresh ends and an error toast is shown.
            CustomProgress.hideProgressDialog();
            if(pullToRefreshScrollView.isRefreshing())
            {
                pullToRefreshScrollView.onRefreshComplete();
            }
            Toast.makeText(mActivity, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 初始化复选框选择状态
     */
    private void initCheckState(String PushFlag)
    {
        // Rejects null, "0" and any string that is not exactly nine characters long, leaving the
        // boxes, count and pushFlag untouched.
        if(PushFlag == null || PushFlag.equals("0") || PushFlag.length() != 9)//异常
        {
            return;
        }
        //"工控设备告警;仓储环境告警;智能场景告警;设备上线;设备下线;移动侦测告警;主动防御告警;紧急模式;外设告警"
        count = 0;pushFlag = "";
        // Each position is tested for exactly "1"; any other character unchecks its box and is
        // written back as "0". For example, "1x1000001" checks the hard, scene and outer-device
        // boxes, sets count to 3 and pushFlag to "101000001", and the label reads 全选.
        if(PushFlag.substring(0, 1).equals("1"))
        {
            check_hard.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_hard.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(1, 2).equals("1"))
        {
            check_local.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_local.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(2, 3).equals("1"))
        {
            check_scene.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_scene.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(3, 4).equals("1"))
        {
            check_onLine.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_onLine.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(4, 5).equals("1"))
        {
            check_offLine.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_offLine.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(5, 6).equals("1"))
        {
            check_move.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_move.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(6, 7).equals("1"))
        {
            check_active.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_active.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(7, 8).equals("1"))
        {
            check_urgent.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_urgent.setChecked(false);
            pushFlag +="0";
        }
        
        if(PushFlag.substring(8, 9).equals("1"))
        {
            check_outerDevice.setChecked(true);
            count++;
            pushFlag +="1";
        }
        else
        {
            check_outerDevice.setChecked(false);
            pushFlag +="0";
        }
        
        // The label text is the only record of the select-all state, because selectAll reads it to
        // decide whether to check or clear every box, so it must be kept in step here.
        if(count == 9)
        {
            txt_select.setText("取消");
        }
        else
        {
            txt_select.setText("全选");
        }
    }
    
    /**
     * 选择多选框数量(非全选计数)
     */
    private void checkCount()
    {
        // Rebuilds count and pushFlag from scratch by reading all nine boxes in flag order, so the
        // result does not depend on which row was tapped. For example, with only the move and
        // urgent boxes checked it yields a count of 2 and "000001010".
        count = 0;pushFlag = "";
        if(check_hard.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_local.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_scene.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_onLine.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_offLine.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_move.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_active.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_urgent.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(check_outerDevice.isChecked())
        {
            count++;
            pushFlag +="1";
        }
        else
        {
            pushFlag +="0";
        }
        if(count == 9)
        {
            txt_select.setText("取消");
        }
        else
        {
            txt_select.setText("全选");
        }
    }
    
    /**
     * 全选/取消全选
     */
    private void selectAll()
    {
        // Decides by the label text rather than by count: "全选" checks all nine boxes and sets
        // "111111111", while any other text clears every box and sets "000000000".
        if(txt_select.getText().toString().equals("全选"))
        {
            txt_select.setText("取消");
            count = 9;
            pushFlag = "111111111";
            check_hard.setChecked(true);check_local.setChecked(true);
            check_scene.setChecked(true);check_onLine.setChecked(true);
            
            check_offLine.setChecked(true);check_move.setChecked(true);
            check_active.setChecked(true);check_urgent.setChecked(true);
            
            check_outerDevice.setChecked(true);
        }
        else
        {
            check_hard.setChecked(false);check_local.setChecked(false);
            check_scene.setChecked(false);check_onLine.setChecked(false);
            
            check_offLine.setChecked(false);check_move.setChecked(false);
            check_active.setChecked(false);check_urgent.setChecked(false);
            check_outerDevice.setChecked(false); 
            txt_select.setText("全选");
            count = 0;
            pushFlag = "000000000";
        }
    }
    
    /**
     * 处理消息
     */
    private void initHandler()
    {
        // The anonymous Handler is bound to the looper of the thread that runs onCreate, which is
        // the UI thread, so the Toasts and startActivity below run on that thread.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MessageInfo.NOTIFYSET_LOGIN://重新登录结果
                        CustomProgress.hideProgressDialog();
                        // The worker stores the int result of WsUtil.reLogin in obj as a boxed
                        // Integer, so this cast unboxes what reLogin sends.
                        int resultcode = (Integer)msg.obj;
                        // A code of 0 means the relogin succeeded. Any other code opens
                        // LoginActivity, and coming back from it resumes this screen, which runs
                        // the query again in onResume.
                        if(resultcode == 0)
                        {
                            Toast.makeText(mActivity, "登录成功", Toast.LENGTH_SHORT).show();
                        }
                        else//重新登录失败
                        {
                            Toast.makeText(mActivity, "请求失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(mActivity, LoginActivity.class);
                            startActivity(intent);
                        }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }
    
    /**
     * 重新登录
     */
    private void reLogin()
    {
        // Confirming shows a progress dialog, runs WsUtil.reLogin on a new thread and hands its
        // result code to the Handler, which hides the dialog on the UI thread; cancelling leaves
        // the screen as it is.
        ConfirmUtil.shortAlertSingle(mActivity, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！",
                new AlertCallback()
                {
                    @Override
                    public void confirmCallback()
                    {
                        CustomProgress.show(mActivity, "正在登录", false, null);
                        new Thread()
                        {
                            public void run()
                            {
                                super.run();
                                int resultcode = WsUtil.reLogin();
                                
                                // The Message is obtained from this handler, so sendMessage
                                // delivers it to handleMessage above with what set to
                                // NOTIFYSET_LOGIN.
                                Message message = handler.obtainMessage();
                                message.what = MessageInfo.NOTIFYSET_LOGIN;
                                message.obj = resultcode;
                                handler.sendMessage(message);
                            };
                        }.start();
                    }
                    
                    @Override
                    public void cancelCallback()
                    {
                        
                    }
                });
    }
    @Override
    public void onBackPressed()
    {
        // Closes the screen with the same custom transition as the back button in onClick.
        finish();
        this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notify_set, menu);
        // Returning true makes the inflated menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed and nothing else happens; other items go to the default
        // handling.
        if (id == R.id.action_settings)
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
