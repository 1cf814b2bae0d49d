/*
 * A workplace record read from JSON, with an address helper and value equality over its six JSON
 * fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class WorkPlace {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("place")
    public String place;

    @Expose
    @SerializedName("city")
    public String city;

    @Expose
    @SerializedName("position")
    public String position;

    @Expose
    @SerializedName("start")
    public String start;

    @Expose
    @SerializedName("end")
    public String end;

    /**
     * Neither date has a JSON mapping; both stay null unless set directly, and neither takes part
     * in equals or hashCode.
     */
    public Date startDate;
    public Date endDate;

    public String getAddress() {
        // Joins place and city with a comma and space, e.g. place "Clinic 3" and city "Town" give
        // "Clinic 3, Town"; a null part appears as the text "null".
        return place + ", " + city;
    }

    /* -------------------------------------- EQUALS / HASH ---------------------------------- */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WorkPlace)) return false;

        WorkPlace workPlace = (WorkPlace) o;

        // Compares all six JSON string fields with null matching null; hashCode below mixes the
        // same six, so the two stay consistent.
        if (id != null ? !id.equals(workPlace.id) : workPlace.id != null) return false;
        if (place != null ? !place.equals(workPlace.place) : workPlace.place != null) return false;
        if (city != null ? !city.equals(workPlace.city) : workPlace.city != null) return false;
        if (position != null ? !position.equals(workPlace.position) : workPlace.position != null)
            return false;
        if (start != null ? !start.equals(workPlace.start) : workPlace.start != null) return false;
        return end != null ? end.equals(workPlace.end) : workPlace.end == null;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (place != null ? place.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (position != null ? position.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        return result;
    }
}
