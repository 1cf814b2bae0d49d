/*
 * Turns a conclusion push payload into a system notification. The constructor copies request_id
 * and message out of the Bundle. execute delegates to sendNotification, which builds the
 * notification with AgeFormatter.buildNotification, passing the request id as extra data, and
 * posts it through NotificationManager.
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

public class ConclusionPush extends PushNotification {

    public final String request_id;
    public final String message;

    public ConclusionPush(Bundle bundle) {
        super(bundle);
        request_id = bundle.getString("request_id");
        message = bundle.getString("message");
    }

    private void sendNotification(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("extra_request_id", request_id);
        NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, data, message, 4);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parsed request id is the notification id, so a later notification posted with the
        // same id replaces this one. A missing or non-numeric request_id throws
        // NumberFormatException here, and nothing is shown.
        nm.notify(Integer.parseInt(request_id), builder.build());
    }

    @Override
    public void execute(Context context) {
        sendNotification(context);
    }
}
