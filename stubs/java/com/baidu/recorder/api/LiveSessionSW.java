package com.baidu.recorder.api;

import android.content.Context;

public class LiveSessionSW extends LiveSession {
    public LiveSessionSW(Context context, int width, int height, int fps, int bitrate, int camera) {
        super(context, width, height, fps, bitrate, camera);
    }
}
