/*
 * Scans a device's QR code with the camera, or decodes one from an image picked from the album,
 * and checks the code with the server before opening the device's detail page. The camera opens
 * only once the preview surface exists: hasSurface records that, onResume opens the camera at once
 * when it is set and otherwise waits for surfaceCreated, and onPause tears the CaptureHandler and
 * camera down again. Decoded text from either source goes through handleDecode, which beeps,
 * vibrates and verifies it. The manual-entry screen and the detail page are both started with
 * request code 100, and a RESULT_OK from either is passed back to the caller.
 */
package com.gartador.doctor.app.mine.device;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.qrcode.a.CapturePage;
import aio.yftx.library.qrcode.b.AlbumUtils;
import aio.yftx.library.qrcode.b.QRCodeDecoder;
import aio.yftx.library.qrcode.zxing.a.CameraManager;
import aio.yftx.library.qrcode.zxing.b.CaptureHandler;
import aio.yftx.library.qrcode.zxing.b.InactivityTimer;
import aio.yftx.library.qrcode.zxing.view.ViewfinderView;
import aio.yftx.library.view.TitleBar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.gartador.doctor.R;
import com.gartador.doctor.common.BaseActivity;
import com.gartador.doctor.http.ApiRequest;
import com.gartador.doctor.http.HttpResultSubscriber;
import com.gartador.doctor.util.ToastUtil;

import java.io.IOException;
import java.util.Vector;

/**
 * 扫一扫
 */

public class DeviceScanActivity extends BaseActivity implements CapturePage,
        SurfaceHolder.Callback {

    private ViewfinderView viewfinderView;

    /**
     * True between surfaceCreated and surfaceDestroyed; it lets onResume reuse a surface that
     * survived a pause.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    /**
     * playBeep is recomputed from the ringer mode on every resume, and vibrate is set to true on
     * every resume.
     */
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Created by initCamera after the camera opens and cleared by onPause, so it is null whenever
     * the camera is closed; getHandler returns it as is.
     */
    private CaptureHandler captureHelper;

    private Button scanHandButton;

    @Override
    public Handler getHandler() {
        return getCaptureHandler();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_device_scan;
    }

    @Override
    public void initView2() {

        titleBar.setTitle("扫一扫");

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        CameraManager.init(this);
        // On API 23 and later the camera permission must be granted at run time, so it is
        // requested here if missing.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1000);
        }

        viewfinderView = (ViewfinderView) findViewById(R.id
                .scan_viewfinder_view);

        scanHandButton = (Button) findViewById(R.id.scan_hand);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R
                .id.scan_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // While there is no surface yet, the activity registers itself as the callback, and
            // surfaceCreated opens the camera instead.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService
                (AUDIO_SERVICE);
        // Any ringer mode other than normal, such as silent or vibrate, turns the beep off for
        // this resume.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // initBeep does nothing when playBeep is false or a player already exists, so the player
        // is prepared at most once per activity.
        initBeep();
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHelper != null) {
            // The decode handler is stopped before the camera closes and then nulled, so the next
            // initCamera builds a fresh one.
            captureHelper.quitSynchronously();
            captureHelper = null;
        }
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        // The timer and media player are released before super.onDestroy; the null check covers a
        // beep player that was never prepared.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void initData() {

        titleBar.addAction(new TitleBar.TextAction("相册") {
            @Override
            public void performAction(View v) {
                openAlbum();
            }
        });

        setOnClick(scanHandButton);
    }

    @Override
    public void processClick(View v) {

        switch (v.getId()) {

            case R.id.scan_hand:

                startActivityForResult(new Intent(context, DeviceScanHandActivity.class), 100);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 is the album pick started by openAlbum. A file path is needed because
        // QRCodeDecoder.decodeFile takes a path.
        if (resultCode == RESULT_OK && data != null && requestCode == 1000) {
            Uri uri = data.getData();

            String path = null;
            if (URLUtil.isFileUrl(uri.toString())) {
                path = uri.getPath();
            } else {
                String[] pixFormat = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, pixFormat, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    path = cursor.getString(columnIndex);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (!TextUtils.isEmpty(path)) {
                Result result = QRCodeDecoder.decodeFile(path);
                if (result != null) {
                    // A decoded picture takes the same path as a camera scan, with no bitmap.
                    handleDecode(result, null);
                } else {
                    new AlertDialog.Builder(context).setTitle("提示").setMessage("此图片无法识别").setPositiveButton("确定", null).show();
                }
            } else {
                Toast.makeText(context, "图片路径未找到", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // Request 100 returns from the manual-entry screen or the detail page, and success is
            // handed back so the list can reload.
            setResult(Activity.RESULT_OK);
            finish();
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
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        hasSurface = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {

        // If opening the camera throws, the method returns without creating the CaptureHandler, so
        // no decoding runs.
        try {
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (captureHelper == null) {
            captureHelper = new CaptureHandler(this, this, decodeFormats,
                    characterSet
            );
        }
    }

    private void initBeep() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            // The beep is read from a raw resource through its file descriptor, offset and length.
            // On an IOException the half-built player is released and nulled, so
            // playBeepAndVibrate skips it.
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(),
                        file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener beepListener = new
            MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Rewinds after each play so the next start plays the beep from the beginning.
                    mediaPlayer.seekTo(0);
                }
            };

    public void openAlbum() {

        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest
                .permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // Without storage permission this call only requests it; the album opens on a later
            // call once the permission is granted.
            requestPermissions(new String[]{Manifest.permission
                    .READ_EXTERNAL_STORAGE}, 1001);
        } else {
            AlbumUtils.openAlbum(this, 1000);
        }
    }


    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        // Resets the inactivity timer, gives the beep and a 200 ms vibration, then passes the text
        // on for verification.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = obj.getText();
        Log.d("DeviceScan", "result:" + resultString);
        handleScanResult(resultString);
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public CaptureHandler getCaptureHandler() {
        return captureHelper;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    protected void handleScanResult(String result) {

        // An empty decode shows a toast, and any other text is treated as a device code.
        if (result.equals("")) {
            Toast.makeText(context, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            verifyDevice("deviceCode", result);
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    /**
     * 验证设备Id
     *
     * @param type :设备ID类型(deviceId,deviceCode)
     * @param id   : 设备ID
     */

    private void verifyDevice(final String type, final String id) {
        loadingDialog.setMessage("正在验证...");
        loadingDialog.show();

        // The detail page opens only when the lookup answers "000", and it receives the scanned
        // text, not a value from the response, as its deviceCode. Network errors and other codes
        // show a toast and keep the scanner open.
        ApiRequest.doctorDeviceDetail(type, id, new HttpResultSubscriber() {
            @Override
            public void onCompleted() {

                loadingDialog.dismiss();
            }

            @Override
            public void onError(Throwable e) {

                loadingDialog.dismiss();

                e.printStackTrace();
                ToastUtil.showToast(context, "服务连接异常,请稍候重试");
            }

            @Override
            public void onNext(HttpResult result) {

                if (result.code.equals("000")) {
                    Intent intent = new Intent(context, DeviceDetailActivity.class);
                    intent.putExtra("deviceCode", id);
                    startActivityForResult(intent, 100);
                } else {
                    ToastUtil.showToast(context, result.errorMessage);
                }
            }
        });
    }
}
