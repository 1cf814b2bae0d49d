/*
 * Gson model of one consultation request summary. Static helpers map server codes to labels and
 * status priorities, and instance helpers build display strings from the parsed fields. Values
 * such as the service type and the unread count arrive as strings, and the helpers interpret them.
 * equals and hashCode cover every JSON field except solvedType, so two summaries that differ only
 * there are equal.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Profession;
import ru.valvator.meltetra.R;

public class ShortRequestInfo {

    /**
     * Integer ranks for statuses, as returned by getStatusPriority. SERVING (5) is the highest and
     * NO_STATUS (0) the lowest, and both cancel statuses share CANCELED (1).
     */
    public static class Priority {
        public static final int NO_STATUS = 0;
        public static final int CANCELED  = 1;
        public static final int SOLVED    = 2;
        public static final int INITIATED = 3;
        public static final int NOT_PAID  = 4;
        public static final int SERVING   = 5;
    }


    /**
     * Maps a service type code to a localized label through the Context. "5" and "9" share the
     * postponed label, and any other code gives an empty string rather than an error. type must
     * not be null, because a switch on a null String throws NullPointerException.
     */
    public static String getTypeName(Context context, String type) {
        switch (type) {
            case "2":
                return context.getString(R.string.request_type_chosen);
            case "1":
                return context.getString(R.string.request_type_on_duty_pediatr);
            case "4":
                return context.getString(R.string.request_type_on_duty_therapist);
            case "5":
            case "9":
                return context.getString(R.string.request_type_postponed);
            default:
                return "";
        }
    }

    /**
     * "canceled_by_user" and "canceled_by_doctor" both return CANCELED, and unknown text returns
     * NO_STATUS. A null status throws NullPointerException from the switch.
     */
    public static int getStatusPriority(String status) {
        switch (status) {
            case "initiated":
                return Priority.INITIATED;
            case "canceled_by_user":
                return Priority.CANCELED;
            case "canceled_by_doctor":
                return Priority.CANCELED;
            case "not_paid":
                return Priority.NOT_PAID;
            case "serving":
                return Priority.SERVING;
            case "solved":
                return Priority.SOLVED;
            default:
                return Priority.NO_STATUS;
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so each
     * of those gives 0; "3" gives 3.
     */
    public int getUnreadMessageCount() {
        try {
            return Integer.parseInt(unreadMessageCount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }


    @Expose
    @SerializedName("id")
    public String             id;

    @Expose
    @SerializedName("doctor_id")
    public String             doctorId;

    @Expose
    @SerializedName ("creation_time")
    public String             creationTime;

    @Expose
    @SerializedName ("close_time")
    public String             closeTime;

    /**
     * Service type code as text; isOnDuty treats "1" and "4" as on-duty.
     */
    @Expose
    @SerializedName ("idservice_type")
    public String             idServiceType;

    /**
     * Raw status text; getStatusPriority turns it into a Priority rank.
     */
    @Expose
    @SerializedName ("status")
    public String             status;

    @Expose
    @SerializedName ("appointment_time")
    public String             appointmentTime;

    @Expose
    @SerializedName ("user_id")
    public String             userId;

    @Expose
    @SerializedName ("user_first_name")
    public String             userFirstName;

    @Expose
    @SerializedName ("user_last_name")
    public String             userLastName;


    /**
     * Created empty so that getProfessionsString can call isEmpty on it even before any parsing.
     */
    @Expose
    @SerializedName ("doctor_professions")
    public final List<Profession> professions = new ArrayList<>();

    @Expose
    @SerializedName ("doctor_first_name")
    public String             doctorFirstName;

    @Expose
    @SerializedName ("doctor_last_name")
    public String             doctorLastName;

    @Expose
    @SerializedName ("main_profession")
    public String             mainProfession;

    @Expose
    @SerializedName ("academic_degree")
    public String             academicDegree;

    @Expose
    @SerializedName ("resolution")
    public String             resolution;

    /**
     * The only JSON field left out of equals and hashCode.
     */
    @Expose
    @SerializedName ("solved_type")
    public String             solvedType;

    /**
     * Kept as text; getUnreadMessageCount converts it and falls back to 0.
     */
    @Expose
    @SerializedName("unread_message_count")
    public String             unreadMessageCount;

    @Expose
    @SerializedName("middle_name")
    public String             middleName;

    @Expose
    @SerializedName("resolution_needed")
    public Boolean            resolutionNeeded;

    /**
     * Calls equals on idServiceType directly, so the field must be non-null. Only "1" and "4"
     * count as on-duty.
     */
    public boolean isOnDuty() {
        return idServiceType.equals("1") || idServiceType.equals("4");
    }

    /**
     * Joins the doctor's last, first and middle names with single spaces, in that order; the
     * middle part comes from the "middle_name" field.
     */
    public String getName () {
        return doctorLastName + " " + doctorFirstName + " " + middleName;
    }

    /**
     * Puts the main profession first, then each profession name, all joined by ", ". For example,
     * main "Surgeon" with professions A and B gives "Surgeon, A, B", and an empty main is skipped
     * to give "A, B". With no professions, a non-null main is returned as it is, even if empty.
     * With neither, the result is "".
     */
    public String getProfessionsString() {
        StringBuilder builder = new StringBuilder();
        boolean profFlag = false;
        if (mainProfession != null && !mainProfession.isEmpty()) {
            profFlag = true;
            builder.append(mainProfession);
        }
        if (!professions.isEmpty()) {
            if (profFlag) {
                builder.append(",");
                builder.append(" ");
            }
            builder.append(professions.get(0).name);
            for (int i = 1; i < professions.size(); ++i) {
                builder.append(",");
                builder.append(" ");
                builder.append(professions.get(i).name);
            }
            return builder.toString();
        }
        if (mainProfession != null) {
            return mainProfession;
        }
        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShortRequestInfo)) return false;

        ShortRequestInfo that = (ShortRequestInfo) o;

        // Each field is compared with a null-safe check: two nulls match, but a null and a
        // non-null do not.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (doctorId != null ? !doctorId.equals(that.doctorId) : that.doctorId != null) return false;
        if (creationTime != null ? !creationTime.equals(that.creationTime) : that.creationTime != null)
            return false;
        if (idServiceType != null ? !idServiceType.equals(that.idServiceType) : that.idServiceType != null)
            return false;
        if (closeTime != null ? !closeTime.equals(that.closeTime) : that.closeTime != null)
            return false;
        if (status != null ? !status.equals(that.status) : that.status != null) return false;
        if (appointmentTime != null ? !appointmentTime.equals(that.appointmentTime) : that.appointmentTime != null)
            return false;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) return false;
        if (userFirstName != null ? !userFirstName.equals(that.userFirstName) : that.userFirstName != null)
            return false;
        if (userLastName != null ? !userLastName.equals(that.userLastName) : that.userLastName != null)
            return false;
        // List equality compares the elements in order, using each element's own equals.
        if (professions != null ? !professions.equals(that.professions) : that.professions != null)
            return false;
        if (doctorFirstName != null ? !doctorFirstName.equals(that.doctorFirstName) : that.doctorFirstName != null)
            return false;
        if (doctorLastName != null ? !doctorLastName.equals(that.doctorLastName) : that.doctorLastName != null)
            return false;
        if (mainProfession != null ? !mainProfession.equals(that.mainProfession) : that.mainProfession != null)
            return false;
        if (academicDegree != null ? !academicDegree.equals(that.academicDegree) : that.academicDegree != null)
            return false;
        if (resolution != null ? !resolution.equals(that.resolution) : that.resolution != null)
            return false;
        if (unreadMessageCount != null ? !unreadMessageCount.equals(that.unreadMessageCount) : that.unreadMessageCount != null) {
            return false;
        }

        if (middleName != null ? !middleName.equals(that.middleName) : that.middleName != null)
            return false;

        // resolutionNeeded is the last field checked; solvedType is never compared.
        return resolutionNeeded != null ? resolutionNeeded.equals(that.resolutionNeeded) : that.resolutionNeeded == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiply-by-31 pattern, using 0 for
        // null, so equal objects get equal hashes; int overflow simply wraps around.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (doctorId != null ? doctorId.hashCode() : 0);
        result = 31 * result + (creationTime != null ? creationTime.hashCode() : 0);
        result = 31 * result + (idServiceType != null ? idServiceType.hashCode() : 0);
        result = 31 * result + (closeTime != null ? closeTime.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (appointmentTime != null ? appointmentTime.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + (userFirstName != null ? userFirstName.hashCode() : 0);
        result = 31 * result + (userLastName != null ? userLastName.hashCode() : 0);
        result = 31 * result + (professions != null ? professions.hashCode() : 0);
        result = 31 * result + (doctorFirstName != null ? doctorFirstName.hashCode() : 0);
        result = 31 * result + (doctorLastName != null ? doctorLastName.hashCode() : 0);
        result = 31 * result + (mainProfession != null ? mainProfession.hashCode() : 0);
        result = 31 * result + (academicDegree != null ? academicDegree.hashCode() : 0);
        result = 31 * result + (resolution != null ? resolution.hashCode() : 0);
        result = 31 * result + (unreadMessageCount != null ? unreadMessageCount.hashCode() : 0);
        result = 31 * result + (middleName != null ? middleName.hashCode() : 0);
        result = 31 * result + (resolutionNeeded != null ? resolutionNeeded.hashCode() : 0);
        return result;
    }
}
