/*
 * Shows the sharing state of one camera and lets the user create a share or send an existing share
 * link. Each onResume starts a background query through WsUtil.queryShare, and the thread stores
 * the result in shareEntity and posts a code to the handler. The handler switches the screen
 * between the existing-share, no-share, no-data and error states, or sends the user to login.
 * Clicks then read shareEntity: with no record they open ShareLinkActivity, otherwise a bottom
 * popup offers WeChat, clipboard, QR code and SMS. A receiver registered in onCreate and removed
 * in onDestroy finishes the screen when the close action arrives.
 */
package com.ralviria.qqy.ui.camerashare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.qqy.util.progress.CustomProgress;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.ShareEntity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.LoginActivity;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.WXUtil;
import com.ralviria.qqy.util.WsUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 摄像机分享
 */
public class CameraShareActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * account and loginSession come from static fields of Windows and deviceId from the launching
	 * intent; all three are forwarded to the follow-up activities.
	 */
	private String account;
	private String deviceId;
	private String loginSession;
	private TextView txt_create_send;
	private ImageView img_create_send_share;
	private TextView txt_share_notify;
	private TextView txt_no_data;
	private TextView txt_open_link;
	private ImageButton btn_bck;
	private Handler handler;
	private CustomProgress mCustomProgress;
	private PopupWindow popupWindow;
	private LinearLayout txt_cancel_rl;
	private ImageButton btn_wx_friend;
	private ImageButton btn_wx_circle;
	private ImageButton btn_copy_link;
	private ImageButton btn_create_decode;
	private ImageButton btn_short_message;
	/**
	 * Latest result of queryShare, written on the worker thread and read by the handler and the
	 * click handlers; it is null before the first query returns and after a query that returned
	 * nothing.
	 */
	private ShareEntity shareEntity;
	private RelativeLayout open_link_rl;
	private RelativeLayout create_send_rl;
	// 微信SDK
    private IWXAPI api;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
     */
    MyBroadcastReceiver myBroadcastReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_share);

		// The handler and views must exist before onResume calls queryShare, because the worker
		// posts to the handler and the handler's cases touch these views.
		initValue();
		initHandler();
		initView();
		registerBroadcast();
	}
	
	private void initValue(){
		// Used by shareWXFriend both to check that WeChat is installed and to send the request.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		Intent getIntent = getIntent();
		account = Windows.account;
		deviceId = getIntent.getStringExtra("deviceId");
		loginSession = Windows.loginSession;
	}
	
	/**
	 * Only the back button and the two rows get listeners here; the popup's buttons are wired in
	 * showPopupWindow each time it opens.
	 */
	private void initView() {
		txt_create_send = (TextView) findViewById(R.id.txt_create_send);   //创建/发送
		img_create_send_share = (ImageView) findViewById(R.id.img_create_send_share); //创建/分享 图片
		txt_share_notify = (TextView) findViewById(R.id.txt_share_notify);  //分享须知
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);  //无数据提示
		open_link_rl = (RelativeLayout) findViewById(R.id.open_link_rl);
		open_link_rl.setOnClickListener(this);
		txt_open_link = (TextView) findViewById(R.id.txt_open_link);
		btn_bck = (ImageButton) findViewById(R.id.btn_bck);
		btn_bck.setOnClickListener(this);
		create_send_rl = (RelativeLayout) findViewById(R.id.create_send_rl);
		create_send_rl.setOnClickListener(this);
	}
	
	//注册关闭当前界面的广播
	private void registerBroadcast(){
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The handler sends this same action for codes 1377 and 1378, so the screen closes itself
		// after opening the login screen.
		intentFilter.addAction("com.ralviria.closeShare");
		registerReceiver(myBroadcastReceiver, intentFilter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Querying on every resume refreshes the state after returning from ShareLinkActivity or
		// ShareLinkLookActivity, which may have changed the share.
		queryShare();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 1360, 1361, 1366, 1368, 1377 and 1378 are posted by queryShare, and each
				// of those branches hides the progress dialog first.
				switch (msg.what) {
				case 1360:  //已有分享
					hideProgressDialog();
					img_create_send_share.setImageResource(R.drawable.icon_fslj);
					txt_create_send.setText(R.string.txt_send);
					create_send_rl.setVisibility(View.VISIBLE);
					txt_share_notify.setVisibility(View.VISIBLE);
					// Reads the shareEntity that the worker stored before posting; both times are
					// formatted by TimeUtil.parseTime1 and joined with " - ".
					txt_open_link.setText(TimeUtil.parseTime1(shareEntity.getStartTime())+" - "+TimeUtil.parseTime1(shareEntity.getEndTime()));
					open_link_rl.setVisibility(View.VISIBLE);
					txt_no_data.setVisibility(View.GONE);
					break;
				case 1366:  //暂无分享
					hideProgressDialog();
					// Same row as the existing-share state, relabeled with the create icon and
					// text, with the notice and link rows hidden.
					img_create_send_share.setImageResource(R.drawable.icon_cjlj);
					txt_create_send.setText(R.string.txt_create);
					create_send_rl.setVisibility(View.VISIBLE);
					txt_no_data.setVisibility(View.GONE);
					txt_share_notify.setVisibility(View.GONE);
					open_link_rl.setVisibility(View.GONE);
					break;
				case 1368:  //请求失败
					hideProgressDialog();
					Toast.makeText(CameraShareActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					break;
				case 1361:  //查询出错，显示无数据
					// Reached when queryShare got a null entity; only the no-data text stays
					// visible.
					hideProgressDialog();
					create_send_rl.setVisibility(View.GONE);
					txt_share_notify.setVisibility(View.GONE);
					open_link_rl.setVisibility(View.GONE);
					txt_no_data.setVisibility(View.VISIBLE);
					break;
				case 1367:  //显示popwiondw
					showPopupWindow();
					break;
				case 1377:
				case 1378:
					hideProgressDialog();
					// 退出登录
					Intent intent = new Intent(CameraShareActivity.this, LoginActivity.class);
					startActivity(intent);
					Toast.makeText(MainActivity.mainActivity, "您的账户已在其他手机或平板上登录，请重新登录！", Toast.LENGTH_LONG).show();
					// 发广播给所有关闭当前界面activity
					Intent broadcCastIntent1 = new Intent();
					broadcCastIntent1.setAction("com.ralviria.closeShare");
					sendBroadcast(broadcCastIntent1);
					break;
				default:
					break;
				}
			}
		};
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bck:  //关闭
			finish();
			this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			break;
		case R.id.create_send_rl:  //创建/发送
			// Example: a record count of 0 opens ShareLinkActivity; a count of 1 with a share URL
			// opens the popup; a null entity, before the query returns or after a null result,
			// does nothing.
			if (shareEntity != null && shareEntity.getTotalRecordNum()==0) {
				Intent intent = new Intent(CameraShareActivity.this, ShareLinkActivity.class);
				intent.putExtra("account", account);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("loginSession", loginSession);
				intent.putExtra("shareEntity", shareEntity);
				startActivity(intent);
				CameraShareActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else {
				if(shareEntity!=null && shareEntity.getShareUrl()!=null){
					showPopupWindow();
				}
			}
			break;
		case R.id.open_link_rl:  //查看已开启链接
			Intent intentCameraShareActivity = new Intent(CameraShareActivity.this, ShareLinkLookActivity.class);
			intentCameraShareActivity.putExtra("account", account);
			intentCameraShareActivity.putExtra("deviceId", deviceId);
			intentCameraShareActivity.putExtra("loginSession", loginSession);
			intentCameraShareActivity.putExtra("shareEntity", shareEntity);
			startActivity(intentCameraShareActivity);
			CameraShareActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		// These buttons exist only after showPopupWindow has run, which is also when popupWindow
		// is created.
		case R.id.btn_wx_friend:  //好友
			shareWXFriend(false);
			popupWindow.dismiss();
			break;
		case R.id.btn_wx_circle:  //朋友圈
			shareWXFriend(true);
			popupWindow.dismiss();
			break;
		case R.id.btn_copy_link:  //复制链接
			// 得到剪贴板管理器
			ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			if(shareEntity!=null){
				cmb.setText(shareEntity.getShareUrl());
			}else{
				cmb.setText("");
			}
			Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
			popupWindow.dismiss();
			break;
		case R.id.btn_create_decode:  //生成二维码
			Intent intentDecode = new Intent(CameraShareActivity.this, CreateDecodeActivity.class);
			intentDecode.putExtra("shareEntity", shareEntity);
			startActivity(intentDecode);
			CameraShareActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			popupWindow.dismiss();
			break;
		case R.id.btn_short_message:  //短信
			// ACTION_SENDTO with a bare "smsto:" URI names no recipient, so the user chooses one
			// in the messaging app.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("smsto:"));
			if(shareEntity!=null){
				// The title is included only when it is not blank, e.g. title "Door" gives
				// "...【视频名称】Door，点击" followed by the URL and " 立即观看。".
				if(shareEntity.getTitle().trim().equals("")){
					sendIntent.putExtra("sms_body", "快来看看我分享的视频直播吧！点击"+shareEntity.getShareUrl()+" 立即观看。");
				}else{
					sendIntent.putExtra("sms_body", "快来看看我分享的视频直播吧！【视频名称】"+shareEntity.getTitle()+"，点击"+shareEntity.getShareUrl()+" 立即观看。");
				}
			}else{
				sendIntent.putExtra("sms_body", "");
			}	
	        startActivity(sendIntent);
	        CameraShareActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        popupWindow.dismiss();
			break;
		case R.id.txt_cancel_rl:  //取消
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	@SuppressWarnings("deprecation")
	private void showPopupWindow() {
		// The layout is inflated and its buttons rebound on every call, while the window itself is
		// created and configured only on the first call.
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(this);
		view = (RelativeLayout) inflater.inflate(R.layout.item_pop, null);
		
		txt_cancel_rl = (LinearLayout) view.findViewById(R.id.txt_cancel_rl);
		txt_cancel_rl.setOnClickListener(this);
		
		btn_wx_friend = (ImageButton) view.findViewById(R.id.btn_wx_friend);
		btn_wx_friend.setOnClickListener(this);
		
		btn_wx_circle = (ImageButton) view.findViewById(R.id.btn_wx_circle);
		btn_wx_circle.setOnClickListener(this);
		
		btn_copy_link = (ImageButton) view.findViewById(R.id.btn_copy_link);
		btn_copy_link.setOnClickListener(this);
		
		btn_create_decode = (ImageButton) view.findViewById(R.id.btn_create_decode);
		btn_create_decode.setOnClickListener(this);
		
		btn_short_message = (ImageButton) view.findViewById(R.id.btn_short_message);
		btn_short_message.setOnClickListener(this);

		if (popupWindow == null) {
			// 声明一个popupwindow
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置可获取焦点
			popupWindow.setFocusable(true);
			// 设置可触摸
			popupWindow.setTouchable(true);
			//设置触摸外面时不消失
			popupWindow.setOutsideTouchable(false);

			popupWindow.setContentView(view);
			// Both dimensions fill the parent and the window is shown with Gravity.BOTTOM, so the
			// popup covers the screen with its content anchored at the bottom.
			popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			popupWindow.setHeight(WindowManager.LayoutParams.FILL_PARENT);
			popupWindow.setAnimationStyle(R.style.popuStyle);  
		}
		popupWindow.showAtLocation(open_link_rl, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		// The dismiss listener is set on each show and resets the window alpha to fully opaque.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
            // 在dismiss中恢复透明度  
            public void onDismiss() {  
            	backgroundAlpha(1f);  
            }  
        });
	}
	
	// 查询当前摄像机的分享信息
	public void queryShare() {
		// The dialog is shown on the UI thread before the worker starts; the handler hides it when
		// a result code arrives.
		showProgressDialog("正在加载");
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// The network call runs off the main thread, and the result is stored in the field
				// before any message is posted, so the handler sees it.
				shareEntity = WsUtil.queryShare(account, loginSession, deviceId);
				if(shareEntity!=null){
					// Mapping: result 0 with a record count of 1 posts 1360, result 0 with any
					// other count posts 1366, result 2 posts 1377, result 11 posts 1378, any other
					// result posts 1368, and a null entity posts 1361.
					if(shareEntity.getResult()==0){
						if(shareEntity.getTotalRecordNum()==1){
							Log.e("queryShare","QUERY_SHARE_OK");
							handler.sendEmptyMessage(1360);
						}else{
							Log.e("queryShare","QUERY_SHARE_NULL");
							handler.sendEmptyMessage(1366);
						}
					}else if(shareEntity.getResult()==2){
						handler.sendEmptyMessage(1377);
					}else if(shareEntity.getResult()==11){
						handler.sendEmptyMessage(1378);
					}else{
						handler.sendEmptyMessage(1368);
					}
				} else {
					Log.e("queryShare","QUERY_SHARE_ERROR");
					handler.sendEmptyMessage(1361);
				}
			}
		};
		thread.start();
	}
	
	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Applies to the whole activity window, from 0.0 (transparent) to 1.0 (opaque).
		params.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(params);
	}

	public void showProgressDialog(String msg) {
		try {
			// Reuses an existing dialog; a null message falls back to R.string.loadvideo, and any
			// exception while showing is swallowed so the query still runs.
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, null, true, null);
			}
			if (msg == null) {
				mCustomProgress.setMessage(getResources().getString(R.string.loadvideo));
			} else {
				mCustomProgress.setMessage(msg);
			}
			mCustomProgress.show();
		} catch (Exception e) {
			// 忽略显示对话框时的异常
		}
	}
	
	/**
	 * 微信好友分享
	 */
    private void shareWXFriend(boolean isSendToWXCircle){
        // When WeChat is installed but shareEntity is null nothing is sent and no message is
        // shown.
        if (api.isWXAppInstalled()){
        	if(shareEntity!=null){
        		//初始化一个 WXWebpageObj 并填写一订url
                WXWebpageObject webpage = new WXWebpageObject();
                //分享后打开分享链接
                webpage.webpageUrl = isSendToWXCircle ? shareEntity.getFullShareUrl() : shareEntity.getShareUrl();
                //用 WXWebpageObject 对象初始化一个 WXMediaMessage
                WXMediaMessage msg = new WXMediaMessage(webpage);
                // A blank title becomes "视频直播", otherwise the title is prefixed with "视频直播:"; a
                // blank summary is replaced by a fixed invitation text.
                msg.title = shareEntity.getTitle().trim().equals("") ? "视频直播" : "视频直播:" + shareEntity.getTitle();
                msg.description = shareEntity.getSummary().trim().equals("") ? "这个视频很精彩，不想错过就快来看看吧~" : shareEntity.getSummary();
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.bflj);
                msg.thumbData = WXUtil.bmpToByteArray(thumb, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WXUtil.buildTransaction("webpage");
                req.message = msg;
                // The same flag picks the timeline scene or the chat session scene, matching the
                // URL chosen above.
                req.scene = isSendToWXCircle ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
        	}
        	
        }else{
        	Toast.makeText(this, "请先安装微信客户端再进行分享", Toast.LENGTH_SHORT).show();
        }
    }
	
	private void hideProgressDialog() {
		if (mCustomProgress != null) {
			// The field is cleared after dismissing, so the next showProgressDialog builds a new
			// dialog.
			mCustomProgress.dismiss();
			mCustomProgress = null;
		}
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action; the check repeats it before finishing.
			if(intent.getAction().equals("com.ralviria.closeShare")){
				finish();
			}		
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(myBroadcastReceiver);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes with the same exit animation as the back button.
		finish();
		this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
	}
}
