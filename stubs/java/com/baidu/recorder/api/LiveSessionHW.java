package com.baidu.recorder.api;

import android.content.Context;

/** Stand-in of the recorder SDK's hardware-encoder push session: a LiveSession (nothing is captured or sent). */
public class LiveSessionHW extends LiveSession {
    public LiveSessionHW(Context context, int width, int height, int fps, int bitrate, int camera) {
        super(context, width, height, fps, bitrate, camera);
    }
}
