/*
 * Turns a list of Terminal items into rows that show the channel name and offer four actions: live
 * play, history, advanced settings and alarm settings. Each inflated row view keeps one Holder,
 * and every bind points it at the current terminal and position. That Holder handles the row's
 * clicks and also receives the SOAP callbacks for its own play-URL request. Live play passes from
 * show_video through the online and firmware checks to standardVideo, which sends getPlayUrlHX.
 * onSuccess then opens the realtime player, or prompts for a new login whose result goes back
 * through the supplied Handler.
 */
package com.ralviria.qqy.ui.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.http.SoapTask;
import com.ralviria.qqy.component.http.SoapTaskListener;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.AdvancedSettingsDvrActivity;
import com.ralviria.qqy.ui.AllocationHelpActivity;
import com.ralviria.qqy.ui.CameraVersionActivity;
import com.ralviria.qqy.ui.DvrNvrCameraActivity;
import com.ralviria.qqy.ui.HisVideoActivity;
import com.ralviria.qqy.ui.SafeSetActivity;
import com.ralviria.qqy.ui.play.PlayActivityRealtime;
import com.ralviria.qqy.util.LocalStorageUtil;
import com.ralviria.qqy.util.WsUtil;
import com.ralviria.qqy.util.confirm.AlertCallback;
import com.ralviria.qqy.util.confirm.ConfirmUtil;
import com.ralviria.qqy.util.progress.CustomProgress;

import java.util.List;

import org.json.JSONObject;

public class DvrAdapter extends BaseAdapter {
    private DvrNvrCameraActivity context;
    private List<Terminal> dataList;
    /**
     * Shared by all holders; each click path assigns a fresh Intent before starting it, and
     * onSuccess keeps the player intent here until it is started, possibly from a confirm
     * callback.
     */
    private Intent intent;
    /**
     * Receives the relogin outcome posted from a background thread; see reLogin for the message it
     * carries.
     */
    private Handler handler;

    public DvrAdapter(List<Terminal> dataList, DvrNvrCameraActivity mActivity,Handler handler) {
        this.dataList = dataList;
        this.context=mActivity;
        this.handler=handler;
    }

    /**
     * Leaves the list, activity and handler null, so getCount reports 0 rows.
     */
    public DvrAdapter() {
    }

    public int getCount() {
        return dataList!=null?dataList.size():0;
    }

    public Object getItem(int position) {
        return dataList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than identifying a
        // terminal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflation happens only when there is no row to recycle; a recycled row already carries
        // its Holder in its tag, so findViewById and listener setup run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_camera_dvr, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Rebinding on every call is required because a recycled view's Holder still points at the
        // terminal from its previous position.
        holder.bind(dataList.get(position),position);
        return convertView;
    }

    /**
     * Acts as click listener for the row's controls and as SoapTaskListener for its own request,
     * so both clicks and callbacks use whichever terminal was bound last.
     */
    class Holder implements View.OnClickListener,SoapTaskListener {
        private ImageView img_blue_point;
        private TextView txt_camera_name;
        private TextView txt_camera_time;
        private ImageButton btn_play;
        private ImageButton btn_history;
        private LinearLayout rl_camera_setting;
        private ImageView img_camera_setting;
        private ImageView img_setting_flag;
        private TextView txt_camera_setting;
        private LinearLayout rl_camera_alarm;
        private ImageView img_camera_alarm;
        private TextView txt_camera_alarm;
        private Terminal terminal;
        private int position;
        /**
         * The request last started from this holder; cancel(true) is called on it before a new one
         * replaces it.
         */
        private SoapTask task;
        private final int GETPLAYURLHX=0;
        public Holder(View view) {
            img_blue_point=(ImageView)view.findViewById(R.id.img_blue_point);
            txt_camera_name=(TextView)view.findViewById(R.id.txt_camera_name);
            txt_camera_time=(TextView)view.findViewById(R.id.txt_camera_time);
            btn_play=(ImageButton)view.findViewById(R.id.btn_play);
            btn_history=(ImageButton)view.findViewById(R.id.btn_history);
            rl_camera_setting=(LinearLayout)view.findViewById(R.id.rl_camera_setting);
            img_camera_setting=(ImageView)view.findViewById(R.id.img_camera_setting);
            img_setting_flag=(ImageView)view.findViewById(R.id.img_setting_flag);
            txt_camera_setting=(TextView)view.findViewById(R.id.txt_camera_setting);
            rl_camera_alarm=(LinearLayout)view.findViewById(R.id.rl_camera_alarm);
            img_camera_alarm=(ImageView)view.findViewById(R.id.img_camera_alarm);
            txt_camera_alarm=(TextView)view.findViewById(R.id.txt_camera_alarm);
            // The setting and alarm actions react to clicks on their text views, not on the
            // surrounding layouts.
            btn_play.setOnClickListener(this);
            btn_history.setOnClickListener(this);
            txt_camera_setting.setOnClickListener(this);
            txt_camera_alarm.setOnClickListener(this);
        }

