/*
 * Tests the gallery QR decode path on real pictures. ZXing draws a code into a bitmap, which is
 * saved as a JPEG in the cache directory and decoded with QRCodeDecoder.decodeFile; the result
 * must be the encoded text. A plain white picture must give null. Native graphics mode makes pixel
 * writes and JPEG compression real rather than simulated.
 */
package aio.yftx.library.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import aio.yftx.library.qrcode.b.QRCodeDecoder;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A picture picked from the gallery is decoded as the device-scan screen does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryDecodeTest {

    /**
     * The file is saved as a JPEG at quality 90, so the decoder reads a lossy picture, as it would
     * from a gallery.
     */
    private static String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void aPictureOfACodeGivesItsTextAndAPlainOneNothing() throws Exception {
        // A 400x400 module matrix maps one module cell to one bitmap pixel in the loop below.
        BitMatrix matrix = new QRCodeWriter().encode("DEV-20200102-0007", BarcodeFormat.QR_CODE, 400, 400);
        Bitmap code = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                // A set matrix bit becomes a black pixel and a clear bit a white one.
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("DEV-20200102-0007", QRCodeDecoder.decodeFile(save(code, "code.jpg")).getText());

        Bitmap plain = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        // With no code in the picture, decodeFile returns null.
        assertNull(QRCodeDecoder.decodeFile(save(plain, "plain.jpg")));
    }
}
