package com.ralviria.qqy.ui.play;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import com.ralviria.audio.BufferUtils;
import com.ralviria.audio.SIPCodecPCMU;
import com.ralviria.qqy.component.db.DbUtil;
import com.ralviria.qqy.freamwork.ui.BasicActivity;
import com.ralviria.qqy.util.TimeUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.vlc.WeakHandler;

public class PlayActivityRealtime extends BasicActivity implements
        SurfaceHolder.Callback, View.OnClickListener, GestureDetector.OnGestureListener,
        View.OnTouchListener, IVideoPlayer {

    private static final String TAG = PlayActivityRealtime.class
            .getCanonicalName();
    private SensorManager sm;// 加速器管理者
    private Sensor sensor;// 加速器

    private OrientationSensorListener listener;// 加速器侦听器

    private LibVLC mLibVLC;

    private Handler handler;

    private Button btn_replay;

    private String localPlayUrl;// 局域网地址
    private String relayPlayUrl;// 中转地址
    private String directPlayUrl;// 直连地址
    private String publicIpAddress;// 公网ip
    private Integer publicPort;// 公网端口号
    private String directionalFlowFlag;

    private int limitTime;
    private int playTimes;

    private Socket socket;
    private int endTimes;

    private String mVideoTitle;

    private boolean isPlaying;

    private Boolean isFullScreen;

    private boolean changeQuality;

    private boolean m_keep_running;//是否开启语音播放
    private Integer playUrlType;

    private float buffering; // 缓冲百分比
    private boolean isBuffering;

    private long recordStartTime;// 录像开始时间
    private long recordEndTime;// 录像结束时间

    private String did;// 设备id

    private boolean sensor_flag;

    // 视频进度
    private ProgressBar videoProgressBar;
    boolean progressFlag;
    Thread videoProgress;

    /**
     * 加速传感器监听器
     */
    class OrientationSensorListener implements SensorEventListener {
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
            // Skips events while sensor_flag already equals !isFullScreen. isFullScreen is a
            // Boolean, so it must be set before this listener gets events or unboxing throws.
            if (sensor_flag == (!isFullScreen)) {
                return;
            }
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
                // For example, angle -135 gives 225, and angle 100 gives -10, which the loops
                // below turn into 350.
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

                // Message 888 carries the orientation in arg1, which can be -1 when it is unknown.
                rotateHandler.obtainMessage(888, orientation, 0).sendToTarget();
            }
        }
    }

    /**
     * 加速传感器监听器
     */
    class OrientationSensorListener2 implements SensorEventListener {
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
            // 226..289 clears the flag, and 291..359 or 1..69 sets it. The values 0, 290, 70..225
            // and -1 leave it as it was.
            if (orientation > 225 && orientation < 290) {
                sensor_flag = false;
            } else if (orientation > 290 && orientation < 360 || orientation > 0
                    && orientation < 70) {
                sensor_flag = true;
            }
            // Registers the first listener when sensor_flag equals !isFullScreen, the same state
            // in which that listener ignores events.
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
        File file;
        FileInputStream in;
        protected byte m_out_bytes[];

        public void init(String filepath) {
            try {
                file = new File(filepath);
                // Creating the file when it is missing keeps FileInputStream from failing on a
                // missing path.
                file.createNewFile();
                in = new FileInputStream(file);
                m_keep_running = true;
                createAudioTrack();
                // Sized from playBufSize, which is 0 until createAudioTrack changes it. A
                // zero-length buffer makes read return 0, and the thread then stops at once.
                m_out_bytes = new byte[playBufSize];
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void free() {
            m_keep_running = false;
            try {
                // Thread.sleep pauses the calling thread. When this is called from run, that is
                // the playback thread itself.
                sleep(1000);
            } catch (InterruptedException e) {
                Log.d("sleep exceptions...\n", "");
            }
        }

        @Override
        public void run() {
            audioTrack.play();
            byte bytes_pkg[];
            // One 16-bit sample per μ-law byte, so this has the same length as m_out_bytes.
            short[] shortdata=new short[playBufSize];
            while (m_keep_running) {
                try {
                    int readMi = in.read(m_out_bytes);
                    byte[] pcmbuffer;
                    if (readMi > 0) {
                        bytes_pkg = m_out_bytes.clone();
                        SIPCodecPCMU siPCodec = new SIPCodecPCMU();
                        siPCodec.codecToPcm(bytes_pkg, shortdata);
                        Log.i(TAG, "ulaw to pcm:" + bytes_pkg.length + ":"
                                + shortdata.length);
                        pcmbuffer = BufferUtils.shortsToBytes(shortdata);
                        audioTrack.write(pcmbuffer, 0, (int) pcmbuffer.length);
                    } else {
                        // Reached when read returns 0 or -1 at end of file. Clearing the flag ends
                        // the loop.
                        free();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            audioTrack.stop();
            // Cleared after stop, so the next playback needs a new AudioTrack from
            // createAudioTrack.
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
            switch (msg.getData().getInt("event")) {
                case 259: {
                    Bundle b = msg.getData();
                    buffering = b.getFloat("data");
                    Log.e(TAG, "MediaPlayerBuffering " + buffering);
                    // A value of exactly 0 sends neither message. 130 is sent below 75 and 131 at
                    // 75 or more.
                    if (buffering > 0.0f && buffering < 75.0f) {
                        handler.sendEmptyMessage(130);
                        isBuffering = true;
                    } else if (buffering >= 75.0f) {
                        handler.sendEmptyMessage(131);
                        isBuffering = false;
                    }
                    break;
                }
                case 260:
                    if (btn_replay.getVisibility() == View.VISIBLE) {
                        btn_replay.setVisibility(View.GONE);
                    }
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;
                case 261:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;
                case 262:
                    // A stop caused by a quality change restarts playback. Sources are tried in
                    // order: the local URL if a TCP connect succeeds within 1000 ms, then relay,
                    // then direct.
                    if (changeQuality) {
                        videoProgressBar.setProgress(0);
                        changeQuality = false;
                        int IPstatus = -1;
                        if (localPlayUrl != null && !localPlayUrl.trim().equals("")
                                && !localPlayUrl.contains("0.0.0.0")) {
                            String[] localIP_Port = localPlayUrl.substring(7,
                                    localPlayUrl.lastIndexOf("/")).split(":");
                            try {
                                socket.connect(new InetSocketAddress(localIP_Port[0],
                                        Integer.valueOf(localIP_Port[1])), 1000);
                                IPstatus = 0;
                            } catch (Exception e) {
                                IPstatus = -1;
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
                            // Only the relay path passes false as the last argument, and only when
                            // directionalFlowFlag is "0".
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
                            // playUrlType is 2 for local, 1 for relay and 0 for direct. If no URL
                            // is usable, nothing is started and the type keeps its old value.
                            playUrlType = 0;
                        }
                    }
                    Log.i(TAG, "MediaPlayerStopped");
                    break;
                case 265:
                    isPlaying = false;
                    Log.i(TAG, "MediaPlayerEndReached");
                    endTimes++;
                    // The first end-reached event is never treated as video output.
                    if (endTimes != 1) {
                        checkVout = true;
                    }
                    break;
                case 266:
                    Log.i(TAG, "MediaPlayerEncounteredError");
                    handler.sendEmptyMessage(119);
                    break;
                case 268:
                    Log.i(TAG, "MediaPlayerPositionChanged");
                    handler.sendEmptyMessage(88);
                    break;
                case 274:
                    checkVout = true;
                    break;
                case 276: {
                    Bundle b = msg.getData();
                    filePath = b.getString("data");
                    long recordTime = recordEndTime - recordStartTime;
                    // The flag makes sure one recording is inserted only once, even if the event
                    // repeats.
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
            if (checkVout && isPlaying) {
                hideProgressDialog();
                if (limitTime != 0) {
                    videoProgressBar.setVisibility(View.VISIBLE);
                    // The bar gets 600 steps per unit of limitTime, so limitTime 3 gives a max of
                    // 1800.
                    videoProgressBar.setMax(limitTime * 60 * 10);
                    videoProgressBar.setProgress(0);
                    progressFlag = true;
                    // A running thread cannot be started again, because start would throw
                    // IllegalThreadStateException.
                    if (!videoProgress.isAlive()) {
                        videoProgress.start();
                    }
                } else {
                    videoProgressBar.setVisibility(View.GONE);
                }
                playTimes++;
                // Message 87 is sent only on the first video output of this activity.
                if (playTimes == 1) {
                    handler.sendEmptyMessage(87);
                }
                Log.i(TAG, "MediaPlayerVout");
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Static, and it reaches the activity only through the weak owner, so pending messages do not
     * keep a finished activity alive.
     */
    private static class VideoPlayerHandler extends WeakHandler<PlayActivityRealtime> {
        public VideoPlayerHandler(PlayActivityRealtime owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayActivityRealtime activity = getOwner();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 118:
                    activity.changeSurfaceSize();
                    break;
                default:
                    break;
            }
        }
    }

    private String recordWithPhotofilePath = "";
    private String filePath;
    /**
     * Must be set true before recording ends for the 276 event to store the recording.
     */
    private boolean insertRecordFlag = false;// 插入一段录像的标志 避免插入多次录像

    private AudioTrack audioTrack = null;// 语音播放
    private int playBufSize = 0;

}
