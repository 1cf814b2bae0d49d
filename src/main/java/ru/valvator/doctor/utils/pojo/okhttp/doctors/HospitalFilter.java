/*
 * Filter option with an id and a display name, read from JSON, plus a factory for a locally built
 * entry not sent by the server.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HospitalFilter {

    public static final String UNIVERSAL_ID = "";

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    /**
     * Builds an entry whose id is UNIVERSAL_ID and whose label is the caller's name.
     */
    public static HospitalFilter createAllHospitalSelection(String name) {
        HospitalFilter returningHospital = new HospitalFilter();
        returningHospital.name = name;
        returningHospital.id = UNIVERSAL_ID;
        return returningHospital;
    }


}
