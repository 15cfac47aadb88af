/*
 * Forwards each request to the rest of the chain unchanged and returns the response exactly as
 * received, without reading or altering either one.
 */
package aio.yftx.library.http.interceptor;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LogInterceptor implements Interceptor {
    public static final String TAG = LogInterceptor.class.getSimpleName();
    private Gson mGson;

    public LogInterceptor() {
        this.mGson = new Gson();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
