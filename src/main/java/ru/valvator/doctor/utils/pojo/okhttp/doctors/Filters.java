/*
 * Maps the filter-choices object into five lists, one for each filter kind. For each quick filter,
 * getProfessionIds gives the ids of the professions it expands to.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the doctor-list filters. Every list stays null when its key is missing.
 */
public class Filters {

    @Expose
    @SerializedName("additional")
    public List<Additional> additional = null;

    @Expose
    @SerializedName("hospital")
    public List<HospitalFilter> hospital = null;

    @Expose
    @SerializedName("profession")
    public List<Profession> profession = null;

    @Expose
    @SerializedName("qualification")
    public List<Qualification> qualification = null;

    @Expose
    @SerializedName("type")
    public List<FilterType> type = null;

    /**
     * A quick filter (a symptom such as a cold or a headache) that stands for a group of
     * professions. The id picks its icon.
     */
    public static class Additional {

        @Expose
        @SerializedName("id")
        public int id;

        @Expose
        @SerializedName("professions")
        public List<Profession> professions = null;

        /**
         * The ids of the group's professions, in order; an empty list when there are none.
         */
        public List<String> getProfessionIds() {
            // Builds a new list on each call, so a caller can change it without touching
            // professions. A profession with a null id adds null to the list.
            List<String> ids = new ArrayList<>();
            if (professions != null) {
                for (Profession profession : professions) {
                    ids.add(profession.id);
                }
            }
            return ids;
        }
    }
}
