/*
 * Plays one camera's live stream through LibVLC and adds snapshots, local recording, push-to-talk
 * voice clips, two-way talk over an RTMP LiveSession, PTZ and zoom web-service calls, a
 * traffic-speed readout and an optional viewing time limit. onCreate reads the intent (getValue),
 * builds the UI handlers, registers the accelerometer listeners and wires the views, and onStart
 * then gets the LibVLC instance and opens the first reachable URL in LAN, relay, direct order.
 * LibVLC events arrive in VideoEventHandler, and background threads, timers and web-service calls
 * post integer codes to `handler`, where all view changes happen. playUrlType records which URL is
 * open so that error fallbacks (code 119, loadMedia) know what to try next. isFullScreen and
 * sensor_flag decide rotation between the manual button and the sensors. stop() releases the talk
 * session and LibVLC on a worker thread, logs data usage and ends with MSG_HIDEPROGRESS, which
 * finishes the activity.
 */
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
import com.ralviria.qqy.util.progress.CustomProgress;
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
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView;
import com.baidu.recorder.api.LiveSessionHW;
import com.baidu.recorder.api.LiveSessionSW;
import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.audio.WaveHeader;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.common.MessageInfo;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.common.WebserviceURL;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.AlbumActivity;
import com.ralviria.qqy.ui.adapter.VoiceAdapter;
import com.ralviria.qqy.ui.camerashare.CameraShareActivity;
import com.ralviria.qqy.util.AnimationUtil;
import com.ralviria.qqy.util.Base64Utils;
import com.ralviria.qqy.util.CheckStorageUtil;
import com.ralviria.qqy.util.DensityUtils;
import com.ralviria.qqy.util.IpaddressUtil;
import com.ralviria.qqy.util.TimeUtil;
import com.ralviria.qqy.util.WsUtil;
import com.zzt.mobile.libspeed.CommFunction;
import com.zzt.mobile.libspeed.object.SPEEDINGRst;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频播放
 */
