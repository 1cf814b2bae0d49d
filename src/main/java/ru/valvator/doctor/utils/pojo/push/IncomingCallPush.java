/*
 * Handles an incoming-call push without posting a notification itself. The constructor reads
 * conversation_id, request_id and message from the Bundle. execute hands all three, plus a true
 * flag, to IncomingCallReceiver.sendIncomingCall.
 */
package ru.valvator.doctor.utils.pojo.push;

import android.content.Context;
import android.os.Bundle;

import app.receiver.IncomingCallReceiver;
import app.push.PushNotification;

public class IncomingCallPush extends PushNotification {

    public final String conversation_id;
    public final String requestId;
    public final String message;

    /**
     * Bundle.getString returns null for an absent key, so any of these fields may be null when
     * passed on.
     */
    public IncomingCallPush(Bundle bundle) {
        super(bundle);
        conversation_id = bundle.getString("conversation_id");
        requestId = bundle.getString("request_id");
        message = bundle.getString("message");
    }

    @Override
    public void execute(Context context) {
        IncomingCallReceiver.sendIncomingCall(context, conversation_id, requestId, true, message);
    }
}
