/*
 * Each call posts its outcome to the main looper via report: prepare gives onSessionPrepared, or
 * onSessionError(-1) with audio and video both off; start and stop give onSessionStarted and
 * onSessionStopped. Sizes are echoed unchanged; bandwidth is a fixed 8 kbps while started with
 * audio.
 */
package com.baidu.recorder.api;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.baidu.recorder.capture.preview.CameraPreview;

/**
 * Stand-in of the recorder SDK's RTMP push session (a device: nothing is captured or sent). It
 * reports prepared, started and stopped to its listener on the main thread; a session with video
 * would take its frames from a CameraPreview.
 */
public abstract class LiveSession {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int width, height, camera;
    private SessionStateListener listener;
    private boolean video = true, audio = true, started;
    private CameraPreview preview;

    protected LiveSession(Context context, int width, int height, int fps, int bitrate, int camera) {
        this.width = width;
        this.height = height;
        this.camera = camera;
    }

    public void setStateListener(SessionStateListener listener) {
        this.listener = listener;
    }

    public void setVideoEnabled(boolean enabled) {
        video = enabled;
    }

    public void setAudioEnabled(boolean enabled) {
        audio = enabled;
    }

    public void prepareSessionAsync() {
        if (video) {
            preview = new CameraPreview();
            preview.start(Camera.open(camera));
        }
        report(0, audio || video ? 0 : -1);
    }

    public boolean startRtmpSession(String url) {
        if (url == null || !(url.startsWith("rtmp://")))
            return false;
        started = true;
        report(1, 0);
        return true;
    }

    public boolean stopRtmpSession() {
        if (!started)
            return false;
        started = false;
        report(2, 0);
        return true;
    }

    /** A destroyed session reports nothing more. */
    public void destroyRtmpSession() {
        started = false;
        listener = null;
        if (preview != null)
            preview.release();
        preview = null;
    }

    public int getAdaptedVideoWidth() {
        return width;
    }

    public int getAdaptedVideoHeight() {
        return height;
    }

    public int getCurrentUploadBandwidthKbps() {
        return started && audio ? 8 : 0;
    }

    public void enableDefaultBeautyEffect(boolean enabled) {
    }

    private void report(final int what, final int errno) {
        main.post(new Runnable() {
            public void run() {
                if (listener == null)
                    return;
                if (what == 0 && errno != 0)
                    listener.onSessionError(errno);
                else if (what == 0)
                    listener.onSessionPrepared(errno);
                else if (what == 1)
                    listener.onSessionStarted(errno);
                else
                    listener.onSessionStopped(errno);
            }
        });
    }
}
