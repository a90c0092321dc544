/*
 * One shared instance keeps each Handler at most once, and every event reaches each of them as its
 * own Message carrying a copy of the Bundle.
 */
package org.videolan.libvlc;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Stand-in of libVLC's EventHandler: the LibVLC stand-in's player events, sent to every added
 * Handler with the type under "event" in the data.
 */
public class EventHandler {
    public static final int MediaPlayerBuffering = 0x103;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;
    public static final int MediaPlayerPositionChanged = 0x10c;
    public static final int MediaPlayerVout = 0x112;
    /** Recording finished; "data" holds the file's path. */
    public static final int MediaPlayerRecordFinished = 276;

    private static final EventHandler instance = new EventHandler();
    private final ArrayList<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event, Bundle b) {
        b.putInt("event", event);
        for (Handler h : handlers) {
            Message msg = Message.obtain(h);
            msg.setData(new Bundle(b));
            h.sendMessage(msg);
        }
    }
}
