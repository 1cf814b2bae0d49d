package ru.valvator.doctor.utils.pojo.wss.response.events;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import app.util.text.ViewUtils;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequest;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;
import ru.valvator.meltetra.R;

public class CancelRequestData extends BasicWssEvent implements Processor {

    public static final String CANCEL_REQUEST_INTENT = "ru.valvator.mobidoctor.meltetra.filter.ws.cancel_request";

    @Expose
    @SerializedName("result")
    public CancelRequestResult result;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("arguments")
    public CancelRequestArguments arguments;

    private void sendRequestCancelledIntent(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(new Intent(CANCEL_REQUEST_INTENT));
    }

    private void sendSurveyCloseIntent(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(new Intent("ru.valvator.mobidoctor.meltetra.filter.activity.close_survey_intent"));
    }

    @Override
    public void process(final Dispatcher processor) {
        processor.handler.post(new Runnable() {
            @Override
            public void run() {
                ViewUtils.newBuilder("request id = ").append(result.requestId).append(" currentRequestId = ").append(AppState.getInstance().consultState.requestId).toString();
                String currentRequestId = AppState.getInstance().consultState.requestId;


                if (null != currentRequestId && currentRequestId.equals(result.requestId)) {
                    if (name.equals("/mobile/doctor/cancel_request/"))
                        AppState.getInstance().incrementUnreadCount(result.requestId);
                    AppState.getInstance().consultState.addMessage(new ChatItem(CancelRequestData.this));
                    String newStatus = (name.equals("/mobile/doctor/cancel_request/")) ? "canceled_by_doctor" : "canceled_by_user";
                    ConsultRequest request = AppState.getInstance().consultState.currentRequest;
                    if (request != null) request.status = newStatus;
                    sendRequestCancelledIntent(processor.context);
                    sendSurveyCloseIntent(processor.context);
                }

                ApiRequests requests = new ApiRequests(processor.context);
                requests.loadRequests();
                requests.loadProgramsList();
            }
        });


        String message = processor.context.getString(name.equals("/mobile/doctor/cancel_request/") ? R.string.chat_request_cancelled_by_doctor : R.string.chat_request_cancelled_by_user);
        InfoDialogActivity.startIfAllowed(processor.context, message, processor.context.getString(R.string.dialog_activity_ok));
    }

    public static class CancelRequestArguments {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("user_name")
        public String userName;

        @Expose
        @SerializedName("user_type")
        public String userType;

        @Expose
        @SerializedName("appointment_time")
        public String appointmentTime;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

    }

    public static class CancelRequestResult {

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("user_name")
        public String userName;

        @Expose
        @SerializedName("user_type")
        public String userType;

        @Expose
        @SerializedName("appointment_time")
        public String appointmentTime;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

        @Expose
        @SerializedName("cancellation_cause")
        public String cancellation_cause;

    }

}
