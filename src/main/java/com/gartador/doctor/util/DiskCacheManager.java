/*
 * Manages Glide's image caches. It clears the disk and memory caches on the threads Glide
 * requires, deletes the image cache folder under the external cache directory, and reports the
 * size of the image cache folder under the internal cache directory as readable text. One lazily
 * created instance is shared through getInstance.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.gartador.doctor.DoctorApplication;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存图片
 */

public class DiskCacheManager {

    private static DiskCacheManager instance;

    public static DiskCacheManager getInstance() {
        if (instance == null) {
            instance = new DiskCacheManager();
        }
        return instance;
    }


    /**
     * 清除磁盘缓存
     */
    public void clearDiskCache(final Context context) {
        // Glide's disk cache clearing must not run on the main thread. On the main thread the work
        // is handed to a new thread, which uses the application instance rather than the passed
        // context.
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) { //如果是主线程，使用子线程处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(DoctorApplication.getInstance()).clearDiskCache();
                    }
                }).start();
            } else {
                Glide.get(context).clearDiskCache();//如果是子线程则直接在子线程中处理
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除内存缓存
     */
    public void clearMemoryCache(Context context) {
        try {
            // Glide's memory clearing must run on the main thread; called from any other thread,
            // this does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) { //只能在主线程执行
                Glide.get(context).clearMemory();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除磁盘缓存、清除内存缓存
     */
    public void clearAllCaches(Context context) {
        clearDiskCache(context);
        clearMemoryCache(context);
        // Deletes every file and empty folder inside the folder, and the folder itself, since
        // child true lets the top folder be removed once it is empty.
        deleteRecursively(context.getExternalCacheDir() + "/image_manager_disk_cache", true);

    }

    /**
     * 获取缓存的大小
     */
    public String getCacheSize(Context context) {
        String result = "";
        try {
            // Any failure leaves the result as an empty string.
            File cacheSize = new File(context.getCacheDir() + "/image_manager_disk_cache");
            result = formatSize((double) getFileSize(cacheSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sums file lengths under f recursively. If listing fails, for example when f is not a
     * directory and listFiles returns null, the exception is caught and the size counted so far,
     * possibly 0, is returned.
     */
    private long getFileSize(File f) {
        long size = 0;
        try {
            File flist[] = f.listFiles();
            for (File file : flist) {
                if (file.isDirectory()) {
                    size = size + getFileSize(file);
                } else {
                    size = size + file.length();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;

    }

    /**
     * 递归的方式删除文件，并遍历
     */
    private void deleteRecursively(String path, boolean child) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File fileName : files) {
                    deleteRecursively(fileName.getAbsolutePath(), true);
                }
            }
            // Children are deleted first so that a directory is empty when this check reaches it.
            // A directory that still holds an undeletable entry is kept.
            if (child) {
                if (!file.isDirectory()) {
                    file.delete();
                } else {
                    if (file.listFiles().length == 0) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the largest unit whose value is at least 1 and rounds to two decimals, half up. For
     * example, 1536 bytes become 1.50KB, while 512 bytes stay unrounded as 512.0Byte.
     */
    private static String formatSize(double size) {
        double kiloByte = size / 1024.0;
        if (kiloByte < 1.0) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024.0;
        if (megaByte < 1.0) {
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                    + "KB";
        }
        double gigaByte = megaByte / 1024.0;
        if (gigaByte < 1.0) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString()
                    + "MB";
        }
        double teraBytes = gigaByte / 1024.0;
        if (teraBytes < 1.0) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString()
                    + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }
}
