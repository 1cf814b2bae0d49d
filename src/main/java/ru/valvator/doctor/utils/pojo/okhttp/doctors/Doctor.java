/*
 * Maps a doctor entry of the search list and derives display values from its raw string fields: a
 * name without the surname, a comma-joined profession line, and a rating that is null when there
 * is no score. compareTo uses getNearestSlot, which takes the first time of the first day that has
 * one. A sorted list therefore follows time order only if schedules and each time list arrive in
 * chronological order.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A doctor as listed in search results: a short profile plus the nearest free slots, one entry
 * per day. Natural order puts the doctor with the nearest slot first.
 */
public class Doctor implements Comparable<Doctor> {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("first_name")
    public String firstName;
    @Expose
    @SerializedName("last_name")
    public String lastName;
    @Expose
    @SerializedName("middle_name")
    public String middleName;
    @Expose
    @SerializedName("main_profession")
    public String mainProfession;
    @Expose
    @SerializedName("professions")
    public List<Profession> professions = null;
    @Expose
    @SerializedName("avg")
    public String avg;
    /**
     * Whole years of work, as a numeric string; empty or absent when unknown.
     */
    @Expose
    @SerializedName("experience")
    public String experience;
    /**
     * Id of the user's favourite record for this doctor, "0" when the doctor is not a favourite.
     */
    @Expose
    @SerializedName("favorite")
    public String favorite;
    @Expose
    @SerializedName("price")
    public String price;
    /**
     * 1 = consultant, 2 = expert; any other value shows no badge.
     */
    @Expose
    @SerializedName("level")
    public int level;

    /**
     * Starts empty, so the list is non-null unless the JSON holds an explicit null.
     */
    @Expose
    @SerializedName("schedules")
    public List<Schedule> schedules = new ArrayList<>();

    /**
     * One day with free slots.
     */
    public static class Schedule {
        /**
         * Day in the isoDate format.
         */
        @Expose
        @SerializedName("date")
        public String date;

        @Expose
        @SerializedName("time")
        public List<Time> time = new ArrayList<>();

        /**
         * Not part of the JSON. It is left for the app to fill from date.
         */
        public transient Date parsedDate;
    }

    /**
     * One free slot of a day.
     */
    public static class Time {
        /**
         * Slot start in the isoDateTime format.
         */
        @Expose
        @SerializedName("schedule_date_time")
        public String scheduleDateTime;

        /**
         * Not part of the JSON. It is left for the app to fill from scheduleDateTime.
         */
        public transient Date parsedTime;
    }

    /* ---------------------------------------- METHODS --------------------------------------- */

    public String getLastName() {
        return lastName;
    }

    /**
     * First and middle name joined by a space, a missing part left out; null when both are
     * missing.
     */
    public String getNameWithoutLast() {
        // A null or empty part counts as missing, so the result never gets a stray space.
        boolean hasFirst = firstName != null && !firstName.isEmpty();
        boolean hasMiddle = middleName != null && !middleName.isEmpty();
        if (hasFirst && hasMiddle) return firstName + " " + middleName;
        if (hasFirst) return firstName;
        if (hasMiddle) return middleName;
        return null;
    }

    /**
     * Joins the main profession and the list entries with ", ", as FullDoctor does; gives "" when
     * there is neither.
     */
    public String getProfessionsString() {
        StringBuilder sb = new StringBuilder();

        if (mainProfession != null && !mainProfession.isEmpty()) {
            sb.append(mainProfession);
        }

        if (professions != null) {
            for (Profession profession : professions) {
                // The separator goes before every piece except the first one written. Main
                // "Therapist" with list ["Cardiologist"] gives "Therapist, Cardiologist", and with
                // no main profession the list starts without a leading comma.
                if (sb.length() > 0) {
                    sb.append(",");
                    sb.append(" ");
                }
                sb.append(profession.name);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for a missing, unparsable or zero average, so that zero reads as "no rating"
     * rather than as a score.
     */
    public Double getRatingValue() {
        if (avg == null || avg.isEmpty()) return null;
        try {
            // The string is parsed twice: "4.5" gives 4.5, "0" and "0.0" give null, and "abc" ends
            // in the catch.
            if (Double.valueOf(avg) == 0) return null;
            else return Double.valueOf(avg);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The start of the nearest slot (first time of the first day) in the isoDateTime format, or
     * null when the doctor has no free slot.
     */
    private String getNearestSlot() {
        // Days that are null or have no times are skipped, so an empty first day does not hide a
        // slot on a later one.
        if (schedules == null) return null;
        for (Schedule schedule : schedules) {
            if (schedule != null && schedule.time != null && !schedule.time.isEmpty()
                    && schedule.time.get(0).scheduleDateTime != null) {
                return schedule.time.get(0).scheduleDateTime;
            }
        }
        return null;
    }

    /**
     * Doctors with a free slot come first, the nearest slot first; doctors without one keep
     * their order at the end. The slot strings are compared lexically, which matches time order
     * for the fixed-width isoDateTime format.
     */
    @Override
    public int compareTo(Doctor d) {
        String mine = getNearestSlot();
        String theirs = d.getNearestSlot();
        // Two doctors without a slot compare as 0, which lets a stable sort keep them in their
        // original order. A doctor with a slot gets -1 against one without, so the one with a slot
        // comes first.
        if (mine == null) return theirs == null ? 0 : 1;
        if (theirs == null) return -1;
        // Both strings must be in the same fixed-width format for string order to be time order.
        return mine.compareTo(theirs);
    }
}
