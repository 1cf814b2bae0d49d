/*
 * Maps an education record whose dates arrive as raw strings. The transient Date fields hold the
 * parsed values. The isInvalid checks let callers skip a date the server could not give before
 * trying to parse it.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One main or additional education record from the doctor's profile.
 */
public class Education {

    /**
     * Year part the server puts in a date it does not know, as in "0000-00-00".
     */
    public static final String UNKNOWN_YEAR = "0000";

    @Expose
    @SerializedName("place")
    public String place;

    /**
     * The raw date strings from the JSON, in the isoDate format. startDate and endDate are not
     * filled by Gson and must be set from these.
     */
    @Expose
    @SerializedName("start")
    public String start;

    @Expose
    @SerializedName("end")
    public String end;

    public transient Date startDate;
    public transient Date endDate;

    /**
     * True when the start is missing or is the server's unknown-date placeholder, which would
     * otherwise parse to a date of year 1 or earlier.
     */
    public boolean isInvalidStartDate() {
        return isInvalid(start);
    }

    public boolean isInvalidEndDate() {
        return isInvalid(end);
    }

    private static boolean isInvalid(String date) {
        // Any string starting with "0000" is invalid whatever follows, and so are null and "".
        return date == null || date.isEmpty() || date.startsWith(UNKNOWN_YEAR);
    }
}
