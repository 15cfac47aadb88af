/*
 * Checks the doctor's and the clinic's QR screens by decoding the shown image with ZXing and
 * comparing its text with a page address that carries the doctor or institute id. It also presses
 * the title bar's share action and checks that the share screen receives the doctor. Native
 * graphics mode gives bitmaps real pixels for the decoder to read.
 */
package com.gartador.doctor.app.clinic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import aio.yftx.library.view.TitleBar;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.share.ShareActivity;
import com.gartador.doctor.entity.DoctorInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** C3: the doctor's and the clinic's QR cards show the code the server drew from their data; the doctor's can be shared. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCardTest {

    /** The text of the QR code the image view shows, once the image has arrived. */
    static String qrText(AppDriver app, String id) throws Exception {
        ImageView view = (ImageView) app.view(id);
        // Waits at most 100 times 50 ms, about five seconds, until the view's drawable is a
        // BitmapDrawable.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            app.wait(50);
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The pixels are copied row by row into one ARGB array of width times height, the layout
        // RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The decoder throws if it finds no QR code, so a missing or unreadable image fails the
        // test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void doctorAndClinicCardsShowTheirCodes() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("我的二维码");
        assertTrue(app.texts().startsWith("我的二维码 | 王医生"));
        assertEquals("https://portal.doctorapp.example/app/page/doctor.html?doctorId=1", qrText(app, "doctor_code_view"));

        // the share icon hands the doctor on to the share screen
        View share = ((ViewGroup) ((ViewGroup) app.view("title_bar")).getChildAt(2)).getChildAt(0);
        // The share view is found by position, as the first child of the title bar's third child;
        // its ImageAction tag confirms it is an action button.
        assertTrue(share.getTag() instanceof TitleBar.ImageAction);
        share.performClick();
        // settle lets the share screen started by the click come up before it is checked.
        app.settle();
        assertTrue(app.current() instanceof ShareActivity);
        // The doctor reaches the share screen as a serialized DoctorInfo in the indexInfo extra.
        assertEquals("王医生", ((DoctorInfo) app.current().getIntent().getSerializableExtra("indexInfo")).getName());
        app.back();
        // Two backs leave the share screen and the QR screen, returning to the mine tab.
        app.back();

        app.click("诊所信息");
        // The clinic card opens from the clinic information screen and reuses the same image view
        // id.
        app.click("clinic_code");
        assertTrue(app.texts().startsWith("机构二维码 | 青山社区卫生室"));
        assertEquals("https://portal.doctorapp.example/app/page/clinic.html?instituteId=1", qrText(app, "doctor_code_view"));
    }
}
