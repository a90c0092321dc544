package com.ralviria.qqy.ui.play;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.recorder.api.LiveSession;
import com.baidu.recorder.api.SessionStateListener;
import com.ralviria.qqy.CustomProgress;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Terminal;
import com.zendetro.ubap.UbapAgent;
import com.zzt.mobile.libspeed.CommInit;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;
import org.videolan.vlc.WeakHandler;

public class PlayActivityRealtime extends BasicActivity implements SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer, GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final String TAG = PlayActivityRealtime.class
            .getCanonicalName();

    /**
     * These are Message.what codes for the UI handler. Each must stay distinct so the switch on
     * them can tell events apart.
     */
    private static final int UI_EVENT_RECORDER_CONNECTING = 0;

    private static final int UI_EVENT_RECORDER_STARTED = 1;

    private static final int UI_EVENT_RECORDER_STOPPED = 2;

    private static final int UI_EVENT_SESSION_PREPARED = 3;

    private static final int UI_EVENT_HIDE_FOCUS_ICON = 4;

    private static final int UI_EVENT_RESTART_STREAMING = 5;

    private static final int UI_EVENT_RECONNECT_SERVER = 6;

    private static final int UI_EVENT_STOP_STREAMING = 7;

    private static final int UI_EVENT_SHOW_TOAST_MESSAGE = 8;

    private static final int UI_EVENT_RESIZE_CAMERA_PREVIEW = 9;

    //检测上下行连接速度
    private static final int TEST_EVENT_SHOW_UPLOAD_BANDWIDTH = 10;

    private static final int TALK_CONNECT_SUCCESS = 11;

    private static final int TALK_CONNECT_ERROR = 12;

    private static final int PHOTO_WITH_DATA = 5566;

    public static final int oneCount = 11;

    public static final int doubleCount = 22;

    private Handler mUIEventHandler = null;

    private SurfaceView mCameraView = null;

    private Button mFlashStateButton = null;

    private Button mCameraStateButton = null;

    private SessionStateListener mStateListener = null;

    private GestureDetectorCompat mDetector = null;

    private SurfaceHolder mHolder = null;

    private int mCurrentCamera = -1;

    private boolean isFlashOn = false;

    // 录像视频分辨率
    private int mVideoWidth_push = 1280;
    private int mVideoHeight_push = 720;
    private int mFrameRate = 15;
    /**
     * 2048000 bits per second is 2048 kbit/s for 1280x720 at 15 frames per second.
     */
    private int mBitrate = 2048000;
    // 码率控制策略
    private int preset = 0;
    private String recordWithPhotofilePath = "";

    /**
     * 8000 Hz, mono, 16-bit PCM is 8000 × 2 bytes × 1 channel = 16000 bytes per second of audio.
     */
    private static int sampleRate = 8000;
    private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO; //单声道
    private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT; //16Bit
    private static final int bitsPerSample = 16;
    private static final int numChannels = 1;
    PCMAudioTrack m_player = null;
    private boolean m_keep_running;

    //录音
    private AudioRecord audioRecord = null;
    private AudioTrack audioTrack = null;
    private int playBufSize = 0;
    private int recBufSize = 0;
    private Thread recordingThread = null;

    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf3 = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

    public int clickCount = 0;
    public long lastClickTime = -1L;
    public long secondClickTime = -1L;
    private boolean isSpeak = false;
    private boolean isSendingSpeak = false;

    private LiveSession mLiveSession = null;

    private boolean insertRecordFlag = false;

    private boolean isSessionReady = false;

    private boolean isSessionStarted = false;

    private boolean isConnecting = false;

    private boolean needRestartAfterStopped = false;

    //==IVideoPlayer==
    private SurfaceHolder mSurfaceHolder;
    private LibVLC mLibVLC;
    private String mVideoTitle;
    private Integer mVideoWidth;
    private Integer mVideoHeight;
    private Integer mVideoVisibleWidth;
    private Integer mVideoVisibleHeight;
    private float oldDistance;
    private RelativeLayout videoRl;
    private ProgressBar videoProgressBar;
    private RelativeLayout overlayV, overlayH;

    private SurfaceView playSurface;

    private LinearLayout controlRl4;
    private LinearLayout control_rl5;
    private LinearLayout control_rl6;
    private LinearLayout recordTimerRl6;
    private RelativeLayout bigTitleRl;
    private TextView bigTitleTv;
    private TextView text_camera;
    private LinearLayout layout_photo;
    private LinearLayout layout_record;
    private LinearLayout layout_cloud;
    private ImageButton cloud_img;
    //遮罩
    private RelativeLayout camera_rl;
    private RelativeLayout hand_move_rl;
    private RelativeLayout controlRl;
    private ImageButton noShowBtn1;
    private RelativeLayout fullscreenControlRl1;
    private ImageButton sp_play;
    private Button btn_replay;
    //底部
    private RelativeLayout controlRl3;
    private ImageButton btnPhoto;
    private ImageButton btnKeyBoard;
    private ImageButton noShowBtn2;
    private ImageButton btnRecord;
    private ImageButton btnTalk;
    private ImageButton btnBck;
    private ImageButton btnSpeak;

    private LinearLayout select_quality;
    private LinearLayout high_quality;
    private LinearLayout low_quality;
    private RelativeLayout fullscreenControlRl2;

    private ImageButton btnQualityFullscreen;
    private LinearLayout qualityLinearlayoutFullscreen;
    private LinearLayout selectQualityFullscreen;
    private LinearLayout highQualityFullscreen;
    private LinearLayout lowQualityFullscreen;
    private TextView textQualityShowFullscreen;
    private ImageButton btnBackFullscreen;
    private ImageButton btnPhotoFullscreen;
    private ImageButton btnRecordFullscreen;
    private ImageButton speakFullscreen;
    private ImageButton btn_share;
    //语音显示
    private LinearLayout voiceListLy;
    private Button btnSpeaking;
    private ListView voiceListView;
    private List<Map<String, String>> voicelist;
    private Handler voiceHandler;
    private long voiceStartTime;
    private long voiceEndTime;
    private ImageButton btnQuality2;
    private ImageView closeSpeed;
    private ImageButton btn_share_new;
    private ImageButton btn_photo_new;
    private ImageButton btn_record_new;
    private TextView text_record_new;
    private ImageButton btn_cloud_user;
    private LinearLayout layout_cloud_user;
    private TextView textProserve;
    private ImageView imageProserve;
    private ImageView btnEnterImageButton;
    private ImageView imageProserveFullscreen;
    private ImageView videoProserveFullscreen;
    private TextView text_record;
    private ImageButton btn_photo_user;
    private ImageButton btn_record_user;
    //语音
    private ImageView btnVolume;
    private ImageView volumeFullscreen;
    private ImageView btnSpeedUp;
    //测速
    private TextView speedTv;
    private TextView speedTvFullscreen;
    private final int SPEED_SUCCESS = 8089;
    private WebView speedWebView;
    private boolean isSpeeded;
    private boolean isPlaying = true;
    private boolean isMute = false;
    private Boolean isFullScreen = false;
    private boolean isRecording = false;
    private boolean isVoiceRecording = false;
    private String filePath;
    private Integer mVolume = 0;
    private boolean isHighQulity = true;
    private boolean changeQuality = false;
    private Integer playUrlType = 0;
    private String relayPlayUrl;
    private String directPlayUrl;
    private String localPlayUrl;
    private String fullVoicePlayBaseUrl;
    private String mStreamingUrl;
    private String mStreamingUrl_talk;
    private String fullVoicePushBaseUrl;
    private String voiceBaseUrl;
    private String did;
    private String account;
    private String loginSession;
    private String devType;
    private String ipAddress;
    private String publicIpAddress;
    private Integer publicPort;
    private String ptzFlag;
    private String voicePlayFlag;
    private String cloudsControlFlag;
    private String focusFlag;
    private String channelNo;
    private String directionalFlowFlag;
    private Terminal terminal;
    private String userType;
    private float buffering = 0.0f;
    private boolean isBuffering = false;
    private long startTime = 0;
    private Thread updateTimeThread = null;
    private boolean updateTimeThreadFlag = false;
    /**
     * 1048576 is 1024 × 1024 bytes; a byte count divided by mb gives mebibytes, e.g. 5242880 / mb
     * = 5.
     */
    private long mb = 1048576;
    /**
     * This always prints two decimals and at least one integer digit: 0.5 gives "0.50", 123.456
     * gives "123.46".
     */
    DecimalFormat df = new DecimalFormat("##0.00");
    private long speed = 0;
    private long speedCount = 0;
    private long replayCount = 0;
    /**
     * Both fields start from the same device-wide snapshot taken when the activity object is
     * constructed. Later readings minus these give traffic since then, counting all apps, not only
     * this stream. Where unsupported, each TrafficStats call returns UNSUPPORTED (-1), so the sum
     * is -2.
     */
    private long initDataflow = TrafficStats.getTotalRxBytes()
            + TrafficStats.getTotalTxBytes();
    private long lastDataflow = TrafficStats.getTotalRxBytes()
            + TrafficStats.getTotalTxBytes();
    private double totalDataflow = 0.0;
    private boolean showDialog = false;
    private long recordStartTime = 0;
    private long recordEndTime = 0;
    long lastFlingTime = 0;

    private boolean sensor_flag = true;

    AlertDialog alertDialog = null;
    AlertDialog alert;
    AlertDialog.Builder builder;

    private String stunIp;
    private Integer stunPort;
    private String subStunIp;
    private Integer subStunPort;

    private final Handler mHandler = new VideoPlayerHandler(this);
    private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
    private BroadcastReceiver receiver;
    MyBroadcastReceiver myBroadcastReceiver;
    private boolean isTimerLive;
    private String result_num;
    private String result_error;
    private LinearLayout rl_progress;
    private TextView txt_progress;
    private CustomProgress mCustomProgress;
    private CustomProgress mProgressDialog;

    // 获取当前录像时间
    private TextView textRecordTimer;

    private ImageView img_talk;

    private RelativeLayout imageLayout;

    private ImageButton btn_close_talk;

    // 语音通话时间倒计时
    private Timer timer, timer1;
    private TimerTask timerTask, timerTask1;
    private int hour, minute, second, endTimes, playTimes;
    private int limitTime;

    private AnimationDrawable adAnimationDrawable;
    private Dialog talkDialog;

    private Timer timer2;

    private TimerTask timerTask2;

    private int socketCount;

    private Socket socket;

    private int playCount;

    private ImageView nomalScreBtn;
    private ImageView img_voice_fullscreen;
    private ImageView img_voice;
    private RelativeLayout img_voice_fullscreen_rl;
    private RelativeLayout img_voice_rl;
    private TextView txt_voice;
    private TextView txt_voice_fullscreen;
    private TextView text_quality_show;

    private GestureDetector detector;

    private Boolean result_isDone;
    private RelativeLayout speedyUpRl;
    private TextView text_record_user;
    private long exitTime = 0;

    private Handler handler;
    private final int VOICE_IMAGE_CHANGE = 2326;
    private SharedPreferences sharedPrefs;

    // 传感器
    private SensorManager sm;
    private Sensor sensor;
    private OrientationSensorListener listener;
    private SensorManager sm1;
    private Sensor sensor1;
    private OrientationSensorListener2 listener1;

    double mean;

    boolean progressFlag = true;
    // 每 100ms 向 handler 发送一次进度刷新消息
    Thread videoProgress = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                // The loop runs every 100 ms until progressFlag is cleared; an interrupt during
                // sleep also ends it.
                while (progressFlag) {
                    Thread.sleep(100L);
                    // Message 145 goes to the handler field, which is read on every pass. This
                    // thread is only built with the object, not started here.
                    handler.sendEmptyMessage(145);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });
    int mWeakConnectionHintCount = 0;

    /**
     * The activity is held through WeakHandler so a queued message does not keep a finished
     * activity alive. Once getOwner returns null the message is dropped. Only what 118 is acted
     * on; every other code is ignored.
     */
    private static class VideoPlayerHandler extends WeakHandler<PlayActivityRealtime> {
        public VideoPlayerHandler(PlayActivityRealtime owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivityRealtime activity = getOwner();
            if (activity != null) {
                switch (msg.what) {
                    case 118:
                        activity.changeSurfaceSize();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public PlayActivityRealtime() {
        this.isHighQulity = true;
        this.recordWithPhotofilePath = "";
        this.voiceListLy = null;
        this.m_keep_running = false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_realtime);

        CommInit.init("YOUR_APP_ID", "YOUR_APP_KEY");

        UbapAgent.enterPage("P5");

        getVolume();

        //获取视频播放地址
        getValue();
        // Keep this ahead of initFull, which hands the handler field to the orientation listener.
        initHandler();
        //sensor感应
        initFull();
        //初始化组件等
        initComponents();

        // Wall-clock milliseconds when the screen was created.
        startTime = new Date().getTime();
        // This confirmation is shown when leaving or losing the network during a recording.
        // setCancelable(false) means the back key or a touch outside cannot dismiss it; the user
        // must choose. Confirm calls stop(); cancel only closes the dialog.
        this.builder = new AlertDialog.Builder(this);
        this.builder.setMessage("正在录像中，是否继续退出?")
                .setCancelable(false)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                stop();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });
        alert = this.builder.create();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager connectivityManager = (ConnectivityManager) PlayActivityRealtime.this
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 没有移动网络的设备上 mobNetInfo 为 null
                if ((mobNetInfo == null || !mobNetInfo.isConnected())
                        && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
                    // This runs only when neither mobile nor Wi-Fi is connected, with a missing
                    // network counted as not connected. An active recording gets the exit prompt;
                    // otherwise the replay button is shown.
                    if (isRecording) {
                        alert.show();
                    } else {
                        if (btn_replay.getVisibility() == View.GONE) {
                            btn_replay.setVisibility(View.VISIBLE);
                        }

                    }
                    // Playback is stopped in both branches. The dialog only decides whether to
                    // leave the screen.
                    mLibVLC.Stop();
                    Toast.makeText(context, "手机网络连接异常,请检查手机网络", Toast.LENGTH_SHORT).show();
                }
            }
        };
        registerReceiver();
        registerBroadcast();

        // The surface uses the 32-bit RGBX format; getPixelFormatInfo fills info with that
        // format's layout.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888,
                info);
        // 横屏启动时直接按全屏布局显示
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            UbapAgent.enterPage("P08");
            nomalScreBtn.setImageResource(R.drawable.quanpin1);
            controlRl3.setVisibility(View.GONE);
            bigTitleRl.setVisibility(View.GONE);
            select_quality.setVisibility(View.GONE);
            fullscreenControlRl1.setVisibility(View.VISIBLE);
            fullscreenControlRl2.setVisibility(View.VISIBLE);

            closeFullscreenControlRl1();

            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) videoRl
                    .getLayoutParams();
            params1.topMargin = 0;
            params1.bottomMargin = 0;
            params1.leftMargin = 0;
            params1.rightMargin = 0;
            // videoRl covers the whole display with no margins.
            params1.height = dm.heightPixels;
            params1.width = dm.widthPixels;

            videoRl.setLayoutParams(params1);

            ViewGroup.LayoutParams params = playSurface.getLayoutParams();
            // 窗口尺寸
            int screenWidth = dm.heightPixels;
            int screenHeight = dm.widthPixels;

            params.height = screenWidth;
            params.width = screenHeight;
            playSurface.setLayoutParams(params);

            // Mode 0 is Context.MODE_PRIVATE. In onCreate, sharedPrefs is only assigned on this
            // landscape path.
            sharedPrefs = this.getSharedPreferences("189qqy", 0);

            // talkDialog is null unless a talk dialog already exists, hence the check.
            if (talkDialog != null) {
                talkDialog.dismiss();
            }

        }
    }

    private void registerBroadcast() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralviria.closeShare");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in registerBroadcast admits only this action. Any sender of it
            // closes this screen.
            if (intent.getAction().equals("com.ralviria.closeShare")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        // printScreen runs on every back press, before the recording check. It also runs when the
        // confirmation then appears and the user cancels.
        printScreen();
        if (isRecording) {
            alert.show();
        } else {
            stop();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // playCount lets this block run only on the first onStart. Coming back from the background
        // calls onStart again, and that call must not fetch a second LibVLC, add mEventHandler
        // twice or reconnect. The count is raised before the try, so if getLibVlcInstance throws,
        // no later onStart ever retries.
        if (playCount == 0) {

            playCount++;
            try {
                mLibVLC = Util.getLibVlcInstance();
                mLibVLC.setIomx(false);
            } catch (LibVlcException e) {
                Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
                e.printStackTrace();
                // On failure nothing below runs: mEventHandler is not registered, connectAgain is
                // not called and no progress dialog is shown.
                return;
            }

            EventHandler em = EventHandler.getInstance();
            em.addHandler(mEventHandler);
            connectAgain();
            showProgressDialog("正在连接");
        }
    }

    private void initFull() {
        //方向传感器
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The listener receives the value handler holds at this moment, so handler must be set
        // before initFull runs.
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        listener1 = new OrientationSensorListener2();
        // Both listeners watch the same accelerometer at SENSOR_DELAY_UI, each through its own
        // SensorManager reference.
        sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
    }

}
