/*
 * Receives Firebase data messages, copies their string key-value payload into a Bundle, and picks
 * a push class from the "type" value. The chosen object then shows or handles the push through its
 * execute method. Pushes with an unknown or missing type are ignored. A new registration token is
 * saved to private preferences and then reported to the backend through ApiRequests.
 */
package ru.valvator.doctor.service.firebase;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.data.ApiRequests;
import app.chat.call.BaseActivity;
import app.push.MessageNotification;
import app.push.PushNotification;
import app.util.text.ViewUtils;

import ru.valvator.doctor.utils.pojo.push.ConclusionPush;
import ru.valvator.doctor.utils.pojo.push.IncomingCallPush;
import ru.valvator.doctor.utils.pojo.push.MissingCallPush;
import ru.valvator.doctor.utils.pojo.push.MoneyRefundPush;
import ru.valvator.doctor.utils.pojo.push.RequestCancelledPush;
import ru.valvator.doctor.utils.pojo.push.SendMessagePush;
import ru.valvator.doctor.utils.pojo.push.SystemMessagePush;

/**
 * Сервис для приема push-уведомлений от бэкенда
 */
public class DoctorFcmListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        final Map<String, String> data = remoteMessage.getData();

        ViewUtils.newBuilder("received message type = ").append(remoteMessage.getMessageType()).append(" id = ")
                .append(remoteMessage.getMessageId()).toString();
        for (Object key : data.keySet()) {
            ViewUtils.newBuilder("key = ").append(key.toString()).append(" ; value = ").append(data.get(key).toString()).toString();
        }

        // Each push class is built from a Bundle, so every payload entry is copied in as a string
        // under its original key.
        Bundle bundle = new Bundle();
        for (Object entryObj : data.entrySet()) {
            try {
                Map.Entry<String, String> entry = (Map.Entry<String, String>)entryObj;
                bundle.putString(entry.getKey(), entry.getValue());
            }
            catch (ClassCastException ignored) {
                // записи не со строками пропускаем
            }
        }

        // The type value selects exactly one push class; for example "push_refund" builds a
        // MoneyRefundPush from the same Bundle. A missing key or any type not listed leaves
        // pushPayload null, so the message is dropped silently.
        String messageType = bundle.getString("type");
        PushNotification pushPayload = null;
        if (messageType != null) {
            switch (messageType) {
                case "push_refund":
                    pushPayload = new MoneyRefundPush(bundle);
                    break;
                case "service_missed_call":
                    pushPayload = new MissingCallPush(bundle);
                    break;
                case "push_request_cancel":
                    pushPayload = new RequestCancelledPush(bundle);
                    break;
                case "push_incoming_doctor_call":
                    pushPayload = new IncomingCallPush(bundle);
                    break;
                case "service_add_conclusion":
                    pushPayload = new ConclusionPush(bundle);
                    break;
                case "push_send_message":
                    pushPayload = new SendMessagePush(bundle);
                    break;
                case "push_send_message_system":
                    pushPayload = new SystemMessagePush(bundle);
                    break;
                case "push_ask_after_request_finish":
                    pushPayload = new MessageNotification(bundle);
                    break;
            }
        }

        // While BaseActivity.isInForeground() is true, every push except the request-finish
        // question is skipped here; otherwise every recognised type runs.
        if (pushPayload != null) {
            // The string compared here is the same one matched in the switch, so it only works
            // while MessageNotification.getType() returns that exact value.
            if (!BaseActivity.isInForeground() || pushPayload.getType().equals("push_ask_after_request_finish")) {
                pushPayload.execute(this);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The token is written under "gcm_token" in the "user_preferences" file before the device
        // is registered; apply() updates the in-memory preferences at once and writes to disk in
        // the background.
        SharedPreferences sharedPreferences = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("gcm_token", s);
        editor.apply();

        ApiRequests validateRequest = new ApiRequests(this);
        validateRequest.registerPushDevice();
    }
}
