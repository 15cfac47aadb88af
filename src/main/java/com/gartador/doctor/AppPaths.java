/*
 * Holds the API base URL and the app's storage directory paths as static fields. The directory
 * fields stay null until the application calls init at startup, which creates each directory and
 * stores its absolute path.
 */
package com.gartador.doctor;

import android.content.Context;

import com.gartador.doctor.http.ApiService;

import java.io.File;

/**
 * 接口地址与本地目录
 */
public final class AppPaths {

    /**
     * 接口根地址(以"/"结尾)；JVM 属性 api.base.url 可替换默认的 ApiService.BASE_URL
     */
    public static String apiBaseUrl = System.getProperty("api.base.url", ApiService.BASE_URL);

    // 以下目录在应用启动时由 init 设定，都在应用自己的存储内
    public static String externalDir;
    public static String cacheDir;
    public static String imageDir;
    public static String IMAGE_DIR;
    public static String IMAGE_CACHE_DIR;

    private AppPaths() {
    }

    static void init(Context context) {
        // Both storage roots come from the app's external files and cache directories, and each
        // image folder sits under one of them.
        externalDir = mkdirs(context.getExternalFilesDir(null).getAbsolutePath());
        cacheDir = mkdirs(context.getExternalCacheDir().getAbsolutePath());
        // imageDir and IMAGE_DIR receive the same path.
        imageDir = IMAGE_DIR = mkdirs(externalDir + "/image");
        IMAGE_CACHE_DIR = mkdirs(cacheDir + "/image");
    }

    private static String mkdirs(String path) {
        new File(path).mkdirs();
        return path;
    }
}
