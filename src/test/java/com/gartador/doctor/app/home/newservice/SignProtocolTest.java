/*
 * Covers the signing protocol screen for a signed family and a spouse's termination against the
 * stub server. Before each test, a head of household with two packages and a spouse with one are
 * signed, and the protocol opens for the spouse. The protocol HTML is read from the first
 * ViewPager page through the shadow WebView. The termination test then picks the spouse's package,
 * draws a signature and checks the server's patients and signs stores.
 */
package com.gartador.doctor.app.home.newservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.app.home.newservice.sign.SignProtocolActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** A signed family's protocol, with its photos, and ending one member's signing. */
@RunWith(ServerRunner.class)
@Config(qualifiers = "h1000dp")
public class SignProtocolTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void signFamily() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        // A member's blank relation is shown as 户主 in the protocol, as the assertions below
        // expect.
        SignSteps.signed(server, SignSteps.member("101", "张三", "110105196003120017", "", "201;202"),
                SignSteps.member("102", "李四", "110105196807210026", "配偶", "201"));
        // as the resident's service page opens it
        app.launch(new Intent(RuntimeEnvironment.getApplication(), SignProtocolActivity.class)
                .putExtra("patientId", "102").putExtra("delFlag", 0));
    }

    @Test
    public void showsTheSignedProtocolWithItsPhotos() {
        // The protocol is the first ViewPager child, and its HTML is loaded with
        // loadDataWithBaseURL, which the shadow records.
        WebView page = (WebView) ((ViewPager) app.view("sign_protocol_viewpager")).getChildAt(0);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // Each member is one table row: name, id number, relation, then package names joined by
        // commas.
        assertTrue(html, html.contains("<td>张三</td><td>110105196003120017</td><td>户主</td><td>基础家庭医生服务包,高血压管理服务包</td>"));
        assertTrue(html, html.contains("<td>李四</td><td>110105196807210026</td><td>配偶</td><td>基础家庭医生服务包</td>"));
        // The grid holds the signing photos; two are expected for this family.
        assertEquals(2, ((GridView) app.view("sign_protocol_grid")).getAdapter().getCount());
    }

    @Test
    public void endsTheSpouseSigningWithASignature() {
        app.click("解约");
        SignSteps.see(app, "张三 | 户主 | 基础家庭医生服务包 | 高血压管理服务包 | 李四 | 配偶");
        app.click("confirm_complete_btn");
        // Complete with no package chosen prompts for a service.
        SignSteps.toast(app, "请选择服务");
        // the spouse's package
        ExpandableListView list = (ExpandableListView) app.view("confirm_list");
        // Group 1, child 0 is the spouse's package; the packed position is converted to a flat
        // list position before the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        app.click("confirm_complete_btn");
        app.click("sign_protocol_photo");
        // Four points make one stroke on the signature view, so sign_complete finds a signature.
        app.drag("sign_signature_view", new int[]{20, 40}, new int[]{80, 90}, new int[]{140, 50}, new int[]{200, 110});
        app.click("sign_complete");
        app.waitUntil(() -> app.texts().contains("解约成功"));
        // The clock is advanced 3 seconds so the done dialog can close by itself.
        app.wait(3000);
        // the done dialog closes by itself and every screen of the termination closes with it
        assertNull(app.current());

        // Only the spouse's signing ends: her hasSign becomes "0", the head keeps both packages,
        // and the ended sign row stores the signature under the server's files path.
        assertEquals("0", server.store.find("patients", "patientId", "102").get("hasSign").getAsString());
        JsonObject head = server.store.find("patients", "patientId", "101");
        assertEquals("基础家庭医生服务包,高血压管理服务包", head.get("serviceNames").getAsString());
        JsonObject ended = server.store.where("signs", s -> s.get("delFlag").getAsInt() == 1).get(0);
        assertEquals("102", ended.get("patientId").getAsString());
        assertTrue(ended.get("removeAutograph").getAsString().startsWith(server.baseUrl().replace("/api/", "/files/")));
    }
}
