/*
 * Scans a code through the camera and finishes with RESULT_OK and the decoded text under "result".
 * The camera opens only when a surface exists and, on API 23 and up, the camera permission is
 * granted; hasSurface and the permission callback cover whichever arrives last. Opening the camera
 * creates a CaptureHandler, which runs the preview-and-decode loop and calls handleDecode. onPause
 * tears down the loop and the camera, and onResume rebuilds them.
 */
package aio.yftx.library.qrcode;

import aio.yftx.library.qrcode.a.CapturePage;
import aio.yftx.library.qrcode.zxing.a.CameraManager;
import aio.yftx.library.qrcode.zxing.b.CaptureHandler;
import aio.yftx.library.qrcode.zxing.b.InactivityTimer;
import aio.yftx.library.qrcode.zxing.view.ViewfinderView;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.Result;

import java.io.IOException;

/**
 * 扫一扫：认出码后以 RESULT_OK 返回，"result" 是码的文字。
 */
public class CaptureActivity extends Activity implements CapturePage, SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private CaptureHandler captureHandler;
    private InactivityTimer inactivityTimer;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview needs the surface, so the
     * camera opens only while this holds.
     */
    private boolean hasSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: CameraManager.get() returns null until init has run.
        CameraManager.init(this);
        inactivityTimer = new InactivityTimer(this);
        surfaceView = new SurfaceView(this);
        viewfinderView = new ViewfinderView(this, null);
        FrameLayout root = new FrameLayout(this);
        root.addView(surfaceView);
        root.addView(viewfinderView);
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the surface is not ready yet, surfaceCreated opens the camera instead.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause closed the camera, so it is reopened here; on first start hasSurface is still
        // false and surfaceCreated opens it.
        if (hasSurface) {
            initCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // Quit before the camera is closed, since quitting stops the preview and waits for the
            // decode thread; nulling the field lets initCamera build a new one.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openCamera(holder);
        } catch (IOException | RuntimeException e) {
            // Without permission the failure is expected and onRequestPermissionsResult retries;
            // with permission granted there is no way forward, so the page closes.
            if (Build.VERSION.SDK_INT < 23 || checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                finish();
            }
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, this, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public Handler getHandler() {
        // Null between onPause and the next successful camera open.
        return captureHandler;
    }

    @Override
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
        finish();
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
}
