/*
 * Relays incoming call requests as broadcasts and decides how to surface them. sendIncomingCall
 * packs the conversation, request, message and a processing flag into a broadcast carrying a fixed
 * app id. onReceive treats a matching app id with processing requested as a call. A conversation
 * not yet in the stored "conversations" set opens StartActivity, while a known one only posts a
 * notification. Any other broadcast just adds its conversation id to that set, so later calls for
 * it become notifications.
 */
package app.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import app.util.AgeFormatter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ru.valvator.doctor.ui.start.StartActivity;

/**
 * Приёмник входящих запросов звонков
 */
public class IncomingCallReceiver extends BroadcastReceiver {
    /**
     * The app id is fixed to the value onReceive checks, so broadcasts sent from here pass that
     * check whenever makeCallProcessing is true.
     */
    public static void sendIncomingCall(Context context, String conversationId, String requestId, boolean makeCallProcessing, String message) {
        Intent intent = new Intent("ru.valvator.doctor.incoming_call");
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("app_id", "ru.valvator.meltetra");
        intent.putExtra("make_call_processing", makeCallProcessing);
        intent.putExtra("message", message);
        intent.putExtra("request_id", requestId);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String conversationId = intent.getStringExtra("conversation_id");
        String appId = intent.getStringExtra("app_id");
        String message = intent.getStringExtra("message");
        String requestId = intent.getStringExtra("request_id");
        boolean makeCallProcessing = intent.getBooleanExtra("make_call_processing", false);

        // equals is called on the literal, so a missing app_id yields false instead of throwing
        // and takes the else branch.
        if ("ru.valvator.meltetra".equals(appId) && makeCallProcessing) {
            final SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            // The set is only read here; the empty default means no conversations have been
            // recorded yet.
            final Set<String> conversations = preferences.getStringSet("conversations", new HashSet<>());
            if (!conversations.contains(conversationId)) {
                Intent startActivityIntent = new Intent(context, StartActivity.class);
                startActivityIntent.putExtra("extra_launch_mode", 1);
                startActivityIntent.putExtra("extra_conversation_id", conversationId);
                // NEW_TASK is required because a receiver's context is not an Activity.
                startActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startActivityIntent);
            } else {
                Map<String, String> data = new HashMap<>();
                data.put("extra_conversation_id", conversationId);

                NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, data, message, 1);


                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                //noinspection ConstantConditions
                notificationManager.notify(Integer.parseInt(requestId), builder.build());
            }
        } else {
            SharedPreferences preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // the returned set must not be modified in place, or the change is not saved
            Set<String> conversations = new HashSet<>(preferences.getStringSet("conversations", new HashSet<>()));
            // Adding an id that is already present changes nothing; apply writes the set
            // asynchronously.
            conversations.add(conversationId);
            editor.putStringSet("conversations", conversations);
            editor.apply();
        }
    }
}
