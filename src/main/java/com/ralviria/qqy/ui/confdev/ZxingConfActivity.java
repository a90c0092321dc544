/*
 * Reads a camera ID from a QR code in the live camera preview and opens CameraManualConfActivity
 * with it, or opens that screen with no ID when the user picks manual input. The SurfaceHolder
 * callbacks tie the camera's life to the preview surface: surfaceCreated opens the camera and
 * starts the preview, and surfaceDestroyed stops and releases it. Each preview frame goes to
 * onPreviewFrame, which tries to decode until one code is found and then ignores frames until the
 * surface is created again. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy lets other screens close this one.
 */
package com.ralviria.qqy.ui.confdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralviria.qqy.R;
import com.ralviria.qqy.freamwork.ui.BaseActivity;
import com.ralviria.qqy.model.Windows;

/**
 * 描述：扫描摄像机二维码界面（添加摄像机入口）
 *
 */
public class ZxingConfActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    // 摄像头
    private Camera camera;
    // 二维码识别
    private QRCodeReader reader = new QRCodeReader();
    // 已识别出二维码，不再处理后续预览帧
    private boolean scanned;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private CloseReceiver closeReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing_conf);

        //注册广播监听器 关闭本页面
        closeReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ralviria.CloseReceiver");
        intentFilter.addAction("com.ralviria.CloseReceiverPart");
        // Both actions share one filter, so either broadcast finishes this screen.
        registerReceiver(closeReceiver, intentFilter);

        // 预览画面就绪后打开摄像头
        SurfaceView preview = (SurfaceView) findViewById(R.id.zxing_preview);
        // The camera is opened only from surfaceCreated, because setPreviewDisplay needs a surface
        // that already exists.
        preview.getHolder().addCallback(this);

        ImageButton bckBtn = (ImageButton) findViewById(R.id.btn_back_zxing);
        bckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so these animations replace the default exit
                // transition.
                ZxingConfActivity.this.overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });
        // 手动输入摄像机ID
        Button manualBtn = (Button) findViewById(R.id.btn_manual_input);
        manualBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openManualConf(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; a receiver left registered would outlive the
        // activity.
        unregisterReceiver(closeReceiver);
    }

    /**
     * 打开绑定摄像机界面，扫描到的ID预先填好
     */
    private void openManualConf(String cameraId) {
        Intent intent = new Intent();
        // The login values come from static fields on Windows and are passed on both paths,
        // scanned and manual.
        intent.putExtra("account", Windows.account);
        intent.putExtra("loginSession", Windows.loginSession);
        if (cameraId != null) {
            intent.putExtra("CAMERA_ID", cameraId);
        }
        intent.setClass(getApplicationContext(), CameraManualConfActivity.class);
        startActivity(intent);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Reset here so scanning starts again each time the surface is created anew, for example
        // after coming back from the bind screen.
        scanned = false;
        try {
            // Camera.open opens the first back-facing camera and returns null when there is none;
            // that null fails on the next line and ends in the catch below.
            camera = Camera.open();
            // Rotates only the on-screen preview for portrait; the frame bytes passed to
            // onPreviewFrame keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            // Set before startPreview so every frame reaches onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening leaves the manual input button as the way forward.
            showToast("无法打开摄像头，请手动输入摄像机ID", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared first so no frame arrives while the camera is stopped and
            // released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulled so a later surfaceDestroyed skips the release.
            camera = null;
        }
    }

    /**
     * 每一帧预览画面（YUV，前面是亮度数据）中识别二维码，二维码内容即摄像机ID
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after a code is found; this flag keeps the bind screen from being
        // opened once per frame.
        if (scanned) {
            return;
        }
        // Uses the camera parameter, which shadows the field. The preview size gives the frame's
        // dimensions: at 640×480 the first 307200 bytes are read as luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // HybridBinarizer turns luminance into black and white by local thresholds; decode
            // throws ReaderException when the frame has no readable QR code, so the flag is only
            // set on success.
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            scanned = true;
            // Spaces and line breaks around the decoded text are trimmed before it is passed on as
            // the ID.
            openManualConf(result.getText().trim());
        } catch (ReaderException e) {
            // 本帧未识别出二维码，继续扫描
        }
    }

    /**
     * 广播接受者,收到关闭广播时关闭该页面
     */
    public class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
}
