/*
 * Extends ScheduleDate, passing month and date to its constructor, and attaches a doctor id that
 * cannot be reassigned.
 */
package ru.valvator.doctor.utils.pojo.auxiliary;

public class UserScheduleDate extends ScheduleDate {
    public final String doctorId;

    public UserScheduleDate(String doctorId, int month, int date) {
        super(month, date);

        this.doctorId = doctorId;
    }

    public String getDoctorId() {
        return doctorId;
    }
}
