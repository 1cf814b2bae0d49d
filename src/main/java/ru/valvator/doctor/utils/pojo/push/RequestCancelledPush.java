/*
 * Turns a request-cancelled push into a system notification. The constructor copies request_id,
 * doctor_id and message from the Bundle. execute puts both ids into the extras map, builds the
 * notification with AgeFormatter.buildNotification and posts it through NotificationManager.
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

public class RequestCancelledPush extends PushNotification {

    public final String request_id;
    public final String doctor_id;
    public final String message;

    public RequestCancelledPush(Bundle bundle) {
        super(bundle);
        request_id = bundle.getString("request_id");
        doctor_id = bundle.getString("doctor_id");
        message = bundle.getString("message");
    }

    @Override
    public void execute(Context context) {
        Map<String, String> data = new HashMap<>();
        data.put("extra_request_id", request_id);
        data.put("extra_doctor_id", doctor_id);
        NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, data, message, 5);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The parsed request id is the notification id, so another notification with the same id
        // replaces this one. A null or non-numeric request_id throws NumberFormatException before
        // anything is shown.
        nm.notify(Integer.parseInt(request_id), builder.build());
    }
}
