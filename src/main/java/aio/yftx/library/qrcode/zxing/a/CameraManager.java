/*
 * Holds the one open Camera that the scan page and the decode loop share. init creates the
 * singleton, and openCamera opens the camera and configures it for portrait display. startPreview
 * and requestPreviewFrame feed frames, and stopPreview and closeCamera undo them in that order.
 */
package aio.yftx.library.qrcode.zxing.a;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机管理（单例）：打开后置相机、竖屏预览，并把预览帧交给识别线程。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private int previewWidth, previewHeight;

    private CameraManager() {
    }

    /** 建出单例，打开相机前调用 */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** 打开相机，预览画到 holder 上 */
    public void openCamera(SurfaceHolder holder) throws IOException {
        // Does nothing when the camera is already open, so the resume and surface callbacks may
        // both call it.
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only what is shown on screen; frames delivered to callbacks stay landscape,
            // which is why the decode side rotates them.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // Cached so that each frame message can carry its width and height.
            Camera.Size size = parameters.getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
        }
    }

    /** 关闭相机 */
    public void closeCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        // Clearing the one-shot callback keeps a requested frame from arriving after the preview
        // stops.
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
    }

    /** 下一帧预览发给 handler：what，obj 是 NV21 数据，arg1、arg2 是宽、高 */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // One-shot: each request yields at most one frame, so the receiver must ask again for the
        // next one.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
            }
        });
    }
}
