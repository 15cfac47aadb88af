package com.gartador.doctor.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;
import com.gartador.doctor.entity.ArticleInfo;
import com.gartador.doctor.entity.ClinicPackageServiceInfo;
import com.gartador.doctor.entity.DoctorInfo;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Sh1–Sh3: the share sheets build the share and hand it to ShareSDK; an article's share is counted by the server. */
@RunWith(ServerRunner.class)
public class ShareTest {
    private StubServer server;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        AppDriver.signedIn();
        Platform.lastShared = null;
    }

    @Test
    public void doctorCardGoesToMomentsWithItsLink() {
        DoctorInfo doctor = new Gson().fromJson("{\"name\":\"" + server.store.find("doctors", "doctorId", "1").get("name").getAsString()
                + "\",\"shareDoctor\":\"https://portal.doctorapp.example/app/page/doctor.html?doctorId=1\",\"portrait\":\"\"}", DoctorInfo.class);
        app.launch(new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("indexInfo", doctor).putExtra("type", 0));
        app.click("share_moments");
        assertEquals("WechatMoments", Platform.lastShared.getName());
        assertEquals("https://portal.doctorapp.example/app/page/doctor.html?doctorId=1&appId=YOUR_WECHAT_APP_ID",
                Platform.lastShared.sharedParams.get("url"));
        assertTrue(((String) Platform.lastShared.sharedParams.get("text")).contains(doctor.getName() + "医生"));
    }

    @Test
    public void articleShareIsCountedAndTheCountReturned() {
        ArticleInfo.ArticleBean article = new Gson().fromJson(
                server.store.find("gardenArticles", "articleId", "201").toString(), ArticleInfo.ArticleBean.class);
        Activity sheet = app.launch(new Intent(RuntimeEnvironment.getApplication(), ShareArticleActivity.class)
                .putExtra("type", 1).putExtra("article", article));
        app.click("share_wx");
        assertEquals(5, server.store.find("gardenArticles", "articleId", "201").get("shareNum").getAsInt());
        assertEquals("Wechat", Platform.lastShared.getName());
        assertEquals("https://portal.doctorapp.example/app/page/common/shareArticle.html?id=201&doctorId=1&instituteId=1",
                Platform.lastShared.sharedParams.get("url"));
        assertEquals(5, shadowOf(sheet).getResultIntent().getIntExtra("count", 0));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void servicePackageGoesToQqWithItsPage() {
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
