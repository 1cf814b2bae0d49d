/*
 * Posts a refund notification built from a push Bundle. execute passes null instead of an extras
 * map to AgeFormatter.buildNotification, so request_id serves only as the notification id.
 */
package ru.valvator.doctor.utils.pojo.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import app.util.AgeFormatter;

import app.push.PushNotification;

public class MoneyRefundPush extends PushNotification {

    public final String message;
    public final String request_id;

    public MoneyRefundPush(Bundle bundle) {
        super(bundle);
        message = bundle.getString("message");
        request_id = bundle.getString("request_id");
    }

    @Override
    public void execute(Context context) {
        NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, null, message, 6);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing or non-numeric request_id throws NumberFormatException here. A repeated id
        // replaces the notification posted earlier under it.
        nm.notify(Integer.parseInt(request_id), builder.build());
    }

}
