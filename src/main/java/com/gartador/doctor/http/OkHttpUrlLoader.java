/*
 * Plugs OkHttp into Glide as the loader for GlideUrl models. Glide gets a loader from
 * Factory.build, calls buildLoadData for each image, and then drives the returned Fetcher.
 * loadData enqueues an asynchronous OkHttp call, the OkHttp callback hands Glide either the body
 * stream or an error, and Glide later calls cleanup to close the body or cancel to abort. Every
 * loader built by one Factory shares that Factory's OkHttpClient.
 */
package com.gartador.doctor.http;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide 通过 OkHttp 加载网络图片
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
        // The GlideUrl also serves as the cache key, so the same URL and headers map to the same
        // cache entry.
        return new LoadData<>(url, new Fetcher(client, url));
    }

    @Override
    public boolean handles(@NonNull GlideUrl url) {
        // Accepts every GlideUrl, so once registered this loader handles all of them.
        return true;
    }

    /**
     * 一次图片请求
     */
    private static class Fetcher implements DataFetcher<InputStream>, Callback {
        private final OkHttpClient client;
        private final GlideUrl url;
        private DataCallback<? super InputStream> callback;
        /**
         * volatile because cancel can run on a different thread from loadData and reads the field
         * without locking.
         */
        private volatile Call call;
        private ResponseBody body;

        Fetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            // Copies each header carried by the GlideUrl onto the OkHttp request.
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // Set before enqueue, because the OkHttp callbacks may fire at once on another thread
            // and read it.
            this.callback = callback;
            call = client.newCall(builder.build());
            // enqueue returns immediately, and the outcome arrives later in onResponse or
            // onFailure on an OkHttp thread.
            call.enqueue(this);
        }

        @Override
        public void onFailure(Call call, IOException e) {
            callback.onLoadFailed(e);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // Kept in a field so cleanup can close it after Glide has finished reading the stream.
            body = response.body();
            if (response.isSuccessful()) {
                // The stream is handed over still open and stays readable until cleanup closes the
                // body.
                callback.onDataReady(body.byteStream());
            } else {
                // A non-2xx response, such as 404, becomes an HttpException carrying the status
                // message and code.
                callback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            if (body != null) {
                body.close();
            }
            // Cleared so the fetcher no longer references Glide's callback once the load is over.
            callback = null;
        }

        @Override
        public void cancel() {
            // call is still null if cancel arrives before loadData.
            if (call != null) {
                call.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the bytes came over the network, which Glide uses in its
            // disk-cache decisions.
            return DataSource.REMOTE;
        }
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        /**
         * Nothing to release, because the OkHttpClient belongs to whoever passed it in.
         */
        @Override
        public void teardown() {
        }
    }
}
