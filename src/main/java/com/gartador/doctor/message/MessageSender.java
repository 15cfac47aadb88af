/*
 * Wraps a type and text in a dispatcher message, with flag set to true, and sends it on the
 * dispatcher's channel using the application instance.
 */
package com.gartador.doctor.message;

import com.gartador.doctor.DoctorApplication;

/**
 * description：数据发送方
 */
public class MessageSender {
    public static void sendMessage(int type, String content) {
        MessageDispatcher.Message message = new MessageDispatcher.Message();
        message.type = type;
        message.content = content;
        message.flag = true;
        MessageDispatcher.getInstance().send(DoctorApplication.getInstance(), MessageDispatcher.CHANNEL, message);
    }
}
