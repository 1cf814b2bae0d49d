/*
 * Qualification id and name from JSON, plus a static list of selection labels seeded once when the
 * class loads and a CONSULTANT string constant.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Qualification {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    public static final ArrayList<String> allQuals = new ArrayList<>();


    static {
            allQuals.add("ALL SELECTIONS");
    }

    /**
     * Returns the shared static list itself, so any change a caller makes is seen by every later
     * caller.
     */
    public static ArrayList<String> getAllQualsSelection() {
        return allQuals;
    }


    public static final String CONSULTANT = "consultant";
}
