/*
 * Adds fixed client and device fields to each request's JSON body: the body is read out, parsed as
 * a JSON object, merged with the extra fields, and sent on as a POST with the original content
 * type.
 */
package aio.yftx.library.http.interceptor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class ParamsInterceptor implements Interceptor {

    private static final String TAG = ParamsInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = null;

        RequestBody oldRequestBody = request.body();
        Buffer oldBuffer = new Buffer();
        // The body must be present and must hold a JSON object; a request without a body fails
        // here.
        oldRequestBody.writeTo(oldBuffer);
        String oldParamsJson = oldBuffer.readUtf8();
        // Values are kept as JSON elements, so numbers are sent on exactly as received.
        HashMap<String, Object> oldParams = new HashMap<String, Object>();
        for (Map.Entry<String, JsonElement> entry : new Gson().fromJson(oldParamsJson, JsonObject.class).entrySet()) {
            oldParams.put(entry.getKey(), entry.getValue());
        }
        // These are added after the parsed entries, so they overwrite any same-named value the
        // caller sent.
        oldParams.put("appKey", "888888");
        oldParams.put("appVersion", "1.8.6");
        oldParams.put("deviceNo", "android_device");
        oldParams.put("deviceToken", "token_999");
        oldParams.put("osVersion", android.os.Build.VERSION.RELEASE);
        oldParams.put("phoneModel", android.os.Build.MODEL);
        oldParams.put("sysType", "2");
        // Milliseconds since the epoch, sent as a string.
        oldParams.put("timestamp", System.currentTimeMillis() + "");
        oldParams.put("versionNo", "187");
        oldParams.put("appType", "2");

        String paramsJson = new Gson().toJson(oldParams);
        // Rebuilding with post() makes the outgoing method POST, whatever it was before.
        newRequest = request.newBuilder()
                .post(RequestBody.create(oldRequestBody.contentType(), paramsJson))
                .build();
        return chain.proceed(newRequest);
    }
}
