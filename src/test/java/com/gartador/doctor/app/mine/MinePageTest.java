/*
 * Checks the mine tab and the personal info screen. setUp starts the app from its launcher, waits
 * 1.5 s for the start screens and opens 我的. The first test changes the doctor, institute and
 * membership records behind the page. It then pulls to refresh and checks the new header and
 * menus, the values saved to shared preferences, and the DoctorInfo sent in a com.home.refresh
 * broadcast. The second test opens MineInfoActivity directly, follows the QR link and changes the
 * avatar through the picker.
 */
package com.gartador.doctor.app.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.taskcenter.FullScreenImageActivity;
import com.gartador.doctor.entity.DoctorInfo;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The mine page, and personal info opened from its avatar. */
@RunWith(ServerRunner.class)
public class MinePageTest {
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
    }

    /** A pull reloads the header and the menus of the doctor's type, stores them and tells the home page. */
    @Test
    public void pullReloadsHeaderAndMenusByDoctorType() {
        assertTrue(app.texts().contains("王医生 | 青山社区卫生室"));
        assertTrue(app.texts().contains("诊所信息 | 我的合约"));
        Context context = RuntimeEnvironment.getApplication();
        List<DoctorInfo> told = new ArrayList<>();
        // The receiver is registered before the pull, so each refresh broadcast is collected; the
        // last one is checked.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                told.add((DoctorInfo) intent.getSerializableExtra("doctorInfo"));
            }
        }, new IntentFilter("com.home.refresh"), Context.RECEIVER_EXPORTED);
        // meanwhile the doctor is renamed and made a plain member of the renamed institute
        server.store.find("doctors", "doctorId", "1").addProperty("name", "王大夫");
        server.store.find("institutes", "instituteId", "1").addProperty("instituteName", "青山社区医院");
        // Finds doctor 1's membership of institute 1 and sets its doctorType to 4.
        server.store.where("doctorInstitutes", m -> m.get("doctorId").getAsInt() == 1 && m.get("instituteId").getAsInt() == 1)
                .get(0).addProperty("doctorType", 4);

        // Drags down layout_refresh from y 50 to y 400, ending on a repeated point, to make the
        // pull gesture.
        app.drag("layout_refresh", new int[]{100, 50}, new int[]{100, 100}, new int[]{100, 400}, new int[]{100, 400});
        String texts = app.texts();
        assertTrue(texts, texts.contains("王大夫 | 青山社区医院"));
        // For doctorType 4 the clinic-info menu is gone while the contract menu stays.
        assertFalse(texts.contains("诊所信息"));
        assertTrue(texts.contains("我的合约"));
        // The refresh saves the new type, institute name and institute id to shared preferences.
        assertEquals(4, SharedPrefsUtils.getSharedValue(context, "doctorType", 0));
        assertEquals("青山社区医院", SharedPrefsUtils.getSharedValue(context, "instituteName", ""));
        assertEquals(1, SharedPrefsUtils.getSharedValue(context, "instituteId", 0));
        assertEquals("王大夫", told.get(told.size() - 1).getName());
    }

    /** MineInfoActivity, which nothing in the app opens: the QR opens full screen; a picked photo becomes the avatar. */
    @Test
    public void personalInfoShowsQrAndChangesAvatar() throws Exception {
        // Stores one picture, so the picker's first cell can be ticked.
        AppDriver.photo("face");
        app.launch(new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class));
        assertEquals(MineInfoActivity.class, app.current().getClass());
        String texts = app.texts();
        assertTrue(texts, texts.contains("姓名 | 王医生") && texts.contains("手机号 | 13800000001 | 单位 | 青山社区卫生室"));

        app.click("mine_code");
        assertEquals(FullScreenImageActivity.class, app.current().getClass());
        assertTrue(app.texts().contains("我的二维码"));
        // The QR url handed to the full-screen view serves at least one byte.
        assertTrue(new URL(app.current().getIntent().getStringExtra("url")).openStream().read() >= 0);
        app.back();

        app.click("mine_avatar");
        app.click("✓#1");
        app.click("完成(1/1)");
        // Waits at most 100 rounds of 50 ms, 5 s, for the success toast before checking it.
        for (int i = 0; i < 100 && !"头像修改成功".equals(app.toast()); i++) {
            app.wait(50);
        }
        assertEquals("头像修改成功", app.toast());
        JsonObject doctor = server.store.find("doctors", "doctorId", "1");
        assertTrue(new URL(doctor.get("portrait").getAsString()).openStream().read() >= 0);
        // The portrait url saved locally is the one the server now holds.
        assertEquals(doctor.get("portrait").getAsString(), SharedPrefsUtils.getSharedValue(app.current(), "portrait", ""));

        // a change the server refuses is told as refused, and not as made
        app.refused("头像审核中", true, () -> {
            app.click("mine_avatar");
            app.click("✓#1");
            app.click("完成(1/1)");
        });
        assertEquals("头像审核中", app.toast());
    }
}
