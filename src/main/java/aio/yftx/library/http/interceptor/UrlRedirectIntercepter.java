/*
 * Signs each request: the JSON body is parsed into a map, its entries are concatenated in key
 * order with a fixed suffix, and the value returned by SignUtils.getSign is appended as the sign
 * query parameter.
 */
package aio.yftx.library.http.interceptor;

import aio.yftx.library.util.SignUtils;
import aio.yftx.library.guide.util.LogUtils;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class UrlRedirectIntercepter implements Interceptor {

    private static final String TAG = UrlRedirectIntercepter.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest = null;

        RequestBody oldRequestBody = request.body();
        Buffer oldBuffer = new Buffer();
        oldRequestBody.writeTo(oldBuffer);

        String oldParamsJson = oldBuffer.readUtf8();
        // With a raw HashMap, Gson reads JSON numbers as Double, so a body value 5 appears as 5.0
        // in the signed string.
        HashMap<String, Object> oldParams = new Gson().fromJson(oldParamsJson, HashMap.class);

        List<Map.Entry<String, Object>> mapping = new ArrayList<>(oldParams.entrySet());
        // Sorting by key makes the string independent of the map's iteration order.
        Collections.sort(mapping, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> lhs, Map.Entry<String, Object> rhs) {
                return lhs.getKey().compareTo(rhs.getKey());
            }
        });

        StringBuffer stringBuffer = new StringBuffer();
        // Pairs are joined with no separator, e.g. {"b":"x","a":"y"} gives a=yb=x before the
        // suffix.
        for (Map.Entry<String, Object> map : mapping) {
            stringBuffer.append(map.getKey() + "=" + map.getValue());
            LogUtils.log("mapping.getKey() :" + map.getKey() + "    mapping.getValue():" + map.getValue());
        }
        stringBuffer.append("YOUR_APP_SECRET");
        String sortParams = stringBuffer.toString();
        String sign = SignUtils.getSign(sortParams);
        // Only the URL gains the parameter; the request keeps its original body.
        HttpUrl newHttpUrl = request.url().newBuilder().addQueryParameter("sign", sign).build();

        newRequest = request.newBuilder().url(newHttpUrl).build();
        return chain.proceed(newRequest);
    }
}
