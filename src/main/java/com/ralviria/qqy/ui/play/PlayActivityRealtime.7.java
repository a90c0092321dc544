package com.ralviria.qqy.ui.play;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.R;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.DensityUtils;
import com.ralviria.qqy.util.IpaddressUtil;
import com.ralviria.qqy.util.WsUtil;
import com.zendetro.ubap.UbapAgent;
import com.zzt.mobile.libspeed.CommFunction;
import com.zzt.mobile.libspeed.object.SPEEDINGRst;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

public class PlayActivityRealtime extends BasicActivity implements SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer,GestureDetector.OnGestureListener,View.OnTouchListener{

	private final static String TAG = PlayActivityRealtime.class.getCanonicalName();
	private String did;
	private String account;//登录帐号
	private String loginSession;//登录会话
	private String channelNo;
	private String result_num;
	private String ipAddress;
	private String directPlayUrl;
	private String relayPlayUrl;
	private String localPlayUrl;
	private boolean isTimerLive;
	
	//视频显示控件
	private SurfaceView playSurface;
	//播放视频VLC库
	private LibVLC mLibVLC;
	//上方标题区域相关控件
	private RelativeLayout controlRl,overlayH;
	private LinearLayout select_quality;
	private ImageButton noShowBtn2;
	private Button btn_replay;
	private SharedPreferences sharedPrefs;
	private Handler handler;
	//是否处于全屏状态
	private Boolean isFullScreen;
	//是否切换了清晰度
	private boolean changeQuality;
	private long startTime;
	private long speedCount;
	private long replayCount;
	private double totalDataflow;
	private static int sampleRate = 8000; //录音的采样频率
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO; //录音的声道，单声道
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT; //录音的采样精度 对内音频不要超过16bit
	
	//即时操作布局
	private RelativeLayout videoRl;
	private RelativeLayout imageLayout;
	private ImageView imageProserve,videoProserveFullscreen;
	private TextView textProserve;
	private RelativeLayout controlRl3,fullscreenControlRl1,fullscreenControlRl2;
	private ImageView btnEnterImageButton;
	
	private final VideoEventHandler mEventHandler;
	private TimerTask timerTask1;
	private Timer timer1;
	private ImageButton btnTalk;
	
	
	private SurfaceView mCameraView = null;
	private int mCurrentCamera = -1;
	private boolean isFlashOn = false;// 默认关闭闪光灯
	private AudioTrack audioTrack = null;// 音频播放
	private int playBufSize = 0;
	private RelativeLayout bigTitleRl;
	private ImageView imageProserveFullscreen;

	private RelativeLayout speedyUpRl;//平滑图层
	
	private SimpleDateFormat sdf2=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * 停止加速的回调处理
	 */
	class HandlerCLOSE_SPEEDINGComplete extends Handler {
		WeakReference<MainActivity> mActivity;

