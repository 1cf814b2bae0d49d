/*
 * Processes the event that a consultation request was completed, on the dispatcher's handler. When
 * the request is the one open in the consultation state, it appends a chat item, marks the cached
 * request as solved and sends a local broadcast telling listeners whether to show a conclusion.
 * For every completed request it then bumps the unread count and reloads the request list.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequest;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class RequestCompleteData extends BasicWssEvent implements Processor {

    /**
     * Action of the local broadcast sent only for the open request; receivers read
     * SHOULD_SHOW_CONCLUSION from its extras.
     */
    public static final String REQUEST_COMPLETE_INTENT = "ru.valvator.mobidoctor.meltetra.filter.ws.request_complete";
    public static final String SHOULD_SHOW_CONCLUSION = "extra_should_show_conclusion";
    /**
     * The solved_type value that makes the broadcast ask for a conclusion.
     */
    public static final String CONCLUSION = "conclusion";

    @Expose
    @SerializedName("result")
    public RequestCompleteResult result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public RequestCompleteArguments arguments;

    /**
     * Only this object is read by process; arguments holds a similar field set without
     * solved_type.
     */
    public static class RequestCompleteResult {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("solved_type")
        public String solvedType;

        @Expose
        @SerializedName("cause")
        public String cause;

        @Expose
        @SerializedName("closer")
        public String closer;

        @Expose
        @SerializedName("user_name")
        public String userName;
    }

    public class RequestCompleteArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("cause")
        public String cause;

        @Expose
        @SerializedName("closer")
        public String closer;

        @Expose
        @SerializedName("user_name")
        public String userName;
    }

    @Override
    public void process(Dispatcher processor) {
        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {

                String currentRequestId = AppState.getInstance().consultState.requestId;
                if (currentRequestId != null && currentRequestId.equals(result.requestId)) {
                    AppState.getInstance().consultState.addMessage(
                            new ChatItem(RequestCompleteData.this));

                    // The cached request may be absent while its id is set, so the status change
                    // is skipped when it is null. The chat item and broadcast still go out.
                    ConsultRequest requestItem = AppState.getInstance().consultState.currentRequest;
                    if (requestItem != null) {
                        requestItem.status = "solved";
                    }

                    Intent intent = new Intent(REQUEST_COMPLETE_INTENT);
                    // Calling equals on the constant makes a null solvedType yield false instead
                    // of throwing. For example, "conclusion" gives true, while any other value or
                    // null gives false.
                    intent.putExtra(SHOULD_SHOW_CONCLUSION, CONCLUSION.equals(result.solvedType));
                    LocalBroadcastManager.getInstance(dispatcher.context).
                            sendBroadcast(intent);
                }
                // Runs for every completed request, open or not.
                AppState.getInstance().incrementUnreadCount(result.requestId);
                ApiRequests apiRequests = new ApiRequests(dispatcher.context);
                apiRequests.loadRequests();
            }
        });
    }
}
