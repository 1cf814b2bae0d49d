/*
 * One appointment slot read from JSON. isShouldBeShown keeps only open or busy slots, equals and
 * hashCode identify a slot by id, day and date-time text, and compareTo orders slots by that
 * date-time text. parsedTime has no JSON mapping and plays no part in equality or ordering.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Schedule implements Comparable<Schedule> {

    public static final String STATUS_OPEN = "1";
    public static final String STATUS_BUSY = "2";

    @Expose
    @SerializedName("schedule_id")
    public String scheduleId;

    @Expose
    @SerializedName("day")
    public String day;

    @Expose
    @SerializedName("schedule_date_time")
    public String scheduleDateTime;

    @Expose
    @SerializedName("doctor_id")
    public String doctorId;

    /**
     * Typed as Object, so Gson accepts whatever JSON type arrives.
     */
    @Expose
    @SerializedName("request_status")
    public Object requestStatus;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("is_my")
    public boolean isMy;

    public Date parsedTime;


    /**
     * True only for STATUS_OPEN or STATUS_BUSY; requires status to be non-null.
     */
    public boolean isShouldBeShown() {
        if (status.equals(STATUS_OPEN) || status.equals(STATUS_BUSY)) return true;
        else return false;
    }

    /* ------------------------------ EQUALS / HASH / TO STRING ------------------------------- */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Schedule)) return false;

        Schedule schedule = (Schedule) o;

        if (scheduleId != null ? !scheduleId.equals(schedule.scheduleId) : schedule.scheduleId != null)
            return false;
        if (day != null ? !day.equals(schedule.day) : schedule.day != null) return false;
        // status, doctorId, requestStatus, isMy and parsedTime are ignored, so two reads of the
        // same slot with a changed status are equal.
        return scheduleDateTime != null ? scheduleDateTime.equals(schedule.scheduleDateTime) : schedule.scheduleDateTime == null;

    }

    @Override
    public int hashCode() {
        int result = scheduleId != null ? scheduleId.hashCode() : 0;
        result = 31 * result + (day != null ? day.hashCode() : 0);
        result = 31 * result + (scheduleDateTime != null ? scheduleDateTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Schedule{");
        sb.append("scheduleId='").append(scheduleId).append('\'');
        sb.append(", day='").append(day).append('\'');
        sb.append(", scheduleDateTime='").append(scheduleDateTime).append('\'');
        sb.append(", doctorId='").append(doctorId).append('\'');
        sb.append(", requestStatus=").append(requestStatus);
        sb.append(", status='").append(status).append('\'');
        sb.append(", isMy= ").append(isMy);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int compareTo(Schedule s) {
        // Orders by comparing the date-time strings character by character, which follows time
        // order only when all values share one fixed-width format; it throws if either value is
        // null. Two slots at the same time compare as 0 even with different ids, so a sorted set
        // would keep only one of them.
        return this.scheduleDateTime.compareTo(s.scheduleDateTime);
    }
}
