package aio.yftx.library.qrcode.a;

import aio.yftx.library.qrcode.zxing.view.ViewfinderView;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

/**
 * 扫码页：识别帧的 {@link aio.yftx.library.qrcode.zxing.b.CaptureHandler} 通过它交回结果。
 */
public interface CapturePage {

    /** 接收识别结果的 Handler，即当前的 {@link aio.yftx.library.qrcode.zxing.b.CaptureHandler} */
    Handler getHandler();

    /** 识别出了 result，barcode 是识别所用画面的灰度缩略图（可为 null） */
    void handleDecode(Result result, Bitmap barcode);

    ViewfinderView getViewfinderView();

    /** 重画取景框 */
    void drawViewfinder();
}
