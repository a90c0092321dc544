/*
 * A serial number guards readMedia: stop bumps it and each open keeps its own, so the answer of an
 * older open is dropped. Playback is only a clock, where time holds the position while paused,
 * since marks the resume, and one delayed end runnable posts EndReached.
 */
package org.videolan.libvlc;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in of the old singleton libVLC player (a renderer: nothing is decoded). readMedia opens
 * a local file, or a network address that accepts a connection, and posts Playing, Vout and
 * PositionChanged (EndReached when the length is played), or EncounteredError when the media
 * cannot be opened. Snapshots and recordings are real files at the paths given.
 */
public class LibVLC {
    /** Length reported for every media (ms) and the picture size reported to the screen. */
    public static final int LENGTH = 60000, WIDTH = 640, HEIGHT = 360;

    private static LibVLC instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private IVideoPlayer player;
    private String mrl;
    private boolean opened, playing;
    private long time, since;
    private int serial;
    private String recording;
    private long recordStart;
    private final Runnable end = new Runnable() {
        public void run() {
            time = LENGTH;
            playing = false;
            event(EventHandler.MediaPlayerEndReached);
        }
    };

    public static synchronized LibVLC getInstance() throws LibVlcException {
        if (instance == null)
            instance = new LibVLC();
        return instance;
    }

    public static String nativeToURI(String path) {
        return path != null && path.startsWith("/") ? "file://" + path : path;
    }

    /**
     * The hardware-decoding choice is ignored.
     */
    public void setIomx(boolean iomx) {
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
        this.player = player;
        if (opened)
            size();
    }

    public void detachSurface() {
        player = null;
    }

    /** Opens mrl and plays it; the result comes as player events. */
    public synchronized void readMedia(final String mrl, boolean novideo, String ip, Integer port, boolean flag) {
        stop();
        this.mrl = mrl;
        final int id = ++serial;
        new Thread() {
            public void run() {
                final boolean ok = reachable(mrl);
                main.post(new Runnable() {
                    public void run() {
                        synchronized (LibVLC.this) {
                            if (id != serial)
                                return;
                            if (!ok) {
                                event(EventHandler.MediaPlayerEncounteredError);
                                return;
                            }
                            opened = true;
                            play();
                            event(EventHandler.MediaPlayerVout);
                            size();
                        }
                    }
                });
            }
        }.start();
    }

    public void readMedia(String mrl, String ip, Integer port, boolean flag) {
        readMedia(mrl, false, ip, port, flag);
    }

    private static boolean reachable(String mrl) {
        try {
            URI uri = new URI(mrl);
            if ("file".equals(uri.getScheme()))
                return new File(uri.getPath()).isFile();
            int port = uri.getPort() > 0 ? uri.getPort() : "rtsp".equals(uri.getScheme()) ? 554 : 80;
            Socket s = new Socket();
            s.connect(new InetSocketAddress(uri.getHost(), port), 1500);
            s.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void size() {
        if (player != null)
            player.setSurfaceSize(WIDTH, HEIGHT, WIDTH, HEIGHT, 1, 1);
    }

    private void event(int type) {
        EventHandler.getInstance().callback(type, new Bundle());
    }

    public synchronized void play() {
        if (!opened || playing)
            return;
        playing = true;
        since = SystemClock.uptimeMillis();
        main.postDelayed(end, LENGTH - time);
        event(EventHandler.MediaPlayerPlaying);
        event(EventHandler.MediaPlayerPositionChanged);
    }

    public synchronized void pause() {
        if (!playing)
            return;
        time = getTime();
        playing = false;
        main.removeCallbacks(end);
        event(EventHandler.MediaPlayerPaused);
    }

    public synchronized void stop() {
        if (recording != null)
            StopRecording();
        main.removeCallbacks(end);
        if (opened)
            event(EventHandler.MediaPlayerStopped);
        opened = playing = false;
        time = 0;
        serial++;
    }

    public void destroy() {
        stop();
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized long getTime() {
        // Paused at 10000 ms and then played for 2500 ms, this gives 12500, capped at 60000.
        return playing ? Math.min(LENGTH, time + SystemClock.uptimeMillis() - since) : time;
    }

    public synchronized void setTime(long t) {
        time = Math.max(0, Math.min(LENGTH, t));
        if (playing) {
            since = SystemClock.uptimeMillis();
            main.removeCallbacks(end);
            main.postDelayed(end, LENGTH - time);
        }
        if (opened)
            event(EventHandler.MediaPlayerPositionChanged);
    }

    public synchronized long getLength() {
        return opened ? LENGTH : 0;
    }

    public float getPosition() {
        long l = getLength();
        return l == 0 ? 0 : (float) getTime() / l;
    }

    /** Writes a PNG of width x height at path; false when nothing is shown. */
    public synchronized boolean takeSnapShot(String path, int width, int height) {
        if (!opened || width <= 0 || height <= 0)
            return false;
        try {
            FileOutputStream out = new FileOutputStream(path);
            // The PNG is a blank bitmap of the asked size, not a frame of the video.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean isRecordable() {
        return opened;
    }

    /** Records to path + ".mp4" until StopRecording, which posts event 276 with that path. */
    public synchronized boolean StartRecording(String path) {
        if (!opened || recording != null)
            return false;
        recording = path + ".mp4";
        recordStart = getTime();
        try {
            new FileOutputStream(recording).close();
            return true;
        } catch (IOException e) {
            recording = null;
            return false;
        }
    }

    public synchronized void StopRecording() {
        if (recording == null)
            return;
        String path = recording;
        recording = null;
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write((mrl + " " + recordStart + "-" + getTime() + "\n").getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            return;
        }
        Bundle b = new Bundle();
        b.putString("data", path);
        EventHandler.getInstance().callback(EventHandler.MediaPlayerRecordFinished, b);
    }
}
