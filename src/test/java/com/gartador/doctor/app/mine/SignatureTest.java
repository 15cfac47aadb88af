package com.gartador.doctor.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** The handwritten signature, from the mine tab. */
@RunWith(ServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureTest {
    private StubServer server;
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        app = new AppDriver();
        app.launcher();
        app.wait(1500);
        app.click("我的");
        app.click("mine_autograph");
    }

    private JsonObject doctor() {
        return server.store.find("doctors", "doctorId", "1");
    }

    /** A drawn stroke is saved: uploaded as a picture of the stroke and set as the doctor's autograph. */
    @Test
    public void drawnSignatureIsSavedOnServer() throws Exception {
        app.drag("signature_view", new int[]{40, 60}, new int[]{120, 60}, new int[]{200, 60});
        // a refused upload is told and frees its thread
        app.refused("图片过大", false, () -> app.click("保存"));
        assertEquals("图片过大", app.toast());
        assertFalse(app.uploadThreadParked());
        app.click("保存");
        for (int i = 0; i < 100 && !"保存成功!".equals(app.toast()); i++) {
            app.wait(50);
        }
        assertEquals("保存成功!", app.toast());
        try (InputStream in = new URL(doctor().get("autographUrl").getAsString()).openStream()) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            // the stroke from x 40 to 200 with the blank margin the screen keeps
            assertEquals(160 + 10 + 20, saved.getWidth(), 2);
        }
    }

    /** Nothing drawn, or the drawing cleared: the app asks for a signature and sends nothing. */
    @Test
    public void clearedSignatureIsNotSaved() {
        app.click("保存");
        assertEquals("请输入您的签名", app.toast());
        app.drag("signature_view", new int[]{40, 60}, new int[]{200, 60});
        app.click("signature_clear");
        app.click("保存");
        assertEquals("请输入您的签名", app.toast());
        assertFalse(doctor().has("autographUrl"));
    }
}
