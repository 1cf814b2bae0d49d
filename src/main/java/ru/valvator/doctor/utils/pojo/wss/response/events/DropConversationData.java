package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.call.CallController;
import app.doctor.data.AppState;
import app.doctor.data.ChatState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.Conversation;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

/**
 * Event for a call being ended by the server or by either side. The running call of that
 * conversation is stopped and cleared before the call screens are told, so they see no active
 * call and close; the end is recorded in the open chat.
 */
public class DropConversationData extends BasicWssEvent implements Processor {
    public static final String INTENT_DROP_CONVERSATION = "ru.valvator.mobidoctor.meltetra.filter.ws.drop_conversation";

    @SerializedName("timestamp")
    @Expose
    public String timestamp;
    @SerializedName("result")
    @Expose
    public DropConversationResult result;

    private void sendDropConversationIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(INTENT_DROP_CONVERSATION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void process(final Dispatcher dispatcher) {
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                ChatState consultState = AppState.getInstance().consultState;

                Conversation conversation = consultState.conversation;
                if (conversation != null && conversation.conversationId != null
                        && conversation.conversationId.equals(result.conversationId)) {
                    consultState.conversation = null;
                }

                // The controller is stopped before it is cleared, as when the user hangs up.
                CallController controller = consultState.session;
                if (controller != null && controller.callName != null
                        && controller.callName.equals(result.conversationId)) {
                    controller.stop();
                    consultState.setSession(null);
                }

                final String pendingRequestId = consultState.requestId;
                if (pendingRequestId != null && pendingRequestId.equals(result.requestId)) {
                    consultState.addMessage(new ChatItem(DropConversationData.this));
                }

                sendDropConversationIntent(dispatcher.context);
            }
        });
    }

    public static class DropConversationResult {

        @SerializedName("conversation_id")
        @Expose
        public String conversationId;
        /**
         * How the call ended: conversation_dropped, conversation_finished, conversation_missed or
         * conversation_busy.
         */
        @SerializedName("log_status")
        @Expose
        public String logStatus;
        @SerializedName("transport_type")
        @Expose
        public String transportType;
        @SerializedName("request_id")
        @Expose
        public String requestId;

    }
}
