/*
 * Tests the app's HTTP layer against a local MockWebServer, one part at a time and then end to
 * end. UrlRedirectIntercepter must add an MD5 `sign` query parameter and leave the JSON body as
 * sent. ParamsInterceptor must merge the common params into the body without turning integers into
 * decimals. A real request through ServiceFactory and ApiRequest must fill the HttpResult
 * envelope, where non-numeric integer fields read 0. The helper serviceManagerCount turns the
 * asynchronous Subscriber into a return value by running the main looper until a reply lands.
 */
package aio.yftx.library.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import aio.yftx.library.http.func.ResultFunc;
import aio.yftx.library.http.interceptor.ParamsInterceptor;
import aio.yftx.library.http.interceptor.UrlRedirectIntercepter;

import com.gartador.doctor.entity.ServiceManagerCountBean;
import com.gartador.doctor.http.ApiRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.Subscriber;

/** The request signature and the reply envelope, against okhttp's mock server. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own server
     * and its own queue of replies.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        // server.url() starts the server on first use; shutting it down here frees its port after
        // every test.
        server.shutdown();
    }

    @Test
    public void signIsTheHashOfTheSortedParamsFollowedByTheSecret() throws Exception {
        // The call only needs some reply so it can finish; the test checks what the server
        // received, not the answer.
        server.enqueue(new MockResponse().setBody("{}"));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new UrlRedirectIntercepter()).build();
        String body = "{\"b\":\"x\",\"a\":1,\"Z\":\"q\"}";
        // close() releases the response without reading it, since only the recorded request is
        // checked.
        client.newCall(new Request.Builder().url(server.url("/api/p"))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
        RecordedRequest request = server.takeRequest();
        // keys in String order (capitals first), no separators, numbers as Gson reads them
        byte[] md5 = MessageDigest.getInstance("MD5").digest("Z=qa=1.0b=xYOUR_APP_SECRET".getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as a positive number. %032x prints it in
        // lowercase hex padded to 32 digits, so a digest that starts with zero bytes keeps its
        // leading zeros.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), request.getRequestUrl().queryParameter("sign"));
        assertEquals(body, request.getBody().readUtf8());
    }

    @Test
    public void integersInTheBodyReachTheServerAsIntegers() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        // Only ParamsInterceptor is installed, so any change to the body comes from it alone.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ParamsInterceptor()).build();
        String body = "{\"doctorId\":5,\"big\":12345678}";
        client.newCall(new Request.Builder().url(server.url("/api/p"))
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute().close();
        JsonObject sent = JsonParser.parseString(server.takeRequest().getBody().readUtf8()).getAsJsonObject();
        // the caller's numbers go on as written, beside the common params
        assertEquals("5", sent.get("doctorId").toString());
        // JsonElement.toString prints the number as written. If the value had become a double it
        // would print "1.2345678E7", because Double.toString uses exponent form from 10^7 upward.
        assertEquals("12345678", sent.get("big").toString());
        assertEquals("888888", sent.get("appKey").getAsString());
    }

    @Test
    public void repliesFillTheEnvelopeAndNonNumericIntegersReadZero() throws Exception {
        // Replies are served in the order they were queued: this one answers the first call and
        // the "004" reply answers the second.
        server.enqueue(new MockResponse().setBody("{\"code\":\"000\",\"errorMessage\":\"\",\"data\":"
                + "{\"totalSignNum\":7,\"overdueNum\":\"abc\",\"pendingNum\":\"\",\"followUpNum\":3.0}}"));
        server.enqueue(new MockResponse().setBody("{\"code\":\"004\",\"errorMessage\":\"登录失效\",\"data\":null}"));
        // Points the app's service factory at the mock server so that ApiRequest reaches it.
        ServiceFactory.setBaseUrl(server.url("/api/").toString());

        HttpResult<ServiceManagerCountBean> ok = serviceManagerCount();
        assertEquals("000", ok.code);
        assertEquals(7, ok.data.getTotalSignNum());
        // The text "abc" and the empty string both read as 0 rather than failing the whole parse.
        assertEquals(0, ok.data.getOverdueNum());
        assertEquals(0, ok.data.getPendingNum());
        // The decimal 3.0 reads as the integer 3.
        assertEquals(3, ok.data.getFollowUpNum());
        // takeRequest returns requests in arrival order, so this is the first call's request.
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/doctor/serviceManager/count", request.getRequestUrl().encodedPath());
        assertNotNull(request.getRequestUrl().queryParameter("sign"));
        // the common params join the caller's before signing
        String sent = request.getBody().readUtf8();
        // The body is passed as the assertion message, so a failure shows what was actually sent.
        assertTrue(sent, sent.contains("\"tokenId\"") && sent.contains("\"appKey\":\"888888\""));

        HttpResult<ServiceManagerCountBean> failed = serviceManagerCount();
        assertEquals("004", failed.code);
        assertEquals("登录失效", failed.errorMessage);
        // A null data field leaves data null while code and errorMessage are still filled.
        assertNull(failed.data);

        // a body read through ResultFunc fills the same envelope
        HttpResult<Object> parsed = new ResultFunc<Object>().call("{\"code\":\"004\",\"errorMessage\":\"登录失效\",\"data\":null}");
        // ResultFunc parses a raw reply string directly, with no network involved.
        assertEquals("004", parsed.code);
        assertEquals("登录失效", parsed.errorMessage);
    }

    /** The app's request, its result delivered on the main thread. */
    private static HttpResult<ServiceManagerCountBean> serviceManagerCount() throws InterruptedException {
        // Both onNext and onError add to this one list, so the wait loop below stops on either
        // outcome.
        final List<Object> got = new ArrayList<>();
        ApiRequest.serviceManagerCount(new Subscriber<HttpResult<ServiceManagerCountBean>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                got.add(e);
            }

            @Override
            public void onNext(HttpResult<ServiceManagerCountBean> result) {
                got.add(result);
            }
        });
        // Runs at most 500 rounds of 10 ms (about 5 s). The sleep lets the network thread work;
        // idle() then runs the main-thread callback that the reply posts.
        for (int i = 0; i < 500 && got.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // An empty list means the wait timed out, and a Throwable means onError was called; either
        // way the test fails with what was collected.
        if (got.isEmpty() || got.get(0) instanceof Throwable) {
            throw new AssertionError("no reply: " + got);
        }
        @SuppressWarnings("unchecked")
        HttpResult<ServiceManagerCountBean> result = (HttpResult<ServiceManagerCountBean>) got.get(0);
        return result;
    }
}
