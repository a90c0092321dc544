/*
 * Plays a device stream through LibVLC on a SurfaceView, choosing a local, direct or relay URL
 * from the Intent extras and moving to the next one when the player reports an error. onCreate
 * reads the extras and builds the views and a Handler on the UI thread; onStart then probes the
 * local address and calls readMedia. Player events reach VideoEventHandler, which turns them into
 * message codes for that Handler, and timers, sensors and worker threads post to it the same way.
 * Portrait and fullscreen controls share one state for snapshot, recording, mute, pause and seek.
 * stop() tears down the player, writes a data_flow row and finishes the activity.
 */
package com.ralviria.qqy.ui.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.qqy.ClientApplication;
import com.ralviria.qqy.util.progress.CustomProgress;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.AlbumActivity;
import com.ralviria.qqy.util.AnimationUtil;
import com.ralviria.qqy.util.DensityUtils;
import com.ralviria.qqy.util.TimeUtil;
import com.zendetro.ubap.UbapAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * 视频播放
 * 
 */
public class PlaybackActivityNew extends BasicActivity implements
		Callback, OnClickListener, IVideoPlayer, OnGestureListener,
		OnTouchListener {
	private static final String TAG = PlaybackActivityNew.class
			.getCanonicalName();
	/**
	 * Path of the snapshot taken when a recording stops. refreshByVideoNew shows it as the
	 * preview, and MediaPlayerRecordFinished stores it as the thumbnail column of the recording
	 * row.
	 */
	private String recordWithPhotofilePath = "";
	private static final int PHOTO_WITH_DATA = 5566;
	/**
	 * The videoTitle extra minus its last four characters, used as the base of snapshot and
	 * recording file names and as the name in the recording row. It is only assigned when the
	 * title is longer than four characters and otherwise stays null.
	 */
	private String mVideoTitleNew;
	private String did, devName;
	/**
	 * Base path of the current recording, with no extension. MediaPlayerRecordFinished replaces it
	 * with the path that LibVLC reports for the finished file.
	 */
	private String filePath;
	/**
	 * Set true only after StartRecording succeeds, and cleared once the recording row is written.
	 * A failed start or a repeated finish event therefore adds no database row.
	 */
	private boolean insertRecordFlag = false;// 在视频录制完成生成video文件之后再插入数据库
	private String stunIp, subStunIp;
	private Integer stunPort, subStunPort;
	private String publicIpAddress;
	private Integer publicPort;
	private ProgressDialog mProgressDialog;
	private CustomProgress mCustomProgress;
	AlertDialog.Builder builder;
	AlertDialog alert;
	private Socket socket;
	private String account, terminalFactory;
	PCMAudioTrack m_player = null;
	private AudioRecord audioRecord = null;
	private AudioTrack audioTrack = null;
	/**
	 * Set by createAudioTrack to AudioTrack's minimum buffer size. PCMAudioTrack uses it to size
	 * both its byte read buffer and its sample array.
	 */
	private int playBufSize = 0;
	private int recBufSize = 0;
	private Thread recordingThread = null;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	/**
	 * Format of the PCMAudioTrack output: 8000 Hz, mono, 16-bit PCM, passed to both
	 * getMinBufferSize and the AudioTrack constructor.
	 */
	private static final int bitsPerSample = 16;
	private static final int numChannels = 1;
	private static int sampleRate = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Loop flag of PCMAudioTrack.run. init sets it and free clears it, and the thread exits at the
	 * next loop check.
	 */
	private boolean m_keep_running;
	/**
	 * sdf uses hyphens only, so its timestamps can go into file names. sdf2 formats the
	 * createdtime column of the data_flow row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Handler handler;
	/**
	 * Taps on the surface counted inside a 500 ms window by onClick. The counter is reset once the
	 * window closes.
	 */
	public int clickCount = 0;
	public long lastClickTime = -1;
	public long secondClickTime = -1;

	private boolean isSpeak = false;
	// 播放控制
	private boolean isPlaying = true;
	private boolean isMute = false;
	private Boolean isFullScreen = false;
	private boolean isRecording = false;
	/**
	 * Music-stream volume saved by getVolume before muting. It is restored on unmute, and by
	 * onStop when the stream is at 0.
	 */
	private Integer mVolume = 0;
	/**
	 * When true, the next MediaPlayerStopped event resets it and reloads media using the same
	 * local, direct, relay order as onStart.
	 */
	private boolean changeQuality = false;
	/**
	 * Moves forward under loadMedia on each player error: 2 goes to 0, or to 1 when no direct URL
	 * is usable; 0 goes to 1; 1 ends with a timeout message and stop().
	 */
	private Integer playUrlType = 0;// 0 directPlayUrl 1 relayPlayUrl 2 localPlayUrl

	/**
	 * Buffer fill percentage from the last MediaPlayerBuffering event, shown in the buffering
	 * overlay text.
	 */
	private float buffering = 0;
	/**
	 * True while buffering is between 0 and 75 percent. The seek bars and flings do not seek while
	 * it is set.
	 */
	private boolean isBuffering = false;
	private LibVLC mLibVLC;
	private String localPlayUrl, directPlayUrl, relayPlayUrl;
	private String directionalFlowFlag;
	/**
	 * Start of the session in epoch milliseconds. stop() subtracts it to get the duration in the
	 * updateDataflow script.
	 */
	private long startTime = 0;
	private Thread updateTimeThread = null;
	private boolean updateTimeThreadFlag = false;
	private long mb = 1024 * 1024;// 定义MB的计算常量
	DecimalFormat df = new DecimalFormat("##0.00");
	private long speed = 0;
	private long speedCount = 0;
	/**
	 * TrafficStats total receive plus transmit bytes, read when the activity object is built.
	 * These counters cover all traffic on the device. MSG_FRESH_SPEED subtracts initDataflow for
	 * the session total and lastDataflow for the per-tick delta.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private long lastDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private double totalDataflow = 0;
	/**
	 * compareAndSet in stop() lets only the first connected call write a data_flow row, even
	 * though back, onStop, errors and the network receiver can each call stop().
	 */
	private final AtomicBoolean dataflowSaved = new AtomicBoolean(false);
	private String mVideoTitle;
	private long recordStartTime = 0;
	private long recordEndTime = 0;
	/**
	 * Playback time in ms saved on pause, so that resume or play can seek back to it with setTime.
	 */
	private int timeShift = 0;
	private boolean isPause = false;
	/** size of the video */
	private Integer mVideoHeight;
	private Integer mVideoWidth;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;
	private final Handler mHandler = new VideoPlayerHandler(this);
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	/**
	 * Counters that make MSG_PLAY_END and MSG_START_PLAY fire only on the first end-reached and
	 * first video-output event.
	 */
	private int endTimes, playTimes;
	private float oldDistance;

	// 控制相关控件
	private RelativeLayout bigTitleRl, camera_rl, fullscreenControlRl1,
			fullscreenControlRl2;// 标题
	private TextView bigTitleTv;// 标题名称
	private ImageButton btnBck, btnPhoto, btnRecord, btnPhotoFullscreen,
			btnRecordFullscreen, btnBackFullscreen;// 返回按钮、照相、录像按钮
	private TextView progress_left, progress_right, text_record,
			progress_left2, progress_right2;// 左右进度显示,录像显示
	private RelativeLayout controlRl, controlRl3;// 悬浮控制layout
	private RelativeLayout hand_move_rl;
	private RelativeLayout overlayH, overlayV;
	private ImageView volumeFullscreen;
	private TextView speedTvFullscreen;
	private ImageButton stopVedio, stopVedio2, sp_play;
	private SeekBar play_progressbar, play_progressbar2;
	private RelativeLayout videoRl;
	private ImageView btnVolume, nomalScreBtn;
	private TextView speedTv;

	// 图片提示
	private RelativeLayout imageLayout;
	private ImageView imageProserve;
	private TextView textProserve;
	private ImageView btnEnterImageButton, imageProserveFullscreen,
			videoProserveFullscreen;

	// 加速提示
	private RelativeLayout speedyUpRl;
	private ImageView btnSpeedUp;
	private ImageView closeSpeed;

	// 录像计时
	private LinearLayout recordTimerRl6;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Record timer fields, advanced by getTimer on each one-second tick and zeroed by
	 * MSG_RECORDING_STOP.
	 */
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private TextView textRecordTimer;
	boolean progressFlag = true;

	// 视频播放surfaceView
	private SurfaceView playSurface;
	private SurfaceHolder mSurfaceHolder;
	private LinearLayout rl_progress;
	private TextView txt_progress;

	private SharedPreferences sharedPrefs;

	// 全屏
	private int limitTime;
	/**
	 * Auto-hide timer for the fullscreen controls. closeFullscreenControlRl1 restarts it, and
	 * message 3030 cancels it when it fires.
	 */
	private Timer timer1;
	private TimerTask timerTask1;

	// 新手引导
	private Timer timer2;
	private TimerTask timerTask2;

	/**
	 * Message code that onClick posts when exactly one tap fell inside the 500 ms window.
	 */
	public static final int oneCount = 0x0B;

	/**
	 * Message code that onClick posts when exactly two taps fell inside the 500 ms window.
	 */
	public static final int doubleCount = 0x16;

	/**
	 * Registers two accelerometer listeners on the same sensor. listener sends angles to handler
	 * as message 888, which rotates the screen. listener1 only tracks the tilt in sensor_flag and
	 * re-registers listener after the fullscreen button has unregistered it. handler must exist
	 * first, so initHandler runs before this.
	 */
	private void initFull() {
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playback_new);
		UbapAgent.enterPage("P8");
		getVolume();
		getValue();
		initHandler();
		initFull();
		initComponents();
		enableIOMX(true);
		startTime = new Date().getTime();

		// Exit confirmation shown while recording. Confirming calls stop() directly; cancelling
		// keeps playback and recording running.
		builder = new AlertDialog.Builder(PlaybackActivityNew.this);
		builder.setMessage("正在录像中，是否继续退出?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								stop();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alert = builder.create();
		// On each connectivity broadcast, checks whether neither mobile nor Wi-Fi is connected. If
		// so, it leaves playback, or asks first while recording, and shows a network error toast.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) PlaybackActivityNew.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo == null || !mobNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					if (isRecording) {
						alert.show();
					} else {
						stop();
					}
					Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_LONG)
							.show();
				}
			}
		};
		registerReceiver();

		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
		// When the activity starts already in landscape, applies the same fullscreen layout that
		// onConfigurationChanged applies, sizing videoRl and the surface to the full display.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			UbapAgent.enterPage("P08");
			isFullScreen = true;
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			// videoRl全屏视频窗口显示位置主要是在这里修改的
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			ViewGroup.LayoutParams params = playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);

			sharedPrefs = getSharedPreferences("189qqy", 0);
		}
	}

	/**
	 * Returns false the first time it sees an account and stores "1" under that account key. The
	 * guide overlay in initComponents is therefore shown once per account.
	 */
	private boolean hasAccount() {
		boolean f = false;
		SharedPreferences sp = getSharedPreferences("account_sp",
				Context.MODE_PRIVATE);
		String flag = sp.getString(account, "");
		if (flag.equals("")) {
			sp.edit().putString(account, "1").commit();
		} else {
			f = true;
			android.util.Log.d("Shared", sp.getString(account, ""));
		}
		return f;
	}

	/**
	 * 保存是否启用IOMX解码/编码的设置
	 * 
	 * @param enableIomx
	 *            是否启用IOMX
	 */
	private void enableIOMX(boolean enableIomx) {
		// Stores enable_iomx in the default preferences with a synchronous commit.
		SharedPreferences p = PreferenceManager
				.getDefaultSharedPreferences(ClientApplication.getAppContext());
		p.edit().putBoolean("enable_iomx", enableIomx).commit();
	}

	@Override
	public void onBackPressed() {
		if (isRecording) {
			alert.show();
		} else {
			stop();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			mLibVLC = Util.getLibVlcInstance();
			mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
			e.printStackTrace();
			return;
		}
		// 添加事件处理器
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
		socket = new Socket();
		if (mLibVLC != null) {
			try {
				int IPstatus = -1;
				if (localPlayUrl != null && !localPlayUrl.trim().equals("")
						&& !localPlayUrl.contains("0.0.0.0")) {
					// 判断内网IP与端口是否可连通
					String[] localIP_Port = localPlayUrl.substring(7,
							localPlayUrl.lastIndexOf("/")).split(":");
					try {
						// 连接超时为1秒
						socket.connect(new InetSocketAddress(localIP_Port[0],
								Integer.valueOf(localIP_Port[1])), 1000);
						IPstatus = 0;
						try {
							socket.close();
						} catch (IOException e) {
						}
					} catch (Exception e) {
						IPstatus = -1;
						e.printStackTrace();
					}
				}

				// 使用本地播放地址
				if (IPstatus == 0) {
					Log.d(TAG, "使用localPlayUrl播放视频");
					String pathUri = LibVLC.nativeToURI(localPlayUrl);
					mLibVLC.readMedia(pathUri, false, publicIpAddress,
							publicPort, true);
					playUrlType = 2;
				} else {
					if (directPlayUrl != null
							&& !directPlayUrl.trim().equals("")
							&& !directPlayUrl.contains("0.0.0.0")) {
						Log.d(TAG, "使用directPlayUrl播放视频");
						String pathUri = LibVLC.nativeToURI(directPlayUrl);
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, true);
						playUrlType = 0;
					} else if (relayPlayUrl != null
							&& !relayPlayUrl.trim().equals("")
							&& !relayPlayUrl.contains("0.0.0.0")) {
						Log.d(TAG, "使用relayPlayUrl播放视频");
						String pathUri = LibVLC.nativeToURI(relayPlayUrl);
						// For the relay URL only, a directionalFlowFlag of "0" passes false as the
						// last readMedia argument; any other value, or null, passes true.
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
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				return;
			}
			showProgressDialog("正在连接");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停播放
		if (mLibVLC != null) {
			try {
				timeShift = (int) mLibVLC.getTime();
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 恢复播放
		if (mLibVLC != null) {
			try {
				mLibVLC.setTime(timeShift);
				play_progressbar.setProgress(timeShift);
				play_progressbar2.setProgress(timeShift);
				mLibVLC.play();
				playSurface.setKeepScreenOn(true);
			} catch (Exception e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isFullScreen) {
			UbapAgent.enterPage("P08");
			// 全屏下的样式
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			// videoRl全屏视频窗口显示位置主要是在这里修改的
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			ViewGroup.LayoutParams params = playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);

			sharedPrefs = getSharedPreferences("189qqy", 0);
		} else {
			UbapAgent.enterPage("P07");
			// 横屏变为竖屏时,样式恢复正常
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			timer1.cancel();
			DisplayMetrics dm1 = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm1);
			int resolutionH1 = dm1.heightPixels;
			int height = resolutionH1 - bigTitleRl.getLayoutParams().height
					- controlRl.getLayoutParams().height;
			ViewGroup.LayoutParams params = videoRl
					.getLayoutParams();
			params.height = DensityUtils.dp2px(getApplicationContext(), 250); // 恢复成之前的小窗口设置的高度
			params.width = dm1.widthPixels;
			videoRl.setLayoutParams(params);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);
		if (timer != null) {
			timer.cancel();
		}
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
	}

	@Override
	protected void onStop() {
		if (((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0)
			setVolume(mVolume);
		stop();
		super.onStop();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver;

	/**
	 * 显示Progress对话框
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		rl_progress.setVisibility(View.VISIBLE);
		txt_progress.setText(msg);
	}

	/**
	 * 隐藏Progress对话框
	 */
	private void hideProgressDialog() {
		rl_progress.setVisibility(View.GONE);
	}

	/**
	 * 获取系统音量值
	 */
	private int getVolume() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		mVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);

		return mVolume;
	}

	/**
	 * 设置系统音量值
	 */
	private void setVolume(int volume) {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * 获取参数
	 */
	@SuppressLint("NewApi")
	private void getValue() {
		account = getIntent().getStringExtra("account");
		mVideoTitle = getIntent().getStringExtra("videoTitle");
		localPlayUrl = getIntent().getStringExtra("localPlayUrl");
		relayPlayUrl = getIntent().getStringExtra("relayPlayUrl");
		directPlayUrl = getIntent().getStringExtra("derictPlayUrl");

		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
		stunIp = getIntent().getStringExtra("stunIp");
		directionalFlowFlag = getIntent().getStringExtra("directionalFlowFlag");

		// Integer.valueOf throws on a missing or non-numeric extra, so either case falls back to
		// port 3478. The same rule applies to subStunPort.
		try {
			stunPort = Integer.valueOf(getIntent().getStringExtra("stunPort"));
		} catch (Exception e) {
			stunPort = 3478;
		}

		subStunIp = getIntent().getStringExtra("subStunIp");

		try {
			subStunPort = Integer.valueOf(getIntent().getStringExtra(
					"subStunPort"));
		} catch (Exception e) {
			subStunPort = 3478;
		}

		terminalFactory = getIntent().getStringExtra("terminalFactory");

		// Removes the last four characters, so a title of "abcdefgh" gives "abcd".
		if (mVideoTitle.length() > 4)
			mVideoTitleNew = mVideoTitle
					.substring(0, mVideoTitle.length() - 4);
	}

	/**
	 * 初始化控件以及初始设置
	 */
	private void initComponents() {
		// Finds every view and wires its listener. It also starts the one-second speed thread and
		// sizes videoRl to 250 dp and the surface to the screen height minus the title and control
		// bars.
		rl_progress = (LinearLayout) findViewById(R.id.rl_progress);
		txt_progress = (TextView) findViewById(R.id.txt_progress);

		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);

		bigTitleTv.setText(mVideoTitle);
		bigTitleTv.setTextSize(20);
		bigTitleTv.setVisibility(View.VISIBLE);

		bigTitleRl.setVisibility(View.VISIBLE);

		btnBck = (ImageButton) findViewById(R.id.btn_bck);
		btnBck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					alert.show();
				} else {
					stop();
				}
			}
		});
		camera_rl = (RelativeLayout) findViewById(R.id.camera_rl);
		camera_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		hand_move_rl = (RelativeLayout) findViewById(R.id.hand_move_rl);
		// Shows the guide overlay only on an account's first visit. The task fires after 5 s and
		// message 8585 cancels timer2, so it hides the overlay once.
		if (!hasAccount()) {
			if (hand_move_rl.getVisibility() == View.GONE) {
				hand_move_rl.setVisibility(View.VISIBLE);
				timerTask2 = new TimerTask() {

					@Override
					public void run() {
						handler.sendEmptyMessage(8585);
					}
				};
				timer2 = new Timer();

				timer2.schedule(timerTask2, 5000, 5000);// 延时5秒后执行，每次间隔5秒
			} else {
				if (timer2 != null)
					timer2.cancel();
				if (timerTask2 != null)
					timerTask2 = null;
			}
		}
		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
		sp_play = (ImageButton) findViewById(R.id.sp_play);
		sp_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resumes only when the player is not already playing, and resets the pause icon
				// on both control bars so they match the new state.
				if (!mLibVLC.isPlaying()) {
					isPause = false;
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
				}
			}
		});

		recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
		textRecordTimer = (TextView) findViewById(R.id.text_timer);

		btnVolume = (ImageView) findViewById(R.id.volume);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		// Muting first calls getVolume so mVolume holds the level to restore. Unmuting writes that
		// saved level back and updates the icons on both control bars.
		btnVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UbapAgent.triggerEvent("E0803");
				if (!isMute) {
					getVolume();
					setVolume(0);
					isMute = true;
					Toast.makeText(PlaybackActivityNew.this, "已静音",
							Toast.LENGTH_SHORT).show();
					btnVolume.setBackgroundResource(R.drawable.no_sound);
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(PlaybackActivityNew.this, "已打开媒体声音",
							Toast.LENGTH_SHORT).show();
					volumeFullscreen
							.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});

		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
		// Unregisters the rotating sensor listener so the tilt does not undo a manual choice right
		// away; listener1 registers it again once the device tilt matches the chosen mode.
		// isFullScreen is set before the orientation request because onConfigurationChanged lays
		// out by it.
		OnClickListener fullScreListener = new OnClickListener() {
			public void onClick(View arg0) {
				PlaybackActivityNew.this.sm.unregisterListener(listener);
				if (!isFullScreen) {
					UbapAgent.triggerEvent("E0804");
					isFullScreen = true;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					isFullScreen = false;
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}

		};
		nomalScreBtn.setOnClickListener(fullScreListener);

		speedTv = (TextView) findViewById(R.id.speed_tv);
		progress_left = (TextView) findViewById(R.id.progress_left);
		progress_right = (TextView) findViewById(R.id.progress_right);
		stopVedio = (ImageButton) findViewById(R.id.stopVedio);
		// 进度条
		play_progressbar = (SeekBar) findViewById(R.id.play_progressbar);
		stopVedio.setOnClickListener(this);
		play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);

		progress_left2 = (TextView) findViewById(R.id.progress_left2);
		progress_right2 = (TextView) findViewById(R.id.progress_right2);
		stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);
		// 进度条
		play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		stopVedio2.setOnClickListener(this);
		play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

		// Posts MSG_FRESH_SPEED about once per second until onDestroy clears the flag. The speed
		// shown per tick relies on this interval.
		updateTimeThreadFlag = true;
		updateTimeThread = new Thread() {
			public void run() {
				while (updateTimeThreadFlag) {
					handler.sendEmptyMessage(MessageInfo.MSG_FRESH_SPEED);

					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
			}
		};
		updateTimeThread.start();

		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		imageProserve = (ImageView) findViewById(R.id.imageProserve);
		imageProserve.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		textProserve = (TextView) findViewById(R.id.textProserve);
		btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
		btnEnterImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the new-item flag, opens the album and finishes this activity. The two
				// fullscreen preview images below do the same.
				Windows.hasNewImageOrRecord = false;
				startActivity(new Intent(PlaybackActivityNew.this,
						AlbumActivity.class));
				finish();
			}
		});

		// 加速提示
		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		btnSpeedUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PlaybackActivityNew.this, "正在加速", Toast.LENGTH_SHORT).show();
			}
		});
		closeSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);
			}
		});

		// 全屏控制
		fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);
		btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
		btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
		imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
		videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);
		imageProserveFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.hasNewImageOrRecord = false;
				startActivity(new Intent(PlaybackActivityNew.this,
						AlbumActivity.class));
				finish();
			}
		});
		videoProserveFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.hasNewImageOrRecord = false;
				startActivity(new Intent(PlaybackActivityNew.this,
						AlbumActivity.class));
				finish();
			}
		});
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);

		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UbapAgent.triggerEvent("E0903");
				if (!isMute) {
					getVolume();
					setVolume(0);
					Toast.makeText(PlaybackActivityNew.this, "已静音",
							Toast.LENGTH_SHORT).show();
					isMute = true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(PlaybackActivityNew.this, "已打开媒体声音",
							Toast.LENGTH_SHORT).show();
					volumeFullscreen
							.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});

		// 截图
		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
		// Hides both control bars, saves a PNG named after mVideoTitleNew, a hyphen and the sdf
		// timestamp, then records it as type 0. mVideoWidth and mVideoHeight are null until
		// setSurfaceSize runs, so unboxing them throws before any frame size is known, and the
		// catch shows the wait-for-playback toast.
		OnClickListener photoListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先隐藏底部控制区
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				// 先隐藏全屏控制区
				if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);
				}

				// 按是否全屏上报不同的事件
				if (isFullScreen != null && isFullScreen != false) {
					UbapAgent.triggerEvent("E0901");
				} else {
					UbapAgent.triggerEvent("E0801");
				}

				// 路径
				File dir = new File(Path.IMG_PATH);
				if (!dir.exists())
					dir.mkdirs();
				// 获取文件名
				final String filename = mVideoTitleNew + "-"
						+ sdf.format(new Date()) + ".png";
				final String filePath = dir.getAbsolutePath() + "/" + filename;
				try {
					boolean flg = mLibVLC.takeSnapShot(filePath, mVideoWidth,
							mVideoHeight);

					// A successful snapshot is stored as type 0 in the database. Its preview is
					// shown, then hidden by MSG_PIC_SUCCESS after 3 s.
					if (flg) {
						DbUtil.insertRecord(did, 0, filename, filePath,
								devName, "");
						refreshPhotoInListView(filePath, new File(filePath));
						new Thread() {
							@Override
							public void run() {
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
							}
						}.start();
					} else {
						Toast.makeText(getApplicationContext(), "视频抓拍失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "待视频播放正常播放时再拍照",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		btnPhoto.setOnClickListener(photoListener);
		btnPhotoFullscreen.setOnClickListener(photoListener);

		// 录像
		controlRl = (RelativeLayout) findViewById(R.id.control_rl);
		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record = (TextView) findViewById(R.id.text_record);
		// Toggles recording. Starting builds a base path with no extension and requests
		// StartRecording. Stopping first takes a thumbnail snapshot, then stops the recorder and
		// records the end time that MediaPlayerRecordFinished uses for the duration.
		OnClickListener recordListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 按是否全屏上报不同的事件
				if (isFullScreen != null && isFullScreen != false) {
					UbapAgent.triggerEvent("E0902");
				} else {
					UbapAgent.triggerEvent("E0802");
				}

				if (!isRecording) {
					btnRecord.setBackgroundResource(R.drawable.record_stop);
					btnRecordFullscreen
							.setBackgroundResource(R.drawable.hp_full);
					text_record.setText("录制中");
					text_record.setTextColor(0xffff0000);
					isRecording = true;
					// 录像路径
					File dir = new File(Path.VIDEO_PATH);
					if (!dir.exists())
						dir.mkdirs();
					// 文件名
					final String filename = mVideoTitleNew + "-"
							+ sdf.format(new Date());
					filePath = dir.getAbsolutePath() + "/" + filename;

					// insertRecordFlag is set only when recording actually started. Event
					// MediaPlayerRecordFinished inserts the database row only in that case.
					if (!mLibVLC.isRecordable()
							|| !mLibVLC.StartRecording(filePath)) {
						Toast.makeText(getApplicationContext(), "录像失败",
								Toast.LENGTH_SHORT).show();
						insertRecordFlag = false;
						isRecording = false;
						btnRecord.setBackgroundResource(R.drawable.sssp_lz);
						btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
						text_record.setText("录制");
						text_record.setTextColor(0xff000000);
					} else {
						recordStartTime = new Date().getTime();
						insertRecordFlag = true;
						Toast.makeText(getApplicationContext(), "开始录像……",
								Toast.LENGTH_SHORT).show();
					}

				} else {
					// 如果是正在录像，录像停止时，需要先截取一张图片
					if (controlRl3.getVisibility() == View.VISIBLE) {
						controlRl3.setVisibility(View.GONE);
					}
					if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.setVisibility(View.GONE);
					}

					// 路径
					File dir = new File(Path.IMG_PATH);
					if (!dir.exists())
						dir.mkdirs();
					// This snapshot becomes the recording's thumbnail. It is passed to
					// refreshByVideoNew and saved with the row when event MediaPlayerRecordFinished
					// arrives.
					recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did
							+ "录像照片-" + sdf.format(new Date());
					try {
						@SuppressWarnings("unused")
						boolean flg = mLibVLC.takeSnapShot(
								recordWithPhotofilePath, mVideoWidth,
								mVideoHeight);
					} catch (Exception e) {
					}
					isRecording = false;
					mLibVLC.StopRecording();
					recordEndTime = new Date().getTime();
					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(0xff000000);

					// MSG_RECORDING_STOP hides the record timer and resets its counters.
					refreshByVideoNew(filePath, recordWithPhotofilePath);
					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING_STOP);
				}
				if (isRecording) {
					// MSG_RECORDING starts the one-second record timer only while recording, so a
					// failed stop leaves no timer running.
					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);
		videoRl = (RelativeLayout) findViewById(R.id.video_rl);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int resolutionH = dm.heightPixels;
		int height = resolutionH - bigTitleRl.getLayoutParams().height
				- controlRl.getLayoutParams().height;
		ViewGroup.LayoutParams params = videoRl.getLayoutParams();
		params.height = DensityUtils.dp2px(getApplicationContext(), 250);
		params.width = dm.widthPixels;
		videoRl.setLayoutParams(params);

		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);

		ViewGroup.LayoutParams params1 = playSurface
				.getLayoutParams();
		// The surface height is the screen height minus the title and control bar heights, so a
		// 1920 px screen with 100 px and 200 px bars gives 1620 px.
		params1.height = height;
		params1.width = dm.widthPixels;
		playSurface.setLayoutParams(params1);
		detector = new GestureDetector(this);
		sharedPrefs = getSharedPreferences("189qqy", 0);
	}

	private boolean sensor_flag = true;

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MessageInfo.MSG_SHOWPROGRESS: // 正在关闭提示框
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				// Moves both seek bars to the current time in ms. Their maximum is the media
				// length in ms, so progress and setTime use the same unit.
				case MessageInfo.MSG_PLAYING: // 播放进度更新
					isBuffering = false;
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						try {
							int time = (int) mLibVLC.getTime();
							float pos = mLibVLC.getPosition();
							Log.i("TEST_LISE", "Position : " + pos
									+ ", time : " + time);
							int length = (int) mLibVLC.getLength();
							play_progressbar.setProgress(time);
							play_progressbar2.setProgress(time);
							showVideoTime(time, length);
						} catch (Exception e) {
						}
					}
					break;
				// Runs once, on the first video output. It sets both seek bars' maximum to the
				// media length in ms and resets the time labels.
				case MessageInfo.MSG_START_PLAY: // 设置seekbar的最大值
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						int length = (int) mLibVLC.getLength();
						play_progressbar.setMax(length);
						play_progressbar.setProgress(0);
						play_progressbar2.setMax(length);
						play_progressbar2.setProgress(0);
						showVideoTime(0, length);
					}
					break;
				case MessageInfo.MSG_PLAY_END: // 播放结束，延时3秒后关闭
					new Thread() {
						public void run() {
							try {
								Thread.sleep(3000);
								PlaybackActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
					break;
				case MessageInfo.MSG_HIDEPROGRESS: // 关闭页面
					hideProgressDialog();
					finish();
					break;
				case MessageInfo.SURFACE_SIZE:
					changeSurfaceSize();
					break;
				// Posted on MediaPlayerEncounteredError. loadMedia tries the next URL in the
				// fallback order.
				case 119:
					loadMedia();
					break;
				// Shows the record timer at 00:00:00 and ticks it every second with message 5566,
				// which getTimer turns into the next hh:mm:ss value.
				case MessageInfo.MSG_RECORDING:
					if (isRecording) {
						recordTimerRl6.setVisibility(View.VISIBLE);
						textRecordTimer.setText("00:00:00");
						timerTask = new TimerTask() {

							@Override
							public void run() {
								handler.sendEmptyMessage(5566);
							}
						};
						timer = new Timer();

						timer.schedule(timerTask, 1000, 1000);// 延时1秒后执行，每次间隔1秒
					}
					break;
				case 5566:
					textRecordTimer.setText(getTimer().trim());
					break;
				case MessageInfo.MSG_RECORDING_STOP: // 录像完成，隐藏录像计时控件
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				case MessageInfo.MSG_PIC_SUCCESS:
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout.startAnimation(AnimationUtil
								.getAlphaAnimation());
						imageLayout.setVisibility(View.GONE);
					}
					if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {
						imageProserveFullscreen.startAnimation(AnimationUtil
								.getAlphaAnimation());
						imageProserveFullscreen.setVisibility(View.GONE);
					}
					if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
						videoProserveFullscreen.startAnimation(AnimationUtil
								.getAlphaAnimation());
						videoProserveFullscreen.setVisibility(View.GONE);
					}
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_V:
					overlayV.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_H:
					overlayH.setVisibility(View.GONE);
					break;
				// Advances videoProgressBar by 1 per message from the videoProgress thread, which
				// posts every 100 ms. At the maximum it stops that thread and leaves playback.
				case MessageInfo.MSG_VIDEO_PROGRESS:
					if (videoProgressBar.getProgress() < videoProgressBar
							.getMax()) {
						videoProgressBar
								.setProgress(videoProgressBar.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				case MessageInfo.MSG_NOT_SUPPORT_PTZ:
					Toast.makeText(PlaybackActivityNew.this, "该设备不支持云台控制",
							Toast.LENGTH_SHORT).show();
					break;
				case MessageInfo.MSG_SHOW_BUFFERING:
					showProgressDialog("数据缓冲中，" + buffering + "%");
					break;
				case MessageInfo.MSG_HIDE_BUFFERING:
					hideProgressDialog();
					break;
				case MessageInfo.MSG_TOAST_BUFFERING:
					Toast.makeText(PlaybackActivityNew.this,
							"数据缓冲中，请稍候退出", Toast.LENGTH_SHORT).show();
					break;
				case MessageInfo.MSG_FRESH_SPEED:
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						long currDataflow = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						totalDataflow = currDataflow - initDataflow;
						// The ticker posts MSG_FRESH_SPEED about once a second, so the byte delta
						// over one tick approximates KB/s. For example, 512000 bytes since the last
						// tick shows "500KB/S".
						speed = (currDataflow - lastDataflow) / 1024;
						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");
						StringBuffer dataflow = new StringBuffer("");
						// Picks the unit by size: under 1024 bytes in B, under 1 MB in KB,
						// otherwise in MB with two decimals. For example, 2621440 bytes gives
						// 2.50MB.
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024 && totalDataflow < mb) {
							float flow = (float) (totalDataflow / 1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}
					} else {
						StringBuffer dataflow = new StringBuffer("");
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024 && totalDataflow < mb) {
							float flow = (float) (totalDataflow / 1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}
						speedTv.setText("0KB/S");
						speedTvFullscreen.setText("0KB/S");
					}
					break;
				// A single tap in fullscreen fades in both fullscreen bars and restarts the 6 s
				// auto-hide. In portrait it toggles the bottom control bar.
				case oneCount:
					if (isFullScreen != null && isFullScreen != false) {
						if (fullscreenControlRl1.getVisibility() == View.GONE) {
							// 设置渐变时间
							AlphaAnimation showAnimation = new AlphaAnimation(
									0.0f, 1.0f);
							showAnimation.setDuration(1000);
							fullscreenControlRl1
									.startAnimation(showAnimation);
							fullscreenControlRl1
									.setVisibility(View.VISIBLE);
							fullscreenControlRl2
									.startAnimation(showAnimation);
							fullscreenControlRl2
									.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
					} else {
						if (controlRl3.getVisibility() == View.GONE) {
							// 设置渐变时间
							AlphaAnimation showAnimation = new AlphaAnimation(
									0.0f, 1.0f);
							showAnimation.setDuration(1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						} else {
							controlRl3.startAnimation(AnimationUtil
									.getAlphaAnimation());
							controlRl3.setVisibility(View.GONE);
						}
					}
					break;
				// A double tap toggles pause. Pausing saves the time after the pause call;
				// resuming calls play and then seeks back to the saved time.
				case doubleCount:
					if (!isPause) {
						isPause = true;
						mLibVLC.pause();
						timeShift = (int) mLibVLC.getTime();
						sp_play.setVisibility(View.VISIBLE);
						stopVedio.setBackgroundResource(R.drawable.control_right_press);
						stopVedio2.setBackgroundResource(R.drawable.control_right_press);
					} else {
						isPause = false;
						mLibVLC.play();
						mLibVLC.setTime(timeShift);
						play_progressbar.setProgress(timeShift);
						play_progressbar2.setProgress(timeShift);
						sp_play.setVisibility(View.GONE);
						stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
						stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
					}
					break;
				// Angles are 0 to 359 from OrientationSensorListener, or -1 when the device is
				// nearly flat. Values strictly between 225 and 315 go landscape; values above 315
				// or strictly between 0 and 45 go portrait. Exact boundaries such as 0, 45 or 315,
				// and -1, match no branch.
				case 888:// 检测重力感应方法
					int orientation = msg.arg1;
					if (orientation > 45 && orientation < 135) {
						// 不处理
					} else if (orientation > 135 && orientation < 225) {
						// 不处理
					} else if (orientation > 225 && orientation < 315) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						sensor_flag = false;
						isFullScreen = true;
					} else if ((orientation > 315 && orientation < 360)
							|| (orientation > 0 && orientation < 45)) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						sensor_flag = true;
						isFullScreen = false;
					}
					break;
				case MessageInfo.MSG_ZOOM_IN:
					Toast.makeText(PlaybackActivityNew.this, "焦距放大中...", Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT:
					Toast.makeText(PlaybackActivityNew.this, "焦距缩小中...", Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_IN_LIMIT:
					Toast.makeText(PlaybackActivityNew.this, "已达最大焦距", Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT_LIMIT:
					Toast.makeText(PlaybackActivityNew.this, "已达最小焦距", Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_FAULT:
					Toast.makeText(PlaybackActivityNew.this, "操作失败", Toast.LENGTH_LONG);
					break;
				// Fires 6 s after closeFullscreenControlRl1 and cancels its timer, so it acts
				// once. It fades out the fullscreen bars only when in fullscreen, with the bars
				// shown and isSpeak false.
				case 3030:
					timer1.cancel();
					if (!(isSpeak) & isFullScreen
							&& fullscreenControlRl1.getVisibility() == (View.VISIBLE)) {
						// 设置渐变时间
						AlphaAnimation hideAnimation3 = new AlphaAnimation(
								1.0f, 0.0f);
						hideAnimation3.setDuration(1000);
						fullscreenControlRl1.startAnimation(hideAnimation3);
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.startAnimation(hideAnimation3);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					break;
				// Fires once from the 5 s guide timer: it cancels that timer and hides the guide
				// overlay.
				case 8585:
					timer2.cancel();
					timerTask2 = null;
					if (hand_move_rl.getVisibility() == View.VISIBLE) {
						hand_move_rl.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
	}

	public long getCurrentSec() {
		long sec = System.currentTimeMillis() / 1000;
		return sec;
	}

	/**
	 * Advances the counters by one second before formatting, so the first tick after a reset shows
	 * "00:00:01". The counters are reset by MSG_RECORDING_STOP.
	 */
	private String getTimer() {

		if (second == 59) {
			second = 0;
			minute++;
		} else {
			second++;
		}

		if (minute == 60) {
			minute = 0;
			hour++;
		}

		// Hours wrap at 24, so the tick after 23:59:59 shows 00:00:00.
		if (hour == 24) {
			hour = 0;
		}

		String sec, min, hou;
		if (second < 10) {
			sec = "0" + second;
		} else {
			sec = second + "";
		}

		if (minute < 10) {
			min = "0" + minute;
		} else {
			min = minute + "";
		}

		if (hour < 10) {
			hou = "0" + hour;
		} else {
			hou = hour + "";
		}

		return hou + ":" + min + ":" + sec;
	}

	/**
	 * Chooses the next URL after a player error. From local it tries direct and then relay, from
	 * direct it tries relay, and from relay it shows a timeout message and calls stop() after 1.5
	 * s. Here the directionalFlowFlag check also decides the last readMedia argument for the
	 * direct URL.
	 */
	private void loadMedia() {
		try {
			if (mLibVLC != null) {
				if (playUrlType == 2) {
					Log.d(TAG, "不能从localPlayUrl" + directPlayUrl
							+ "播放视频，切换到directPlayUrl");
					if (directPlayUrl != null
							&& !directPlayUrl.trim().equals("")
							&& !directPlayUrl.contains("0.0.0.0")) {

						String pathUri = LibVLC.nativeToURI(directPlayUrl);
						if (directionalFlowFlag != null
								&& directionalFlowFlag.equals("0")) {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, false);
						} else {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
						}

						playUrlType = 0;
					} else if (relayPlayUrl != null
							&& !relayPlayUrl.trim().equals("")
							&& !relayPlayUrl.contains("0.0.0.0")) {
						String pathUri = LibVLC.nativeToURI(relayPlayUrl);

						if (directionalFlowFlag != null
								&& directionalFlowFlag.equals("0")) {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, false);
						} else {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
						}

						playUrlType = 1;
					} else {
						Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
						hideProgressDialog();
						showProgressDialog("连接设备超时");
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1500);
									PlaybackActivityNew.this.stop();
								} catch (Exception e) {
								}
							}
						}.start();
					}
				} else if (playUrlType == 0) {
					Log.d(TAG, "不能从directPlayUrl" + directPlayUrl
							+ "播放视频，切换到relayPlayUrl");
					if (relayPlayUrl != null
							&& !relayPlayUrl.trim().equals("")
							&& !relayPlayUrl.contains("0.0.0.0")) {
						String pathUri = LibVLC.nativeToURI(relayPlayUrl);

						if (directionalFlowFlag != null
								&& directionalFlowFlag.equals("0")) {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, false);
						} else {
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
						}

						playUrlType = 1;
					} else {
						Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
						hideProgressDialog();
						showProgressDialog("连接设备超时");
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1500);
									PlaybackActivityNew.this.stop();
								} catch (Exception e) {
								}
							}
						}.start();
					}
				} else if (playUrlType == 1){
					Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
					hideProgressDialog();
					showProgressDialog("连接设备超时");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlaybackActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the surface buffer to the decoded video size reported by setSurfaceSize, and the
	 * SurfaceView scales it to its layout size.
	 */
	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		if (isFullScreen != null && !isFullScreen) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Attaches the surface to LibVLC on every surface change. If mLibVLC is null because onStart
	 * failed, the call throws and the catch starts stop().
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (format == PixelFormat.RGBX_8888)
			Log.d(TAG, "Pixel format is RGBX_8888");
		else if (format == PixelFormat.RGB_565)
			Log.d(TAG, "Pixel format is RGB_565");
		else if (format == ImageFormat.YV12)
			Log.d(TAG, "Pixel format is YV12");
		else
			Log.d(TAG, "Pixel format is other/unknown");
		try {
			mLibVLC.attachSurface(holder.getSurface(), this);
		} catch (Exception e) {
			stop();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLibVLC != null)
			mLibVLC.detachSurface();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playSurface:
			clickCount++;

			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (clickCount == 2) {
						handler.sendEmptyMessage(doubleCount);
					} else if (clickCount == 1) {
						handler.sendEmptyMessage(oneCount);
					}
					clickCount = 0;
				}
			}.start();
			break;
		//暂停播放
		case R.id.stopVedio:
		// Pausing saves the current time and lets the screen sleep. Resuming seeks to the saved
		// time before calling play.
		case R.id.stopVedio2:
			if (isFullScreen) {
				UbapAgent.triggerEvent("E0905");
			} else {
				UbapAgent.triggerEvent("E0806");
			}
			
			if (!isPause) {
				isPause = true;
				timeShift = (int) mLibVLC.getTime();
				mLibVLC.pause();
				playSurface.setKeepScreenOn(false);
				sp_play.setVisibility(View.VISIBLE);
				stopVedio.setBackgroundResource(R.drawable.control_right_press);
				stopVedio2.setBackgroundResource(R.drawable.control_right_press);
			} else {
				isPause = false;
				mLibVLC.setTime(timeShift);
				play_progressbar.setProgress(timeShift);
				play_progressbar2.setProgress(timeShift);
				mLibVLC.play();
				playSurface.setKeepScreenOn(true);
				sp_play.setVisibility(View.GONE);
				stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
				stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
			}
			break;
		}
	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0) {
			return;
		}
		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;

		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: "
				+ mVideoWidth + "  mVideoVisibleHeight: "
				+ mVideoVisibleHeight + "   mVideoVisibleWidth: "
				+ mVideoVisibleWidth);
		Message msg = mHandler.obtainMessage(VideoPlayerHandler.SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A one-finger fling seeks by its horizontal distance scaled to 0 to 33 against the screen
	 * width, or the height in fullscreen. For example, 540 px right on a 1080 px wide portrait
	 * screen gives 540*33/1080 = 16, so silde moves 16 percent of the length forward. Moves under
	 * 30 px are ignored.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1.getPointerCount() == 1) {
			int absDistance;
			float xDistance = e2.getX(0) - e1.getX(0);
			// absDistance表示X方向移动距离的绝对值
			absDistance = (int) Math.abs(xDistance);
			int wid = getResources().getDisplayMetrics().widthPixels;
			int hei = getResources().getDisplayMetrics().heightPixels;
			if (Math.abs(xDistance) < 30) {
				// 移动距离过小，不处理
			} else if (xDistance > 0) {
				if (isFullScreen != null && isFullScreen != false) {
					absDistance = absDistance * 33 / hei;
				} else {
					absDistance = absDistance * 33 / wid;
				}
				silde(absDistance);
			} else {
				if (isFullScreen != null && isFullScreen != false) {
					absDistance = -(absDistance * 33 / hei);
				} else {
					absDistance = -(absDistance * 33 / wid);
				}
				silde(absDistance);
			}
		} else {
			int ScalerX1, ScalerX2;
			ScalerX1 = (int) Math.abs(e1.getX(0) + e1.getY(0)
					- (e1.getX(1) + e1.getY(1)));
			ScalerX2 = (int) Math.abs(e2.getX(0) + e2.getY(0)
					- (e2.getX(1) + e2.getY(1)));
		}
		return false;
	}

	private GestureDetector detector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * Seeks only when the user releases the bar, using its progress in ms. Nothing happens while
	 * buffering.
	 */
	private OnSeekBarChangeListener seekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 统计拖动进度条次数
			if (isFullScreen) {
				UbapAgent.triggerEvent("E0906");
			} else {
				UbapAgent.triggerEvent("E0807");
			}

			if (!isBuffering && mLibVLC != null) {
				mLibVLC.setTime(seekBar.getProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	/**
	 * Treats distance as a percentage of the media length. With a 600000 ms length, 16 seeks 96000
	 * ms forward. A result below 0 is clamped to 0, so at 30000 ms a value of -16 seeks to 0.
	 */
	private void silde(int distance) {
		if (!isBuffering && mLibVLC != null) {
			Log.d("distance", distance + "");
			long timeVlc = mLibVLC.getLength();
			long newDistance = (distance * timeVlc) / 100;
			if (mLibVLC.getTime() + newDistance < 0) {
				mLibVLC.setTime(0);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + newDistance);
			}
		}
	}

	/**
	 * Restarts the fullscreen auto-hide. Any running timer is cancelled first so only one
	 * countdown exists, and message 3030 cancels the new one after its first 6 s tick.
	 */
	private void closeFullscreenControlRl1() {
		if (timer1 != null) {
			timer1.cancel();
		}
		timerTask1 = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(3030);
			}
		};
		timer1 = new Timer();

		timer1.schedule(timerTask1, 6000, 6000);// 延时6秒后执行，每次间隔6秒
	}

	private ProgressBar videoProgressBar;
	/**
	 * Posts MSG_VIDEO_PROGRESS every 100 ms while progressFlag is true. The handler clears the
	 * flag and interrupts this thread when the bar is full.
	 */
	Thread videoProgress = new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				while (progressFlag) {
					Thread.sleep(100);
					handler.sendEmptyMessage(MessageInfo.MSG_VIDEO_PROGRESS);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Plays a raw PCMU file. init must run before start: it opens the file, creating an empty one
	 * if missing, builds the AudioTrack and sizes the buffer. run decodes each chunk to 16-bit PCM
	 * and writes it to the track until the read returns nothing.
	 */
	class PCMAudioTrack extends Thread {
		/** 每次从文件读取的字节数组 */
		protected byte[] m_out_bytes;
		FileInputStream in;
		File file;

		public void init(String filepath) {
			try {
				file = new File(filepath);
				file.createNewFile();
				in = new FileInputStream(file);
				m_keep_running = true;
				createAudioTrack(); /* 新建一个AudioTrack对象 */
				m_out_bytes = new byte[playBufSize];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/** 停止播放，释放资源 */
		public void free() {
			m_keep_running = false;
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				Log.d("sleep exceptions...\n", "");
			}
		}

		public void run() {

			audioTrack.play();
			// PCMU (G.711 mu-law) carries one byte per sample, so playBufSize input bytes fill
			// playBufSize shorts. One array is reused for every chunk.
			short[] shortArray = new short[playBufSize];// PCM数组
			while (m_keep_running) {
				try {
					int read = in.read(m_out_bytes);
					if (read > 0) {
						byte[] bytes_pkg = m_out_bytes.clone();// u-law编码后的数组(byte型)
						SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
						short bytes_codec[] = shortArray;// PCM数组(short型)
						codecPCMU.codecToPcm(bytes_pkg, bytes_codec);
						Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"
								+ bytes_codec.length);

						byte[] bytes_codec2 = BufferUtils
								.shortsToBytes(bytes_codec);// PCM数组(byte型)
						audioTrack.write(bytes_codec2, 0, bytes_codec2.length);
					} else {
						free();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After the loop ends, stops the track, drops the shared audioTrack reference and
			// closes the input file.
			audioTrack.stop();
			audioTrack = null;
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Receives LibVLC events, keyed by the event int in the message data, and turns them into
	 * message codes for the activity handler. It returns early once the weak owner is gone.
	 */
	class VideoEventHandler extends WeakHandler<PlaybackActivityNew> {
		public VideoEventHandler(PlaybackActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlaybackActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// 处理播放器事件
			switch (msg.getData().getInt("event")) {
			case EventHandler.MediaPlayerBuffering: // MediaPlayerBuffering
				Bundle b = msg.getData();
				buffering = b.getFloat("data");
				Log.e(TAG, "MediaPlayerBuffering " + buffering);
				// For example, 40.0 shows the overlay with 40.0% and blocks seeking, while 75 or
				// more hides it. A value of exactly 0 changes nothing.
				if (buffering > 0 && buffering < 75) {
					handler.sendEmptyMessage(MessageInfo.MSG_SHOW_BUFFERING);
					isBuffering = true;
				} else if (buffering >= 75) {
					handler.sendEmptyMessage(MessageInfo.MSG_HIDE_BUFFERING);
					isBuffering = false;
				}
				break;
			case EventHandler.MediaPlayerPlaying: // MediaPlayerPlaying
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused: // MediaPlayerPaused
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped: // MediaPlayerStopped
				if (changeQuality) {
					videoProgressBar.setProgress(0);
					changeQuality = false;
					int IPstatus = -1;
					if (localPlayUrl != null
							&& !localPlayUrl.trim().equals("")
							&& !localPlayUrl.contains("0.0.0.0")) {
						// 判断内网IP与端口是否可连通
						String[] localIP_Port = localPlayUrl.substring(7,
								localPlayUrl.lastIndexOf("/")).split(":");
						try {
							// 连接超时为1秒
							socket.connect(new InetSocketAddress(
									localIP_Port[0],
									Integer.valueOf(localIP_Port[1])), 1000);
							IPstatus = 0;
							try {
								socket.close();
							} catch (IOException e) {
							}
						} catch (Exception e) {
							IPstatus = -1;
							e.printStackTrace();
						}
					}

					// 使用本地播放地址
					if (IPstatus == 0) {
						Log.d(TAG, "使用localPlayUrl播放视频");
						String pathUri = LibVLC.nativeToURI(localPlayUrl);
						mLibVLC.readMedia(pathUri, false, publicIpAddress,
								publicPort, true);
						playUrlType = 2;
					} else {
						if (directPlayUrl != null
								&& !directPlayUrl.trim().equals("")
								&& !directPlayUrl.contains("0.0.0.0")) {
							String pathUri = LibVLC.nativeToURI(directPlayUrl);
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
							playUrlType = 0;
						} else if (relayPlayUrl != null
								&& !relayPlayUrl.trim().equals("")
								&& !relayPlayUrl.contains("0.0.0.0")) {
							String pathUri = LibVLC.nativeToURI(relayPlayUrl);
							if (directionalFlowFlag != null
									&& directionalFlowFlag.equals("0")) {
								mLibVLC.readMedia(pathUri, false,
										publicIpAddress, publicPort, false);
							} else {
								mLibVLC.readMedia(pathUri, false,
										publicIpAddress, publicPort, true);
							}
							playUrlType = 1;
						}
					}
				}
				Log.i(TAG, "MediaPlayerStopped");
				break;
			// Counts end events so that only the first posts MSG_PLAY_END, which calls stop()
			// after 3 s.
			case EventHandler.MediaPlayerEndReached: // MediaPlayerEndReached
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				if (endTimes == 1) {
					handler.sendEmptyMessage(MessageInfo.MSG_PLAY_END);
				}
				break;
			case EventHandler.MediaPlayerEncounteredError: // MediaPlayerEncounteredError
				Log.i(TAG, "MediaPlayerEncounteredError");
				handler.sendEmptyMessage(119);
				break;
			case EventHandler.MediaPlayerPositionChanged: // MediaPlayerPositionChanged
				Log.i(TAG, "MediaPlayerPositionChanged");
				handler.sendEmptyMessage(MessageInfo.MSG_PLAYING);
				break;
			// The first video output while isPlaying hides the connecting overlay and posts
			// MSG_START_PLAY once to size the seek bars.
			case EventHandler.MediaPlayerVout: // MediaPlayerVout
				if (isPlaying) {
					// 隐藏progress dialog
					hideProgressDialog();
					playTimes++;
					if (playTimes == 1) {
						handler.sendEmptyMessage(MessageInfo.MSG_START_PLAY);
					}
				}
				Log.i(TAG, "MediaPlayerVout");
				break;
			// Takes the final file path from the event. The duration is the end time minus the
			// start time in ms, for example 125000, passed through TimeUtil.getTime. A row of type
			// 1 is inserted only if the recording had started.
			case EventHandler.MediaPlayerRecordFinished: // 录像文件生成
				b = msg.getData();
				filePath = b.getString("data");
				long recordTime = recordEndTime - recordStartTime;
				if (insertRecordFlag) {
					DbUtil.insertRecord(did, 1, recordWithPhotofilePath,
							filePath, mVideoTitleNew, TimeUtil.getTime(recordTime));
					insertRecordFlag = false;
				}
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)", msg
						.getData().getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 视频畫面
	private static class VideoPlayerHandler extends
			WeakHandler<PlaybackActivityNew> {

		public VideoPlayerHandler(PlaybackActivityNew owner) {
			super(owner);
		}

		/**
		 * The same value is also handled as MessageInfo.SURFACE_SIZE in the activity's handler, and
		 * both call changeSurfaceSize.
		 */
		public static final int SURFACE_SIZE = 118;

		@Override
		public void handleMessage(Message msg) {
			PlaybackActivityNew activity = getOwner();
			if (activity == null)
				return;

			switch (msg.what) {
			case SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	};

	/**
	 * Marks a new album item, fades in the preview in the layout for the current mode and tells
	 * the media scanner about the file. BitmapFactory.decodeFile returns null for an unreadable
	 * file, which leaves the preview image empty.
	 */
	private void refreshPhotoInListView(String filePath, File file) {
		Windows.hasNewImageOrRecord = true;// 在相册显示最新图片
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		Bitmap bm = BitmapFactory.decodeFile(filePath);

		if (!isFullScreen) {
			btnEnterImageButton
					.setImageResource(R.drawable.enter_photo1);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将照片保存至相册中");
		} else {
			imageProserveFullscreen
					.startAnimation(showAnimation);
			imageProserveFullscreen.setVisibility(View.VISIBLE);
			imageProserveFullscreen.setImageBitmap(bm);
		}

		// 通知媒体库扫描新文件
		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		sendBroadcast(intent);
	}
	
	

	/**
	 * The recorder's extension is not known here, so a scan is broadcast for both the .mp4 and the
	 * .avi name built from the base path.
	 */
	private void refreshByVideoNew(String fileVideo, String filePathImg) {
		// Shows the thumbnail taken at record stop and hides it after 3 s with MSG_PIC_SUCCESS.
		Windows.hasNewImageOrRecord = true;// 在相册显示最新图片
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		Bitmap bm;
		bm = BitmapFactory.decodeFile(filePathImg);
		if (!isFullScreen) {
			btnEnterImageButton
					.setImageResource(R.drawable.enter_photo2);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将录像保存至相册中");
		} else {
			videoProserveFullscreen
					.startAnimation(showAnimation);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageBitmap(bm);
		}

		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
			}
		}.start();

		Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
		Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
		intent.setData(uri);
		sendBroadcast(intent);
		uri = Uri.fromFile(new File(fileVideo + ".avi"));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	private void stop() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Shows the closing text first, then posts the player teardown to the UI thread,
				// where all other player calls run.
				// MSG_HIDEPROGRESS is posted last so finish() runs only after the teardown and the
				// flow report.
				handler.sendEmptyMessage(MessageInfo.MSG_SHOWPROGRESS);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mLibVLC != null) {
							try {
								EventHandler.getInstance().removeHandler(mEventHandler);
								mLibVLC.detachSurface();
								mLibVLC.stop();
								mLibVLC.destroy();
								mLibVLC = null;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				Log.d(TAG, "上报数据流量");
				long endTime = new Date().getTime();
				// Builds a call string in the form updateDataflow('abc',60000,2048.0) from the
				// device id, the session length in ms and the byte total, which is a double.
				StringBuffer script = new StringBuffer("updateDataflow('");
				script.append(did).append("',")
						.append(endTime - startTime).append(",")
						.append(totalDataflow);
				script.append(")");

				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				ConnectivityManager connectionManager = (ConnectivityManager) PlaybackActivityNew.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager
						.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Requires a connected mobile or Wi-Fi network and the first successful
				// compareAndSet. The nettype column takes the active network's type.
				if (((mobNetInfo != null && mobNetInfo.isConnected())
						|| (wifiNetInfo != null && wifiNetInfo.isConnected()))
						&& dataflowSaved.compareAndSet(false, true)) {
					sql.append("INSERT INTO ").append("data_flow ")
							.append("(id, deviceid, dataflow, nettype, createdtime) values (")
							.append("'" + id + "'")
							.append(",'" + (did == null ? null : did.replace("'", "''")) + "'")
							.append(",'" + totalDataflow + "'")
							.append(",'" + networkInfo.getType() + "'")
							.append(",'" + sdf2.format(date) + "')");
					Log.i(TAG, sql.toString());
					DbUtil.execMySQL(sql.toString());
				}
				handler.sendEmptyMessage(MessageInfo.MSG_HIDEPROGRESS);
			}
		}).start();
	}

	/**
	 * Sizes the track at the minimum buffer for 8000 Hz mono 16-bit and uses streaming mode, so
	 * PCMAudioTrack can write chunks as they are decoded.
	 */
	public void createAudioTrack() {
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration, EncodingBitRate);
		int mode = AudioTrack.MODE_STREAM;
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channelConfiguration, EncodingBitRate, playBufSize, mode);
	}

	private void showVideoTime(int t, int l) {
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));
		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	}

	/**
	 * 将毫秒数转换为 时:分:秒 格式
	 */
	public static String millisToString(long millis) {
		boolean negative = millis < 0;
		long totalSeconds = Math.abs(millis) / 1000;
		int sec = (int) (totalSeconds % 60);
		long totalMinutes = totalSeconds / 60;
		int min = (int) (totalMinutes % 60);
		int hours = (int) (totalMinutes / 60);
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		return (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);
	}

	class OrientationSensorListener implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;
		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Returns at once when the tilt stored in sensor_flag already matches the screen mode,
			// so rotation messages go out only when they disagree.
			if (sensor_flag == !isFullScreen) {
				return;
			}
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[0];
			float Y = -values[1];
			float Z = -values[2];
			// When the device is nearly flat, with X squared plus Y squared below a quarter of Z
			// squared, orientation stays -1. Upright portrait with Y at -9.8 gives an atan2 of 90
			// degrees and an orientation of 0. Tilting left with X at -9.8 gives 180 degrees, then
			// -90, which normalizes to 270 and means landscape.
			float magnitude = X * X + Y * Y;
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);

				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if (rotateHandler != null) {
				rotateHandler.obtainMessage(888, orientation, 0)
						.sendToTarget();
			}
		}

	}

	// 根据方向更新sensor_flag，必要时重新注册方向监听
	class OrientationSensorListener2 implements SensorEventListener {
		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[0];
			float Y = -values[1];
			float Z = -values[2];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if ((orientation > 315 && orientation < 360)
					|| (orientation > 0 && orientation < 45)) {
				sensor_flag = true;
			}
			if (isFullScreen == (!sensor_flag)) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			} else {
				return;
			}
		}
	}

	long lastFlingTime = 0;

	/**
	 * sm and sm1 both come from the same sensor service. listener is registered on sm and
	 * listener1 on sm1, and onDestroy unregisters both.
	 */
	private SensorManager sm, sm1;
	private Sensor sensor, sensor1;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;

}
