/*
 * Checks whether the app may post notifications, through the support library's
 * NotificationManagerCompat, and opens the system screen where the user can change that setting.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 系统通知开关
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置页
     */
    public static void openNotificationSettings(Context context) {
        Intent intent;
        // From Android 8.0 the per-app notification page exists and is addressed by the
        // package-name extra. Earlier versions get the app's general details page, addressed by a
        // package: URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        // The caller's context starts the settings screen directly, and nothing is returned to
        // this app when the user comes back.
        context.startActivity(intent);
    }
}
