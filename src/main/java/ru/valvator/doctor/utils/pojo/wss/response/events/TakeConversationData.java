package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;

/**
 * Event for a conversation being taken; it clears the local conversation when another session took
 * it, and it records the event in the open chat.
 */
public class TakeConversationData implements Processor {
    public static final String INTENT_TAKE_CONVERSATION = "ru.valvator.mobidoctor.meltetra.filter.ws.take_conversation";
    public static final String INTENT_CONVERSATION_TAKEN_ELSEWHERE = "ru.valvator.mobidoctor.meltetra.filter.ws.conversation_taken_elsewhere";


    @SerializedName("event_originator_id")
    @Expose
    public String eventOriginatorId;
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    @SerializedName("result")
    @Expose
    public TakeConversationResult result;
    @SerializedName("arguments")
    @Expose
    public TakeConversationArguments arguments;

    private void sendTakeCallIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(INTENT_TAKE_CONVERSATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void sendConversationTakenElsewhereIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(INTENT_CONVERSATION_TAKEN_ELSEWHERE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void process(final Dispatcher dispatcher) {
        // Conversation was taken by another session
        if (!arguments.guid.equals(LocaleDates.sessionHash)) {
            AppState.getInstance().consultState.conversation = null;
            sendConversationTakenElsewhereIntent(dispatcher.context);
        }

        // The chat item is added for every take event, including one taken by this session, as
        // long as its request is the one currently open.
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                final String pendingRequestId = AppState.getInstance().consultState.requestId;
                if (pendingRequestId != null && pendingRequestId.equals(result.requestId)) {
                    AppState.getInstance().consultState.addMessage(new ChatItem(TakeConversationData.this));
                }
            }
        });
    }

    /**
     * These are inner classes, not static ones, so every instance holds a reference to its
     * enclosing event.
     */
    public class TakeConversationArguments {
        @SerializedName("conversation_id")
        @Expose
        public String conversationId;

        @SerializedName("guid")
        @Expose
        public String guid;
    }

    public class TakeConversationResult {

        @SerializedName("doctor_id")
        @Expose
        public String doctorId;
        @SerializedName("sip")
        @Expose
        public Boolean sip;
        /**
         * The token and session arrive in plain fields of this object and stay in memory for as
         * long as the event exists.
         */
        @SerializedName("api_key")
        @Expose
        public String apiKey;
        @SerializedName("conversation_id")
        @Expose
        public String conversationId;
        @SerializedName("token")
        @Expose
        public String token;
        @SerializedName("session")
        @Expose
        public String session;
        @SerializedName("user_id")
        @Expose
        public String userId;
        @SerializedName("first_name")
        @Expose
        public String firstName;
        @SerializedName("last_name")
        @Expose
        public String lastName;
        @SerializedName("status")
        @Expose
        public String status;
        @SerializedName("transport_type")
        @Expose
        public String transportType;
        @SerializedName("request_id")
        @Expose
        public String requestId;
        @SerializedName("unix_timestamp")
        @Expose
        public Integer unixTimestamp;
        @SerializedName("timestamp")
        @Expose
        public String timestamp;

    }
}
