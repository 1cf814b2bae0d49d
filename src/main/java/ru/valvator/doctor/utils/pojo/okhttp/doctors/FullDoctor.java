/*
 * Holds one doctor's profile as read from JSON through Gson's @SerializedName mappings, plus four
 * collections that carry no JSON mapping and start empty. The display helpers turn raw server
 * strings into UI text: getProfessionsString joins profession names, getDegreeText and
 * getQualificationText map numeric codes through the two nested enums to localized strings,
 * getRatingValue parses the average rating and getTotalExperience derives years of work from the
 * start date. equals and hashCode cover the same subset of fields, so instances can serve as keys
 * or be deduplicated by content.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import app.format.LocaleDates;

import ru.valvator.doctor.utils.pojo.auxiliary.ScheduleDate;
import ru.valvator.doctor.utils.pojo.okhttp.ResolutionHolder;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointment;
import ru.valvator.meltetra.R;

public class FullDoctor {

    /**
     * Ranks are sent as numeric strings and compared against getId() in getQualificationText; the
     * codes rise with rank, so SECOND_QUALIFICATION ("2") ranks below FIRST_QUALIFICATION ("3").
     */
    public enum QUALIFICATION {
        NO_QUALIFICATION("1"),
        SECOND_QUALIFICATION("2"),
        FIRST_QUALIFICATION("3"),
        TOP_QUALIFICATION("4");

        public String id;

        QUALIFICATION(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Degree codes arrive as strings and are matched against getId() in getDegreeText.
     */
    public enum DEGREE {
        NO_DEGREE("1"),
        CANDIDATE("2"),
        MASTER("3");

        public String id;

        DEGREE(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * isFavorite treats only this exact string as not favorite; any other value counts as
     * favorite.
     */
    public static final String NOT_FAVORITE = "0";
    public static final String DEFAULT_REQUEST_TIME = "30";
    public static final String NO_SCHEDULE = "0";

    /* ---------------------------------------- FIELDS ---------------------------------------- */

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
    @SerializedName("doctor_id")
    public String doctorId;
    @Expose
    @SerializedName("short_info")
    public String shortInfo;
    @Expose
    @SerializedName("favorite")
    public String favorite;
    @Expose
    @SerializedName("work_places")
    public String workPlaces;
    @Expose
    @SerializedName("academic_history")
    public String academicHistory;
    @Expose
    @SerializedName("qualification_courses")
    public String qualificationCourses;
    @Expose
    @SerializedName("price")
    public String price;
    @Expose
    @SerializedName("request_time")
    public String requestTime;
    @Expose
    @SerializedName("count_schedule")
    public String countSchedule;
    @Expose
    @SerializedName("count_schedule_in_period")
    public String countScheduleInPeriod;
    @Expose
    @SerializedName("main_profession")
    public String mainProfession;
    /**
     * Stays null if never set; getProfessionsString treats null and empty alike.
     */
    @Expose
    @SerializedName("professions")
    public List<Profession> professions = null;

    /**
     * Average rating as text, turned into a number by getRatingValue.
     */
    @Expose
    @SerializedName("avg")
    public String avg;

    @Expose
    @SerializedName("resolution_count")
    public String resolutionCount;

    /**
     * Groups the main and additional education lists; both stay null if never set.
     */
    public class Educations {

        @Expose
        @SerializedName("main")
        public List<Education> main = null;
        @Expose
        @SerializedName("additional")
        public List<Education> additional = null;

    }

    /**
     * Groups current and previous workplaces; both lists stay null if never set.
     */
    public class WorkPlaces {

        @Expose
        @SerializedName("current")
        public List<WorkPlace> current = null;
        @Expose
        @SerializedName("prev")
        public List<WorkPlace> prev = null;

    }

    @Expose
    @SerializedName("level")
    public String level;
    @Expose
    @SerializedName("educations")
    public Educations educations;
    @Expose
    @SerializedName("degree")
    public String degree;
    @Expose
    @SerializedName("qualification")
    public String qualification;
    @Expose
    @SerializedName("works")
    public WorkPlaces works = null;

    /**
     * Parsed by getTotalExperience with LocaleDates.isoDate.
     */
    @Expose
    @SerializedName("date_start_work")
    public String dateStartWork;

    /**
     * Boxed, so it can be null; getQualificationText treats null as false.
     */
    @Expose
    @SerializedName("is_psychologist")
    public Boolean isPsychologist;

    /**
     * Neither this list nor resolutions takes part in equals or hashCode.
     */
    public final List<Certificate> certificates = new ArrayList<>();
    /**
     * A TreeMap keeps days in ascending key order, which needs ScheduleDate keys that are
     * comparable; both maps are part of equals and hashCode.
     */
    public TreeMap<ScheduleDate, List<Schedule>> scheduleMap = new TreeMap<>();
    public TreeMap<ScheduleDate, List<UserAppointment>> appointmentMap = new TreeMap<>();
    public List<ResolutionHolder.Resolution> resolutions = new ArrayList<>();

    /* ---------------------------------------- METHODS --------------------------------------- */

    public boolean isFavorite() {
        // Requires favorite to be non-null, since equals is called on it directly.
        return !favorite.equals(NOT_FAVORITE);
    }
    public String getName() {
        // Orders the parts as last, first, then middle name, separated by single spaces.
        return lastName + " " + firstName + " " + middleName;
    }

    /**
     * Example: mainProfession "Surgeon" with professions named A and B gives "Surgeon, A, B"; a
     * null mainProfession with the same list gives "A, B". A main profession is not removed from
     * the list if it also appears there.
     */
    public String getProfessionsString() {
        StringBuilder sb = new StringBuilder();

        if (mainProfession != null && !mainProfession.isEmpty()) {
            sb.append(mainProfession);
            // A missing "professions" list is treated as empty.
            if (professions != null && !professions.isEmpty()) {
                sb.append(",");
                sb.append(" ");
            }
        }


        // The separator was appended above only when this branch will run, so the output never
        // ends with a dangling comma.
        if (professions != null && !professions.isEmpty()) {

            sb.append(professions.get(0).name);
            for (int i = 1; i < professions.size(); i++) {
                sb.append(",");
                sb.append(" ");
                sb.append(professions.get(i).name);
            }

            return sb.toString();
        }

        // Reached only when the list is empty or missing, so this returns the bare main profession, or "" for
        // a null one.
        if (mainProfession != null)
            return mainProfession;

        return "";
    }

    /**
     * Comparing from the enum constant means a null degree simply matches nothing and yields the
     * empty string, as does any unknown code.
     */
    public String getDegreeText(Context context) {
        if (DEGREE.NO_DEGREE.getId().equals(degree)) return "";
        else if (DEGREE.CANDIDATE.getId().equals(degree)) return context.getString(R.string.candidate);
        else if (DEGREE.MASTER.getId().equals(degree)) return context.getString(R.string.master);
        else return "";
    }

    public String getQualificationText(Context context) {

        // Code "1" returns before any resource lookup.
        if (QUALIFICATION.NO_QUALIFICATION.getId().equals(qualification)) return "";

        String doctorString;
        // Picks the noun put into the rank template: the specialist wording when isPsychologist is
        // true, the doctor wording otherwise.
        if (isPsychologist != null && isPsychologist) doctorString = context.getString(R.string.specialist_qualification);
        else doctorString = context.getString(R.string.doctor_qualification);

        // Each rank has its own template, which String.format fills with doctorString; an unknown
        // or null code yields the empty string.
        if (QUALIFICATION.SECOND_QUALIFICATION.getId().equals(qualification)) {
            return String.format(context.getString(R.string.second_qualification), doctorString);
        }
        else if (QUALIFICATION.FIRST_QUALIFICATION.getId().equals(qualification)) {
            return String.format(context.getString(R.string.first_qualification), doctorString);
        }
        else if (QUALIFICATION.TOP_QUALIFICATION.getId().equals(qualification)) {
            return String.format(context.getString(R.string.top_qualification), doctorString);
        }
        else return "";
    }

    /**
     * Returns null for a null, empty, zero or unparsable value, so callers only ever get a
     * positive or negative rating or null; "4.5" gives 4.5, "0.0" gives null.
     */
    public Double getRatingValue() {
        if (avg == null || avg.isEmpty()) return null;
        try {
            if (Double.valueOf(avg) == 0)  return null;
            else return Double.valueOf(avg);
        }
        catch (NumberFormatException e) {
            return null;
        }

    }

    // Experience in whole years, rounded, never less than one
    public Integer getTotalExperience() {

        // Only a ParseException is caught; it makes the result null.
        try {
            Date date = LocaleDates.isoDate.parse(dateStartWork);

            Calendar jobStartTime = Calendar.getInstance();
            jobStartTime.setTime(date);

            Calendar nowTime = Calendar.getInstance();

            // Days are ignored, and month indexes from Calendar are zero-based, which cancels out
            // in the difference.
            int yearDifference = nowTime.get(Calendar.YEAR) - jobStartTime.get(Calendar.YEAR);
            int monthDifference = nowTime.get(Calendar.MONTH) - jobStartTime.get(Calendar.MONTH);

            // Example: start in month 9 of one year, now month 3 five years later: 5*12 + (3-9) =
            // 54 months, 54/12 = 4.5, which Math.round takes to 5.
            Float experienceYears = (monthDifference + (yearDifference * 12)) / 12f;
            int fullTimeInYears = Math.round(experienceYears);

            // A start date under half a year ago, or in the future, still reports one year.
            return Math.max(fullTimeInYears, 1);

        } catch (ParseException e) {
            return null;
        }
    }



    /* ------------------------------------- EQUALS / HASH ------------------------------------ */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a subclass instance can compare equal to a FullDoctor.
        if (!(o instanceof FullDoctor)) return false;

        FullDoctor that = (FullDoctor) o;

        // Only identity, text and schedule fields are compared; favorite, requestTime, avg,
        // resolutionCount, educations, dateStartWork, isPsychologist, certificates and resolutions
        // are left out, so doctors differing only there are equal.
        if (firstName != null ? !firstName.equals(that.firstName) : that.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(that.lastName) : that.lastName != null)
            return false;
        if (middleName != null ? !middleName.equals(that.middleName) : that.middleName != null)
            return false;
        if (doctorId != null ? !doctorId.equals(that.doctorId) : that.doctorId != null)
            return false;
        if (workPlaces != null ? !workPlaces.equals(that.workPlaces) : that.workPlaces != null)
            return false;
        if (academicHistory != null ? !academicHistory.equals(that.academicHistory) : that.academicHistory != null)
            return false;
        if (qualificationCourses != null ? !qualificationCourses.equals(that.qualificationCourses) : that.qualificationCourses != null)
            return false;
        if (shortInfo != null ? !shortInfo.equals(that.shortInfo) : that.shortInfo != null)
            return false;
        if (price != null ? !price.equals(that.price) : that.price != null)
            return false;
        if (countSchedule != null ? !countSchedule.equals(that.countSchedule) : that.countSchedule != null)
            return false;
        if (countScheduleInPeriod != null ? !countScheduleInPeriod.equals(that.countScheduleInPeriod) : that.countScheduleInPeriod != null)
            return false;
        if (mainProfession != null ? !mainProfession.equals(that.mainProfession) : that.mainProfession != null)
            return false;
        // List equality goes through Profession.equals, which compares id and name in order.
        if (professions != null ? !professions.equals(that.professions) : that.professions != null)
            return false;
        if (level != null ? !level.equals(that.level) : that.level != null) return false;
        if (degree != null ? !degree.equals(that.degree) : that.degree != null) return false;
        if (qualification != null ? !qualification.equals(that.qualification) : that.qualification != null)
            return false;
        if (works != null ? !works.equals(that.works) : that.works != null) return false;
        if (scheduleMap != null ? !scheduleMap.equals(that.scheduleMap) : that.scheduleMap != null)
            return false;
        return appointmentMap != null ? appointmentMap.equals(that.appointmentMap) : that.appointmentMap == null;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, in the 31-multiplier pattern; any field
        // added to equals must be added here too so equal objects keep equal hashes.
        int result = firstName != null ? firstName.hashCode() : 0;
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + (middleName != null ? middleName.hashCode() : 0);
        result = 31 * result + (doctorId != null ? doctorId.hashCode() : 0);
        result = 31 * result + (workPlaces != null ? workPlaces.hashCode() : 0);
        result = 31 * result + (academicHistory != null ? academicHistory.hashCode() : 0);
        result = 31 * result + (qualificationCourses != null ? qualificationCourses.hashCode() : 0);
        result = 31 * result + (shortInfo != null ? shortInfo.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (countSchedule != null ? countSchedule.hashCode() : 0);
        result = 31 * result + (countScheduleInPeriod != null ? countScheduleInPeriod.hashCode() : 0);
        result = 31 * result + (mainProfession != null ? mainProfession.hashCode() : 0);
        result = 31 * result + (professions != null ? professions.hashCode() : 0);
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (degree != null ? degree.hashCode() : 0);
        result = 31 * result + (qualification != null ? qualification.hashCode() : 0);
        result = 31 * result + (works != null ? works.hashCode() : 0);
        result = 31 * result + (scheduleMap != null ? scheduleMap.hashCode() : 0);
        result = 31 * result + (appointmentMap != null ? appointmentMap.hashCode() : 0);
        return result;
    }
}
