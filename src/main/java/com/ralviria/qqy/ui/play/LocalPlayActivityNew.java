/*
 * Plays one local video file through LibVLC on a SurfaceView and lets the user pause, seek, take
 * snapshots, record clips, mute, and switch between a portrait layout and a full-screen layout.
 * The lifecycle drives the player: onStart gets the LibVLC instance and turns the intent's file
 * path into pathUri, onResume reads and plays that URI from the saved position, onPause saves the
 * position and pauses, and onStop calls stop(), which releases the player and finishes the
 * activity. VideoEventHandler receives player events and turns most of them into message codes for
 * the main-thread handler. That handler also serves the tap thread, the timers, the tilt listener
 * and the one-second traffic thread, so view changes are made on the UI thread. Snapshots and
 * finished recordings are stored as rows through DbUtil, and flags such as isFullScreen, isPause,
 * isRecording and timeShift are shared by all of these paths.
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

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

/**
 * 本地视频播放Activity
 */
public class LocalPlayActivityNew extends BasicActivity implements SurfaceHolder.Callback, OnClickListener, IVideoPlayer, OnGestureListener, OnTouchListener {

    private static final String TAG = LocalPlayActivityNew.class.getCanonicalName();

    /**
     * Message code that the recording timer posts once a second; the handler answers by advancing
     * the clock in getTimer and showing the result in textRecordTimer.
     */
    private static final int PHOTO_WITH_DATA = 5566;

    private static final String     AUDIO_RECORDER_TEMP_FILE     = "record_temp.raw";
    private static final String     AUDIO_RECORDER_FOLDER        = "AudioRecorder";
    private static int              sampleRate                   = 8000;
    private static int              channelConfiguration         = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int        bitsPerSample                = 16;
    private static final int        numChannels                  = 1;
    private static int              EncodingBitRate              = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Message codes for a single tap and a double tap on the video, sent by the thread that
     * onClick starts for playSurface. oneCount toggles the control bars and doubleCount toggles
     * pause.
     */
    public static final int         oneCount                     = 11;
    public static final int         doubleCount                  = 22;
    /**
     * Path of the frame captured when a recording is stopped. The record-finished event stores it
     * as the row's thumbnail, and refreshByVideoNew decodes it to show the preview.
     */
    private String                  recordWithPhotofilePath      = "";
    // 录像结束后是否写入录像记录
    private boolean                 insertRecordFlag             = false;
    PCMAudioTrack                   m_player                     = null;
    private AudioRecord             audioRecord                  = null;
    private AudioTrack              audioTrack                   = null;
    private int                     playBufSize                  = 0;
    private int                     recBufSize                   = 0;
    private Thread                  recordingThread              = null;
    private boolean                 m_keep_running;

    // 存储图片时的时间格式化
    private SimpleDateFormat        sdf                          = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Timestamp pattern with a space and colons, used by stop() for the createdtime value of its
     * data-flow text.
     */
    private SimpleDateFormat        sdf2                         = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 播放视频参数
    private String                  mVideoTitle;
    /**
     * Copy of the title. It starts snapshot and recording file names, and the record-finished
     * event stores it as the recording row's name.
     */
    private String                  mVideoTitleNew;

    /**
     * Number of taps on playSurface inside the current 500 ms window. The thread started by the
     * first tap reads it to tell a single tap from a double tap, then sets it back to 0.
     */
    public int                      clickCount                   = 0;
    public long                     lastClickTime                = -1;
    public long                     secondClickTime              = -1;

    /**
     * Device id from the intent. Both DbUtil.insertRecord calls store it, and stop() puts it in
     * its data-flow report.
     */
    private String                  did;
    private String                  devName;

    private boolean                 isSpeak                      = false;                                  // 对讲状态
    /**
     * Cleared by the end-of-media event. While it is true, video-output events hide the overlay
     * and count playTimes.
     */
    private boolean                 isPlaying                    = true;
    /**
     * True while a mute button has set the music stream to 0. Both mute buttons use it to choose a
     * direction, and onStop restores mVolume while it is set.
     */
    private boolean                 isMute                       = false;
    /**
     * Boxed Boolean, so some checks also test it for null. The full-screen buttons, message 888
     * and a landscape start in onCreate set it. It selects which control bars, thumbnail overlays,
     * event codes and fling scale are used, and onConfigurationChanged reads it to pick the
     * layout.
     */
    private Boolean                 isFullScreen                 = false;
    /**
     * True from the record click until the stop click, and reset if starting fails. While it is
     * set, the back key, back button and network loss ask for confirmation through alert instead
     * of closing at once.
     */
    private boolean                 isRecording                  = false;

    /**
     * Holds the music volume read just before muting; unmuting and onStop write it back.
     */
    private Integer                 mVolume                      = 0;                                      // 默认音量


    private boolean                 changeQuality                = false;
    private Integer                 playUrlType                  = 0;
    private float                   buffering                    = 0;                                      // 缓冲百分比
    /**
     * Set while a buffering event reports a percentage between 0 and 75, and cleared by the next
     * low or high buffering event or by MSG_PLAYING. Seek-bar releases and fling seeks are ignored
     * while it is set.
     */
    private boolean                 isBuffering                  = false;
    /**
     * Wall-clock milliseconds when onCreate ran; stop() reports the time elapsed since then as the
     * viewing time.
     */
    private long                    startTime                    = 0;
    private Thread                  updateTimeThread             = null;
    private boolean                 updateTimeThreadFlag         = false;
    /**
     * Bytes in one megabyte, the point from which traffic is formatted in MB instead of KB.
     */
    private long                    mb                           = 1024 * 1024;
    DecimalFormat                   df                           = new DecimalFormat("##0.00");
    private long                    speed                        = 0;
    private long                    speedCount                   = 0;
    /**
     * Received plus sent bytes of the whole device when this activity object was built;
     * totalDataflow is counted from this value.
     */
    private long                    initDataflow                 = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    /**
     * Byte total at the previous MSG_FRESH_SPEED tick while playing; the difference to the current
     * total gives the speed shown.
     */
    private long                    lastDataflow                 = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
    /**
     * Bytes of device traffic since the activity was built, refreshed on each MSG_FRESH_SPEED tick
     * while playing and reported by stop().
     */
    private double                  totalDataflow                = 0;
    /**
     * Millisecond timestamp of a successful StartRecording. The record-finished event subtracts it
     * from recordEndTime to get the stored length.
     */
    private long                    recordStartTime              = 0;
    /**
     * Set by the stop click of the record button. It is read later, when the record-finished event
     * writes the row.
     */
    private long                    recordEndTime                = 0;
    /**
     * Playback position in milliseconds. onPause, the pause buttons and a double tap save it;
     * resuming passes it to setTime and moves both seek bars to it.
     */
    private int                     timeShift                    = 0;
    /**
     * Pause state toggled by the pause buttons and by a double tap; this flag, not the player,
     * decides whether the next toggle pauses or resumes.
     */
    private boolean                 isPause                      = false;
    /**
     * Counts end-of-media events, so only the first one schedules the delayed close.
     */
    private int                     endTimes;
    /**
     * Counts video-output events, so only the first one sends MSG_START_PLAY to set up the seek
     * bars.
     */
    private int                     playTimes;
    private int                     limitTime;
    private String                  terminalFactory;

    /**
     * Main-thread handler created in initHandler. The tap thread, the traffic thread, the timers,
     * the tilt listener and VideoEventHandler post their message codes to it.
     */
    private Handler                 handler;
    /**
     * Created with the activity, on the main thread. setSurfaceSize posts SURFACE_SIZE to it, so
     * the holder is resized on that thread.
     */
    private final Handler           mHandler                     = new VideoPlayerHandler(this);
    /**
     * Added to LibVLC's EventHandler in onStart and removed in stop() before the player is
     * destroyed.
     */
    private final VideoEventHandler mEventHandler                = new VideoEventHandler(this);

    // 播放组件
    private SurfaceView             playSurface;
    private SurfaceHolder           mSurfaceHolder;
    /**
     * Assigned in onStart and set to null by stop() after destroy. Most uses either check it for
     * null or catch the exception.
     */
    private LibVLC                  mLibVLC;

    /**
     * Thumbnail overlay shown in portrait after a snapshot or a recording. imageProserveFullscreen
     * and videoProserveFullscreen play the same role in full screen, and MSG_PIC_SUCCESS fades
     * them out again.
     */
    private RelativeLayout          imageLayout;
    private ImageView               imageProserve;
    private TextView                textProserve;
    private ImageView               btnEnterImageButton;
    private ImageView               imageProserveFullscreen;
    private ImageView               videoProserveFullscreen;

