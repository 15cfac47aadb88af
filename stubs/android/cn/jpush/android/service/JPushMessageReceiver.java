// Stand-in for the JPush client JPushMessageReceiver: a delivered Intent (extras "title", "message", "extra") becomes a CustomMessage for onMessage.
package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CustomMessage message = new CustomMessage();
        message.title = intent.getStringExtra("title");
        message.message = intent.getStringExtra("message");
        message.extra = intent.getStringExtra("extra");
        onMessage(context, message);
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    /**
     * onReceive never calls this or any callback below; the JPush SDK calls them for
     * notifications, tag and alias results, registration and connection.
     */
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    /** null: the default notification style */
    public Notification getNotification(Context context, NotificationMessage notificationMessage) {
        return null;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }
}
