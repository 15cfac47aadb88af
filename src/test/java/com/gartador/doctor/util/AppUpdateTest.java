/*
 * Adds release records to the stub store's versions list, opens SettingsActivity, taps
 * setting_update, and reads the update dialog through app.texts(). The tests follow it through
 * download to the install intent captured in app.outside. They also cover dismissing an optional
 * update, a forced update that ignores back, and a download that fails.
 */
package com.gartador.doctor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.AppPaths;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.mine.SettingsActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

/** 设置 → 检查更新 offers a newer release, downloads its package and hands it to the installer. */
@RunWith(ServerRunner.class)
public class AppUpdateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The backend publishes a release above the app's version 1. */
    private static JsonObject release(StubServer server, int versionCode, int enforceFlag) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", versionCode);
        // versionName is derived from the code: 2 gives 1.1 and 3 gives 1.2, and the downloaded
        // file is named from it, for example doctorV1.1.apk.
        version.addProperty("versionName", "1." + (versionCode - 1));
        // A flag of 1 makes the dialog forced, without 以后再说; a flag of 0 leaves it optional.
        version.addProperty("enforceFlag", enforceFlag);
        version.addProperty("updateContent", "修复已知问题");
        server.store.list("versions").add(version);
        return version;
    }

    private AppDriver settings() {
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(context, SettingsActivity.class));
        app.click("setting_update");
        return app;
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        release(AppDriver.server(), 2, 0);
        AppDriver app = settings();
        // texts() joins the screen's texts with " | ", and the dialog's lines come last, hence
        // endsWith.
        assertTrue(app.texts(), app.texts().endsWith("发现新版本 | 修复已知问题 | 以后再说 | 立即升级"));
        app.click("立即升级");
        // Progress reads 0% until app.download() runs the transfer.
        assertTrue(app.texts(), app.texts().endsWith("| 已经下载0%"));
        app.download();
        assertFalse(app.texts().contains("已经下载"));
        // app.outside holds the intent that left the app: a view intent with the APK MIME type, as
        // the package installer takes.
        assertEquals(Intent.ACTION_VIEW, app.outside.getAction());
        assertEquals("application/vnd.android.package-archive", app.outside.getType());
        // The file in cacheDir holds the body the stub served for release 1.1.
        assertEquals("package 1.1", new String(Files.readAllBytes(new File(AppPaths.cacheDir, "doctorV1.1.apk").toPath()), "UTF-8"));
    }

    @Test
    public void forcedUpdateStaysAndAFailedDownloadIsTold() throws Exception {
        StubServer server = AppDriver.server();
        release(server, 2, 0);
        AppDriver app = settings();
        // Choosing 以后再说 closes the optional dialog, so its text is gone.
        app.click("以后再说");
        assertFalse(app.texts().contains("发现新版本"));

        // forced: no 以后再说, and back leaves it on screen
        release(server, 3, 1).addProperty("url", server.baseUrl().replace("/api/", "/files/missing.apk"));
        app.click("setting_update");
        assertTrue(app.texts(), app.texts().endsWith("发现新版本 | 修复已知问题 | 立即升级"));
        app.back();
        assertTrue(app.current() instanceof SettingsActivity);
        assertTrue(app.texts(), app.texts().contains("发现新版本"));
        app.click("立即升级");
        app.download();
        assertEquals("下载失败", app.toast());
        // After the failed download, no installer intent was sent.
        assertEquals(null, app.outside);
    }
}
