package com.ralviria.qqy.ui.play;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.model.Windows;
import com.zendetro.ubap.UbapAgent;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

public class PlayActivityRealtime extends BasicActivity implements
		SurfaceHolder.Callback, View.OnClickListener, IVideoPlayer,
		GestureDetector.OnGestureListener, View.OnTouchListener {
    private static final String TAG = PlayActivityRealtime.class.getCanonicalName();
	private LibVLC mLibVLC;
	long lastFlingTime;
	private float oldDistance;
	private String ptzFlag; // 是否有云台
	private String focusFlag;// 是否有焦距
	private String publicIpAddress;
	private Integer publicPort;
	private String cloudsControlFlag;
	private GestureDetector detector;
	private String userType;// 用户类型
	private String devType;
	private String directionalFlowFlag;//码流
	private String directPlayUrl;
	private String localPlayUrl;
	private String relayPlayUrl;
	private SurfaceHolder mSurfaceHolder;
	private SurfaceView playSurface;
	private Integer mVideoHeight;
	private Integer mVideoVisibleHeight;
	private Integer mVideoVisibleWidth;
	private Integer mVideoWidth;
    private int minute;
    private int second;
    private int hour;
	private int preset = 0;
	public int clickCount = 0;
	private Socket socket;
	private Boolean isFullScreen;
    /**
     * 2 means the local URL is playing, 1 the relay URL and 0 the direct URL; loadMedia and
     * loadMediaReplay read it to pick the next fallback.
     */
    private Integer playUrlType;// 判断当前播放使用的是哪个播放地址
	private final Handler mHandler;
	private final VideoEventHandler mEventHandler;

    // 计时器每次调用前进一秒，返回 HH:mm:ss
    private String getTimer() {
        if (second == 59) {
            second = 0;
            minute++;
        } else {
            second++;
        }
        if (minute == 59) {
            minute = 0;
            hour++;
        }
        if (hour == 23) {
            hour = 0;
        }
        // Each part is padded to two digits, so hour 3, minute 7 and second 12 give "03:07:12".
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
     * Called when the current URL fails. It steps from local to relay to direct. Once no usable
     * URL is left, it shows the timeout message and calls stop() 1.5 s later on a background
     * thread, so the message stays on screen until then.
     */
    private void
            loadMedia() {
        try {
            if (mLibVLC != null) {
                if (playUrlType == 2) {
                    Log.d(TAG, "不能从localPlayUrl" + directPlayUrl + "播放视频，切换到directPlayUrl");
                    if (relayPlayUrl != null && !relayPlayUrl.trim().equals("") && !relayPlayUrl.contains("0.0.0.0")) {
                        String pathUri = LibVLC.nativeToURI(relayPlayUrl);
                        // Flag "0" passes false as the last readMedia argument; any other value,
                        // null included, passes true.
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
    private Handler handler;
    /**
     * Unlike loadMedia, a failure on the direct URL still tries the relay URL. Every dead end
     * sends 7890 to handler instead of stopping the activity here.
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
            // Sent on every pass, even right after 7890, so handler always gets 7891 once a
            // fallback has been tried.
            handler.sendEmptyMessage(7891);

        }
    }

	private int playCount;

    /**
     * Builds the player and picks the first source that works. The local URL is used if a TCP
     * connect to its host and port succeeds within 1 s; otherwise relay, then direct. The probe
     * blocks the calling thread for up to that second.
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
        socket = new Socket();
        if (mLibVLC != null) {
			try {
				int IPstatus = -1;
				if (localPlayUrl != null && !localPlayUrl.trim().equals("")
						&& !localPlayUrl.contains("0.0.0.0")) {
					String[] localIP_Port = localPlayUrl.substring(7,
                            localPlayUrl.lastIndexOf("/")).split(":");
					// A URL with no port makes localIP_Port[1] throw inside this try, which counts
					// the same as a failed connect.
					try {
						// 判断后台返回的局域网地址是否可以连通
						socket.connect(new InetSocketAddress(localIP_Port[0], Integer
								.valueOf(localIP_Port[1])), 1000);
						IPstatus = 0;
					} catch (Exception e) {
						IPstatus = -1;
						e.printStackTrace();
					}
				}
				if (IPstatus == 0) {
					// 尝试使用局域网地址去连接设备
					Log.d(TAG,"使用localPlayUrl"+"播放视频");
					String pathUri = LibVLC.nativeToURI(localPlayUrl);
					// The local URL always passes true as the last argument, whatever
					// directionalFlowFlag holds; the direct URL below does the same.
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
                if (mLibVLC != null) {
                    mLibVLC.play();
                    playSurface.setKeepScreenOn(true);// 保持屏幕常亮
                }
            } catch (Exception e) {
			}

		}
    }

	/**
	 * Uses the full decoded size, not the visible size. mVideoWidth and mVideoHeight are unboxed
	 * here, so this must only run after setSurfaceSize has stored them.
	 */
	private void changeSurfaceSize() {
        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
	}

	@Override
    public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
        // The format is only logged; it does not change how the surface is attached.
        if (format == PixelFormat.RGBX_8888)
            Log.d(TAG, "Pixel format is RGBX_8888");
        else if (format == PixelFormat.RGB_565)
            Log.d(TAG, "Pixel format is RGB_565");
        else if (format == ImageFormat.YV12) {
            Log.d(TAG, "Pixel format is YV12");
        } else
            Log.d(TAG, "Pixel format is other/unknown");
        // If attaching fails, including when mLibVLC is still null, the activity is stopped.
        try {
            mLibVLC.attachSurface(holder.getSurface(), this);
        } catch (Exception e) {
            stop();
        }
	}

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mLibVLC != null) {
			mLibVLC.detachSurface();
		}
	}

	@Override
    public void onClick(View v) {
        // Single and double taps are told apart by counting clicks over 500 ms. The first click's
        // thread sends 22 for two clicks and 11 for one, then clears the count. The second click's
        // own thread later finds 0 and sends nothing. Three clicks in the window send neither
        // message.
        switch (v.getId()) {
        case R.id.playSurface:// 双击全屏和全屏退出
            clickCount++;
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (clickCount == 2) {
                        handler.sendEmptyMessage(22);
                    } else if (clickCount == 1) {
                        handler.sendEmptyMessage(11);
                    }
                    clickCount = 0;
                }
            }.start();
            break;

		default:
			break;
		}
	}

	@Override
    public void setSurfaceSize(int width, int height, int visible_width,
			int visible_height, int sar_num, int sar_den) {
		// A zero width or height means no frame size is known yet, so nothing is stored.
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
        // Message 118 hands the resize to mHandler's thread rather than doing it on the calling
        // one.
        Message msg = mHandler.obtainMessage(118);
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
		// Flings within 2000 ms of the last handled one are ignored, which also keeps one 2 s pan
		// from overlapping the next.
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
                // Panning is allowed for type 9 devices with ptzFlag "1", or for other types with
                // cloudsControlFlag "Y" in any case. It is refused when userType is "0" and the
                // global ptz authority flag is "0". Each flag read on the taken path must be
                // non-null, or this throws.
                if ((devType.equals("9") && ptzFlag.equals("1")
                        || !devType.equals("9")
                        && cloudsControlFlag.toUpperCase().equals("Y"))
                        && !(userType.equals("0") && Windows.ptzAuthorityFlag
                        .equals("0"))) {// 用户操作云台权限,
                    // 0,只读取云台，没有操作权限
                    float xDistance = e1.getX(0) - e2.getX(0);
                    float yDistance = e1.getY(0) - e2.getY(0);
                    Log.d(TAG, xDistance + "    " + yDistance);
                    // Moves under 50 px on both axes are ignored. Distances are start minus end,
                    // so a positive xDistance is a swipe left (3) and a negative one a swipe right
                    // (4). A negative yDistance is a swipe down (2) and a positive one up (1).
                    // Ties go horizontal. For example, (300,200) to (100,230) gives x 200 and y
                    // -30, so preset 3.
                    if (!(Math.abs(xDistance) < 50 && Math.abs(yDistance) < 50)) {
                        if (Math.abs(xDistance) >= Math.abs(yDistance)) { // 左右移动
                            if (xDistance > 0) {
                                preset = 3;
                            } else {
                                preset = 4;
                            }
                        } else {// 上下移动
                            if (yDistance < 0) {
                                preset = 2;
                            } else {
                                preset = 1;
                            }
                        }
                        // Runs off the UI thread: the direction is sent, then ptzControl(0) 2 s
                        // later.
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
        // Events with two or more pointers are handled here and never reach detector.
        // Single-pointer events go to detector, and its result is returned.
        if (pointCount > 1) {// pointCount>1说明是多点触控
            Log.i("LISE",
                    "=============pointCount=============================================================");
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:// 多点触控
                // Straight-line distance between the first two pointers; (0,0) and (30,40) give
                // 50. POINTER_UP compares against it to tell a spread from a pinch.
                oldDistance = (float) Math.sqrt((event.getX(0) - event.getX(1))
                        * (event.getX(0) - event.getX(1))
                        + (event.getY(0) - event.getY(1))
                        * (event.getY(0) - event.getY(1)));
                break;
            case MotionEvent.ACTION_POINTER_UP: // 多点滑出
                // If focusFlag is not "1", this case falls through to default and returns false.
                if ("1".equals(focusFlag)) {
                    Log.i("LISE",
                            "=============ACTION_POINTER_UP=============================================================");
                    float newDistance = (float) Math.sqrt((event.getX(0) - event
                            .getX(1)) * (event.getX(0) - event.getX(1))
                            + (event.getY(0) - event.getY(1))
                            * (event.getY(0) - event.getY(1)));
                    // Equal distances send no zoom. Either zoom direction is followed by zoom(0) 2
                    // s later on a background thread.
                    if (newDistance > oldDistance) { // 为1放大
                        if (isFullScreen != null && isFullScreen) {
                            UbapAgent.triggerEvent("E0812");
                        } else {
                            UbapAgent.triggerEvent("E0712");
                        }
                        Log.i("LISE",
                                "=============zoom(1)=============================================================");
                        zoom(1);
                        new Thread() {
                            public void run() {
                                try {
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
                        zoom(2);
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    zoom(0);
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                    // Cleared so the next gesture cannot compare against this start distance.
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
    }
