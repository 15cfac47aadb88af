/*
 * Drives the mall's address list against a stub server. openAddresses reaches the list from a
 * product's buy-at-once path, fill and pickRegion enter the form, and each test checks both the
 * list's text and the stub store's mallAddresses records. setUp runs before every test and takes
 * the server and signs in, so the store lookups read this run's data.
 */
package com.gartador.doctor.app.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** From an order's confirmation the doctor adds a default address (region picked from the asset), edits one and deletes one. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h2000dp")
public class AddressBookTest {
    /**
     * The stub server whose store the assertions read; it is assigned anew in setUp before each
     * test.
     */
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
    }

    /**
     * Opens product 301 with type "0", buys at once with the 标准款 spec, then taps the
     * confirmation's address row. The final assertion makes sure later clicks land on the address
     * list and not on an earlier screen.
     */
    private void openAddresses() {
        app.launch(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
                .putExtra("productId", "301").putExtra("type", "0"));
        app.click("good_buy");
        app.click("标准款");
        app.click("format_shop_cart");
        app.click("layout_address");
        assertTrue(app.current() instanceof MallPatientAddressListActivity);
    }

    /**
     * Types the name, phone and street into the form's three fields. The second test calls it
     * again with a corrected phone and expects the new value to be checked.
     */
    private void fill(String name, String phone, String detail) {
        app.type("edit_name", name);
        app.type("edit_tel", phone);
        app.type("tv_detail_address", detail);
    }

    /**
     * Opens the region picker, taps each level's name in the order given, then confirms. Passing
     * only a province and a city lets a test reach the app's message for a missing district.
     */
    private void pickRegion(String... levels) {
        app.click("tv_show_province");
        for (String level : levels) {
            app.click(level);
        }
        app.click("确定");
    }

    @Test
    public void addEditAndDelete() {
        openAddresses();
        app.click("layout_add_address");
        fill("李护士", "13800000002", "科技园路8号");
        pickRegion("广东省", "深圳市", "南山区");
        // Ticking the checkbox makes the new address the default, which the list then shows first
        // with 默认.
        app.click("checkBox");
        app.click("保存");
        assertEquals("保存成功", app.toast());
        assertTrue(app.texts(), app.texts().startsWith("我的收货地址 | 新增地址  > | 李护士 | 138 **** 0002 | 默认 | 广东省  深圳市   南山区  科技园路8号 | 编辑"
                + " | 王医生 | 138 **** 0001 | 北京市  市辖区   朝阳区  青山路1号"));
        assertEquals("1", server.store.find("mallAddresses", "addressId", "701").get("isDefault").getAsString());

        // a new phone only: the region stays as it was
        app.click("编辑#2");
        app.type("edit_tel", "13800000009");
        app.click("保存");
        JsonObject home = server.store.find("mallAddresses", "addressId", "701");
        assertEquals("13800000009", home.get("receiverPhone").getAsString());
        // The three region fields are joined with single spaces here, so a blank or changed field
        // would show in the compared string.
        assertEquals("北京市 市辖区 朝阳区", home.get("receiverProvince").getAsString() + " " + home.get("receiverCity").getAsString()
                + " " + home.get("receiverDistrict").getAsString());

        app.click("编辑#1");
        app.click("layout_delete_address");
        app.click("删除");
        assertEquals("操作成功", app.toast());
        // The phone is shown masked: 13800000009 appears as 138 **** 0009.
        assertTrue(app.texts().endsWith("新增地址  > | 王医生 | 138 **** 0009 | 北京市  市辖区   朝阳区  青山路1号 | 编辑"));
        // The address saved in this test got id 1001, above the seeded ids, and deleting the first
        // row removes it from the store.
        assertNull(server.store.find("mallAddresses", "addressId", "1001"));
    }

    @Test
    public void theFormsMistakesGetTheAppsMessages() {
        openAddresses();
        app.click("layout_add_address");
        app.click("保存");
        assertEquals("请输入姓名", app.toast());
        fill("李护士", "1380000", "科技园路8号");
        app.click("保存");
        assertEquals("请输入正确的手机号码", app.toast());
        fill("李护士", "13800000002", "科技园路8号");
        app.click("保存");
        assertEquals("请选择省市区", app.toast());
        pickRegion("广东省", "深圳市");
        assertEquals("请选择县区", app.toast());
        pickRegion("广东省", "广州市", "天河区");
        app.type("tv_detail_address", "8号");
        app.click("保存");
        assertEquals("详细地址长度需要在5-120个字符之间", app.toast());
        // The count of patient-0 addresses stays at one, so none of the refused saves reached the
        // server.
        assertEquals(1, server.store.where("mallAddresses", a -> a.get("patientId").getAsInt() == 0).size());
    }
}
