/*
 * Processes an event that a refund was requested for a consultation, on the dispatcher's handler.
 * It bumps the unread count for the request and adds a chat item when the request is the one open.
 * It always raises the refundRequested flag in the order view state and notifies that state's
 * observers with TEMP_REFUND.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.doctor.data.OrderState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class RequestRefundData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public RequestRefundResult result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public RequestRefundArguments arguments;

    /**
     * Mirrors the fields of RequestRefundResult; process reads only the result side.
     */
    public static class RequestRefundArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

        @Expose
        @SerializedName("user_name")
        public String userName;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("user_type")
        public String userType;

        @Expose
        @SerializedName("appointment_time")
        public String appointmentTime;

        @Expose
        @SerializedName("hostname")
        public String hostname;

    }

    /**
     * Source of the request id used for both the unread count and the open-request match.
     */
    public class RequestRefundResult {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

        @Expose
        @SerializedName("user_name")
        public String userName;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("user_type")
        public String userType;

        @Expose
        @SerializedName("appointment_time")
        public String appointmentTime;

        @Expose
        @SerializedName("hostname")
        public String hostname;
    }

    @Override
    public void process(Dispatcher processor) {
        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {

                // Counted before the match check, so unread counts grow for requests that are not
                // open too.
                AppState.getInstance().incrementUnreadCount(result.requestId);

                String requestId = result.requestId;
                // A null request id skips the chat item but not the flag and notification below.
                if (requestId != null &&
                        requestId.equals(AppState.getInstance().consultState.requestId)) {
                    AppState.getInstance().consultState.addMessage(
                            new ChatItem(RequestRefundData.this));
                }

                OrderState views = AppState.getInstance().views;
                // Set before notifying so observers reading the view state already see the flag.
                // It is set for every refund event, whichever request it concerns.
                views.refundRequested = true;
                // The null second argument means no payload travels with the TEMP_REFUND event, so
                // listeners must read the state themselves.
                views.store.notifyObservers(AppState.StateEvent.TEMP_REFUND, null);
            }
        });
    }
}