public class PlayActivityRealtime extends BasicActivity implements SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer, GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final String TAG = PlayActivityRealtime.class
            .getCanonicalName();

    /**
     * The codes 0 to 12 declared from here to TALK_CONNECT_ERROR match the case labels in
     * initUIEventHandler and the numbers sent to mUIEventHandler, but those places write the
     * numbers directly. Renumbering these constants alone therefore leaves the talk-session state
     * machine unchanged.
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

    /**
     * Same value as the literal 5566 that the recording timer posts to `handler` once a second.
     * Any new `handler` code must avoid it or it will be taken for a timer tick.
     */
    private static final int PHOTO_WITH_DATA = 5566;

    /**
     * Posted by onClick when exactly one tap lands on the video surface within 500 ms. `handler`
     * then shows or hides the control bars. It goes to `handler`, not mUIEventHandler, so sharing
     * the value 11 with TALK_CONNECT_SUCCESS does not collide.
     */
    public static final int oneCount = 11;

    /**
     * Posted when two taps land within the same 500 ms window. `handler` then toggles LibVLC
     * between pause and play and shows or hides sp_play.
     */
    public static final int doubleCount = 22;

    /**
     * Created only in initPushTalk, so it stays null until the talk button is first pressed.
     * stop() checks it for null before destoryPushTalk, which drops it again once the session was
     * ready.
     */
    private Handler mUIEventHandler = null;

    private SurfaceView mCameraView = null;

    private Button mFlashStateButton = null;

    private Button mCameraStateButton = null;

    private SessionStateListener mStateListener = null;

    private GestureDetectorCompat mDetector = null;

    private SurfaceHolder mHolder = null;

    /**
     * Stays -1 until initPushTalk picks the back camera. The value goes into the LiveSession
     * constructor even though that session runs with video turned off.
     */
    private int mCurrentCamera = -1;

    private boolean isFlashOn = false;

    // 录像视频分辨率
    private int mVideoWidth_push = 1280;
    /**
     * Push width and height are passed to the LiveSession constructor. onSessionPrepared
     * overwrites both with the resolution the session actually adapted to, and code 9 then resizes
     * the preview from them.
     */
    private int mVideoHeight_push = 720;
    private int mFrameRate = 15;
    private int mBitrate = 2048000;
    // 码率控制策略
    private int preset = 0;
    /**
     * Path of the snapshot taken when a recording stops. It is not used until VLC reports
     * MediaPlayerRecordFinished, when it is stored as the thumbnail of the new record row.
     */
    private String recordWithPhotofilePath = "";

    /**
     * These values describe mic capture and AudioTrack playback: 8000 Hz, mono, 16-bit PCM.
     * copyWaveFile writes sampleRate into the WAV header, so the header stays correct only while
     * capture uses this same rate.
     */
    private static int sampleRate = 8000;
    private static int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO; //单声道
    private static int EncodingBitRate = AudioFormat.ENCODING_PCM_16BIT; //16Bit
    private static final int bitsPerSample = 16;
    private static final int numChannels = 1;
    /**
     * The PCMAudioTrack thread playing a saved voice clip, if any. A list click frees it before a
     * new one is created, so at most one player is started per click.
     */
    PCMAudioTrack m_player = null;
    /**
     * Run flag shared with every PCMAudioTrack instance, not one per player. init sets it true and
     * free sets it false, so a player that is still running would resume if a new init set the
     * flag before the old loop had seen the false value.
     */
    private boolean m_keep_running;

    //录音
    private AudioRecord audioRecord = null;
    /**
     * audioRecord is created anew on each speak press and released in stopRecording. audioTrack is
     * created by PCMAudioTrack.init and set back to null by that thread when its loop ends.
     */
    private AudioTrack audioTrack = null;
    /**
     * playBufSize comes from AudioTrack.getMinBufferSize and recBufSize from
     * AudioRecord.getMinBufferSize. They size the playback and capture buffers, and copyWaveFile
     * also uses recBufSize as its copy chunk.
     */
    private int playBufSize = 0;
    private int recBufSize = 0;
    private Thread recordingThread = null;

    private static final String AUDIO_RECORDER_FOLDER = "AudioRecorder";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";

    /**
     * sdf gives timestamps with no spaces or colons for file names. sdf2 gives the readable form
     * stored in database rows and in uploads.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat sdf3 = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

    /**
     * onClick adds one per tap on the video surface. The 500 ms thread reads it to tell a single
     * tap from a double tap and then resets it to 0.
     */
    public int clickCount = 0;
    public long lastClickTime = -1L;
    public long secondClickTime = -1L;
    /**
     * True while a finger is held on a speak button. Code 3030 reads it so that the full-screen
     * bars are not auto-hidden in the middle of a voice message.
     */
    private boolean isSpeak = false;
    /**
     * Set after startRecording succeeds and cleared by the upload thread only after uploadFile
     * returns. While it is true, a new press shows a wait toast instead of recording.
     */
    private boolean isSendingSpeak = false;

    private LiveSession mLiveSession = null;

    /**
     * Set when StartRecording succeeds. The MediaPlayerRecordFinished event inserts a database row
     * only while it is set and then clears it, so one recording gives one row.
     */
    private boolean insertRecordFlag = false;

    /**
     * Set by code 3 once the LiveSession is prepared. The talk button then starts streaming
     * directly instead of preparing again.
     */
    private boolean isSessionReady = false;

    /**
     * Set by code 1 when RTMP streaming has started and cleared by code 2 or destoryPushTalk. It
     * decides whether a stop or quit must stop the session.
     */
    private boolean isSessionStarted = false;

    /**
     * True between a start or stop request (code 0) and its result (codes 1 or 2). Codes 5 and 7
     * do nothing while it is set, which stops overlapping restart or stop requests.
     */
    private boolean isConnecting = false;

    /**
     * Set by code 5 before it stops the session. onSessionStopped then calls startRtmpSession
     * again instead of reporting stopped, which turns a stop into a restart.
     */
    private boolean needRestartAfterStopped = false;

    //==IVideoPlayer==
    private SurfaceHolder mSurfaceHolder;
    /**
     * Created in onStart or replay from Util.getLibVlcInstance and set to null by stop and
     * onDestroy. Most of its users check it for null before touching it.
     */
    private LibVLC mLibVLC;
    private String mVideoTitle;
    /**
     * Decoded video size, set by setSurfaceSize. It stays null until LibVLC reports a size, and
     * snapshots and changeSurfaceSize read it.
     */
    private Integer mVideoWidth;
    private Integer mVideoHeight;
    private Integer mVideoVisibleWidth;
    private Integer mVideoVisibleHeight;
    /**
     * Distance between the first two pointers at ACTION_POINTER_DOWN. At ACTION_POINTER_UP onTouch
     * compares the new distance against it to choose zoom in or zoom out.
     */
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
    /**
     * Cleared when LibVLC reports MediaPlayerEndReached. A later video-output event hides the
     * overlay or starts the time limit only while this is still true.
     */
    private boolean isPlaying = true;
    private boolean isMute = false;
    /**
     * Boxed Boolean, so most readers test `isFullScreen != null` first. The fullscreen button, the
     * sensor path and onCreate set it before the orientation changes, because
     * onConfigurationChanged picks the layout from it.
     */
    private Boolean isFullScreen = false;
    private boolean isRecording = false;
    private boolean isVoiceRecording = false;
    private String filePath;
    /**
     * Music-stream volume saved by getVolume before muting. Unmute sets it back, and onDestroy
     * restores it if the stream is still at 0 when the activity ends.
     */
    private Integer mVolume = 0;
    /**
     * Current quality choice. The quality buttons act only when the choice changes, so pressing
     * the active quality again does not refetch URLs.
     */
    private boolean isHighQulity = true;
    /**
     * Set once new play URLs have been fetched, just before LibVLC is stopped. The
     * MediaPlayerStopped event reads it and reopens the stream with the new URLs instead of
     * staying stopped.
     */
    private boolean changeQuality = false;
    /**
     * Which URL is open: 2 for the LAN URL, 1 for relay and 0 for direct. loadMedia and
     * loadMediaReplay use it to pick the next fallback after an error.
     */
    private Integer playUrlType = 0;
    private String relayPlayUrl;
    private String directPlayUrl;
    private String localPlayUrl;
    private String fullVoicePlayBaseUrl;
    /**
     * RTMP push address for talk, built in getValue as the push base, a fixed prefix, "_" and the
     * device id. mStreamingUrl_talk is the same name on the play base plus ".sdp".
     */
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
    /**
     * Latest buffering value taken from the MediaPlayerBuffering event. MSG_SHOW_BUFFERING adds it
     * to the overlay text.
     */
    private float buffering = 0.0f;
    private boolean isBuffering = false;
    /**
     * Time the activity was created. stop() uses endTime minus this value as the session length in
     * the data-usage script.
     */
    private long startTime = 0;
    private Thread updateTimeThread = null;
    private boolean updateTimeThreadFlag = false;
    /**
     * 1048576 bytes, that is 1024 × 1024, the point where traffic is shown in MB instead of KB.
     */
    private long mb = 1048576;
    DecimalFormat df = new DecimalFormat("##0.00");
    private long speed = 0;
    private long speedCount = 0;
    private long replayCount = 0;
    /**
     * TrafficStats totals cover every app on the device. initDataflow is the baseline when the
     * activity object is built, and lastDataflow is the reading from the previous one-second
     * refresh.
     */
    private long initDataflow = TrafficStats.getTotalRxBytes()
            + TrafficStats.getTotalTxBytes();
    private long lastDataflow = TrafficStats.getTotalRxBytes()
            + TrafficStats.getTotalTxBytes();
    private double totalDataflow = 0.0;
    private boolean showDialog = false;
    private long recordStartTime = 0;
    private long recordEndTime = 0;
    /**
     * Time of the last accepted fling. onFling ignores any fling within 2000 ms of it, so PTZ
     * commands cannot be queued faster than one per 2 s.
     */
    long lastFlingTime = 0;

    /**
     * Sensor view of how the phone is held: true for portrait, false for landscape.
     * OrientationSensorListener2 keeps it current, and the rotating listener does nothing while it
     * already matches the layout.
     */
    private boolean sensor_flag = true;

    AlertDialog alertDialog = null;
    AlertDialog alert;
    AlertDialog.Builder builder;

    private String stunIp;
    /**
     * stunPort and subStunPort are parsed from intent strings and fall back to 3478 when the extra
     * is absent or not numeric.
     */
    private Integer stunPort;
    private String subStunIp;
    private Integer subStunPort;

    /**
     * Handles only SURFACE_SIZE, which setSurfaceSize sends so the resize runs on this handler's
     * thread.
     */
    private final Handler mHandler = new VideoPlayerHandler(this);
    /**
     * Registered with the EventHandler singleton in onStart and replay, and removed in stop()
     * before LibVLC is destroyed, so no player events arrive after teardown starts.
     */
    private final VideoEventHandler mEventHandler = new VideoEventHandler(this);
    private BroadcastReceiver receiver;
    MyBroadcastReceiver myBroadcastReceiver;
    /**
     * True while timer1 has a pending auto-hide task. Its TimerTask clears it when it fires, and
     * other code checks it before cancelling timer1.
     */
    private boolean isTimerLive;
    /**
     * Id returned by a successful speed-up in HandlerSPEEDINGComplete. closeSpeedUpVL acts only
     * when it is non-empty.
     */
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
    /**
     * hour, minute and second are the recording clock that getTimer advances and
     * MSG_RECORDING_STOP resets. endTimes counts end-reached events, and playTimes counts
     * video-output events.
     */
    private int hour, minute, second, endTimes, playTimes;
    /**
     * Viewing limit in minutes taken from the intent. 0 means no limit, and any other value shows
     * the progress bar that stops playback when it fills.
     */
    private int limitTime;

    private AnimationDrawable adAnimationDrawable;
    private Dialog talkDialog;

    private Timer timer2;

    private TimerTask timerTask2;

    /**
     * Counts full reconnects started by code 119. The first LibVLC error runs connectAgain again,
     * and every later error goes to loadMedia. The count is not reset during the activity.
     */
    private int socketCount;

    /**
     * Probe socket for the LAN check. Each attempt first makes a new Socket, because
     * java.net.Socket cannot connect again once closed.
     */
    private Socket socket;

    /**
     * onStart connects only while this is 0, so coming back from the background does not create a
     * second instance or add mEventHandler twice. replay also increments it.
     */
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

    /**
     * Main UI handler built in initHandler. Worker threads, timers, sensors and web-service calls
     * post their integer codes here, and every view change they cause happens in it.
     */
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

    /**
     * Signal level from getVoiceValue on the recording thread. Code 2326 reads it on the UI thread
     * to choose the level icon.
     */
    double mean;

    /**
     * Loop flag for videoProgress. MSG_VIDEO_PROGRESS clears it when the bar is full, and the
     * first video output after a restart sets it again.
     */
    boolean progressFlag = true;
    // 每 100ms 向 handler 发送一次进度刷新消息
    Thread videoProgress = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                while (progressFlag) {
                    Thread.sleep(100L);
                    // MSG_VIDEO_PROGRESS goes to the handler field, which is read on every pass.
                    // This thread is only built with the object, not started here.
                    handler.sendEmptyMessage(MessageInfo.MSG_VIDEO_PROGRESS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });
    /**
     * Counts -35 weak-connection errors. On the fifth one the session is restarted through code 5
     * and the count goes back to 0.
     */
    int mWeakConnectionHintCount = 0;

    /**
     * The activity is held through WeakHandler so a queued message does not keep a finished
     * activity alive. Once getOwner returns null the message is dropped. Only what SURFACE_SIZE is
     * acted on; every other code is ignored.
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
                    case MessageInfo.SURFACE_SIZE:
                        activity.changeSurfaceSize();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Sets fields that already hold the same values in their declarations, so the constructor has
     * no further effect.
     */
    public PlayActivityRealtime() {
        this.isHighQulity = true;
        this.recordWithPhotofilePath = "";
        this.voiceListLy = null;
        this.m_keep_running = false;
    }

    /**
     * Order matters here: getValue must run before initComponents, which reads title, device id,
     * userType, devType and flags, and initHandler must run before initFull and initComponents,
     * since the sensor listener and several threads keep a reference to `handler`. Playback itself
     * starts in onStart.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_realtime);

        // Sets up the speed-up library that speedUpVL and closeSpeedUpVL later call through
        // CommFunction.
        CommInit.init("YOUR_APP_ID", "YOUR_APP_KEY");

        UbapAgent.enterPage("P5");

        // Saves the current music volume into mVolume first, so a later unmute or onDestroy can
        // restore it.
        getVolume();

        //获取视频播放地址
        getValue();
        // OrientationSensorListener copies `handler` in its constructor, so if initFull ran first
        // the listener would keep null and rotation messages (888) would never be sent.
        initHandler();
        //sensor感应
        initFull();
        //初始化组件等
        initComponents();

        startTime = new Date().getTime();
        // Exit confirmation shown when leaving while recording. The positive button calls stop()
        // and the negative button just closes the dialog.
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

        // Runs on each connectivity change. When neither mobile nor Wi-Fi is connected, it shows
        // the exit alert if recording, otherwise the replay button, and then stops LibVLC and
        // shows a toast. A change that still leaves a network connected does nothing.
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
                    // While recording, the user is asked to confirm leaving instead of just seeing
                    // the replay button.
                    if (isRecording) {
                        alert.show();
                    } else {
                        if (btn_replay.getVisibility() == View.GONE) {
                            btn_replay.setVisibility(View.VISIBLE);
                        }

                    }
                    // Stopping here keeps LibVLC from holding a dead stream. Playback comes back
                    // only through the replay button or a new start.
                    mLibVLC.stop();
                    Toast.makeText(context, "手机网络连接异常,请检查手机网络", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Both receivers stay registered until onDestroy calls unregisterReceiver.
        registerReceiver();
        registerBroadcast();

        // Asks for a 32-bit surface format before the surface is created. surfaceChanged logs
        // which format was actually given.
        mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
        PixelFormat info = new PixelFormat();
        PixelFormat.getPixelFormatInfo(PixelFormat.RGBX_8888,
                info);
        // 横屏启动时直接按全屏布局显示
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isFullScreen = true;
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
            params1.height = dm.heightPixels;
            params1.width = dm.widthPixels;

            videoRl.setLayoutParams(params1);

            // Despite their names, screenWidth holds heightPixels and goes into params.height, and
            // screenHeight holds widthPixels and goes into params.width. The surface therefore
            // fills the same full display as videoRl.
            ViewGroup.LayoutParams params = playSurface.getLayoutParams();
            // 窗口尺寸
            int screenWidth = dm.heightPixels;
            int screenHeight = dm.widthPixels;

            params.height = screenWidth;
            params.width = screenHeight;
            playSurface.setLayoutParams(params);

            sharedPrefs = this.getSharedPreferences("189qqy", 0);

            if (talkDialog != null) {
                talkDialog.dismiss();
            }

        }
    }

    /**
     * The "com.ralviria.closeShare" broadcast, sent from elsewhere, makes MyBroadcastReceiver
     * finish this activity.
     */
    private void registerBroadcast() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralviria.closeShare");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * Finishes the activity when the close-share action arrives. Only that action is registered
     * for it.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ralviria.closeShare")) {
                finish();
            }
        }
    }

    /**
     * Takes a device snapshot first, so the stored thumbnail is refreshed on every exit. Then it
     * asks to confirm if recording, or calls stop() straight away.
     */
    @Override
    public void onBackPressed() {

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
        // The playCount guard makes only the first onStart connect. Later onStart calls after the
        // app returns to the foreground skip this block, and onPause leaves the video paused.
        if (playCount == 0) {

            playCount++;
            try {
                mLibVLC = Util.getLibVlcInstance();
                mLibVLC.setIomx(false);
            } catch (LibVlcException e) {
                Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
                e.printStackTrace();
                return;
            }

            // mEventHandler must be registered before connectAgain starts playback, or early
            // buffering and error events would be lost.
            EventHandler em = EventHandler.getInstance();
            em.addHandler(mEventHandler);
            // connectAgain does the network work on its own thread. The "connecting" overlay stays
            // up until a video-output event hides it.
            connectAgain();
            showProgressDialog("正在连接");
        }
    }

    /**
     * Registers two listeners on the same accelerometer. The first posts 888 orientation messages
     * to `handler` to rotate the screen. The second only updates sensor_flag and registers the
     * first again after a manual toggle has removed it.
     */
    private void initFull() {
        //方向传感器
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // `handler` must already exist here, because the listener keeps this reference and never
        // looks it up again.
        listener = new OrientationSensorListener(handler);
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);

        sm1 = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor1 = sm1.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // listener1 stays registered until onDestroy. It is what registers `listener` again once
        // the phone is physically turned to match a manual full-screen choice.
        listener1 = new OrientationSensorListener2();
        sm1.registerListener(listener1, sensor1, SensorManager.SENSOR_DELAY_UI);
    }
	
	/** 依次尝试局域网、转发、直连地址重新连接视频 */
	private void connectAgain() {
		// A new Socket per call, because the previous probe socket was closed and cannot be
		// reused.
		socket = new Socket();
		if (mLibVLC != null) {
			new Thread() {
				public void run() {
					try {
						String pathUri;

						// 0 means a TCP connect to the LAN host and port worked within 1000 ms. -1
						// means it failed or no usable LAN URL was given.
						int IPstatus = -1;
						if (localPlayUrl == null || localPlayUrl.trim().equals("")
								|| localPlayUrl.contains("0.0.0.0")) {
						} else {
							String[] localIP_Port = localPlayUrl.substring(7,
									localPlayUrl.lastIndexOf("/")).split(":");
							try {
								socket.connect(
										new InetSocketAddress(localIP_Port[0], Integer
												.valueOf(localIP_Port[1])), 1000);
								IPstatus = 0;
							} catch (Exception e) {
								IPstatus = -1;
								e.printStackTrace();
							}
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						if (IPstatus == 0) {// 用户在同一局域网中
							Log.d(TAG, "使用localPlayUrl播放视频");
							pathUri = LibVLC.nativeToURI(localPlayUrl);
							mLibVLC.readMedia(pathUri, false, publicIpAddress,
									publicPort, true);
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

								// A directionalFlowFlag of "0" passes false as the last readMedia
								// argument. Any other value, or null, passes true.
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

						// play() starts playback of whatever readMedia queued. The keep-screen-on
						// call is sent to the UI thread because this code runs on a worker thread.
						if (mLibVLC != null) {
							mLibVLC.play();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									playSurface.setKeepScreenOn(true);
								}
							});
						}
					} catch (Exception e) {
					}
				}
			}.start();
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
		// Keeps one snapshot per device in PRINTSCREEN_PATH: take a new frame, delete the old file
		// if there was a row, then insert or update the row and ask the media scanner to index the
		// file. If takeSnapShot throws, it returns before the database is touched.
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
		// The old file is deleted only when a row exists and the new snapshot worked, so a failed
		// snapshot leaves the previous image in place.
		if (flag && isTure) {
			String pathString = DbUtil.queryFilePathByDeviceId(did);
			if (pathString != null) {
				Log.d("hcy", "a");
				delFile(pathString);
			}
		}
		// When the device had no row yet, status "0" is inserted with the path and time. When it
		// had one, only the path and time are updated.
		if (isTure) {
			String printScreenTime = sdf2.format(new Date());
			if (!flag) {
				DbUtil.insertPrintScreen(did, "0", filePathPrint, printScreenTime);
			} else {
				DbUtil.updatePrintScreenByDeviced(did, filePathPrint, printScreenTime);
			}
			// Lets the gallery see the new image without waiting for a full media rescan.
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(filePathPrint));
			intent.setData(uri);
			sendBroadcast(intent);
		}
	}

	/** 删除指定目录下文件 */
	private void delFile(String filePath) {

		// Deletes only a file inside PRINTSCREEN_PATH whose absolute path equals filePath exactly.
		// A path anywhere else matches nothing and nothing is deleted.
		File dir = new File(Path.PRINTSCREEN_PATH);
		if (dir != null) {

			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; i++) {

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
		// The layout follows the isFullScreen flag, which callers set before requesting the
		// orientation, not newConfig.orientation. Portrait gives a 250 dp video area under the
		// title bar, and full screen makes videoRl and the surface fill the display.
		super.onConfigurationChanged(newConfig);
		if (isFullScreen == false) {
			UbapAgent.enterPage("P07");
			nomalScreBtn.setImageResource(R.drawable.sssp_zoom);
			bigTitleRl.setVisibility(View.VISIBLE);
			controlRl3.setVisibility(View.VISIBLE);
			fullscreenControlRl1.setVisibility(View.GONE);
			fullscreenControlRl2.setVisibility(View.GONE);
			// The pending auto-hide of the full-screen bars is cancelled, because those bars are
			// hidden in portrait anyway.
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
			params.height = DensityUtils
					.dp2px(getApplicationContext(), 250);
			params.width = dm.widthPixels;
			videoRl.setLayoutParams(params);
		} else {
			// closeFullscreenControlRl1 below starts a 6 s timer that hides the full-screen bars
			// again unless the user is speaking.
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
		sm.unregisterListener(listener);
		sm1.unregisterListener(listener1);
		if (timer != null) {
			timer.cancel();
		}

		// Only a stream still at 0, for example muted by the volume button, is set back to the
		// mVolume level saved before muting.
		if (((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
			setVolume(mVolume);
		}
		// Clearing the flag ends the loop, and interrupt wakes the thread from its one-second
		// sleep so it sees the flag at once.
		updateTimeThreadFlag = false;
		if (updateTimeThread != null) {
			updateTimeThread.interrupt();
		}
		if (mLibVLC != null) {
			try {
				mLibVLC.destroy();
				mLibVLC = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mLibVLC = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Listens for the system connectivity-change broadcast that drives `receiver`.
	 */
	private void registerReceiver() {
		// 注册广播
		IntentFilter filter2 = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");

		this.registerReceiver(receiver, filter2);
	}
	
	private void unregisterReceiver() {
		//取消广播
		unregisterReceiver(receiver);
		unregisterReceiver(myBroadcastReceiver);		
	}

	/**
	 * Creates the CustomProgress only once and reuses it. A null msg shows the loadvideo string,
	 * and any failure to show it is ignored.
	 */
	public void showProgressDialogReplay(String msg) {
		try {
			if (mProgressDialog == null) {
				mProgressDialog = CustomProgress.show(this, null, true, null);
			}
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

	/**
	 * Dismisses and drops the instance, so the next showProgressDialogReplay creates a new one.
	 */
	private void hideProgressDialogReplay() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Not a dialog but the in-layout rl_progress overlay, so it does not block touches on other
	 * views. Calling it again only changes the text.
	 */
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
			mCustomProgress.setCancelable(false);
			mCustomProgress.setCanceledOnTouchOutside(false);
			mCustomProgress.show();
		} catch (Exception e) {
			// 显示失败时忽略
		}
	}

	/**
	 * Also hides sp_play, so hiding the overlay after buffering or a new output removes the manual
	 * play button too.
	 */
	private void hideProgressDialog() {
		sp_play.setVisibility(View.GONE);
		rl_progress.setVisibility(View.GONE);
	}

	/** 获取当前音量 */
	private int getVolume() {
		// Also caches the level in mVolume, which the mute buttons and onDestroy use to restore
		// volume.
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		mVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		return mVolume;
	}

	/** 设置音量 */
	private void setVolume(int volume) {
		AudioManager audioManager = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/** 接收外部Intent传递过来的数据 */
	@SuppressLint("NewApi")
	private void getValue() {
		// Reads the play URLs and limits from the intent and the account values from the static
		// Windows fields. The extra key "derictPlayUrl" is spelled this way and must match the key
		// the caller uses.
		Intent getIntent = getIntent();
		terminal = (Terminal) getIntent.getExtras().get("terminal");
		mVideoTitle = terminal.getDevName();
		localPlayUrl = getIntent.getStringExtra("localPlayUrl");
		relayPlayUrl = getIntent.getStringExtra("relayPlayUrl");
		directPlayUrl = getIntent.getStringExtra("derictPlayUrl");
		did = terminal.getDevID();
		cloudsControlFlag = terminal.getCloudsControlFlag();
		// A null talk flag is treated as "0", which hides and disables the speak buttons in
		// initComponents.
		voicePlayFlag = terminal.getHx_voicePlayFlag();// 语音对讲标识
														// ("0"-不支持语音对讲、"1"-支持语音对讲)
		if (voicePlayFlag == null) {
			voicePlayFlag = "0";
		}
		account = Windows.account;
		loginSession = Windows.loginSession;
		channelNo = "" + terminal.getChannelNo();
		voiceBaseUrl = Windows.voiceBaseUrl;
		fullVoicePushBaseUrl = Windows.fullVoicePushBaseUrl;
		fullVoicePlayBaseUrl = Windows.fullVoicePlayBaseUrl;
		// Both talk URLs use the same name, the fixed prefix and "_" plus the device id. The push
		// side goes to the push base and the device plays from the play base with ".sdp".
		mStreamingUrl = fullVoicePushBaseUrl + "99899002ABC" + "_" + did;
		mStreamingUrl_talk = fullVoicePlayBaseUrl + "99899002ABC" + "_" + did
				+ ".sdp";
		focusFlag = terminal.getHx_focusFlag();
		String limitTimeStr = getIntent.getStringExtra("limitTime");
		devType = terminal.getDevType()+"";
		ptzFlag = terminal.getPtzFlag()+"";
		directionalFlowFlag = Windows.directionalFlowFlag;
		userType = Windows.userType;
		Log.e("localVersion", "userType=" + userType);
		// An empty "limitTime" extra means no limit. Otherwise the number of minutes later sets
		// the progress bar maximum.
		if (limitTimeStr.isEmpty()) {
			limitTime = 0;
		} else {
			limitTime = Integer.valueOf(limitTimeStr);
			Log.i("LISE", "========================" + limitTime);
		}
		// Integer.valueOf throws for a null or non-numeric extra, which selects the default port
		// 3478.
		try {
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

    /**
     * Finds and wires every view, chooses which control row fits the user and device type, starts
     * the once-a-second speed refresh thread and sizes the video area. It needs getValue's fields
     * and an existing `handler`.
     */
    private void initComponents() {
        rl_progress = findViewById(R.id.rl_progress);
        txt_progress = findViewById(R.id.txt_progress);

        // 通用顶部Bar
        bigTitleRl = findViewById(R.id.big_title_rl);
        bigTitleTv = findViewById(R.id.big_title_tv);
        bigTitleTv.setText(mVideoTitle);
        bigTitleTv.setTextSize(20);
        bigTitleTv.setVisibility(View.VISIBLE);
        bigTitleRl.setVisibility(View.VISIBLE);

        btnBck = findViewById(R.id.btn_bck);
        btnBck.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                printScreen();
                if (isRecording) {// 正在录像中
                    alert.show();
                } else {
                    //结束所有播放视频相关
                    stop();
                }
            }
        });

        //视频
        camera_rl = findViewById(R.id.camera_rl);
        text_camera = findViewById(R.id.text_camera);
        text_camera.setText(mVideoTitle);

        //对讲按钮
        voicelist = DbUtil.queryVoice(did);
        // Loads the stored voice clips of this device from the database and lists them, most
        // recent additions coming from voiceHandler code 1.
        voiceListView = findViewById(R.id.vioce_list);
        voiceListLy = findViewById(R.id.vioce_list_ly);
        voiceListView.setAdapter(new VoiceAdapter(this, voicelist));
        voiceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView filepath_tv = view.findViewById(R.id.voice_filepath_tv);
                //播放语音对讲信息
                if (m_player != null) {
                    // free() sets the shared run flag false and sleeps one second on this thread,
                    // giving the old player's loop time to end before init sets the flag true
                    // again.
                    m_player.free();
                    m_player = null;
                }
                // 开始播放
                m_player = new PCMAudioTrack();
                m_player.init(filepath_tv.getText().toString());
                m_player.start();

            }
        });

        // 进度条1
        videoProgressBar = findViewById(R.id.video_progress);

        // 右上角播放按钮
        sp_play = findViewById(R.id.sp_play);
        // Resumes playback only if LibVLC is not already playing, then hides the resume button.
        sp_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mLibVLC.isPlaying()) {
                    mLibVLC.play();
                    sp_play.setVisibility(View.GONE);
                }

            }
        });


        //重新加载按钮
        btn_replay = findViewById(R.id.btn_replay);
        // replay does a socket probe and network setup, so it runs on a new thread and not on the
        // UI thread.
        btn_replay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_replay.setVisibility(View.GONE);
                showProgressDialog("正在重新加载");
                new Thread() {
                    public void run() {
                        replay();
                    }

                }.start();
            }
        });

        recordTimerRl6 = findViewById(R.id.record_timer_rl6);
        textRecordTimer = findViewById(R.id.text_timer);

        // 静音
        btnVolume = findViewById(R.id.volume);
        volumeFullscreen = findViewById(R.id.volume_fullscreen);
        // Mute saves the current level first so unmute can restore it. Both mute buttons share
        // isMute and update both icons, so the portrait and full-screen controls stay in step.
        btnVolume.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isMute) {
                    if (isFullScreen != null && isFullScreen) {
                        UbapAgent.triggerEvent("E0608");// 全屏静音
                    } else {
                        UbapAgent.triggerEvent("E0510");// 流畅静音
                    }
                    getVolume();
                    setVolume(0);
                    isMute = true;
                    Toast.makeText(PlayActivityRealtime.this, "已静音", Toast.LENGTH_SHORT).show();
                    btnVolume.setBackgroundResource(R.drawable.no_sound);
                    volumeFullscreen.setBackgroundResource(R.drawable.no_sound);

                } else {// 打开声音
                    isMute = false;
                    setVolume(mVolume);
                    Toast.makeText(PlayActivityRealtime.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
                    volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
                    btnVolume.setBackgroundResource(R.drawable.sssp_sound);
                }

            }
        });

        // 清晰度
        text_quality_show = findViewById(R.id.text_quality_show);
        btnQuality2 = findViewById(R.id.btn_quality2);
        select_quality = findViewById(R.id.select_quality);
        low_quality = findViewById(R.id.low_quality);
        high_quality = findViewById(R.id.high_quality);
        // Tapping the quality label or its button toggles the quality menu.
        text_quality_show.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select_quality.getVisibility() == View.GONE) {
                    select_quality.setVisibility(View.VISIBLE);
                } else {
                    select_quality.setVisibility(View.GONE);
                }

            }
        });

        btnQuality2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (select_quality.getVisibility() == View.GONE) {
                    select_quality.setVisibility(View.VISIBLE);
                } else {
                    select_quality.setVisibility(View.GONE);
                }

            }
        });

        // Refused while recording. Selecting low when it is already low does nothing, and
        // otherwise RtspUrlByQuality(2) fetches new URLs and the Stopped event reopens the stream
        // with them.
        low_quality.setOnClickListener(new OnClickListener() {// 低清晰度

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0508");// 流畅模式

                select_quality.setVisibility(View.GONE);
                if (isRecording) {// 正在录像中
                    Toast.makeText(PlayActivityRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                } else {
                    if (isHighQulity) {
                        isHighQulity = false;
                        text_quality_show.setText("流畅");
                        textQualityShowFullscreen.setText("流畅");
                        showProgressDialog("切换到流畅模式");
                        RtspUrlByQuality(2);
                    }
                }
            }
        });

        high_quality.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0509");// 高清模式

                select_quality.setVisibility(View.GONE);
                if (isRecording) {// 正在录像中
                    Toast.makeText(PlayActivityRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isHighQulity) {
                        isHighQulity = true;
                        text_quality_show.setText("高清");
                        textQualityShowFullscreen.setText("高清");
                        showProgressDialog("切换到高清模式");
                        RtspUrlByQuality(1);
                    }
                }
            }
        });

        // 全屏
        nomalScreBtn = findViewById(R.id.nomal_scre);
        // Removes the rotating sensor listener so the sensor cannot undo the manual choice.
        // OrientationSensorListener2 adds it back once the phone is physically held to match.
        // isFullScreen is set before the orientation request because onConfigurationChanged reads
        // it.
        OnClickListener fullScreListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UbapAgent.triggerEvent("E0511");// 切换到全屏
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

        // 云台控制

        speedTv = findViewById(R.id.speed_tv);
        hand_move_rl = findViewById(R.id.hand_move_rl);
        control_rl6 = findViewById(R.id.control_rl6);
        layout_cloud_user= findViewById(R.id.layout_cloud_user);
        control_rl5= findViewById(R.id.control_rl5);
        controlRl4 = findViewById(R.id.control_rl4);
        layout_photo = findViewById(R.id.layout_photo);
        layout_record = findViewById(R.id.layout_record);
        cloud_img = findViewById(R.id.cloud_img);
        btn_cloud_user =findViewById(R.id.btn_cloud_user);
        // For userType "1": control_rl5 is shown when PTZ is allowed (a device not of type 9 or 2
        // with cloudsControlFlag "Y", or type 9 with ptzFlag "1"), controlRl4 for other devices
        // not of type 9 or 2, and control_rl6 without the cloud button in the remaining cases.
        if(userType.equals("1")){//绑定用户
            control_rl6.setVisibility(View.GONE);
            if((!devType.equals("9") && !devType.equals("2") && cloudsControlFlag.toUpperCase().equals("Y"))||(devType.equals("9") && ptzFlag.equals("1"))){//通道绑定用户
                controlRl4.setVisibility(View.GONE);
                control_rl5.setVisibility(View.VISIBLE);
            }else if(!devType.equals("9") && !devType.equals("2")){//通道绑定设备
                control_rl5.setVisibility(View.GONE);
                controlRl4.setVisibility(View.VISIBLE);
            }else{
                control_rl6.setVisibility(View.VISIBLE);
                control_rl5.setVisibility(View.GONE);
                controlRl4.setVisibility(View.GONE);
                layout_cloud_user.setVisibility(View.GONE);
            }
        }else{//临时用户
            // Other users always get control_rl6. Type "0" sees the cloud button only when
            // Windows.ptzAuthorityFlag is "1". Other types see it under the same PTZ test, except
            // that device type 2 is not excluded.
            control_rl6.setVisibility(View.VISIBLE);
            control_rl5.setVisibility(View.GONE);
            controlRl4.setVisibility(View.GONE);
            if(userType.equals("0")){//授权游客用户
                if(Windows.ptzAuthorityFlag.equals("1")){
                    layout_cloud_user.setVisibility(View.VISIBLE);
                }else{
                    layout_cloud_user.setVisibility(View.GONE);
                }
            }else{//游客
                if((!devType.equals("9") && cloudsControlFlag.toUpperCase().equals("Y"))||(devType.equals("9") && ptzFlag.equals("1"))){
                    layout_cloud_user.setVisibility(View.VISIBLE);
                }else{
                    layout_cloud_user.setVisibility(View.GONE);
                }
            }
        }
        // Opening the PTZ pad schedules code 8585 after 5 s, and that handler cancels timer2 and
        // hides the pad, so the pad closes itself 5 s after opening. A second tap closes it early.
        cloud_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hand_move_rl.getVisibility() == View.GONE) {
                    hand_move_rl.setVisibility(View.VISIBLE);
                    // 每5秒发送一次消息8585
                    timerTask2 = new TimerTask() {
                        public void run() {
                            handler.sendEmptyMessage(8585);
                        }
                    };
                    timer2 = new Timer();
                    timer2.schedule(timerTask2, 5000, 5000);
                } else {
                    hand_move_rl.setVisibility(View.GONE);
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    if (timerTask2 != null) {
                        timerTask2 = null;
                    }
                }
            }
        });

        // Same PTZ pad toggle as cloud_img, for the control row shown to non-bound users.
        btn_cloud_user.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hand_move_rl.getVisibility() == View.GONE) {
                    hand_move_rl.setVisibility(View.VISIBLE);
                    // 每5秒发送一次消息8585
                    timerTask2 = new TimerTask() {
                        public void run() {
                            handler.sendEmptyMessage(8585);
                        }
                    };
                    timer2 = new Timer();
                    timer2.schedule(timerTask2, 5000, 5000);
                } else {
                    hand_move_rl.setVisibility(View.GONE);
                    if (timer2 != null) {
                        timer2.cancel();
                    }
                    if (timerTask2 != null) {
                        timerTask2 = null;
                    }
                }
            }
        });

        // 每秒发送一次消息81
        updateTimeThreadFlag = true;
        // Posts MSG_FRESH_SPEED every second until onDestroy clears updateTimeThreadFlag. The
        // speed text, stall detection and replay prompt all run on that tick.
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

        imageLayout = findViewById(R.id.imageLayout);
        imageProserve = findViewById(R.id.imageProserve);
        textProserve = findViewById(R.id.textProserve);

        btnEnterImageButton = findViewById(R.id.btn_enter_img);
        // Clears the new-media marker, opens the album and finishes this activity, so playback is
        // not kept running behind the album.
        btnEnterImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0502");// 进入相册按钮
                Windows.hasNewImageOrRecord = false;
                startActivity(new Intent(PlayActivityRealtime.this, AlbumActivity.class));
                finish();
            }
        });

        speedWebView = findViewById(R.id.speedWebView);

        speedyUpRl = findViewById(R.id.speed_up_rl);
        btnSpeedUp = findViewById(R.id.btn_speed_up);
        closeSpeed = findViewById(R.id.close_speed);
        speedyUpRl.setVisibility(View.GONE);
        // isSpeeded flips on every tap whatever the library later reports, so the next tap always
        // calls the opposite action.
        btnSpeedUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSpeeded) {
                    closeSpeedUpVL();
                } else {
                    speedUpVL();
                }
                isSpeeded = !isSpeeded;
            }
        });
        // Hides only the speed-up hint panel. Any speed-up already active is not closed.
        closeSpeed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                speedyUpRl.setVisibility(View.GONE);

            }
        });

        fullscreenControlRl1 = findViewById(R.id.control_rl1_fullscreen);
        speakFullscreen = findViewById(R.id.speak_fullscreen);
        btnPhotoFullscreen = findViewById(R.id.btn_photo_fullscreen);
        btnRecordFullscreen = findViewById(R.id.btn_record_fullscreen);
        imageProserveFullscreen = findViewById(R.id.imageProserve_fullscreen);
        videoProserveFullscreen = findViewById(R.id.videoProserve_fullscreen);
        imageProserveFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0602");// 全屏时点击进入相册按钮
                Windows.hasNewImageOrRecord = false;
                startActivity(new Intent(PlayActivityRealtime.this, AlbumActivity.class));
                finish();
            }
        });
        videoProserveFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0604");// 全屏时点击进入相册按钮
                Windows.hasNewImageOrRecord = false;
                startActivity(new Intent(PlayActivityRealtime.this, AlbumActivity.class));
                finish();

            }
        });

        fullscreenControlRl2 = findViewById(R.id.control_rl2_fullscreen);
        btnBackFullscreen = findViewById(R.id.btn_back_fullscreen);
        qualityLinearlayoutFullscreen = findViewById(R.id.quality_linearlayout_fullscreen);
        textQualityShowFullscreen = findViewById(R.id.text_quality_show_fullscreen);
        btnQualityFullscreen = findViewById(R.id.btn_quality_fullscreen);
        speedTvFullscreen = findViewById(R.id.speed_tv_fullscreen);
        selectQualityFullscreen = findViewById(R.id.select_quality_fullscreen);
        lowQualityFullscreen = findViewById(R.id.low_quality_fullscreen);
        highQualityFullscreen = findViewById(R.id.high_quality_fullscreen);

        // The full-screen back button shares the portrait full-screen toggle.
        btnBackFullscreen.setOnClickListener(fullScreListener);

        volumeFullscreen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0805");// 全屏静音
                } else {
                    UbapAgent.triggerEvent("E0705");
                }
                if (!isMute) {// 静音

                    getVolume();
                    setVolume(0);
                    Toast.makeText(PlayActivityRealtime.this, "已静音", Toast.LENGTH_SHORT).show();
                    isMute = true;
                    btnVolume.setBackgroundResource(R.drawable.no_sound);
                    volumeFullscreen.setBackgroundResource(R.drawable.no_sound);

                } else {// 打开声音
                    isMute = false;
                    setVolume(mVolume);
                    Toast.makeText(PlayActivityRealtime.this, "已打开媒体声音", Toast.LENGTH_SHORT).show();
                    volumeFullscreen.setBackgroundResource(R.drawable.sssp_sound);
                    btnVolume.setBackgroundResource(R.drawable.sssp_sound);
                }

            }
        });

        // Tapping the full-screen quality label or its area toggles the full-screen quality menu.
        textQualityShowFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectQualityFullscreen.getVisibility() == View.GONE) {
                    selectQualityFullscreen.setVisibility(View.VISIBLE);
                } else {
                    selectQualityFullscreen.setVisibility(View.GONE);
                }
            }
        });

        qualityLinearlayoutFullscreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectQualityFullscreen.getVisibility() == View.GONE) {
                    selectQualityFullscreen.setVisibility(View.VISIBLE);
                } else {
                    selectQualityFullscreen.setVisibility(View.GONE);
                }
            }
        });

        lowQualityFullscreen.setOnClickListener(new OnClickListener() {// 低清晰度

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0606");// 全屏时流畅模式

                selectQualityFullscreen.setVisibility(View.GONE);
                if (isRecording) {// 正在录像中
                    Toast.makeText(PlayActivityRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                } else {
                    if (isHighQulity) {
                        isHighQulity = false;
                        text_quality_show.setText("流畅");
                        textQualityShowFullscreen.setText("流畅");
                        showProgressDialog("切换到流畅模式");
                        RtspUrlByQuality(2);
                    }
                }
            }
        });

        highQualityFullscreen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0607");// 全屏时高清模式

                selectQualityFullscreen.setVisibility(View.GONE);
                if (isRecording) {// 正在录像中
                    Toast.makeText(PlayActivityRealtime.this, "正在录像中，无法切换分辨率", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isHighQulity) {
                        isHighQulity = true;
                        text_quality_show.setText("高清");
                        textQualityShowFullscreen.setText("高清");
                        showProgressDialog("切换到高清模式");
                        RtspUrlByQuality(1);
                    }
                }
            }
        });

        btn_photo_new = findViewById(R.id.btn_photo_new);
        btn_record_new = findViewById(R.id.btn_record_new);
        btn_share_new = findViewById(R.id.btn_share_new);

        //临时游客用户界面
        btn_share = findViewById(R.id.btn_share);
        btn_photo_user = findViewById(R.id.btn_photo_user);
        btn_record_user = findViewById(R.id.btn_record_user);

        // Opens CameraShareActivity with the account, session and device id. The new-style and
        // visitor share buttons both use it.
        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                Intent intent = new Intent(PlayActivityRealtime.this, CameraShareActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("loginSession", loginSession);
                intent.putExtra("deviceId", did); //参数为分享的设备id
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        };
        btn_share.setOnClickListener(shareListener);
        btn_share_new.setOnClickListener(shareListener);


        btnPhoto = findViewById(R.id.btn_photo);
        // Hides the control bars, logs the event, and saves a frame as title plus timestamp ".png"
        // in IMG_PATH. On success it inserts a type 0 record, shows the preview and fades it 3 s
        // later. A false result gives a failure toast, and an exception asks the user to wait for
        // playback.
        OnClickListener photoListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlRl3.getVisibility() == View.VISIBLE) {
                    controlRl3.setVisibility(View.GONE);
                    select_quality.setVisibility(View.GONE); // 因为分辨率也在里面，所有一起隐藏
                }

                if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                    if (isTimerLive) {
                        timer1.cancel();
                    }
                    fullscreenControlRl1.setVisibility(View.GONE);
                    fullscreenControlRl2.setVisibility(View.GONE);
                    selectQualityFullscreen.setVisibility(View.GONE); // 因为分辨率也在里面，所有一起隐藏
                }
                // 拍照
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0501");
                } else {
                    UbapAgent.triggerEvent("E0601");
                }
                File dir = new File(Path.IMG_PATH);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filename = mVideoTitle + "-" + sdf.format(new Date()) + ".png";
                String filePath = dir.getAbsolutePath() + "/" + filename;
                try {
                    if (mLibVLC.takeSnapShot(filePath, mVideoWidth, mVideoHeight)) {
                        // 插入数据库
                        DbUtil.insertRecord(did, 0, filename, filePath, mVideoTitle, "");
                        // 刷新UI
                        refreshPhotoInListView(filePath, new File(filePath));
                        // 3秒后发送消息100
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
        btn_photo_new.setOnClickListener(photoListener);
        btn_photo_user.setOnClickListener(photoListener);

        controlRl = findViewById(R.id.control_rl);
        controlRl3 = findViewById(R.id.control_rl3);
        btnRecord = findViewById(R.id.btn_record);
        text_record = findViewById(R.id.text_record);
        text_record_new = findViewById(R.id.text_record_new);
        text_record_user = findViewById(R.id.text_record_user);
        // Starts or stops a LibVLC recording, and every record button uses this one listener so
        // their icons and labels stay in step. The database row is not written here:
        // MediaPlayerRecordFinished writes it with the final path.
        OnClickListener recordListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0603");
                } else {
                    UbapAgent.triggerEvent("E0504");
                }
                // Stopping first saves a frame to recordWithPhotofilePath as the thumbnail, then
                // stops recording and stores the end time used for the duration.
                if (isRecording) { // 停止录像

                    // 隐藏界面元素
                    if (controlRl3.getVisibility() == View.VISIBLE) {
                        controlRl3.setVisibility(View.GONE);
                        select_quality.setVisibility(View.GONE); // 因为分辨率也在里面，所有一起隐藏
                    }

                    if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                        if (isTimerLive) {
                            timer1.cancel();
                        }
                        fullscreenControlRl1.setVisibility(View.GONE);
                        fullscreenControlRl2.setVisibility(View.GONE);
                        selectQualityFullscreen.setVisibility(View.GONE); // 因为分辨率也在里面，所有一起隐藏
                    }

                    // 停止录像时截一张图，作为视频缩略图
                    File dir = new File(Path.IMG_PATH);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did +"录像照片-" + sdf.format(new Date());
                    try {
                        mLibVLC.takeSnapShot(recordWithPhotofilePath, mVideoWidth, mVideoHeight);
                    }catch (Exception e){
                        // 截图失败时忽略，继续停止录像
                    }

                    isRecording = false;
                    mLibVLC.StopRecording();
                    recordEndTime = new Date().getTime();

                    btnRecord.setBackgroundResource(R.drawable.sssp_lz);
                    btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
                    btn_record_new.setBackgroundResource(R.drawable.sssp_lz);
                    btn_record_user.setBackgroundResource(R.drawable.sssp_lz);
                    text_record.setText("录制");
                    text_record.setTextColor(Color.BLACK);
                    text_record_new.setText("录制");
                    text_record_new.setTextColor(Color.BLACK);
                    text_record_user.setText("录制");
                    text_record_user.setTextColor(Color.BLACK);

                    // The preview uses the snapshot, and the media scan is sent for filePath with
                    // both ".mp4" and ".avi" appended.
                    refreshByVideoNew(filePath, recordWithPhotofilePath);
                    handler.sendEmptyMessage(MessageInfo.MSG_RECORDING_STOP);
                } else {

                    if (!isRecording) {
                        btn_record_new.setBackgroundResource(R.drawable.record_stop);
                        btn_record_user.setBackgroundResource(R.drawable.record_stop);
                        btnRecord.setBackgroundResource(R.drawable.record_stop);
                        btnRecordFullscreen.setBackgroundResource(R.drawable.hp_full);
                        text_record.setText("录制中");
                        text_record.setTextColor(Color.RED);
                        text_record_new.setText("录制中");
                        text_record_new.setTextColor(Color.RED);
                        text_record_user.setText("录制中");
                        text_record_user.setTextColor(Color.RED);
                        // 开始录像
                        isRecording = true;
                        File dir = new File(Path.VIDEO_PATH);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // No extension is added, which is why refreshByVideoNew scans for both
                        // extensions.
                        String filename = mVideoTitle + "-" + sdf.format(new Date());
                        filePath = dir.getAbsolutePath() + "/" + filename;

                        // isRecording is set before the start is tried; when isRecordable or
                        // StartRecording fails, it is cleared and the buttons are reset.
                        if (mLibVLC.isRecordable() && mLibVLC.StartRecording(filePath)) {
                            recordStartTime = new Date().getTime();
                            insertRecordFlag = true;
                            Toast.makeText(getApplicationContext(), "开始录像……", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
                            insertRecordFlag = false;
                            isRecording = false;
                            btnRecord.setBackgroundResource(R.drawable.sssp_lz);
                            btnRecordFullscreen.setBackgroundResource(R.drawable.hp_2);
                            btn_record_new.setBackgroundResource(R.drawable.sssp_lz);
                            btn_record_user.setBackgroundResource(R.drawable.sssp_lz);
                            text_record.setText("录制");
                            text_record.setTextColor(Color.BLACK);
                            text_record_new.setText("录制");
                            text_record_new.setTextColor(Color.BLACK);
                            text_record_user.setText("录制");
                            text_record_user.setTextColor(Color.BLACK);
                        }
                    }
                    // Sent after a failed start too. The MSG_RECORDING case starts the on-screen
                    // clock only while isRecording is still true.
                    handler.sendEmptyMessage(MessageInfo.MSG_RECORDING);
                }
            }
        };

        btnRecord.setOnClickListener(recordListener);
        btnRecordFullscreen.setOnClickListener(recordListener);
        btn_record_new.setOnClickListener(recordListener);
        btn_record_user.setOnClickListener(recordListener);

        btnSpeak = findViewById(R.id.speak);
        btnTalk = (ImageButton)findViewById(R.id.talk);
        // The first press only prepares the session (initPushTalk). When onSessionPrepared reports
        // success, code 3 starts streaming. Later presses start streaming at once.
        btnTalk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isSessionReady) {
                    onClickStreamingButton();
                } else {
                    initPushTalk();
                }
            }
        });

        txt_voice = (TextView)findViewById(R.id.txt_voice);
        txt_voice_fullscreen = (TextView)findViewById(R.id.txt_voice_fullscreen);
        img_voice_rl = findViewById(R.id.img_voice_rl);
        img_voice = findViewById(R.id.img_voice);
        img_voice_fullscreen_rl = findViewById(R.id.img_voice_fullscreen_rl);
        img_voice_fullscreen = findViewById(R.id.img_voice_fullscreen);

        // "0" disables and hides both speak buttons. Any other value shows them.
        if (voicePlayFlag.equals("0")) {//0.禁用语音对讲
            btnSpeak.setEnabled(false);
            speakFullscreen.setEnabled(false);
            btnSpeak.setVisibility(View.INVISIBLE);
            speakFullscreen.setVisibility(View.INVISIBLE);
        } else {//1.不禁用语音对讲
            btnSpeak.setEnabled(true);
            speakFullscreen.setEnabled(true);
            btnSpeak.setVisibility(View.VISIBLE);
            speakFullscreen.setVisibility(View.VISIBLE);
        }

        btnKeyBoard = findViewById(R.id.keyboard);
        btnKeyBoard.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                controlRl4.setVisibility(View.VISIBLE);
                voiceListLy.setVisibility(View.GONE);

            }});

        btnSpeaking = findViewById(R.id.btnSpeaking);
        // Push-to-talk: ACTION_DOWN starts mic capture unless a clip is still uploading, storage
        // is low or the recorder fails to start. ACTION_UP stops capture, which writes the WAV and
        // uploads it.
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (isFullScreen) {
                    UbapAgent.triggerEvent("E0507");
                } else {
                    UbapAgent.triggerEvent("E0605");
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 开始录音
                        if(isTimerLive){
                            timer1.cancel();
                        }
                        isSpeak = true;
                        // isSpeak is already true here, so the bars stay visible even when the
                        // press is refused.
                        if (isSendingSpeak) {
                            Toast.makeText(getApplicationContext(), "正在发送语音，请稍后再试", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (!CheckStorageUtil.checkStorageForVoice()) {
                            Toast.makeText(PlayActivityRealtime.this, "内存空间不足", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Whole seconds are used, so the clip length shown later is the difference
                        // of two rounded-down readings.
                        voiceStartTime = getCurrentSec();
                        try {
                            startRecording();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "请确认语音权限是否禁用，如禁用请打开权限", Toast.LENGTH_LONG).show();
                            break;
                        }
                        Log.i("LISE", "ACTION_DOWN");
                        // Set only after capture really started. The upload thread clears it.
                        isSendingSpeak = true;

                        break;
                    case MotionEvent.ACTION_UP: // 停止录音
                        isSpeak = false;
                        if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                            closeFullscreenControlRl1();
                        }

                        try {
                            stopRecording();
                        } catch (Exception e) {
                            break;
                        }
                        Log.i("LISE", "ACTION_UP");
                        break;
                }
                // Returning false leaves the touch unconsumed, so button handling after this
                // listener still runs.
                return false;
            }
        };
        btnSpeak.setOnTouchListener(onTouchListener);
        speakFullscreen.setOnTouchListener(onTouchListener);
        btnSpeaking.setOnTouchListener(onTouchListener);

        // 设置页面
        videoRl = (RelativeLayout) findViewById(R.id.video_rl);
        // 控制切换视频窗口大小的代码
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // height is the screen height minus the title bar and bottom bar heights, for example 1920
        // − 150 − 200 = 1570 px, and sizes the surface below. The container itself is fixed at 250
        // dp.
        int resolutionH = dm.heightPixels;
        // 屏幕长度 - 通用顶部高度 - 底部Bar高度
        int height = resolutionH - bigTitleRl.getLayoutParams().height - controlRl.getLayoutParams().height;
        ViewGroup.LayoutParams params = videoRl.getLayoutParams();
        // VideoRl高度
        params.height = DensityUtils.dp2px(getApplicationContext(), 250);
        // VideoRl宽度
        params.width = dm.widthPixels;
        videoRl.setLayoutParams(params);

        playSurface = (SurfaceView) findViewById(R.id.playSurface);
        // This activity is the surface callback, so LibVLC attaches in surfaceChanged and detaches
        // in surfaceDestroyed.
        mSurfaceHolder = playSurface.getHolder();
        mSurfaceHolder.addCallback(this);
        // Touches go to onTouch first: multi-finger events do pinch zoom, and single-finger events
        // go to the GestureDetector for PTZ flings.
        playSurface.setOnTouchListener(this);
        playSurface.setKeepScreenOn(true);
        playSurface.setOnClickListener(this);

        ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
        // PlaySurface高度
        params1.height = height;
        // PlaySurface宽度
        params1.width = dm.widthPixels;
        playSurface.setLayoutParams(params1);

        // The activity is its own OnGestureListener, so onFling receives the swipes that onTouch
        // forwards.
        detector = new GestureDetector(this);

        sharedPrefs = getSharedPreferences("189qqy", 0);
    }
	/** 界面处理Handler */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Only code 1 is handled, sent by uploadFile with the new clip's map as obj. It appends
		// the clip to the list and swaps the control rows for the voice list.
		voiceHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x1:
					// 已发送的语音显示在控制栏的位置
					voicelist.add((Map<String, String>) msg.obj);
					((VoiceAdapter) voiceListView.getAdapter()).notifyDataSetChanged();
					controlRl4.setVisibility(View.GONE);
					control_rl5.setVisibility(View.GONE);
					control_rl6.setVisibility(View.GONE);
					voiceListLy.setVisibility(View.VISIBLE);
					voiceListView.setSelection(voiceListView.getBottom());
					break;

				default:
					break;
				}
			}
		};
		// Every code that changes views from other threads is handled here. Numeric codes come
		// from timers, threads and web-service results across the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 视频
				case MessageInfo.MSG_SHOW_BUFFERING:
					// The buffering value is added after a fixed message.
					showProgressDialog("\u6570\u636e\u7f13\u51b2\u4e2d\uff0c" + buffering + "%");
					break;
				case MessageInfo.MSG_HIDE_BUFFERING:
					hideProgressDialog();
					break;
				// 关闭等待
				case 7891:
					hideProgressDialog();
					break;
				// Last step of stop(): the player is released and data usage logged before the
				// activity finishes.
				case MessageInfo.MSG_HIDEPROGRESS:
					hideProgressDialog();
					finish();
					break;
				// 加载失败
				case 7890:
					hideProgressDialog();
					Toast.makeText(PlayActivityRealtime.this, "\u52a0\u8f7d\u5931\u8d25",
							Toast.LENGTH_SHORT).show();

					break;
				// 重新连接socket
				case 119:
					// The first LibVLC error reconnects from the start, including the LAN probe.
					// Later errors go to loadMedia, which moves down the fallback list or gives up
					// and closes.
					if (socketCount < 1) {
						connectAgain();
						socketCount++;
						Log.e("socketCount", socketCount + "");
					} else {
						loadMedia();
					}
						
					break;
				// 正在关闭
				case MessageInfo.MSG_SHOWPROGRESS:
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				// 开始录像
				case MessageInfo.MSG_RECORDING:
					// The clock shows 00:00:00 and then advances by one through code 5566 each
					// second, the first tick after 1 s.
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
				// 录像时间更新
				case 5566:
					// getTimer advances the clock by one second per tick, so the text counts ticks
					// and not real elapsed time.
					textRecordTimer.setText(getTimer().trim());
					break;	
				//停止录像
				case MessageInfo.MSG_RECORDING_STOP:
					// Resetting the counters makes the next recording start again at 00:00:00.
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					timer.cancel();
					break;
				// Double tap on the video surface toggles pause and play.
				case doubleCount:
					if (mLibVLC.isPlaying()) {
						mLibVLC.pause();
						sp_play.setVisibility(View.VISIBLE);
					} else {
						mLibVLC.play();
						sp_play.setVisibility(View.GONE);
					}
					break;
				// Waits 3 s on a worker thread before stop(), which leaves an end toast or image
				// on screen for a moment.
				case MessageInfo.MSG_PLAY_END:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(3000);
								stop();
							} catch (Exception e) {

							}
						};
					}.start();
					break;
				// Fades out whichever snapshot or recording preview is visible, 3 s after it
				// appeared.
				case MessageInfo.MSG_PIC_SUCCESS:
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
				case MessageInfo.SURFACE_SIZE:
					changeSurfaceSize();
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_V:
					overlayV.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_HIDE_OVERLAY_H:
					overlayH.setVisibility(View.GONE);
					break;
				case MessageInfo.MSG_TOAST_BUFFERING:
					Toast.makeText(PlayActivityRealtime.this,
							"\u6570\u636e\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u5019\u9000\u51fa", Toast.LENGTH_SHORT).show();
					break;
				
				// 云台控制功能的提示
				case MessageInfo.MSG_NOT_SUPPORT_PTZ:
					Toast.makeText(PlayActivityRealtime.this, "\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u4e91\u53f0\u63a7\u5236", Toast.LENGTH_SHORT)
							.show();
					break;
				// 焦距放大中
				case MessageInfo.MSG_ZOOM_IN:
					Toast.makeText(PlayActivityRealtime.this, "\u7126\u8ddd\u653e\u5927\u4e2d...",
						Toast.LENGTH_LONG).show();
					break;
				// 焦距缩小中
				case MessageInfo.MSG_ZOOM_OUT:
					Toast.makeText(PlayActivityRealtime.this, "\u7126\u8ddd\u7f29\u5c0f\u4e2d...",
						Toast.LENGTH_LONG).show();
					break;
				case MessageInfo.MSG_ZOOM_IN_LIMIT:
					Toast.makeText(PlayActivityRealtime.this, "\u5df2\u8fbe\u6700\u5927\u7126\u8ddd",
							Toast.LENGTH_LONG).show();
					break;
				case MessageInfo.MSG_ZOOM_OUT_LIMIT:
					Toast.makeText(PlayActivityRealtime.this, "\u5df2\u8fbe\u6700\u5c0f\u7126\u8ddd",
							Toast.LENGTH_LONG).show();
					break;
				case MessageInfo.MSG_ZOOM_FAULT:
					Toast.makeText(PlayActivityRealtime.this, "\u64cd\u4f5c\u5931\u8d25",
							Toast.LENGTH_LONG).show();
					break;
				// Sent by getVoiceValue for each capture read, so the level icon follows the voice
				// while the button is held.
				case 2326:
					setVoiceImage(mean);
					break;
				// 隐藏全屏控制栏
				case 3030:
					// Timer1's task. It hides the full-screen bars only while in full screen, not
					// speaking and the bars are still shown. The quality menu closes with them.
					timer1.cancel();
					if (!isSpeak&isFullScreen&&fullscreenControlRl2.getVisibility()==View.VISIBLE) {
						fullscreenControlRl2.setVisibility(View.GONE);
						fullscreenControlRl1.setVisibility(View.GONE);
						if (selectQualityFullscreen.getVisibility()==View.VISIBLE) {
							selectQualityFullscreen.setVisibility(View.GONE);
						}
					}
					break;

				// Once a second: speed is the change in device traffic divided by 1024. For
				// example 307200 bytes since the last tick shows "300KB/S". The value also feeds
				// the stall and replay checks.
				case MessageInfo.MSG_FRESH_SPEED:
					if (mLibVLC != null&&mLibVLC.isPlaying()) {
					
						long currDataflow = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						totalDataflow = currDataflow - initDataflow;
						// 每秒速度
						speed = (currDataflow-lastDataflow)/1024;
						// Updated only while playing. After a pause, the first tick therefore also
						// counts traffic from the paused time.
						lastDataflow = currDataflow;
						speedTv.setText(speed+"KB/S");
						speedTvFullscreen.setText(speed+"KB/S");
						needSpeed((int) speed);
						needReplay((int) speed);
						StringBuffer sb1=new StringBuffer("");
						// 累计流量处理
						if (totalDataflow < 1024) {
							
							sb1.append(totalDataflow).append("B"); // 累计流量小于1kb
						} else if (totalDataflow >= 1024 && totalDataflow < mb) {
							float mm = (float) (totalDataflow / (1024.0));
							sb1.append(df.format(mm)).append("KB");; // 累计流量大于1kb，小于1MB
						} else {
							float mm = (float) (totalDataflow / (mb * 1.0));
							sb1.append(df.format(mm)).append("MB");; // 累计流量大于1MB
						}
						
					}else{
						StringBuffer sb1=new StringBuffer("");
						// 累计流量处理
						if (totalDataflow < 1024) {
							sb1.append(totalDataflow).append("B"); // 累计流量小于1kb
						} else if (totalDataflow >= 1024 && totalDataflow < mb) {
							float mm = (float) (totalDataflow / (1024.0));
							sb1.append(df.format(mm)).append("KB");; // 累计流量大于1kb，小于1MB
						} else {
							float mm = (float) (totalDataflow / (mb * 1.0));
							sb1.append(df.format(mm)).append("MB");; // 累计流量大于1MB
						}
						speedTv.setText("0KB/S");
						speedTvFullscreen.setText("0KB/S");
					}
					break;
				// Speed-up success shows the animated asset for 3 s, after which code 8090 hides
				// it.
				case 8089:
					speedWebView.setVisibility(View.VISIBLE);
					speedWebView.loadUrl("file:///android_asset/speed.gif");
					new Thread() {

						@Override
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(8090);
						}

					}.start();
					break;
				case 8090:
					if (speedWebView.getVisibility()==View.VISIBLE) {
						speedWebView.setVisibility(View.GONE);
					}
					break;
				// Single tap: in full screen it fades in both bars if hidden and restarts the 6 s
				// auto-hide. In portrait it toggles the bottom bar and closes the quality menu
				// with it.
				case oneCount:
					if (isFullScreen != null && isFullScreen) {
						if (isTimerLive) {
							timer1.cancel();
						}
						if (fullscreenControlRl1.getVisibility()==View.GONE) {
							// 监播等按钮显示
							AlphaAnimation aa = new AlphaAnimation(0, 1);
							aa.setDuration(1000);
							fullscreenControlRl1.startAnimation(aa);
							fullscreenControlRl1.setVisibility(View.VISIBLE);
							//底部等按钮显示
							fullscreenControlRl2.startAnimation(aa);
							fullscreenControlRl2.setVisibility(View.VISIBLE);
							closeFullscreenControlRl1();
						}
						
					}else {
						if (controlRl3.getVisibility() == View.GONE) {
							AlphaAnimation aaa = new AlphaAnimation(0, 1);
							aaa.setDuration(1000);
							controlRl3.startAnimation(aaa);
							controlRl3.setVisibility(View.VISIBLE);
						}else {						
							controlRl3.startAnimation(AnimationUtil.getAlphaAnimation());
							controlRl3.setVisibility(View.GONE);
							if (select_quality.getVisibility()==View.VISIBLE) {
								select_quality.startAnimation(AnimationUtil.getAlphaAnimation());
								select_quality.setVisibility(View.GONE);
							}
						}
					}
					break;
				// One step per 100 ms tick. When the bar reaches limitTime × 600 steps, the
				// viewing limit is up and playback is stopped.
				case MessageInfo.MSG_VIDEO_PROGRESS:
					if (videoProgressBar.getProgress() < videoProgressBar.getMax()) {
						videoProgressBar.setProgress(videoProgressBar.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				// Upload and device playback succeeded: the recording label goes and the idle icon
				// shows. After 1 s, code 325 fades the overlay.
				case 65:
					txt_voice.setVisibility(View.GONE);
					txt_voice_fullscreen.setVisibility(View.GONE);
					if (!isFullScreen) {
						img_voice.setImageResource(R.drawable.dj0);
					}else {
						img_voice_fullscreen.setImageResource(R.drawable.dj0);
					}
					new Thread(){

						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(325);
						};
					}.start();
					break;
				// Failure path from uploadFile: both voice overlays are hidden at once, with no
				// fade.
				case 66:
					//不全屏 全屏
					img_voice_rl.setVisibility(View.GONE);
					img_voice_fullscreen_rl.setVisibility(View.GONE);
					break;
				case 325:
					AlphaAnimation aa = new AlphaAnimation(0.8f, 0);
					aa.setDuration(1000);
					img_voice_rl.startAnimation(aa);
					img_voice_rl.setVisibility(View.GONE);
					img_voice_fullscreen_rl.startAnimation(aa);
					img_voice_fullscreen_rl.setVisibility(View.GONE);
					break;
				// The PTZ pad auto-closes 5 s after opening. timer2 is cancelled so it does not
				// fire again.
				case 8585:
					timer2.cancel();
					timerTask2 =null;
					if (hand_move_rl.getVisibility()==View.VISIBLE) {
						hand_move_rl.setVisibility(View.GONE);
					}
					break;
				//切换横竖
				case 888:
					// arg1 is the sensor angle in degrees, or -1 when unknown. 270 turns
					// landscape, 10 turns portrait and 100 is ignored. Because the first test also
					// covers 46–69, portrait is really 1–45 and 291–359. Exact values such as 0,
					// 45, 135, 225, 290 and -1 match nothing and change nothing.
					int orientation=msg.arg1;	
					if ((orientation>45&&orientation<135)||(orientation>135&&orientation<225)) {
						break;
					}
					if (orientation>225&&orientation<290) {
						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						sensor_flag=false;
						isFullScreen = true;
						break;
					}
					if ((orientation>290&&orientation<360)||(orientation>0&&orientation<70)) {
						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
						sensor_flag=true;
						isFullScreen = false;
						break;
					}
				}
			}
		};
	}
	/**
	 * Builds a non-cancellable talk dialog at the bottom of the screen, full width and not dimmed.
	 * Its close button stops the animation and, when a talk session has started, stops RTMP
	 * streaming.
	 */
	private  void showTalkDialog(){
		if (talkDialog == null) {  
            talkDialog = new AlertDialog.Builder(this).create();  
        }
		//点击空白区域,和返回键不能使对话框消失
		talkDialog.setCanceledOnTouchOutside(false);
		talkDialog.setCancelable(false);
        Window window = talkDialog.getWindow();  
        WindowManager.LayoutParams lp = window.getAttributes();  
        window.setGravity(Gravity.BOTTOM); 
        window.setWindowAnimations(R.style.talkstyle);
        talkDialog.show();
        showDialog = true;
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        lp.width = metric.widthPixels;// 宽度  
        lp.dimAmount = 0.0f; 
        window.setAttributes(lp); 
        // setContentView replaces the AlertDialog's own content with the talk layout. The window
        // width and dim settings are applied after show(), so they override the defaults.
        window.setContentView(R.layout.dialog_translate);
        img_talk = (ImageView) window.findViewById(R.id.img_talk);
        adAnimationDrawable = (AnimationDrawable) img_talk.getDrawable();
        adAnimationDrawable.start();
        btn_close_talk = (ImageButton) window.findViewById(R.id.btn_close_talk);
        btn_close_talk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(adAnimationDrawable != null) {  
                	adAnimationDrawable.stop();  
                }  
                talkDialog.cancel();
                showDialog = false;
                // Returns without stopping when no session started and the URL is set. A started
                // session, or an empty URL, goes on to stopRtmpSession.
                if (!isSessionStarted && !TextUtils.isEmpty(mStreamingUrl)){  
                    return;  
                }  
                // A true result marks the session as stopping (code 0). onSessionStopped later
                // sends code 2 to finish the stop.
                boolean rel = mLiveSession.stopRtmpSession();  
                if (rel){  
                    mUIEventHandler.sendEmptyMessage(0);  
                }
            }
        });
	}

    // 计时器每次调用前进一秒，返回 HH:mm:ss
    private String getTimer() {
        // Examples: 00:00:59 becomes 00:01:00, 00:59:59 becomes 01:00:00, and 23:59:59 wraps to
        // 00:00:00.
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
     * Fallback after a repeated LibVLC error, chosen by the URL now open: from LAN try relay then
     * direct, from relay try direct, from direct give up. Giving up shows a timeout message and
     * calls stop() after 1.5 s. Any exception is dropped.
     */
    private void
            loadMedia() {
        try {
            if (mLibVLC != null) {
                // The log texts in these branches do not match the URLs actually tried. The branch
                // code is the reliable guide.
                if (playUrlType == 2) {
                    Log.d(TAG, "不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");
                    if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 1;
                    } else if (directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(directPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 0;
                    } else {
                        Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                        hideProgressDialog();
                        showProgressDialog("连接设备超时");
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    PlayActivityRealtime.this.stop();
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                } else if (playUrlType == 1) {
                    Log.d(TAG, "不能从relayPlayUrl" + relayPlayUrl + "播放视频，退出应用");
                    if (directPlayUrl != null && !directPlayUrl.trim().equals("") && !directPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(directPlayUrl);
                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                        } else {
                            mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                        }
                        playUrlType = 0;
                    } else {
                        hideProgressDialog();
                        showProgressDialog("连接设备超时");
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(1500);
                                    PlayActivityRealtime.this.stop();
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                } else if (playUrlType == 0) {
                    Log.d(TAG, "不能从directPlayUrl" + directPlayUrl + "播放视频，切换到relayPlayUrl");
                    hideProgressDialog();
                    showProgressDialog("连接设备超时");
                    new Thread() {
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
        } catch (Exception e) {
        }
    }
    /**
     * Like loadMedia, but the direct URL falls back to relay and a failure shows a toast (7890)
     * instead of closing the activity. Code 7891 is posted on every path to hide the overlay.
     */
    private void loadMediaReplay(){
        if (mLibVLC != null) {
            if(playUrlType == 2){
                Log.d(TAG,"不能从localPlayUrl"+directPlayUrl + "播放视频，切换到directPlayUrl");
                if(relayPlayUrl != null && !relayPlayUrl.trim().equals("")
                        && !relayPlayUrl.contains("0.0.0.0")){
                    String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                    if(directionalFlowFlag != null && directionalFlowFlag.equals("0")){
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                    }else{
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    }
                    playUrlType = 1;
                }else if(directPlayUrl != null && !directPlayUrl.trim().equals("")
                        && !directPlayUrl.contains("0.0.0.0")){
                    String pathUri = LibVLC.nativeToURI(directPlayUrl);
                    if(directionalFlowFlag != null && directionalFlowFlag.equals("0")){
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                    }else{
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    }
                    playUrlType = 0;
                }else{
                    Log.d(TAG,"不能从relayPlayUrl"+relayPlayUrl + "播放视频，退出应用");
                    handler.sendEmptyMessage(7890);
                }
            }else if(playUrlType==0){
                Log.d(TAG,"不能从directPlayUrl"+directPlayUrl + "播放视频，切换到relayPlayUrl");
                if(relayPlayUrl != null && !relayPlayUrl.trim().equals("")
                        && !relayPlayUrl.contains("0.0.0.0")){
                    String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                    if(directionalFlowFlag != null && directionalFlowFlag.equals("0")){
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, false);
                    }else{
                        mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
                    }
                    playUrlType = 1;
                }else{
                    Log.d(TAG,"不能从relayPlayUrl"+relayPlayUrl + "播放视频，退出应用");
                    handler.sendEmptyMessage(7890);
                }
            }else if(playUrlType==1){
                Log.d(TAG,"不能从relayPlayUrl"+relayPlayUrl + "播放视频，退出应用");
                handler.sendEmptyMessage(7890);
            }
            // Queued after any 7890, so the failure toast appears first and then the overlay is
            // hidden.
            handler.sendEmptyMessage(7891);

        }
    }

    /**
     * Runs on the replay button's worker thread. It gets the LibVLC instance and registers
     * mEventHandler again, then uses the same LAN, relay, direct order as connectAgain. Any
     * exception after the LibVLC setup is dropped.
     */
    private void replay() {
        playCount++;
		try {
			mLibVLC = Util.getLibVlcInstance();
			mLibVLC.setIomx(false);
		} catch (LibVlcException e) {
			Log.i(TAG, "LibVLC.getInstance() error:" + e.toString());
			e.printStackTrace();
			return;
		}
		EventHandler em = EventHandler.getInstance();
		em.addHandler(mEventHandler);
        // New probe socket, for the same reason as in connectAgain.
        socket = new Socket();
        if (mLibVLC != null) {
			try {
				int IPstatus = -1;
				if (localPlayUrl != null && !localPlayUrl.trim().equals("")
						&& !localPlayUrl.contains("0.0.0.0")) {
					String[] localIP_Port = localPlayUrl.substring(7,
                            localPlayUrl.lastIndexOf("/")).split(":");
					try {
						// 判断后台返回的局域网地址是否可以连通
						socket.connect(new InetSocketAddress(localIP_Port[0], Integer
								.valueOf(localIP_Port[1])), 1000);
						IPstatus = 0;
					} catch (Exception e) {
						IPstatus = -1;
						e.printStackTrace();
					}
					try {
						socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (IPstatus == 0) {
					// 尝试使用局域网地址去连接设备
					Log.d(TAG,"使用localPlayUrl"+"播放视频");
					String pathUri = LibVLC.nativeToURI(localPlayUrl);
					mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
					playUrlType = 2;
				} else {
					String pathUri = null;
					if (relayPlayUrl != null && !relayPlayUrl.trim().equals("")
							&& !relayPlayUrl.contains("0.0.0.0")) {
						Log.d(TAG,"使用relayPlayUrl"+"播放视频");
						pathUri = LibVLC.nativeToURI(relayPlayUrl);
						if (directionalFlowFlag != null
								&& directionalFlowFlag.equals("0")) {
							mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort,
									false);
						} else {
							mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort,
									true);
						}
						playUrlType = 1;
					} else if (directPlayUrl != null
							&& !directPlayUrl.trim().equals("")
							&& !directPlayUrl.contains("0.0.0.0")) {
						Log.d(TAG,"使用directPlayUrl"+"播放视频");
						pathUri = LibVLC.nativeToURI(directPlayUrl);
						mLibVLC.readMedia(pathUri, false, publicIpAddress, publicPort, true);
						playUrlType = 0;// 尝试使用直连地址去连接设备
					}
				}
                // If no URL qualified, play() is still called on whatever media was set before.
                if (mLibVLC != null) {
                    mLibVLC.play();
                    playSurface.setKeepScreenOn(true);// 保持屏幕常亮
                }
            } catch (Exception e) {
			}

		}
    }

	/**
	 * Sets the surface buffer to the decoded video size. The view keeps its layout size and the
	 * buffer is scaled to fit it.
	 */
	private void changeSurfaceSize() {
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	}

	@Override
    public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Runs on every surface change, so LibVLC attaches to the current Surface again after
	 * rotation. If attaching fails, the activity closes through stop().
	 */
	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        if (format == PixelFormat.RGBX_8888)
            Log.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            Log.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12) {
            Log.d(TAG, "Pixel format is YV12");
        } else
            Log.d(TAG, "Pixel format is other/unknown");
        try {
            mLibVLC.attachSurface(holder.getSurface(), this);
        } catch (Exception e) {
            stop();
        }
	}

	/**
	 * Detaching before the surface goes away keeps LibVLC from drawing into a dead Surface.
	 */
	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.playSurface:// 双击全屏和全屏退出
            // Each tap counts and starts its own 500 ms check. With two quick taps, the first
            // check sees 2, sends doubleCount and resets to 0, and the second check then sees 0
            // and sends nothing. Three quick taps send nothing.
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

		default:
			break;
		}
	}

	/**
	 * LibVLC callback. A zero width or height is ignored so the last valid size is kept. A valid
	 * size is stored and the resize is posted.
	 */
	@Override
    public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		if (width * height == 0)
			return;
		// store video size

        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        Log.d(TAG, "mVideoHeight: " + mVideoHeight
                + "  mVideoWidth: " + mVideoWidth
                + "  mVideoVisibleHeight: " + mVideoVisibleHeight
                + "   mVideoVisibleWidth: " + mVideoVisibleWidth);
        // SURFACE_SIZE hands the resize to mHandler's thread rather than doing it on the calling
        // one.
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

	/**
	 * At most one fling every 2 s. A single-finger swipe sends a PTZ direction if the device
	 * supports it and the user may control it, and two-finger flings only log. The direction goes
	 * to ptzControl for 2 s and is then followed by 0.
	 */
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		long currTime = new Date().getTime();
		if (currTime - lastFlingTime >= 2000) {
			lastFlingTime = currTime;
            Log.i("LISE", "onFling + pointer count " + e1.getPointerCount());
            if (e1.getPointerCount() == 1) { // pointCount=1说明是单指在进行触屏操作
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0811");
                } else {
                    UbapAgent.triggerEvent("E0711");
                }
                // PTZ is allowed for a type 9 device with ptzFlag "1" or another device with
                // cloudsControlFlag "Y", except for a type "0" user whose ptzAuthorityFlag is "0".
                if ((devType.equals("9") && ptzFlag.equals("1")
                        || !devType.equals("9")
                        && cloudsControlFlag.toUpperCase().equals("Y"))
                        && !(userType.equals("0") && Windows.ptzAuthorityFlag
                        .equals("0"))) {// 用户操作云台权限,
                    // 0,只读取云台，没有操作权限
                    float xDistance = e1.getX(0) - e2.getX(0);
                    float yDistance = e1.getY(0) - e2.getY(0);
                    Log.d(TAG, xDistance + "    " + yDistance);
                    // Swipes under 50 px on both axes are ignored. The larger axis decides the
                    // direction. For example (300,400) to (100,420) gives x = 200 and y = −20, so
                    // it is horizontal and x > 0 selects direction 3.
                    if (!(Math.abs(xDistance) < 50 && Math.abs(yDistance) < 50)) {
                        if (Math.abs(xDistance) >= Math.abs(yDistance)) { // 左右移动
                            if (xDistance > 0) {
                                preset = 3;
                            } else {
                                preset = 4;
                            }
                        } else {// 上下移动
                            // yDistance < 0 means the finger moved down the screen, which sends 2.
                            // Moving up sends 1, moving right sends 4.
                            if (yDistance < 0) {
                                preset = 2;
                            } else {
                                preset = 1;
                            }
                        }
                        // The worker reads the `preset` field when it runs, not a copy. The 2 s
                        // throttle keeps a new fling from changing it before the first ptzControl
                        // call.
                        new Thread() {
                            public void run() {
                                try {
                                    ptzControl(preset);
                                    Thread.sleep(2000);
                                    ptzControl(0);
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                }
            } else {
                float disNow = Math.abs((e1.getX(0) + e1.getY(0))
                        - (e1.getX(1) + e1.getY(1)));
                float disLast = Math.abs((e2.getX(0) + e2.getY(0))
                        - (e2.getX(1) + e2.getY(1)));
                Log.i("LISE", "double");
			}
		}
		return false;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {// 多点触摸
		boolean result = false;
		int pointCount = event.getPointerCount();
        if (pointCount > 1) {// pointCount>1说明是多点触控
            Log.i("LISE",
                    "=============pointCount=============================================================");
			// Pinch: the distance at the second finger down is compared with the distance when a
			// finger lifts. For example 100 px growing to 250 px gives zoom(1), and shrinking
			// gives zoom(2), each held for 2 s and then followed by zoom(0).
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:// 多点触控
                oldDistance = (float) Math.sqrt((event.getX(0) - event.getX(1))
                        * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1))
                        * (event.getY(0) - event.getY(1)));
                break;
            case MotionEvent.ACTION_POINTER_UP: // 多点滑出
                // When focusFlag is not "1", there is no break inside this case and control falls
                // into default, so the pinch only returns false.
                if ("1".equals(focusFlag)) {
                    Log.i("LISE",
                            "=============ACTION_POINTER_UP=============================================================");
                    float newDistance = (float) Math.sqrt((event.getX(0) - event
                            .getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1))
                            * (event.getY(0) - event.getY(1)));
                    if (newDistance > oldDistance) { // 为1放大
                        if (isFullScreen != null && isFullScreen) {
                            UbapAgent.triggerEvent("E0812");
                        } else {
                            UbapAgent.triggerEvent("E0712");
                        }
                        Log.i("LISE",
                                "=============zoom(1)=============================================================");
                        new Thread() {
                            public void run() {
                                try {
                                    zoom(1);
                                    Thread.sleep(2000);
                                    zoom(0);
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    } else if (newDistance < oldDistance) {// 为2缩小
                        if (isFullScreen != null && isFullScreen) {
                            UbapAgent.triggerEvent("E0812");
                        } else {
                            UbapAgent.triggerEvent("E0712");
                        }
                        Log.i("LISE",
                                "=============zoom(2)=============================================================");
                        new Thread() {
                            public void run() {
                                try {
                                    zoom(2);
                                    Thread.sleep(2000);
                                    zoom(0);
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                    // Reset so the next pinch measures from its own start.
                    oldDistance = 0;
                    break;
                }
            default:
                result = false;
                break;
            }
        } else{
            result = detector.onTouchEvent(event);
        }
		return result;
	}

	/**
	 * Sends the setFoucsHX web-service request (operation name as written) for this device and
	 * channel. opt is 1 for zoom in, 2 for zoom out and 0 for stop. Result 0 shows progress
	 * toasts, 1 shows limit toasts and any other value a failure toast. A null reply shows
	 * nothing.
	 */
	private void zoom(int opt) {
		try {
			JSONObject params = new JSONObject();
			JSONObject v1 = new JSONObject();
			v1.put("value", account);
			v1.put("type", "string");
			JSONObject v2 = new JSONObject();
			v2.put("value", loginSession);
			v2.put("type", "string");
			JSONObject v3 = new JSONObject();
			v3.put("value", did);
			v3.put("type", "string");
			JSONObject v4 = new JSONObject();
			v4.put("value", channelNo);
			v4.put("type", "int");
			JSONObject pf = new JSONObject();
			pf.put("value", opt + "");
			pf.put("type", "int");
			JSONObject params1 = new JSONObject();
			params1.put("Account", v1);
			params1.put("LoginSession", v2);
			params1.put("DevID", v3);
			params1.put("ChannelNo", v4);
			params1.put("FocusParam", pf);
			params.put("setFocusHXReq", params1);

			// Network call, so callers run this on worker threads. Results reach the UI only
			// through `handler`.
			Map<String, Object> rtn = WsUtil
					.callWs(WebserviceURL.serviceURL,
							"http://ns.service.example/ns1MobileServices/",
							"setFoucsHX", 110, params, "");
			if (rtn != null) {
				Map<String, Object> body = (Map<String, Object>) rtn
						.get("Body");
				Map<String, Object> ptz = (Map<String, Object>) body
						.get("setFocusHXRes");
				Integer result = Integer.valueOf(ptz.get("Result").toString());
				if (result == 0) {
					if (opt == 1) {
						handler.sendEmptyMessage(MessageInfo.MSG_ZOOM_IN);
					} else if (opt == 2) {
						handler.sendEmptyMessage(MessageInfo.MSG_ZOOM_OUT);
					}
				} else if (result == 1) {
					if (opt == 1) {
						handler.sendEmptyMessage(MessageInfo.MSG_ZOOM_IN_LIMIT);
					} else if (opt == 2) {
						handler.sendEmptyMessage(MessageInfo.MSG_ZOOM_OUT_LIMIT);
					}
				} else {
					handler.sendEmptyMessage(MessageInfo.MSG_ZOOM_FAULT);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	/**
	 * Creates and starts the mic recorder. Exceptions go to the touch listener, which reads them
	 * as a permission problem. Then it shows the recording icon for the current layout and starts
	 * the thread that writes the file.
	 */
	private void startRecording() {
		createAudioRecord();
		audioRecord.startRecording();
		isVoiceRecording = true;
		// 设置录音状态图标
		txt_voice.setVisibility(View.VISIBLE);
		txt_voice_fullscreen.setVisibility(View.VISIBLE);

		if (!isFullScreen) {
			img_voice.setImageResource(R.drawable.dj1);
			img_voice_rl.setVisibility(View.VISIBLE);
		} else {
			img_voice_fullscreen.setImageResource(R.drawable.dj1);
			img_voice_fullscreen_rl.setVisibility(View.VISIBLE);
		}

		recordingThread = new Thread(new Runnable() {

			public void run() {
				writeAudioDataToFile();
			}
		}, "AudioRecorder Thread");
		recordingThread.start();
	}

	/**
	 * Uses the smallest buffer the platform allows for 8000 Hz mono 16-bit. The writer and
	 * copyWaveFile size their arrays from it.
	 */
	public void createAudioRecord() {
		recBufSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, EncodingBitRate);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfiguration, EncodingBitRate, recBufSize);
	}

	/**
	 * Loops until stopRecording clears isVoiceRecording: each read feeds the level meter, then the
	 * 16-bit samples are encoded with SIPCodecPCMU and the encoded bytes appended to the temp
	 * file. If the file cannot be opened, nothing is written and the loop never runs.
	 */
	private void writeAudioDataToFile() {
		byte data[] = new byte[recBufSize];
		// Each 16-bit sample becomes one encoded byte, so the output is half the input. For
		// example a 1600-byte read is 800 samples and 800 written bytes.
		byte[] data_c = new byte[recBufSize / 2];
		String filename = getTempFilename();
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		if (null != os) {
			int read = 0;
			while (isVoiceRecording) {
				read = audioRecord.read(data, 0, recBufSize);
				getVoiceValue(read, data);
				// 如果读取音频数据没有出现错误，就将数据写入到文件

				if (AudioRecord.ERROR_INVALID_OPERATION != read) {
					try {
						// The whole buffer is converted, not only the `read` bytes returned by
						// this call.
						short[] shortArray = BufferUtils.byteToShortArray(data, 0, data.length, true);

						SIPCodecPCMU codecPCMU = new SIPCodecPCMU();
						Log.i(TAG, "pcm to ulaw:" + data.length + ":" + shortArray.length + ":" + data_c.length);
						codecPCMU.pcmToCodec(shortArray, data_c);

						os.write(data_c);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 语音图标的设置
	 */
	private void getVoiceValue(int r, byte[] buffer) {
		// Adds the squares of every signed byte in the buffer and divides by the bytes read. For
		// example a full buffer of ±40 bytes gives 1600, which setVoiceImage shows as the third
		// level.
		long v = 0;
		for (int i = 0; i < buffer.length; i++) {
			v += buffer[i] * buffer[i];
		}
		mean = (double) v / r;
		synchronized (this) {
			try {
				handler.sendEmptyMessage(2326);
				// wait(30) is a 30 ms pause on the activity's monitor after posting 2326, which
				// slows the capture loop and spaces out the icon updates.
				wait(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 语音图标的设置
	 */
	private void setVoiceImage(double lvics) {
		// Maps the level to one of eight icons. Values exactly on a boundary (1000, 1500, 2000,
		// 2300, 2500, 2700, 2900) match no branch and leave the icon as it was.
		if (lvics < 1000) {
			img_voice_fullscreen.setImageResource(R.drawable.dj1);
			img_voice.setImageResource(R.drawable.dj1);
		} else if (lvics > 1000 && lvics < 1500) {
			img_voice_fullscreen.setImageResource(R.drawable.dj2);
			img_voice.setImageResource(R.drawable.dj2);
		} else if (lvics > 1500 && lvics < 2000) {
			img_voice_fullscreen.setImageResource(R.drawable.dj3);
			img_voice.setImageResource(R.drawable.dj3);
		} else if (lvics > 2000 && lvics < 2300) {
			img_voice_fullscreen.setImageResource(R.drawable.dj4);
			img_voice.setImageResource(R.drawable.dj4);
		} else if (lvics > 2300 && lvics < 2500) {
			img_voice_fullscreen.setImageResource(R.drawable.dj5);
			img_voice.setImageResource(R.drawable.dj5);
		} else if (lvics > 2500 && lvics < 2700) {
			img_voice_fullscreen.setImageResource(R.drawable.dj6);
			img_voice.setImageResource(R.drawable.dj6);
		} else if (lvics > 2700 && lvics < 2900) {
			img_voice_fullscreen.setImageResource(R.drawable.dj7);
			img_voice.setImageResource(R.drawable.dj7);
		} else if (lvics > 2900) {
			img_voice_fullscreen.setImageResource(R.drawable.dj8);
			img_voice.setImageResource(R.drawable.dj8);
		}
	}

	/**
	 * Creates the AudioRecorder folder if needed and returns the one fixed temp path inside it.
	 * Each capture overwrites that same file, since FileOutputStream truncates.
	 */
	private String getTempFilename() {
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath, "AudioRecorder");
		if (!file.exists()) {
			file.mkdirs();
		}
		File tempFile = new File(filepath, "record_temp.raw");
		if (tempFile.exists())
			tempFile.delete();
		return file.getAbsolutePath() + "/" + "record_temp.raw";
	}

	/**
	 * A new WAV path per clip: the AudioRecorder folder plus a random UUID with its dashes
	 * removed, 32 hex characters, so clips never overwrite one another.
	 */
	private String getFilename(){
		String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(filepath, "AudioRecorder");

		if (!file.exists()){
			file.mkdirs();
		}

		return (file.getAbsolutePath() + "/" + UUID.randomUUID().toString().replaceAll("-", "") + ".wav");
	}

	private void stopRecording() {
		if (null != audioRecord) {
			// Clearing the flag first lets the writer loop end. stop() wakes its blocked read, and
			// join waits until the temp file is closed before it is copied below.
			isVoiceRecording = false;
			audioRecord.stop();
			if (recordingThread != null) {
				try {
					recordingThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			audioRecord.release();
			audioRecord = null;
			recordingThread = null;
		}
		final String fileName = getFilename();
		Log.d("fileName", fileName);

		File tempFile = new File(getTempFilename());
		// Size of the encoded temp data in bytes, taken before the temp file is deleted.
		// uploadFile uses it for the length it reports to the device.
		final long audiolength = tempFile.length();

		// The WAV must be written before the temp file is deleted, because it is copied from that
		// file.
		copyWaveFile(getTempFilename(), fileName);
		deleteTempFile();

		// The upload runs off the UI thread. isSendingSpeak is cleared only after it returns, so
		// presses are refused until then. The Looper is prepared and quit immediately, so loop()
		// returns at once.
		Thread sendThread = new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				uploadFile(fileName, audiolength);
				isSendingSpeak = false;
				Looper.myLooper().quit();
				Looper.loop();
			}
		});
		sendThread.start();
	}

	/**
	 * Writes a WAV header and then copies the encoded bytes. Format 7 is the WAVE µ-law code, with
	 * 1 channel, sampleRate and 8 bits. The length field is data + 36. For example 16000 bytes
	 * gives 16036, which is 2 s at 8000 one-byte samples per second.
	 */
	private void copyWaveFile(String inFilename, String outFilename) {
		long totalAudioLen = 0, longSampleRate = sampleRate, totalDataLen = totalAudioLen + 36, byteRate = sampleRate * 16 * 1 / 8;
		byte[] data = new byte[recBufSize];

		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in = new FileInputStream(inFilename);
			out = new FileOutputStream(outFilename);

			// The data length comes from the temp file's size on disk, so the header length
			// matches exactly what is copied.
			long ulawfileSize = in.getChannel().size();
			totalDataLen = ulawfileSize + 36;
			Log.i(TAG, "File size: " + totalDataLen);
			WaveHeader waveHeader = new WaveHeader((short) 7, (short) 1, (int) longSampleRate, (short) 8, (int) totalDataLen);
			waveHeader.write(out);

			int len;
			while ((len = in.read(data)) != -1) {
				out.write(data, 0, len);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void deleteTempFile() {
		File file = new File(getTempFilename());
		file.delete();
	}

	/**
	 * 上传录音文件并通知设备播放
	 */
	private void uploadFile(String fileName, long audiolength){
		// Posts the clip as a base64 form field with its id, account, device and session. It
		// records the clip in the database and list before it looks at the HTTP status. On result
		// "0" it asks the device to play the file and posts 65, otherwise it posts 66.
		try {
			String httpUrl = voiceBaseUrl + "tykdFtpServer/ftpsvr/uploadFtpFile.action";
			Log.i(TAG, "voiceBaseUrl : " + httpUrl);
			HttpPost httpRequest = new HttpPost(httpUrl);
			List <NameValuePair> params=new ArrayList<NameValuePair>();
			// readFileToByte reads the whole WAV into memory, and the base64 form is about four
			// thirds of that size.
			params.add(new BasicNameValuePair("fileContent", Base64Utils.encode(readFileToByte(fileName))));
			params.add(new BasicNameValuePair("fileID",          fileName.substring(fileName.lastIndexOf("/")+1)));
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("devID", did));
			params.add(new BasicNameValuePair("channelNo",          channelNo));
			params.add(new BasicNameValuePair("loginSession", loginSession));

			HttpEntity httpentity=new UrlEncodedFormEntity(params,"UTF-8");
			httpRequest.setEntity(httpentity);
			HttpClient httpclient=new DefaultHttpClient();

			HttpResponse httpResponse=httpclient.execute(httpRequest);

			String createTime=sdf2.format(new Date());
			long l=audiolength/recBufSize;
			voiceEndTime=getCurrentSec();
			// Clip length in whole seconds followed by a double-quote mark, for example 3". It is
			// stored both in the database row and in the list map.
			String time=String.valueOf(voiceEndTime-voiceStartTime)+"\"";
			DbUtil.insertVoice(did, time, fileName.substring(fileName.lastIndexOf("/")+1), fileName, 0, createTime);
			Map<String, String> voice=new HashMap<String, String>();
			voice.put("filetime", String.valueOf(voiceEndTime-voiceStartTime)+"\"");
			voice.put("filename", fileName.substring(fileName.lastIndexOf("/")+1));
			voice.put("filepath", fileName);
			voice.put("status", "0");
			voice.put("createtime", createTime);
			voiceHandler.obtainMessage(1, voice).sendToTarget();

			// Any exception, non-200 status, JSON error or result other than "0" ends in code 66,
			// which hides the voice overlay.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				String strResult = EntityUtils.toString(httpResponse.getEntity());
				try {
					JSONObject jsonObj=new JSONObject(strResult);
					if (jsonObj.getString("result").equals("0")){
						// fileID is passed without its extension and the length is reduced by 44,
						// with flag "1" for a stored clip.
						playVoice(jsonObj.getString("fileID").substring(0, jsonObj.getString("fileID").lastIndexOf(".")), jsonObj.getString("fileURL"), audiolength-44, "1");
						handler.sendEmptyMessage(65);
					}
					else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(PlayActivityRealtime.this, "语音对讲失败", Toast.LENGTH_SHORT).show();
							}
						});
						handler.sendEmptyMessage(66);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(66);
				}
				Log.i("LISE", strResult);
			}else{
				Log.i("LISE", "请求错误!");
				handler.sendEmptyMessage(66);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(66);
		}
	}

	/**
	 * Sends a PTZ direction (0 stops) to the ptzControl web service. Result 2 shows a
	 * login-timeout message and closes after 1.5 s, 11 closes after 1.5 s, and -1 shows the
	 * not-supported toast.
	 */
	private void ptzControl(int opt) {
		try {
			JSONObject params = new JSONObject();
			JSONObject v1 = new JSONObject();
			v1.put("value", account);
			v1.put("type", "string");
			JSONObject v2 = new JSONObject();
			v2.put("value", loginSession);
			v2.put("type", "string");
			JSONObject v3 = new JSONObject();
			v3.put("value", did);
			v3.put("type", "string");
			JSONObject pf = new JSONObject();
			pf.put("value", opt+"");
			pf.put("type", "int");
			JSONObject v5 = new JSONObject();
			v5.put("value", channelNo);
			v5.put("type", "int");
			JSONObject params1 = new JSONObject();
			params1.put("Account", v1);
			params1.put("LoginSession", v2);
			params1.put("DevID", v3);
			params1.put("PtzDirection", pf);
			params1.put("ChannelNo", v5);
			params.put("ptzControlReq", params1);

			Map<String, Object> rtn = WsUtil
					.callWs(WebserviceURL.serviceURL,
							"http://ns.service.example/ns1MobileServices/",
							"ptzControl", 110, params, "");
			if (rtn != null) {
				Map<String, Object> body = (Map<String, Object>) rtn
						.get("Body");
				Map<String, Object> ptz = (Map<String, Object>) body
						.get("ptzControlRes");
				Integer result = Integer.valueOf(ptz.get("Result").toString());

				if (result != 0) {
					if (result == 2) {
						showProgressDialog("登录超时");
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1500);
									PlayActivityRealtime.this.stop();
								} catch (Exception e) {

								}
							}
						}.start();
					} else if (result == 11) {
						new Thread() {
							public void run() {
								try {
									Thread.sleep(1500);
									PlayActivityRealtime.this.stop();
								} catch (Exception e) {

								}
							}
						}.start();
					} else if (result == -1) {
						handler.sendEmptyMessage(MessageInfo.MSG_NOT_SUPPORT_PTZ);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Asks the device, through the voiceControl web service, to play fileUrl. With flag "2", the
	 * live-talk path, success sends code 11 to open the talk dialog and the timeout branches send
	 * code 12 after closing. With flag "1", for uploaded clips, only the request is sent.
	 */
	private void playVoice(String fileId, String fileUrl, long audiolength, final String flag) {
		try {
			JSONObject params = new JSONObject();
			JSONObject v1 = new JSONObject();
			v1.put("value", account);
			v1.put("type", "string");
			JSONObject v2 = new JSONObject();
			v2.put("value", loginSession);
			v2.put("type", "string");
			JSONObject v3 = new JSONObject();
			v3.put("value", did);
			v3.put("type", "string");
			JSONObject pf = new JSONObject();
			pf.put("value", channelNo);
			pf.put("type", "int");
			JSONObject v5 = new JSONObject();
			v5.put("value", fileId);
			v5.put("type", "string");
			JSONObject v6 = new JSONObject();
			v6.put("value", fileUrl);
			v6.put("type", "string");
			JSONObject v7 = new JSONObject();
			v7.put("value", audiolength);
			v7.put("type", "int");

			JSONObject params1 = new JSONObject();
			params1.put("Account", v1);
			params1.put("LoginSession", v2);
			params1.put("DevID", v3);
			params1.put("ChannelNo", pf);
			params1.put("FileID", v5);
			params1.put("FileURL", v6);
			params1.put("FileLength", v7);
			params.put("voiceControlReq", params1);

			Map<String, Object> rtn = WsUtil.callWs(WebserviceURL.serviceURL,
							"http://ns.service.example/ns1MobileServices/",
							"voiceControl", 110, params, "");
			if (rtn != null) {
				Map<String, Object> body = (Map<String, Object>) rtn.get("Body");
				Integer result = 0;
				if (result == 0){
					if(flag.equals("2")){
						mUIEventHandler.sendEmptyMessage(11);// 初始播放声音
					}
				} else if (result == 2) {
					showProgressDialog("登录超时");
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlayActivityRealtime.this.stop();
								if(flag.equals("2")){
									mUIEventHandler.sendEmptyMessage(12);
								}
							} catch (Exception e) {

							}
						}
					}.start();
				} else if (result == 11) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1500);
								PlayActivityRealtime.this.stop();
								if(flag.equals("2")){
									mUIEventHandler.sendEmptyMessage(12);
								}
							} catch (Exception e) {

							}
						}
					}.start();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * 停止加速的回调处理
	 */
	class HandlerCLOSE_SPEEDINGComplete extends Handler {
		/**
		 * Weak reference to MainActivity, which supplies the toast context. As an inner class the
		 * handler also holds this activity.
		 */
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
		// Reads the file in 1 KB chunks into memory and returns the bytes, or null after any read
		// error. The stream is closed in every case.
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
			throw thrown;
		}
	}
	
	/**
	 * 关闭全屏控制栏
	 */
	private void closeFullscreenControlRl1(){
		// Restarts the 6 s auto-hide: any pending timer is cancelled and a new one posts 3030. The
		// 3030 handler cancels timer1, so the 6 s repeat in fact fires once.
		if (timer1 != null) {
			timer1.cancel();
		}
		timerTask1 = new TimerTask() {
			   @Override
			   public void run() {
				   isTimerLive = false;
				   handler.sendEmptyMessage(3030);
			   }
		};
		timer1 = new Timer();
		// isTimerLive is set after scheduling and cleared by the task itself just before it posts
		// 3030.
		timer1.schedule(timerTask1, 6000,6000);          // timeTask
		isTimerLive = true;
	}
	
	
	
	//竖屏全屏切换
	private void playForFullScreen(){
		
		// Switches between full screen and portrait by flag. Entering full screen hides the
		// portrait bars, shows the full-screen bars with their auto-hide, fills the display, and
		// shows the landscape hint until the user taps its button, which stores "noShow2".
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
						handler.sendEmptyMessage(MessageInfo.MSG_HIDE_OVERLAY_H);
					}
				};
				// The Thread object is only used as a Runnable: postDelayed runs its run() on
				// `handler`'s thread after 5 s and never starts the thread.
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

	/**
	 * Closes the viewer: the talk session is released on the UI thread, and a worker thread shows
	 * the closing overlay, releases LibVLC, logs data usage and posts MSG_HIDEPROGRESS to finish.
	 */
	private void stop(){
		// Views and the talk-back session are only touched on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playSurface.setKeepScreenOn(false);
				// 结束并释放语音对讲
				if (mUIEventHandler != null) {
					destoryPushTalk();
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
					handler.sendEmptyMessage(MessageInfo.MSG_SHOWPROGRESS);
					if (mLibVLC != null) {
						try {
							// The event handler is removed first so no player event comes in while
							// LibVLC is being torn down.
							EventHandler.getInstance().removeHandler(mEventHandler);
							mLibVLC.pause();
							mLibVLC.detachSurface();
							mLibVLC.stop();
							mLibVLC.destroy();
							mLibVLC = null;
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
					// A data-usage row goes into data_flow only while mobile or Wi-Fi is
					// connected. The device id is escaped with sqlEscapeString and the other
					// values are quoted in place.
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
					
					// Posted last, so finish() runs only after the database write has been done.
					handler.sendEmptyMessage(MessageInfo.MSG_HIDEPROGRESS);
					
			}
		}).start();
	}
	
	/*手机拍照后，在该设备上刷新一次，并显示预览的图片文件*/
	private void refreshPhotoInListView(String filePath, File dir) {

		// Marks new media for the album entry, shows the snapshot in the portrait preview or the
		// full-screen thumbnail with a 1 s fade, and asks the media scanner to index the file.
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

		// Same preview for a stopped recording, using its thumbnail image. It also schedules
		// MSG_PIC_SUCCESS to fade the preview after 3 s.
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
	            	handler.sendEmptyMessage(MessageInfo.MSG_PIC_SUCCESS);
	            }  
	        }.start();
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
		// The recording path has no extension, so both candidates are scanned, reusing one Intent
		// with new data each time.
		Uri uri = Uri.fromFile(new File(fileVideo+".mp4")); 
		intent.setData(uri); 
		sendBroadcast(intent);//发送广播

		uri = Uri.fromFile(new File(fileVideo+".avi")); 
		intent.setData(uri); 
		sendBroadcast(intent);//发送广播
	}
	/**
	 * The getPlayUrlHX call needs the network, so it runs on its own thread.
	 */
	private void RtspUrlByQuality(final int quality){
		new Thread(){
			@Override
			public void run() {
				getRtspUrlByQuality(quality);
			}
		}.start();
	}
	/**
	 * Requests play URLs for the chosen stream type (1 high, 2 smooth). On Result 0 it stores
	 * them, sets changeQuality and stops LibVLC, and the Stopped event reopens with them. Result 2
	 * shows a login timeout and closes after 1.5 s, and 11 closes after 1.5 s.
	 */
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
			
			Map<String,Object> result = WsUtil.callWs(WebserviceURL.serviceURL,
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
					// changeQuality must be set before stop(), because the MediaPlayerStopped
					// event checks it to decide whether to reopen.
					changeQuality = true;
					mLibVLC.stop();
				}else if(res==2){
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showProgressDialog("登录超时");
						}
					});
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
	/**
	 * Playback track with the same 8000 Hz mono 16-bit format as capture, in streaming mode.
	 * playBufSize also sizes PCMAudioTrack's read buffer.
	 */
	public void createAudioTrack() {
		// 获得构建对象的最小缓冲区大小  
		playBufSize = AudioTrack.getMinBufferSize(sampleRate,  
				channelConfiguration, EncodingBitRate);  
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,  
				channelConfiguration, EncodingBitRate, playBufSize, AudioTrack.MODE_STREAM);  
	}  

	//当前时间戳
	public long getCurrentSec(){  
	    // Seconds since the epoch, rounded down. For example a press at 1000.9 s and a release at
	    // 1003.1 s give 1000 and 1003, so 3".
	    long time=System.currentTimeMillis()/1000;  
	    return time;  
	}
	
	/**
     * 开始加速
     */
    private void speedUpVL(){
    	Log.d("iaap","aa");
    	// Without a local IP address the speed-up request is not sent. The result arrives in
    	// HandlerSPEEDINGComplete, which stores the id needed to close it.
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
    	// Closing needs both the id from a successful speed-up and the local IP used to start it.
    	// Without them nothing is sent.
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
    	// Counts consecutive seconds under 100 KB/s. On the 15th one the speed-up panel is shown
    	// and the count restarts. A single second at 100 or above resets it.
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
    	// Counts consecutive seconds at 0 KB/s. After 10 of them, while a network is connected,
    	// the replay button is shown and the count restarts.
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
    
    /**
     * Sets up the talk session on first use: the talk button is disabled until prepared, and the
     * handler and listener are made before the session because its callbacks use both.
     * prepareSessionAsync then reports back through onSessionPrepared.
     */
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

	/**
	 * Disabled so a second press cannot prepare a second session while the first is preparing.
	 */
	private void initUIElements() {
        btnTalk.setEnabled(false);
        mCameraView = (SurfaceView)findViewById(R.id.camera);
    }

    /**
     * Talk-session state machine. 3 prepared, 1 started, 2 stopped, 0 connecting, 6 reconnect, 7
     * stop, 5 restart, 8 toast, 9 resize preview, 10 bandwidth log, 11 show talk dialog, 12 stop
     * after a failed talk request.
     */
    private void initUIEventHandler() {
        mUIEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Preparing was started by a button press, so streaming starts right away.
                    case 3: {
                        isSessionReady = true;
                        btnTalk.setEnabled(true);
                        onClickStreamingButton();
                    }
                    break;

                    // When streaming is up, openTalk asks the device to play the talk stream, and
                    // success reaches code 11.
                    case 1: {
                        Log.i(TAG, "Starting Streaming succeeded!");
                        isSessionStarted = true;
                        needRestartAfterStopped = false;
                        isConnecting = false;
                        btnTalk.setEnabled(true);
                        openTalk();
                    }
                    break;

                    case 2: {
                        Log.i(TAG, "Stopping Streaming succeeded!");
                        isSessionStarted = false;
                        needRestartAfterStopped = false;
                        isConnecting = false;
                        btnTalk.setEnabled(true);
                    }
                    break;

                    // While connecting the button stays disabled, so start and stop requests
                    // cannot overlap.
                    case 0: {
                        isConnecting = true;
                        btnTalk.setEnabled(false);
                    }
                    break;

                    // Sent 2 s after a connect error (-2). It starts again only if the session is
                    // still prepared.
                    case 6: {
                        Log.i(TAG, "Reconnecting to server...");
                        if (isSessionReady) {
                            mLiveSession.startRtmpSession(mStreamingUrl);
                        }
                        mUIEventHandler.sendEmptyMessage(0);
                    }
                    break;

                    // Ignored while a connect or stop is in progress. Code 2 is sent at once
                    // instead of waiting for onSessionStopped.
                    case 7: {
                        if (!isConnecting) {
                            Log.i(TAG, "Stopping current session...");
                            if (isSessionReady) {
                                mLiveSession.stopRtmpSession();
                            }
                            mUIEventHandler.sendEmptyMessage(2);
                        }
                    }
                    break;

                    // Restart is stop plus needRestartAfterStopped: onSessionStopped sees the flag
                    // and starts RTMP again.
                    case 5: {
                        if (!isConnecting) {
                            Log.i(TAG, "Restarting session...");
                            isConnecting = true;
                            needRestartAfterStopped = true;
                            if (isSessionReady) {
                                mLiveSession.stopRtmpSession();
                            }
                            mUIEventHandler.sendEmptyMessage(0);
                        }
                    }
                    break;

                    case 8: {
                        String errString = (String) (msg.obj);
                        Toast.makeText(PlayActivityRealtime.this,
                                errString, Toast.LENGTH_LONG).show();
                    }
                    break;

                    // Shows the adapted size in a toast and sizes the preview to it.
                    case 9: {
                        String errString = String.format(
                                "注意：当前摄像头不支持您所选择的分辨率\n" +
                                        "实际分辨率为%dx%d", mVideoWidth_push, mVideoHeight_push);
                        Toast.makeText(PlayActivityRealtime.this,
                                errString, Toast.LENGTH_LONG).show();
                        //在纵向模式下高宽参数是反的，所以要反过来
                        fitPreviewToParentByResolution(mCameraView.getHolder(), mVideoWidth_push, mVideoHeight_push);
                    }
                    break;

                    // Logs upload bandwidth and posts itself again 2 s later, so once started it
                    // repeats until the queue is cleared.
                    case 10: {
                        Log.d(TAG, "Current upload bandwidth is " +
                                mLiveSession.getCurrentUploadBandwidthKbps() + " KBps.");
                        mUIEventHandler.sendEmptyMessageDelayed(10, 2000);
                    }
                    break;

                    // The device accepted the talk stream, so the talk dialog opens.
                    case 11: {
                        hideProgressDialog();
                        showTalkDialog();
                    }
                    break;

                    // The talk request failed, so streaming stops and the state becomes stopped.
                    case 12: {

                        hideProgressDialog();
                        mLiveSession.stopRtmpSession();
                        mUIEventHandler.sendEmptyMessage(2);
                    }
                    break;

                    default: {
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Turns LiveSession callbacks into mUIEventHandler codes. Each callback checks mUIEventHandler
     * for null first, because destoryPushTalk may already have dropped it.
     */
    private void initStateListener() {
        mStateListener = new SessionStateListener() {
            @Override
            public void onSessionPrepared(int errno) {
                // Success only. Failures arrive through onSessionError(-1).
                if (errno == 0) {
                    if (mUIEventHandler != null) {
                        mUIEventHandler.sendEmptyMessage(3);
                    }
                    // 由于对分辨率进行了运行时适配，可以在此获得实际设置的分辨率，并对本地的参数值做相应的修改
                    int width = mLiveSession.getAdaptedVideoWidth();
                    int height = mLiveSession.getAdaptedVideoHeight();
                    // If the session adapted the resolution, the new values are stored and code 9
                    // resizes the preview.
                    if ((height != mVideoHeight_push) || (width != mVideoWidth_push)) {
                        mVideoHeight_push = height;
                        mVideoWidth_push = width;
                        // 如果调整了分辨率就要通知到UI更新预览大小
                        mUIEventHandler.sendEmptyMessage(9);
                    }
                }
            }

            @Override
            public void onSessionStarted(int errno) {
                // Beauty effect follows the streaming state: on when started, off when stopped.
                if (errno == 0) {
                    if (mUIEventHandler != null) {
                        mUIEventHandler.sendEmptyMessage(1);
                    }
                    mLiveSession.enableDefaultBeautyEffect(true);
                } else {
                    Log.e(TAG, "Starting Streaming failed!");
                }
            }

            @Override
            public void onSessionStopped(int errno) {
                // A planned restart starts again directly. Any other stop is reported as code 2.
                if (errno == 0) {
                    if (mUIEventHandler != null) {
                        if (needRestartAfterStopped && isSessionReady) {
                            mLiveSession.startRtmpSession(mStreamingUrl);
                        } else {
                            mUIEventHandler.sendEmptyMessage(2);
                        }
                    }
                    mLiveSession.enableDefaultBeautyEffect(false);
                } else {
                    Log.e(TAG, "Stopping Streaming failed!");
                }
            }

            @Override
            public void onSessionError(int errno) {
                // -1 prepare failure, -2 connect failure retried after 2 s, -3 disconnect failure
                // treated as stopped, -4 and -5 mic or camera failure. Other codes go to
                // onStreamingError.
                switch (errno) {
                    case -1: {
                        Log.e(TAG, "Error occurred while preparing recorder!");
                        onPrepareFailed();
                    }
                    break;

                    case -2: {
                        Log.e(TAG, "Error occurred while connecting to server!");
                        if (mUIEventHandler != null) {
                            Message msg = mUIEventHandler.obtainMessage(8);
                            msg.obj = "连接推流服务器失败，正在重试！";
                            mUIEventHandler.sendMessage(msg);
                            mUIEventHandler.sendEmptyMessageDelayed(6, 2000);
                        }
                    }
                    break;

                    case -3: {
                        Log.e(TAG, "Error occurred while disconnecting from server!");
                        isConnecting = false;
                        if (mUIEventHandler != null) {
                            mUIEventHandler.sendEmptyMessage(2);
                        }
                    }
                    break;

                    case -4: {
                        Log.e(TAG, "Error occurred while opening MIC!");
                        onOpenDeviceFailed();
                    }
                    break;

                    case -5: {
                        Log.e(TAG, "Error occurred while opening Camera!");
                        onOpenDeviceFailed();
                    }
                    break;

                    default:
                        onStreamingError(errno);

                }
            }
        };
    }

    /**
     * SDK 18 and up uses LiveSessionHW, older versions LiveSessionSW. Video is turned off and
     * audio on, so only voice is pushed.
     */
    private void initRTMPSession(SurfaceHolder holder) {
        if (Build.VERSION.SDK_INT >= 18) {
            mLiveSession = new LiveSessionHW(PlayActivityRealtime.this,
                    mVideoWidth_push, mVideoHeight_push,
                    mFrameRate, mBitrate,
                    mCurrentCamera);
        } else {
            mLiveSession = new LiveSessionSW(PlayActivityRealtime.this,
                    mVideoWidth_push, mVideoHeight_push,
                    mFrameRate, mBitrate,
                    mCurrentCamera);
        }

        mLiveSession.setStateListener(mStateListener);
        mLiveSession.setVideoEnabled(false);
        mLiveSession.setAudioEnabled(true);
        // The listener must be set before preparing, because onSessionPrepared is how readiness
        // comes back.
        mLiveSession.prepareSessionAsync();
    }

    public void onClickStreamingButton() {
        if (isSessionReady) {
            // The do-while(false) is a block that break leaves early: start only if not started,
            // the URL is non-empty and startRtmpSession accepts it, then mark connecting.
            do {
                if (isSessionStarted) {
                    break;
                }
                if (TextUtils.isEmpty(mStreamingUrl)) {
                    break;
                }
                if (!mLiveSession.startRtmpSession(mStreamingUrl)) {
                    break;
                }
                mUIEventHandler.sendEmptyMessage(0);
            } while (false);
        }
    }

    /**
     * While talking, asks for confirmation and then stops the session and closes the viewer. When
     * not talking, it does nothing.
     */
    public void onClickQuit() {
        if (isSessionStarted) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mLiveSession.stopRtmpSession()) {
                                mUIEventHandler.sendEmptyMessage(0);
                            }
                            stop();
                            alertDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    })
                    .setMessage("当前正在语音通话，确定要退出吗？")
                    .create();
            alertDialog.show();
        }
    }

    //销毁推流，释放空间
    private void destoryPushTalk() {
        // Clearing the queue first keeps queued codes (for example the 2 s bandwidth or reconnect
        // messages) from using the session after it is destroyed.
        mUIEventHandler.removeCallbacksAndMessages(null);  // 清空MessageQueue
        if (isSessionStarted) {
            mLiveSession.stopRtmpSession();
            isSessionStarted = false;
        }
        // The session is destroyed only when it was prepared. Otherwise the instance and handler
        // are kept.
        if (isSessionReady) {
            mLiveSession.destroyRtmpSession();
            mLiveSession = null;   //rtmp连接管理实例
            mStateListener = null; //回调方法管理实例
            mUIEventHandler = null;  //状态管理handler
            isSessionReady = false;
        }
    }

    /**
     * Asks the device to play the talk stream on a worker thread. The id is "talk", length 100 and
     * flag "2", so success leads to code 11. A thrown exception sends 12.
     */
    private void openTalk() {
        new Thread() {
            @Override
            public void run() {
                try {
                    playVoice("talk", mStreamingUrl_talk, 100, "2");
                } catch (Exception e) {
                    mUIEventHandler.sendEmptyMessage(12);
                }
            }
        }.start();
    }


    /**
     * 根据分辨率适配预览界面
     * @param holder
     * @param resWidth
     * @param resHeight
     */
    private void fitPreviewToParentByResolution(SurfaceHolder holder, int resWidth, int resHeight) {

        // 先尝试获取手机屏幕的确切分辨率
        int contentHeight = getWindow().getDecorView().getRootView().getHeight();
        // The video and the screen aspect are compared and the smaller side is fitted. For example
        // a 1080×2000 portrait screen and 1280×720 turned to 720×1280 gives 2000×720 = 1440000 >
        // 1080×1280 = 1382400, so the height becomes 1080×1280/720 = 1920.
        int contentWidth = getWindow().getDecorView().getRootView().getWidth();

        // 在纵向模式下翻转高宽参数
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int retmp = resWidth;
            resWidth = resHeight;
            resHeight = retmp;
        }

        // 比较视频分辨率与屏幕的比例，进行小的边适配大的边
        int fixedHeight = contentHeight;
        int fixedWidth = contentWidth;

        // Cross-multiplying avoids division rounding. When the two products are equal, the else
        // branch keeps the height and the width stays the full width.
        if (contentHeight * resWidth > contentWidth * resHeight) {
            fixedHeight = contentWidth * resHeight / resWidth;
        } else {
            fixedWidth = contentHeight * resWidth / resHeight;
        }

        // 设置预览的分辨率
        holder.setFixedSize(fixedWidth, fixedHeight);
    }

    /**
     * Reports the mic or camera failure as a toast through code 8.
     */
    private void  onOpenDeviceFailed() {
        if (mUIEventHandler != null) {
            Message msg = mUIEventHandler.obtainMessage(8);
            msg.obj = "摄像头或MIC打开失败！请确认您已开启相关硬件使用权限！";
            mUIEventHandler.sendMessage(msg);
        }
    }

    /**
     * Lets the next talk press run initPushTalk again instead of trying to stream.
     */
    private void  onPrepareFailed() {
        isSessionReady = false;
    }

    /**
     * -110 timeout, -32 and -104 server errors restart at once. -35 weak connection shows a toast
     * each time but restarts only every fifth time. Unknown codes restart after 1 s.
     */
    private void onStreamingError(int errno) {
        Message msg = mUIEventHandler.obtainMessage(8);
        switch (errno) {
            case -110: {
                Log.i(TAG, "Timeout when streaming...");
                msg.obj = "连接超时，请检查当前网络是否畅通！我们正在努力重连...";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessage(5);
                }
            }
            break;

            case -35: {
                Log.i(TAG, "Weak connection...");
                msg.obj = "当前网络不稳定，请检查网络信号！";
                mWeakConnectionHintCount++;
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    // Example: the fifth -35 error reaches 5, resets to 0 and sends code 5. Errors
                    // one to four only show the toast.
                    if (mWeakConnectionHintCount >= 5) {
                        mWeakConnectionHintCount = 0;
                        mUIEventHandler.sendEmptyMessage(5);
                    }
                }
            }
            break;

            case -32:
            case -104: {
                msg.obj = "因服务器异常，当前直播已经中断！正在尝试重新推流...";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessage(5);
                }
            }
            break;

            default: {
                Log.i(TAG, "Unknown error when streaming...");
                msg.obj = "未知错误，当前直播已经中断！正在重试！";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessageDelayed(5, 1000);
                }
            }
        }
    }

    /**
     * Speed-up result handler. It stores the id, done flag and error into the activity's fields,
     * so closeSpeedUpVL can later close that speed-up. The weak MainActivity supplies the toast
     * context.
     */
    class HandlerSPEEDINGComplete extends Handler {
        //WeakReference to the activity.
        WeakReference<MainActivity> mActivity;

        HandlerSPEEDINGComplete(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final MainActivity theActivity = mActivity.get();
            if (msg.obj != null) {
                SPEEDINGRst result = (SPEEDINGRst) msg.obj;
                result_num = result.getSpeeed_id();
                result_isDone = result.getIsDone();
                result_error = result.getErrorMessage();
                if (result_isDone) {
                    hideProgressDialog();
                    // Code 8089 is sent only for a successful result with a non-empty id. The
                    // success toast shows either way.
                    if (result_num != null && !result_num.equals("")) {
                        handler.sendEmptyMessage(8089);
                    }
                    Toast.makeText(theActivity, "加速成功", Toast.LENGTH_SHORT).show();
                } else {
                    hideProgressDialog();
                    Toast.makeText(theActivity, "出错：" + result_error, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 加速传感器监听器
     */
    class OrientationSensorListener implements SensorEventListener {
        /**
         * Keeps the `handler` given at construction, so 888 messages go there even if the field
         * changes later.
         */
        private Handler rotateHandler;

        public OrientationSensorListener(Handler handler) {
            rotateHandler = handler;
        }

        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public static final int ORIENTATION_UNKNOWN = -1;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Ignores events while the sensor's last view already matches the layout. Only when
            // they differ does it post 888 to rotate.
            if (sensor_flag == (!isFullScreen)) {
                return;
            }
            // 获取x，y，z三个方向上的坐标值
            float[] values = event.values;
            float x = -values[_DATA_X];
            float y = -values[_DATA_Y];
            float z = -values[_DATA_Z];
            // Angle from x and y after flipping their signs. For example values (−0.85, 9.76, 0)
            // give x = 0.85 and y = −9.76, atan2 of 85°, and orientation 5, which means portrait.
            // Values (9.8, 0, 0) give 180° and orientation −90, which becomes 270, landscape. With
            // the phone flat, z dominates and the result stays −1.
            float magnitude = x * x + y * y;
            int orientation = ORIENTATION_UNKNOWN;
            // Don't trust the angle if the magnitude is small compared to the y
            // value
            if (magnitude * 4 >= z * z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-y, x) * OneEightyOverPi;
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

                // The angle goes in arg1. The handler's 888 case chooses the orientation from it.
                rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        }
    }

    /**
     * 加速传感器监听器
     */
    class OrientationSensorListener2 implements SensorEventListener {
        /**
         * Uses the same angle maths but only updates sensor_flag: 226–289 sets landscape, and
         * 291–359 or 1–69 sets portrait. It also registers the rotating listener again after a
         * manual toggle once the phone is held to match it.
         */
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        public static final int ORIENTATION_UNKNOWN = -1;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 获取x，y，z三个方向上的坐标值
            float[] values = event.values;
            float x = -values[_DATA_X];
            float y = -values[_DATA_Y];
            float z = -values[_DATA_Z];
            float magnitude = x * x + y * y;
            int orientation = ORIENTATION_UNKNOWN;
            // Don't trust the angle if the magnitude is small compared to the y
            // value
            if (magnitude * 4 >= z * z) {
                float OneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-y, x) * OneEightyOverPi;
                orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            if (orientation > 225 && orientation < 290) {
                sensor_flag = false;
            } else if (orientation > 290 && orientation < 360 || orientation > 0
                    && orientation < 70) {
                sensor_flag = true;
            }
            // Registering an already registered listener again has no added effect, so doing this
            // on every matching event is harmless.
            if (!isFullScreen == sensor_flag) {
                sm.registerListener(listener, sensor,
                        SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    /**
     * 普通音频播放
     */
    class PCMAudioTrack extends Thread {
        /**
         * Plays a stored encoded clip: init opens the file and a new AudioTrack, and run decodes
         * chunks with SIPCodecPCMU and writes 16-bit PCM until the data runs out or free() clears
         * the shared run flag.
         */
        File file;
        FileInputStream in;
        protected byte m_out_bytes[];

        public void init(String filepath) {
            try {
                file = new File(filepath);
                // createNewFile makes an empty file if the path does not exist, so a missing clip
                // plays as empty input and ends at once.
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
         * Clears the shared flag, then sleeps one second on the calling thread, which gives a
         * running loop time to finish its current chunk.
         */
        public void free() {
            m_keep_running = false;
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                Log.d("sleep exceptions...\n", "");
            }
        }

        @Override
        public void run() {
            audioTrack.play();
            byte bytes_pkg[];
            // Each byte read decodes to one sample, so playBufSize shorts hold a full chunk. The
            // bytes written to AudioTrack are twice the bytes read.
            short[] shortdata=new short[playBufSize];
            while (m_keep_running) {
                try {
                    int readMi = in.read(m_out_bytes);
                    byte[] pcmbuffer;
                    if (readMi > 0) {
                        // The whole buffer is decoded, not only the readMi bytes just read.
                        bytes_pkg = m_out_bytes.clone();
                        SIPCodecPCMU siPCodec = new SIPCodecPCMU();
                        siPCodec.codecToPcm(bytes_pkg, shortdata);
                        Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"
                                + shortdata.length);
                        pcmbuffer = BufferUtils.shortsToBytes(shortdata);
                        audioTrack.write(pcmbuffer, 0, pcmbuffer.length);
                    } else {
                        // End of data or an empty read ends playback by clearing the flag. The
                        // loop then exits and releases the track and the file.
                        free();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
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

    /**
     * 播放器事件处理
     */
    class VideoEventHandler extends WeakHandler<PlayActivityRealtime> {
        /**
         * Handles LibVLC player events, identified by the "event" integer in the message data. It
         * is dropped when the activity is gone.
         */
        public VideoEventHandler(PlayActivityRealtime owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivityRealtime activity = getOwner();
            if (activity == null) {
                return;
            }
            // 是否需要检查视频输出已开始
            boolean checkVout = false;
            // checkVout is set by a video-output event or by a second or later end-reached event.
            // The shared block at the bottom then hides the overlay and starts the time limit.
            switch (msg.getData().getInt("event")) {
                case EventHandler.MediaPlayerBuffering: {
                    Bundle b = msg.getData();
                    buffering = b.getFloat("data");
                    Log.e(TAG, "MediaPlayerBuffering " + buffering);
                    // A value of exactly 0 sends neither message. MSG_SHOW_BUFFERING is sent below
                    // 75 and MSG_HIDE_BUFFERING at 75 or more.
                    if (buffering > 0.0f && buffering < 75.0f) {
                        handler.sendEmptyMessage(MessageInfo.MSG_SHOW_BUFFERING);
                        isBuffering = true;
                    } else if (buffering >= 75.0f) {
                        handler.sendEmptyMessage(MessageInfo.MSG_HIDE_BUFFERING);
                        isBuffering = false;
                    }
                    break;
                }
                // Playback resumed, so a replay button left from a network drop is hidden.
                case EventHandler.MediaPlayerPlaying:
                    if (btn_replay.getVisibility() == View.VISIBLE) {
                        btn_replay.setVisibility(View.GONE);
                    }
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case EventHandler.MediaPlayerPaused:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case EventHandler.MediaPlayerStopped:
                    // A stop caused by a quality change reopens with the new URLs on a worker
                    // thread, after resetting the progress bar, in LAN, relay, direct order. Other
                    // stops only log.
                    if (changeQuality) {
                        videoProgressBar.setProgress(0);
                        changeQuality = false;
                        new Thread() {
                            public void run() {
                                try {
                                    int IPstatus = -1;
                                    if (localPlayUrl != null && !localPlayUrl.trim().equals("")
                                            && !localPlayUrl.contains("0.0.0.0")) {
                                        String[] localIP_Port = localPlayUrl.substring(7,
                                                localPlayUrl.lastIndexOf("/")).split(":");
                                        try {
                                            socket = new Socket();
                                            socket.connect(new InetSocketAddress(localIP_Port[0],
                                                    Integer.valueOf(localIP_Port[1])), 1000);
                                            IPstatus = 0;
                                        } catch (Exception e) {
                                            IPstatus = -1;
                                            e.printStackTrace();
                                        }
                                        try {
                                            socket.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    String pathUri;
                                    if (IPstatus == 0) {
                                        Log.d(TAG, "\u4f7f\u7528localPlayUrl\u64ad\u653e\u89c6\u9891");
                                        pathUri = LibVLC.nativeToURI(localPlayUrl);
                                        mLibVLC.readMedia(pathUri, false, publicIpAddress,
                                                publicPort, true);
                                        playUrlType = 2;
                                    } else if (relayPlayUrl != null && !relayPlayUrl.trim().equals("")
                                            && !relayPlayUrl.contains("0.0.0.0")) {
                                        pathUri = LibVLC.nativeToURI(relayPlayUrl);
                                        if (directionalFlowFlag != null && directionalFlowFlag.equals("0")) {
                                            mLibVLC.readMedia(pathUri, false, publicIpAddress,
                                                    publicPort, false);
                                        } else {
                                            mLibVLC.readMedia(pathUri, false, publicIpAddress,
                                                    publicPort, true);
                                        }
                                        playUrlType = 1;
                                    } else if (directPlayUrl != null && !directPlayUrl.trim().equals("")
                                            && !directPlayUrl.contains("0.0.0.0")) {
                                        pathUri = LibVLC.nativeToURI(directPlayUrl);
                                        mLibVLC.readMedia(pathUri, false, publicIpAddress,
                                                publicPort, true);
                                        playUrlType = 0;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                // End of stream: isPlaying is cleared, so the video-output block below does not
                // run again for this activity.
                case EventHandler.MediaPlayerEndReached:
                    isPlaying = false;
                    Log.i(TAG, "MediaPlayerEndReached");
                    endTimes++;
                    if (endTimes != 1) {
                        checkVout = true;
                    }
                    break;
                // Hands the error to code 119, which reconnects once and then moves down the
                // fallback list.
                case EventHandler.MediaPlayerEncounteredError:
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    handler.sendEmptyMessage(119);
                    break;
                // Posts MSG_PLAYING to `handler`, whose switch has no case for it, so the post has
                // no effect.
                case EventHandler.MediaPlayerPositionChanged:
                    Log.i(TAG, "MediaPlayerPositionChanged");
                    handler.sendEmptyMessage(MessageInfo.MSG_PLAYING);
                    break;
                case EventHandler.MediaPlayerVout:
                    checkVout = true;
                    break;
                // filePath is replaced by the path the player reports. The row is written only
                // once per successful start, with the stop snapshot as thumbnail and the end −
                // start time in milliseconds as duration.
                case EventHandler.MediaPlayerRecordFinished: {
                    Bundle b = msg.getData();
                    filePath = b.getString("data");
                    long recordTime = recordEndTime - recordStartTime;
                    if (insertRecordFlag) {
                        DbUtil.insertRecord(did, 1, recordWithPhotofilePath,
                                filePath, mVideoTitle, TimeUtil.getTime(recordTime));
                        insertRecordFlag = false;
                    }
                    break;
                }
                default:
                    Log.e(TAG, String.format("Event not handled (0x%x)",
                            msg.getData().getInt("event")));
                    break;
            }
            // On video output while playing: hide the overlay, and with a limit show a bar of
            // limitTime × 600 steps of 100 ms, for example 5 minutes gives 3000 steps. The
            // progress thread is started only if it is not already alive.
            if (checkVout && isPlaying) {
                hideProgressDialog();
                if (limitTime != 0) {
                    videoProgressBar.setVisibility(View.VISIBLE);
                    videoProgressBar.setMax(limitTime * 60 * 10);
                    videoProgressBar.setProgress(0);
                    progressFlag = true;
                    if (!videoProgress.isAlive()) {
                        videoProgress.start();
                    }
                } else {
                    videoProgressBar.setVisibility(View.GONE);
                }
                playTimes++;
                // MSG_START_PLAY is sent only on the first video output of this activity.
                if (playTimes == 1) {
                    handler.sendEmptyMessage(MessageInfo.MSG_START_PLAY);
                }
                Log.i(TAG, "MediaPlayerVout");
            }
            super.handleMessage(msg);
        }
    }

}
