/*
 * Response wrapper for a list of schedule slots, extending SimpleResponse.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ScheduleHolder extends SimpleResponse {


    /**
     * Starts as an empty list, so a response without the key gives no slots rather than null.
     */
    @Expose
    @SerializedName("schedule")
    public final List<Schedule> schedule = new ArrayList<>();


}