        public void bind(Terminal terminal,int position) {
            this.terminal=terminal;
            this.position=position;
            // Only the name is set; the other views found in the constructor keep their layout
            // defaults.
            txt_camera_name.setText(terminal.getChannelNames());
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_play://实时监控
                    show_video(terminal);
                    break;
                case R.id.btn_history://历史录像
                    // Built before the online check so that both allowed branches start the same
                    // intent.
                    intent=new Intent(context, HisVideoActivity.class);
                    intent.putExtra("terminal",terminal);
                    if(terminal.getOnlineFlag().equals("Y")){//设备在线
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }else{
                        // Both flags must be "1"; for example EstoreFlag "1" with Eopenestoreflag
                        // "0" ends in the toast "camera offline, cannot operate".
                        if(terminal.getEstoreFlag().equals("1")&&terminal.getEopenestoreflag().equals("1")){//设备为ESTORE存储
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        }else{
                            Toast.makeText(context, "摄像机不在线，无法操作", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.txt_camera_setting://高级设置
                    intent=new Intent(context, AdvancedSettingsDvrActivity.class);
                    intent.putExtra("terminal", terminal);
                    // The row position travels with the terminal, and the activity is started for
                    // a result with request code 25; unlike history and alarm settings, no online
                    // check is made.
                    intent.putExtra("position", position);
                    context.startActivityForResult(intent, 25);
                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.txt_camera_alarm://警戒设置
                    // Alarm settings open only for an online device; otherwise a toast says the
                    // camera is offline and cannot be set.
                    if(terminal.getOnlineFlag().equals("Y")){//设备在线
                        intent=new Intent(context, SafeSetActivity.class);
                        intent.putExtra("terminal", terminal);
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }else{
                        Toast.makeText(context, "摄像机不在线，无法设置", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

        //点击播放：离线时提示帮助信息，否则按固件检查结果播放或提示
        private void show_video(final Terminal terminal){
            // Any OnlineFlag other than "Y" counts as offline; confirming opens the help screen
            // with helpType "1", and declining does nothing.
            if(!terminal.getOnlineFlag().equals("Y")){
                ConfirmUtil.shortAlert2(context, false, "提示", "请检查摄像机网络、电源是否接通，重启摄像机或路由器。是否查看帮助信息？", new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        Intent intent=new Intent(context, AllocationHelpActivity.class);
                        intent.putExtra("helpType", "1");
                        context.startActivity(intent);
                        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }

                    @Override
                    public void cancelCallback() {

                    }
                }, "是", "否");
            }else{
                // With flag "0" the request starts only when WidgetType is also "0"; flags "1" and
                // "2" lead to firmware dialogs, and any other value does nothing.
                if (terminal.getVideoPlayCheckFlag().equals("0")) {
                    if (terminal.getWidgetType().equals("0")) {
                        standardVideo(0);
                    }
                } else {
                    if (terminal.getVideoPlayCheckFlag().equals("1")) {//1 表示固件版本过低
                        // With an empty LatestVersion the same "firmware version does not exist"
                        // message as flag "2" is shown instead of the upgrade offer.
                        if (terminal.getLatestVersion().equals("")) {
                            ConfirmUtil.shortAlertSingle(context, false, "提示", "您的摄像机固件版本不存在，请联系客户经理或咨询客服热线。", new AlertCallback() {
                                @Override
                                public void confirmCallback() {
                                }
                                @Override
                                public void cancelCallback() {
                                }
                            });
                        } else {
                            ConfirmUtil.shortAlert2(context, false, "提示", "您的摄像机固件版本过低，无法观看视频，赶快升级更新吧~", new AlertCallback() {
                                @Override
                                public void confirmCallback() {
                                    // Confirming "upgrade now" opens the version screen for this
                                    // terminal.
                                    Intent intent = new Intent(context, CameraVersionActivity.class);
                                    intent.putExtra("terminal", terminal);
                                    context.startActivity(intent);
                                    context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                }

                                @Override
                                public void cancelCallback() {

                                }
                            }, "马上升级", "取消");
                        }
                    } else if (terminal.getVideoPlayCheckFlag().equals("2")) {//2 表示拿不到固件版本
                        ConfirmUtil.shortAlertSingle(context, false, "提示", "您的摄像机固件版本不存在，请联系客户经理或咨询客服热线。", new AlertCallback() {
                            @Override
                            public void confirmCallback() {
                            }

                            @Override
                            public void cancelCallback() {
                            }
                        });
                    }
                }
            }
        }

        /**
         * Builds the getPlayUrlHX request and starts it asynchronously; requestId is passed to
         * SoapTask and comes back in the callbacks, and show_video passes 0.
         */
        private void standardVideo(int requestId) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject();
                //封装getPlayUrlHXReq方法参数
                JSONObject getPlayUrlHXReq;
                // Each parameter is wrapped as a value/type pair, giving
                // {"getPlayUrlHXReq":{"Account":{"value":…,"type":"string"},…,"StreamType":{"value":"1","type":"int"},"ChannelNo":{…}}}.
                JSONObject Account= new JSONObject();
                // Account and session come from static Windows fields, so they must be set before
                // any row can play.
                Account.put("value", Windows.account);
                Account.put("type","string");
                JSONObject LoginSession=new JSONObject();
                LoginSession.put("value", Windows.loginSession);
                LoginSession.put("type","string");
                JSONObject DevID=new JSONObject();
                DevID.put("value",terminal.getDevID());
                DevID.put("type","string");
                JSONObject StreamType=new JSONObject();
                StreamType.put("value","1");
                StreamType.put("type","int");
                JSONObject ChannelNo=new JSONObject();
                ChannelNo.put("value",terminal.getChannelNo());
                ChannelNo.put("type","int");
                getPlayUrlHXReq=new JSONObject();
                getPlayUrlHXReq.put("Account",Account);
                getPlayUrlHXReq.put("LoginSession",LoginSession);
                getPlayUrlHXReq.put("DevID",DevID);
                getPlayUrlHXReq.put("StreamType",StreamType);
                getPlayUrlHXReq.put("ChannelNo",ChannelNo);
                jsonObject.put("getPlayUrlHXReq", getPlayUrlHXReq);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, WebserviceURL.TimeOutMsg, Toast.LENGTH_SHORT).show();
                return;
            }
            if(task!=null){
                task.cancel(true);
            }
            // The dialog shown here is hidden in onFailed, in onSuccess for getPlayUrlHX, or in
            // onSuccess's catch block.
            CustomProgress.show(context, "正在加载", false,null);
            task=new SoapTask("getPlayUrlHX", this, requestId);
            // The serialized JSON string is passed together with the method name.
            task.execute("getPlayUrlHX", jsonObject.toString());

        }

        @Override
        public void onFailed(String msg, String methodName, int requestId) {
            // Any failure hides the loading dialog and shows the same generic message; methodName
            // and requestId are not inspected.
            CustomProgress.hideProgressDialog();
            Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(JSONObject jsonObject, String methodName, int requestId) {
            try {
                // A response lacking Body or getPlayUrlHXRes, or any field read below, throws into
                // the catch, which hides the dialog and shows the generic error.
                JSONObject body = jsonObject.getJSONObject("Body");
                // Responses for other method names are ignored here.
                if (methodName.equals("getPlayUrlHX")) {
                    CustomProgress.hideProgressDialog();
                    JSONObject getPlayUrlHXRes = body.getJSONObject("getPlayUrlHXRes");
                    int Result = getPlayUrlHXRes.getInt("Result");
                    if (Result == 0) {//播放url成功
                        String currAccessNum=getPlayUrlHXRes.getString("CurrAccessNum");
                        String derictPlayUrl = getPlayUrlHXRes.getString("DirectPlayUrl");
                        String replayPlayUrl = getPlayUrlHXRes.getString("RelayPlayUrl");
                        String localPlayUrl = getPlayUrlHXRes.getString("LocalPlayUrl");
                        // An empty stored limit becomes "0"; the value reaches the player as a
                        // string extra.
                        String limitTime = LocalStorageUtil.getItem(context, "PlayLimitTime");
                        if(limitTime.equals("")){
                            limitTime="0";
                        }
                        // The three URLs, the limit and the terminal all travel in this one
                        // intent.
                        intent = new Intent(context, PlayActivityRealtime.class);
                        intent.putExtra("localPlayUrl", localPlayUrl);
                        intent.putExtra("derictPlayUrl", derictPlayUrl);
                        intent.putExtra("relayPlayUrl", replayPlayUrl);
                        intent.putExtra("limitTime", limitTime);
                        intent.putExtra("terminal", terminal);
                        // A count above five asks first: "6" prompts, while "5", an empty or a
                        // null count opens the player at once; a non-numeric count makes parseInt
                        // throw into the catch.
                        if(currAccessNum!=null&&!currAccessNum.equals("")){
                            if(Integer.parseInt(currAccessNum)>5){
                                ConfirmUtil.shortAlert(context, false, "提示", "当前终端有多人观看，可能影响视频质量，是否继续观看？", new AlertCallback() {
                                    @Override
                                    public void confirmCallback() {
                                        context.startActivity(intent);
                                        context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                    }

                                    @Override
                                    public void cancelCallback() {

                                    }
                                });
                            }else{
                                context.startActivity(intent);
                                context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                            }
                        }else{
                            context.startActivity(intent);
                            context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                        }
                    } else if(Result==2 || Result==11){//登录失效，重新登录
                        reLogin();
                    } else {
                        Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                CustomProgress.hideProgressDialog();
                Toast.makeText(context, WebserviceURL.TimeOutMsgOther, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The login runs on a new thread, and its outcome reaches the UI only through the handler.
         * That handler must recognise what=DVRCAMERA_LOGIN, with obj being the boxed int result of
         * WsUtil.reLogin. Nothing in this class hides the "正在登录" dialog.
         */
        private void reLogin(){
            // The dialog has only a confirm action, and the login starts only after the user
            // confirms it.
            ConfirmUtil.shortAlertSingle(context, false, "提示", "您的账户已在其他手机或平板上登录，请重新登录！", new AlertCallback() {
                @Override
                public void confirmCallback() {
                    CustomProgress.show(context, "正在登录", false, null);
                    // WsUtil.reLogin runs on this thread rather than the UI thread, so the dialog
                    // callback returns at once.
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            int result= WsUtil.reLogin();
                            Message message=handler.obtainMessage();
                            message.what=MessageInfo.DVRCAMERA_LOGIN;
                            message.obj=result;
                            handler.sendMessage(message);
                        }
                    }.start();

                }

                @Override
                public void cancelCallback() {
                }
            });
        }
    }
}
