/*
 * Plays a video URL from the launching intent through LibVLC on a SurfaceView and adds portrait
 * and full-screen control bars, a seek bar, swipe seeking, mute, snapshots, recording and a live
 * network speed readout. LibVLC events reach VideoEventHandler and are forwarded as what-codes to
 * the main `handler`. The worker threads and timers (speed refresh, click timing, recording clock,
 * control auto-hide) also only send messages to it, so all view and player calls run on the UI
 * thread. Two accelerometer listeners share sensor_flag and isFullScreen to choose when the screen
 * rotates. Every exit path ends in stop(), which releases the player, may write one data_flow row
 * and finishes the activity.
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
import android.view.ViewGroup;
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

public class PlayEvsActivityNew extends BasicActivity implements SurfaceHolder.Callback,OnClickListener,  IVideoPlayer,OnGestureListener, OnTouchListener {
    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

	/**
	 * What-code the recording TimerTask sends once a second; the handler answers it by advancing
	 * the clock through getTimer() and showing the result.
	 */
	private static final int PHOTO_WITH_DATA = 5566;
	private static final String TAG = PlayEvsActivityNew.class.getCanonicalName();
	/**
	 * What-codes sent by the surface click thread: one click in the 500 ms window toggles the
	 * control bars, two toggle pause.
	 */
	public static final int oneCount=11;
	public static final int doubleCount=22;
	private static final int numChannels = 1;                   //声道？
	private static final int bitsPerSample = 16;                //采样精度
	/**
	 * Audio format used by createAudioTrack: 8000 Hz, mono, 16-bit PCM.
	 */
	private static int sampleRate = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;

	private String publicIpAddress;
	private Integer publicPort, subStunPort;
	private Integer stunPort;
	private String subStunIp;
	private boolean refreshCameraFlag = false;
	private String filePath;
	private String playUrl = "";
	PCMAudioTrack m_player = null;
	private AudioRecord audioRecord = null;
	private AudioTrack audioTrack = null;
	private int playBufSize = 0;       //播放音频流
	private int recBufSize = 0;         //录制音频流
	private Thread recordingThread = null;
	private LibVLC mLibVLC;
	/**
	 * sdf gives file-name timestamps without spaces or colons; sdf2 formats the createdtime column
	 * of the data_flow row.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Counts surface clicks inside one 500 ms window; the thread started in onClick reads it and
	 * resets it to 0.
	 */
	public int clickCount = 0;
	public long lastClickTime = -1;
	public long secondClickTime = -1;
	private Handler handler;
	// 视频控制组建
	private SeekBar play_progressbar, play_progressbar2;
	private TextView progress_left, progress_right;
	private TextView progress_left2, progress_right2;
	private ImageButton sp_play, btnPhoto, btnRecord, stopVedio,stopVedio2, btnPhotoFullscreen, btnRecordFullscreen, btnBackFullscreen;
	private RelativeLayout overlayV, overlayH;
	private ImageButton btnBck;
	private ImageView btnVolume, volumeFullscreen, btnEnterImageButton, imageProserve, imageProserveFullscreen, videoProserveFullscreen, btnSpeedUp, closeSpeed;
	private TextView textRecordTimer, speedTv, speedTvFullscreen, textProserve, bigTitleTv;
	private RelativeLayout videoRl;
	private RelativeLayout fullscreenControlRl1;
	private RelativeLayout fullscreenControlRl2;
	private GestureDetector detector;
	private RelativeLayout camera_rl;
	private RelativeLayout controlRl;
	private RelativeLayout controlRl3;
	private ImageView nomalScreBtn;
	private RelativeLayout bigTitleRl;
	private LinearLayout recordTimerRl6;
	private RelativeLayout speedyUpRl;
	private ProgressBar videoProgressBar;
	private SurfaceView playSurface;
	private SurfaceHolder mSurfaceHolder;
	private Integer mVideoHeight, mVideoWidth;
	private Integer mVideoVisibleHeight, mVideoVisibleWidth;
	private LinearLayout rl_progress;
	private TextView txt_progress;
	private ProgressDialog mProgressDialog;
	private CustomProgress mCustomProgress;
	/**
	 * Loop flag for PCMAudioTrack.run; init sets it and free clears it.
	 */
	private boolean m_keep_running;
	private RelativeLayout imageLayout;
	private TextView text_record;
	private String did;
	private String terminalFactory;
	private String devName;
	private Socket socket;
	private int limitTime;
	private float oldDistance;
	/**
	 * Music stream volume saved before muting; unmuting and onStop restore it.
	 */
	private Integer mVolume = 0; // 播放音量
	private boolean changeQuality = false;
	private Integer playUrlType = 0;
	/**
	 * Percentage from the last MediaPlayerBuffering event; isBuffering is true while that value is
	 * above 0 and below 75, and it blocks seek bar and swipe seeks.
	 */
	private float buffering = 0.0f;
	private boolean isBuffering = false;
	/**
	 * Set in onCreate; stop() reports endTime - startTime as the session length.
	 */
	private long startTime = 0;
	private Thread updateTimeThread = null;
	private boolean updateTimeThreadFlag = false;
	private long mb = 1024 * 1024;
	DecimalFormat df = new DecimalFormat("##0.00");
	private long speed = 0;
	private long speedCount = 0;
	/**
	 * Device-wide received plus sent byte totals taken when the activity object is built.
	 * initDataflow stays fixed for the session total, while lastDataflow moves forward on each
	 * playing speed tick.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private long lastDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();
	private double totalDataflow = 0;
	/**
	 * stop() can run several times (back key, network loss, onStop, end of media); compareAndSet
	 * lets only the first run insert a data_flow row.
	 */
	private final AtomicBoolean dataflowSaved = new AtomicBoolean(false);
	private BroadcastReceiver receiver;
	private SharedPreferences sharedPrefs;
	/**
	 * Recording start and end times in ms; their difference becomes the duration stored when
	 * MediaPlayerRecordFinished arrives.
	 */
	private long recordStartTime = 0, recordEndTime = 0;

	/**
	 * Recording clock counters; getTimer advances them and MSG_RECORDING_STOP zeroes them.
	 */
	private int second, minute, hour;
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Event counters so that only the first MediaPlayerVout sends MSG_START_PLAY and only the
	 * first MediaPlayerEndReached sends MSG_PLAY_END.
	 */
	private int playTimes;
	private int endTimes;

	/**
	 * Playback time in ms saved when pausing (onPause, double tap, pause button) and sought back
	 * to on resume.
	 */
	private int timeShift = 0;
	private boolean isPause = false;
	/**
	 * Timer that hides the full-screen control bars; closeFullscreenControlRl1 restarts it and
	 * message 3030 cancels it.
	 */
	private Timer timer1;
	private TimerTask timerTask1;
	/**
	 * mHandler only receives SURFACE_SIZE from setSurfaceSize; mEventHandler receives LibVLC
	 * events once onStart adds it to EventHandler.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	private String pathUri;
	/**
	 * Confirm dialog shown instead of closing while a recording is running; its positive button
	 * calls stop().
	 */
	AlertDialog.Builder builder;
	AlertDialog alert;

	/**
	 * Two accelerometer registrations: listener posts angles to the handler to rotate the screen,
	 * listener1 only updates sensor_flag and re-registers listener.
	 */
	private Sensor sensor;
	private Sensor sensor1;

	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	private SensorManager sm;
	private SensorManager sm1;

	/**
	 * Must run after initHandler because OrientationSensorListener keeps the handler it is given.
	 * listener sends an angle only while the device pose and the current layout disagree. The
	 * full-screen button unregisters it, and listener1 registers it again once the device matches
	 * the layout the user chose.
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
		setContentView(R.layout.playevs_new);

		UbapAgent.enterPage("P8");

		// 获取系统音量
		getVolume();
		// getValue must come before initComponents, which puts devName in the title bar;
		// initHandler must come before initFull and initComponents, whose listeners and threads
		// send messages to handler.
		getValue();

		initHandler();
		initFull();
		initComponents();
		startTime = new Date().getTime();
		builder = new AlertDialog.Builder(this);
		builder.setMessage("正在录像中，是否继续退出?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								stop();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		alert = builder.create();

		// Runs on every connectivity change; when neither mobile nor Wi-Fi is connected the
		// activity closes, or asks first if a recording is running.
		receiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

				if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					if (isRecording) {
						alert.show();
					} else {
						stop();
					}
					Toast.makeText(context, "网络连接异常,请检查网络",
							Toast.LENGTH_LONG).show();
				}
			};
		};
		registerReceiver();

		// The surface is asked for RGBX_8888 before LibVLC attaches to it in surfaceChanged.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		// 获取PixelFormat当前参数
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);

		// Starting in landscape applies the same full-screen layout as onConfigurationChanged:
		// control bars swapped, margins cleared and the video area sized to the whole display.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isFullScreen = true;
			UbapAgent.enterPage("P08");
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);

			closeFullscreenControlRl1();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();// 获取布局文件
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);
			ViewGroup.LayoutParams params = playSurface.getLayoutParams();// 获取布局文件
			params.height = dm.heightPixels;// 设置高
			params.width = dm.widthPixels;// 设置键
			playSurface.setLayoutParams(params);

			sharedPrefs = getSharedPreferences("189qqy",
					MODE_PRIVATE);
		}

	}

	@Override
	public void onBackPressed() {
		// Recording must be confirmed through the dialog before leaving; otherwise stop() releases
		// the player and finishes.
		if(isRecording){
			alert.show();
		}else{
			stop();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// On failure mActivity returns before the event handler is added or any media is
			// loaded; later lifecycle methods check mLibVLC for null.
			mLibVLC = Util.getLibVlcInstance();
			// vlc 继承自初始化 设置 IOMX
			mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			e.printStackTrace();
			return;
		}
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);

		String urlString = "";

		if (mLibVLC != null) {
			try {
				if (playUrl != null && !playUrl.trim().equals("")
						&& !playUrl.contains("0.0.0.0")) {
					urlString = LibVLC.nativeToURI(playUrl);
					mLibVLC.readMedia(urlString, "", 0, true);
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

		if (mLibVLC != null) {
			try {
				// The time is read before pausing so onResume can seek back to the same point.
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

		if (mLibVLC != null) {
			try {
				// Both seek bars are moved to the restored time before play resumes; after stop()
				// has nulled mLibVLC this block is skipped.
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
		// isFullScreen is flipped before the orientation request (by the button or message 888),
		// so here it already names the new layout.
		if (!isFullScreen) {
			UbapAgent.enterPage("P07");
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			// Leaving full screen stops the auto-hide timer, since the full-screen bars it hides
			// are now gone.
			timer1.cancel();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int resolutionH = dm.heightPixels;
			int i = resolutionH - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
			ViewGroup.LayoutParams params = videoRl.getLayoutParams();// 获取布局文件
			params.height = DensityUtils.dp2px(getApplicationContext(), 250);// 设置高
			params.width = dm.widthPixels;// 设置键
			videoRl.setLayoutParams(params);

		} else {
			UbapAgent.enterPage("P08");
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl1.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);

			closeFullscreenControlRl1();

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();// 获取布局文件
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);

			ViewGroup.LayoutParams params = playSurface.getLayoutParams();// 获取布局文件
			params.height = dm.heightPixels;// 设置高
			params.width = dm.widthPixels;// 设置键
			playSurface.setLayoutParams(params);

			sharedPrefs = getSharedPreferences("189qqy",
					MODE_PRIVATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate's receiver and both sensor registrations and stops the recording clock
		// if one was created.
		unregisterReceiver();
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
		if (timer != null) {
			timer.cancel();
		}
		// Clearing the flag ends the speed loop; interrupt wakes its one-second sleep so it exits
		// without waiting.
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
	}

	@Override
	protected void onStop() {
		// A volume of 0 here usually comes from the mute button; restoring mVolume keeps the
		// device from staying silent after leaving.
		if (((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}
		stop();
		super.onStop();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(receiver, filter);
	}

	private void unregisterReceiver() {
		this.unregisterReceiver(receiver);
	}

	/**
	 * Shows the inline rl_progress overlay with a message; no dialog object is used.
	 */
	public void showProgressDialog(String msg) {
		rl_progress.setVisibility(View.VISIBLE);
		txt_progress.setText(msg);
	}

	private void hideProgressDialog() {
		rl_progress.setVisibility(View.GONE);
	}

	private int getVolume() {
		AudioManager aManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		mVolume = aManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	private void setVolume(int volume) {
		AudioManager aManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Flags 0 changes the volume without showing the system volume UI.
		aManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	@SuppressLint("NewApi")
	private void getValue() {
		// Any missing extra leaves the field null; devName then shows up as "null" in file names.
		playUrl = getIntent().getStringExtra("videoUrl");
		did = getIntent().getStringExtra("did");
		devName = getIntent().getStringExtra("devName");
	}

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
		//控制条组建

		camera_rl = (RelativeLayout) findViewById(R.id.camera_rl);
		camera_rl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
		sp_play = (ImageButton) findViewById(R.id.sp_play);
		sp_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only acts when the player is not playing, and also clears isPause so the next
				// pause toggle pauses.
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
		btnVolume.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mute saves the current volume first so unmute can restore it; the full-screen
				// mute button does the same and both keep the two icons in step.
				if (!isMute) {
					UbapAgent.triggerEvent("E0803");
					getVolume();
					setVolume(0);
					Toast.makeText(PlayEvsActivityNew.this, "已静音", Toast.LENGTH_SHORT)
							.show();
					isMute = true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);

				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(PlayEvsActivityNew.this, "已打开媒体声音",
							Toast.LENGTH_SHORT).show();
					volumeFullscreen
							.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);

				}
			}
		});

		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
		android.view.View.OnClickListener fullScreListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unregistering the angle listener keeps the sensor from rotating back against a
				// manual choice; listener1 registers it again once the device pose matches.
				sm.unregisterListener(listener);
				if (!isFullScreen) {
					// The flag is set before the orientation request so onConfigurationChanged
					// lays out the new mode.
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
		stopVedio = (ImageButton) findViewById(R.id.stopVedio);//控制条暂停键
		play_progressbar = (SeekBar) findViewById(R.id.play_progressbar);
		stopVedio.setOnClickListener(this);
		play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		progress_left2 = (TextView) findViewById(R.id.progress_left2);
		progress_right2 = (TextView) findViewById(R.id.progress_right2);
		stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);//控制条暂停键
		play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		stopVedio2.setOnClickListener(this);
		play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

		// The flag is set before the thread starts so the loop runs; onDestroy clears it.
		updateTimeThreadFlag = true;
		updateTimeThread = new Thread() {
			public void run() {
				// Sends MSG_FRESH_SPEED about once a second; an interrupt during sleep is
				// swallowed and the loop checks the flag again.
				while (updateTimeThreadFlag) {
					handler.sendEmptyMessage(MessageInfo.MSG_FRESH_SPEED);
					try {
						sleep(1000);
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
				// Opening the album clears the new-item marker; finish() then leads to onStop,
				// which runs stop().
				Windows.hasNewImageOrRecord = false;
				startActivity(new Intent(PlayEvsActivityNew.this,AlbumActivity.class));
				finish();
			}
		});

		speedyUpRl = (RelativeLayout) findViewById(R.id.speed_up_rl);
		btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
		closeSpeed = (ImageView) findViewById(R.id.close_speed);
		btnSpeedUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(PlayEvsActivityNew.this, "正在加速",
						Toast.LENGTH_SHORT).show();
			}
		});
		closeSpeed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);
			}
		});

		fullscreenControlRl1 = (RelativeLayout) findViewById(R.id.control_rl1_fullscreen);
		btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
		btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
		imageProserveFullscreen = (ImageView) findViewById(R.id.imageProserve_fullscreen);
		videoProserveFullscreen = (ImageView) findViewById(R.id.videoProserve_fullscreen);
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
		volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
		btnBackFullscreen.setOnClickListener(fullScreListener);
		volumeFullscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMute) {
					UbapAgent.triggerEvent("E0903");
					getVolume();
					setVolume(0);
					isMute = true;
					Toast.makeText(PlayEvsActivityNew.this, "已静音", Toast.LENGTH_SHORT).show();
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
					btnVolume.setBackgroundResource(R.drawable.no_sound);

				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(PlayEvsActivityNew.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});

		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
		android.view.View.OnClickListener photoListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
					fullscreenControlRl1.setVisibility(View.GONE);
					fullscreenControlRl2.setVisibility(View.GONE);
				}
				// isFullScreen is a Boolean, so it is checked for null before unboxing.
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0808");
				} else {
					UbapAgent.triggerEvent("E0708");
				}

				File dir = new File(Path.IMG_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Name is devName-yyyy-MM-dd-HH-mm-ss.png, for example
				// cam-2020-01-02-03-04-05.png, so two snapshots in the same second share a path.
				String filename = devName + "-" + sdf.format(new Date())+ ".png";
				final String filePath = dir.getAbsolutePath() + "/" + filename;
				try {

					// mVideoWidth and mVideoHeight stay null until setSurfaceSize runs; unboxing
					// them throws, and the catch below tells the user to wait for normal playback.
					if (mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight)) {
						// Type 0 marks a snapshot row; MediaPlayerRecordFinished inserts type 1
						// for recordings.
						DbUtil.insertRecord(did, 0, filename, filePath,devName,"");
						refreshPhotoInListView(filePath, new File(filePath));
						// Leaves the preview up for two seconds before MSG_PIC_SUCCESS fades it
						// out.
						new Thread() {
							public void run() {
								try {
									Thread.sleep(2000);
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

		controlRl = (RelativeLayout) findViewById(R.id.control_rl);
		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record = (TextView) findViewById(R.id.text_record);
		android.view.View.OnClickListener recordListener = new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen) {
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
					File dir = new File(Path.IMG_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String s = devName + "-" + sdf.format(new Date()) + ".png";
					String filePathImg = dir.getAbsolutePath() + "/" + devName + "-" + sdf.format(new Date()) + ".png";
					// Stopping clears the flag before StopRecording; the saved file path arrives
					// later through MediaPlayerRecordFinished, which writes the database row.
					isRecording = false;
					mLibVLC.StopRecording();
					recordEndTime = new Date().getTime();
					// 录像显示时间结束
					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen
							.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(Color.BLACK);

					// filePath still holds the extension-less path chosen when recording started.
					refreshByVideoNew(filePath, filePathImg);

					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING_STOP);
				} else {
					if (!isRecording) {
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen
								.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(Color.RED);
					
						isRecording = true;

						// Recordings go to VIDEO_PATH, snapshots to IMG_PATH.
						File dir = new File(Path.VIDEO_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String filename = devName + "-" + sdf.format(new Date());
						// No extension is added here; the saved file's final path comes back
						// through event MediaPlayerRecordFinished.
						filePath = dir.getAbsolutePath() + "/" + filename;

						// Recording only starts if the player reports it can record; either
						// failure rolls the button, text and flag back.
						if (mLibVLC.isRecordable()&& mLibVLC.StartRecording(filePath)) {// 录像
							recordStartTime = new Date().getTime();
							// 录像显示时间开始
							Toast.makeText(getApplicationContext(), "开始录像……",Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "录像失败",
									Toast.LENGTH_SHORT).show();
							// Resetting isRecording here also makes the MSG_RECORDING sent below
							// skip the clock.
							isRecording = false;
							btnRecord.setBackgroundResource(R.drawable.sssp_lz);
							btnRecordFullscreen
									.setBackgroundResource(R.drawable.hp_2);
							text_record.setText("录制");
							text_record.setTextColor(Color.BLACK);
						}
					}
					// The recording clock starts only if isRecording is set; case MSG_RECORDING
					// checks it.
					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING);
				}
			}
		};
		btnRecord.setOnClickListener(recordListener);
		btnRecordFullscreen.setOnClickListener(recordListener);

		videoRl = (RelativeLayout) findViewById(R.id.video_rl);
		//设置高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int resolutionH = dm.heightPixels;
		// Surface height is the display height minus the title bar and control bar layout heights;
		// for example 1920 - 120 - 150 = 1650 px.
		int height = resolutionH - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
		ViewGroup.LayoutParams params = videoRl.getLayoutParams();// 获取布局文件
		params.height = DensityUtils.dp2px(getApplicationContext(), 250);
		params.width = dm.widthPixels;
		videoRl.setLayoutParams(params);

		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);

		ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();// 获取布局文件
		// The surface gets the computed height while its parent videoRl above is fixed at 250 dp.
		params1.height = height;// 设置高
		params1.width = dm.widthPixels;// 设置键
		playSurface.setLayoutParams(params1);
		detector = new GestureDetector(this);
		sharedPrefs = getSharedPreferences("189qqy",MODE_PRIVATE);
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// arg1 is the angle in 0..359 from OrientationSensorListener, or -1 when unknown.
				// Ranges 45..225 and the exact boundaries 0, 45, 135, 225 and 315 leave the layout
				// unchanged. For example, 270 turns to landscape, and 10 or 350 turns to portrait.
				case 888:// 根据传感器角度切换横竖屏
					int orientation = msg.arg1;
					if (orientation > 45 && orientation < 135
							|| orientation > 135 && orientation < 225) {
					} else if (orientation > 225 && orientation < 315) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						sensor_flag = false;
						isFullScreen = true;
					} else if (orientation > 315 && orientation < 360
							|| orientation > 0 && orientation < 45) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						sensor_flag = true;
						isFullScreen = false;
					}
					break;
				case 3030:
					// The timer repeats every 6 s, but it is cancelled on its first tick, so each
					// closeFullscreenControlRl1 call hides the bars once.
					timer1.cancel();
					if ((!isSpeak) & isFullScreen) {
						if (fullscreenControlRl2.getVisibility() == View.VISIBLE) {
							AlphaAnimation hideAnimation3 = null;
							hideAnimation3 = new AlphaAnimation(1.0f, 0.0f);
							hideAnimation3.setDuration(1000);
							fullscreenControlRl1
									.startAnimation(hideAnimation3);
							fullscreenControlRl1.setVisibility(View.GONE);
							fullscreenControlRl2
									.startAnimation(hideAnimation3);
							fullscreenControlRl2.setVisibility(View.GONE);
						}
					}

					break;

				case oneCount: // 单击显示/隐藏控制条
					// In full screen a tap only shows hidden bars and restarts the 6 s hide
					// countdown; in portrait a tap toggles controlRl3.
					if (isFullScreen != null && isFullScreen) {
						if (fullscreenControlRl2.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = null;
							showAnimation = new AlphaAnimation(0.0f, 1.0f);
							showAnimation.setDuration(1000);
							fullscreenControlRl1.startAnimation(showAnimation);
							fullscreenControlRl1.setVisibility(View.VISIBLE);
							fullscreenControlRl2.startAnimation(showAnimation);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
					} else {
						if (controlRl3.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = null;
							showAnimation = new AlphaAnimation(0.0f, 1.0f);
							showAnimation.setDuration(1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						} else {
							controlRl3
									.startAnimation(AnimationUtil.getAlphaAnimation());
							controlRl3.setVisibility(View.GONE);
						}
					}
					break;
				case doubleCount: // 双击暂停/开始
					// Pause saves the time after pausing; resume plays and then seeks back to it.
					// The pause buttons in onClick run the same steps.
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

				case MessageInfo.MSG_PIC_SUCCESS:// 消除拍照录制后显示的提示信息
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout.startAnimation(AnimationUtil.getAlphaAnimation());
						imageLayout.setVisibility(View.GONE);
					}
					if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {
						imageProserveFullscreen.startAnimation(AnimationUtil.getAlphaAnimation());
						imageProserveFullscreen.setVisibility(View.GONE);
					}
					if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
						videoProserveFullscreen.startAnimation(AnimationUtil.getAlphaAnimation());
						videoProserveFullscreen.setVisibility(View.GONE);
					}
					break;
				case MessageInfo.MSG_SHOW_BUFFERING:
					showProgressDialog("数据缓冲中，" + buffering + "%");
					break;
				case MessageInfo.MSG_HIDE_BUFFERING:
					hideProgressDialog();
					break;
				case MessageInfo.MSG_ZOOM_FAULT:
					Toast.makeText(PlayEvsActivityNew.this, "操作失败", Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_SHOWPROGRESS:
					hideProgressDialog();

					showProgressDialog(getString(R.string.closing));
					break;
				case MessageInfo.MSG_HIDEPROGRESS:
					hideProgressDialog();
					finish();
					break;
				case MessageInfo.MSG_VIDEO_PROGRESS:// 进度条
					// Each MSG_VIDEO_PROGRESS (every 100 ms from videoProgress) adds 1; when the
					// bar reaches its max the thread is stopped and the activity closes, so a max
					// of 100 lasts about 10 s.
					if(videoProgressBar.getProgress()<videoProgressBar.getMax()){
						videoProgressBar.setProgress(videoProgressBar.getProgress()+1);
					}else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				case MessageInfo.SURFACE_SIZE:
					changeSurfaceSize();
					break;
				// Sent for MediaPlayerEncounteredError: shows the can't-play text, then a worker
				// waits 1.5 s before calling stop().
				case 119:
					showProgressDialog("不能播放该文件");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlayEvsActivityNew.this.stop();
							} catch (Exception e) {

							}
						};
					}.start();
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_V:
					overlayV.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_H:
					overlayH.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_RECORDING_STOP:
					// Hides the clock and zeroes its counters so the next recording starts at
					// 00:00:00.
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				case MessageInfo.MSG_RECORDING:
					// Starts the clock only when the recording actually began; each tick posts
					// PHOTO_WITH_DATA.
					if (isRecording) {
						recordTimerRl6.setVisibility(View.VISIBLE);
						textRecordTimer.setText("00:00:00");
						timerTask = new TimerTask() {
							@Override
							public void run() {
								handler.sendEmptyMessage(PHOTO_WITH_DATA);
							}
						};
						timer = new Timer();
						// The first tick comes after one second, and then every second after that.
						// Each tick advances the clock through getTimer. MSG_RECORDING_STOP cancels
						// the timer and zeroes the counters.
						timer.schedule(timerTask, 1000, 1000);
					}
					break;
				case PHOTO_WITH_DATA:
					textRecordTimer.setText(getTimer().trim());
					break;
				case MessageInfo.MSG_FRESH_SPEED:
					if (mLibVLC!=null && mLibVLC.isPlaying()) {
						// TrafficStats counts all traffic on the device, not only this player.
						// Example: lastDataflow 10,000,000 and currDataflow 10,512,000 give speed
						// = 512,000 / 1024 = 500 KB/S for that one-second tick.
						long currDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
						totalDataflow = currDataflow - initDataflow;
						speed = (currDataflow - lastDataflow) / 1024;
						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");
						StringBuffer dataflow = new StringBuffer("");
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024
								&& totalDataflow < mb) {
							float flow = (float) (totalDataflow / 1024.0);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}

					} else {
						// While not playing the speed shows 0 and totalDataflow keeps its last
						// value, which stop() reports.
						StringBuffer dataflow = new StringBuffer("");
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024
								&& totalDataflow < mb) {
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
				case MessageInfo.MSG_TOAST_BUFFERING:
					Toast.makeText(PlayEvsActivityNew.this, "数据缓冲中，请稍候退出",
							Toast.LENGTH_SHORT).show();
					break;
				case MessageInfo.MSG_NOT_SUPPORT_PTZ:
					Toast.makeText(PlayEvsActivityNew.this, "该设备不支持云台控制",
							Toast.LENGTH_SHORT).show();
					break;
				case MessageInfo.MSG_ZOOM_IN:
					Toast.makeText(PlayEvsActivityNew.this, "焦距放大中...",Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT:
					Toast.makeText(PlayEvsActivityNew.this, "焦距缩小中...",Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_IN_LIMIT:
					Toast.makeText(PlayEvsActivityNew.this, "已达最大焦距",Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT_LIMIT:
					Toast.makeText(PlayEvsActivityNew.this, "已达最小焦距",Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_START_PLAY:
					if (mLibVLC!=null && mLibVLC.isPlaying()) {
						// Sent once on the first video output; both seek bars take the media
						// length in ms as max, so bar progress is directly a time in ms.
						int length = (int) mLibVLC.getLength();
						play_progressbar.setMax(length);
						play_progressbar.setProgress(0);
						
						play_progressbar2.setMax(length);
						play_progressbar2.setProgress(0);
						showVideoTime(0, length);
					}
					break;
				case MessageInfo.MSG_PLAYING:
					isBuffering = false;
					// Sent on each MediaPlayerPositionChanged; position events mean buffering is
					// over, so seeking is allowed again.
					if (mLibVLC!=null && mLibVLC.isPlaying()) {
						try {
							int time = (int) mLibVLC.getTime();
							float pos = mLibVLC.getPosition();
							Log.i("TEST_LISE", "Position : " + pos + ", time : " + time);
							int length = (int) mLibVLC.getLength();
							play_progressbar.setProgress(time);
							play_progressbar2.setProgress(time);
							showVideoTime(time, length);
						} catch (Exception e) {

						}
					}
					break;
				case MessageInfo.MSG_PLAY_END:
					// Sent on the first MediaPlayerEndReached; a worker waits 3 s with the closing
					// text shown and then calls stop().
					showProgressDialog("视频播放即将关闭");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(3000);
								PlayEvsActivityNew.this.stop();
							} catch (Exception e) {

							}
						};
					}.start();
					break;
				default:
					break;
				}
			}
		};
	}

	private String getTimer() {
		// Adds one second and returns HH:MM:SS. Example: 00:00:59 becomes 00:01:00, and 23:59:59
		// wraps to 00:00:00.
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
		if (hour == 24) {
			hour = 0;
		}
		// Each part is padded to two digits, so 5 becomes "05".
		String sec = "", min = "", hou = "" ;
		if(second < 10){
			sec = "0"+second;
		}else{
			sec = ""+second;
		}
		if(minute < 10){
			min = "0"+minute;
		}else{
			min = ""+minute;
		}
		if(hour < 10){
			hou = "0"+hour;
		}else{
			hou = ""+hour;
		}
		return hou+":"+min+":"+sec;
	}

	private void changeSurfaceSize() {
		// Sizes the surface buffer to the video size LibVLC last reported through setSurfaceSize.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		if (isFullScreen != null && !isFullScreen) {
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		if(isFullScreen){
				UbapAgent.triggerEvent("E0906");
			}else{
				UbapAgent.triggerEvent("E0807");
			}
			// Only the end of a drag seeks; the progress value is already in ms because the bar's
			// max is the media length.
			if (!isBuffering && mLibVLC!=null) {
				mLibVLC.setTime(seekBar.getProgress());
				showVideoTime(seekBar.getProgress(),(int)mLibVLC.getLength());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		}
	};

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		if (format == PixelFormat.RGBX_8888) {
			Log.d(TAG, "Pixel format is RGBX_8888");
		} else if (format == PixelFormat.RGB_565) {
			Log.d(TAG, "Pixel format is RGB_565");
		} else if (format == ImageFormat.YV12) {
			Log.d(TAG, "Pixel format is YV12");
		} else {
			Log.d(TAG, "Pixel format is other/unknown");
		}
		// The surface is attached on every change, with this activity as the IVideoPlayer that
		// receives setSurfaceSize. Any exception, including a player that failed to start, closes
		// the activity.
		try {
			mLibVLC.attachSurface(holder.getSurface(), this);
		} catch (Exception e) {
			stop();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playSurface:
			
			// Click counting: clicks 1 and 2 within 500 ms each start a thread. The first to wake
			// sees 2, sends doubleCount and resets the count. The second sees 0 and sends nothing.
			// Three clicks make the first thread see 3, so no message is sent.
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
					} else if(clickCount == 1){
						handler.sendEmptyMessage(oneCount);
					}
					clickCount = 0;
				}
			}.start();
			break;
		case R.id.stopVedio:
		case R.id.stopVedio2:
			// The two pause buttons run the same toggle as a double tap on the surface.
			if (isFullScreen) {
				UbapAgent.triggerEvent("E0905");
			} else {
				UbapAgent.triggerEvent("E0806");
			}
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

	private boolean isSpeak = false;
	/**
	 * Cleared on MediaPlayerEndReached so later MediaPlayerVout events no longer hide the overlay
	 * or count toward MSG_START_PLAY.
	 */
	private boolean isPlaying = true;
	/**
	 * Mute state shared by both mute buttons.
	 */
	private boolean isMute = false;//当前静音
	// 全屏标记
	private Boolean isFullScreen = false;
	/**
	 * True from a successful StartRecording until the record button is pressed again; while it is
	 * true, leaving asks for confirmation first.
	 */
	private boolean isRecording = false;
	long lastFlingTime = 0;
	/**
	 * Device pose from the sensors: true when last read as portrait, false when landscape.
	 * Compared with !isFullScreen it tells whether device and layout agree.
	 */
	private boolean sensor_flag = true;

	@Override
	public void setSurfaceSize(int width, int height,
			int visible_width, int visible_height, int sar_num, int sar_den) {
		// A zero width or height is ignored, so the stored size only ever holds a real video size.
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
		// The size is handed to mHandler, which was created with the activity on the main thread,
		// so changeSurfaceSize runs there.
		Message msg = mHandler.obtainMessage(MessageInfo.SURFACE_SIZE);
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

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A one-finger horizontal swipe seeks; the distance becomes a share of 33 parts of the
		// screen size that silde treats as a percentage.
		if (e1.getPointerCount() == 1) { // 单指
			float xDistance = e2.getX(0) - e1.getX(0);
			int absDistance = (int) Math.abs(xDistance);
			int wid = getResources().getDisplayMetrics().widthPixels;
			int hei = getResources().getDisplayMetrics().heightPixels;
			// Swipes shorter than 30 px are ignored as taps.
			if (Math.abs(xDistance) < 30) {
				return false;
			}
			if (xDistance > 0) {
				if (isFullScreen != null && isFullScreen) {
					// Example: in portrait, width 1080 and a 540 px swipe right give 540 * 33 /
					// 1080 = 16, which seeks 16% of the length forward. Full screen divides by the
					// height instead.
					absDistance = absDistance * 33 / hei;
				} else {
					absDistance = absDistance * 33 / wid;
				}
				silde(absDistance);
			} else {
				if (isFullScreen != null && isFullScreen) {
					absDistance = -(absDistance * 33 / hei);
				} else {
					absDistance = -(absDistance * 33 / wid);
				}
				silde(absDistance);
			}
		} else {// 多指
			float multiDistance = Math.abs(e1.getX(0) + e1.getY(0)
					- (e1.getX(1) + e1.getY(1)));
			float multiDistance2 = Math.abs(e2.getX(0) + e2.getY(0)
					- (e2.getX(1) + e2.getY(1)));
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * 根据有效无效的值用来控制是进度条的增加减少
	 */
	private void silde(int absDistance) {

		// Seeks are skipped while buffering. Playback is paused around the jump and resumed
		// afterwards.
		if(!isBuffering && mLibVLC!=null){
			mLibVLC.pause();
			Log.d("distance", "" + absDistance);
			long timeVlc = mLibVLC.getLength();
			// absDistance is a percentage of the media length; 16 on a 600,000 ms video gives
			// 96,000 ms.
			long distance = absDistance * timeVlc / 100;
			// A jump before the start is clamped to 0. For example, time 10,000 with distance
			// -96,000 goes to 0.
			if (mLibVLC.getTime() + distance < 0) {
				mLibVLC.setTime(0);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + distance);
			}
			// 更新显示时间/总共时间
			showVideoTime((int) mLibVLC.getTime(),(int)mLibVLC.getLength());
			mLibVLC.play();
		}
	}
	
	private void closeFullscreenControlRl1() {
		// Cancelling the previous timer first means each call restarts the 6 s countdown rather
		// than adding a second one.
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
		timer1.schedule(timerTask1, 6000, 6000);
	}

	/**
	 * Closing runs on a worker thread. MSG_SHOWPROGRESS shows the closing text first. The player is
	 * then released on the UI thread, where every other player call runs, and a data_flow row is
	 * written. Finally, MSG_HIDEPROGRESS finishes the activity. A
	 * repeated call finds mLibVLC null and skips the release.
	 */
	private void stop() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MessageInfo.MSG_SHOWPROGRESS);
				// The release is posted to the handler queue after MSG_SHOWPROGRESS and before
				// MSG_HIDEPROGRESS, so the player is destroyed before finish() runs.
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
				Log.d(TAG,"上报数据流量");
				// 上报数据流量

				long endTime = new Date().getTime();

				StringBuffer script = new StringBuffer("updateDataflow('");
				script.append(did).append("',").append(endTime - startTime).append(",")
						.append(totalDataflow);
				script.append(")");

				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();

				ConnectivityManager connectionManager = (ConnectivityManager) PlayEvsActivityNew.this.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The row is written only when mobile or Wi-Fi is connected and no earlier stop()
				// wrote one; totalDataflow is the value from the last speed tick.
				if (((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()))
						&& dataflowSaved.compareAndSet(false, true)) {
					sql.append("INSERT INTO ");
					sql.append("data_flow ");
					sql.append("(id, deviceid, dataflow, nettype, createdtime) values ");
					// 转义单引号，防止SQL注入
					sql.append("(").append("'" + id + "'").append(",'" + String.valueOf(did).replace("'", "''") + "'");
					sql.append(",'" + totalDataflow + "'");
					sql.append(",'" + networkInfo.getType() + "'");
					sql.append(",'" + sdf2.format(date) + "')");
					Log.i(TAG, sql.toString());
					DbUtil.execMySQL(sql.toString());
				}
				// Sent whether or not a row was written, so every stop() ends by hiding the
				// overlay and finishing.
				handler.sendEmptyMessage(MessageInfo.MSG_HIDEPROGRESS);
			}
		}).start();
	}

	/**
	 * dir is the snapshot file itself; it is passed to the media scanner broadcast so the picture
	 * shows up in the system gallery.
	 */
	private void refreshPhotoInListView(String filePath, File dir) {
		Windows.hasNewImageOrRecord = true;
		AlphaAnimation showAnimation = null;
		showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);

		// The saved snapshot is decoded from disk for the preview. Portrait shows it in
		// imageLayout, and full screen shows it in its own overlay. MSG_PIC_SUCCESS hides both
		// after the two-second delay.
		Bitmap bm = BitmapFactory.decodeFile(filePath);
		if (!isFullScreen) {
			btnEnterImageButton
					.setImageResource(R.drawable.enter_photo1);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将照片保存至相册中");
		} else {
			imageProserveFullscreen.startAnimation(showAnimation);
			imageProserveFullscreen.setVisibility(View.VISIBLE);
			imageProserveFullscreen.setImageBitmap(bm);
		}

		// Asks the media scanner to index the new snapshot file.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(dir);
		intent.setData(uri);
		sendBroadcast(intent);

	}

	/**
	 * fileVideo has no extension, so the media scanner broadcasts below try both .mp4 and .avi.
	 * filePathImg is not read.
	 */
	private void refreshByVideoNew(String fileVideo, String filePathImg) {
		Windows.hasNewImageOrRecord = true;
		AlphaAnimation showAnimation = null;
		showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		if (!isFullScreen) {
			btnEnterImageButton
					.setImageResource(R.drawable.enter_photo2);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageResource(R.drawable.play33);
			textProserve.setText("已将录像保存至相册中");
		} else {
			videoProserveFullscreen.startAnimation(showAnimation);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageResource(R.drawable.play33);
		}
		// Same two-second preview as a snapshot before MSG_PIC_SUCCESS fades it out.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
			}
		}.start();
		// One intent is reused. Each sendBroadcast sends the data set just before it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
		intent.setData(uri);
		this.sendBroadcast(intent);
		uri = Uri.fromFile(new File(fileVideo + ".avi"));
		intent.setData(uri);
		this.sendBroadcast(intent);
	}

	/**
	 * videoProgress sends MSG_VIDEO_PROGRESS every 100 ms until progressFlag is cleared or an
	 * interrupt ends its sleep; the handler does both when the bar is full.
	 */
	boolean progressFlag=true;
	Thread videoProgress=new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				while (progressFlag){
					Thread.sleep(100);
					handler.sendEmptyMessage(MessageInfo.MSG_VIDEO_PROGRESS);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	});

	/**
	 * Builds a streaming music-stream AudioTrack with the smallest buffer the platform allows for
	 * 8000 Hz mono 16-bit; playBufSize also sizes PCMAudioTrack's read buffer.
	 */
	public void createAudioTrack() { // 创建AudioTrack对象
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,
				channelConfiguration, EncodingBitRate);
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				sampleRate, channelConfiguration, EncodingBitRate, playBufSize,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * 获取当前秒数
	 */
	public long getCurrentSec() {
		// Whole seconds since the Unix epoch.
		long time = System.currentTimeMillis() / 1000;
		return time;
	}

	/**
	 * Writes the same pair to the portrait and full-screen labels so both stay in step.
	 */
	private void showVideoTime(int time, int length) {
		progress_left.setText(millisToString(time));
		progress_right.setText(millisToString(length));
		progress_left2.setText(millisToString(time));
		progress_right2.setText(millisToString(length));
	}

	/**
	 * 将毫秒数转换为 时:分:秒 格式
	 */
	public static String millisToString(long millis) {
		// Example: 3,723,500 ms is 3723 s, which gives "01:02:03", and -5000 gives "-00:00:05".
		// Hours are not wrapped, so 100 hours shows "100".
		boolean negative = millis < 0;
		long totalSeconds = Math.abs(millis) / 1000;
		int sec = (int) (totalSeconds % 60);
		long totalMinutes = totalSeconds / 60;
		int min = (int) (totalMinutes % 60);
		int hours = (int) (totalMinutes / 60);

		// Locale.US keeps ASCII digits; "00" pads each field to at least two digits.
		DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
		format.applyPattern("00");
		return (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);
	}

	/**
	 * Turns LibVLC events into handler messages and field updates. It reads the event id from the
	 * "event" key of the message bundle, and the payload for buffering and recording events from
	 * "data".
	 */
	class VideoEventHandler extends WeakHandler<PlayEvsActivityNew> {
		public VideoEventHandler(PlayEvsActivityNew owner) {
			super(owner);
		}

		/**
		 * Handle vlc event.
		 */
		@Override
		public void handleMessage(Message msg) {
			// getOwner returns null once the weakly held activity is gone; the event is then
			// dropped.
			PlayEvsActivityNew player = getOwner();

			if (player == null)
				return;

			Bundle b = msg.getData();
			switch (b.getInt("event")) {
			case EventHandler.MediaPlayerBuffering:
                Bundle b1 = msg.getData();
                buffering = b1.getFloat("data");
                Log.e(TAG, "MediaPlayerBuffering " + buffering);
                // Between 0 and 75% the overlay shows the percentage; from 75% it is hidden.
                // Exactly 0 changes neither the overlay nor isBuffering.
                if (buffering > 0 && buffering < 75.0f) {
                    handler.sendEmptyMessage(MessageInfo.MSG_SHOW_BUFFERING);
                    isBuffering = true;
                } else if (buffering >= 75.0f){
                    handler.sendEmptyMessage(MessageInfo.MSG_HIDE_BUFFERING);
                    isBuffering = false;
                }
                break;
			case EventHandler.MediaPlayerPlaying:
				Log.i(TAG, "MediaPlayerPlaying");
				break;
			case EventHandler.MediaPlayerPaused:
				Log.i(TAG, "MediaPlayerPaused");
				break;
			case EventHandler.MediaPlayerStopped:
				Log.i(TAG, "MediaPlayerStopped");
				break;
			case EventHandler.MediaPlayerEndReached:
				// Clearing isPlaying stops later MediaPlayerVout events from hiding the overlay or
				// counting toward MSG_START_PLAY.
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				endTimes++;
				// The end event may come more than once; only the first closes the activity.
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
			case EventHandler.MediaPlayerVout:
				// The first video output after loading hides the connecting overlay and once sets
				// up the seek bars.
				if (isPlaying) {
					hideProgressDialog();
					playTimes++;
					if (playTimes == 1) {
						handler.sendEmptyMessage(MessageInfo.MSG_START_PLAY);
					}
				}
				Log.i(TAG, "MediaPlayerVout");
				break;
			case EventHandler.MediaPlayerRecordFinished: // 录像文件保存完成，data 为文件路径
				Bundle b2 = msg.getData();
				// The saved path replaces the extension-less filePath from StartRecording; the
				// name stored is the part after the last '/'.
				filePath = b2.getString("data");
				long recordTime = recordEndTime - recordStartTime;
				// Example: /videos/cam-2020-01-02-03-04-05.mp4 gives cam-2020-01-02-03-04-05.mp4.
				String videoName = filePath.substring(
						filePath.lastIndexOf("/") + 1, filePath.length());
				DbUtil.insertRecord(did, 1, videoName, filePath, devName,TimeUtil.getTime(recordTime));
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)", b
						.getInt("event")));
				break;
			}
			// Passes the message on to the WeakHandler base after handling it.
			super.handleMessage(msg);
		}
	};


	/**
	 * Accelerometer listener that turns each reading into a screen angle and posts it as message
	 * 888 with the angle in arg1, but only while the device pose and the current layout disagree.
	 */
	class OrientationSensorListener implements SensorEventListener{
		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		private Handler rotateHandler;

		public OrientationSensorListener(Handler handler) {
			rotateHandler = handler;
		}

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// sensor_flag equal to !isFullScreen means device and layout already agree, so nothing
			// is sent.
			if(sensor_flag == (!isFullScreen)) return;
			
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			// Readings are negated, so gravity points down the device. An upright phone gives
			// values[1] near +9.8, so Y is near -9.8.
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
			// Only the part of gravity in the screen plane is used.
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				// The angle counts only when 4 * (X² + Y²) >= Z², that is when the in-plane part
				// is at least half of |Z|; a phone lying flat stays at -1.
				float OneEightyOverPi = 57.29577957855f;
				// Converts atan2 to degrees and measures from the top of the device. Example:
				// values[0] = 9.8 and values[1] = 0 give X = -9.8 and Y = 0. atan2 then gives
				// 180°, so 90 - 180 = -90, which normalizes to 270 (landscape).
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
	
			// The angle reaches the main handler as message 888.
			if (rotateHandler != null) {
				rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
			}
			
		}

	}

	/**
	 * Second accelerometer listener that computes the same angle but only updates sensor_flag.
	 * When the pose matches the layout it registers the angle listener again, so automatic
	 * rotation resumes after a manual toggle.
	 */
	class OrientationSensorListener2 implements SensorEventListener{
		public static final int ORIENTATION_UNKNOWN = -1;
		private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int orientation = ORIENTATION_UNKNOWN;
			float X = -values[_DATA_X];
			float Y = -values[_DATA_Y];
			float Z = -values[_DATA_Z];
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

			// Angles 225..315 mark the device as landscape and 315..45 as portrait; other angles,
			// including -1, keep the previous flag.
			if (orientation > 225 && orientation < 315) {
				sensor_flag = false;
			} else if (orientation > 315 && orientation < 360
					|| orientation > 0 && orientation < 45) {
				sensor_flag = true;
			}
			// Device and layout agree here, so the angle listener is registered again to follow
			// the next real turn.
			if (!isFullScreen == sensor_flag) {
				sm.registerListener(listener, sensor,
						SensorManager.SENSOR_DELAY_UI);
			}
			
		}

	}

	/**
	 * Thread that streams a file through SIPCodecPCMU into the AudioTrack. init must run before
	 * start() because it opens the stream, creates audioTrack and sizes the buffer.
	 */
	class PCMAudioTrack extends Thread {
		File file;
		FileInputStream in;
		protected byte[] m_out_bytes;

		/**
		 * On IOException the stack trace is printed, and m_keep_running and the buffer may be left
		 * unset.
		 */
		public void init(String filepath) {
			try {
				file = new File(filepath);
				// createNewFile makes an empty file when the path does not exist, so the stream
				// opens and the first read ends playback.
				file.createNewFile();
				in = new FileInputStream(file);
				m_keep_running = true;
				createAudioTrack();
				// One read chunk equals the AudioTrack minimum buffer size in bytes.
				m_out_bytes = new byte[playBufSize];
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Clears the loop flag and then blocks the calling thread for one second.
		 */
		public void free() {
			m_keep_running = false;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				Log.d("sleep exceptions...\n", "");
			}
		}

		/**
		 * Each chunk is read, decoded through SIPCodecPCMU into shortArray, turned back into bytes
		 * and written to audioTrack. End of file (read returns -1) or an empty read calls free(),
		 * after which the loop ends, the track stops and the stream closes.
		 */
		public void run() {
			audioTrack.play();
			// 创建PCM数据包
			short[] shortArray = new short[playBufSize];

			// 写入数据，开始播放
			while (m_keep_running) {
				int recordSize;
				try {
					// A chunk is cloned before decoding, so the codec works on its own copy.
					recordSize = in.read(m_out_bytes);

					// Any positive byte count decodes the whole buffer, so a short last read also
					// passes on bytes left from the previous chunk.
					if (recordSize > 0) {
						byte[] bytes_pkg = m_out_bytes.clone();

						/*短整型pcm语音数据方式*/
						SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
						// 将ulaw数据解码为pcm
						codecPCMU.codecToPcm(bytes_pkg, shortArray);
						Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"+shortArray.length);

						// pcm数据byte数组方式
						byte[] bytes_codec = BufferUtils
								.shortsToBytes(shortArray);
						audioTrack.write(bytes_codec, 0, bytes_codec.length);

					} else {
						// free() sleeps for a second on this thread; the loop then sees the
						// cleared flag and exits.
						free();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// After the loop the track is stopped and the field set to null, so a later run needs
			// createAudioTrack again through init.
			audioTrack.stop();
			audioTrack = null;
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	} // End of class PCMAudioTrack

	/**
	 * Static and weakly holding the activity, so pending SURFACE_SIZE messages do not keep a
	 * finished activity alive.
	 */
	private static class VideoPlayerHandler extends
			WeakHandler<PlayEvsActivityNew> {
		public VideoPlayerHandler(PlayEvsActivityNew owner) {
			super(owner);
		}

		/**
		 * Handle libvlc asynchronous events
		 */
		@Override
		public void handleMessage(Message msg) {
			PlayEvsActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			// SURFACE_SIZE is the only code handled; other codes are ignored.
			switch (msg.what) {
			case MessageInfo.SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}
}
