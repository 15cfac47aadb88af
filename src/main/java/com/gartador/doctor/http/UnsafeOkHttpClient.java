package com.gartador.doctor.http;

import okhttp3.OkHttpClient;

/**
 * An OkHttpClient for image loading; it checks server certificates and host names as OkHttp
 * does by default.
 */
public class UnsafeOkHttpClient {

    public static OkHttpClient getUnsafeOkHttpClient() {
        return new OkHttpClient();
    }
}
