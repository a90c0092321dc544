/*
 * Plays a video stream through LibVLC on a SurfaceView and adds snapshot, local recording, mute,
 * pause, seek and a switch between a 250 dp window and fullscreen landscape. onCreate reads the
 * URL, device id and name from the intent, then builds the main handler, the orientation sensors
 * and the views. onStart gets the LibVLC instance, registers mEventHandler and opens the URL, and
 * surfaceChanged attaches the drawing surface. Player events reach VideoEventHandler, which posts
 * numbered messages to the main handler to drive the progress bars, buffering text and time
 * labels, while a background thread posts a speed refresh about once a second. stop() releases the
 * player, writes the traffic total to the local database and finishes the activity, and two
 * accelerometer listeners share sensor_flag and isFullScreen to rotate the screen.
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
import android.graphics.Color;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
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
 * 根据云视通 播放视频
 * 
 */
public class PlayCloudActivityNew extends BasicActivity implements
		SurfaceHolder.Callback, OnClickListener, IVideoPlayer, OnGestureListener, OnTouchListener {
	private static final String TAG = PlayCloudActivityNew.class
			.getCanonicalName();
	/**
	 * Refresh Album
	 */
	private static final int PHOTO_WITH_DATA = 5566;

	/**
	 * Obtained in onStart and set to null by stop() after release, which is why most handlers
	 * check it for null before use.
	 */
	private LibVLC mLibVLC;

	private SurfaceHolder mSurfaceHolder;
	// 视频播放地址
	private String playUrl = "";

	private String pathUri;

	private String did;// 设备编号
	private String devName;
	private ProgressDialog mProgressDialog;
	private Socket socket;
	private Integer publicPort;
	private String publicIpAddress;
	private Integer stunPort;
	private String subStunIp;
	private Integer subStunPort;
	private String terminalFactory;
	private int limitTime;
	private Integer playUrlType = 0;

	PCMAudioTrack m_player = null;

	// 声音录制与播放
	private AudioRecord audioRecord = null;
	private AudioTrack audioTrack = null;
	private int playBufSize = 0;
	private int recBufSize = 0;
	private Thread recordingThread = null;

	/**
	 * Set by setSurfaceSize once LibVLC reports a nonzero size, and used for setFixedSize and the
	 * snapshot size. Until then they are null, and the snapshot call inside its try block falls
	 * into the catch that shows the wait-for-playback toast.
	 */
	private Integer mVideoHeight;
	private Integer mVideoWidth;

	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;

	private SurfaceView playSurface;
	private RelativeLayout bigTitleRl;
	private TextView bigTitleTv;
	private ImageButton btnBck;
	private RelativeLayout videoRl;
	private RelativeLayout overlayH;
	private RelativeLayout overlayV;
	// 第一行可触摸的区域rl
	private RelativeLayout controlRl;
	// 音量图标
	private ImageView btnVolume;
	// 全屏按钮
	private ImageView nomalScreBtn;
	// 拍照
	private ImageButton btnPhoto;
	private LinearLayout recordTimerRl6;// 视频录制图标和时间显示的
	private RelativeLayout controlRl3;
	private ImageButton sp_play;
	private ImageButton btnRecord;
	private TextView text_record;
	private ProgressBar videoProgressBar;
	private TextView progress_left;
	private TextView progress_right;
	private ImageButton stopVedio;
	private SeekBar play_progressbar;

	private TextView progress_left2;
	private TextView progress_right2;
	private ImageButton stopVedio2;
	private SeekBar play_progressbar2;

	private ImageView btnSpeedUp;
	private ImageView closeSpeed;
	private RelativeLayout speedyUpRl;
	private RelativeLayout camera_rl;
	private TextView textRecordTimer;// 录屏时间显示
	private CustomProgress mCustomProgress;
	private String filePath;
	/**
	 * 8000 Hz, mono, 16-bit PCM: the parameters createAudioTrack uses for its minimum buffer size
	 * and for the AudioTrack itself.
	 */
	private static int sampleRate = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	private int playTimes;
	private int endTimes;
	/** 音频参数 */
	// 录音文件保存路径
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";

	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

	/**
	 * Builds snapshot and recording file names as devName plus this timestamp; the hyphens keep
	 * colons and spaces out of the file name.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	/**
	 * Formats the createdtime column of the data_flow row written by stop().
	 */
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Counted per tap on playSurface and read and reset by the 500 ms thread in onClick to tell a
	 * single tap from a double tap.
	 */
	public int clickCount = 0;
	public long lastClickTime = -1L;
	public long secondClickTime = -1L;
	private SharedPreferences sharedPrefs;
	private boolean isSpeak = false;
	private boolean isPlaying = true;// 当前是是否是播放状态
	private boolean isMute = false;// 当前是是否是静音状态
	/**
	 * Set before setRequestedOrientation by the fullscreen button and by message 888;
	 * onConfigurationChanged picks its layout from this flag, not from the new Configuration.
	 */
	private Boolean isFullScreen = false;// 当前是否为全屏，默认不是false
	private boolean isRecording = false;// 当前是否在录像

	private static final int bitsPerSample = 16;
	private static final int numChannels = 1;

	AlertDialog alert;
	AlertDialog.Builder builder;
	/**
	 * Music-stream volume saved by getVolume; put back when unmuting and in onStop when the stream
	 * is at 0.
	 */
	private Integer mVolume = 0;// 系统原始音量
	private boolean changeQuality = false;// 是否切换了播放地址
	private RelativeLayout fullscreenControlRl1;// 全屏左中上
	private RelativeLayout fullscreenControlRl2;// 全屏左下
	private ImageButton btnBackFullscreen;// 全屏返回1
	private ImageButton btnPhotoFullscreen;// 全屏拍照1
	private ImageButton btnRecordFullscreen;// 全屏录像1
	private TextView speedTv;// 非全屏显示数据流量
	private TextView speedTvFullscreen;// 全屏显示数据流量2
	private ImageView volumeFullscreen;// 全屏音量1
	/**
	 * Percentage from the last MediaPlayerBuffering event; shown in the buffering text while it is
	 * between 0 and 75.
	 */
	private float buffering = 0;// 缓冲比例
	/**
	 * While true, seeking from the seek bars and from silde is ignored.
	 */
	private boolean isBuffering = false;// 是否正在缓冲
	/**
	 * Play start in ms; stop() uses endTime - startTime as the session length.
	 */
	private long startTime = 0; // 视频播放开始时间

	private Thread updateTimeThread = null; // 定时更新时间线程
	private boolean updateTimeThreadFlag = false; // 更新线程的标识
	private RelativeLayout imageLayout;// 拍照录像保存后显示的layout
	private ImageView imageProserve;// 非全屏
	private ImageView imageProserveFullscreen;// 全屏
	private ImageView videoProserveFullscreen;// 全屏2
	private TextView textProserve;
	private ImageView btnEnterImageButton;
	private BroadcastReceiver receiver;
	private long mb = 1024 * 1024;// 定义MB的计算常量
	DecimalFormat df = new DecimalFormat("##0.00");// 格式化小数
	private long speed = 0;// 初始化速度计算器
	private long speedCount = 0;
	/**
	 * TrafficStats totals count every app on the device since boot, so the session traffic is the
	 * difference from this value taken when the activity was built.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();// 此次数据流量的初始值
	/**
	 * Last sample; each refresh takes the difference from it as the speed, then moves it forward.
	 */
	private long lastDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();// 最近获取的数据流量
	private double totalDataflow = 0;// 获取数据流量，是字节为单位
	/**
	 * compareAndSet lets only the first stop() that sees a network write a data_flow row, because
	 * stop() can be reached from back, the dialog, the network receiver, onStop, errors and the
	 * end of playback.
	 */
	private final AtomicBoolean dataflowSaved = new AtomicBoolean(false);
	private long recordStartTime = 0;// 开始录像时间
	private long recordEndTime = 0;// 结束录像时间
	/**
	 * Playback position in ms, saved on pause and in onPause and passed to setTime when playback
	 * resumes.
	 */
	private int timeShift = 0;// 时间移位变量 总是以毫秒为单位
	private boolean isPause = false;// 是否在暂停的状态，默认不是
	/**
	 * Holds the activity weakly and handles only SURFACE_SIZE, so a surface size change from
	 * LibVLC is applied on the main thread.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	/**
	 * Registered with the EventHandler singleton in onStart and removed in stop() before the
	 * player is destroyed.
	 */
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);

	// 录音时长显示
	private Handler handler;
	/**
	 * Counters for the on-screen recording clock; getTimer advances them once per timer tick and
	 * MSG_RECORDING_STOP resets them.
	 */
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * Message codes that the tap thread in onClick sends to handler for a single tap and a double
	 * tap.
	 */
	public static final int oneCount = 11;// 单击事件
	public static final int doubleCount = 22;// 双击事件

	// 全屏时候控制栏的显示和隐藏
	private Timer timer1;
	private TimerTask timerTask1;

	/**
	 * The first listener posts message 888 to rotate the screen; the fullscreen button unregisters
	 * it, and OrientationSensorListener2 registers it again.
	 */
	private SensorManager sm;
	private Sensor sensor;
	private PlayCloudActivityNew.OrientationSensorListener listener;

	// 进度条监听类
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking is skipped while buffering or once stop() has released the player.
			if (!isBuffering && mLibVLC != null) {
				mLibVLC.setTime(seekBar.getProgress());
				showVideoTime(seekBar.getProgress(), (int) mLibVLC.getLength());
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int arg1, boolean arg2) {
		}
	};

	/**
	 * Must run after initHandler, because the first listener keeps the handler reference it is
	 * given and would drop its 888 messages if that were still null.
	 */
	private void initFull() {
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new PlayCloudActivityNew.OrientationSensorListener(handler);
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
		// The second listener is registered unconditionally and stays registered until onDestroy;
		// it decides when the first one is registered again.
		sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new PlayCloudActivityNew.OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
	}

	/**
	 * Order matters: getValue must come before initComponents, which writes devName into the
	 * title, and initHandler before initFull and the update thread, which post to handler.
	 * initComponents also sets mSurfaceHolder and the views used further down.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playcloud_new);
		// 统计视频播放次数.
		UbapAgent.enterPage("P8");
		getVolume();
		getValue();
		initHandler();
		initFull();
		initComponents();

		startTime = new Date().getTime();
		builder = new AlertDialog.Builder(this);
		// This confirmation is shown whenever an exit is asked for while recording; only the
		// positive button goes on to stop().
		builder.setMessage("正在录像中，是否继续退出?").setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						stop();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		alert = builder.create();
		/**
		 * 监听网络变化
		 */
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 获取移动网络
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// 获取Wi-Fi网络
				if ((mobNetInfo == null || !mobNetInfo.isConnected()) && !wifiNetInfo.isConnected()) {
					if (isRecording) {
						alert.show();
					} else {
						stop();
					}
					Toast.makeText(context, "网络连接异常,请检查网络",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// Registered here and unregistered in onDestroy.
		registerReceiver();
		// Requests RGBX_8888 for the surface; surfaceChanged logs the format actually reported.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
		// Value 2 is Configuration.ORIENTATION_LANDSCAPE, so an activity that starts in landscape
		// gets the same fullscreen layout as onConfigurationChanged's fullscreen branch.
		if (getResources().getConfiguration().orientation == 2) {
			// 统计视频全屏播放次数.
			UbapAgent.enterPage("P08");
			isFullScreen = true;
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			// Starts the 6 s timer that hides the fullscreen controls.
			closeFullscreenControlRl1();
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
			LayoutParams params = playSurface.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189qqy", Context.MODE_PRIVATE);
		}
	}

	/**
	 * 返回按钮触发
	 * 
	 */
	public void onBackPressed() {
		if (isRecording) {
			alert.show();
		} else {
			stop();
		}
	}

	/**
	 * Gets the shared LibVLC instance on every start; if that throws, it returns before
	 * registering the event handler or showing the connecting text.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			mLibVLC = Util.getLibVlcInstance();
			mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			e.printStackTrace();
			return;
		}
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
		if (mLibVLC != null) {
			try {
				// 当播放地址正确时才播放
				if (playUrl != null && !playUrl.trim().equals("")
						&& !playUrl.contains("0.0.0.0")) {
					// readMedia takes a URI, so the raw address is converted first; the connecting
					// text stays until the first MediaPlayerVout event hides it.
					String urlString = LibVLC.nativeToURI(playUrl);
					mLibVLC.readMedia(urlString, "",
							Integer.valueOf(0), true);
				}
			} catch (Exception e) {
				Log.i(TAG, e.toString());
				return;
			}
			showProgressDialog("正在连接");
		}
	}

	/**
	 * Saves the position in timeShift before pausing so onResume can seek back to it.
	 */
	protected void onPause() {
		super.onPause();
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

	/**
	 * Also runs right after onStart on first launch, when timeShift is still 0, so playback starts
	 * from the beginning.
	 */
	protected void onResume() {
		super.onResume();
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

	/**
	 * 设置横竖屏显示
	 * 
	 */
	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isFullScreen) {// 当前处在窗口模式
			UbapAgent.enterPage("P07");
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			// 已经是窗口模式，控制条隐藏
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			// Stops the auto-hide, since the fullscreen controls are already hidden in window
			// mode.
			timer1.cancel();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int resolutionH = dm.heightPixels;
			int i = resolutionH - bigTitleRl.getLayoutParams().height
					- controlRl.getLayoutParams().height;
			LayoutParams params = videoRl.getLayoutParams();
			params.height = DensityUtils.dp2px(this.getApplicationContext(),
					250);
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);
		} else {// 当前处在全屏模式
			// 统计视频全屏播放次数.
			UbapAgent.enterPage("P08");
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			// 已经是全屏模式，大部分控制条都显示
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// The cast needs videoRl's parent to be a RelativeLayout so the margins can be zeroed.
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			LayoutParams params = playSurface.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			sharedPrefs = getSharedPreferences("189qqy", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Clearing updateTimeThreadFlag ends the update loop, and interrupt wakes it from its sleep so
	 * it exits at once; both sensor listeners and both timers are released too.
	 */
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
		// 停止更新时间的线程
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
		if (timer != null) {
			timer.cancel();
		}
		if (timer1 != null) {
			timer1.cancel();
		}
	}

	/**
	 * Puts the saved volume back if the stream was left at 0 by mute, then calls stop(), so
	 * leaving the screen ends playback and finishes the activity.
	 */
	@Override
	protected void onStop() {
		if (((AudioManager) getSystemService(AUDIO_SERVICE))
				.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}
		stop();
		super.onStop();
	}

	/**
	 * 添加广播实例监听网络变化
	 * 
	 */
	private void registerReceiver() {
		// This action string is ConnectivityManager.CONNECTIVITY_ACTION.
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(receiver, filter);
	}

	/**
	 * 注销广播实例
	 * 
	 */
	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * Shows the in-layout rl_progress panel rather than a dialog, so it works only after
	 * initComponents has found the views.
	 */
	public void showProgressDialog(String msg) {
		rl_progress.setVisibility(View.VISIBLE);

		txt_progress.setText(msg);
	}

	private void hideProgressDialog() {
		rl_progress.setVisibility(View.GONE);

	}

	/**
	 * Also stores the level in mVolume, which unmute and onStop restore later.
	 */
	private int getVolume() {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	/**
	 * Flag 0 changes the volume without showing the system volume UI.
	 */
	private void setVolume(int volume) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Any extra that is absent is left null; onStart checks playUrl for null before opening it.
	 */
	@SuppressLint("NewApi")
	private void getValue() {
		// 接收传入的参数值
		playUrl = getIntent().getStringExtra("videoUrl");
		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
	}

	/**
	 * 声明组件
	 * 
	 */
	private LinearLayout rl_progress;
	private TextView txt_progress;

	/**
	 * Finds and wires every view and starts the once-a-second update thread. The listeners read
	 * controlRl3 and controlRl only when clicked, after this method has assigned them further
	 * down.
	 */
	private void initComponents() {
		rl_progress = (LinearLayout) findViewById(R.id.rl_progress);
		txt_progress = (TextView) findViewById(R.id.txt_progress);

		bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
		bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
		bigTitleTv.setText(devName);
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
		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
		sp_play = (ImageButton) findViewById(R.id.sp_play);
		// The overlay play button appears when paused; it resumes only if LibVLC reports that it
		// is not playing.
		sp_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLibVLC.isPlaying()) {
					isPause = false;
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2
							.setBackgroundResource(R.drawable.btn_pause_press);
				}
			}
		});
		recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
		textRecordTimer = (TextView) findViewById(R.id.text_timer);
		btnVolume = (ImageView) findViewById(R.id.volume);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		// Mute saves the current level with getVolume before setting 0, so unmuting returns to the
		// level in use at that moment, and both volume icons are kept in step.
		btnVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMute) {// 是否是静音状态
					// 统计静音按钮点击次数
					UbapAgent.triggerEvent("E0803");
					getVolume();
					setVolume(0);
					Toast.makeText(PlayCloudActivityNew.this, "已静音",
							Toast.LENGTH_SHORT).show();
					isMute = true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(PlayCloudActivityNew.this, "已打开媒体声音",
							Toast.LENGTH_SHORT).show();
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});
		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
		// Shared by the fullscreen button and the fullscreen back button. It unregisters the first
		// sensor listener so the current device pose cannot rotate the screen straight back;
		// OrientationSensorListener2 registers it again once the pose matches.
		OnClickListener fullScreListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 统计点击次数
				UbapAgent.triggerEvent("E0804");

				sm.unregisterListener(listener);
				if (!isFullScreen) {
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
		play_progressbar = (SeekBar) findViewById(R.id.play_progressbar);
		stopVedio.setOnClickListener(this);
		play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);

		progress_left2 = (TextView) findViewById(R.id.progress_left2);
		progress_right2 = (TextView) findViewById(R.id.progress_right2);
		stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);
		play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		stopVedio2.setOnClickListener(this);
		play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

		// 定时更新时间和数据流量
		updateTimeThreadFlag = true;
		updateTimeThread = new Thread() {
			public void run() {
				// Sends MSG_FRESH_SPEED about once a second to refresh the speed and traffic
				// display. It runs until updateTimeThreadFlag is cleared.
				while (updateTimeThreadFlag == true) {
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
		// Clears the new-media flag, opens AlbumActivity and finishes this one, after which onStop
		// runs stop().
		btnEnterImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Windows.hasNewImageOrRecord = false;// 点击进入相册
				// 后，重新设置值为false
				// 跳转到相册
				PlayCloudActivityNew.this.startActivity(new Intent(
						PlayCloudActivityNew.this, AlbumActivity.class));
				PlayCloudActivityNew.this.finish();
			}
		});
		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		btnSpeedUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PlayCloudActivityNew.this, "正在加速",
						Toast.LENGTH_SHORT).show();
			}
		});
		closeSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);
			}
		});
		// 全屏下的控制栏

		fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);

		btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
		btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
		imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
		videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMute) {// 是否是静音
					// 统计静音按钮点击次数
					UbapAgent.triggerEvent("E0903");
					getVolume();
					setVolume(0);
					Toast.makeText(PlayCloudActivityNew.this, "已静音",
							Toast.LENGTH_SHORT).show();
					isMute = true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(PlayCloudActivityNew.this, "已打开媒体声音",
							Toast.LENGTH_SHORT).show();
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});
		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
		// Shared by both photo buttons. It hides the controls, saves a PNG named devName plus
		// timestamp under IMG_PATH at the video size, records it in the database, shows a preview
		// and fades the preview out 2 s later through MSG_PIC_SUCCESS.
		OnClickListener photoListener = new OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);
				}
				if (isFullScreen != null && isFullScreen == true) {
					// 统计点击次数 全屏
					UbapAgent.triggerEvent("E0808");
				} else {
					UbapAgent.triggerEvent("E0708");
				}
				File dir = new File(
						com.ralviria.qqy.common.Path.IMG_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				String filename = devName + "-" + sdf.format(new Date()) + ".png";
				// 文件名是当前设备名称+日期时间
				String filePath = dir.getAbsolutePath() + "/" + filename;
				try {
					boolean isSuccess = mLibVLC.takeSnapShot(filePath,
							mVideoWidth, mVideoHeight);
					if (isSuccess) {
						// 将图片保存记录存入sqlite
						DbUtil.insertRecord(did, 0, filename, filePath, devName, "");
						// 刷新listView
						refreshPhotoInListView(filePath, new File(filePath));
						// 默认加载照片时间为2秒
						new Thread() {
							public void run() {
								try {
									// The saved-photo preview stays for 2 s, then MSG_PIC_SUCCESS
									// fades it out.
									Thread.sleep(2 * 1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
							};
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
		// 视频录制
		controlRl = (RelativeLayout) findViewById(R.id.control_rl);
		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record = (TextView) findViewById(R.id.text_record);
		// Shared by both record buttons and toggled by isRecording. Starting builds a base path
		// under VIDEO_PATH with no extension and asks LibVLC to record; stopping restores the
		// buttons, shows the saved notice and stops the clock.
		OnClickListener recordListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen == true) {
					// 统计点击次数 全屏
					UbapAgent.triggerEvent("E0809");
				} else {
					UbapAgent.triggerEvent("E0709");
				}
				if (isRecording) {
					if (controlRl3.getVisibility() == View.VISIBLE) {
						controlRl3.setVisibility(View.GONE);
					}
					if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					File dir = new File(
							com.ralviria.qqy.common.Path.IMG_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String filename = devName + "-" + sdf.format(new Date()) + ".png";
					// 文件名是当前设备名称+日期时间
					String filePathImg = dir.getAbsolutePath() + "/" + devName
							+ "-" + sdf.format(new Date()) + ".png";

					isRecording = false;
					// The database row is not written here: LibVLC later sends
					// MediaPlayerRecordFinished with the final file path, and VideoEventHandler
					// records it then.
					mLibVLC.StopRecording();
					// Paired with recordStartTime to give the duration stored when
					// MediaPlayerRecordFinished arrives.
					recordEndTime = new Date().getTime();

					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen
							.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(Color.BLACK);
					// filePath here is the base path without an extension, as set when recording
					// started.
					refreshByVideoNew(filePath, filePathImg);
					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING_STOP);
				} else {// 开始录像
					if (!isRecording) {// 如果当前不是在录像中
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen
								.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(Color.RED);
						isRecording = true;
						File dir = new File(
								com.ralviria.qqy.common.Path.VIDEO_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						// No extension is added; refreshByVideoNew later asks the media scanner to
						// scan both the .mp4 and .avi forms.
						String filename = devName + "-" + sdf.format(new Date());
						// 文件名是当前设备名称+日期时间
						filePath = dir.getAbsolutePath() + "/" + filename;
						if (mLibVLC.isRecordable()
								&& mLibVLC.StartRecording(filePath)) {
							// The start stamp is set only when recording really started. Event
							// MediaPlayerRecordFinished uses it with recordEndTime to work out the
							// stored duration.
							recordStartTime = new Date().getTime();

							Toast.makeText(getApplicationContext(),
									"开始录像……", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(),
									"录像失败", Toast.LENGTH_SHORT).show();
							isRecording = false;
							btnRecord.setBackgroundResource(R.drawable.sssp_lz);
							btnRecordFullscreen
									.setBackgroundResource(R.drawable.hp_2);
							text_record.setText("录制");
							text_record.setTextColor(Color.BLACK);
						}
					}
					// Sent on both outcomes; MSG_RECORDING starts the clock only if isRecording is
					// still true, so a failed start shows no clock.
					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);
		videoRl = (RelativeLayout) findViewById(R.id.video_rl);
		// The surface height is the screen height minus the title and control bar heights; for
		// example, 1920 px minus 100 and 150 gives 1670 px, while the video area itself is set to
		// 250 dp.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int resolutionH = dm.heightPixels;
		int height = resolutionH - bigTitleRl.getLayoutParams().height
				- controlRl.getLayoutParams().height;
		LayoutParams params = videoRl.getLayoutParams();
		params.height = DensityUtils.dp2px(this.getApplicationContext(), 250);
		params.width = dm.widthPixels;
		videoRl.setLayoutParams(params);
		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);
		LayoutParams params1 = playSurface.getLayoutParams();
		params1.height = height;
		params1.width = dm.widthPixels;
		playSurface.setLayoutParams(params1);
		// Every gesture callback returns false, so onTouch returns false and the surface's own
		// click listener still receives taps.
		detector = new GestureDetector(this);
		sharedPrefs = getSharedPreferences("189qqy", Context.MODE_PRIVATE);
	}

	/**
	 * Created during onCreate on the main thread, so timers and background threads post here to
	 * change views and the player safely.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Runs 6 s after closeFullscreenControlRl1; cancelling timer1 makes each call hide
				// only once, and controls are faded out only in fullscreen with the lower bar
				// showing.
				case 3030:
					timer1.cancel();
					if (isSpeak) {// 此时还在说话，控制栏不消失
					} else if (isFullScreen && fullscreenControlRl2.getVisibility() == View.VISIBLE) {
						AlphaAnimation hideAnimation3 = new AlphaAnimation(1, 0);
						hideAnimation3.setDuration(1000);
						fullscreenControlRl1.startAnimation(hideAnimation3);
						fullscreenControlRl1.setVisibility(View.GONE);
						fullscreenControlRl2.startAnimation(hideAnimation3);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					break;
				// In fullscreen a tap only shows hidden controls and restarts the 6 s auto-hide;
				// in window mode it toggles the bottom control bar.
				case oneCount:
					if (isFullScreen != null && isFullScreen == true) {
						if (fullscreenControlRl2.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(
									0, 1);
							showAnimation.setDuration(1000);
							fullscreenControlRl2
									.startAnimation(showAnimation);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
					} else {
						if (controlRl3.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(
									0, 1);
							showAnimation.setDuration(1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						} else {
							controlRl3.startAnimation(AnimationUtil
									.getAlphaAnimation());// 不可见
							controlRl3.setVisibility(View.GONE);
						}
					}
					break;
				// Same toggle as the pause button: pausing saves the time, and resuming calls play
				// and then seeks back to timeShift.
				case doubleCount:
					if (!isPause) {
						isPause = true;
						mLibVLC.pause();
						timeShift = (int) mLibVLC.getTime();
						sp_play.setVisibility(View.VISIBLE);
						stopVedio
								.setBackgroundResource(R.drawable.control_right_press);
						stopVedio2
								.setBackgroundResource(R.drawable.control_right_press);
					} else {
						isPause = false;
						mLibVLC.play();
						mLibVLC.setTime(timeShift);
						play_progressbar.setProgress(timeShift);
						play_progressbar2.setProgress(timeShift);
						sp_play.setVisibility(View.GONE);
						stopVedio
								.setBackgroundResource(R.drawable.btn_pause_press);
						stopVedio2
								.setBackgroundResource(R.drawable.btn_pause_press);
					}
					break;
				// Runs about once a second from the update thread. For example, counters of
				// 5,000,000 and then 5,512,000 bytes give (512,000 / 1024) = 500 KB/S; when not
				// playing, the speed label shows 0KB/S.
				case MessageInfo.MSG_FRESH_SPEED:
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						long currDataflow = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						totalDataflow = currDataflow - initDataflow; // 流量
						speed = (currDataflow - lastDataflow) / 1024;// 速度
																				// KB
						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");
						StringBuffer dataflow = new StringBuffer("");
						// Picks the unit by size: below 1024 bytes in B, below 1 MB in KB,
						// otherwise MB; for example, 1536 bytes gives "1.50KB".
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
				// Each recording timer tick advances the clock by one second and shows it.
				case 5566:
					textRecordTimer.setText(getTimer().trim());
					break;
				// The first tick comes after 1 s and then once per second; MSG_RECORDING_STOP
				// cancels the timer.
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
						// The first tick fires after 1 s, then once every second, each sending
						// 5566 to advance the clock. MSG_RECORDING_STOP cancels it and zeroes the
						// counters.
						timer.schedule(timerTask, 1000, 1000);
					}
					break;
				// Resets the counters so the next recording starts again at 00:00:00.
				case MessageInfo.MSG_RECORDING_STOP:
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				case MessageInfo.SURFACE_SIZE:
					changeSurfaceSize();
					break;
				// Sent by VideoEventHandler on MediaPlayerEncounteredError; the message stays for
				// 1.5 s before stop() runs.
				case 119:// 播放错误
					showProgressDialog("不能播放该文件");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlayCloudActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
					break;
				// The last step of stop(): posted after the player has been released and the
				// traffic row handled.
				case MessageInfo.MSG_HIDEPROGRESS:
					hideProgressDialog();
					finish();
					break;
				case MessageInfo.MSG_SHOWPROGRESS:
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				// Sent once, on the first MediaPlayerVout; it sets both seek bars' max to the
				// media length in ms and resets them to 0.
				case MessageInfo.MSG_START_PLAY:// 视频长度
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						int l = (int) mLibVLC.getLength();
						play_progressbar.setMax(l);
						play_progressbar.setProgress(0);
						play_progressbar2.setMax(l);
						play_progressbar2.setProgress(0);
						showVideoTime(0, l);
					}
					break;
				// Sent on each MediaPlayerPositionChanged; reaching this point also clears
				// isBuffering, so seeking works again.
				case MessageInfo.MSG_PLAYING:// 视频播放时间
					isBuffering = false;
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						try {
							int t = (int) mLibVLC.getTime();
							float pos = mLibVLC.getPosition();
							Log.i("TEST_LISE", "Position : " + pos + ", time : "
									+ t);
							int l = (int) mLibVLC.getLength();
							play_progressbar.setProgress(t);
							play_progressbar2.setProgress(t);
							showVideoTime(t, l);
						} catch (Exception e) {
						}
					}
					break;
				// Sent only for the first MediaPlayerEndReached; the screen closes 3 s later.
				case MessageInfo.MSG_PLAY_END:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(3000);
								PlayCloudActivityNew.this.stop();
							} catch (Exception e) {
							}
						}
					}.start();
					break;
				// Fades out whichever saved-photo or saved-video preview is visible, 2 s after a
				// snapshot or recording.
				case MessageInfo.MSG_PIC_SUCCESS:
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout
								.startAnimation(AnimationUtil.getAlphaAnimation());
						imageLayout.setVisibility(View.GONE);
					}
					if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {
						imageProserveFullscreen
								.startAnimation(AnimationUtil.getAlphaAnimation());
						imageProserveFullscreen.setVisibility(View.GONE);
					}
					if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
						videoProserveFullscreen
								.startAnimation(AnimationUtil.getAlphaAnimation());
						videoProserveFullscreen.setVisibility(View.GONE);
					}
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_V:
					overlayV.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_H:
					overlayH.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_SHOW_BUFFERING:// MediaPlayerBuffering
					showProgressDialog("数据缓冲中，" + buffering + "%");
					break;
				case MessageInfo.MSG_HIDE_BUFFERING:// MediaPlayerBuffering
					hideProgressDialog();
					break;
				case MessageInfo.MSG_TOAST_BUFFERING:
					Toast.makeText(PlayCloudActivityNew.this, "数据缓冲中，请稍候退出",
							Toast.LENGTH_SHORT).show();
					break;
				case MessageInfo.MSG_NOT_SUPPORT_PTZ:
					Toast.makeText(PlayCloudActivityNew.this, "该设备不支持云台控制",
							Toast.LENGTH_SHORT).show();
					break;
				case MessageInfo.MSG_ZOOM_IN:
					Toast.makeText(PlayCloudActivityNew.this, "焦距放大中...",
							Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT:
					Toast.makeText(PlayCloudActivityNew.this, "焦距缩小中...",
							Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_IN_LIMIT:
					Toast.makeText(PlayCloudActivityNew.this, "已达最大焦距",
							Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT_LIMIT:
					Toast.makeText(PlayCloudActivityNew.this, "已达最小焦距",
							Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_FAULT:
					Toast.makeText(PlayCloudActivityNew.this, "操作失败",
							Toast.LENGTH_LONG);
					break;
				// Each tick from videoProgress adds one step to videoProgressBar; at its max the
				// tick thread is stopped and playback ends.
				case MessageInfo.MSG_VIDEO_PROGRESS:
					if (videoProgressBar.getProgress() < videoProgressBar
							.getMax()) {
						videoProgressBar.setProgress(videoProgressBar
								.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				// arg1 is the angle from OrientationSensorListener. 225–315 degrees requests
				// landscape and 315–360 or 0–45 portrait; 45–225, the exact boundaries and -1
				// change nothing. sensor_flag is set to match the new mode so the listener stops
				// sending.
				case 888:
					int orientation = msg.arg1;
					if ((orientation > 45 && orientation < 135)
							|| (orientation > 135 && orientation < 225)) {
						// 其余方向不处理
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
				default:
					break;
				}
			}
		};
	}

	/**
	 * Advances the clock by one second and then formats it; for example, 00:00:59 becomes
	 * 00:01:00, 00:59:59 becomes 01:00:00, and the hour wraps to 0 at 24.
	 */
	private String getTimer() {
		if (second == 59) {
			second = 0;
			minute++;
		} else
			second++;
		if (minute == 60) {
			minute = 0;
			hour++;
		}
		if (hour == 24)
			hour = 0;
		StringBuffer strSecond = new StringBuffer();
		String sec;
		String min;
		String hou;
		if (second < 10)
			sec = strSecond.append("0").append(second).toString();
		else
			sec = strSecond.append("").append(second).toString();
		StringBuffer strMin = new StringBuffer();
		if (minute < 10)
			min = strMin.append("0").append(minute).toString();
		else
			min = strMin.append("").append(minute).toString();
		StringBuffer strHour = new StringBuffer();
		if (hour < 10)
			hou = strHour.append("0").append(hour).toString();
		else
			hou = strHour.append("").append(hour).toString();
		return hou + ":" + min + ":" + sec;
	}

	/**
	 * Sets the surface buffer to the video size reported by setSurfaceSize; it runs on the main
	 * thread through mHandler.
	 */
	private void changeSurfaceSize() {
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		// 非全屏播放
		if (isFullScreen != null && !isFullScreen) {

		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * The surface is attached here rather than in surfaceCreated, and may be attached again on
	 * each change; if attaching throws, playback ends.
	 */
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

	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLibVLC != null)
			mLibVLC.detachSurface();
	}

	/**
	 * Each tap on the surface starts a thread that waits 500 ms; the first to wake reads
	 * clickCount and resets it. For example, with two taps 200 ms apart, the first thread sees 2
	 * and sends doubleCount, and the second wakes at 700 ms, sees 0 and sends nothing.
	 */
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
		// Both pause buttons toggle here. Pausing saves the time and shows the overlay play
		// button; resuming seeks back to timeShift and resets both seek bars and icons.
		case R.id.stopVedio:
		case R.id.stopVedio2:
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
		}
	}

	/**
	 * Called by LibVLC through IVideoPlayer; a zero width or height is ignored, and the surface
	 * change is posted to mHandler rather than done here.
	 */
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: "
				+ mVideoWidth + "  mVideoVisibleHeight: "
				+ mVideoVisibleHeight + "   mVideoVisibleWidth: "
				+ mVideoVisibleWidth);
		Message msg = mHandler.obtainMessage(MessageInfo.SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}

	private float oldDistance;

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

	long lastFlingTime = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	private GestureDetector detector;

	/**
	 * Gesture callbacks return false, so this returns false and the surface's click handling
	 * continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * distance is a percentage of the media length; for example, length 600,000 ms and distance 10
	 * move 60,000 ms forward, and a result below 0 is clamped to 0.
	 */
	private void silde(int distance) {
		if (!isBuffering && mLibVLC != null) {
			mLibVLC.pause();
			Log.d("distance", distance + "");

			long timeVlc = mLibVLC.getLength();
			long newDistance = distance * timeVlc / 100;
			if (mLibVLC.getTime() + newDistance < 0) {
				mLibVLC.setTime(0);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + newDistance);
			}
			showVideoTime((int) mLibVLC.getTime(), (int) mLibVLC.getLength());

			mLibVLC.play();

		}
	}

	/**
	 * Cancels any earlier timer and schedules message 3030 after 6000 ms; message 3030 cancels
	 * timer1, so only the first run takes effect.
	 */
	private void closeFullscreenControlRl1() {
		timerTask1 = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3030);
			}
		};
		if (timer1 != null) {
			timer1.cancel();
		}
		timer1 = new Timer();
		// Each call cancels the previous Timer and makes a new one, held in timer1 and cancelled
		// by message 3030.
		timer1.schedule(timerTask1, 6000, 6000);
	}

	/**
	 * 停止播放视频时的处理
	 * 
	 */
	private void stop() {
		// Stopping runs off the main thread, and all UI work and the player release go through
		// handler. MSG_SHOWPROGRESS shows the closing text first, and MSG_HIDEPROGRESS hides it and
		// finishes the activity last.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MessageInfo.MSG_SHOWPROGRESS);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The event handler is removed first so no LibVLC event reaches this
						// activity after destroy; setting mLibVLC to null makes the other paths
						// skip the player.
						if (mLibVLC != null) {
							try {
								EventHandler
										.getInstance()
										.removeHandler(mEventHandler);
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
				StringBuffer script = new StringBuffer(
						"updateDataflow('");
				script.append(did)
						.append("',")
						.append(endTime - startTime)
						.append(",")
						.append(totalDataflow);
				script.append(")");

				// 更新数据流量到本地数据库
				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager
						.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 获取移动网络
				NetworkInfo wifiNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// 获取Wi-Fi网络

				// A data_flow row is written only while mobile or Wi-Fi is connected, and only by
				// the first stop() that gets this far.
				if (((mobNetInfo != null && mobNetInfo.isConnected()) || wifiNetInfo.isConnected())
						&& dataflowSaved.compareAndSet(false, true)) {
					// 设备编号中的单引号转义后再拼入SQL
					String safeDid = did == null ? null : did.replace("'", "''");
					sql.append("INSERT INTO ")
							.append("data_flow ")
							.append("(id, deviceid, dataflow, nettype, createdtime) values (")
							.append("'" + id + "'").append(",'" + safeDid + "'")
							.append(",'" + totalDataflow + "'")
							.append(",'" + networkInfo.getType() + "'")
							.append(",'" + sdf2.format(date) + "')");
					Log.i(TAG, sql.toString());
					DbUtil.execMySQL(sql.toString());
				}
				// Queued after the release runnable, so finish() runs only after the player has
				// been torn down.
				handler.sendEmptyMessage(MessageInfo.MSG_HIDEPROGRESS);
			}
		}).start();
	}

	/**
	 * Sets the new-media flag, shows the decoded snapshot in the window or fullscreen preview, and
	 * asks the media scanner to index the file.
	 */
	private void refreshPhotoInListView(String filePath, File dir) {
		Windows.hasNewImageOrRecord = true;// 有新照片
		AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(1000);
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		if (!isFullScreen) {
			btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将照片保存至相册中");
		} else {
			imageProserveFullscreen.startAnimation(showAnimation);
			imageProserveFullscreen.setVisibility(View.VISIBLE);
			imageProserveFullscreen.setImageBitmap(bm);
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(dir);
		intent.setData(uri);
		sendBroadcast(intent);
	}

	/**
	 * 刷新视频列表
	 * 
	 * @param fileVideo
	 */
	private void refreshByVideoNew(String fileVideo, String filePathImg) {
		Windows.hasNewImageOrRecord = true;
		// 更新录像UI
		AlphaAnimation showAnimation = new AlphaAnimation(0, 1);
		showAnimation.setDuration(1000);
		if (!isFullScreen) {
			btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageResource(R.drawable.play33);
			textProserve.setText("已将录像保存至相册中");
		} else {
			videoProserveFullscreen.startAnimation(showAnimation);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageResource(R.drawable.play33);
		}
		// 默认加载视频时间为2秒
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
			};
		}.start();
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
		intent.setData(uri);
		sendBroadcast(intent);
		uri = Uri.fromFile(new File(fileVideo + ".avi"));
		intent.setData(uri);
		sendBroadcast(intent);
	}

	/**
	 * 音频播放track
	 */
	public void createAudioTrack() {
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration, EncodingBitRate);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
				channelConfiguration, EncodingBitRate, playBufSize,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * Reads raw bytes from a file in chunks of playBufSize, converts each chunk with
	 * SIPCodecPCMU.codecToPcm into 16-bit samples and writes them to audioTrack. init must run
	 * before start, because run needs the stream, the track and the buffer.
	 */
	class PCMAudioTrack extends Thread {
		File file;
		FileInputStream in;
		protected byte[] m_out_bytes;

		/**
		 * createNewFile makes an empty file if none exists; reading it then returns -1 at once, so
		 * run ends on its first pass.
		 */
		public void init(String filepath) {
			try {
				file = new File(filepath);
				file.createNewFile();
				in = new FileInputStream(file);

				m_keep_running = true;
				createAudioTrack();
				m_out_bytes = new byte[playBufSize];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears the run flag and sleeps 1 s on the calling thread.
		 */
		public void free() {
			m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.d("sleep exceptions...\n", "");
			}
		}

		public void run() {
			audioTrack.play();
			short[] s = new short[playBufSize];
			while (m_keep_running) {
				try {
					int len = in.read(m_out_bytes);
					if (len <= 0) {
						free();
						break;
					}
					byte[] bytes_pkg = m_out_bytes.clone();

					// 声音解码
					SIPCodecPCMU codecPcmu = new SIPCodecPCMU();
					codecPcmu.codecToPcm(bytes_pkg, s);
					Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"
							+ s.length);

					byte[] bytes_codec = BufferUtils.shortsToBytes(s);
					// 播放音频
					audioTrack.write(bytes_codec, 0, bytes_codec.length);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The track is stopped and dropped after the loop, so createAudioTrack must run again
			// before another playback.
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
	 * Loop flag and tick thread for MSG_VIDEO_PROGRESS; the handler clears the flag and interrupts
	 * the thread once the bar is full.
	 */
	boolean progressFlag = true;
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
	private boolean m_keep_running;

	public long getCurrentSec() {
		long time = System.currentTimeMillis() / 1000;
		return time;
	}

	/**
	 * 显示视频播放时间
	 * 
	 * @param t
	 * @param l
	 */
	private void showVideoTime(int t, int l) {
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));
		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	}

	/**
	 * For example, 3,725,000 ms is 3725 s: 5 s, 2 min and 1 h, giving "01:02:05"; negatives get a
	 * leading "-". Locale.US keeps ASCII digits, and hours are not wrapped.
	 */
	public static String millisToString(long millis) {

		boolean negative = millis < 0;
		millis = Math.abs(millis);

		millis /= 1000;
		int sec = (int) (millis % 60);
		millis /= 60;
		int min = (int) (millis % 60);
		millis /= 60;
		int hours = (int) millis;

		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		String time = (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);
		return time;
	}

	/**
	 * A non-static inner class, so it reads and writes the activity's fields directly; the event
	 * code arrives in the bundle under "event".
	 */
	class VideoEventHandler extends WeakHandler<PlayCloudActivityNew> {
		public VideoEventHandler(PlayCloudActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayCloudActivityNew activity = getOwner();
			if (activity == null)
				return;

			switch (msg.getData().getInt("event")) {
			// For example, 40 shows the buffering text and blocks seeking, while 75 or 100 hides
			// it and allows seeking again; 0 changes nothing.
			case EventHandler.MediaPlayerBuffering: {// MediaPlayerBuffering
				Bundle b = msg.getData();
				buffering = b.getFloat("data");
				Log.e(TAG, "MediaPlayerBuffering " + buffering);
				if (buffering > 0 && buffering < 75) {
					handler.sendEmptyMessage(MessageInfo.MSG_SHOW_BUFFERING);
					isBuffering = true;
				} else if (buffering >= 75) {
					handler.sendEmptyMessage(MessageInfo.MSG_HIDE_BUFFERING);
					isBuffering = false;
				}
				break;
			}
			case EventHandler.MediaPlayerPlaying:
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			// Only the first end event schedules the delayed stop, so repeated end events do not
			// start several stop threads.
			case EventHandler.MediaPlayerEndReached:
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				if (endTimes == 1) {
					handler.sendEmptyMessage(MessageInfo.MSG_PLAY_END);
				}
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				handler.sendEmptyMessage(119);
				break;
			case EventHandler.MediaPlayerPositionChanged:
				Log.i(TAG, "MediaPlayerPositionChanged");
				handler.sendEmptyMessage(MessageInfo.MSG_PLAYING);
				break;
			// The first video output hides the connecting text and sends MSG_START_PLAY once to
			// size the seek bars; later outputs only hide the text again.
			case EventHandler.MediaPlayerVout:
				if (isPlaying) {
					hideProgressDialog();
					playTimes++;
					if (playTimes == 1) {
						handler.sendEmptyMessage(MessageInfo.MSG_START_PLAY);
					}
				}
				Log.i(TAG, "MediaPlayerVout");
				break;
			// filePath is replaced by the path LibVLC reports, and the stored name is the part
			// after the last '/'. The duration comes from the two click timestamps; for example,
			// 12,000 ms apart gives 12000 for TimeUtil.getTime.
			case EventHandler.MediaPlayerRecordFinished: {// 录像文件已生成，记录存入sqlite
				Bundle b = msg.getData();
				filePath = b.getString("data");
				long recordTime = recordEndTime - recordStartTime;
				DbUtil.insertRecord(did, 1,
						filePath.substring(filePath.lastIndexOf("/") + 1),
						filePath, devName, TimeUtil.getTime(recordTime));
				break;
			}
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)",
						msg.getData().getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Static, with only a weak reference, so a queued message cannot keep a finished activity
	 * alive.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<PlayCloudActivityNew> {
		public VideoPlayerHandler(PlayCloudActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			PlayCloudActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case MessageInfo.SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}

	/**
	 * Turns accelerometer readings into a screen angle of 0–359 degrees and posts it as message
	 * 888. It computes only while sensor_flag equals isFullScreen, meaning the last pose seen
	 * (true is portrait) differs from the current screen mode.
	 */
	class OrientationSensorListener implements SensorEventListener {

		public static final int ORIENTATION_UNKNOWN = -1;

		private Handler rotateHandler;

		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		public void onSensorChanged(SensorEvent event) {
			if (sensor_flag != (!isFullScreen)) { // 传感器方向都不想换时不进行计算
				float[] values = event.values;
				int orientation = ORIENTATION_UNKNOWN;
				float X = -values[_DATA_X];
				float Y = -values[_DATA_Y];
				float Z = -values[_DATA_Z];
				// If 4(X²+Y²) is less than Z², the device lies nearly flat and orientation stays
				// -1, which matches no range in message 888.
				float magnitude = X * X + Y * Y;
				// Don't trust the angle if the magnitude is small compared to
				// the y value
				if (magnitude * 4 >= Z * Z) {
					float OneEightyOverPi = 57.29577957855f;
					// For example, held upright, values[1] is about 9.8, so Y = -9.8 and X = 0,
					// atan2 gives 90 and orientation is 0. Turned onto its side with values[0]
					// about 9.8, atan2 gives 180, orientation is -90, and normalization makes it
					// 270, the landscape range.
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
				if (rotateHandler != null) {
					rotateHandler.obtainMessage(888, orientation, 0)
							.sendToTarget();
				}
			}
		}
	}

	/**
	 * True after a portrait reading and false after a landscape one; it starts true to match the
	 * portrait start.
	 */
	private boolean sensor_flag = true;
	private SensorManager sm1;
	private Sensor sensor1;
	private OrientationSensorListener2 listener1;

	/**
	 * Stays registered for the whole activity and tracks the device pose in sensor_flag with the
	 * same angle maths. Once the pose matches the current screen mode, it registers the first
	 * listener again so automatic rotation resumes after a manual fullscreen switch.
	 */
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
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the y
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
			if ((!isFullScreen) == sensor_flag) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			}
		}
	}
}
