package com.baidu.recorder.capture.preview;

import android.hardware.Camera;

/**
 * Stand-in of the recorder SDK's camera preview: the first commit's FrameCallback hands it each
 * preview frame, passed through frameFilter when one is set.
 */
public class CameraPreview {
    public interface FrameFilter {
        byte[] filter(byte[] data);
    }

    byte[] frameData;
    FrameFilter frameFilter;
    private Camera camera;

    /** Takes the frames of an opened camera. */
    public void start(Camera camera) {
        this.camera = camera;
        camera.setPreviewCallbackWithBuffer(new FrameCallback(this));
    }

    /** Nothing is encoded or sent (a device stand-in). */
    void processFrame(byte[] data) {
    }

    public void release() {
        if (camera != null)
            camera.setPreviewCallbackWithBuffer(null);
        camera = null;
    }
}
