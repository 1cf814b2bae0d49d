/*
 * Gson response echoing updated profile fields. Its JSON keys mix styles, "country_id" in snake
 * case and "mobileChanged" in camel case, and each must match the server's key exactly.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class UpdatedInfo extends SimpleResponse {

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("country_id")
    public String country_id;

    @Expose
    @SerializedName("mobileChanged")
    public Boolean mobileChanged;

}
