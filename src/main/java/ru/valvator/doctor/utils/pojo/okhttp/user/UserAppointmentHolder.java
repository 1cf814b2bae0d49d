/*
 * Wraps the appointment list sent under user_appointments, alongside the inherited SimpleResponse
 * fields; the list stays null when the response lacks that key.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class UserAppointmentHolder extends SimpleResponse {
    @Expose
    @SerializedName("user_appointments")
    public final List<UserAppointment> userAppointments = null;
}
