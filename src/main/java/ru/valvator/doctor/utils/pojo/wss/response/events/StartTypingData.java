/*
 * Turns a doctor-started-typing event into a chat item for the open consultation. On the
 * dispatcher's handler it checks whether the event's result id equals the request open in the
 * consultation state and, if so, appends a chat item built from the whole event. Events for other
 * requests are dropped without any other effect. The result and arguments objects carry the same
 * field set, but only result.id is read here.
 */
package ru.valvator.doctor.utils.pojo.wss.response.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.doctor.data.AppState;
import app.task.dispatch.Dispatcher;
import app.task.dispatch.Processor;

import ru.valvator.doctor.utils.pojo.okhttp.conversation.ChatItem;
import ru.valvator.doctor.utils.pojo.wss.response.BasicWssEvent;

public class StartTypingData extends BasicWssEvent implements Processor {

    public static final String START_TYPING_INTENT = "ru.valvator.mobidoctor.meltetra.filter.ws.doctor_start_typing";

    @Expose
    @SerializedName("result")
    public StartTypingResult result;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("event_originator_id")
    public String eventOriginatorId;

    @Expose
    @SerializedName("arguments")
    public StartTypingArguments arguments;

    /**
     * Describes the request the typing concerns. Process matches its id field, not a request_id
     * key, against the open request.
     */
    public static class StartTypingResult {

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("first_name")
        public String firstName;

        @Expose
        @SerializedName("creation_time")
        public String creationTime;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("close_time")
        public String closeTime;

        @Expose
        @SerializedName("doctor_middle_name")
        public String doctorMiddleName;

        @Expose
        @SerializedName("request_type")
        public String requestType;

        /**
         * Declared as Object so Gson accepts whatever JSON value arrives here, whether null,
         * string, number or nested object, and hands back its own default representation.
         */
        @Expose
        @SerializedName("pure_appointment_time")
        public Object pureAppointmentTime;

        @Expose
        @SerializedName("appointment_time")
        public Object appointmentTime;

        /**
         * Object for the same reason; callers must check the runtime type before using it.
         */
        @Expose
        @SerializedName("resolution")
        public Object resolution;

        @Expose
        @SerializedName("doctor_first_name")
        public String doctorFirstName;

        @Expose
        @SerializedName("main_profession")
        public String mainProfession;

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

        /**
         * Kept as a string exactly as sent; nothing here parses it.
         */
        @Expose
        @SerializedName("idprice_table")
        public String idpriceTable;

        @Expose
        @SerializedName("request_cause")
        public String requestCause;

        @Expose
        @SerializedName("last_name")
        public String lastName;

        @Expose
        @SerializedName("doctor_last_name")
        public String doctorLastName;

        @Expose
        @SerializedName("academic_degree")
        public String academicDegree;
    }

    /**
     * Same fields as StartTypingResult under the arguments key; nothing in process reads them.
     */
    public static class StartTypingArguments {

        @Expose
        @SerializedName("status")
        public String status;

        @Expose
        @SerializedName("user_id")
        public String userId;

        @Expose
        @SerializedName("hostname")
        public String hostname;

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("first_name")
        public String firstName;

        @Expose
        @SerializedName("creation_time")
        public String creationTime;

        @Expose
        @SerializedName("doctor_id")
        public String doctorId;

        @Expose
        @SerializedName("close_time")
        public String closeTime;

        @Expose
        @SerializedName("doctor_middle_name")
        public String doctorMiddleName;

        @Expose
        @SerializedName("request_type")
        public String requestType;

        /**
         * As in the result, Object lets Gson take any JSON shape for this value.
         */
        @Expose
        @SerializedName("pure_appointment_time")
        public Object pureAppointmentTime;

        @Expose
        @SerializedName("appointment_time")
        public Object appointmentTime;

        @Expose
        @SerializedName("resolution")
        public Object resolution;

        @Expose
        @SerializedName("doctor_first_name")
        public String doctorFirstName;

        @Expose
        @SerializedName("main_profession")
        public String mainProfession;

        @Expose
        @SerializedName("idservice_type")
        public String idServiceType;

        @Expose
        @SerializedName("idprice_table")
        public String idpriceTable;

        @Expose
        @SerializedName("request_cause")
        public String requestCause;

        @Expose
        @SerializedName("last_name")
        public String lastName;

        @Expose
        @SerializedName("doctor_last_name")
        public String doctorLastName;

        @Expose
        @SerializedName("academic_degree")
        public String academicDegree;
    }

    @Override
    public void process(Dispatcher processor) {

        final Dispatcher dispatcher = processor;
        // Posting defers the work, so process returns before the chat is changed.
        dispatcher.handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the posted block runs, so it reflects the consultation open at that
                // moment, not when the event arrived.
                String currentRequestId = AppState.getInstance().consultState.requestId;
                // A null stored id means no consultation is open and nothing is added, and a null
                // result.id never equals a stored id. For example, with "77" open, an event id
                // "77" adds one item and "78" adds none.
                if (currentRequestId != null && currentRequestId.equals(result.id)) {
                    // Each matching event adds a fresh item; repeats of the same event are not
                    // filtered here.
                    AppState.getInstance().consultState.addMessage(
                            new ChatItem(StartTypingData.this));
                }
            }
        });
    }
}
