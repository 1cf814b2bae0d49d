/*
 * Turns a chat-message push into a system notification. The constructor copies request_id and
 * message from the Bundle. execute passes the request id as extra data to
 * AgeFormatter.buildNotification, with the message as text, and posts the result.
 */
package ru.valvator.doctor.utils.pojo.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.util.AgeFormatter;

import java.util.HashMap;
import java.util.Map;

import app.push.PushNotification;

public class SendMessagePush extends PushNotification {

    public final String request_id;
    public final String message;

    public SendMessagePush(Bundle bundle) {
        super(bundle);
        request_id = bundle.getString("request_id");
        message = bundle.getString("message");

    }

    @Override
    public void execute(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("extra_request_id", request_id);
        NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, data, message, 2);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parsed request id is the notification id, so a newer notification with the same id
        // replaces the shown one. A missing or non-numeric request_id throws
        // NumberFormatException.
        nm.notify(Integer.parseInt(request_id), builder.build());
    }
}