    /**
     * Control bars used only in full screen. closeFullscreenControlRl1 starts timer1, whose
     * message 3030 hides them 6 s after they appear.
     */
    private RelativeLayout          fullscreenControlRl1, fullscreenControlRl2;
    // 控制面板
    private RelativeLayout          controlRl, controlRl3;
    // 大标题
    private TextView                bigTitleTv;
    // 大标题栏
    private RelativeLayout          bigTitleRl;
    private RelativeLayout          camera_rl;
    private RelativeLayout          overlayH, overlayV;
    /**
     * Speed labels for portrait and full screen; MSG_FRESH_SPEED writes the same text into both.
     */
    private TextView                speedTv;
    private TextView                speedTvFullscreen;
    /**
     * Recording clock panel and its text. MSG_RECORDING shows them and MSG_RECORDING_STOP hides
     * them.
     */
    private LinearLayout            recordTimerRl6;
    private TextView                textRecordTimer;

    // 本地进度条
    private TextView                progress_left, progress_right;
    /**
     * Portrait seek bar; play_progressbar2 is its full-screen twin. Both are kept at the same
     * progress, measured in milliseconds.
     */
    private SeekBar                 play_progressbar;
    private ImageButton             stopVedio;
    // 本地进度条
    private TextView                progress_left2, progress_right2;
    private SeekBar                 play_progressbar2;
    private ImageButton             stopVedio2;
    //菊花转圈
    private ProgressBar             videoProgressBar;
    /**
     * Play button shown over the video while paused. Clicking it resumes playback without seeking.
     */
    private ImageButton             sp_play;

    // 流媒体信息
    private String                  pathUri;
    /**
     * Starts as the intent's filepath extra, which onStart turns into pathUri. The record click
     * then replaces it with the new recording's path, and the record-finished event with the path
     * LibVLC reports.
     */
    private String                  filePath;

    // 视频分辨率
    private Integer                 mVideoHeight;
    /**
     * Video size filled by setSurfaceSize. The width and height are also passed to takeSnapShot
     * for snapshots and recording thumbnails.
     */
    private Integer                 mVideoWidth;
    private Integer                 mVideoVisibleHeight;
    private Integer                 mVideoVisibleWidth;

    private ImageButton             btnBck;                                                                // 返回键
    private ImageButton             btnPhoto, btnPhotoFullscreen;                                          // 拍照键
    private ImageButton             btnRecord, btnRecordFullscreen;                                        // 录像键
    private ImageButton             btnBackFullscreen;
    private ImageView               btnVolume, volumeFullscreen;

    /**
     * In-layout panel used as a progress dialog by showProgressDialog and hideProgressDialog, for
     * buffering and closing messages.
     */
    private LinearLayout            rl_progress;
    private TextView                txt_progress;
    private CustomProgress          mCustomProgress;
    private ProgressDialog          mProgressDialog;

    private TextView                text_record;                                                           // 录像字段

    private Integer                 stunPort;
    /**
     * Recording clock fields advanced by getTimer and zeroed by MSG_RECORDING_STOP.
     */
    private int                     minute, second, hour;
    /**
     * timer ticks the recording clock once a second; MSG_RECORDING_STOP and onDestroy cancel it.
     * timer1 hides the full-screen bars 6 s after they are shown.
     */
    private Timer                   timer, timer1;
    private TimerTask               timerTask, timerTask1;

    private String                  publicIpAddress;
    private Integer                 publicPort;
    private String                  subStunIp;
    private Socket                  socket;
    private Integer                 subStunPort;
    private RelativeLayout          videoRl;
    /**
     * Connectivity receiver created and registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver       receiver;
    long lastFlingTime = 0;

    /**
     * Toggles full screen. Its image is switched between the zoom icon and the full-screen icon
     * when the layout changes.
     */
    private ImageView nomalScreBtn;
    private ImageView btnSpeedUp;
    private ImageView closeSpeed;

    private RelativeLayout speedyUpRl;
    /**
     * Confirmation dialog built in onCreate. The back key, the back button and the network
     * receiver show it while a recording is running, and its positive button calls stop().
     */
    AlertDialog alert;
    AlertDialog.Builder builder;

    private SharedPreferences sharedPrefs;
    /**
     * sm and listener send the device angle as message 888, which rotates the screen. sm1 and
     * listener1 stay registered until onDestroy and re-register listener after a full-screen
     * button has removed it.
     */
    private SensorManager sm;
    private Sensor sensor;
    private SensorManager sm1;
    private Sensor sensor1;
    private OrientationSensorListener listener;
    private OrientationSensorListener2 listener1;
    /**
     * True when the device was last seen held upright (315 to 45 degrees), false when held
     * sideways (225 to 315 degrees). Both listeners and message 888 compare it with !isFullScreen.
     */
    private boolean sensor_flag = true;


    /**
     * Registers two listeners on the default accelerometer at UI rate. listener gets handler, so
     * handler must already exist when this runs; otherwise its messages are silently dropped.
     * listener1 needs no handler and only updates sensor_flag and re-registers listener. Both are
     * removed in onDestroy.
     */
    private void initFull(){
        // 定义传感器管理者
        sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获取默认的传感器，参数为加速度传感器的类型--Sensor.TYPE_ACCELEROMETER
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 实例化事件监听器
        listener = new OrientationSensorListener(handler);
        // 注册事件监听器
        // 参数为事件监听器，传感器以及延迟类型
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        sm1 = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // 获取默认的传感器，参数为加速度传感器的类型--Sensor.TYPE_ACCELEROMETER
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 实例化事件监听器
        listener1 = new OrientationSensorListener2();
        // 注册事件监听器
        // 参数为事件监听器，传感器以及延迟类型
        sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localplaynew);
        // Reports entry to this page under a fixed code. The calls that follow must keep their
        // order: getValue fills mVideoTitle, which initComponents puts in the title. initHandler
        // creates handler before initFull passes it to the tilt listener and before initComponents
        // starts the traffic thread that posts to it. initComponents sets up mSurfaceHolder and
        // the views used further down.
        UbapAgent.enterPage("P14");
        
        // 音量
        getVolume();

        // 参数
        getValue();

        // 初始化Handler
        initHandler();

        // 加速度感应
        initFull();

        // 控件初始化
        initComponents();

        // Viewing time is measured from here; stop() reports the difference as part of the
        // data-flow text.
        startTime = new Date().getTime();

        // Built once and reused: the back key, the back button and the connectivity receiver show
        // the same dialog while recording.
        builder = new AlertDialog.Builder(this);
        builder.setMessage("正在录像中，是否继续退出?").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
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

        // alert already exists at this point, which onReceive needs because it may call
        // alert.show() as soon as the receiver is registered below.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 监听网络连接，包括wifi和移动数据的打开和关闭,以及连接上可用的连接都会接到监听
                ConnectivityManager mCm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                android.net.NetworkInfo GPRSNetWorkInfo = mCm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                android.net.NetworkInfo WIFINetWorkInfo = mCm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Reacts only when neither mobile nor Wi-Fi is connected. While recording it asks
                // first; otherwise it closes the screen. The state held at registration (the sticky
                // broadcast) is ignored: a local file opens without a network.
                if (isInitialStickyBroadcast() || (GPRSNetWorkInfo != null && GPRSNetWorkInfo.isConnected()) || WIFINetWorkInfo.isConnected()) {
                } else {
                    if (isRecording) {
                        alert.show();
                    } else {
                        stop();
                    }
                    // Shown in both branches, whether the screen closes at once or asks first.
                    Toast.makeText(context, "网络连接异常,请检查网络", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Registered only after receiver is assigned, because this helper passes the field to the
        // platform call.
        registerReceiver();
        // Asks the surface for 32-bit RGBX pixels; surfaceChanged logs the format actually
        // granted.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888, info);

        // When the activity starts in landscape, applies the same full-screen layout that
        // onConfigurationChanged uses. A portrait start needs nothing here, because initComponents
        // already set the portrait sizes.
        if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            isFullScreen = true;
            nomalScreBtn.setImageResource(R.drawable.quanpin1);
            controlRl3.setVisibility(View.GONE);
            bigTitleRl.setVisibility(View.GONE);
            fullscreenControlRl1.setVisibility(View.VISIBLE);
            fullscreenControlRl2.setVisibility(View.VISIBLE);
            // Starts timer1, so the full-screen bars just made visible hide again after 6 s unless
            // a tap shows them anew.
            closeFullscreenControlRl1();

            DisplayMetrics dm=new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Margins are cleared and the size set to the display metrics, so the video area
            // covers the whole landscape display.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
            params1.topMargin=0;
            params1.bottomMargin=0;
            params1.leftMargin=0;
            params1.rightMargin=0;
            params1.height = dm.heightPixels;
            params1.width = dm.widthPixels;
            videoRl.setLayoutParams(params1);
            // 播放窗口大小
            ViewGroup.LayoutParams params = playSurface.getLayoutParams();
            params.height = dm.heightPixels;
            params.width = dm.widthPixels;
            playSurface.setLayoutParams(params);

            sharedPrefs = getSharedPreferences("189qqy", MODE_PRIVATE);
        }
    }

    /**
     * Same rule as the title-bar back button: while a recording runs, the dialog asks first;
     * otherwise stop() shows the closing overlay and finishes the activity.
     */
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
        // 创建实例
        try {
            // Util supplies the LibVLC instance. If getLibVlcInstance throws, the method returns
            // before any event handler is added and mLibVLC keeps its previous value, null on a
            // first start. onPause and onResume then do nothing.
            mLibVLC = Util.getLibVlcInstance();

            mLibVLC.setIomx(false);

        } catch (LibVlcException e) {
            Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
            e.printStackTrace();
            return;
        }

