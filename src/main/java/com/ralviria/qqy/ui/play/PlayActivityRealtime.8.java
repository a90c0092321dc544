package com.ralviria.qqy.ui.play;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.recorder.api.LiveSession;
import com.baidu.recorder.api.LiveSessionHW;
import com.baidu.recorder.api.LiveSessionSW;
import com.baidu.recorder.api.SessionStateListener;
import com.ralviria.qqy.MainActivity;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.zzt.mobile.libspeed.object.SPEEDINGRst;
import java.lang.ref.WeakReference;
import org.videolan.libvlc.IVideoPlayer;

public class PlayActivityRealtime
        extends BasicActivity
        implements SurfaceHolder.Callback,
        View.OnClickListener, IVideoPlayer, GestureDetector.OnGestureListener, View.OnTouchListener {

    private final static String TAG = PlayActivityRealtime.class.getCanonicalName();
    private String mStreamingUrl;
    private Boolean result_isDone;
    private String result_num;
    private String result_error;

    private Handler handler;

    private ImageButton btnTalk;

    private Handler mUIEventHandler = null;

    private String mStreamingUrl_talk;

    AlertDialog alertDialog = null;

    private LiveSession mLiveSession = null;  //RTMP连接会话
    private boolean isSessionReady = false;
    private boolean isSessionStarted = false;
    private boolean isConnecting = false;
    private boolean needRestartAfterStopped = false;

    private SurfaceView mCameraView = null;
    private SessionStateListener mStateListener = null;

    // 当前选定的摄像头设备ID
    private int mCurrentCamera = -1;
    /**
     * These are the requested push size; they may be replaced by the adapted size after
     * preparation.
     */
    private int mVideoWidth_push = 1280;
    private int mVideoHeight_push = 720;
    private int mFrameRate = 15;
    /**
     * 2048 * 1000 = 2048000, passed unchanged to the session constructor.
     */
    private int mBitrate = 2048 * 1000;

    /**
     * Counts weak-connection errors since the last forced restart.
     */
    int mWeakConnectionHintCount;

    private void initUIEventHandler() {
        mUIEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3: {
                        isSessionReady = true;
                        btnTalk.setEnabled(true);
                    }
                    break;

                    case 1: {
                        Log.i(TAG, "Starting Streaming succeeded!");
                        isSessionStarted = true;
                        needRestartAfterStopped = false;
                        isConnecting = false;
                        btnTalk.setEnabled(true);
                        // The voice call is opened only after the RTMP session reports a
                        // successful start.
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

                    case 0: {
                        isConnecting = true;
                        btnTalk.setEnabled(false);
                    }
                    break;

                    case 6: {
                        Log.i(TAG, "Reconnecting to server...");
                        if (isSessionReady) {
                            mLiveSession.startRtmpSession(mStreamingUrl);
                        }
                        // Message 0 is sent even when the session is not ready, so the button is
                        // disabled for every reconnect attempt.
                        mUIEventHandler.sendEmptyMessage(0);
                    }
                    break;

                    // A stop request is ignored while connecting. When the session is not
                    // prepared, message 2 still resets the UI state.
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

                    // Message 5 restarts the session in two steps. It stops it here and sets
                    // needRestartAfterStopped so that onSessionStopped starts it again. The
                    // isConnecting guard drops a restart while a connect or restart is already in
                    // progress.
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

                    // Message 8 carries its toast text in msg.obj.
                    case 8: {
                        String errString = (String) (msg.obj);
                        Toast.makeText(PlayActivityRealtime.this,
                                errString, Toast.LENGTH_LONG).show();
                    }
                    break;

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

                    case 10: {
                        Log.d(TAG, "Current upload bandwidth is " +
                                mLiveSession.getCurrentUploadBandwidthKbps() + " KBps.");
                        // Message 10 reposts itself every 2000 ms and only stops when the queue is
                        // cleared.
                        mUIEventHandler.sendEmptyMessageDelayed(10, 2000);
                    }
                    break;

                    case 11: {
                        hideProgressDialog();
                        showTalkDialog();
                    }
                    break;

                    // Message 12 hides the progress dialog and stops the stream after the voice
                    // call failed.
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

    private void initStateListener() {
        mStateListener = new SessionStateListener() {
            @Override
            public void onSessionPrepared(int errno) {
                // Only errno 0 counts as prepared; any other value leaves the ready flag
                // unchanged.
                if (errno == 0) {
                    if (mUIEventHandler != null) {
                        mUIEventHandler.sendEmptyMessage(3);
                    }
                    // 由于对分辨率进行了运行时适配，可以在此获得实际设置的分辨率，并对本地的参数值做相应的修改
                    int width = mLiveSession.getAdaptedVideoWidth();
                    int height = mLiveSession.getAdaptedVideoHeight();
                    // The recorder may adapt the requested size. The adapted values overwrite the
                    // push fields so later preview sizing uses the real size, and message 9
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
                if (errno == 0) {
                    if (mUIEventHandler != null) {
                        // A restart requested through message 5 lands here once the old session
                        // has stopped: the same URL is started again instead of reporting the
                        // stop, so the button stays disabled until message 1 arrives.
                        if (needRestartAfterStopped && isSessionReady) {
                            mLiveSession.startRtmpSession(mStreamingUrl);
                        } else {
                            mUIEventHandler.sendEmptyMessage(2);
                        }
                    }
                    // The beauty effect is enabled on every successful start and disabled on every
                    // successful stop.
                    mLiveSession.enableDefaultBeautyEffect(false);
                } else {
                    Log.e(TAG, "Stopping Streaming failed!");
                }
            }

            @Override
            public void onSessionError(int errno) {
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
                            // A failed connect is retried through message 6 after 2000 ms, and
                            // each retry that fails again schedules another.
                            mUIEventHandler.sendEmptyMessageDelayed(6, 2000);
                        }
                    }
                    break;

                    case -3: {
                        Log.e(TAG, "Error occurred while disconnecting from server!");
                        // Clearing isConnecting here lets later stop (7) and restart (5) requests
                        // through, since both are ignored while connecting.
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

    private void initRTMPSession(SurfaceHolder holder) {
        // API 18 and later use LiveSessionHW, older devices LiveSessionSW, with the same size,
        // frame rate, bitrate and camera.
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
        // Only audio is pushed; the camera preview size still matters for message 9.
        mLiveSession.setVideoEnabled(false);
        mLiveSession.setAudioEnabled(true);
        // Preparation is asynchronous. isSessionReady only becomes true once onSessionPrepared
        // reports 0 and message 3 is handled.
        mLiveSession.prepareSessionAsync();
    }

    public void onClickStreamingButton() {
        if (isSessionReady) {
            // do/while(false) serves as a block to leave early. Message 0 is only sent when a
            // start was actually accepted.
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

    public void onClickQuit() {
        // The confirmation dialog appears only while a session is started; otherwise quitting does
        // nothing here.
        if (isSessionStarted) {
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle("温馨提示")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Message 0 is only sent if the stop was accepted. stop() and the
                            // dismiss run either way.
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
        // Pending messages are cleared first, so a self-rescheduling 10 and a delayed 5 or 6
        // cannot run against a session that is about to be destroyed.
        mUIEventHandler.removeCallbacksAndMessages(null);  // 清空MessageQueue
        if (isSessionStarted) {
            mLiveSession.stopRtmpSession();
            isSessionStarted = false;
        }
        // The session is only destroyed after it was prepared. The handler and listener are
        // dropped with it, so the activity must not send UI messages after this.
        if (isSessionReady) {
            mLiveSession.destroyRtmpSession();
            mLiveSession = null;   //rtmp连接管理实例
            mStateListener = null; //回调方法管理实例
            mUIEventHandler = null;  //状态管理handler
            isSessionReady = false;
        }
    }

    private void openTalk() {
        // playVoice runs off the UI thread. Any exception from it posts message 12, which stops
        // the RTMP session.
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
        int contentWidth = getWindow().getDecorView().getRootView().getWidth();

        // 在纵向模式下翻转高宽参数
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The stream size is given as landscape, so it is swapped to match a portrait screen
            // before the ratios are compared.
            int retmp = resWidth;
            resWidth = resHeight;
            resHeight = retmp;
        }

        // 比较视频分辨率与屏幕的比例，进行小的边适配大的边
        int fixedHeight = contentHeight;
        int fixedWidth = contentWidth;

        // The two ratios are compared by cross-multiplying integers, and the result is truncated.
        // Portrait 1080x2160 with the 1280x720 stream swapped to 720x1280 gives 2160*720 = 1555200
        // > 1080*1280 = 1382400. Height then becomes 1080*1280/720 = 1920 and width stays 1080.
        if (contentHeight * resWidth > contentWidth * resHeight) {
            fixedHeight = contentWidth * resHeight / resWidth;
        } else {
            fixedWidth = contentHeight * resWidth / resHeight;
        }

        // 设置预览的分辨率
        holder.setFixedSize(fixedWidth, fixedHeight);
    }

    /**
     * Microphone and camera failures (-4 and -5) share this toast.
     */
    private void  onOpenDeviceFailed() {
        if (mUIEventHandler != null) {
            Message msg = mUIEventHandler.obtainMessage(8);
            msg.obj = "摄像头或MIC打开失败！请确认您已开启相关硬件使用权限！";
            mUIEventHandler.sendMessage(msg);
        }
    }

    /**
     * Without a prepared session, start, stop and reconnect skip every call on mLiveSession.
     */
    private void  onPrepareFailed() {
        isSessionReady = false;
    }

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
                // Weak-connection hints only count up. Every fifth one resets the count and forces
                // a restart; the first four only show a toast.
                mWeakConnectionHintCount++;
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    if (mWeakConnectionHintCount >= 5) {
                        mWeakConnectionHintCount = 0;
                        mUIEventHandler.sendEmptyMessage(5);
                    }
                }
            }
            break;

            // Both codes show the same server-error toast and restart immediately.
            case -32:
            case -104: {
                msg.obj = "因服务器异常，当前直播已经中断！正在尝试重新推流...";
                if (mUIEventHandler != null) {
                    mUIEventHandler.sendMessage(msg);
                    mUIEventHandler.sendEmptyMessage(5);
                }
            }
            break;

            // Unknown errors restart after 1000 ms instead of at once.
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
     * 收到关闭分享的广播时结束页面
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Only the close-share action finishes the page; other actions are ignored.
            if (intent.getAction().equals("com.ralviria.closeShare")) {
                finish();
            }
        }

    }

    class HandlerSPEEDINGComplete extends Handler {
        //WeakReference to the activity.
        WeakReference<MainActivity> mActivity;

        HandlerSPEEDINGComplete(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final MainActivity theActivity = mActivity.get();
            // Results without an object are ignored, and the progress dialog stays shown.
            if (msg.obj != null) {
                SPEEDINGRst result = (SPEEDINGRst) msg.obj;
                // These fields of the outer activity are overwritten by each result.
                result_num = result.getSpeeed_id();
                result_isDone = result.getIsDone();
                result_error = result.getErrorMessage();
                if (result_isDone) {
                    hideProgressDialog();
                    if (result_num != null && !result_num.equals("")) {
                        // Message 8089 goes to handler only when the result carries a non-empty
                        // id.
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

    class HandlerCLOSE_SPEEDINGComplete extends Handler {
        //WeakReference to the activity.
        WeakReference<MainActivity> mActivity;

        HandlerCLOSE_SPEEDINGComplete(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        public void handleMessage(Message msg) {
            final MainActivity theActivity = mActivity.get();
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
    
}
