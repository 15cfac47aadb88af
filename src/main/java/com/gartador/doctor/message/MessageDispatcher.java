/*
 * Sends in-app messages as local broadcasts. One shared instance copies a Message's type, content
 * and flag into Intent extras under the given action. Only receivers registered with
 * LocalBroadcastManager in this process receive them.
 */
package com.gartador.doctor.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * description：数据分发(应用内广播)
 */
public class MessageDispatcher {

    /**
     * 广播 action
     */
    public static final String CHANNEL = "com.gartador.doctor.message";

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final MessageDispatcher instance = new MessageDispatcher();

    public static MessageDispatcher getInstance() {
        return instance;
    }

    /**
     * 以应用内广播发出，extra 为 type、content、flag
     */
    public void send(Context context, String channel, Message message) {
        // channel becomes the action, so receivers must filter on the same string, such as
        // CHANNEL.
        Intent intent = new Intent(channel);
        intent.putExtra("type", message.type);
        intent.putExtra("content", message.content);
        intent.putExtra("flag", message.flag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static class Message {
        public int type;
        public String content;
        public boolean flag;
    }
}
