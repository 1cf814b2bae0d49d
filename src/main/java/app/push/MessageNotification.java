/*
 * Shows a push about a message on a request as an expandable notification. The constructor reads
 * message, request_id and doctor_id from the push extras; execute packs them into the data map for
 * AgeFormatter.buildNotification and shows the result with the full message text.
 */
package app.push;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import app.util.AgeFormatter;

import java.util.HashMap;
import java.util.Map;

public class MessageNotification extends PushNotification {

    public final String message;
    public final String requestId;
    public final String doctorId;

    public MessageNotification(Bundle extras) {
        super(extras);
        message = extras.getString("message");
        requestId = extras.getString("request_id");
        doctorId = extras.getString("doctor_id");
    }

    @Override
    public void execute(Context context) {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("extra_request_id", requestId);
        mapData.put("extra_doctor_id", doctorId);
        mapData.put("extra_question", message);

        NotificationCompat.Builder builder = AgeFormatter.buildNotification(context, mapData, message, 8);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from request_id, so a newer push for the same request replaces the shown
        // one; a non-numeric id throws NumberFormatException.
        mNotificationManager.notify(Integer.parseInt(requestId), builder.build());
    }
}
