/*
 * Checks what the home screen does with a scan result. scan() opens CaptureActivity from the
 * clinic_scan icon and, instead of reading a camera, sets the activity's result and finishes it,
 * so the result returns to home. An https address opens WebViewActivity with the text as its "url"
 * extra. Plain text, an ftp address and a cancelled scan each leave home on top.
 */
package com.gartador.doctor.app.home;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import aio.yftx.library.qrcode.CaptureActivity;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.clinic.coupon.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** H2: a code scanned from the home page opens its web page when it is an http(s) address. */
@RunWith(ServerRunner.class)
public class HomeScanTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.signedIn();
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Starts the scan from the home icon and lets the camera read the text. */
    private void scan(int resultCode, String text) {
        app.click("clinic_scan");
        // The capture screen is held before finishing so the result is set on it and not on home.
        Activity capture = app.current();
        assertEquals(CaptureActivity.class, capture.getClass());
        // A null text gives no data Intent at all; otherwise the text is put under the "result"
        // key.
        capture.setResult(resultCode, text == null ? null : new Intent().putExtra("result", text));
        capture.finish();
        // settle lets the finished screen's result reach home.
        app.settle();
    }

    @Test
    public void aScannedWebAddressOpensThePage() {
        scan(Activity.RESULT_OK, "https://portal.example/yftx/page/doctorClient/sign.html?id=7");
        assertEquals(WebViewActivity.class, app.current().getClass());
        assertEquals("https://portal.example/yftx/page/doctorClient/sign.html?id=7", app.current().getIntent().getStringExtra("url"));
    }

    @Test
    public void otherTextsAndCancelledScansStayOnHome() {
        // The three scans run one after another, so each assertion also confirms the next scan
        // starts from home.
        scan(Activity.RESULT_OK, "DOCTOR:13800000001");
        assertEquals(MainActivity.class, app.current().getClass());
        scan(Activity.RESULT_OK, "ftp://portal.example/file");
        assertEquals(MainActivity.class, app.current().getClass());
        scan(Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class, app.current().getClass());
    }
}
