/*
 * Processes an event that a doctor was assigned to a consultation request, on the dispatcher's
 * handler. When the request is the open one, it stores the doctor id in the consultation state,
 * starts loading that doctor's details and sends a local broadcast. The request list is reloaded
 * in every case.
 */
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

import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class ReserveNextDutyData extends BasicWssEvent implements Processor {

    @Expose
    @SerializedName("result")
    public ReserveNextDutyResult result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public Object arguments;

    /**
     * Only requestId and doctorId are read by process.
     */
    public static class ReserveNextDutyResult {

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

        @Expose
        @SerializedName("user_first_name")
        public String userFirstName;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("doctor_professions")
        public String doctorProfessions;

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("last_name")
        public String lastName;

        @Expose
        @SerializedName("request_id")
        public String requestId;

        @Expose
        @SerializedName("middle_name")
        public String middleName;

        @Expose
        @SerializedName("first_name")
        public String firstName;

        @Expose
        @SerializedName("id")
        public String id;
    }

    /**
     * Local broadcast with no extras; only receivers registered in this process for that action
     * get it.
     */
    private void sendSurveyBroadcast(final Context context) {

        Intent intent = new Intent();
        intent.setAction("ru.valvator.mobidoctor.meltetra.filter.ui.doctor_is_ready");

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                // Created before the check because both the doctor load and the request list
                // reload use it.
                ApiRequests apiRequests = new ApiRequests(dispatcher.context);
                String currentRequestId = AppState.getInstance().consultState.requestId;

                // A null stored id means no consultation is open, so only the list reload runs.
                if (currentRequestId != null && currentRequestId.equals(result.requestId)) {
                    // The doctor id is stored before the load and the broadcast, so the
                    // consultation state is already updated when either one starts.
                    AppState.getInstance().consultState.setDoctorId(result.doctorId);
                    apiRequests.loadDoctorInfo(result.doctorId);
                    sendSurveyBroadcast(dispatcher.context);
                }
                // Runs for every assignment, open request or not.
                apiRequests.loadRequests();
            }
        });
    }
}
