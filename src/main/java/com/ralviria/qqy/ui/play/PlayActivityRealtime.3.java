package com.ralviria.qqy.ui.play;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ralviria.qqy.R;
import com.ralviria.qqy.common.Path;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.ralviria.qqy.ui.AlbumActivity;
import com.ralviria.qqy.ui.adapter.VoiceAdapter;
import com.ralviria.qqy.ui.camerashare.CameraShareActivity;
import com.ralviria.qqy.util.CheckStorageUtil;
import com.ralviria.qqy.util.DensityUtils;
import com.zendetro.ubap.UbapAgent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

/**
 * Live-view screen that renders a LibVLC stream into playSurface. It hosts snapshot, recording,
 * quality, mute, fullscreen, pan/tilt, share and voice-talk controls.
 */
public class PlayActivityRealtime extends BasicActivity implements
SurfaceHolder.Callback, OnClickListener, IVideoPlayer,
GestureDetector.OnGestureListener, OnTouchListener {

    private SurfaceHolder mSurfaceHolder;

    private String filePath;

    private RelativeLayout bigTitleRl, camera_rl;
    private TextView bigTitleTv;
    private LinearLayout rl_progress,layout_cloud_user,control_rl5,layout_photo,layout_record;
    private TextView txt_progress, text_record,text_camera, text_quality_show, text_record_user, text_record_new;
    private SurfaceView playSurface;
    private ProgressBar videoProgressBar;

    private Integer mVideoHeight;
    private Integer mVideoWidth;
    private String mVideoTitle;
    private LibVLC mLibVLC;

    private boolean isRecording, isHighQulity;
    private ImageButton cloud_img, btn_cloud_user, sp_play, btnPhoto, btnPhotoFullscreen, btn_photo_new, btn_photo_user,
    btnBck, btnQuality2, btn_share_new, btnQualityFullscreen, speakFullscreen, btn_share,btnKeyBoard,
    btnRecord, btnRecordFullscreen,btn_record_new,btn_record_user,btnBackFullscreen, btnTalk, btnSpeak;
    private ImageView nomalScreBtn, btnEnterImageButton, btnVolume, btnSpeedUp, closeSpeed, volumeFullscreen,
    imageProserve, imageProserveFullscreen, videoProserveFullscreen;
    private Button btnSpeaking, btn_replay;
    private TextView textProserve, textQualityShowFullscreen, textRecordTimer, txt_voice, txt_voice_fullscreen, speedTv,
    speedTvFullscreen;
    private LinearLayout qualityLinearlayoutFullscreen, selectQualityFullscreen, lowQualityFullscreen,
    highQualityFullscreen, recordTimerRl6, select_quality, low_quality, high_quality,control_rl6,controlRl4;
    private RelativeLayout imageLayout, controlRl, controlRl3,hand_move_rl, fullscreenControlRl1, fullscreenControlRl2,img_voice_rl,img_voice_fullscreen_rl;
    private ImageView img_voice,img_voice_fullscreen;
    private RelativeLayout videoRl;
    private RelativeLayout speedyUpRl;
    private WebView speedWebView;
    private Handler handler;
    private String recordWithPhotofilePath = "";
    private boolean insertRecordFlag = false;
    private long recordStartTime, recordEndTime;
    private ListView voiceListView;
    private LinearLayout voiceListLy;
    private List<Map<String, String>> voicelist;
    private GestureDetector detector;
    private SharedPreferences sharedPrefs;

    // 播放声音
    PCMAudioTrack m_player = null;

    private Timer timer1, timer2;
    private TimerTask timerTask2;
    private OrientationSensorListener listener;
    private SensorManager sm;
    private boolean updateTimeThreadFlag;
    private Thread updateTimeThread;

    /**
     * Used to build file names from click handlers on the main thread. SimpleDateFormat is not
     * thread-safe, so it should not be shared with worker threads.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    // 对讲
    private boolean isSpeak = false;
    private boolean isSendingSpeak = false;
    private long voiceStartTime;
    private boolean isPlaying, isMute, isTimerLive;
    private Boolean isFullScreen;
    private Integer mVolume;
    private String devType, userType, cloudsControlFlag, ptzFlag, voicePlayFlag;
    private String loginSession,account,did;
    AlertDialog alert;

    /**
     * Looks up every view and wires its listener. mVideoTitle, did, userType, devType,
     * cloudsControlFlag, ptzFlag, voicePlayFlag, handler, sm, listener and mLibVLC must all be set
     * first, since several are dereferenced directly. Each call also starts another
     * updateTimeThread, so it must run only once per activity.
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
                // While recording, back only shows alert, so alert must be built before the user
                // can press back. stop() runs only when nothing is being recorded.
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
        voiceListView = findViewById(R.id.vioce_list);
        voiceListLy = findViewById(R.id.vioce_list_ly);
        voiceListView.setAdapter(new VoiceAdapter(this, voicelist));
        voiceListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView filepath_tv = view.findViewById(R.id.voice_filepath_tv);
                //播放语音对讲信息
                if (m_player != null) {
                    m_player.free();
                    m_player = null;
                }
                // 开始播放
                m_player = new PCMAudioTrack();
                // The row's voice_filepath_tv must hold the file path of the clip.
                m_player.init(filepath_tv.getText().toString());
                m_player.start();

            }
        });

        // 进度条1
        videoProgressBar = findViewById(R.id.video_progress);

        // 右上角播放按钮
        sp_play = findViewById(R.id.sp_play);
        sp_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // play() is called only when the stream is not already playing. The overlay button
                // is hidden only in that case.
                if (!mLibVLC.isPlaying()) {
                    mLibVLC.play();
                    sp_play.setVisibility(View.GONE);
                }

            }
        });


        //重新加载按钮
        btn_replay = findViewById(R.id.btn_replay);
        btn_replay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_replay.setVisibility(View.GONE);
                showProgressDialog("正在重新加载");
                new Thread() {
                    public void run() {
                        // replay() runs on a worker thread, so any view change it makes must go
                        // through handler.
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
        btnVolume.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!isMute) {
                    if (isFullScreen != null && isFullScreen) {
                        UbapAgent.triggerEvent("E0608");// 全屏静音
                    } else {
                        UbapAgent.triggerEvent("E0510");// 流畅静音
                    }
                    // The current level is read before it is forced to 0; the unmute branch
                    // restores it from mVolume. Both mute buttons share isMute and update both
                    // icons, so either one undoes the other.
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

        low_quality.setOnClickListener(new OnClickListener() {// 低清晰度

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0508");// 流畅模式

                select_quality.setVisibility(View.GONE);
                // Quality cannot change while recording. The flag, both labels and the reload
                // change only when the choice differs from the current one, so picking the active
                // quality does nothing. 2 asks for the smooth stream.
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
                    // 1 asks for the high-definition stream. The windowed and fullscreen selectors
                    // share isHighQulity and both labels.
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
        OnClickListener fullScreListener = new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UbapAgent.triggerEvent("E0511");// 切换到全屏
                sm.unregisterListener(listener);
                // isFullScreen is unboxed here, so it must be non-null before either fullscreen
                // button is pressed. The orientation listener is unregistered before the
                // orientation is forced, and both nomalScreBtn and btnBackFullscreen share this
                // toggle.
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
        // userType "1" (bound user): pan/tilt controls (control_rl5) are shown when a non-"9",
        // non-"2" device has cloudsControlFlag Y or y, or a "9" device has ptzFlag "1". Other
        // non-"9", non-"2" devices get controlRl4, and "9" or "2" devices without the right flag
        // get control_rl6 with the pan/tilt entry hidden.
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
            control_rl6.setVisibility(View.VISIBLE);
            control_rl5.setVisibility(View.GONE);
            controlRl4.setVisibility(View.GONE);
            // userType "0" follows the global Windows.ptzAuthorityFlag. Any other user type uses
            // the device flags, and here devType "2" is not excluded.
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
        cloud_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the pan/tilt panel starts a Timer that posts 8585 after 5 s and then
                // every 5 s; closing it cancels that Timer. Both pan/tilt buttons share timer2, so
                // either can close a panel opened by the other.
                if (hand_move_rl.getVisibility() == View.GONE) {
                    hand_move_rl.setVisibility(View.VISIBLE);
                    // 每5秒发送一次消息8585
                    timerTask2 = new TimerTask() {
                        public void run() {
                            // This runs on the Timer thread, so it only posts to handler and never
                            // touches views.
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
        updateTimeThread = new Thread() {
            public void run() {
                while (updateTimeThreadFlag) {
                    handler.sendEmptyMessage(81);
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
        btnEnterImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UbapAgent.triggerEvent("E0502");// 进入相册按钮
                // Entering the album clears the new-media marker and finishes this screen, so
                // going back from the album does not return here.
                Windows.hasNewImageOrRecord = false;
                startActivity(new Intent(PlayActivityRealtime.this, AlbumActivity.class));
                // finish() is called right after startActivity, so this screen is not left under
                // the album.
                finish();
            }
        });

        speedWebView = findViewById(R.id.speedWebView);

        speedyUpRl = findViewById(R.id.speed_up_rl);
        btnSpeedUp = findViewById(R.id.btn_speed_up);
        closeSpeed = findViewById(R.id.close_speed);
        speedyUpRl.setVisibility(View.GONE);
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

        btnBackFullscreen.setOnClickListener(fullScreListener);

        volumeFullscreen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0805");// 全屏静音
                } else {
                    UbapAgent.triggerEvent("E0705");
                }
                // Same toggle as btnVolume, sharing isMute and both icons, so the two stay in
                // step.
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

        View.OnClickListener shareListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                Intent intent = new Intent(PlayActivityRealtime.this, CameraShareActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("loginSession", loginSession);
                intent.putExtra("deviceId", did); //参数为分享的设备id
                startActivity(intent);
                // The share screen receives account, loginSession and deviceId.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        };
        btn_share.setOnClickListener(shareListener);
        btn_share_new.setOnClickListener(shareListener);


        btnPhoto = findViewById(R.id.btn_photo);
        OnClickListener photoListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlRl3.getVisibility() == View.VISIBLE) {
                    controlRl3.setVisibility(View.GONE);
                    select_quality.setVisibility(View.GONE); // 因为分辨率也在里面，所有一起隐藏
                }

                if (fullscreenControlRl1.getVisibility() == View.VISIBLE) {
                    // isTimerLive guards timer1, which is used only while that flag is set.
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
                // Snapshot names follow title-yyyy-MM-dd-HH-mm-ss.png, so they are unique only to
                // the second.
                String filename = mVideoTitle + "-" + sdf.format(new Date()) + ".png";
                filePath = dir.getAbsolutePath() + "/" + mVideoTitle +"-"+ sdf.format(new Date()) + ".png";
                try {
                    // mVideoWidth and mVideoHeight are Integer objects unboxed here. Until they
                    // are set the call throws, and the catch below shows the "wait for normal
                    // playback" message instead of crashing.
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
                                // Posted from a background thread 3 s after a successful snapshot.
                                handler.sendEmptyMessage(100);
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
        OnClickListener recordListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isFullScreen != null && isFullScreen) {
                    UbapAgent.triggerEvent("E0603");
                } else {
                    UbapAgent.triggerEvent("E0504");
                }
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
                    // The thumbnail is named by did rather than by title and has no file
                    // extension. It shares the time-to-the-second suffix with the recording.
                    recordWithPhotofilePath = dir.getAbsolutePath() + "/" + did +"录像照片-" + sdf.format(new Date());
                    // A failed thumbnail snapshot is ignored on purpose, so the recording is still
                    // stopped and the buttons are reset.
                    try {
                        mLibVLC.takeSnapShot(recordWithPhotofilePath, mVideoWidth, mVideoHeight);
                    }catch (Exception e){
                        // 截图失败时忽略，继续停止录像
                    }

                    // isRecording is cleared before StopRecording, so the rest of the screen sees
                    // recording as ended while the stop runs.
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

                    // This relies on filePath still holding the path that was set when recording
                    // started.
                    refreshByVideoNew(filePath, recordWithPhotofilePath);
                    // Posted only after the stop path has reset the buttons and saved the
                    // thumbnail path.
                    handler.sendEmptyMessage(18);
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
                        // The video file has the same time-to-the-second name but no extension.
                        String filename = mVideoTitle + "-" + sdf.format(new Date());
                        filePath = dir.getAbsolutePath() + "/" + filename;

                        // insertRecordFlag, not isRecording, tells whether the recorder really
                        // started. isRecording is already true at this point even when
                        // isRecordable or StartRecording fails.
                        if (mLibVLC.isRecordable() && mLibVLC.StartRecording(filePath)) {
                            recordStartTime = new Date().getTime();
                            insertRecordFlag = true;
                            Toast.makeText(getApplicationContext(), "开始录像……", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "录像失败", Toast.LENGTH_SHORT).show();
                            insertRecordFlag = false;
                        }
                    }
                    // Posted on both the start and stop paths of the recorder toggle, after the
                    // state above is set.
                    handler.sendEmptyMessage(82);
                }
            }
        };

        btnRecord.setOnClickListener(recordListener);
        btnRecordFullscreen.setOnClickListener(recordListener);
        btn_record_new.setOnClickListener(recordListener);
        btn_record_user.setOnClickListener(recordListener);

        btnSpeak = findViewById(R.id.speak);
        btnTalk = (ImageButton)findViewById(R.id.talk);
        btnTalk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        txt_voice = (TextView)findViewById(R.id.txt_voice);
        txt_voice_fullscreen = (TextView)findViewById(R.id.txt_voice_fullscreen);
        img_voice_rl = findViewById(R.id.img_voice_rl);
        img_voice = findViewById(R.id.img_voice);
        img_voice_fullscreen_rl = findViewById(R.id.img_voice_fullscreen_rl);
        img_voice_fullscreen = findViewById(R.id.img_voice_fullscreen);

        // Only "0" turns voice talk off; any other value enables it. INVISIBLE keeps the buttons'
        // space in the layout.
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
        OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                // isFullScreen is unboxed here without a null check, so it must be set before any
                // talk button is touched.
                if (isFullScreen) {
                    UbapAgent.triggerEvent("E0507");
                } else {
                    UbapAgent.triggerEvent("E0605");
                }
                // On ACTION_DOWN, a new voice recording is refused while a previous one is still
                // being sent or storage is low. isSendingSpeak is set only after startRecording
                // succeeds, so a failed start leaves it unchanged. ACTION_UP always tries
                // stopRecording.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 开始录音
                        if(isTimerLive){
                            timer1.cancel();
                        }
                        isSpeak = true;
                        if (isSendingSpeak) {
                            Toast.makeText(getApplicationContext(), "正在发送语音，请稍后再试", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        if (!CheckStorageUtil.checkStorageForVoice()) {
                            Toast.makeText(PlayActivityRealtime.this, "内存空间不足", Toast.LENGTH_LONG).show();
                            break;
                        }
                        voiceStartTime = getCurrentSec();
                        try {
                            startRecording();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "请确认语音权限是否禁用，如禁用请打开权限", Toast.LENGTH_LONG).show();
                            break;
                        }
                        Log.i("LISE", "ACTION_DOWN");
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
                // Returning false lets the button's own touch handling run as well. Because the
                // buttons are clickable they still take the DOWN event, so the matching UP keeps
                // arriving here.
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
        mSurfaceHolder = playSurface.getHolder();
        // Surface create, change and destroy callbacks arrive at this activity.
        mSurfaceHolder.addCallback(this);
        // Touches on the video go to this activity's onTouch and clicks to its onClick.
        playSurface.setOnTouchListener(this);
        playSurface.setKeepScreenOn(true);
        playSurface.setOnClickListener(this);

        ViewGroup.LayoutParams params1 = playSurface.getLayoutParams();
        // PlaySurface高度
        params1.height = height;
        // PlaySurface宽度
        params1.width = dm.widthPixels;
        playSurface.setLayoutParams(params1);

        detector = new GestureDetector(this);

        // Mode 0 is Context.MODE_PRIVATE.
        sharedPrefs = getSharedPreferences("189qqy", 0);
    }

}
