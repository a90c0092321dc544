package com.baidu.recorder.api;

/** Stand-in of the recorder SDK's session listener: LiveSession reports to it on the main thread. */
public interface SessionStateListener {
    void onSessionPrepared(int errno);

    void onSessionStarted(int errno);

    void onSessionStopped(int errno);

    void onSessionError(int errno);
}
