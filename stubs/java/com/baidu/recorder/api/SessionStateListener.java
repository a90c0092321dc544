package com.baidu.recorder.api;

public interface SessionStateListener {
    void onSessionPrepared(int errno);

    void onSessionStarted(int errno);

    void onSessionStopped(int errno);

    void onSessionError(int errno);
}