		HandlerCLOSE_SPEEDINGComplete(MainActivity activity) {
			mActivity = new WeakReference<MainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity theActivity = mActivity.get();
			if (msg.obj != null) {
				SPEEDINGRst result = (SPEEDINGRst) msg.obj;
				String result_num = result.getSpeeed_id();
				Boolean result_isDone = result.getIsDone();
				String result_error = result.getErrorMessage();
				if (result_isDone) {
					if (result_num != null && !result_num.equals("")) {
					}
				} else {
					Toast.makeText(theActivity, "出错：" + result_error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 读取文件内容，失败时返回null
	 */
	private byte[] readFileToByte(String fileName) {
		try {
			InputStream in = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				in = new FileInputStream(fileName);
				byte[] buf = new byte[1024];
				int length;
				while ((length = in.read(buf)) != -1) {
					out.write(buf, 0, length);
				}
				return out.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	 * 关闭全屏控制栏
	 */
	private void closeFullscreenControlRl1(){
		timerTask1 = new TimerTask() {
			   @Override
			   public void run() {
				   isTimerLive = false;
				   handler.sendEmptyMessage(3030);
			   }
		};
		timer1 = new Timer();
		timer1.schedule(timerTask1, 6000,6000);          // timeTask
		isTimerLive = true;
	}
	
	
	
	//竖屏全屏切换
	private void playForFullScreen(){
		
		if(!isFullScreen){
			UbapAgent.enterPage("P08");
			
			//隐藏除视频播放以外的控件
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			select_quality.setVisibility(View.GONE);
			
			//显示全屏控制
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			isFullScreen = true;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			ViewGroup.LayoutParams params = playSurface.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = this.getSharedPreferences("189qqy", 0);
			boolean noShow2 = sharedPrefs.getBoolean("noShow2", false);
			if (!noShow2){
				overlayH = (RelativeLayout) findViewById(R.id.overlay_h);
				noShowBtn2 = (ImageButton) findViewById(R.id.no_show2);
				overlayH.setVisibility(View.VISIBLE);
				overlayH.setBackgroundResource(R.drawable.play_h);
				noShowBtn2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
				        editor.putBoolean("noShow2", true);
				        editor.commit();
						overlayH.setVisibility(View.GONE);
					}
				});
				//5秒后自动隐藏横屏提示图层
				Thread thread=new Thread (){
					@Override
					public void run() {
						handler.sendEmptyMessage(128);
					}
				};
				handler.postDelayed(thread, 5000);
			}
		}else{
			UbapAgent.enterPage("P07");
			bigTitleRl.setVisibility(View.VISIBLE);
			isFullScreen = false;
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int resolutionH = dm.heightPixels;
			int i  = resolutionH - bigTitleRl.getLayoutParams().height- controlRl.getLayoutParams().height;
			ViewGroup.LayoutParams params = videoRl.getLayoutParams();
			params.height = DensityUtils.dp2px(getApplicationContext(), 250);
			params.width = dm.widthPixels;
			
			videoRl.setLayoutParams(params);
		}
		
	}

	private void stop(){
		new Thread(new Runnable() {
			@Override
			public void run() {
					handler.sendEmptyMessage(83);
					if (mLibVLC != null) {
						try {
							EventHandler.getInstance().removeHandler(mEventHandler);
							playSurface.setKeepScreenOn(false);
							mLibVLC.pause();
							mLibVLC.detachSurface();
							mLibVLC.stop();
							mLibVLC.destroy();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Log.d(TAG, "上报数据流量");
					long endTime = new Date().getTime();
					// 组装JS
					final StringBuffer script = new StringBuffer("");
					script.append("updateDataflow('").append(did).append("',").append((endTime - startTime)).append(",").append(totalDataflow);
					script.append(")");
					
					StringBuffer sql = new StringBuffer();
					Date date = new Date();//当前系统时间
					UUID uuid = UUID.randomUUID();
					String id = uuid.toString();
					//判断网络状态
					ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(PlayActivityRealtime.this.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
					NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
					NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					if((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())){
						sql.append("INSERT INTO ").append("data_flow ")
							.append("(id, deviceid, dataflow, nettype, createdtime) values (")
							.append("'"+id+"'")
							.append("," + DatabaseUtils.sqlEscapeString(String.valueOf(did)))
							.append(",'" + totalDataflow + "'")
							.append(",'" + networkInfo.getType() + "'")
							.append(",'" + sdf2.format(date) + "'")
							.append(")");
						Log.i(TAG,sql.toString());
						DbUtil.execMySQL(sql.toString());
					}
					
					handler.sendEmptyMessage(84);
					
			}
		}).start();
	}
	
	/*手机拍照后，在该设备上刷新一次，并显示预览的图片文件*/
	private void refreshPhotoInListView(String filePath, File dir) {

		Windows.hasNewImageOrRecord = true;
		AlphaAnimation show=new AlphaAnimation(0, 1);
		show.setDuration(1000);
		// 图片
		Bitmap bm = BitmapFactory.decodeFile(filePath);  
		if(!isFullScreen){
			btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
			imageLayout.startAnimation(show);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将照片保存至相册中");
		}else{
			imageProserveFullscreen.startAnimation(show);
			imageProserveFullscreen.setVisibility(View.VISIBLE);
			imageProserveFullscreen.setImageBitmap(bm);
		}
		
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(dir);
		intent.setData(uri);
		sendBroadcast(intent);
	}
	/*录制视频停止后，在该设备上刷新一次，并显示预览的图片文件*/
	private void refreshByVideoNew(String fileVideo,String filePathImg){

		Windows.hasNewImageOrRecord = true;
		AlphaAnimation show=new AlphaAnimation(0, 1);
		show.setDuration(1000);
		Bitmap bm = BitmapFactory.decodeFile(filePathImg); 
		if(!isFullScreen){
			btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
			imageLayout.startAnimation(show);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将录像保存至相册中");
			
		}else{
			videoProserveFullscreen.startAnimation(show);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageBitmap(bm);
		}
		 new Thread(){  
	            @Override
	            public void run() {  
	                try {  
	                	Thread.sleep(3000);  
	                } catch (InterruptedException e) {  
	                    e.printStackTrace();  
	                }  
	            	handler.sendEmptyMessage(100);
	            }  
	        }.start();
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
		Uri uri = Uri.fromFile(new File(fileVideo+".mp4")); 
		intent.setDataAndType(uri, "audio/*"); 
		sendBroadcast(intent);//发送广播

		uri = Uri.fromFile(new File(fileVideo+".avi")); 
		intent.setDataAndType(uri, "audio/*"); 
		sendBroadcast(intent);//发送广播
	}
	private void RtspUrlByQuality(final int quality){
		new Thread(){
			@Override
			public void run() {
				getRtspUrlByQuality(quality);
			}
		}.start();
	}
	private void getRtspUrlByQuality(int quality){
		try{
			JSONObject params = new JSONObject();
			
			JSONObject json1 = new JSONObject();
			json1.put("value",account);
			json1.put("type", "string");
			
			JSONObject json2 = new JSONObject();
			json2.put("value", loginSession);
			json2.put("type", "string");
			
			JSONObject json3 = new JSONObject();
			json3.put("value", did);
			json3.put("type", "string");
			
			JSONObject json4 = new JSONObject();
			json4.put("value", quality + "");
			json4.put("type", "int");
			
			JSONObject json5 = new JSONObject();
			json5.put("value", channelNo);
			json5.put("type", "int");
			
			JSONObject headerJson = new JSONObject();
			headerJson.put("Account", json1);
			headerJson.put("LoginSession", json2);
			headerJson.put("DevID", json3);
			headerJson.put("StreamType", json4);
			headerJson.put("ChannelNo", json5);
					
			params.put("getPlayUrlHXReq", headerJson);
			
			Map<String,Object> result = WsUtil.callWs("http://video-service.example:9000/cxf/MobileService",
					"http://ws.example/ns1MobileServices/",
					"getPlayUrlHX", 110, params,"");

			if(result!=null){
				Map<String,Object> body = (Map<String, Object>) result.get("Body");
				Map<String,Object> getPlayUrlHXRes = (Map<String, Object>) body.get("getPlayUrlHXRes");
				Integer res = Integer.valueOf(getPlayUrlHXRes.get("Result").toString()); 
				if(res==0){
					directPlayUrl = (String) getPlayUrlHXRes.get("DirectPlayUrl");
					relayPlayUrl = (String) getPlayUrlHXRes.get("RelayPlayUrl");
					localPlayUrl = (String) getPlayUrlHXRes.get("LocalPlayUrl");
					changeQuality = true;
					mLibVLC.stop();
				}else if(res==2){
					
					showProgressDialog("登录超时");
					new Thread(){
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								PlayActivityRealtime.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				
				}else if(res==11){
					new Thread(){
						@Override
						public void run() {
							try {
								Thread.sleep(1500);
								PlayActivityRealtime.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	public void createAudioTrack() {
		// 获得构建对象的最小缓冲区大小  
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,  
				channelConfiguration, EncodingBitRate);  
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,  
				channelConfiguration, EncodingBitRate, playBufSize, AudioTrack.MODE_STREAM);  
	}  

	//当前时间戳
	public long getCurrentSec(){  
	    long time=System.currentTimeMillis()/1000;  
	    return time;  
	}
	
	/**
     * 开始加速
     */
    private void speedUpVL(){
    	Log.d("iaap","aa");
    	ipAddress = IpaddressUtil.getLocalHostIp();
    	if(ipAddress==null){// 没有IP地址，没办法加速
    		Log.d("iaap","bb");
    		return;
    	}
    	Log.d("iaap",ipAddress);
    	HandlerSPEEDINGComplete handlerSPEEDINGComplete = new HandlerSPEEDINGComplete(MainActivity.mainActivity);
    	CommFunction.SPEEDING(PlayActivityRealtime.this,ipAddress,account,"TYKDQOS",-1,-1,-1,handlerSPEEDINGComplete);
    }
    
    /**
     * 停止加速
     */
    private void closeSpeedUpVL(){
    	if(result_num!=null&&!result_num.equals("")){
    		if(ipAddress!=null)// 没有IP地址时无法停止加速
    			CommFunction.CLOSE_SPEEDING(PlayActivityRealtime.this, ipAddress,result_num,new HandlerCLOSE_SPEEDINGComplete(MainActivity.mainActivity));
    	}
    }
    /**
     * 卡顿情况
     * @param speedString
     */
    private void needSpeed(int speedString){
    	int speedNow = speedString;
    	if(speedNow<100){
    	speedCount++;
    	}else{
    		speedCount=0;
    	}
    	if(speedCount>=15){
    		if(speedyUpRl.getVisibility()==View.GONE){
    			speedyUpRl.setVisibility(View.VISIBLE);
    		}
    		speedCount=0;
    	}
    }
	/**
	 * 无数据时间过长，需要重播
	 * @param speedString
	 */
    private void needReplay(int speedString){
    	if(speedString==0)
    		replayCount++;
    	else replayCount = 0;
		if(replayCount>=10){
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected())){
					btn_replay.setVisibility(View.VISIBLE);
	    			replayCount=0;
						}
		}
    	
    }
    
    private void initPushTalk() {
        initUIElements();
        // default to rear facing camera
        mCurrentCamera = Camera.CameraInfo.CAMERA_FACING_BACK;
        // make sure flash is off
        isFlashOn = false;

        initUIEventHandler();
		initStateListener();
        initRTMPSession(mCameraView.getHolder());
	}

	private void initUIElements() {
        btnTalk.setEnabled(false);
        mCameraView = (SurfaceView)findViewById(R.id.camera);
    }
}
