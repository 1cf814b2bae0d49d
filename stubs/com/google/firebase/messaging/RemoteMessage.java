package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: one push message. It is built from the
 * extras of the delivering intent: every string extra is a data entry, except the message id
 * ("google.message_id"), the message type ("message_type") and the other "google." keys.
 */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final String messageId;
    private final String messageType;

    public RemoteMessage(Bundle bundle) {
        // Only "google.message_id" is read here, whereas Firebase falls back to "message_id" when
        // that key is absent.
        messageId = bundle.getString("google.message_id");
        messageType = bundle.getString("message_type");
        for (String key : bundle.keySet()) {
            if (key.startsWith("google.") || key.equals("message_type") || key.equals("from")
                    || key.equals("collapse_key")) continue;
            String value = bundle.getString(key);
            if (value != null) data.put(key, value);
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }
}
