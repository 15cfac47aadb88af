/*
 * Drives the device screens end to end through AppDriver and then reads StubServer's store to
 * check what the server recorded. Each test starts the server, signs in, opens DeviceListActivity
 * and then scans, types or picks an album photo of a device code. In most tests the sign-in goes
 * through list(); the last test uses the login form instead. The list's joined texts are compared
 * whole, so the seeded devices and their order are part of the expectations. boundTo reads a
 * device's memberId directly, to confirm that a bind or unbind reached the server and not only the
 * screen.
 */
package com.gartador.doctor.app.mine.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.account.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/** The doctor's devices: scan or type a device's code, bind it to a clinic doctor, unbind it. */
@RunWith(ServerRunner.class)
public class DeviceTest {
    /**
     * The Robolectric application, used only to build the launch intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Finds the devices record by deviceCode and returns its memberId as a string; after an unbind
     * this reads as an empty string.
     */
    private static String boundTo(StubServer server, String code) {
        return server.store.find("devices", "deviceCode", code).get("memberId").getAsString();
    }

    /**
     * Each test calls AppDriver.server() before this, so the session is marked signed in against a
     * started server before the list launches.
     */
    private AppDriver list() {
        AppDriver.signedIn();
        AppDriver app = new AppDriver();
        app.launch(new Intent(context, DeviceListActivity.class));
        return app;
    }

    @Test
    public void scannedDeviceIsBoundToThePickedDoctor() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = list();
        // The seeded list as one string: two bound devices, each followed by its doctor, and then
        // the add row, joined with " | ".
        assertEquals("我的设备 | 电子血压计 | 王医生 | 血糖仪 | 李医生 | 添加设备  >", app.texts());
        app.click("device_add");
        app.scan("BP1003");
        assertTrue(app.current() instanceof DeviceDetailActivity);
        // A freshly scanned device offers 王医生 as the doctor to bind to, so the picker steps below
        // are what change it.
        assertTrue(app.texts(), app.texts().contains("BP1003 | 扫描 | 设备说明 | 绑定医生 | 王医生"));
        app.click("device_bind_layout");
        app.pick("李医生");
        app.click("确定");
        app.click("device_bind");
        assertEquals("绑定设备成功", app.toast());
        assertTrue(app.current() instanceof DeviceListActivity);
        // Back on the list, the scanned device appears after 血糖仪 under its name, 腕式血压计.
        assertTrue(app.texts(), app.texts().endsWith("血糖仪 | 李医生 | 腕式血压计 | 添加设备  >"));
        // The server must record member 2, the doctor picked in the dialog, not the default shown
        // on the detail screen.
        assertEquals("2", boundTo(server, "BP1003"));
    }

    @Test
    public void deviceIsUnboundFromTheList() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = list();
        app.click("血糖仪");
        // The unbind goes out only after the confirmation dialog's 确定.
        app.click("device_unbind");
        app.click("确定");
        assertEquals("解绑设备成功", app.toast());
        assertEquals("我的设备 | 电子血压计 | 王医生 | 添加设备  >", app.texts());
        // The device record stays in the store, but its memberId is now empty.
        assertEquals("", boundTo(server, "BG1002"));
    }

    @Test
    public void typedCodeOpensTheDeviceAndBindsIt() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = list();
        app.click("device_add");
        // scan_hand switches from the camera to typing the code by hand.
        app.click("scan_hand");
        app.type("scan_hand_edit", "SPO1004");
        app.click("scan_hand_confirm");
        assertTrue(app.texts(), app.texts().startsWith("指夹式血氧仪 | 设备名称 | 设备编号 | SPO1004"));
        app.click("device_bind");
        assertTrue(app.current() instanceof DeviceListActivity);
        assertTrue(app.texts(), app.texts().contains("指夹式血氧仪"));
        // No doctor was picked here, so the bind keeps the detail screen's default and the store
        // records member 1.
        assertEquals("1", boundTo(server, "SPO1004"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoOfTheCodeFromTheAlbumOpensTheDevice() throws Exception {
        AppDriver.server();
        AppDriver app = list();
        app.click("device_add");
        app.click("相册");
        app.album("BP1003");
        assertTrue(app.current() instanceof DeviceDetailActivity);
        assertTrue(app.texts(), app.texts().startsWith("腕式血压计 | 设备名称 | 设备编号 | BP1003"));
    }

    @Test
    public void unknownOrOtherClinicsCodesAreRefused() throws Exception {
        AppDriver.server();
        AppDriver app = list();
        app.click("device_add");
        // An unknown code and a code bound by another clinic each get their own toast, and the
        // scanner stays open between them.
        app.scan("XX9999");
        assertEquals("设备不存在", app.toast());
        app.scan("BP1005");
        assertEquals("该设备已被其他机构绑定", app.toast());
        app.click("scan_hand");
        app.type("scan_hand_edit", "XX9999");
        app.click("scan_hand_confirm");
        assertEquals("设备不存在", app.toast());
        // A refused typed code leaves the user on the manual entry screen to correct it.
        assertTrue(app.current() instanceof DeviceScanHandActivity);
    }

    /** A doctor who is not the clinic's administrator sees and binds his own devices only. */
    @Test
    public void otherDoctorsBindForThemselvesOnly() throws Exception {
        StubServer server = AppDriver.server();
        AppDriver app = new AppDriver();
        // Signs in through the real login form with another account instead of
        // AppDriver.signedIn(), so the session belongs to a doctor who is not the administrator.
        app.launch(new Intent(context, LoginActivity.class));
        app.type("login_account_edit", "13800000002");
        app.type("login_password_edit", "123456");
        app.click("login_btn");
        app.launch(new Intent(context, DeviceListActivity.class));
        // This doctor's list holds only his own device.
        assertEquals("我的设备 | 血糖仪 | 李医生 | 添加设备  >", app.texts());
        app.click("device_add");
        app.scan("BP1001");
        // No unbind action is offered for a device bound to someone else.
        assertFalse(app.texts().contains("解绑"));
        app.click("device_bind");
        assertEquals("仅机构管理员可为其他医生绑定设备", app.toast());
        // The refused bind leaves BP1001 with member 1.
        assertEquals("1", boundTo(server, "BP1001"));
        // back returns to the scanner, so a second code can be scanned in the same session.
        app.back();
        app.scan("BP1003");
        // For this doctor the bind target defaults to himself, and binding stores member 2.
        assertTrue(app.texts(), app.texts().contains("绑定医生 | 李医生"));
        app.click("device_bind");
        assertEquals("2", boundTo(server, "BP1003"));
    }
}
