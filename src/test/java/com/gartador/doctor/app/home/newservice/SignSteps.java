package com.gartador.doctor.app.home.newservice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

/** What a person does on the sign screens that the driver has no step for. */
class SignSteps {

    /** Answers the image picker on top as it does when a person picks a photo: result 1004 with the item. */
    static void pickPhoto(AppDriver app, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        app.choose(file);
    }

    /**
     * Signs residents to packages straight at the server, as the sign screens send it: each member
     * is {patientId, patientName, identityCard, telphone, relation, serviceIds ";"-joined}.
     */
    static void signed(StubServer server, JsonObject... members) throws Exception {
        JsonArray list = new JsonArray();
        for (JsonObject member : members) {
            list.add(member);
        }
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("members", list.toString());
        JsonObject body = new JsonObject();
        body.addProperty("tokenId", "" + SharedPrefsUtils.getSharedValue(RuntimeEnvironment.getApplication(), "tokenId", ""));
        body.addProperty("instituteId", "1");
        body.addProperty("members", wrapped.toString());
        body.addProperty("imgUrl", server.baseUrl() + "files/house.jpg");
        body.addProperty("doctorAutograph", server.baseUrl() + "files/autograph.png");
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "doctor/servicepage/familySign").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        http.getInputStream().readAllBytes();
    }

    static JsonObject member(String patientId, String name, String identityCard, String relation, String serviceIds) {
        JsonObject member = new JsonObject();
        member.addProperty("patientId", patientId);
        member.addProperty("patientName", name);
        member.addProperty("identityCard", identityCard);
        member.addProperty("relation", relation);
        member.addProperty("serviceIds", serviceIds);
        return member;
    }

    /** Draws the screen a few times over a second, as the display would; a pager's scroll moves on with each frame. */
    static void frames(AppDriver app) {
        View decor = app.current().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            app.wait(300);
            decor.draw(canvas);
        }
        app.settle();
    }

    /** Waits for the app to show these texts, in this order, with no loading message left, and fails when it does not. */
    static void see(AppDriver app, String texts) {
        app.waitUntil(() -> app.current() != null && app.texts().contains(texts) && !app.texts().contains("正在"));
        assertTrue(app.current() == null ? "no screen" : app.texts(), app.current() != null && app.texts().contains(texts));
    }

    /** Waits for the app to show this toast (other screens' toasts may come in between) and fails when it does not. */
    static void toast(AppDriver app, String text) {
        app.waitUntil(() -> ShadowToast.showedToast(text));
        assertTrue(text + " not among the toasts; last: " + app.toast(), ShadowToast.showedToast(text));
        ShadowToast.reset();
    }
}
