/*
 * Holds one appointment record decoded from a JSON response, each annotated field taking the value
 * of the JSON key named in its @SerializedName. Every mapped field is kept as a raw String,
 * including ids, flags and the creation, appointment, answer and close times. Any parsing into
 * dates or numbers therefore happens in the calling code.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserAppointment {
    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("idservice_type")
    public String idServiceType;

    @Expose
    @SerializedName("doctor_id")
    public String doctorId;

    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("request_type")
    public String requestType;

    @Expose
    @SerializedName("user_agent")
    public String userAgent;

    @Expose
    @SerializedName("ip_address")
    public String ipAddress;

    @Expose
    @SerializedName("creation_time")
    public String creationTime;

    @Expose
    @SerializedName("appointment_time")
    public String appointmentTime;

    @Expose
    @SerializedName("answer_time")
    public String answerTime;

    @Expose
    @SerializedName("close_time")
    public String closeTime;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("schedule_id")
    public String scheduleId;

    @Expose
    @SerializedName("cancellation_cause")
    public String cancellationCause;

    @Expose
    @SerializedName("problematic")
    public String problematic;

    @Expose
    @SerializedName("request_cause")
    public String requestCause;

    @Expose
    @SerializedName("idprice_table")
    public String idpriceTable;

    @Expose
    @SerializedName("for_review")
    public String forReview;

    @Expose
    @SerializedName("offline_message")
    public String offlineMessage;

    /**
     * Carries no Gson annotations, unlike the string time fields, and nothing in this class sets
     * it, so it stays null until other code assigns a Date.
     */
    public Date parsedTime;
}
