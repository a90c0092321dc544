package com.ralviria.qqy.ui.play;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralviria.qqy.CustomProgress;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.util.DensityUtils;
import com.zendetro.ubap.UbapAgent;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

public class PlayActivityRealtime extends BasicActivity implements
		SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer,
		GestureDetector.OnGestureListener, View.OnTouchListener {

	private static final String TAG = PlayActivityRealtime.class.getCanonicalName();

	private Terminal terminal;// 将要查看实时视频的终端

	private String mStreamingUrl;// 即时视频推流的网址

	private String mStreamingUrl_talk;// 用于语音对讲的网址

	private String voicePlayFlag;// 语音对讲标识 "0"-不支持语音对讲、"1"-支持语音对讲

	private String did;// 设备编号

	private String subStunIp;// 查看次码流的ip

	private Integer subStunPort;// 查看次码流的port

	private Integer stunPort;// 查看主码流的port

	private String directPlayUrl;// 播放直连视频的RLTSP地址

	private String localPlayUrl;// 局域网地址

	private String relayPlayUrl;// 转发服务器的地址

	private String mVideoTitle;

	private String userType;

	private CustomProgress mProgressDialog;

	private boolean updateTimeThreadFlag;

	private Thread updateTimeThread;

	/** SurfaceView 相关 */
	private SurfaceView playSurface;

	/** 音量大小 */
	private Integer mVolume;

	/** 是否为全屏模式 */
	private Boolean isFullScreen;

	/** LibVLC */
	private LibVLC mLibVLC;

	/** 视频 */
	private Integer mVideoHeight;

	private Integer mVideoWidth;

	/** 顶部布局*/
	private RelativeLayout bigTitleRl;

	/** 底部布局 */
	private RelativeLayout controlRl;

	/** 开始/暂停 按钮 */
	private ImageButton sp_play;

	private LinearLayout rl_progress;

	private TextView txt_progress;

	/** 全屏按钮 */
	private ImageView nomalScreBtn;

	/** 底部控制条 */
	private RelativeLayout controlRl3;
	
	private RelativeLayout videoRl;

	/** 左右下侧控制条 */
	private RelativeLayout fullscreenControlRl1;

	/** 右侧控制条 */
	private RelativeLayout fullscreenControlRl2;

	/**
	 * The filename format avoids spaces and colons; sdf2 is the readable time stored in the
	 * database.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Socket socket;

	private String devType;

	private String ptzFlag;

	private int limitTime;

	private String account;

	private String loginSession;

	private String channelNo;

	private String voiceBaseUrl;

	private String fullVoicePushBaseUrl;

	private String fullVoicePlayBaseUrl;

	private SharedPreferences sharedPrefs;

	private LinearLayout select_quality;

	/** 全屏模式下清晰度切换 */
	private LinearLayout selectQualityFullscreen;

	private boolean isTimerLive;

	private Timer timer1;

	private String cloudsControlFlag;

	private String directionalFlowFlag;

	private String focusFlag;

	private CustomProgress mCustomProgress;

	/**
	 * 		0：直连视频
	 * 		1：转发视频
	 * 		2: 局域网视频
	 * */
	private Integer playUrlType;

	private String publicIpAddress;

	private Integer publicPort;

	private BroadcastReceiver receiver;
	
	MyBroadcastReceiver myBroadcastReceiver;
	
	/** 依次尝试局域网、转发、直连地址重新连接视频 */
	private void connectAgain() {
		// Each reconnect attempt probes with a new socket.
		socket = new Socket();
		if (mLibVLC != null) {
			try {
				String pathUri;

				int IPstatus = -1;
				if (localPlayUrl == null || localPlayUrl.trim().equals("")
						|| localPlayUrl.contains("0.0.0.0")) {
				} else {
					String[] localIP_Port = localPlayUrl.substring(7,
							localPlayUrl.lastIndexOf("/")).split(":");
					try {
						// A 1000 ms TCP connect to the LAN address is the test for being on the
						// same local network; any failure, including a missing port, leaves
						// IPstatus at -1.
						socket.connect(
								new InetSocketAddress(localIP_Port[0], Integer
										.valueOf(localIP_Port[1])), 1000);
						IPstatus = 0;
					} catch (Exception e) {
						IPstatus = -1;
						e.printStackTrace();
					}
				}

				if (IPstatus == 0) {// 用户在同一局域网中
					Log.d(TAG, "使用localPlayUrl播放视频");
					pathUri = LibVLC.nativeToURI(localPlayUrl);
					mLibVLC.readMedia(pathUri, false, publicIpAddress,
							publicPort, true);
					// playUrlType follows the field's codes: 2 local, 1 relay, 0 direct.
					playUrlType = 2;
				} else {
					if (relayPlayUrl == null
							|| relayPlayUrl.trim().equals("")
							|| relayPlayUrl.contains("0.0.0.0")) {
						if (directPlayUrl == null
								|| directPlayUrl.trim().equals("")
								|| directPlayUrl.contains("0.0.0.0")) {
						} else {
							Log.d(TAG, "使用directPlayUrl播放视频");
							pathUri = LibVLC.nativeToURI(directPlayUrl);
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
							playUrlType = 0;
						}
					} else {
						Log.d(TAG, "使用relayPlayUrl播放视频");
						pathUri = LibVLC.nativeToURI(relayPlayUrl);

						// Only a directionalFlowFlag of exactly "0" passes false as the last
						// readMedia argument; null or any other value passes true.
						if (directionalFlowFlag != null
								&& directionalFlowFlag.equals("0")) {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, false);
						} else {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
						}
						playUrlType = 1;
					}
				}

				if (mLibVLC != null) {
					mLibVLC.play();
					playSurface.setKeepScreenOn(true);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mLibVLC != null) {
			try {
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
				sp_play.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.i(TAG,e.toString());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/** 截屏 */
	private void printScreen() {
		boolean isTure;
		boolean flag = DbUtil.queryPrintScreenByDeviceId(did);
		if (isFullScreen != null && isFullScreen) {
			UbapAgent.triggerEvent("E0808");
		} else {
			UbapAgent.triggerEvent("E0708");
		}
		File file = new File(Path.PRINTSCREEN_PATH);
		// 如果文件夹不存在则创建
		if (!file.exists()) {
			file.mkdirs();
		}

		String filePathPrint = file.getAbsolutePath() + "/" + "" + did
				+ "照片-" + sdf.format(new Date()) + ".png";
		try {
			isTure = mLibVLC.takeSnapShot(filePathPrint, mVideoWidth,
					mVideoHeight);
		} catch (Exception e) {
			return;
		}
		// The database keeps one screenshot path per device: the first snapshot inserts a row,
		// later ones update it and the previous file is deleted.
		if (flag) {
			String pathString = DbUtil.queryFilePathByDeviceId(did);
			if (pathString != null) {
				Log.d("hcy", "a");
				delFile(pathString);
			}
		}
		if (isTure) {
			String printScreenTime = sdf2.format(new Date());
			if (!flag) {
				DbUtil.insertPrintScreen(did, "0", filePathPrint, printScreenTime);
			} else {
				DbUtil.updatePrintScreenByDeviced(did, filePathPrint, printScreenTime);
			}
			// Asks the media scanner to index the new image so it shows up in the gallery.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePathPrint));
			intent.setData(uri);
			sendBroadcast(intent);
		}
	}

	/** 删除指定目录下文件 */
	private void delFile(String filePath) {

		File dir = new File(Path.PRINTSCREEN_PATH);
		if (dir != null) {

			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; i++) {

				// Only a file directly inside PRINTSCREEN_PATH whose absolute path matches exactly
				// is removed.
				if (files[i].getAbsolutePath().equals(filePath)) {

					files[i].delete();

				}

			}

		}

	}

	/**
	 * 窗口大小发生变化
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is chosen from isFullScreen, not from newConfig, so the flag must be set (and
		// non-null) before the rotation is requested.
		if (isFullScreen == false) {
			UbapAgent.enterPage("P07");
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			// timer1 is cancelled only while isTimerLive says it is running.
			if (isTimerLive) {
				timer1.cancel();
			}
			selectQualityFullscreen.setVisibility(View.GONE);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int resolutionH = dm.heightPixels;
			int i = resolutionH - bigTitleRl.getLayoutParams().height
					- controlRl.getLayoutParams().height;
			ViewGroup.LayoutParams params = videoRl.getLayoutParams();
			// In normal mode the video area is fixed at 250dp high and the full screen width.
			params.height = DensityUtils
					.dp2px(getApplicationContext(), 250);
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);
		} else {
			UbapAgent.enterPage("P08");
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			// 改成全屏
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			select_quality.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// set surface size
			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			
			// Margins are cleared so the video area covers the whole display in full screen.
			lp1.topMargin = 0;
			lp1.bottomMargin = 0;
			lp1.leftMargin = 0;
			lp1.rightMargin = 0;
			
			lp1.height = dm.heightPixels;
			lp1.width = dm.widthPixels;
            videoRl.setLayoutParams(lp1);
            
	       
			ViewGroup.LayoutParams params = playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189qqy", MODE_PRIVATE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();

		if (getVolume() == 0) {
			setVolume(mVolume);
		}
		// Clearing the flag ends the update loop; interrupt wakes the thread if it is sleeping.
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
		mLibVLC = null;
		if (mLibVLC != null) {
			try {
				mLibVLC.destroy();
				mLibVLC = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void registerReceiver() {
		// 注册广播
		IntentFilter filter2 = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");

		this.registerReceiver(receiver, filter2);
	}
	
	/**
	 * Each receiver must have been registered, because Android throws IllegalArgumentException
	 * when unregistering an unknown receiver.
	 */
	private void unregisterReceiver() {
		//取消广播
		unregisterReceiver(receiver);
		unregisterReceiver(myBroadcastReceiver);		
	}

	public void showProgressDialogReplay(String msg) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = CustomProgress.show(this, null, true, null);
			}
			// A null message falls back to the default loading text.
			if (msg == null) {
				mProgressDialog.setMessage(getResources().getString(
						R.string.loadvideo));
			} else {
				mProgressDialog.setMessage(msg);
			}
			mProgressDialog.show();
		} catch (Exception e) {
			// 显示失败时忽略
		}
	}

	private void hideProgressDialogReplay() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the reference makes the next show create a fresh dialog.
			mProgressDialog = null;
		}
	}

	public void showProgressDialog(String msg) {
		rl_progress.setVisibility(View.VISIBLE);
		txt_progress.setText(msg);
	}

	// 显示提示框，且不能点击取消
	public void showProgressDialogCancelNot(String msg) {
		try {
			if (mCustomProgress == null) {
				mCustomProgress = CustomProgress.show(this, null, true, null);
			}
			if (msg == null) {
				mCustomProgress.setMessage(getResources().getString(
						R.string.loadvideo));
			} else {
				mCustomProgress.setMessage(msg);
			}
			// The dialog cannot be dismissed by back or an outside touch; it must be hidden from
			// code.
			mCustomProgress.setCancelable(false);
			mCustomProgress.setCanceledOnTouchOutside(false);
			mCustomProgress.show();
		} catch (Exception e) {
			// 显示失败时忽略
		}
	}

	private void hideProgressDialog() {
		// Hiding the loading layout also hides the play button.
		sp_play.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
	}

	/** 获取当前音量 */
	private int getVolume() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		// Reading the volume also caches it in mVolume.
		mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	/** 设置音量 */
	private void setVolume(int volume) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		// Flag 0 changes the music stream volume without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/** 接收外部Intent传递过来的数据 */
	@SuppressLint("NewApi")
	private void getValue() {
		Intent getIntent = getIntent();
		// The "terminal" extra is required; the title, device id and feature flags all come from
		// it.
		terminal = (Terminal) getIntent.getExtras().get("terminal");
		mVideoTitle = terminal.getDevName();
		localPlayUrl = getIntent.getStringExtra("localPlayUrl");
		relayPlayUrl = getIntent.getStringExtra("relayPlayUrl");
		// The extra key is spelled "derictPlayUrl" and must match the sender.
		directPlayUrl = getIntent.getStringExtra("derictPlayUrl");
		did = terminal.getDevID();
		cloudsControlFlag = terminal.getCloudsControlFlag();
		voicePlayFlag = terminal.getHx_voicePlayFlag();// 语音对讲标识
														// ("0"-不支持语音对讲、"1"-支持语音对讲)
		if (voicePlayFlag == null) {
			voicePlayFlag = "0";
		}
		account = Windows.account;
		loginSession = Windows.loginSession;
		channelNo = "" + Windows.channelNo;
		voiceBaseUrl = Windows.voiceBaseUrl;
		fullVoicePushBaseUrl = Windows.fullVoicePushBaseUrl;
		fullVoicePlayBaseUrl = Windows.fullVoicePlayBaseUrl;
		// The push and talk URLs join the base URL, a fixed id and the device id; the talk URL
		// also ends in ".sdp".
		mStreamingUrl = fullVoicePushBaseUrl + "99899002ABC" + "_" + did;
		mStreamingUrl_talk = fullVoicePlayBaseUrl + "99899002ABC" + "_" + did
				+ ".sdp";
		focusFlag = terminal.getHx_focusFlag();
		String limitTimeStr = getIntent.getStringExtra("limitTime");
		// Concatenating with "" turns a null value into the string "null".
		devType = terminal.getDevType()+"";
		ptzFlag = terminal.getPtzFlag()+"";
		directionalFlowFlag = Windows.directionalFlowFlag;
		userType = Windows.userType;
		Log.e("localVersion", "userType=" + userType);
		// An empty limitTime gives 0; anything else must parse as an integer.
		if (limitTimeStr.isEmpty()) {
			limitTime = 0;
		} else {
			limitTime = Integer.valueOf(limitTimeStr);
			Log.i("LISE", "========================" + limitTime);
		}
		try {
			// A missing or non-numeric port falls back to 3478, the standard STUN port.
			stunPort = Integer.valueOf(getIntent.getStringExtra("stunPort"));
		} catch (Exception e) {
			stunPort = 3478;
		}
		subStunIp = getIntent.getStringExtra("subStunIp");
		try {
			subStunPort = Integer.valueOf(getIntent.getStringExtra("subStunPort"));
		} catch (Exception e) {
			subStunPort = 3478;
		}
	}
}
