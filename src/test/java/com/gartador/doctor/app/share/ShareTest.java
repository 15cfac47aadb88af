/*
 * Checks the share sheets: each test opens a screen, taps a share target, and reads the static
 * Platform.lastShared to see which platform got the share and with what params. The doctor-card
 * test logs in through LoginActivity and decodes the shown QR image with ZXing to compare it with
 * the shared link. The article test also checks the stub store's share count and the count handed
 * back as an activity result through the article page.
 */
package com.gartador.doctor.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.MainActivity;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The share sheets build the share and hand it to ShareSDK; an article's share is counted by the server. */
@RunWith(ServerRunner.class)
public class ShareTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        // lastShared is static, so without this reset an earlier test's share could satisfy the
        // assertions.
        Platform.lastShared = null;
    }

    @Test
    public void doctorCardGoesToMomentsWithItsLinkAndQr() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.type("login_account_edit", "13800000001");
        app.type("login_password_edit", "123456");
        app.click("login_btn");
        // The wait lets the login request finish and the main screen open before 我的 is tapped.
        app.wait(1500);
        app.click("我的");
        app.click("我的二维码");
        app.action(1);
        assertEquals("https://portal.doctorapp.example/app/page/doctor.html?doctorId=1", qrText((ImageView) app.view("share_code")));
        app.click("share_moments");
        assertEquals("WechatMoments", Platform.lastShared.getName());
        // The moments link is the QR code's text with an appId parameter added.
        assertEquals("https://portal.doctorapp.example/app/page/doctor.html?doctorId=1&appId=YOUR_WECHAT_APP_ID",
                Platform.lastShared.sharedParams.get("url"));
        assertEquals("Hi，我是王医生医生，请打开地址关注我的健康服务平台", Platform.lastShared.sharedParams.get("text"));
    }

    /** The text of the QR code the view shows, once the loader has put the served image in. */
    private String qrText(ImageView view) {
        // qrText polls up to 60 times, 50 ms apart (about 3 s of simulated waiting), and decodes
        // only once the drawable is a bitmap; it returns null if no decode ever succeeds, so the
        // equals assertion then fails.
        for (int i = 0; i < 60; i++) {
            if (view.getDrawable() instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
                // getPixels fills ARGB ints row by row, with a stride of the width, which is the
                // layout RGBLuminanceSource takes.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                try {
                    return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                            new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
                } catch (Exception notYet) {
                    // still the placeholder
                }
            }
            app.wait(50);
        }
        return null;
    }

    @Test
    public void articleShareIsCountedAndTheCountReturned() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        app.click("园地");
        app.click("健康科普");
        // The wait lets the article list load before its title is tapped.
        app.wait(500);
        app.click("春季高血压患者的日常管理");
        // The article page is kept so that, after the sheet closes, the test can check it is
        // current again and holds the result.
        Activity page = app.current();
        app.action(1);
        Activity sheet = app.current();
        app.click("share_wx");
        // Reading 5 from the store for article 201 shows that the server recorded the share tap.
        assertEquals(5, server.store.find("gardenArticles", "articleId", "201").get("shareNum").getAsInt());
        assertEquals("Wechat", Platform.lastShared.getName());
        assertEquals("https://portal.doctorapp.example/app/page/common/shareArticle.html?id=201&doctorId=1&instituteId=1",
                Platform.lastShared.sharedParams.get("url"));
        // The sheet finishes itself after the share; it does not stay on top.
        assertTrue(sheet.isFinishing());
        // the sheet's count goes back through the article page to its opener
        assertEquals(page, app.current());
        // The article page's result carries the same count the store holds, 5, under the count
        // extra.
        assertEquals(5, shadowOf(page).getResultIntent().getIntExtra("count", 0));
    }

    @Test
    public void servicePackageGoesToQqWithItsPage() {
        // The service is built from JSON: serviceId 7 and productType 5 come back as id=7&type=5
        // in titleUrl, and productDesc becomes the shared text.
        ClinicPackageServiceInfo service = new Gson().fromJson(
                "{\"serviceId\":\"7\",\"name\":\"高血压随访包\",\"productType\":5,\"productDesc\":\"每月随访\",\"imgUrl\":\"\"}", ClinicPackageServiceInfo.class);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ShareServiceActivity.class).putExtra("service", service));
        app.click("share_qq");
        assertEquals("QQ", Platform.lastShared.getName());
        assertEquals("每月随访", Platform.lastShared.sharedParams.get("text"));
        assertEquals("https://portal.example/clinic/page/serviceTag/payTest.html?doctorId=1&id=7&type=5&institutionId=1",
                Platform.lastShared.sharedParams.get("titleUrl"));
    }
}
