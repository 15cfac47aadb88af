package aio.yftx.library.http;

import aio.yftx.library.http.convert.IntegerDefault0Adapter;
import aio.yftx.library.http.interceptor.LogInterceptor;
import aio.yftx.library.http.interceptor.ParamsInterceptor;
import aio.yftx.library.http.interceptor.UrlRedirectIntercepter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. The app sets the base URL with {@link #setBaseUrl} at start.
 */
public class ServiceFactory {

    private static String baseUrl;
    private static ServiceFactory instance;

    private final Retrofit retrofit;

    /**
     * Sets the address that relative paths resolve against; the next getInstance uses it.
     */
    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        instance = null;
    }

    public static synchronized ServiceFactory getInstance() {
        if (instance == null) {
            instance = new ServiceFactory();
        }
        return instance;
    }

    private ServiceFactory() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Integer.class, new IntegerDefault0Adapter())
                .registerTypeAdapter(int.class, new IntegerDefault0Adapter())
                .create();
        // The common params go into the body first, so the signature covers them too.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ParamsInterceptor())
                .addInterceptor(new UrlRedirectIntercepter())
                .addInterceptor(new LogInterceptor())
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }
}
