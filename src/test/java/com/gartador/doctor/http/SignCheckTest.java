/*
 * Posts raw JSON to the stub server's sms/send endpoint with HttpURLConnection, outside the app,
 * to test the server's sign rule: a matching sign or no sign is served, and a mismatching one is
 * refused with 002. The store's smsCodes shows which sends took effect.
 */
package com.gartador.doctor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aio.yftx.library.util.SignUtils;

import com.gartador.doctor.AppDriver;
import com.gartador.doctor.ServerRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The server checks the sign query as UrlRedirectIntercepter makes it: the params sorted by key,
 * numbers as Gson reads them (5 is "5.0"), joined as k=v, the secret after, MD5.
 */
@RunWith(ServerRunner.class)
public class SignCheckTest {

    @Test
    public void aRightSignOrNoneIsServedAndAWrongOneRefused() throws Exception {
        StubServer server = AppDriver.server();
        // The signed string follows the class rule: keys in order instanceId, phone, type, the
        // number 5 written as 5.0, and the secret at the end.
        String sign = SignUtils.getSign("instituteId=5.0phone=13800000002type=1YOUR_APP_SECRET");
        String body = "{\"type\":\"1\",\"phone\":\"13800000002\",\"instituteId\":5}";
        assertTrue(post(server, "?sign=" + sign, body).contains("\"code\":\"000\""));
        // With no sign query, a different phone (ending 03) is still served.
        assertTrue(post(server, "", body.replace("02", "03")).contains("\"code\":\"000\""));

        // The same sign over a body with phone ending 04 no longer matches, so the server refuses;
        // no code is stored for that phone, and only the two earlier sends are in smsCodes.
        String refused = post(server, "?sign=" + sign, body.replace("02", "04"));
        assertTrue(refused, refused.contains("\"code\":\"002\""));
        assertNull(server.store.smsCodes.get("13800000004"));
        assertEquals(2, server.store.smsCodes.size());
    }

    private static String post(StubServer server, String query, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "sms/send" + query).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // response body.
            return in.useDelimiter("\\A").next();
        }
    }
}
