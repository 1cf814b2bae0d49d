/*
 * Maps one consultation type of the filter choices as an id and a display name, both strings.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A consultation type offered as a doctor-list filter choice.
 */
public class FilterType {

    @Expose
    @SerializedName("id")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;
}
