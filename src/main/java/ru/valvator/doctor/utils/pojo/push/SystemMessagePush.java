/*
 * Turns a system-message push into a notification whose full text can be expanded. The constructor
 * copies message and request_id from the Bundle. execute builds the notification with the request
 * id as extra data, swaps in a big-text style holding the message, and posts it.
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

public class SystemMessagePush extends PushNotification {

    public final String message;
    public final String request_id;

    public SystemMessagePush(Bundle bundle) {
        super(bundle);
        message = bundle.getString("message");
        request_id = bundle.getString("request_id");
    }

    @Override
    public void execute(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("extra_request_id", request_id);
        NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, data, message, 7);
        // BigTextStyle shows the whole message when the notification is expanded rather than one
        // truncated line. setStyle replaces any style the builder already carried.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parsed request id is the notification id, so a repeated id replaces the earlier
        // notification. A null or non-numeric request_id throws NumberFormatException.
        nm.notify(Integer.parseInt(request_id), builder.build());
    }
}