        // 事件监听
        EventHandler em = EventHandler.getInstance();
        // From here on, player events reach mEventHandler; stop() removes it before destroying the
        // player.
        em.addHandler(mEventHandler);

        // 播放
        if (mLibVLC != null) {
            try {
                // Only converts the path. Playback starts in onResume, which follows onStart. If
                // the conversion throws, pathUri stays unset and the error is only logged.
                pathUri = LibVLC.nativeToURI(filePath);
            } catch (Exception e) {
                Log.i(TAG, e.toString());

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停AV
        if (mLibVLC != null) {
            try {
                // The position is read while still playing and kept in timeShift; onResume seeks
                // back to it after reopening the media. Keep-screen-on is turned off while paused.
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
        // Skipped while mLibVLC is null, that is when onStart failed or after stop(). Any
        // exception during reopening is swallowed.
        if (mLibVLC != null) {
            try {
                // Reopens pathUri and plays, then seeks to the position saved in onPause
                // (readMedia starts the file from the beginning).
                play_progressbar.setProgress(timeShift);
                play_progressbar2.setProgress(timeShift);
                // 恢复AV

                mLibVLC.readMedia(pathUri, false, null, null, true);
                mLibVLC.play();
                mLibVLC.setTime(timeShift);

                playSurface.setKeepScreenOn(true);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button or message 888 has already set isFullScreen when the rotation was requested,
        // so this flag, not newConfig, picks the layout to apply.
        if(!isFullScreen){
            //横向屏变为竖向屏
            nomalScreBtn.setImageResource(R.drawable.sssp_zoom);

            bigTitleRl.setVisibility(View.VISIBLE);
            controlRl3.setVisibility(View.VISIBLE);

            fullscreenControlRl1.setVisibility(View.GONE);
            fullscreenControlRl2.setVisibility(View.GONE);

            // Stops the auto-hide countdown of the full-screen bars, which are now hidden anyway.
            // timer1 was created by closeFullscreenControlRl1 when the full-screen layout was
            // applied.
            timer1.cancel();

            DisplayMetrics dm=new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            int resolutionH = dm.heightPixels;
            int heightPAd = resolutionH-bigTitleRl.getLayoutParams().height-controlRl.getLayoutParams().height;

            ViewGroup.LayoutParams params = videoRl.getLayoutParams();
            // Portrait video area: a fixed 250 dp high and the full display width, the same as in
            // initComponents.
            params.height= DensityUtils.dp2px(getApplicationContext(), 250);
            params.width = dm.widthPixels;
            videoRl.setLayoutParams(params);
        }else{
            //竖向屏变为横向屏
            try {
                // Same full-screen layout as the landscape branch of onCreate. Any exception is
                // swallowed, leaving the layout partly applied.
                nomalScreBtn.setImageResource(R.drawable.quanpin1);

                controlRl3.setVisibility(View.GONE);
                bigTitleRl.setVisibility(View.GONE);

                fullscreenControlRl1.setVisibility(View.VISIBLE);
                fullscreenControlRl2.setVisibility(View.VISIBLE);

                closeFullscreenControlRl1();

                DisplayMetrics dm=new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl.getLayoutParams();
                params1.topMargin=0;
                params1.bottomMargin=0;
                params1.leftMargin=0;
                params1.rightMargin=0;
                params1.height = dm.heightPixels;
                params1.width = dm.widthPixels;
                videoRl.setLayoutParams(params1);

                // 播放窗口大小
                ViewGroup.LayoutParams params = playSurface.getLayoutParams();
                params.height = dm.heightPixels;
                params.width = dm.widthPixels;
                playSurface.setLayoutParams(params);

                sharedPrefs = getSharedPreferences("189qqy", MODE_PRIVATE);

            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate set up: the network receiver, both accelerometer listeners, the
        // recording timer and the traffic thread.
        unregisterReceiver();
        sm1.unregisterListener(listener1);
        sm.unregisterListener(listener);
        if (timer != null) {
            timer.cancel();
        }
        try {
            // 更新
            updateTimeThreadFlag = false;
            if (updateTimeThread != null) {
                // interrupt ends the thread's one-second sleep early; with the flag already
                // cleared, the loop then exits.
                updateTimeThread.interrupt();
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStop() {
        // The mute buttons changed the device-wide music stream, so the level saved before muting
        // is restored when leaving.
        if (isMute) {
            setVolume(mVolume);
        }
        // Leaving the foreground ends the session: stop() releases the player and finishes the
        // activity, so the screen is not resumed later.
        stop();
        super.onStop();
    }

    private void registerReceiver() {
        // 动态注册广播接收器
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // Any connectivity change, including the sticky state delivered at registration, reaches
        // onReceive.
        registerReceiver(receiver, filter);
    }

    // 取消网络监听广播
    private void unregisterReceiver() {
        unregisterReceiver(receiver);
    }

    /**
     * Touches views, so it must run on the UI thread; background code shows it through handler
     * messages instead.
     */
    public void showProgressDialog(String msg) {
        rl_progress.setVisibility(View.VISIBLE);
        txt_progress.setText(msg);
    }

    private void hideProgressDialog() {
        rl_progress.setVisibility(View.GONE);
    }

    private int getVolume() {
        // 获取声音管理者
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream volume into mVolume. The mute buttons call it just before setting
        // the volume to 0.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return mVolume;
    }

    private void setVolume(int volume) {
        // 获取声音管理者
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream; flag 0 changes it without showing the system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Reads the intent extras. filepath names the file to play; videoTitle is the on-screen title
     * and the prefix of saved file names; did and devName go into stored rows.
     */
    @SuppressLint("NewApi")
    private void getValue() {
        mVideoTitle = getIntent().getStringExtra("videoTitle");
        filePath = getIntent().getStringExtra("filepath");
        did = getIntent().getStringExtra("did");
        devName = getIntent().getStringExtra("devName");
        mVideoTitleNew = mVideoTitle;
    }

    private void initComponents() {

        rl_progress = (LinearLayout) findViewById(R.id.rl_progress);
        txt_progress = (TextView) findViewById(R.id.txt_progress);

        // 布局
        bigTitleRl = (RelativeLayout) findViewById(R.id.big_title_rl);
        bigTitleTv = (TextView) findViewById(R.id.big_title_tv);
        // mVideoTitle comes from getValue, which onCreate runs before this method.
        bigTitleTv.setText(mVideoTitle);
        bigTitleTv.setTextSize(20);
        bigTitleTv.setVisibility(View.VISIBLE);
        bigTitleRl.setVisibility(View.VISIBLE);

        btnBck = (ImageButton) findViewById(R.id.btn_bck);
        // Same behaviour as onBackPressed: confirm while recording, otherwise close through
        // stop().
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
        // Setting a listener makes the panel clickable, so taps on it are consumed here and do
        // nothing.
        camera_rl.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        videoProgressBar = (ProgressBar) findViewById(R.id.video_progress);
        sp_play = (ImageButton) findViewById(R.id.sp_play);
        // Resumes only if LibVLC reports it is not playing, and clears isPause so the next toggle
        // pauses again. An exception, for example after stop() set mLibVLC to null, is swallowed.
        sp_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!mLibVLC.isPlaying()) {
                        isPause = false;
                        mLibVLC.play();
                        sp_play.setVisibility(View.GONE);
                        stopVedio.setBackgroundResource(R.drawable.btn_pause_press);
                        stopVedio2.setBackgroundResource(R.drawable.btn_pause_press);
                    }
                } catch (Exception e) {
                }
            }
        });

        //录制时间
        recordTimerRl6 = (LinearLayout) findViewById(R.id.record_timer_rl6);
        textRecordTimer = (TextView) findViewById(R.id.text_timer);

        btnVolume = (ImageView) findViewById(R.id.volume);
        volumeFullscreen = (ImageView) findViewById(R.id.volume_fullscreen);
        // Muting first reads the current volume into mVolume and then sets the stream to 0, so
        // unmuting and onStop restore the level the user had. Both mute buttons share isMute and
        // switch both icons together.
        btnVolume.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMute == false) {
                    UbapAgent.triggerEvent("E1403");
                    getVolume();
                    setVolume(0);
                    isMute = true;
                    Toast.makeText(LocalPlayActivityNew.this, "已静音", Toast.LENGTH_SHORT).show();
                    btnVolume.setBackgroundResource(R.drawable.no_sound);
                    volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
                } else {
                    isMute = false;
                    setVolume(mVolume);
                    Toast.makeText(LocalPlayActivityNew.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
                    volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
                    btnVolume.setBackgroundResource(R.drawable.sssp_sound);
                }
            }
        });

        //全屏
        nomalScreBtn = (ImageView) findViewById(R.id.nomal_scre);
        // The tilt listener is unregistered first, so the sensor cannot rotate straight back
        // against the chosen mode. OrientationSensorListener2 registers it again once the device
        // is held in the orientation of the new mode. isFullScreen is set before the request
        // because onConfigurationChanged reads it.
        View.OnClickListener fullScreListener=new OnClickListener() {
            @Override
            public void onClick(View view) {
                sm.unregisterListener(listener);
                if(!isFullScreen) {
                    isFullScreen = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }else{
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
        // Both seek bars share one listener, which seeks only when the thumb is released.
        play_progressbar.setOnSeekBarChangeListener(seekBarChangeListener);

        progress_left2 = (TextView) findViewById(R.id.progress_left2);
        progress_right2 = (TextView) findViewById(R.id.progress_right2);
        stopVedio2 = (ImageButton) findViewById(R.id.stopVedio2);
        play_progressbar2 = (SeekBar) findViewById(R.id.play_progressbar2);
        // Both pause buttons are handled by this activity's onClick under their view ids.
        stopVedio2.setOnClickListener(this);
        play_progressbar2.setOnSeekBarChangeListener(seekBarChangeListener);

        // Set before the thread starts so the loop runs. The thread posts MSG_FRESH_SPEED (traffic
        // and speed) once a second until onDestroy clears the flag.
        updateTimeThreadFlag = true;
        updateTimeThread = new Thread() {

            public void run() {
                while (updateTimeThreadFlag) {
                    handler.sendEmptyMessage(MessageInfo.MSG_FRESH_SPEED);
                    try {
                        Thread.sleep(1 * 1000);
                    } catch (Exception e) {
                    }
                }
            }
        };
        updateTimeThread.start();

        imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
        imageProserve = (ImageView) findViewById(R.id.imageProserve);
        // Listener only makes the thumbnail clickable, so taps on it are consumed.
        imageProserve.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        textProserve = (TextView) findViewById(R.id.textProserve);
        btnEnterImageButton = (ImageView) findViewById(R.id.btn_enter_img);
        // Clears the shared new-item flag that refreshPhotoInListView and refreshByVideoNew set,
        // and closes the screen with finish(); onStop then runs stop().
        btnEnterImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Windows.hasNewImageOrRecord = false;
                finish();
            }
        });

        //加速提示
        speedyUpRl=(RelativeLayout)findViewById(R.id.speed_up_rl);
        btnSpeedUp = (ImageView) findViewById(R.id.btn_speed_up);
        closeSpeed=(ImageView) findViewById(R.id.close_speed);
        // The speed-up button only shows a toast; the close button below hides the hint panel.
        btnSpeedUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(LocalPlayActivityNew.this, "正在加速",Toast.LENGTH_SHORT).show();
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
        videoProserveFullscreen= (ImageView)findViewById(R.id.videoProserve_fullscreen);

        // The full-screen thumbnails behave like btnEnterImageButton: clear the new-item flag and
        // close the screen.
        imageProserveFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Windows.hasNewImageOrRecord = false;
                finish();
            }
        });
        videoProserveFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Windows.hasNewImageOrRecord = false;
                finish();
            }
        });

        fullscreenControlRl2 = (RelativeLayout) findViewById(R.id.control_rl2_fullscreen);
        btnBackFullscreen = (ImageButton) findViewById(R.id.btn_back_fullscreen);
        speedTvFullscreen = (TextView) findViewById(R.id.speed_tv_fullscreen);

        // In full screen the back button switches back to portrait through the same toggle as
        // nomalScreBtn; it does not leave the screen.
        btnBackFullscreen.setOnClickListener(fullScreListener);
        // Same mute logic as btnVolume, reported under its own event code.
        volumeFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMute == false) {
                    UbapAgent.triggerEvent("E1503");
                    getVolume();
                    setVolume(0);
                    isMute = true;
                    Toast.makeText(LocalPlayActivityNew.this, "已静音", Toast.LENGTH_SHORT).show();
                    btnVolume.setBackgroundResource(R.drawable.no_sound);
                    volumeFullscreen.setBackgroundResource(R.drawable.no_sound);
                } else {
                    isMute = false;
                    setVolume(mVolume);
                    Toast.makeText(LocalPlayActivityNew.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
                    volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
                    btnVolume.setBackgroundResource(R.drawable.sssp_sound);
                }
            }
        });

        // 拍照
        btnPhoto = (ImageButton) findViewById(R.id.btn_photo);
        // Hides any visible control bars, then asks LibVLC to write the current frame as a PNG
        // under Path.IMG_PATH. The file is named after the title and the time formatted by sdf.
        View.OnClickListener photoListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlRl3.getVisibility() == View.VISIBLE) {
                    controlRl3.setVisibility(View.GONE);
                }
                if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                    fullscreenControlRl1.setVisibility(View.GONE);
                    fullscreenControlRl2.setVisibility(View.GONE);
                }
                if(isFullScreen){
                    UbapAgent.triggerEvent("E1501");
                }else{
                    UbapAgent.triggerEvent("E1401");
                }
                // The target folder is created on first use.
                File dir = new File(Path.IMG_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = mVideoTitleNew + "-" + sdf.format(new Date()) + ".png";
                // This local variable shadows the field filePath, so the path of the played file
                // is left unchanged.
                final String filePath = dir.getAbsolutePath() + "/" + filename;
                try {
                    // true means the frame was written. A false result shows a failure toast; an
                    // exception shows a toast asking to wait until playback is running.
                    if (mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight)) {
                        // Photos are stored with type 0 here; recordings use 1 in event
                        // MediaPlayerRecordFinished.
                        DbUtil.insertRecord(did, 0, filename, filePath, devName, "");
                        // Shows the thumbnail, and the file itself is passed as the path the media
                        // scanner indexes.
                        refreshPhotoInListView(filePath, new File(filePath));

                        // MSG_PIC_SUCCESS hides the thumbnail overlay again after 2 s.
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
                        Toast.makeText(getApplicationContext(), "视频抓拍失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "待视频播放正常播放时再拍照", Toast.LENGTH_LONG).show();
                }
            }
        };
        btnPhoto.setOnClickListener(photoListener);
        btnPhotoFullscreen.setOnClickListener(photoListener);

        // 控制工具条
        controlRl = (RelativeLayout) findViewById(R.id.control_rl);
        controlRl3 = (RelativeLayout) findViewById(R.id.control_rl3);
        // 录像
        btnRecord = (ImageButton) findViewById(R.id.btn_record);
        text_record = (TextView) findViewById(R.id.text_record);
        // Toggles recording. Stopping captures a thumbnail frame, stops LibVLC's recorder, stores
        // the end time and shows the preview. Starting creates Path.VIDEO_PATH and starts LibVLC
        // recording into a file named after the title and the current time.
        View.OnClickListener recordListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isFullScreen){
                    UbapAgent.triggerEvent("E1502");
                }else{
                    UbapAgent.triggerEvent("E1402");
                }

                if (isRecording) {
                    if (controlRl3.getVisibility() == View.VISIBLE) {
                        controlRl3.setVisibility(View.GONE);
                    }
                    if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                        fullscreenControlRl1.setVisibility(View.GONE);
                        fullscreenControlRl2.setVisibility(View.GONE);
                    }
                    // The thumbnail goes to the photo folder, not the video folder.
                    File dir = new File(Path.IMG_PATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A frame is saved beside the photos as the recording's thumbnail before
                    // recording stops. Event MediaPlayerRecordFinished stores it with the row and
                    // refreshByVideoNew shows it; failing to take it is ignored.
                    recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did  + "录像照片-" + sdf.format(new Date());
                    try {
                        mLibVLC.takeSnapShot(recordWithPhotofilePath, mVideoWidth, mVideoHeight);
                    } catch (Exception e) {
                    }
                    // Once cleared, the back key and network loss close the screen directly
                    // instead of asking.
                    isRecording = false;
                    mLibVLC.StopRecording();
                    // Kept for the record-finished event, which computes the stored length from it
                    // and recordStartTime when it arrives.
                    recordEndTime = new Date().getTime();
                    btnRecord.setBackgroundResource(R.drawable.sssp_lz);
                    btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
                    text_record.setText("录制");
                    text_record.setTextColor(Color.BLACK);
                    // filePath still holds the extension-less path set when recording started,
                    // unless a finish event has already replaced it; refreshByVideoNew adds the
                    // extensions for scanning.
                    refreshByVideoNew(filePath,recordWithPhotofilePath);
                    // MSG_RECORDING_STOP hides the recording timer, zeroes its fields and cancels
                    // the timer started by MSG_RECORDING.
                    handler.sendEmptyMessage(MessageInfo.MSG_RECORDING_STOP);

                } else {
                    if (isRecording == false) {
                        btnRecord.setBackgroundResource(R.drawable.record_stop);
                        btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
                        text_record.setText("录制中");
                        text_record.setTextColor(Color.RED);

                        // isRecording is cleared again below if StartRecording fails, so
                        // MSG_RECORDING starts the on-screen timer only for a started recording.
                        // insertRecordFlag tells event MediaPlayerRecordFinished whether to write a
                        // row.
                        isRecording = true;
                        File dir = new File(Path.VIDEO_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        String filename = mVideoTitleNew + "-" + sdf.format(new Date());
                        // filePath now names the recording, without an extension. The path
                        // reported when recording finishes (event MediaPlayerRecordFinished)
                        // replaces it.
                        filePath = dir.getAbsolutePath() + "/" + filename;
                        // StartRecording is tried only when isRecordable reports true. Either
                        // failure restores the idle button images and text.
                        boolean isRecordable = mLibVLC.isRecordable();
                        if (isRecordable && mLibVLC.StartRecording(filePath)) {
                            // Start time of the stored length; insertRecordFlag lets the finish
                            // event write exactly one row for this recording.
                            recordStartTime = new Date().getTime();
                            insertRecordFlag = true;
                            Toast.makeText(getApplicationContext(), "开始录像……", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
                            insertRecordFlag = false;
                            isRecording = false;
                            btnRecord.setBackgroundResource(R.drawable.sssp_lz);
                            btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
                            text_record.setText("录制");
                            text_record.setTextColor(Color.BLACK);
                        }
                    }
                    // MSG_RECORDING starts the one-second timer only if isRecording is true at that
                    // point.
                    handler.sendEmptyMessage(MessageInfo.MSG_RECORDING);
                }
            }
        };
        // Portrait and full-screen record buttons share the listener and therefore the isRecording
        // state.
        btnRecord.setOnClickListener(recordListener);
        btnRecordFullscreen.setOnClickListener(recordListener);

        videoRl = (RelativeLayout) findViewById(R.id.video_rl);

        DisplayMetrics dm=new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int resolutionH = dm.heightPixels;
        // Display height minus the heights of the title bar and control bar layout params. A 1920
        // px display with a 144 px title bar and a 192 px control bar gives 1584 px, used below as
        // the surface height.
        int heightPAd = resolutionH-bigTitleRl.getLayoutParams().height-controlRl.getLayoutParams().height;

        ViewGroup.LayoutParams params = videoRl.getLayoutParams();
        // The container is a fixed 250 dp converted by DensityUtils.dp2px, while the surface
        // inside gets heightPAd.
        params.height= DensityUtils.dp2px(getApplicationContext(), 250);
        params.width = dm.widthPixels;
        videoRl.setLayoutParams(params);

        // 播放
        playSurface = (SurfaceView) findViewById(R.id.playSurface);
        mSurfaceHolder = playSurface.getHolder();
        // This activity is the holder callback, so LibVLC is attached in surfaceChanged and
        // detached in surfaceDestroyed.
        mSurfaceHolder.addCallback(this);
        // Touches go through detector to onFling for seeking, and clicks go to onClick for tap
        // counting.
        playSurface.setOnTouchListener(this);
        playSurface.setKeepScreenOn(true);
        playSurface.setOnClickListener(this);
        ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
        params1.height = heightPAd;
        params1.width = dm.widthPixels;
        playSurface.setLayoutParams(params1);

        // Uses this activity as its OnGestureListener; onTouch relies on it being set here before
        // any touch arrives.
        detector = new GestureDetector(this);

        sharedPrefs = getSharedPreferences("189qqy", MODE_PRIVATE);
    }

    private void initHandler() {

        // Handles every message code of the screen on the main thread. Codes come from the tap
        // thread, VideoEventHandler, the traffic thread, both timers, the tilt listener (888) and
        // the delayed-close threads.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // A single tap toggles the portrait control bar with a 1 s fade. In full
                    // screen it only shows the bars when they are hidden, and
                    // closeFullscreenControlRl1 hides them again after 6 s.
                    case oneCount:
                        if(isFullScreen==null||!isFullScreen){
                            if (controlRl3.getVisibility() == View.GONE) {
                                AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
                                showAnimation.setDuration(1000);

                                controlRl3.startAnimation(showAnimation);
                                controlRl3.setVisibility(View.VISIBLE);
                            } else {
                                controlRl3.startAnimation(AnimationUtil.getAlphaAnimation());
                                controlRl3.setVisibility(View.GONE);
                            }
                        }else{
                            if (fullscreenControlRl1.getVisibility() == View.GONE) {
                                AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
                                showAnimation.setDuration(1000);

                                fullscreenControlRl1.startAnimation(showAnimation);
                                fullscreenControlRl1.setVisibility(View.VISIBLE);
                                fullscreenControlRl2.startAnimation(showAnimation);
                                fullscreenControlRl2.setVisibility(View.VISIBLE);

                                closeFullscreenControlRl1();
                            }
                        }
                        break;

                    // Same toggle as the pause buttons in onClick. Pausing saves the position in
                    // timeShift; resuming plays, seeks back to it and moves both seek bars there.
                    // An exception, for example with mLibVLC null, is swallowed.
                    case doubleCount:
                        try{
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
                        }catch(Exception e){
                        }
                        break;
                    case MessageInfo.SURFACE_SIZE:
                        changeSurfaceSize();
                        break;
                    // Sent once, on the first video output. Both seek bars take the media length
                    // in milliseconds as their maximum, so a 95000 ms file gives max 95000 and a
                    // right label of 00:01:35.
                    case MessageInfo.MSG_START_PLAY:
                        try {
                            if (mLibVLC != null && mLibVLC.isPlaying()) {
                                int length = (int) mLibVLC.getLength();
                                play_progressbar.setMax(length);
                                play_progressbar.setProgress(0);

                                play_progressbar2.setMax(length);
                                play_progressbar2.setProgress(0);
                                showVideoTime(0, length);
                            }
                        } catch (Exception e) {
                        }
                        break;

                    // Sent on each position change. Both seek bars and the time labels follow
                    // getTime while the player reports it is playing.
                    case MessageInfo.MSG_PLAYING:
                        isBuffering = false;
                        if (mLibVLC != null && mLibVLC.isPlaying()) {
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

                    case MessageInfo.MSG_HIDE_OVERLAY_V:
                        overlayV.setVisibility(View.GONE);
                        break;
                    case MessageInfo.MSG_HIDE_OVERLAY_H:
                        overlayH.setVisibility(View.GONE);
                        break;
                    // buffering is a float, so the text shows its decimal part, for example 42.0%.
                    case MessageInfo.MSG_SHOW_BUFFERING:
                        showProgressDialog("数据缓冲中，" + buffering + "%");
                        break;
                    case MessageInfo.MSG_HIDE_BUFFERING:
                        hideProgressDialog();
                        break;
                    case MessageInfo.MSG_NOT_SUPPORT_PTZ:
                        Toast.makeText(LocalPlayActivityNew.this, "该设备不支持云台控制", Toast.LENGTH_SHORT).show();
                        break;
                    case MessageInfo.MSG_ZOOM_IN:
                        Toast.makeText(LocalPlayActivityNew.this, "焦距放大中...", Toast.LENGTH_LONG);
                        break;
                    case MessageInfo.MSG_ZOOM_OUT:
                        Toast.makeText(LocalPlayActivityNew.this, "焦距缩小中...", Toast.LENGTH_LONG);
                        break;
                    case MessageInfo.MSG_ZOOM_IN_LIMIT:
                        Toast.makeText(LocalPlayActivityNew.this, "已达最大焦距", Toast.LENGTH_LONG);
                        break;
                    case MessageInfo.MSG_ZOOM_OUT_LIMIT:
                        Toast.makeText(LocalPlayActivityNew.this, "已达最小焦距", Toast.LENGTH_LONG);
                        break;
                    case MessageInfo.MSG_ZOOM_FAULT:
                        Toast.makeText(LocalPlayActivityNew.this, "操作失败", Toast.LENGTH_LONG);
                        break;
                    case MessageInfo.MSG_FRESH_SPEED:

                        // The counters cover all traffic of the device, not only this player's.
                        // When not playing, lastDataflow is left as it is, so the first playing
                        // tick afterwards counts every byte since the last playing tick.
                        if(mLibVLC != null && mLibVLC.isPlaying()){
                            long currDataflow = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
                            totalDataflow = currDataflow - initDataflow;
                            // MSG_FRESH_SPEED arrives about once a second from updateTimeThread, so
                            // the byte delta over 1024 reads as KB/s: 10 204 800 - 10 000 000 = 204
                            // 800 bytes gives 200KB/S.
                            speed = (currDataflow - lastDataflow) / 1024;
                            lastDataflow = currDataflow;
                            speedTv.setText(speed + "KB/S");
                            speedTvFullscreen.setText(speed+"KB/S");
                            StringBuffer dataflow = new StringBuffer("");
                            if (totalDataflow < 1024) {
                                dataflow.append(totalDataflow).append("B");
                            } else if (totalDataflow >= 1024 && totalDataflow < mb) {
                                float flow = (float) (totalDataflow/ 1024.0);
                                dataflow.append(df.format(flow)).append("KB");
                            } else {
                                float flow = (float) (totalDataflow/ (mb * 1.0));
                                dataflow.append(df.format(flow)).append("MB");
                            }
                        }
                        else{
                            // When not playing, both speed labels read 0KB/S.
                            StringBuffer dataflow = new StringBuffer("");
                            if (totalDataflow < 1024) {
                                dataflow.append(totalDataflow).append("B");
                            } else if (totalDataflow >= 1024 && totalDataflow < mb) {
                                float flow = (float) (totalDataflow/ 1024.0);
                                dataflow.append(df.format(flow)).append("KB");
                            } else {
                                float flow = (float) (totalDataflow/ (mb * 1.0));
                                dataflow.append(df.format(flow)).append("MB");
                            }
                            speedTv.setText("0KB/S");
                            speedTvFullscreen.setText("0KB/S");
                        }
                        break;
                    case MessageInfo.MSG_TOAST_BUFFERING:
                        Toast.makeText(LocalPlayActivityNew.this, "数据缓冲中，请稍候退出", Toast.LENGTH_SHORT).show();
                        break;
                    // Shows the clock at 00:00:00 and starts timer, which posts PHOTO_WITH_DATA
                    // after 1 s and then once a second. Nothing starts if starting the recording
                    // failed and isRecording was reset.
                    case MessageInfo.MSG_RECORDING:
                        if(isRecording) {
                            recordTimerRl6.setVisibility(View.VISIBLE);
                            textRecordTimer.setText("00:00:00");
                            timerTask = new TimerTask() {
                                public void run() {
                                    handler.sendEmptyMessage(PHOTO_WITH_DATA);
                                }
                            };
                            timer = new Timer();
                            timer.schedule(timerTask, 1000, 1000);
                        }
                        break;
                    case PHOTO_WITH_DATA:
                        // Each tick advances the clock by one second through getTimer.
                        textRecordTimer.setText(getTimer().trim());
                        break;
                    // Posted first by stop(); replaces any buffering text with the closing message
                    // from R.string.closing.
                    case MessageInfo.MSG_SHOWPROGRESS:
                        hideProgressDialog();
                        showProgressDialog(getString(R.string.closing));
                        break;

                    // Last step of stop(): hides the overlay and finishes the activity.
                    case MessageInfo.MSG_HIDEPROGRESS:
                        hideProgressDialog();

                        finish();
                        break;

                    // Expects timer to have been created by MSG_RECORDING. With the fields zeroed,
                    // the next recording's first tick shows 00:00:01.
                    case MessageInfo.MSG_RECORDING_STOP:
                        recordTimerRl6.setVisibility(View.GONE);
                        textRecordTimer.setText("");
                        second = 0;
                        minute = 0;
                        hour = 0;
                        timer.cancel();
                        break;
                    // Fades out whichever thumbnail overlays are still visible and leaves hidden
                    // ones alone.
                    case MessageInfo.MSG_PIC_SUCCESS:
                        if(imageLayout.getVisibility() == View.VISIBLE){
                            imageLayout.startAnimation(AnimationUtil.getAlphaAnimation());
                            imageLayout.setVisibility(View.GONE);
                        }
                        if(imageProserveFullscreen.getVisibility() ==View.VISIBLE) {
                            imageProserveFullscreen.startAnimation(AnimationUtil.getAlphaAnimation());
                            imageProserveFullscreen.setVisibility(View.GONE);
                        }
                        if(videoProserveFullscreen.getVisibility() ==View.VISIBLE){
                            videoProserveFullscreen.startAnimation(AnimationUtil.getAlphaAnimation());
                            videoProserveFullscreen.setVisibility(View.GONE);
                        }
                        break;
                    // Posted by timer1 6 s after the full-screen bars were shown. Cancelling
                    // timer1 makes it fire only once. Both bars fade out unless isSpeak is set or
                    // the screen has left full screen.
                    case 3030:
                        timer1.cancel();
                        if (!isSpeak) {
                            if (isFullScreen) {
                                if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                                    AlphaAnimation hideAnimation3 = new AlphaAnimation(1f, 0f);
                                    hideAnimation3.setDuration(1000);
                                    fullscreenControlRl1.startAnimation(hideAnimation3);
                                    fullscreenControlRl1.setVisibility(View.GONE);
                                    fullscreenControlRl2.startAnimation(hideAnimation3);
                                    fullscreenControlRl2.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    // Angle from OrientationSensorListener in degrees, or -1 while the device lies
                    // flat. 225 to 315 requests landscape and 315 to 360 or 0 to 45 requests
                    // portrait; other values, including -1 and the exact boundaries, change
                    // nothing. For example 270 requests landscape and sets isFullScreen, which
                    // onConfigurationChanged then reads. sensor_flag is set to match, so the
                    // listener stops posting until the device turns again.
                    case 888:
                        int angle = msg.arg1;
                        if ((angle > 45 && angle < 135)||(angle > 135 && angle < 225)) {

                        }else if(angle > 225 && angle < 315){
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            sensor_flag = false;
                            isFullScreen = true;
                        }else if ((angle > 315 && angle < 360) || (angle > 0 && angle < 45)){
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            sensor_flag = true;
                            isFullScreen = false;
                        }
                        break;
                    case MessageInfo.MSG_VIDEO_PROGRESS:
                        if(videoProgressBar.getProgress()<videoProgressBar.getMax()){
                            videoProgressBar.setProgress(videoProgressBar.getProgress() + 1);
                        }else{
                            progressFlag = false;
                            videoProgress.interrupt();
                            stop();
                        }
                        break;
                    // Waits 3000 ms (10 × 300) on a background thread, then calls stop(), which
                    // does its view work through handler.
                    case MessageInfo.MSG_PLAY_END:
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(10* 300);
                                    LocalPlayActivityNew.this.stop();
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                        break;
                    // Player error: shows the message in the progress overlay and calls stop()
                    // after 1500 ms (3 × 500).
                    case 119:
                        showProgressDialog("不能播放该文件");
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3 * 500);
                                    LocalPlayActivityNew.this.stop();
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                        break;
                }
            }
        };
    }

    // 计时器方法
    private String getTimer() {
        // Called once per timer tick; second is incremented before formatting, and each field is
        // padded to two digits. With hour 0, minute 5 and second 8 this returns 00:05:09.
        // MSG_RECORDING_STOP zeroes the fields.
        if (second == 59) {
            second = 0;
            minute++;
        } else {
            second++;
        }
        // Minutes roll into hours at 60 and hours wrap to 0 at 24, so the clock goes from 23:59:59
        // back to 00:00:00.
        if (minute == 60) {
            minute = 0;
            hour++;
        }
        if (hour == 24) {
            hour = 0;
        }
        String sec = "";
        String min = "";
        String hou = "";
        if (second < 10) {
            sec += "0" + second;
        } else {
            sec += "" + second;
        }
        if (minute < 10) {
            min += "0" + minute;
        } else {
            min += "" + minute;
        }
        if (hour < 10) {
            hou += "0" + hour;
        } else {
            hou += "" + hour;
        }


        return hou + ":" + min + ":" + sec;
    }

    /**
     * 重设分辨率
     */
    private void changeSurfaceSize() {
        // Sets the surface buffer to the video's own size from setSurfaceSize; the view's size on
        // screen is left to the layout code.
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        if(isFullScreen!=null&&!isFullScreen) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // Only logs which pixel format the surface was given.
        if (format == PixelFormat.RGBX_8888)
            Log.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            Log.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12)
            Log.d(TAG, "Pixel format is YV12");
        else
            Log.d(TAG, "Pixel format is other/unknown");
        try {
            // Passing this activity as IVideoPlayer lets LibVLC report video sizes through
            // setSurfaceSize. If attaching throws, for example after stop() set mLibVLC to null,
            // the screen closes through stop().
            mLibVLC.attachSurface(holder.getSurface(), this);
        } catch (Exception e) {
            stop();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Skipped once stop() has set mLibVLC to null; stop() detaches the surface itself during
        // teardown.
        if (mLibVLC != null) {
            mLibVLC.detachSurface();
        }
    }

    public void createAudioTrack() {
        playBufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfiguration, EncodingBitRate, playBufSize, AudioTrack.MODE_STREAM);
    }

    /**
     * Sends the device angle as message 888 to the handler given at construction. It posts only
     * while sensor_flag disagrees with !isFullScreen, that is while the device is held differently
     * from the current layout. The full-screen buttons unregister it, and
     * OrientationSensorListener2 registers it again.
     */
    class OrientationSensorListener implements SensorEventListener {
        // 三个坐标轴方向上的分量的数据下标
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        // 定义常量ORIENTATION_UNKNOWN
        public static final int ORIENTATION_UNKNOWN = -1;
        // 定义一个消息处理器对象
        private Handler rotateHandler;

        // 构造方法，接收一个消息处理器
        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if(sensor_flag!=(!isFullScreen)) {
                // 获取x，y，z轴三个方向上加速度的大小
                float[] values = event.values;
                int orientation = ORIENTATION_UNKNOWN;
                float X = -values[_DATA_X];
                float Y = -values[_DATA_Y];
                float Z = -values[_DATA_Z];
                // Squared acceleration in the screen plane. The test below needs 4 × magnitude ≥
                // Z², so the in-plane part must be at least half the part along the screen's
                // normal; a device lying flat fails it and sends -1.
                float magnitude = X * X + Y * Y;

                // 非平放状态时才计算角度
                if (magnitude * 4 >= Z * Z) {
                    // 一下的代码主要是计算手机放置的角度
                    float OneEightyOverPi = 57.29577957855f;
                    // 57.29577957855 converts radians to degrees. Held upright, values[1] is near
                    // +9.8, so Y = -9.8, atan2(9.8, 0) = 90 and orientation = 90 - 90 = 0. Turned
                    // on its side with values[0] near +9.8, X = -9.8, atan2(0, -9.8) = 180 and 90
                    // - 180 = -90, which the loop below turns into 270.
                    float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
                    orientation = 90 - Math.round(angle);
                    // The two loops bring the result into 0 to 359.
                    while (orientation >= 360) {
                        orientation -= 360;
                    }
                    while (orientation < 0) {
                        orientation += 360;
                    }
                }

                // handler is null if initFull ran before initHandler; no message is sent then.
                if (rotateHandler != null) {
                    rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
                }
            }
        }
    }

    /**
     * Stays registered until onDestroy and tracks how the device is held, using the same angle
     * formula as OrientationSensorListener. It sets sensor_flag false for 225 to 315 and true for
     * 315 to 360 or 0 to 45, and leaves it unchanged otherwise, for example at -1 when lying flat.
     */
    class OrientationSensorListener2 implements SensorEventListener {
        // 三个坐标轴方向上的分量的数据下标
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;
        // 定义常量ORIENTATION_UNKNOWN
        public static final int ORIENTATION_UNKNOWN = -1;

        public OrientationSensorListener2() {
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 获取x，y，z轴三个方向上加速度的大小
            float[] values = event.values;
            int orientation = ORIENTATION_UNKNOWN;
            float X = -values[_DATA_X];
            float Y = -values[_DATA_Y];
            float Z = -values[_DATA_Z];
            float magnitude = X * X + Y * Y;

            // 非平放状态时才计算角度
            if (magnitude * 4 >= Z * Z) {
                // 一下的代码主要是计算手机放置的角度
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
            if (orientation > 225 && orientation < 315) {
                sensor_flag = false;
            } else if ((orientation > 315 && orientation < 360) || (orientation > 0 && orientation < 45)) {
                sensor_flag = true;
            }
            // When the held orientation matches the current layout, listener is registered again,
            // undoing the unregister done by a full-screen button. From then on, a later turn of
            // the device can rotate the screen once more.
            if(!isFullScreen==sensor_flag){
                sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap increments clickCount and starts a thread that waits 500 ms and then reads
            // the count. Taps at 0 ms and 200 ms: the first thread sees 2 at 500 ms, sends
            // doubleCount and resets the count, and the second thread sees 0 at 700 ms and sends
            // nothing. Three taps in one window also send nothing.
            case R.id.playSurface:
                // 单击显示/隐藏控制栏，双击暂停/播放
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
                        }else if(clickCount==1) {
                            handler.sendEmptyMessage(oneCount);
                        }
                        clickCount = 0;
                    }
                }.start();
                break;
            // Same toggle as doubleCount, with the pause or resume reported under an event code
            // that depends on isFullScreen.
            case R.id.stopVedio:
            case R.id.stopVedio2:
                if(isFullScreen){
                    UbapAgent.triggerEvent("E1505");
                }else{
                    UbapAgent.triggerEvent("E1406");
                }
                try{
                    if (!isPause) {
                        isPause = true;
                        mLibVLC.pause();
                        // The position is read after pausing and restored with setTime when
                        // resuming.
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
                }catch(Exception e){

                }
                break;
        }
    }

    /**
     * 拖动进度条跳转播放位置
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isFullScreen) {
                UbapAgent.triggerEvent("E1506");
            } else {
                UbapAgent.triggerEvent("E1407");
            }
            // Seeks only when the thumb is released, and not while buffering. Progress is in
            // milliseconds because MSG_START_PLAY sets the maximum to getLength().
            if (!isBuffering) {
                if (mLibVLC != null) {
                    mLibVLC.setTime(seekBar.getProgress());
                    showVideoTime(seekBar.getProgress(), (int) mLibVLC.getLength());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    /**
     * Called through the IVideoPlayer passed to attachSurface. A zero width or height is ignored
     * and the previous size kept.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        if (width * height == 0)
            return;
        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;

        Log.d(TAG, "mVideoHeight: " + mVideoHeight + "  mVideoWidth: " + mVideoWidth + "  mVideoVisibleHeight: " + mVideoVisibleHeight + "   mVideoVisibleWidth: "
                + mVideoVisibleWidth);
        // Posted to mHandler so changeSurfaceSize runs on the thread that created it, the main
        // thread.
        Message msg = mHandler.obtainMessage(MessageInfo.SURFACE_SIZE);
        mHandler.sendMessage(msg);
    }

    // 内部类VideoEventHandler重写了handlerMessage方法， 而且这个自定义的内部类VideoEventHandler通过继承WeakHandler继承了handler
    class VideoEventHandler extends WeakHandler<LocalPlayActivityNew> {
        public VideoEventHandler(LocalPlayActivityNew owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalPlayActivityNew activity = getOwner();

            // activity已被回收
            if (activity == null)
                return;

            // LibVLC puts the event code in the message data under the key event, and any value
            // under data.
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerBuffering:
                    // 缓冲进度
                    Bundle b = msg.getData();
                    buffering = b.getFloat("data");
                    // Strictly between 0 and 75 percent, the overlay shows the percentage and
                    // seeking is blocked; 0 and values of 75 or more hide it and allow seeking
                    // again. For example 40 shows the overlay and 100 hides it.
                    if (buffering > 0 && buffering < 75) {
                        // 提示数据正在缓冲

                        handler.sendEmptyMessage(MessageInfo.MSG_SHOW_BUFFERING);
                        isBuffering = true;
                    } else {
                        handler.sendEmptyMessage(MessageInfo.MSG_HIDE_BUFFERING);
                        isBuffering = false;
                    }
                    break;
                case EventHandler.MediaPlayerPlaying:
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case EventHandler.MediaPlayerVout:
                    if (isPlaying) {
                        hideProgressDialog();
                        // Only the first video-output event initialises the seek bars through
                        // MSG_START_PLAY; later ones only hide the overlay.
                        playTimes++;
                        if (playTimes == 1) {
                            handler.sendEmptyMessage(MessageInfo.MSG_START_PLAY);
                        }
                    }
                    Log.i(TAG, "MediaPlayerVout");
                    break;
                case EventHandler.MediaPlayerPaused:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                case EventHandler.MediaPlayerEndReached:
                    // Clearing isPlaying stops later video-output events from hiding the overlay
                    // or counting playTimes.
                    isPlaying = false;
                    Log.i(TAG, "MediaPlayerEndReached");
                    // Repeated end events are counted so that only the first schedules the delayed
                    // close (MSG_PLAY_END).
                    endTimes++;
                    if (endTimes == 1) {
                        handler.sendEmptyMessage(MessageInfo.MSG_PLAY_END);
                    }
                    break;
                case EventHandler.MediaPlayerEncounteredError:
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    // 119 shows an error text and closes the screen after 1.5 s.
                    handler.sendEmptyMessage(119);
                    break;
                case EventHandler.MediaPlayerPositionChanged:
                    Log.i(TAG, "MediaPlayerPositionChanged");
                    // MSG_PLAYING also clears isBuffering, so the first position change after
                    // buffering re-enables seeking.
                    handler.sendEmptyMessage(MessageInfo.MSG_PLAYING);
                    break;
                case EventHandler.MediaPlayerRecordFinished:
                    // 录象完成
                    Bundle b2 = msg.getData();
                    // filePath now holds the path LibVLC reports for the finished file. The row
                    // stores the thumbnail captured at stop and the length recordEndTime −
                    // recordStartTime formatted by TimeUtil; 65000 ms is passed for a 65 s
                    // recording.
                    filePath = b2.getString("data");
                    long recordTime = recordEndTime-recordStartTime;
                    // Set only by a successful start and cleared once the row is written, so a
                    // repeated finish event adds no second row.
                    if(insertRecordFlag){
                        DbUtil.insertRecord(did,1,recordWithPhotofilePath, filePath, mVideoTitleNew,TimeUtil.getTime(recordTime));
                        insertRecordFlag =false;
                    }
                    break;
                default:
                    Log.e(TAG, String.format("Event not handled (0x%x)", msg.getData().getInt("event")));
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Static; it reaches the activity only through getOwner(), which may return null. Only the
     * resize message SURFACE_SIZE is handled.
     */
    private static class VideoPlayerHandler extends WeakHandler<LocalPlayActivityNew> {
        public VideoPlayerHandler(LocalPlayActivityNew owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LocalPlayActivityNew activity = getOwner();
            if (activity == null)
                return;

            switch (msg.what) {
                case MessageInfo.SURFACE_SIZE:
                    activity.changeSurfaceSize();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * t and l are milliseconds. The portrait and full-screen label pairs get the same texts.
     */
    private void showVideoTime(int t, int l) {
        progress_left.setText(millisToString(t));
        progress_right.setText(millisToString(l));
        progress_left2.setText(millisToString(t));
        progress_right2.setText(millisToString(l));
    }

    /**
     * Truncates to whole seconds and pads each field to two digits with a US-locale pattern.
     * -3723500 ms gives 3723 s, so sec 3, min 62 % 60 = 2, hours 1, and the result is -01:02:03.
     * Hours above 99 take more digits.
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
        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        format.applyPattern("00");

        time = (negative ? "-" : "") + format.format(hours) + ":" + format.format(min) + ":" + format.format(sec);
        return time;
    }

    /**
     * 停止播放并退出
     */
    private void stop() {
        // Runs off the UI thread, so every screen change goes through handler: MSG_SHOWPROGRESS
        // shows the closing overlay, MSG_HIDEPROGRESS hides it and finishes the activity.
        new Thread(new Runnable() {
            public void run() {

                handler.sendEmptyMessage(MessageInfo.MSG_SHOWPROGRESS);

                // Posted to handler so LibVLC is released on the main thread, queued after
                // MSG_SHOWPROGRESS.
                handler.post(new Runnable() {
                    public void run() {
                        if (mLibVLC != null) {
                            // Clear the Handler
                            try {
                                // The event handler is removed first so no further player events reach
                                // this activity during teardown. After the first run mLibVLC is null, so
                                // later calls skip the teardown and only post MSG_SHOWPROGRESS and
                                // MSG_HIDEPROGRESS.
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
                // Wall-clock end of the viewing time; the difference to startTime is put in the
                // report text.
                long endTime = new Date().getTime();
                StringBuffer script = new StringBuffer();
                // Viewing time in milliseconds since onCreate, and the bytes counted by
                // MSG_FRESH_SPEED.
                script.append("updateDataflow('").append(did).append("',").append(endTime - startTime).append(",").append(totalDataflow);
                script.append(")");

                StringBuffer sql = new StringBuffer();
                Date date = new Date();
                String id = UUID.randomUUID().toString();
                ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
                android.net.NetworkInfo GPRSNetWorkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                android.net.NetworkInfo WIFINetWorkInfo = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((GPRSNetWorkInfo != null && GPRSNetWorkInfo.isConnected()) || WIFINetWorkInfo.isConnected()) {
                    sql.append("INSERT INTO ").append("data_flow ").append("(id, deviceid, dataflow, nettype, createdtime) values ").append("('" + id + "'").append(",'" + did + "'").append(",'" + totalDataflow + "'")
                            .append(",'" + networkInfo.getType() + "'").append(",'" + sdf2.format(date) + "'").append(")");
                    Log.i(TAG, sql.toString());
                }

                // Sent after the teardown runnable was posted to the same handler, so that
                // runnable runs before finish().
                handler.sendEmptyMessage(MessageInfo.MSG_HIDEPROGRESS);
            }
        }).start();
    }

    /**
     * Sets the shared new-item flag, fades in the decoded snapshot in the overlay of the current
     * layout, and asks the media scanner to index the file passed as dir, which callers set to the
     * snapshot itself.
     */
    private void refreshPhotoInListView(String filePath, File dir) {
        Windows. hasNewImageOrRecord = true;
        AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(1000);
        // decodeFile returns null for a file it cannot read, and the overlay then shows no image.
        Bitmap bm = BitmapFactory.decodeFile(filePath);

        // Portrait shows the thumbnail in imageLayout, full screen in its own overlay;
        // MSG_PIC_SUCCESS hides whichever is visible.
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
        sendBroadcast(intent); // 这个广播的目的就是更新图库，发了这个广播进入相册就可以找到保存的图片

    }

    /**
     * Same display steps for a recording, using the frame captured at stop as the preview. If that
     * capture failed, the bitmap is null and the overlay shows no image. It also schedules
     * MSG_PIC_SUCCESS 2 s later.
     */
    private void refreshByVideoNew(String fileVideo, String filePathImg) {
        Windows. hasNewImageOrRecord = true;
        AlphaAnimation showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(1000);
        Bitmap bm = BitmapFactory.decodeFile(filePathImg);

        if (!isFullScreen) {
            btnEnterImageButton.setImageResource(R.drawable.enter_photo2);
            imageLayout.startAnimation(showAnimation);
            imageLayout.setVisibility(View.VISIBLE);
            imageProserve.setImageBitmap(bm);
            textProserve.setText("已将录像保存至相册中");
        } else {
            videoProserveFullscreen.startAnimation(showAnimation);
            videoProserveFullscreen.setVisibility(View.VISIBLE);
            videoProserveFullscreen.setImageBitmap(bm);
        }

        new Thread() {
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Hides the thumbnail again after 2 s through MSG_PIC_SUCCESS.
                handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
            }
        }.start();

        // The stored path has no extension, so scan requests are sent for both the .mp4 and the
        // .avi name. The same Intent is sent twice, with its data URI replaced in between.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(fileVideo + ".mp4"));
        intent.setData(uri);
        sendBroadcast(intent);
        uri = Uri.fromFile(new File(fileVideo + ".avi"));
        intent.setData(uri);
        sendBroadcast(intent);
    }

    /**
     * 获取当前Java时间戳
     *
     * @return 秒级时间戳
     */
    public long getCurrentSec() {
        long time = System.currentTimeMillis() / 1000;// 获取系统时间的10位的时间戳
        return time;
    }

    private float oldDistance;

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
        // A one-finger fling seeks by a share of the media in proportion to its horizontal
        // distance: absDistance × 33 / screen size gives a percent, using the width in portrait
        // and the height in full screen. A 540 px right fling on a 1080 px-wide portrait screen
        // gives 540 × 33 / 1080 = 16, so silde moves 16 percent forward; a left fling gives a
        // negative percent.
        if (e1.getPointerCount() == 1) {
            float xDistance = e2.getX(0) - e1.getX(0);
            int absDistance = (int) Math.abs(xDistance);

            int wid = getResources().getDisplayMetrics().widthPixels;
            int hei = getResources().getDisplayMetrics().heightPixels;
            // Flings shorter than 30 px sideways are ignored.
            if (Math.abs(xDistance) < 30f) {
                return false;
            }
            if (xDistance > 0) {
                if(isFullScreen==null||!isFullScreen){
                    absDistance = absDistance * 33 / wid;//不加负号为快进
                }else{
                    absDistance = absDistance * 33 / hei;
                }
                silde(absDistance);
            } else {
                if(isFullScreen==null||!isFullScreen){
                    absDistance = -(absDistance * 33 / wid);
                }else{
                    absDistance = -(absDistance * 33 / hei);
                }
                silde(absDistance);
            }
        } else {

            float a = e1.getX(0) + e1.getY(0);
            float b = e1.getX(1) + e1.getY(1);
            float oldDistance = Math.abs(a - b);
            float c = e2.getX(0) + e2.getY(0);
            float d = e2.getX(1) + e2.getY(1);

            float newDistance = Math.abs(c - d);
        }

        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    class PCMAudioTrack extends Thread {

        File               file;
        FileInputStream    in;
        protected byte[]   m_out_bytes;

        public void init(String filepath){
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
            short[] shortArray = new short[playBufSize];// ulaw的压缩比是2：1
            while(m_keep_running){
                try{
                    int read =  in.read(m_out_bytes);
                    if(read > 0){
                        SIPCodecPCMU codec;
                        {   byte[] bytes_pkg=m_out_bytes.clone();
                            codec =new SIPCodecPCMU();
                            codec.codecToPcm(bytes_pkg,shortArray);
                            Log.i(TAG, "ulaw to pcm:"+bytes_pkg.length+":"+shortArray.length);
                            byte[] bytes_codec=BufferUtils.shortsToBytes(shortArray);
                            audioTrack.write(bytes_codec,0,bytes_codec.length);
                        }
                    }else{
                        free();
                    }
                }catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            audioTrack.stop();
            audioTrack = null;
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes every touch on playSurface to detector, which calls onFling. Its result is
        // returned, so touches it does not handle still reach the surface's click handling.
        return detector.onTouchEvent(event);
    }

    private GestureDetector         detector;

    /**
     * distance is a percent of the media length. With a length of 200000 ms and distance 16,
     * newDistance = 16 × 200000 / 100 = 32000 ms is added to the current time, and a target below
     * 0 becomes 0. The player pauses for the seek and plays afterwards. Nothing happens while
     * buffering or after stop() has set mLibVLC to null.
     */
    private void silde(int distance) {
        if (!isBuffering) {
            if (mLibVLC != null) {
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
    }
    /**
     * Restarts the hide countdown: any running timer1 is cancelled, and a new one posts 3030 after
     * 6 s. The 3030 handler cancels it, so the 6 s repeat does not fire again.
     */
    private void closeFullscreenControlRl1(){
        if (timer1 != null) {
            timer1.cancel();
        }
        timerTask1 = new TimerTask(){
            public void run() {
                handler.sendEmptyMessage(3030);
            }
        };
        timer1 = new Timer();
        timer1.schedule(timerTask1, 6000,6000);
    }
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

}
