/*
 * Decodes a code from an image file. It reads the image size first, decodes a scaled-down bitmap,
 * turns its pixels into a luminance source and then tries two binarizers in turn.
 */
package aio.yftx.library.qrcode.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;

/**
 * 识别图片文件中的二维码 / 条码。
 */
public class QRCodeDecoder {

    /** path 处图片中的码，认不出或读不了图时为 null */
    public static Result decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels; on an
        // unreadable file they are -1, the loop is skipped and the decode below returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 大图先缩小到长边不过 1024 像素，码在图中足够大时这样认得更快
        options.inSampleSize = 1;
        // Doubles until the long side fits: for a 3000x2000 image the size goes 1, 2, 4, since
        // 3000 > 2048 but not > 4096, giving about 750x500.
        while (Math.max(options.outWidth, options.outHeight) > 1024 * options.inSampleSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // GlobalHistogramBinarizer uses one threshold for the whole image and can succeed
            // where the local HybridBinarizer fails.
            try {
                return reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            } catch (ReaderException e2) {
                return null;
            }
        }
    }
}
