/*
 * Maps one consult request with every field kept as the string received; status and the times stay
 * unparsed. status is a public mutable field, so a local change from a socket event replaces the
 * server value in this object directly. Nothing here checks status against the listed values.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A consult request as the server sends it. The status changes locally too, when a socket event
 * reports a cancel or a completion.
 */
public class ConsultRequest {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("doctor_id")
    public String doctorId;

    /**
     * One of initiated, not_paid, serving, solved, canceled_by_user, canceled_by_doctor.
     */
    @Expose
    @SerializedName("status")
    public String status;

    /**
     * In the isoDateTime format; null for a request without an appointment.
     */
    @Expose
    @SerializedName("appointment_time")
    public String appointmentTime;

    @Expose
    @SerializedName("creation_time")
    public String creationTime;

    /**
     * Service type code, labelled by ShortRequestInfo.getTypeName; "1" and "4" are on duty.
     */
    @Expose
    @SerializedName("idservice_type")
    public String idServiceType;
}
