/*
 * Points the app's HTTP layer at a MockWebServer: before each test both AppPaths.apiBaseUrl and
 * ServiceFactory's base URL are set to the server's /api/ path, and afterwards both are restored
 * and the server is shut down. request() calls ApiRequest.getTagList with a subscriber that stores
 * the reply in a field. awaitReply then pumps the main looper until that field is set, and the
 * tests check the recorded request and either the parsed reply or the error toast.
 */
package com.gartador.doctor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import aio.yftx.library.http.HttpResult;
import aio.yftx.library.http.ServiceFactory;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.entity.TagBean;
import com.gartador.doctor.util.SharedPrefsUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** A request from ApiRequest goes to the base-URL setting's loopback server, and its reply reaches the subscriber. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    private final MockWebServer server = new MockWebServer();
    private String appBaseUrl;
    private HttpResult<List<TagBean>> reply;

    @Before
    public void pointAppAtServer() throws Exception {
        server.start();
        // The old value is saved because the field is static, and restore must put it back for
        // other tests.
        appBaseUrl = AppPaths.apiBaseUrl;
        // what DoctorApplication does with the api.base.url setting at start
        AppPaths.apiBaseUrl = server.url("/api/").toString();
        ServiceFactory.setBaseUrl(AppPaths.apiBaseUrl);
        // The stored token t-1 is expected back in the request body.
        SharedPrefsUtils.putSharedValue(RuntimeEnvironment.getApplication(), "tokenId", "t-1");
    }

    @After
    public void restore() throws Exception {
        AppPaths.apiBaseUrl = appBaseUrl;
        ServiceFactory.setBaseUrl(appBaseUrl);
        server.shutdown();
    }

    @Test
    public void requestCarriesItsParamsAndTheReplyReachesTheSubscriber() throws Exception {
        // The reply is queued before the call, because MockWebServer answers requests in queue
        // order.
        server.enqueue(new MockResponse().setBody("{\"code\":\"000\",\"data\":[{\"tagId\":\"7\",\"tagName\":\"高血压\"}]}"));
        request();

        // This blocks for up to 5 seconds, waiting for the request the io thread sends.
        RecordedRequest sent = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", sent.getMethod());
        assertEquals("/api/doctor/tagInfo/list", sent.getRequestUrl().encodedPath());
        // Only the presence of sign is checked here; its value is what SignCheckTest covers.
        assertNotNull(sent.getRequestUrl().queryParameter("sign"));
        JsonObject body = JsonParser.parseString(sent.getBody().readUtf8()).getAsJsonObject();
        assertEquals("t-1", body.get("tokenId").getAsString());
        assertEquals("101", body.get("patientId").getAsString());
        // Alongside the patientId argument, the body carries the stored token and the app key.
        assertEquals("888888", body.get("appKey").getAsString());

        awaitReply();
        assertEquals("000", reply.code);
        assertEquals("高血压", reply.data.get(0).getTagName());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        // An error code still reaches onNext, so reply gets set and awaitReply returns; the toast
        // then shows the errorMessage.
        server.enqueue(new MockResponse().setBody("{\"code\":\"001\",\"errorMessage\":\"居民不存在\"}"));
        request();
        awaitReply();
        assertEquals("居民不存在", ShadowToast.getTextOfLatestToast());
    }

    private void request() {
        ApiRequest.getTagList("101", new HttpResultSubscriber<List<TagBean>>() {
            @Override
            public void onNext(HttpResult<List<TagBean>> result) {
                // super.onNext runs first, so its handling, such as the error toast, has already
                // happened by the time reply is non-null.
                super.onNext(result);
                reply = result;
            }
        });
    }

    /** The reply comes on the main thread, after the request ran on the io thread. */
    private void awaitReply() throws InterruptedException {
        // The loop allows up to 500 rounds of 10 ms, about 5 seconds; idle runs the main-thread
        // tasks posted so far, which lets onNext run.
        for (int i = 0; i < 500 && reply == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no reply", reply != null);
    }
}
