/*
 * Runs the scan loop between the main thread and its own decode thread. Each requested frame
 * reaches decodeHandler on the decode thread. decode posts SUCCEEDED or FAILED to the page's
 * handler, which on the main thread either hands the result to the page or requests another frame.
 * quitSynchronously stops the camera and joins the thread.
 */
package aio.yftx.library.qrcode.zxing.b;

import aio.yftx.library.qrcode.a.CapturePage;
import aio.yftx.library.qrcode.zxing.a.CameraManager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码的调度：建出后开始预览，一帧一帧交给识别线程，认不出就取下一帧，认出后交给扫码页并停下。
 */
public final class CaptureHandler extends Handler {

    private static final int DECODE = 1, SUCCEEDED = 2, FAILED = 3;

    private final CapturePage capture;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Cleared by quitSynchronously so that results still queued afterwards are ignored.
     */
    private boolean running = true;

    /** decodeFormats 为空时认所有格式，characterSet 为空时按内容猜 */
    public CaptureHandler(CapturePage capture, Activity activity, Vector<BarcodeFormat> decodeFormats,
               String characterSet) {
        // handleMessage runs on the main thread, so handleDecode can touch views.
        super(Looper.getMainLooper());
        this.capture = capture;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With no formats given the hint is left out, and the reader tries every format it knows.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        // Must be started before getLooper, which waits for the thread's looper to be ready.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                decode((byte[]) msg.obj, msg.arg1, msg.arg2);
            }
        };
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        capture.drawViewfinder();
    }

    /** 在识别线程上：把横的预览帧转成竖的再认，结果发给扫码页的 Handler */
    private void decode(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Rotates the luminance plane 90° clockwise: pixel (x, y) lands at row x, column
                // height-1-y of a height-wide buffer; with width 4 and height 2, (0,0) goes to
                // index 1 and (3,1) to index 6. Only the first width*height bytes, the NV21 Y
                // plane, are read.
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, height, width, 0, 0,
                height, width, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有码
        } finally {
            // Clears the reader's state between frames, whether or not this frame decoded.
            reader.reset();
        }
        if (result != null) {
            Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            Message.obtain(capture.getHandler(), SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
        } else {
            Message.obtain(capture.getHandler(), FAILED).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (!running) {
            return;
        }
        if (msg.what == SUCCEEDED) {
            Object[] decoded = (Object[]) msg.obj;
            capture.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
        } else if (msg.what == FAILED) {
            // The next frame is requested only after a failure; after a success none is requested,
            // so scanning stops.
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /** 停止预览和识别，等识别线程结束后返回 */
    public void quitSynchronously() {
        // Cleared first so that a decode finishing now is dropped; quit followed by join waits for
        // a decode in progress.
        running = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
