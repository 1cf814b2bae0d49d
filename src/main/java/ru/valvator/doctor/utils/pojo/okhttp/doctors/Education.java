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
    @SerializedName("id")
    public String id;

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
        return date == null || date.isEmpty() || date.startsWith(UNKNOWN_YEAR);
    }

    /* -------------------------------------- EQUALS / HASH ---------------------------------- */

    @Override
    public boolean equals(Object o) {
        // The parsed Date fields are excluded, so equality depends only on the JSON strings.
        if (this == o) return true;
        if (!(o instanceof Education)) return false;

        Education education = (Education) o;

        if (id != null ? !id.equals(education.id) : education.id != null) return false;
        if (place != null ? !place.equals(education.place) : education.place != null) return false;
        if (start != null ? !start.equals(education.start) : education.start != null) return false;
        return end != null ? end.equals(education.end) : education.end == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (place != null ? place.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }
}
