/*
 * Uploads images, compresses them, and downloads and installs APKs. uploadImage posts a multipart
 * form through OkHttp to a Callback. getuploadImage and uploadImageFun1 wrap that call in an
 * Observable that emits the raw reply text. VerificationUploadImage turns that text into its data
 * field, and getFileObservable compresses an image with Luban first, so a chain can run compress,
 * upload, then verify. downloadApk streams a GET response to a file while reporting progress, and
 * installApkUtls hands that file to the system package installer.
 */
package com.gartador.doctor.http;

import aio.yftx.library.progress.HandlerProgressListener;
import aio.yftx.library.progress.ProgressResponseBodies;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.gartador.doctor.DoctorApplication;
import com.gartador.doctor.AppPaths;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片上传 file转String
 */

public class ApiUpload {
    /**
     * Joined to AppPaths.apiBaseUrl by plain string concatenation, so that base must end with a
     * slash for the two parts to form a valid path.
     */
    private static final String URL = "image/upload";
    private static final String HEAD_IMG_URL = "doctor/patientInfo/uploadPortrait";
    /**
     * Set lazily by getInstance with an unsynchronized null check. Two racing threads may each
     * build an instance, which changes nothing because ApiUpload keeps no per-instance state.
     */
    public static ApiUpload apiUpload;

    public static ApiUpload getInstance() {
        if (apiUpload == null) {
            apiUpload = new ApiUpload();
        }
        return apiUpload;
    }

    /**
     * Sends the file as an application/octet-stream part named file, plus an imageType text field,
     * using a fresh OkHttpClient for every call. The file is read only when OkHttp writes the
     * body, so a missing path surfaces later through onFailure rather than as an exception here.
     * Both callbacks run on an OkHttp background thread, not the caller's thread.
     */
    public void uploadImage(String type, String path, Callback callback) {
        File file = new File(path);
        String fileName = file.getName();
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        //创建MultipartBody
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileBody)
                .addFormDataPart("imageType", type)
                .build();
        Request request = new Request.Builder()
                .url(AppPaths.apiBaseUrl + URL)
                .post(requestBody)
                .build();
        //创建OkHttpClient
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(callback);
    }


    /**
     * Adapts uploadImage for flatMap from a compressed File and always uses image type 0. Any HTTP
     * reply, including an error status, is emitted as its body text, because OkHttp reports only
     * transport failures through onFailure; VerificationUploadImage then decides whether the
     * upload succeeded.
     */
    public static Func1<File, Observable<String>> uploadImageFun1() {
        return new Func1<File, Observable<String>>() {
            @Override
            public Observable<String> call(final File file) {
                return Observable.create(new Observable.OnSubscribe<String>() {

                    @Override
                    public void call(final Subscriber<? super String> subscriber) {
                        ApiUpload.getInstance().uploadImage("0", file.getPath(), new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                subscriber.onError(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {

                                // string() reads the whole body into memory and closes it, so the
                                // body cannot be read a second time.
                                String Json = response.body().string();
                                subscriber.onNext(Json);
                                subscriber.onCompleted();

                            }
                        });
                    }
                });
            }
        };
    }
    /**
     * Same wrapper as uploadImageFun1, but it takes a path string instead of a File and sends the
     * image without compressing it.
     */
    public static Observable<String> getuploadImage(String file) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                ApiUpload.getInstance().uploadImage("0", file, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {

                        String Json = response.body().string();
                        subscriber.onNext(Json);
                        subscriber.onCompleted();

                    }
                });
            }
        });
    }

    /**
     * Parses the upload reply and emits its data field only when code is the string 000. For
     * example, a reply with code 000 and data abc yields abc, while code 001 ends in a
     * RuntimeException. A reply that lacks code or data, or is not JSON, ends with the
     * JSONException.
     */
    public static Func1<String, Observable<String>> VerificationUploadImage() {
        return new Func1<String, Observable<String>>() {
            @Override
            public Observable<String> call(final String s) {

                return Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("code").equals("000")) {
                                subscriber.onNext(jsonObject.getString("data"));
                                subscriber.onCompleted();
                            } else {
                                subscriber.onError(new RuntimeException("服务器异常"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(e);
                        }

                    }
                });
            }
        };
    }

    /**
     * Compresses the image at imgPath into AppPaths.IMAGE_CACHE_DIR with Luban and emits the
     * resulting File once, so the output can feed uploadImageFun1. Results arrive through the
     * listener, and compression errors pass straight to onError.
     */
    public static Observable<File> getFileObservable(final String imgPath) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(final Subscriber<? super File> subscriber) {
                Luban.with(DoctorApplication.getInstance())
                        .setTargetDir(AppPaths.IMAGE_CACHE_DIR)
                        .load(imgPath)
                        .ignoreBy(120)  // 图片大小小于120不压缩
                        .setCompressListener(new OnCompressListener() { //设置回调

                            @Override
                            public void onStart() {
                                subscriber.onStart();
                            }

                            @Override
                            public void onSuccess(File file) {
                                subscriber.onNext(file);
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onError(e);
                            }
                        }).launch();    //启动压缩
            }
        });

    }

    /**
     * Downloads url with 30-second connect, read and write timeouts and writes the body to
     * savePath, replacing any file already there. This method calls notifyDone only with false: on
     * a transport failure, on a non-2xx status, or on an IOException while writing.
     */
    public void downloadApk(String url, final HandlerProgressListener progressUIListener, final String savePath) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.connectTimeout(30, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String TAG = "TAG";
                Log.e(TAG, "=============onFailure===============:");
                progressUIListener.notifyDone(false);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String TAG = "TAG";
                Log.e(TAG, "=============onResponse===============");
                Log.e(TAG, "request headers:" + response.request().headers());
                Log.e(TAG, "response headers:" + response.headers());
                if (!response.isSuccessful()) {
                    response.close();
                    progressUIListener.notifyDone(false);
                    return;
                }
                ResponseBody body = response.body();
                // Wrapping the body lets the listener see bytes as readAll pulls them through,
                // which is what drives the progress updates.
                ResponseBody proBody = ProgressResponseBodies.wrap(body, progressUIListener);
                BufferedSource source = proBody.source();
                // 下载的文件
                File apk = new File(savePath);
                // savePath must include a parent directory, because getParentFile returns null for
                // a bare file name and the mkdirs call would then throw.
                apk.delete();
                // 创建文件
                final File parentFile = apk.getParentFile();
                parentFile.mkdirs();
                try {
                    apk.createNewFile();

                    BufferedSink sink = Okio.buffer(Okio.sink(apk));
                    source.readAll(sink);
                    sink.flush();
                } catch (IOException e) {
                    // A write or read that breaks off ends the download as failed.
                    e.printStackTrace();
                    progressUIListener.notifyDone(false);
                } finally {
                    source.close();
                }
            }
        });
    }

    public void installApk(final Context context, final String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath))
            return;
        installApkUtls(context, apkPath);
    }

    public static void installApkUtls(Context context, String apkFilePath) {
        if (context == null || TextUtils.isEmpty(apkFilePath)) {
            return;
        }
        File file = new File(apkFilePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileQiuri = FileProvider.getUriForFile(context, "com.gartador.doctor.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileQiuri, "application/vnd.android.package-archive");
        } else {
            Uri fileuri = Uri.fromFile(file);
            intent.setDataAndType(fileuri, "application/vnd.android.package-archive");
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
