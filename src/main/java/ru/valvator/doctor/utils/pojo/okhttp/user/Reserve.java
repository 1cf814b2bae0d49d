/*
 * Gson model of one reserve record: ids linking a doctor, a user, a schedule entry and a medical
 * card, plus a creation date. Every field is a String, ids included, so any comparison of them is
 * a text comparison.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Reserve {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("doctor_id")
    public String doctorId;

    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("schedule_id")
    public String scheduleId;

    @Expose
    @SerializedName("date_created")
    public String dateCreated;

    @Expose
    @SerializedName("medical_card_id")
    public String medicalCardId;
}
