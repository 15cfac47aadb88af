/*
 * Checks a server for a newer app version, downloads the package through the system
 * DownloadManager, and starts the package installer. One shared instance holds the bound Activity,
 * the dialogs and the download id. checkUpdate binds an Activity, registers the completion
 * receiver and requests version info; the update dialog's listener then calls startDownload.
 * Progress reaches the app through a Handler that polls every 500 ms and through a broadcast when
 * the download completes; both go to queryDownloadStatus, which updates the dialog, keeps the
 * running id in shared preferences, and installs the package on success. release must get the same
 * Activity to unregister the receiver and stop polling.
 */
package com.gartador.doctor.util;

import aio.yftx.library.http.HttpResult;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.gartador.doctor.AppPaths;
import com.gartador.doctor.R;
import com.gartador.doctor.app.account.LoginActivity;
import com.gartador.doctor.app.dialog.CustomDialog;
import com.gartador.doctor.app.dialog.UpdateDialog;
import com.gartador.doctor.entity.VersionInfo;
import com.gartador.doctor.http.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscriber;

/**
 * 描述：下载模块
 */
public class UpdateManager {

    public DownloadProgressDialog progressDialog = null;// 下载进度条
    public UpdateDialog updateDialog;
    private Activity activity;
    private long downloadId;// DownloadManager系统返回的这个下载任务的的唯一ID
    private DownloadManager downloadManager;
    private String downloadPath = AppPaths.cacheDir;// 下载后的存储路径(apk的路径)
    /**
     * Set to true while a poll sees the download running, and to false after success or failure;
     * while it is true, checkUpdate only reopens the progress dialog.
     */
    private AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * A single Runnable instance, so removeCallbacks can cancel the whole polling loop.
     */
    private final ProgressPoller progressPoller = new ProgressPoller();
    public static UpdateManager instance = null;
    private CustomDialog permissionDialog;

    public static UpdateManager getInstance() {
        if (instance == null)
            instance = new UpdateManager();
        return instance;
    }

    /**
     * 取消资源引用
     */
    public void release(Activity ac) {
        // Any other Activity is ignored, so a screen that never bound the manager cannot
        // unregister the receiver held by another screen.
        if (ac == activity) {
            progressDialog = null;
            updateDialog = null;
            activity.unregisterReceiver(downloadReceiver);
            activity = null;
            stopProgressPolling();
        }
    }

