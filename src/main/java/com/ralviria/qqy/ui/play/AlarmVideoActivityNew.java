/*
 * Plays one video stream through LibVLC onto a SurfaceView. The URL, device id and device name
 * come from the launching intent. The screen supports pause and resume, seeking by seek bar or by
 * horizontal fling, snapshots, recording and mute, and it switches between a portrait layout and a
 * landscape full-screen layout by button or by accelerometer. Player events reach
 * VideoEventHandler, which turns them into message codes for the main `handler`; worker threads
 * and timers also just post to that handler, so views change on the main thread. stop() is the
 * exit path used everywhere: it releases the player, stores one data-usage row, then finishes the
 * activity.
 */
package com.ralviria.qqy.ui.play;

import android.annotation.SuppressLint;
import android.app.Activity;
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
 * The interfaces route callbacks back into this activity: SurfaceHolder.Callback attaches and
 * detaches the player output, IVideoPlayer receives setSurfaceSize from LibVLC, OnTouchListener
 * feeds the gesture detector whose onFling seeks, and OnClickListener handles both pause buttons
 * and taps on the video surface.
 */
public class AlarmVideoActivityNew extends Activity implements
		SurfaceHolder.Callback, OnClickListener, IVideoPlayer,
		OnGestureListener, OnTouchListener {
	@SuppressWarnings("rawtypes")
	AlertDialog.Builder builder;
	
	@SuppressWarnings("unused")
	private RelativeLayout camera_rl,bigTitleRl,controlRl3,fullscreenControlRl2,overlayH,
	overlayV,controlRl;
	
	private String filePath;
	
	/**
	 * getTimer advances the record clock fields hour, minute and second, and MSG_RECORDING_STOP
	 * zeroes them. playTimes and endTimes count MediaPlayerVout and end-of-media events, so the
	 * action tied to each fires on its first occurrence only.
	 */
	private int hour = 0,minute = 0,second = 0,playTimes = 0,endTimes = 0;
	
	/**
	 * Counts taps on the video surface. The worker thread started by each tap reads it 500 ms
	 * later to tell one tap from two, then resets it to zero.
	 */
	public int clickCount = 0;
	
	public long lastClickTime = -1,secondClickTime = -1;
	
	@SuppressWarnings("unused")
	private int limitTime,timeShift = 0;
	
	/**
	 * The pattern uses hyphens only, with no spaces or colons, so the stamp can be placed directly
	 * in snapshot and recording file names.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	
	private TextView txt_progress,bigTitleTv,progress_left,
	progress_right,progress_left2,progress_right2,textProserve,
	textRecordTimer,speedTv,speedTvFullscreen,text_record;
	
	private static final String TAG = AlarmVideoActivityNew.class
			.getCanonicalName();
	
	/**
	 * Obtained in onStart and set to null by the release that stop() posts. Callers test for null
	 * because stop() can run before a later event or click arrives.
	 */
	private LibVLC mLibVLC;
	/**
	 * This and the other video size fields stay null until the first setSurfaceSize call, which
	 * also requests the surface resize.
	 */
	private Integer mVideoWidth;
	private Integer mVideoHeight;
	private Integer mVideoVisibleWidth;
	private Integer mVideoVisibleHeight;
	private SurfaceView playSurface;
	private SurfaceHolder mSurfaceHolder;
	private ProgressBar videoProgressBar;
	private SeekBar play_progressbar,play_progressbar2;
	private CustomProgress mCustomProgress;
	private RelativeLayout videoRl;
	private boolean refreshCameraFlag = false ;
	private boolean m_keep_running = false;
	private String playUrl = "";
	private String pathUri;
	private float oldDistance;
	private ImageButton sp_play,stopVedio,stopVedio2,btnBck,btnRecord,btnPhoto,
	btnPhotoFullscreen,btnRecordFullscreen,btnBackFullscreen;
	PCMAudioTrack m_player = null;
	private AudioRecord audioRecord = null;
	private AudioTrack audioTrack = null;
	/**
	 * Fixed audio format shared by createAudioTrack: 8000 Hz, mono, 16-bit PCM.
	 */
	private static int sampleRate = 8000;
	private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT;
	private int playBufSize = 0;
	private int recBufSize = 0;
	private Socket socket;
	private Integer stunPort;
	private String publicIpAddress;
	private Integer publicPort;
	private String did;
	private String devName;
	private String terminalFactory;
	private String subStunIp;
	private Integer subStunPort;
	private Timer timer,timer1;
	private TimerTask timerTask,timerTask1;
	
	private ProgressDialog mProgressDialog;
	private LinearLayout rl_progress,recordTimerRl6;
	AlertDialog alert;
	
	private BroadcastReceiver receiver;
	private SensorManager sm,sm1;
	private Sensor sensor,sensor1;
	private OrientationSensorListener listener;
	private OrientationSensorListener2 listener1;
	
	private ImageView btnSpeedUp,closeSpeed,btnVolume,nomalScreBtn,btnEnterImageButton,imageProserve,
	imageProserveFullscreen,videoProserveFullscreen,volumeFullscreen;
	
	private RelativeLayout imageLayout,speedyUpRl;
	
	private Thread recordingThread = null;
	private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder"; 
	private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean isSpeak = false;
	/**
	 * Turns false when the media ends. After that, MediaPlayerVout events no longer hide the
	 * progress overlay or set up the seek bars.
	 */
	private boolean isPlaying = true;
	private boolean isMute = false;
	/**
	 * Boxed Boolean. It is set before each orientation request so onConfigurationChanged knows
	 * which layout to build. The photo, record and mute handlers read it to pick the event code
	 * and overlay for the current mode.
	 */
	private Boolean isFullScreen = false;
	private boolean isRecording = false;
	/**
	 * Music-stream volume to restore on unmute and in onStop. Each call to getVolume overwrites
	 * it.
	 */
	private Integer mVolume = 0;
	private boolean changeQuality = false;
	private Integer playUrlType = 0;
	/**
	 * buffering holds the latest buffering percentage from the player, which the overlay text
	 * shows. isBuffering blocks seek-bar and fling seeks while the player fills its buffer.
	 */
	private float buffering = 0f;
	private boolean isBuffering = false;
	
	/**
	 * Set in onCreate. stop() uses the current time minus this value as the session length in its
	 * report string.
	 */
	private long startTime = 0;
	
	private Thread updateTimeThread = null;
	private boolean updateTimeThreadFlag = false;
	
	/**
	 * 1048576 bytes, that is 1024 * 1024. The traffic text switches from KB to MB at this
	 * threshold.
	 */
	private long mb = Long.valueOf("1048576");
	
	DecimalFormat df = new DecimalFormat("##0.00");
	
	private long speed = 0;
	private long speedCount = 0;
	/**
	 * Both counters start from the device's total received plus sent bytes at construction.
	 * initDataflow stays fixed as the baseline for totalDataflow, while lastDataflow moves forward
	 * on each speed tick to give the per-second delta.
	 */
	private long initDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();

	private long lastDataflow = TrafficStats.getTotalRxBytes()
			+ TrafficStats.getTotalTxBytes();

	private double totalDataflow = 0;
	/**
	 * stop() can run several times, each time on a new thread, so compareAndSet lets at most one
	 * of those runs insert the data_flow row.
	 */
	private final AtomicBoolean dataflowSaved = new AtomicBoolean(false);
	
	/**
	 * Same value as the literal that the record timer task posts and that the handler's
	 * record-clock case matches.
	 */
	private static final int PHOTO_WITH_DATA = 5566;
	
	private static final int numChannels = 1; 
	private static final int bitsPerSample = 16;
	
	private long recordStartTime = 0,recordEndTime = 0;
	
	private SharedPreferences sharedPrefs;
	
	/**
	 * Message codes posted by the surface tap thread: one for a single tap (toggles the controls)
	 * and one for a double tap (toggles pause).
	 */
	public static final int oneCount = 11,
	doubleCount = 22;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// While a recording runs, leaving needs confirmation through the dialog built in onCreate;
		// its positive button calls stop().
		if (isRecording) {
			alert.show();
		}else{
			stop();
		}
	}
	
	/**
	 * This handler only serves surface resize (SURFACE_SIZE). Everything else goes through handler.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);
	/**
	 * Registered with the EventHandler singleton in onStart and removed in the release that stop()
	 * posts, so player events stop arriving once the player is destroyed.
	 */
	private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
	
	@SuppressLint("ShowToast")
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_alarm_video_new);
		// Passes a page code to UbapAgent as given. The landscape branch below reports a second
		// code.
		UbapAgent.enterPage("P09");
		// Captures the music volume before anything can mute it, so onStop and unmute have a level
		// to restore.
		mVolume = getVolume();

		// Must run before initComponents, which writes devName into the title.
		getValue();
		
		// The handler must exist first. initFull passes it to OrientationSensorListener, which
		// stores the reference, and initComponents starts a thread that posts to it immediately.
		initHandler();
		initFull();
		
		// Creates mSurfaceHolder, which the format call below uses, so it must come before that
		// call.
		initComponents();
		startTime = new Date().getTime();
		builder = new AlertDialog.Builder(this);
		// setCancelable(false) means the back key cannot dismiss the dialog; only its two buttons
		// close it.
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
		// On each connectivity change the receiver checks the mobile and Wi-Fi networks. When
		// neither is connected it treats the loss like a back press: it asks first if a recording
		// runs, otherwise it closes. It shows a toast in both cases.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mobNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					if (isRecording){
						alert.show();
					}else{
						stop();
					}
					Toast.makeText(context, "网络连接异常,请检查网络",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		// CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
		// once; with no network the screen starts closing right away.
		registerReceiver();
		// Requests RGBX_8888 buffers for the surface. surfaceChanged logs which format the surface
		// actually received.
		mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
		
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);
		// When the activity starts in landscape, the full-screen layout is applied here as in the
		// full-screen branch of onConfigurationChanged. The controls are swapped, auto-hide
		// starts, and the video area and surface stretch to the whole display with zero margins.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			UbapAgent.enterPage("P08");
			isFullScreen = true;
			nomalScreBtn.setImageResource(R.drawable.quanpin1);

			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			// Starts the 6 s timer that fades the full-screen controls out again.
			closeFullscreenControlRl1();
			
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

			android.view.ViewGroup.LayoutParams params = playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			
			sharedPrefs = this.getSharedPreferences("189qqy", 0);
			
		}

	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

		try {

			// If no instance can be obtained, onStart returns early with no event handler
			// registered. mLibVLC keeps its old value (null on a first start), so later null
			// checks skip the player.
			mLibVLC = Util.getLibVlcInstance();
			mLibVLC.setIomx(false);

		} catch (LibVlcException e) {
			e.printStackTrace();
			return;
		}

		EventHandler em = EventHandler.getInstance();
		// Registered before readMedia so the first playing and output events are not missed.
		em.addHandler(mEventHandler);

		if (mLibVLC != null) {

			try {
				if (playUrl != null && !playUrl.trim().equals("") && !playUrl.contains("0.0.0.0")) {
					// nativeToURI turns the raw string into the URI form passed to readMedia.
					String urlString = LibVLC.nativeToURI(playUrl);
					mLibVLC.readMedia(urlString, false, "", 0, true);
				}
			} catch (Exception e) {
				// An exception here returns before the connecting overlay is shown.
				Log.i(TAG, e.toString());
				return;
			}
			// The overlay stays until the first MediaPlayerVout event hides it, or until a
			// buffering or error message replaces its text.
			showProgressDialog("正在连接");
		}

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mLibVLC != null) {
			try {
				// The position is read before pausing so onResume can seek back to it.
				// Keep-screen-on is dropped while the activity is not in front.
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
				// Also runs right after onStart on first launch, when timeShift is still 0, so
				// playback starts from the beginning. Later resumes seek back to the time saved in
				// onPause.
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
		// The button or the sensor handler has already flipped isFullScreen before the orientation
		// request. It therefore names the layout to build here, not the new orientation itself.
		if (!isFullScreen) {
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);

			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl2.setVisibility(View.GONE);
			// Cancels the full-screen auto-hide timer when returning to portrait.
			timer1.cancel();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int resolutionH = dm.heightPixels;
			int i = resolutionH - bigTitleRl.getLayoutParams().height
					- controlRl.getLayoutParams().height;
			android.view.ViewGroup.LayoutParams params = videoRl
					.getLayoutParams();
			// In portrait the video area is a fixed 250 dp high and full width. DensityUtils.dp2px
			// converts that height to pixels for this display.
			params.height = DensityUtils.dp2px(getApplicationContext(), 250);
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);
		} else {
			nomalScreBtn.setImageResource(R.drawable.quanpin1);
			controlRl3.setVisibility(View.GONE);
			bigTitleRl.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.VISIBLE);
			closeFullscreenControlRl1();
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			android.widget.RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) videoRl
					.getLayoutParams();
			params1.topMargin = 0;
			params1.bottomMargin = 0;
			params1.leftMargin = 0;
			params1.rightMargin = 0;
			params1.height = dm.heightPixels;
			params1.width = dm.widthPixels;
			videoRl.setLayoutParams(params1);

			android.view.ViewGroup.LayoutParams params = playSurface
					.getLayoutParams();
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			playSurface.setLayoutParams(params);
			
			sharedPrefs = this.getSharedPreferences("189qqy", 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes registerReceiver from onCreate. Each sensor listener is removed from the manager
		// it was registered with.
		unregisterReceiver();
		if (timer != null) {
			timer.cancel();
		}
		sm1.unregisterListener(listener1);
		sm.unregisterListener(listener);
		// Clearing the flag ends the speed loop. The interrupt wakes it from sleep, the swallowed
		// exception returns it to the loop check, and the thread exits.
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
	}

	@Override
	protected void onStop() {
		// getVolume overwrites mVolume, so the remembered level is copied first. For example,
		// after muting from level 7: remembered is 7, getVolume sets mVolume to 0 and returns 0,
		// then mVolume goes back to 7 and the stream is restored to 7 before leaving.
		int remembered = mVolume;
		if (getVolume() == 0) {
			mVolume = remembered;
			setVolume(mVolume);
		}
		// stop() runs on every onStop, so leaving the screen by any route also releases the player
		// and finishes the activity.
		stop();
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
	}

	@SuppressWarnings("deprecation")
	private void unregisterReceiver() {
		unregisterReceiver(receiver);
	}

	/**
	 * Shows the overlay inside the layout, not a dialog. The same overlay serves the connecting,
	 * buffering, error and closing messages.
	 */
	public void showProgressDialog(String msg) {
		rl_progress.setVisibility(View.VISIBLE);
		txt_progress.setText(msg);
	}

	private void hideProgressDialog() {
		rl_progress.setVisibility(View.GONE);
	}

	/**
	 * Stores the current music-stream level in mVolume as well as returning it. The mute handlers
	 * call it for that side effect, right before setting the level to 0.
	 */
	private int getVolume() {
		AudioManager mAudio = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		mVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;

	}

	private void setVolume(int i) {
		AudioManager mAudio = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 changes the level without showing the system volume UI.
		mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
	}

	@SuppressLint("NewApi")
	private void getValue() {
		// The extras may be absent. onStart skips a null playUrl, and devName feeds the title and
		// every saved file name.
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
		// Same rule as onBackPressed: ask for confirmation while recording, otherwise close.
		btnBck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					alert.show();
				}else{
					stop();
				}
			}
		});

		camera_rl = (RelativeLayout) findViewById(R.id.camera_rl);
		// The empty listener makes the area clickable, so it consumes taps instead of passing them
		// to views underneath.
		camera_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		
		videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
		sp_play = (ImageButton) findViewById(R.id.sp_play);
		// Acts only when the player is not already playing. Clearing isPause keeps the pause
		// buttons and the double tap in step, and playback continues from the current position
		// without seeking to timeShift.
		sp_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mLibVLC.isPlaying()) {
					isPause = false;
					mLibVLC.play();
					sp_play.setVisibility(View.GONE);
					stopVedio
							.setBackgroundResource(R.drawable.btn_pause_press);
					stopVedio2
					.setBackgroundResource(R.drawable.btn_pause_press);
				}
			}
		});
		
		recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
		textRecordTimer = (TextView) findViewById(R.id.text_timer);

		btnVolume = (ImageView) findViewById(R.id.volume);
		// The event code depends on the screen mode. Muting first saves the level into mVolume via
		// getVolume, then sets 0; unmuting restores mVolume. Both the portrait and full-screen
		// volume icons are updated so they show the same state, and the full-screen button below
		// repeats this logic.
		btnVolume.setOnClickListener(new android.view.View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0805");
				}else{
					UbapAgent.triggerEvent("E0705");
				}
				if (!isMute) {
					getVolume();
					setVolume(0);
					Toast.makeText(AlarmVideoActivityNew.this, "已静音", Toast.LENGTH_SHORT)
							.show();
					isMute = true;
					btnVolume.setBackgroundResource(R.drawable.no_sound);
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(AlarmVideoActivityNew.this, "已打开媒体声音", Toast.LENGTH_SHORT)
							.show();
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});

		nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
		// Shared by the zoom button and the full-screen back button. Unregistering the rotating
		// sensor listener stops it from undoing the manual choice right away;
		// OrientationSensorListener2 registers it again once the device's posture matches the
		// chosen mode.
		OnClickListener fullScreListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				sm.unregisterListener(listener);
				// isFullScreen is flipped before the orientation request so onConfigurationChanged
				// builds the matching layout.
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
		stopVedio.setOnClickListener(this);// 暂停按钮接收点击事件
		play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);
		
		progress_left2 = (TextView) findViewById(R.id.progress_left2);
		progress_right2 = (TextView) findViewById(R.id.progress_right2);

		stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);
		play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
		stopVedio2.setOnClickListener(this);// 暂停按钮接收点击事件
		play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

		updateTimeThreadFlag = true;
		// Posts MSG_FRESH_SPEED about once per second until onDestroy clears updateTimeThreadFlag.
		// An interrupt during sleep is swallowed and the loop checks the flag again.
		updateTimeThread = new Thread() {
			public void run() {
				while (updateTimeThreadFlag) {
					handler.sendEmptyMessage(MessageInfo.MSG_FRESH_SPEED);
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}

			};
		};
		updateTimeThread.start();
		
		imageLayout=(RelativeLayout)findViewById(R.id.imageLayout);
		imageProserve=(ImageView)findViewById(R.id.imageProserve);
		imageProserve.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		textProserve=(TextView)findViewById(R.id.textProserve);
		btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
		// Finishing leads to onStop, which runs stop() and so also releases the player.
		btnEnterImageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshCameraFlag = true;
				finish();
			}
		});
		speedyUpRl=(RelativeLayout)findViewById(R.id.speed_up_rl);
		btnSpeedUp=(ImageView)findViewById(R.id.btn_speed_up);
		closeSpeed=(ImageView)findViewById(R.id.close_speed);
		btnSpeedUp.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(AlarmVideoActivityNew.this, "正在加速", Toast.LENGTH_SHORT)
				.show();
			}
		});
		
		closeSpeed.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				speedyUpRl.setVisibility(View.GONE);
			}
		});
		
		btnPhotoFullscreen = (ImageButton) findViewById(R.id.btn_photo_fullscreen);
		
		btnRecordFullscreen = (ImageButton) findViewById(R.id.btn_record_fullscreen);
		
		imageProserveFullscreen=(ImageView) findViewById(R.id.imageProserve_fullscreen);
		
		videoProserveFullscreen=(ImageView) findViewById(R.id.videoProserve_fullscreen);
		
		fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
		
		btnBackFullscreen=(ImageButton)findViewById(R.id.btn_back_fullscreen);
		
		volumeFullscreen=(ImageView)findViewById(R.id.volume_fullscreen);
		
		speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);
		
		btnBackFullscreen.setOnClickListener(fullScreListener);
		
		volumeFullscreen.setOnClickListener(new android.view.View.OnClickListener() {
			
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0805");
				}else{
					UbapAgent.triggerEvent("E0705");
				}
				if (!isMute) {
					getVolume();
					setVolume(0);
					isMute = true;
					Toast.makeText(AlarmVideoActivityNew.this, "已静音", Toast.LENGTH_SHORT)
							.show();
					volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
					btnVolume.setBackgroundResource(R.drawable.no_sound);
				} else {
					isMute = false;
					setVolume(mVolume);
					Toast.makeText(AlarmVideoActivityNew.this, "已打开媒体声音", Toast.LENGTH_SHORT)
							.show();
					volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
					btnVolume.setBackgroundResource(R.drawable.sssp_sound);
				}
			}
		});

		btnPhoto = (ImageButton) findViewById(R.id.btn_photo);

		// Shared by both photo buttons. It hides the control bars, makes sure the image folder
		// exists, then asks the player for a PNG named after the device and the time. A success is
		// stored as a type 0 record and shown as a thumbnail; a false result or an exception shows
		// a toast instead.
		OnClickListener photoListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (controlRl3.getVisibility() == View.VISIBLE) {
					controlRl3.setVisibility(View.GONE);
				}
				if (fullscreenControlRl2.getVisibility() == View.VISIBLE) {
					fullscreenControlRl2.setVisibility(View.GONE);
				}
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0808");
				}else{
					UbapAgent.triggerEvent("E0708");
				}
					File dir = new File(Path.IMG_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String filename = devName + "-" + sdf.format(new Date())+ ".png";
					final String filePath = dir.getAbsolutePath() + "/" + filename;
					try {
						// Passes the decoded video size reported by setSurfaceSize.
						if (mLibVLC.takeSnapShot(filePath, mVideoWidth,mVideoHeight)) {
							DbUtil.insertRecord(did, 0, filename, filePath,devName,"");
		
							refreshPhotoInListView(filePath, new File(filePath));
							// The thumbnail overlay is hidden by MSG_PIC_SUCCESS after 2 s.
							new Thread() {
								public void run() {
									try {
										Thread.sleep(2000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
								};
							}.start();
						} else {
							Toast.makeText(getApplicationContext(), "视频抓拍失败"
									, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"待视频播放正常播放时再拍照", Toast.LENGTH_LONG).show();
					}
			}
		};
		btnPhoto.setOnClickListener(photoListener);
		btnPhotoFullscreen.setOnClickListener(photoListener);

		controlRl = (RelativeLayout) findViewById(R.id.control_rl);

		controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		text_record=(TextView)findViewById(R.id.text_record);
		// Shared by both record buttons. The same tap stops a running recording or starts a new
		// one.
		OnClickListener recordListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullScreen != null && isFullScreen) {
					UbapAgent.triggerEvent("E0809");
				}else{
					UbapAgent.triggerEvent("E0709");
				}
				if (isRecording) {
					if (controlRl3.getVisibility() == View.VISIBLE) {
						controlRl3.setVisibility(View.GONE);
					}
					if (fullscreenControlRl2.getVisibility() == View.VISIBLE) {
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					File dir = new File(Path.IMG_PATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					String filename = devName + "-"+ sdf.format(new Date()) + ".png";
					// filePath passed below is the field set when the recording started, not the
					// image path built here.
					final String filePathImg = dir.getAbsolutePath() + "/" + devName + "-"+ sdf.format(new Date()) +".png";
					isRecording = false;
					
					// recordEndTime is taken right after stopping. MediaPlayerRecordFinished later
					// subtracts recordStartTime from it to store the duration.
					mLibVLC.StopRecording();
					recordEndTime = new Date().getTime();
					
					btnRecord.setBackgroundResource(R.drawable.sssp_lz);
					btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
					text_record.setText("录制");
					text_record.setTextColor(Color.BLACK);
					
	                refreshByVideoNew(filePath,filePathImg);
	               
					// Resets the record clock so the next recording counts from zero.
					handler.sendEmptyMessage(MessageInfo.MSG_RECORDING_STOP);
				} else {
					if (!isRecording) {
						btnRecord.setBackgroundResource(R.drawable.record_stop);
						btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
						text_record.setText("录制中");
						text_record.setTextColor(Color.RED);
						isRecording = true;
						
						File dir = new File(Path.VIDEO_PATH);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						String filename = devName + "-"+ sdf.format(new Date());
						// No extension is added. refreshByVideoNew later sends both the .mp4 and
						// the .avi form of this path to the media scanner.
						filePath = dir.getAbsolutePath() + "/" + filename ;
						// Recording starts only if the player reports the stream as recordable and
						// StartRecording succeeds. Otherwise the button, label and flag go back to
						// the idle state and a failure toast shows.
						if (mLibVLC.isRecordable() && mLibVLC.StartRecording(filePath)) {
							recordStartTime = new Date().getTime();
						} else {
							isRecording = false;
							btnRecord.setBackgroundResource(R.drawable.sssp_lz);
							btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
							text_record.setText("录制");
							text_record.setTextColor(Color.BLACK);
							Toast.makeText(getApplicationContext(), "录像失败",
									Toast.LENGTH_SHORT).show();
						}
						
					}
					// Sent in both outcomes. The handler starts the clock only if isRecording is
					// still true, so a failed start shows no timer.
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
		int i = resolutionH - bigTitleRl.getLayoutParams().height- controlRl.getLayoutParams().height;
		android.view.ViewGroup.LayoutParams params = videoRl.getLayoutParams();
		// Portrait video area: fixed 250 dp high, full screen width.
		params.height = DensityUtils.dp2px(getApplicationContext(), 250);
		params.width = dm.widthPixels;
		videoRl.setLayoutParams(params);

		playSurface = (SurfaceView) findViewById(R.id.playSurface);
		mSurfaceHolder = playSurface.getHolder();
		mSurfaceHolder.addCallback(this);
		playSurface.setOnTouchListener(this);
		playSurface.setKeepScreenOn(true);
		playSurface.setOnClickListener(this);

		// The surface height is the screen height minus the title bar and control bar heights; for
		// example, 1920 - 150 - 200 gives 1570 px.
		android.view.ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
		params1.height = i;
		params1.width = dm.widthPixels;
		playSurface.setLayoutParams(params1);

		// onTouch feeds it every touch on the surface; only its onFling does any work.
		detector = new GestureDetector(this);
		
		sharedPrefs = this.getSharedPreferences("189qqy", 0);
		
	}

	private void initHandler() {
		// Created on the main thread during onCreate, so every message is handled on the main
		// looper, including those posted by worker threads and timers.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// MSG_RECORDING_STOP hides the record timer, cancels it and zeroes the counters, so
				// the next recording counts from 00:00:00.
				case MessageInfo.MSG_RECORDING_STOP:
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				// In full-screen, a tap only shows a hidden bar with a fade-in and restarts the 6
				// s auto-hide. In portrait, a tap toggles the bottom bar, fading it in or out over
				// one second.
				case oneCount:
					if (isFullScreen != null && isFullScreen) {
						if (fullscreenControlRl2.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
							showAnimation.setDuration(1000);
							fullscreenControlRl2.startAnimation(showAnimation);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
					}else{
						if (controlRl3.getVisibility() == View.GONE) {
							AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
							showAnimation.setDuration(1000);
							controlRl3.startAnimation(showAnimation);
							controlRl3.setVisibility(View.VISIBLE);
						}else{
							
							AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
							hideAnimation.setDuration(1000);
							controlRl3.startAnimation(hideAnimation);
							controlRl3.setVisibility(View.GONE);
						}
					}
					break;
				case MessageInfo.MSG_FRESH_SPEED:
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						long currDataflow = TrafficStats.getTotalRxBytes()+ TrafficStats.getTotalTxBytes();
						// Counts all device traffic since this screen was created; stop() reports
						// this total.
						totalDataflow = currDataflow - initDataflow;

						// MSG_FRESH_SPEED arrives about once per second, so the byte delta divided
						// by 1024 approximates KB/s. For example, 512000 bytes in one tick shows
						// "500KB/S". TrafficStats totals cover all traffic on the device, not just
						// this stream.
						speed = (currDataflow - lastDataflow) / 1024;

						lastDataflow = currDataflow;
						speedTv.setText(speed + "KB/S");
						speedTvFullscreen.setText(speed + "KB/S");
						StringBuffer dataflow = new StringBuffer("");
						// Picks the unit by size: under 1024 stays in bytes, under mb becomes KB,
						// anything larger becomes MB with two decimals. For example, 3145728 bytes
						// gives "3.00MB".
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024 && totalDataflow < mb) {
							float flow = (float) (totalDataflow / 1024);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}
					}else{
						StringBuffer dataflow = new StringBuffer("");
						if (totalDataflow < 1024) {
							dataflow.append(totalDataflow).append("B");
						} else if (totalDataflow >= 1024 && totalDataflow < mb) {
							float flow = (float) (totalDataflow / 1024);
							dataflow.append(df.format(flow)).append("KB");
						} else {
							float flow = (float) (totalDataflow / (mb * 1.0));
							dataflow.append(df.format(flow)).append("MB");
						}
						speedTv.setText("0KB/S");
						speedTvFullscreen.setText("0KB/S");
					}
					break;
				// Sent once, on the first video output. Both seek bar maxima are set to the media
				// length in ms, so progress values are times in ms.
				case MessageInfo.MSG_START_PLAY:
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						int length1 = (int) mLibVLC.getLength();
						play_progressbar.setMax(length1);
						play_progressbar.setProgress(0);
						
						play_progressbar2.setMax(length1);
						play_progressbar2.setProgress(0);

						showVideoTime(0, length1);
					}
					break;
				case MessageInfo.MSG_PLAY_END:
					// Waits on a worker thread so the main thread is not blocked during the delay.
					new Thread() {
						public void run() {
							try {
								Thread.sleep(3000);
								stop();
							} catch (Exception e) {
							}
						}
					}.start();
					break;
				// Sent on each position change. It updates both seek bars and both time labels to
				// the current time in ms, and clears isBuffering so seeking works again.
				case MessageInfo.MSG_PLAYING:
					isBuffering = false;
					if (mLibVLC != null && mLibVLC.isPlaying()) {
						try {
							int time = (int) mLibVLC.getTime();
							float pos = mLibVLC.getPosition();
							Log.i("TEST_LISE", "Position : " + pos + ", time : "
									+ time);
							int length = (int) mLibVLC.getLength();

							play_progressbar.setProgress(time);
							
							play_progressbar2.setProgress(time);
							
							showVideoTime(time, length);
						} catch (Exception e) {
						}
					}
					break;
				// The first tick comes after 1 s, then one every second. Each tick posts the
				// record-clock message, whose handling adds one second through getTimer.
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
						timer.schedule(timerTask, 1000, 1000);
					}
					break;
				// Replaces whatever text the overlay shows with the closing string.
				case MessageInfo.MSG_SHOWPROGRESS:
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				case MessageInfo.MSG_HIDEPROGRESS:
					hideProgressDialog();
					finish();
					break;
				case 5566:
					String timerText = getTimer();
					textRecordTimer.setText(timerText.trim());
					break;
					
				case MessageInfo.MSG_PIC_SUCCESS:
					AlphaAnimation hideAnimation = new AlphaAnimation(1.0f, 0.0f);
					hideAnimation.setDuration(1000);
					// Fades out whichever save overlay is showing. MSG_PIC_SUCCESS is sent 2 s
					// after a photo or recording is saved.
					if (imageLayout.getVisibility() == View.VISIBLE) {
						imageLayout.startAnimation(hideAnimation);
						imageLayout.setVisibility(View.GONE);
					}
					if (imageProserveFullscreen.getVisibility() == View.VISIBLE) {
						imageProserveFullscreen.startAnimation(hideAnimation);
						imageProserveFullscreen.setVisibility(View.GONE);
					}	
					if (videoProserveFullscreen.getVisibility() == View.VISIBLE) {
						videoProserveFullscreen.startAnimation(hideAnimation);
						videoProserveFullscreen.setVisibility(View.GONE);
					}	
					
					break;
				case MessageInfo.SURFACE_SIZE:
					changeSurfaceSize();
					break;
				// Sent on a player error. The overlay says the file cannot be played, and a worker
				// thread closes the screen 1.5 s later.
				case 119:
					showProgressDialog("不能播放该文件");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								stop();
							} catch (Exception e) {
							}
						}
					}.start();
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_V:
					overlayV.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_H:
					overlayH.setVisibility(View.GONE);
					break;
				// Shows the float percentage as converted to a string, for example 42.5%.
				case MessageInfo.MSG_SHOW_BUFFERING:
					showProgressDialog("数据缓冲中，" + buffering + "%");
					break;
				case MessageInfo.MSG_HIDE_BUFFERING:
					hideProgressDialog();
					break;
				case MessageInfo.MSG_TOAST_BUFFERING:
					Toast.makeText(AlarmVideoActivityNew.this, "数据缓冲中，请稍候退出",
							0).show();
					break;
				case MessageInfo.MSG_NOT_SUPPORT_PTZ:
					Toast.makeText(AlarmVideoActivityNew.this, "该设备不支持云台控制",
							0).show();
					break;
				case MessageInfo.MSG_ZOOM_IN:
					Toast.makeText(AlarmVideoActivityNew.this, "焦距放大中...",
					Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT:
					Toast.makeText(AlarmVideoActivityNew.this, "焦距缩小中...",
					Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_IN_LIMIT:
					Toast.makeText(AlarmVideoActivityNew.this, "已达最大焦距",
					Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_OUT_LIMIT:
					Toast.makeText(AlarmVideoActivityNew.this, "已达最小焦距",
					Toast.LENGTH_LONG);
					break;
				case MessageInfo.MSG_ZOOM_FAULT:
					Toast.makeText(AlarmVideoActivityNew.this, "操作失败",
					Toast.LENGTH_LONG);
					break;
				// Each tick, posted every 100 ms by videoProgress while progressFlag is set,
				// advances the bar by one. When the bar reaches its maximum, the loop stops and
				// the screen closes.
				case MessageInfo.MSG_VIDEO_PROGRESS:
					if(videoProgressBar.getProgress()< videoProgressBar.getMax()){
						videoProgressBar.setProgress(videoProgressBar.getProgress()+1);
					}else{
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				// Fires 6 s after closeFullscreenControlRl1 scheduled it. Cancelling timer1 here
				// makes the repeating timer act once. The bar fades out only in full-screen, only
				// while not speaking, and only if it is visible.
				case 3030:
					timer1.cancel();
					if(!isSpeak & isFullScreen != false
							&& fullscreenControlRl2.getVisibility() == View.VISIBLE){
						AlphaAnimation hideAnimation3 = new AlphaAnimation(1.0f, 0.0f);
						hideAnimation3.setDuration(1000);
						fullscreenControlRl2.startAnimation(hideAnimation3);
						fullscreenControlRl2.setVisibility(View.GONE);
					}
					break;
				// Same toggle as the pause buttons in onClick, except that the keep-screen-on flag
				// is left unchanged.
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
					}else{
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
				// arg1 is the angle in degrees from OrientationSensorListener. Strictly between
				// 225 and 315 means landscape; 316 to 359 or 1 to 44 means portrait. For example,
				// 270 requests landscape and sets sensor_flag false and isFullScreen true. The
				// exact boundaries, 0, and the unknown value -1 match no branch and change
				// nothing.
				case 888:
					int data = msg.arg1; 
					if(data > 45 && data < 135 || data > 135 && data < 225){
						// sideways or upside down: orientation left unchanged
					}else if(data > 225 && data < 315){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ;
						sensor_flag = false;
						isFullScreen=true;
					}else if(data > 315 && data < 360 || data>0 && data < 45 ){ 
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
						sensor_flag = true;
						isFullScreen=false;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Advances the clock by one second and formats it as zero-padded HH:MM:SS. Seconds carry into
	 * minutes at 59, minutes carry into hours at 60, and hours wrap at 24. For example, 00:00:59
	 * becomes 00:01:00 and 23:59:59 becomes 00:00:00.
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

		if (hour == 24) {
			hour = 0;
		}

		String sec;
		if (second < 10) {
			sec = "0" + second;
		} else {
			sec = "" + second;
		}

		String min;
		if (minute < 10) {
			min = "0" + minute;
		} else {
			min = "" + minute;
		}

		String hou;
		if (hour < 10) {
			hou = "0" + hour;
		} else {
			hou = "" + hour;
		}

		return hou + ":" + min + ":" + sec;
	}

	/**
	 * Fixing the surface buffer at the decoded video size lets the SurfaceView scale the picture
	 * to its own layout size.
	 */
	private void changeSurfaceSize() {
		// Reached only through SURFACE_SIZE, which is sent after both dimensions are set, so
		// neither is null here.
		mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		if (isFullScreen != null && !isFullScreen) {
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, int format,
			int width, int height) {

		// Logs which pixel format the surface received; it does not change behaviour.
		if (format == PixelFormat.RGBX_8888)
			Log.d(TAG, "Pixel format is RGBX_8888");
		else if (format == PixelFormat.RGB_565)
			Log.d(TAG, "Pixel format is RGB_565");
		else if (format == ImageFormat.YV12)
			Log.d(TAG, "Pixel format is YV12");
		else
			Log.d(TAG, "Pixel format is other/unknown");

		try {
			// Reattaches on every surface change and passes this activity as the IVideoPlayer that
			// receives setSurfaceSize. If attaching throws, for example because the player was
			// already released and is null, the screen closes.
			mLibVLC.attachSurface(holder.getSurface(), this);
		} catch (Exception e) {
			stop();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mLibVLC != null) {
			// Detaching stops the player from drawing into a surface that is being destroyed.
			mLibVLC.detachSurface();
		}
	}

	/**
	 * Shared pause state for the pause buttons, the play overlay and the double tap, so any of
	 * them can undo another's pause.
	 */
	private boolean isPause = false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stopVedio:
		case R.id.stopVedio2:
			// The time is read after pausing and stored in timeShift. Resuming plays, then seeks
			// back to that time, and keeps both seek bars in step.
			if (!isPause) {
				isPause = true;
				mLibVLC.pause();
				timeShift = (int) mLibVLC.getTime();
				playSurface.setKeepScreenOn(false);
				sp_play.setVisibility(View.VISIBLE);
				stopVedio.setBackgroundResource(R.drawable.control_right_press);
				stopVedio2.setBackgroundResource(R.drawable.control_right_press);
			}else{
				isPause = false;
				mLibVLC.play();
				playSurface.setKeepScreenOn(true);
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
		case R.id.playSurface:
			// Each tap starts its own thread; the first thread to wake reads and resets the count.
			// For taps at 0 ms and 300 ms, the first thread wakes at 500 ms, sees 2 and posts a
			// double tap; the second wakes at 800 ms, sees 0 and posts nothing. Three taps within
			// the window post nothing.
			clickCount++;
			// wait briefly to tell a single tap from a double tap
			new Thread(){
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (clickCount == 2) {
						handler.sendEmptyMessage(doubleCount);
					}else if(clickCount == 1){
						handler.sendEmptyMessage(oneCount);
					}
					clickCount = 0;
				};
			}.start();
			break;
		}

	}

	@Override
	public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// A zero width or height is ignored and the previous sizes stay in place. The resize is
		// sent through mHandler instead of being applied here.
		if (width * height == 0)
			return;
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: "
				+ mVideoWidth + "  mVideoVisibleHeight: " + mVideoVisibleHeight
				+ "   mVideoVisibleWidth: " + mVideoVisibleWidth);
		Message msg = mHandler.obtainMessage(MessageInfo.SURFACE_SIZE);
		mHandler.sendMessage(msg);
	}
	
	
	/**
	 * While progressFlag is set, posts MSG_VIDEO_PROGRESS every 100 ms. An interrupt during sleep
	 * ends the loop.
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
	
	boolean progressFlag = true;
	
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks only when the finger is released, not on every progress change. Because the
			// maximum was set to the media length, the progress is a time in ms. The seek is
			// skipped while buffering or after the player is released.
			if (!isBuffering && mLibVLC != null) {
				mLibVLC.setTime(seekBar.getProgress());
				showVideoTime(seekBar.getProgress(),
						(int) mLibVLC.getLength());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	private GestureDetector detector;
	long lastFlingTime = 0;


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

		// A one-finger fling seeks. Its horizontal distance becomes a percentage of the media
		// length, scaled so a swipe across the whole reference dimension moves about 33%. For
		// example, 540 px right on a 1080 px wide portrait screen gives 540 * 33 / 1080 = 16, so
		// silde moves forward 16% of the length. Flings under 30 px are ignored. In full-screen
		// the divisor is heightPixels instead of widthPixels.
		if (e1.getPointerCount() == 1) {

			float xDistance = e2.getX(0) - e1.getX(0);
			int xPercentTem = (int) Math.abs(xDistance);
			int wid = getResources().getDisplayMetrics().widthPixels;
			int hei = getResources().getDisplayMetrics().heightPixels;

			if (Math.abs(xDistance) < 30)
				return false;

			if (xDistance > 0) {
				if (isFullScreen != null && isFullScreen) {
					xPercentTem = xPercentTem * 33 / hei;
				}else{
					xPercentTem = xPercentTem * 33 / wid;
				}
				silde(xPercentTem);
			} else {
				if (isFullScreen != null && isFullScreen) {
					xPercentTem = -(xPercentTem * 33 / hei);
				}else{
					xPercentTem = -(xPercentTem * 33 / wid);
				}
				silde(xPercentTem);
			}
		} else {

			float zoomPercent = Math.abs(e1.getX(0) + e1.getY(0)
					- (e1.getX(1) + e1.getY(1)));
			float zoomPercentTem = Math.abs(e2.getX(0) + e2.getY(0)
					- (e2.getX(1) + e2.getY(1)));

		}
		// Returns false in every case, so the detector reports the fling as unhandled.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the surface goes to the detector, and its result becomes this listener's
		// return value.
		return detector.onTouchEvent(event);
	}
	
	/**
	 * Pauses, seeks by xPercent percent of the media length, updates the labels, then plays. For
	 * example, with a length of 600000 ms and a position of 60000 ms, xPercent -16 gives -96000;
	 * the sum is negative, so the seek goes to 0. Nothing happens while buffering or once the
	 * player is released.
	 */
	private void silde(int xPercent) {
		if (!isBuffering && mLibVLC != null) {
			mLibVLC.pause();
			Log.d("distance", xPercent + "");
			long timeVlc = mLibVLC.getLength();
			long timeAdd = xPercent * timeVlc / 100;
			if (mLibVLC.getTime() + timeAdd < 0) {
				mLibVLC.setTime(0);
			} else {
				mLibVLC.setTime(mLibVLC.getTime() + timeAdd);
			}
			showVideoTime((int) mLibVLC.getTime(), (int) mLibVLC.getLength());
			mLibVLC.play();
		}
	}
	
	/**
	 * Cancelling the previous timer keeps at most one hide pending, so the bar fades 6 s after the
	 * most recent show. The 3030 case cancels the timer again after its first run.
	 */
	@SuppressLint("HandlerLeak")
	private void closeFullscreenControlRl1(){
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
	 * Reporting runs off the UI thread; the release is posted to the UI thread, where every other
	 * player call runs. The overlay message (MSG_SHOWPROGRESS) is queued first and
	 * finish (MSG_HIDEPROGRESS) last, so the screen reads "closing" for the whole teardown. This
	 * can be reached several times (back, network loss, onStop, end of media, errors); a later call
	 * finds mLibVLC null and skips the release.
	 */
	private void stop() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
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
				StringBuffer script = new StringBuffer("updateDataflow('");
				script.append(did).append("',").append((endTime - startTime))
						.append(",").append(totalDataflow);
				script.append(")");
				StringBuffer sql = new StringBuffer();
				Date date = new Date();
				String id = UUID.randomUUID().toString();
				ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectionManager
						.getActiveNetworkInfo();
				NetworkInfo mobNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNetInfo = connectionManager
						.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// The row is written only when a mobile or Wi-Fi network is connected at that
				// moment. compareAndSet keeps later calls from adding a second row.
				if (((mobNetInfo != null && mobNetInfo.isConnected()) || (wifiNetInfo != null && wifiNetInfo.isConnected()))
						&& dataflowSaved.compareAndSet(false, true)) {
					// All values are quoted literals: a random UUID, the device id with single
					// quotes doubled so it stays inside its literal, the traffic total, the active
					// network's type number, and the current time in sdf2's pattern.
					sql.append("INSERT INTO ").append("data_flow ")
							.append("(id, deviceid, dataflow, nettype, createdtime) values (")
							.append("'" + id + "'")
							.append(",'" + String.valueOf(did).replace("'", "''") + "'")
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
	 * Decodes the saved PNG, scales it to a 138 x 80 thumbnail, and shows it in the portrait
	 * overlay or the full-screen preview. It then asks the media scanner to index the file so
	 * gallery apps list it. The dir parameter is the saved file itself.
	 */
	@SuppressLint("HandlerLeak")
	private void refreshPhotoInListView(final String filePath, File dir) {
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		Bitmap bm = Bitmap.createScaledBitmap(
				BitmapFactory.decodeFile(filePath), 138, 80,
				true);
		if (!isFullScreen) {
			btnEnterImageButton.setImageResource(R.drawable.enter_photo1);
			 
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageBitmap(bm);
			textProserve.setText("已将照片保存至相册中");
		
		}else{
            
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
	 * Shows a play icon in the overlay for the current mode and queues the fade-out for 2 s later.
	 * It asks the media scanner about both the .mp4 and the .avi path, because the recording was
	 * started without an extension.
	 */
	@SuppressWarnings("deprecation")
	private void refreshByVideoNew(final String fileVideo,final String filePathImg) {
		AlphaAnimation showAnimation = new AlphaAnimation(0.0f, 1.0f);
		showAnimation.setDuration(1000);
		if (!isFullScreen) {
			btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
			imageLayout.startAnimation(showAnimation);
			imageLayout.setVisibility(View.VISIBLE);
			imageProserve.setImageResource(R.drawable.play33);
			textProserve.setText("已将录像保存至相册中");
			
		}else{
			videoProserveFullscreen.startAnimation(showAnimation);
			videoProserveFullscreen.setVisibility(View.VISIBLE);
			videoProserveFullscreen.setImageResource(R.drawable.play33);
		}
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
			};
		}.start();
		
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(fileVideo+".mp4"));
        intent.setData(uri);
        sendBroadcast(intent);
        uri = Uri.fromFile(new File(fileVideo+".avi"));
        intent.setData(uri);
        sendBroadcast(intent);
	}
	
	/**
	 * An inner class, so it reads and writes the activity's fields directly. It turns player
	 * events, keyed by the "event" int in the message bundle, into messages for the main handler.
	 * The getOwner check returns early once the weakly held activity is gone.
	 */
	class VideoEventHandler extends WeakHandler<AlarmVideoActivityNew> {
		public VideoEventHandler(AlarmVideoActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmVideoActivityNew activity = getOwner();
			if (activity == null)
				return;
			Bundle b;

			switch (msg.getData().getInt("event")) {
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
				isPlaying = false;
				Log.i(TAG, "MediaPlayerEndReached");
				
				// The end event can repeat; only the first one queues the delayed close
				// (MSG_PLAY_END).
				endTimes ++;
				if (endTimes == 1) {
					// MSG_PLAY_END closes the screen 3 s after the end of media.
					handler.sendEmptyMessage(MessageInfo.MSG_PLAY_END);
				}
				break;
			case EventHandler.MediaPlayerVout:
				// While the media has not ended, each video output event hides the connecting
				// overlay, and the first one also posts MSG_START_PLAY.
				if (isPlaying){
					hideProgressDialog();
					playTimes++;
					if (playTimes == 1){
						handler.sendEmptyMessage(MessageInfo.MSG_START_PLAY);
					}
				}
				Log.i(TAG, "MediaPlayerVout");
				break;

			case EventHandler.MediaPlayerPositionChanged:
				Log.i(TAG, "MediaPlayerPositionChanged");
				// Posted on every position change so the seek bars follow playback.
				handler.sendEmptyMessage(MessageInfo.MSG_PLAYING);
				break;
			case EventHandler.MediaPlayerEncounteredError:
				Log.i(TAG, "MediaPlayerEncounteredError");
				handler.sendEmptyMessage(119);
				break;
			case EventHandler.MediaPlayerBuffering:
				b = msg.getData();
				buffering = b.getFloat("data");
				// Percentages strictly between 0 and 75 show the buffering overlay and block
				// seeking. Values of 75 or more hide it and allow seeking again. Exactly 0 changes
				// nothing. For example, 40.0 shows the overlay with 40.0%.
				if(buffering > 0 && buffering < 75){
					handler.sendEmptyMessage(MessageInfo.MSG_SHOW_BUFFERING);
					isBuffering = true;
				}else if(buffering >= 75){
					handler.sendEmptyMessage(MessageInfo.MSG_HIDE_BUFFERING);
					isBuffering = false;
				}
				break;
			case EventHandler.MediaPlayerRecordFinished:
				// recording finished: the saved file path is delivered in "data"
				b = msg.getData();
				
				// The event's data carries the recorded path and overwrites filePath. The stored
				// name is the part after the last slash, and the duration is recordEndTime minus
				// recordStartTime.
				filePath = b.getString("data");
				long recordTime = recordEndTime - recordStartTime;
				DbUtil.insertRecord(did,1,
						filePath.substring(filePath.lastIndexOf("/")+1),
						filePath,devName,TimeUtil.getTime(recordTime));
				break;
			default:
				Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData()
						.getInt("event")));
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts the device's orientation angle to the handler as message 888. It does this only while
	 * sensor_flag and the screen mode disagree, that is, while the last posture seen differs from
	 * the current layout. The full-screen button unregisters it and OrientationSensorListener2
	 * registers it again.
	 */
	class OrientationSensorListener implements SensorEventListener 
	{   
         
        public static final int ORIENTATION_UNKNOWN = -1;   
	    private Handler rotateHandler;   
	    private static final int _DATA_X = 0;
		private static final int _DATA_Y = 1;
		private static final int _DATA_Z = 2;

	    public OrientationSensorListener(Handler handler)   
	    {   
	        rotateHandler = handler;   
	    }   
	    public void onAccuracyChanged(Sensor sensor, int accuracy)   
	    {   
	    }   
	    public void onSensorChanged(SensorEvent event)   
	    {
	    	 if(sensor_flag != !isFullScreen){
	    	 float[] values = event.values;

               int orientation = ORIENTATION_UNKNOWN;
	    	  // Negated accelerometer axes. When the device lies nearly flat, the horizontal
	    	  // components are small, the check below fails, and -1 is posted.
	    	  float  X = -values[_DATA_X];
	    	  float  Y = -values[_DATA_Y];
	    	  float  Z = -values[_DATA_Z];
	    	       // With Z at 9.8, Z squared is about 96, so X squared plus Y squared must reach
	    	       // about 24 before an angle is computed.
	    	       float magnitude = X*X + Y*Y;
	    	       // Don't trust the angle if the magnitude is small compared to the z value
	    	       if (magnitude * 4 >= Z*Z) {
	    	          float OneEightyOverPi = 57.29577957855f;
	    	          // Converts the angle to degrees and rotates it so upright portrait comes out
	    	          // near 0. For example, with X = -9.8 and Y = 0, atan2 gives 180, 90 - 180 =
	    	          // -90, and normalizing gives 270, which the handler treats as landscape.
	    	          float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
	    	          orientation = 90 - Math.round(angle);
	    	          // normalize to 0 - 359 range
	    	          while (orientation >= 360) 
	    	          {
	    	             orientation -= 360;
	    	          }
	    	          while (orientation < 0) 
	    	          {
	    	             orientation += 360;
	    	          }
	    	       }
	    	       if (rotateHandler != null)
                   {   
	    	            // Sent to the handler given at construction, the activity's main handler,
	    	            // so the rotation request runs on the main thread.
	    	            rotateHandler.obtainMessage(888,orientation,0).sendToTarget();   
	    	      }   
	    		 }

	    	    
	    } 
	} 
	
	/**
	 * true when the last classified posture was portrait, false for landscape. The 888 case and
	 * OrientationSensorListener2 both write it.
	 */
	private boolean sensor_flag = true;

/**
 * Stays registered for the life of the activity. It computes the same angle, records in
 * sensor_flag whether the posture is landscape or portrait, and re-registers the rotating listener
 * whenever that posture matches the current layout. Other angles leave sensor_flag unchanged.
 */
class OrientationSensorListener2 implements SensorEventListener 
{   
     
    public static final int ORIENTATION_UNKNOWN = -1;   
    private static final int _DATA_X = 0;
	private static final int _DATA_Y = 1;
	private static final int _DATA_Z = 2;
    public void onAccuracyChanged(Sensor sensor, int accuracy)   
    {   
    }   
    public void onSensorChanged(SensorEvent event)   
    {
    	 	 float[] values = event.values;
           int orientation = ORIENTATION_UNKNOWN;
    	  float  X = -values[_DATA_X];
    	  float  Y = -values[_DATA_Y];
    	  float  Z = -values[_DATA_Z];
    	       float magnitude = X*X + Y*Y;
    	       // Don't trust the angle if the magnitude is small compared to the z value
    	       if (magnitude * 4 >= Z*Z) {
    	          float OneEightyOverPi = 57.29577957855f;
    	          float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
    	          orientation = 90 - Math.round(angle);
    	          // normalize to 0 - 359 range
    	          while (orientation >= 360) 
    	          {
    	             orientation -= 360;
    	          }
    	          while (orientation < 0) 
    	          {
    	             orientation += 360;
    	          }
    	       }

    	        if(orientation > 225 && orientation < 315){
 	        	  sensor_flag = false;
 	          }else if(orientation > 315 && orientation < 360 || orientation>0 && orientation < 45 ){ 
 	        	  sensor_flag = true;
 	          }
    	        
    	        // re-enable the rotating listener once the device matches the current screen mode
    	        if( !isFullScreen == sensor_flag){
    	    	    	 sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

    	        }
   
    } 
} 

	/**
	 * The main-thread handler built in initHandler. Every worker thread, timer and player event
	 * reaches the views through it.
	 */
	private Handler handler;

	/**
	 * Both listeners use the default accelerometer at UI rate. The first listener receives the
	 * handler here, so initHandler must have run already.
	 */
	private void initFull() {
		sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener = new OrientationSensorListener(handler);   
		sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

		sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		listener1 = new OrientationSensorListener2();
		sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);

	}
	
	/**
	 * Sizes the buffer with the platform minimum for 8 kHz mono 16-bit PCM and creates a streaming
	 * AudioTrack on the music stream. PCMAudioTrack.init calls it.
	 */
	public void createAudioTrack()
	{
		this.playBufSize = AudioTrack.getMinBufferSize(this.sampleRate,
				this.channelConfiguration, this.EncodingBitRate);
		this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				this.sampleRate, this.channelConfiguration,
				this.EncodingBitRate, this.playBufSize, AudioTrack.MODE_STREAM);
	}

	
	/**
	 * Plays a file of encoded audio. init opens the file, creates the track and allocates the read
	 * buffer, so it must come before start. run reads playBufSize bytes at a time, decodes them
	 * with SIPCodecPCMU and writes the samples until a read returns no data, then stops the track
	 * and closes the file.
	 */
	class PCMAudioTrack extends  Thread{

		File file;
		FileInputStream in;
		protected byte[] m_out_bytes;
		public void init(String filepath)
		{
			try
			{
					file=new File(filepath);
	
				// Creates the file if it does not exist, so the stream opens even for a new path
				// and playback ends on the first empty read.
				file.createNewFile();

				in = new FileInputStream(file);    //创建文件输入流
				
				m_keep_running=true;

				createAudioTrack();
				
				m_out_bytes = new byte[playBufSize]; 
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Clearing m_keep_running ends run's loop after the current pass. The one-second sleep
		 * runs on the calling thread.
		 */
		public void free()
		{
			m_keep_running = false;
			try
			{
				Thread.sleep(1000);
			} catch (InterruptedException e)
			{
				Log.d("sleep exceptions...\n","");
			}
		}
		
		
		public void run() 
		{
			
			audioTrack.play();
			// One short per input byte, matching the length of m_out_bytes.
			short[] shortArray = new short[playBufSize];  
			while (m_keep_running)
			{

				try {
					int flag = in.read(m_out_bytes);

					if(flag > 0){
						// decode u-law bytes to PCM before playback
						byte[] bytes_pkg = m_out_bytes.clone();
						SIPCodecPCMU codecPCMU=new SIPCodecPCMU();
						codecPCMU.codecToPcm(bytes_pkg,shortArray);
						Log.i(TAG, "ulaw to pcm:"+bytes_pkg.length+":"+shortArray.length);
						byte[] bytes_codec = BufferUtils.shortsToBytes(shortArray);
						audioTrack.write(bytes_codec, 0, bytes_codec.length);

					}else{
						free();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			audioTrack.stop();
			audioTrack=null;
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			
		}
	}
	
	/**
	 * Current time in whole seconds since the epoch.
	 */
	public long getCurrentSec(){
		long time = System.currentTimeMillis()/1000;
		return time;
	}
	
	/**
	 * Writes the same position and length to both the portrait and the full-screen labels.
	 */
	private void showVideoTime(int t, int l) {
		progress_left.setText(millisToString(t));
		progress_right.setText(millisToString(l));
		
		progress_left2.setText(millisToString(t));
		progress_right2.setText(millisToString(l));
	}
	
	/**
	 * Formats milliseconds as HH:MM:SS; the hours field is not limited to two digits. For example,
	 * 3725000 ms is 3725 s: 5 s remain, and 62 min become 2 min and 1 h, giving "01:02:05".
	 * -3725000 gives "-01:02:05". Locale.US keeps the digits ASCII.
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

		String time;
		DecimalFormat format = (DecimalFormat) NumberFormat
				.getInstance(Locale.US);
		format.applyPattern("00");
		time = (negative ? "-" : "") + format.format(hours) + ":"
				+ format.format(min) + ":" + format.format(sec);

		return time;
	}
	
	/**
	 * Static, so it reaches the activity only through getOwner and holds no implicit outer
	 * reference that would keep the activity alive.
	 */
	private static class VideoPlayerHandler extends WeakHandler<AlarmVideoActivityNew> {
		public VideoPlayerHandler(AlarmVideoActivityNew owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			AlarmVideoActivityNew activity = getOwner();
			if (activity == null) // WeakReference could be GC'ed early
				return;

			switch (msg.what) {
			case MessageInfo.SURFACE_SIZE:
				activity.changeSurfaceSize();
				break;
			}
		}
	}
}
