package com.baidu.recorder.api;

import android.content.Context;

public class LiveSessionHW extends LiveSession {
    public LiveSessionHW(Context context, int width, int height, int fps, int bitrate, int camera) {
        super(context, width, height, fps, bitrate, camera);
    }
}
