package com.ralviria.qqy.ui.play;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.recorder.api.LiveSession;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.util.AnimationUtil;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;

public class PlayActivityRealtime extends BasicActivity implements
SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer, GestureDetector.OnGestureListener,View.OnTouchListener {
	private ImageButton btn_close_talk;
	private RelativeLayout controlRl3;
	private RelativeLayout fullscreenControlRl1;
	private RelativeLayout fullscreenControlRl2;
	private RelativeLayout hand_move_rl;
	private Handler handler;
	private int hour;
	private RelativeLayout imageLayout;
	private ImageView imageProserveFullscreen;
	private ImageView img_talk;
	private ImageView img_voice;
	private ImageView img_voice_fullscreen;
	private RelativeLayout img_voice_fullscreen_rl;
	private RelativeLayout img_voice_rl;
	private boolean isTimerLive;
	private LibVLC mLibVLC;
	private String mStreamingUrl;
	double mean;
	private int minute;
	private RelativeLayout overlayH;
	private RelativeLayout overlayV;
	private LinearLayout recordTimerRl6;
	private int second;
	private LinearLayout selectQualityFullscreen;
	private LinearLayout select_quality;
	private int socketCount;
	private ImageButton sp_play;
	private TextView speedTv;
	private TextView speedTvFullscreen;
	private WebView speedWebView;
	private TextView textRecordTimer;
	private Timer timer;
	private Timer timer1;
	private Timer timer2;
	private TimerTask timerTask;
	private TimerTask timerTask2;
	private TextView txt_voice;
	private TextView txt_voice_fullscreen;
	private ProgressBar videoProgressBar;
	private ImageView videoProserveFullscreen;
	private ListView voiceListView;
	private LiveSession mLiveSession = null;
	private boolean isSessionStarted = false;
	private Handler mUIEventHandler = null;
	private boolean isSpeak = false;
	private boolean isPlaying;
	private Boolean isFullScreen;
	private boolean isRecording;
	private float buffering;
	private long mb;
	DecimalFormat df;
	private long speed;
	private long initDataflow;
	private long lastDataflow;
	private double totalDataflow;
	private boolean showDialog;
	private boolean sensor_flag;
	boolean progressFlag;
	Thread videoProgress;
	private Dialog talkDialog;
	/** 滑动时的处理Handler */
	private Handler voiceHandler;
	/** 界面处理Handler */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Both handlers are created here, so this must run before any message is sent to
		// voiceHandler or handler.
		voiceHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0x1:
					voiceListView.setSelection(voiceListView.getBottom());
					break;

				default:
					break;
				}
			}
		};
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 视频
				case 130:
					showProgressDialog("\u6570\u636e\u7f13\u51b2\u4e2d\uff0c" + buffering + "%");
					break;
				case 131:
					hideProgressDialog();
					break;
				// 关闭等待
				case 7891:
					hideProgressDialog();
					break;
				case 84:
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
					// The first reconnect request calls connectAgain. Every later one, while
					// socketCount stays at 1 or more, reloads the media instead.
					if (socketCount < 1) {
						connectAgain();
						socketCount++;
						Log.e("socketCount", socketCount + "");
					} else {
						loadMedia();
					}
						
					break;
				// 正在关闭
				case 83:
					hideProgressDialog();
					showProgressDialog(getString(R.string.closing));
					break;
				// 开始录像
				case 82:
					if (isRecording) {
						recordTimerRl6.setVisibility(View.VISIBLE);
						textRecordTimer.setText("00:00:00");
						// A new Timer is created on every start. It first posts 5566 after 1s and
						// then every second, and each tick updates the text from getTimer().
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
					textRecordTimer.setText(getTimer().trim());
					break;	
				//停止录像
				case 18:
					recordTimerRl6.setVisibility(View.GONE);
					textRecordTimer.setText("");
					second = 0;
					minute = 0;
					hour = 0;
					// This cancels only the timer from the most recent start and clears the hour,
					// minute and second counters, so the next recording starts at 00:00:00.
					timer.cancel();
					break;
				case 22:
					if (mLibVLC.isPlaying()) {
						mLibVLC.pause();
						sp_play.setVisibility(View.VISIBLE);
					} else {
						mLibVLC.play();
						sp_play.setVisibility(View.GONE);
					}
					break;
				case 89:
					// stop() runs 3s later on a background thread, and any exception there is
					// dropped.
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
				case 100:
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
				case 118:
					changeSurfaceSize();
					break;
				case 121:
					overlayV.setVisibility(View.GONE);
					break;
				case 128:
					overlayH.setVisibility(View.GONE);
					break;
				case 132:
					Toast.makeText(PlayActivityRealtime.this,
							"\u6570\u636e\u7f13\u51b2\u4e2d\uff0c\u8bf7\u7a0d\u5019\u9000\u51fa", Toast.LENGTH_SHORT).show();
					break;
				
				// 云台控制功能的提示
				case 133:
					Toast.makeText(PlayActivityRealtime.this, "\u8be5\u8bbe\u5907\u4e0d\u652f\u6301\u4e91\u53f0\u63a7\u5236", Toast.LENGTH_SHORT)
							.show();
					break;
				// 焦距放大中
				case 134:
					Toast.makeText(PlayActivityRealtime.this, "\u7126\u8ddd\u653e\u5927\u4e2d...",
						Toast.LENGTH_LONG).show();
					break;
				// 焦距缩小中
				case 135:
					Toast.makeText(PlayActivityRealtime.this, "\u7126\u8ddd\u7f29\u5c0f\u4e2d...",
						Toast.LENGTH_LONG).show();
					break;
				case 136:
					Toast.makeText(PlayActivityRealtime.this, "\u5df2\u8fbe\u6700\u5927\u7126\u8ddd",
							Toast.LENGTH_LONG).show();
					break;
				case 137:
					Toast.makeText(PlayActivityRealtime.this, "\u5df2\u8fbe\u6700\u5c0f\u7126\u8ddd",
							Toast.LENGTH_LONG).show();
					break;
				case 144:
					Toast.makeText(PlayActivityRealtime.this, "\u64cd\u4f5c\u5931\u8d25",
							Toast.LENGTH_LONG).show();
					break;
				case 2326:
					setVoiceImage(mean);
					break;
				// 隐藏全屏控制栏
				case 3030:
					timer1.cancel();
					// The full-screen bars are hidden only when not talking, in full screen and
					// with the bottom bar showing. Any open quality selector is hidden with them.
					if (!isSpeak&isFullScreen&&fullscreenControlRl2.getVisibility()==View.VISIBLE) {
						fullscreenControlRl2.setVisibility(View.GONE);
						fullscreenControlRl1.setVisibility(View.GONE);
						if (selectQualityFullscreen.getVisibility()==View.VISIBLE) {
							selectQualityFullscreen.setVisibility(View.GONE);
						}
					}
					break;

				case 81:
					if (mLibVLC != null&&mLibVLC.isPlaying()) {
					
						// TrafficStats totals cover every interface on the device, so both the
						// speed and the total include traffic that is not from this stream.
						long currDataflow = TrafficStats.getTotalRxBytes()
								+ TrafficStats.getTotalTxBytes();
						// The total is measured from initDataflow, so the count starts from
						// whenever initDataflow was recorded.
						totalDataflow = currDataflow - initDataflow;
						// 每秒速度
						speed = (currDataflow-lastDataflow)/1024;
						lastDataflow = currDataflow;
						speedTv.setText(speed+"KB/S");
						speedTvFullscreen.setText(speed+"KB/S");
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
				case 8089:
					speedWebView.setVisibility(View.VISIBLE);
					speedWebView.loadUrl("file:///android_asset/speed.gif");
					// The speed animation stays visible for about 3s, then 8090 hides it.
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
				case 11:
					if (isFullScreen != null && isFullScreen) {
						// In full screen, a pending auto-hide timer is cancelled only if
						// isTimerLive says one exists. The bars are then faded in and
						// closeFullscreenControlRl1 is called.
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
				case 145:
					// Each message moves the bar forward one step. When it reaches the maximum,
					// the progress thread is stopped and playback is stopped.
					if (videoProgressBar.getProgress() < videoProgressBar.getMax()) {
						videoProgressBar.setProgress(videoProgressBar.getProgress() + 1);
					} else {
						progressFlag = false;
						videoProgress.interrupt();
						stop();
					}
					break;
				case 65:
					txt_voice.setVisibility(View.GONE);
					txt_voice_fullscreen.setVisibility(View.GONE);
					if (!isFullScreen) {
						img_voice.setImageResource(R.drawable.dj0);
					}else {
						img_voice_fullscreen.setImageResource(R.drawable.dj0);
					}
					// After the voice icon is reset, 325 fades out both voice overlays 1s later.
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
				case 8585:
					// Cancelling timer2 and clearing timerTask2 lets a new gesture hint schedule a
					// fresh task.
					timer2.cancel();
					timerTask2 =null;
					if (hand_move_rl.getVisibility()==View.VISIBLE) {
						hand_move_rl.setVisibility(View.GONE);
					}
					break;
				//切换横竖
				case 888:
					int orientation=msg.arg1;	
					// Only arg1 decides the rotation. 45 to 225 (except exactly 135) changes
					// nothing, 225 to 290 locks landscape and 290 to 360 or 0 to 70 locks
					// portrait. The first test runs first, so 45 to 70 is ignored. Exact boundary
					// values such as 0, 135, 225 and 290 match no branch and also change nothing.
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
	private AnimationDrawable adAnimationDrawable;
	private  void showTalkDialog(){
		// The dialog is created once and reused. It cannot be cancelled by back or an outside
		// touch, so the close button is its only way out.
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
        // The width and dimAmount are applied after show() and set the dialog to the full display
        // width with no dimming.
        DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        lp.width = metric.widthPixels;// 宽度  
        lp.dimAmount = 0.0f; 
        window.setAttributes(lp); 
        // The content is replaced after show(), so the views below exist only after this line. The
        // img_talk drawable must be an AnimationDrawable, or the cast fails.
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
                // If the session was never started but a streaming URL is set, closing only
                // dismisses the dialog and leaves the RTMP session untouched.
                if (!isSessionStarted && !TextUtils.isEmpty(mStreamingUrl)){  
                    return;  
                }  
                boolean rel = mLiveSession.stopRtmpSession();  
                // Message 0 is sent to mUIEventHandler only when stopRtmpSession reports success.
                if (rel){  
                    mUIEventHandler.sendEmptyMessage(0);  
                }
            }
        });
	}
	
}
