/*
 * Once the socket event is parsed, process hands all its work to the dispatcher's handler. The
 * ringing check, the screen launch and the state change therefore run on that handler's thread,
 * not the caller's. The server data is wrapped in a Conversation before it is checked. The start
 * broadcast goes out for any event that has a result, whether or not a screen was opened.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.receiver.IncomingCallReceiver;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.ui.call.CallDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Conversation;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a doctor starting a call. As for a conversation found by polling, a call that is
 * still ringing opens the incoming-call screen when no call is running, and becomes the current
 * conversation.
 */
public class ConversationData extends BasicWssEvent implements Processor {
    /**
     * Listeners must filter on this exact action to hear that a call started.
     */
    public static final String INTENT_START_CONVERSATION = "ru.valvator.mobidoctor.meltetra.filter.ws.start_conversation";

    /**
     * Null when the event has no "result" key, and then run does nothing, not even the broadcast.
     */
    @Expose
    @SerializedName("result")
    public ConversationResult result;

    /**
     * The intent carries only the action and no extras, and it is delivered only within the app's
     * process.
     */
    private void sendStartConversationIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(INTENT_START_CONVERSATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void process(final Dispatcher dispatcher) {
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                if (result == null) return;
                Conversation conversation = new Conversation(result);
                // A session already present means a call is running, so a second ringing call
                // neither opens the screen nor replaces the current conversation.
                if ("initiated".equals(conversation.status)
                        && AppState.getInstance().consultState.session == null) {
                    CallDialogActivity.launch(dispatcher.context, conversation.requestId, conversation.doctorId);
                    IncomingCallReceiver.sendIncomingCall(dispatcher.context, conversation.conversationId,
                            conversation.requestId, false, null);
                    // Stored only in this branch, so a call that is not ringing, or that arrives
                    // during another call, leaves the current conversation unchanged.
                    AppState.getInstance().consultState.conversation = conversation;
                }
                // Also sent when the branch above was skipped, for example for a status other than
                // "initiated", so listeners hear of every call start that has a result.
                sendStartConversationIntent(dispatcher.context);
            }
        });
    }

    /**
     * The call as the server describes it; Conversation copies every field.
     */
    public static class ConversationResult {

        @Expose
        @SerializedName("conversation_id")
        public String conversationId;
        @Expose
        @SerializedName("doctor_id")
        public String doctorId;
        @Expose
        @SerializedName("doctor_professions")
        public String doctorProfessions;
        @Expose
        @SerializedName("first_name")
        public String firstName;
        @Expose
        @SerializedName("last_name")
        public String lastName;
        @Expose
        @SerializedName("middle_name")
        public String middleName;
        @Expose
        @SerializedName("has_avatar")
        public String hasAvatar;
        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;
        @Expose
        @SerializedName("request_id")
        public String requestId;
        @Expose
        @SerializedName("request_type")
        public String requestType;
        @Expose
        @SerializedName("session")
        public String session;
        /**
         * "initiated" while the call is ringing.
         */
        @Expose
        @SerializedName("status")
        public String status;
        @Expose
        @SerializedName("timestamp")
        public String timestamp;
        /**
         * "opentok", "voximplant" or "sip".
         */
        @Expose
        @SerializedName("transport_type")
        public String transportType;
        /**
         * Boxed, so a missing key leaves it null instead of reading as 0.
         */
        @Expose
        @SerializedName("unix_timestamp")
        public Integer unixTimestamp;
        @Expose
        @SerializedName("user_id")
        public String userId;
        @Expose
        @SerializedName("user_name")
        public String userName;

    }
}
