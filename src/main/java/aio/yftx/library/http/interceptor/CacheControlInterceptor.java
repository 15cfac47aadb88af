/*
 * Rewrites caching for each call: without a connection the request is forced to use the cache, and
 * after the call returns, the response's Cache-Control header is replaced depending on whether the
 * network is available.
 */
package aio.yftx.library.http.interceptor;

import aio.yftx.library.SApplication;
import aio.yftx.library.util.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CacheControlInterceptor implements Interceptor {

    public static final String TAG = CacheControlInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!NetworkUtils.isNetworkConnected(SApplication.getContext())) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }

        Response originalResponse = chain.proceed(request);
        if (NetworkUtils.isNetworkAvailable(SApplication.getContext())) {
            // 3600 seconds, so while online a stored response counts as fresh for one hour.
            int maxAge = 60 * 60;
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
        } else {
            // 2592000 seconds: offline, a cached response up to 30 days stale is still accepted.
            int maxStale = 60 * 60 * 24 * 30;
            return originalResponse.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
        }
    }
}
