/*
 * Stores each camera preview frame on the owner, swaps in the frameFilter result when a filter is
 * set, processes it, then requeues the original buffer.
 */
package com.baidu.recorder.capture.preview;

import android.hardware.Camera;

class FrameCallback implements Camera.PreviewCallback {

	final CameraPreview owner;

	FrameCallback(CameraPreview preview) {
		this.owner = preview;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {

		owner.frameData = data;

		if (owner.frameFilter != null) {
			owner.frameData = owner.frameFilter.filter(data);
		}

		owner.processFrame(owner.frameData);
		camera.addCallbackBuffer(data);
	}
}
