/*
 * Posts system notifications through one shared NotificationManager. Each show call first creates
 * the channel on Android 8.0 and later, then builds the notification with title, text, default
 * sound and vibration and auto-cancel, and posts it under an id and an optional tag. A given
 * intent becomes the tap action. Settings for earlier versions go on the builder, later ones on
 * the channel.
 */
package com.gartador.doctor.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.gartador.doctor.R;

/**
 * description：通知工具
 */
public class NotificationHelper {

    private static NotificationHelper instance;
    private Context context;

    private NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Lazy singleton with a double check. Only the context from the first call is kept; later
     * calls reuse it whatever context they pass.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 默认标签的通知
     *
     * @param channelId 渠道ID
     * @param title     通知标题
     * @param content   通知内容
     */
    public void showNotification(Intent intent, int notificationId, String channelId, String channelName, String title, String content, boolean scroll) {
        // Passes an empty tag, which the check below routes to the untagged notify.
        showNotification(intent, notificationId, "", channelId, channelName, title, content, scroll);
    }

    /**
     * @param notificationTag 通知标签
     * @param channelId       渠道ID
     * @param title           通知标题
     * @param content         通知内容
     */
    public void showNotification(Intent intent, int notificationId, String notificationTag, String channelId,
                                 String channelName, String title, String content, boolean scroll) {
        // Runs before every post, so the channel named by the builder exists when notify is
        // called.
        createChannel(notificationManager, channelId, channelName);
        Notification notification = buildNotification(intent, notificationId, channelId, title, content, scroll).build();
        // A tag and an id together identify the notification. The same id under two tags gives two
        // entries, and reposting the same pair replaces the earlier one.
        if (notificationTag != null && !"".equals(notificationTag)) {
            notificationManager.notify(notificationTag, notificationId, notification);
        } else {
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * 构造通知
     */
    private NotificationCompat.Builder buildNotification(Intent intent, int notificationId, String channelId, String title, String content, boolean scroll) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setContentTitle(title)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.logo)
                .setAutoCancel(true);
        // Below 8.0 there is no channel, so visibility and vibration are set on each notification.
        // The pattern is in milliseconds: wait 100, vibrate 200, pause 300, vibrate 400.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setVibrate(new long[]{100, 200, 300, 400});
        }

        // LED on for 300 ms and off for 0 ms.
        builder.setLights(Color.YELLOW, 300, 0);
        // The scroll flag adds the content as ticker text and raises priority to the maximum.
        if (scroll) {
            builder.setTicker(content).setPriority(Notification.PRIORITY_MAX);
        }
        if (intent != null) {
            // notificationId doubles as the request code, so each id gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes its extras when the same id is reused.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder;
    }

    /**
     * 生成通知渠道（8.0）
     */
    private void createChannel(NotificationManager notificationManager, String id, String name) {
        // Channels exist only from 8.0, where importance, lights, vibration and lock screen
        // visibility are set here rather than on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400});
            if (channel.canBypassDnd()) {
                //可否绕过，免打扰模式
                channel.setBypassDnd(true);
            }
            if (channel.canShowBadge()) {
                //桌面launcher消息角标
                channel.setShowBadge(true);
            }
            //锁屏界面显示通知但隐藏详细内容
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
