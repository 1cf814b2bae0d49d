/*
 * Maps a JSON response holding one "request" object onto Gson-bound fields. The outer class adds
 * that object to what SimpleResponse carries. The inner Request class receives the appointment and
 * creation times, doctor id, numeric id, service type id and status.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RequestOfferAcceptHolder extends SimpleResponse {

    @SerializedName("request")
    @Expose
    public Request request;

    public class Request {

        @SerializedName("appointment_time")
        @Expose
        public String appointmentTime;
        @SerializedName("creation_time")
        @Expose
        public String creationTime;
        @SerializedName("doctor_id")
        @Expose
        public String doctorId;
        /**
         * id and idserviceType are Integer, not int, so a key absent from the JSON leaves them
         * null rather than zero.
         */
        @SerializedName("id")
        @Expose
        public Integer id;
        @SerializedName("idservice_type")
        @Expose
        public Integer idserviceType;
        @SerializedName("status")
        @Expose
        public String status;

    }

}
