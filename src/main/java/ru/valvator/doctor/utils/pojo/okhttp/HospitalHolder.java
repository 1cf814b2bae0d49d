/*
 * Gson model wrapping the "hospitals" array; the list stays null when the key is absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HospitalHolder extends SimpleResponse {
    @SerializedName("hospitals")
    @Expose
    public List<Hospital> hospitals = null;
}
