/*
 * Adds the filters object to the shared SimpleResponse fields; filters stays null when the reply
 * has no "filters" key.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Response wrapper for the "filters" object.
 */
public class FiltersHolder extends SimpleResponse {

    @Expose
    @SerializedName("filters")
    public Filters filters;
}