    //检查更新及下载
    public void checkUpdate(final Activity activity, final boolean isShowToast, final UpdateCallback callback) {

        // Both dialogs are rebuilt on every call against the given Activity, even when a download
        // is already running.
        updateDialog = new UpdateDialog(activity);
        progressDialog = new DownloadProgressDialog(activity, R.style.custom_dialog);

        if (downloading.get()) {
            progressDialog.show();
            return;
        }
        // Moves the receiver from the previous Activity, so it stays registered only on the
        // current one.
        if (this.activity != null)
            this.activity.unregisterReceiver(downloadReceiver);

        this.activity = activity;
        this.activity.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            // callback.onFinish is called on error, when no upgrade is offered and on a
            // non-success code, but not when the update dialog is shown.
            ApiRequest.checkNewVersion(new Subscriber<HttpResult<VersionInfo>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFinish();
                }

                @Override
                public void onNext(HttpResult<VersionInfo> httpResult) {
                    // "000" is the success code; any other code shows the server's errorMessage as
                    // a toast.
                    if (httpResult.code.equals("000")) {
                        final VersionInfo versionInfo = httpResult.data;
                        int isUpgrade = versionInfo.getIsUpgrade();
                        final int enforceFlag = versionInfo.getEnforceFlag();

                        // isUpgrade 1 means a newer version is offered; enforceFlag is passed to
                        // the dialog so it can require the update.
                        if (isUpgrade == 1) {
                            final String url = httpResult.data.getUrl();
                            //弹出dialog供用户选择是否更新
                            updateDialog.show();
                            updateDialog.setForceUpdate(enforceFlag);
                            updateDialog.setUpdateInfo(versionInfo.getUpdateContent());
                            updateDialog.setListener(new UpdateDialog.UpdateListener() {
                                @Override
                                public void onUpdate() {//立即升级按钮的监听事件
                                    // 判断SDK版本
                                    if (ViewUtil.isMarshmallowOrLater()) {
                                        //判断存储权限
                                        boolean perssion = ActivityCompat.checkSelfPermission(activity,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                                        // On Marshmallow or later, without storage permission the
                                        // download does not start; the update dialog stays open
                                        // and the user is offered this app's system settings page
                                        // to grant the permission.
                                        if (perssion) {
                                            permissionDialog = new CustomDialog(activity, "应用更新需要开启存储权限", new CustomDialog.ButtonClickListener() {
                                                @Override
                                                public void onButtonClick(Dialog dialog, boolean ifOK) {
                                                    if (ifOK) {
                                                        permissionDialog.dismiss();
                                                        Intent localIntent = new Intent();
                                                        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                        // The "package:" URI opens the details page for this
                                                        // app only.
                                                        localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                                                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                                        localIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                                        UpdateManager.this.activity.startActivity(localIntent);
                                                    }
                                                }
                                            }).setTitle("提示").setCancelText("取消").setSubmitText("去开启");
                                            permissionDialog.show();
                                        } else {
                                            updateDialog.dismiss();
                                            // The file name comes from the server's version name
                                            // (version 2.1 gives doctorV2.1.apk); startDownload
                                            // checks that it stays inside the cache directory.
                                            String downloadName = "doctorV" + versionInfo.getVersionName() + ".apk";
                                            startDownload(url, downloadName);
                                        }
                                    } else {
                                        updateDialog.dismiss();
                                        String downloadName = "doctorV" + versionInfo.getVersionName() + ".apk";
                                        startDownload(url, downloadName);
                                    }
                                }
                            });
                        } else {//未开启更新
                            if (isShowToast)
                                ToastUtil.showLongToast("现在已经是最新版本了");
                            if (callback != null)
                                callback.onFinish();
                        }
                    } else {
                        ToastUtil.showLongToast(httpResult.errorMessage);
                        if (callback != null)
                            callback.onFinish();
                    }
                }
            });
        }


    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() { // 监听通知下载状态的广播接收者
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 when the extra is absent; completions of other downloads are ignored.
            long doneId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (doneId == downloadId) {
                queryDownloadStatus();
            }
        }
    };

    /**
     * Created without a Looper, so it runs on the looper of the thread that constructs the
     * manager.
     */
    private final Handler progressHandler = new Handler() {//下载中，更新进度条
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001://下载进度
                    if (progressDialog != null) {
                        // Float division then truncation: 2,500,000 of 10,000,000 bytes gives 25;
                        // integer division would give 0 until the download is complete.
                        float percentage = (msg.arg1 / (float) msg.arg2) * 100.0f;
                        int intPercent = (int) percentage;
                        progressDialog.updateProgress(intPercent);
                    }
                    break;
            }
        }
    };

    private class ProgressPoller implements Runnable {
        @Override
        public void run() {
            // Reposts itself before querying, so polling repeats every 500 ms until
            // stopProgressPolling removes it.
            progressHandler.postDelayed(progressPoller, 500);
            queryDownloadStatus();
        }
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // Only the first row for the current id is read; pending and paused states match no case
        // and change nothing.
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_RUNNING:
                    // Saved on each running poll, so a later startDownload can resume polling the
                    // same job instead of enqueueing a new one.
                    SharedPrefsUtils.putSharedValue(activity, "download_id", downloadId);
                    int downloadBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int downloadTotalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    Message msg = Message.obtain();
                    // The total is not positive until the size is known, so no progress message is
                    // sent before then.
                    if (downloadTotalBytes > 0) {
                        msg.what = 1001;
                        msg.arg1 = downloadBytes;
                        msg.arg2 = downloadTotalBytes;
                        progressHandler.sendMessage(msg);
                    }
                    c.close();
                    downloading.set(true);
                    break;
                case DownloadManager.STATUS_SUCCESSFUL://下载成功
                    // Success clears the saved id, passes the file URI to installApk, and resets
                    // downloadId to 0 so startProgressPolling will not restart.
                    stopProgressPolling();
                    progressDialog.dismiss();
                    SharedPrefsUtils.removeSharedValue(activity, "download_id");
                    Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadId);
                    downloadPath = downloadFileUri.getPath();//apk存储的本地路径
                    installApk(downloadFileUri);
                    downloadId = 0;
                    c.close();
                    downloading.set(false);
                    break;
                case DownloadManager.STATUS_FAILED://下载失败
                    // Failure stops polling and clears the saved id, so the next startDownload
                    // enqueues a fresh request.
                    stopProgressPolling();
                    progressDialog.dismiss();
                    SharedPrefsUtils.removeSharedValue(activity, "download_id");
                    Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                    c.close();
                    downloading.set(false);
                    break;
            }
        }
        c.close();
    }

    private void startProgressPolling() {
        if (downloadId != 0) {
            // Removing before posting keeps at most one poll loop queued when this is called
            // twice.
            progressHandler.removeCallbacks(progressPoller);
            progressHandler.post(progressPoller);
        }
    }

    private void stopProgressPolling() {
        progressHandler.removeCallbacks(progressPoller);
    }

    private void startDownload(String urlStr, String downloadName) {
        File destFile = new File(AppPaths.cacheDir, downloadName);
        // The canonical check keeps a version name with path parts such as ../ from placing the
        // file outside the cache directory.
        if (!isInsideDir(destFile, new File(AppPaths.cacheDir))) {
            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.show();
        // Login is disabled on the login screen during the download and enabled again in
        // installApk.
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).setLoginEnabled(false);
        }
        // A saved id from an earlier run is dropped if DownloadManager no longer has that job;
        // otherwise polling resumes on it and nothing new is enqueued.
        downloadId = (Long) SharedPrefsUtils.getSharedValue(activity, "download_id", 0L);
        if (downloadManager == null) {
            downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        if (downloadId != 0 && !downloadExists(downloadId)) {
            SharedPrefsUtils.removeSharedValue(activity, "download_id");
            downloadId = 0;
        }
        if (downloadId != 0) {
            startProgressPolling();
        } else {
            // 创建下载请求
            DownloadManager.Request down = new DownloadManager.Request(Uri.parse(urlStr));
            // No download while roaming and no notification; progress is shown only by the app's
            // own dialog.
            down.setAllowedOverRoaming(false);
            //不显示通知栏
            down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            down.setTitle("示例应用");
            down.setDescription("版本更新中...");
            down.setVisibleInDownloadsUi(true);
            down.setDestinationUri(Uri.fromFile(destFile));
            downloadPath = destFile.getAbsolutePath();
            //启动下载
            if (downloadManager != null) {
                // If downloadManager is null, downloadId stays 0 and startProgressPolling does
                // nothing.
                downloadId = downloadManager.enqueue(down);
            }
            startProgressPolling();
        }
    }

    private static boolean isInsideDir(File file, File dir) {
        try {
            // Canonical paths resolve .. and symbolic links; adding the separator keeps a sibling
            // such as /data/cache2 from matching /data/cache, and any IOException counts as
            // outside.
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True when a row exists for the id, whatever its status.
     */
    private boolean downloadExists(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null unless the job is marked successful and has a local URI; only the pre-Nougat
     * install path uses it.
     */
    private File getDownloadedFile() {
        File apkFile = null;
        if (downloadId != 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String downloadFileLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    if (!TextUtils.isEmpty(downloadFileLocalUri)) {
                        apkFile = new File(Uri.parse(downloadFileLocalUri).getPath());
                    }
                }
                cursor.close();
            }
        }
        return apkFile;
    }

    private void installApk(Uri downloadFileUri) {
        // Does nothing once release has cleared the activity.
        if (activity == null) {
            return;
        }
        if (downloadFileUri == null) {
            return;
        }
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).setLoginEnabled(true);
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // From Nougat on, the DownloadManager URI is passed with a read grant; earlier versions
        // use a file URI and a MIME type taken from the extension.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        } else {
            File apkFile = getDownloadedFile();
            String mimeType = getMimeType(apkFile);
            install.setDataAndType(Uri.fromFile(apkFile), mimeType);
        }
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(install);
    }

    private String getMimeType(File file) {
        String name = file.getName();
        // Takes the text after the last dot and lowercases it, so doctorV2.1.apk gives "apk"; a
        // name with no dot is used whole.
        String suffix = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
    }

    /**
     * Signals that the check ended without the update dialog being shown.
     */
    public interface UpdateCallback {
        public void onFinish();
    }

}
