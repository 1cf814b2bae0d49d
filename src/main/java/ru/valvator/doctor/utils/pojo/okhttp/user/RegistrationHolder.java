/*
 * Gson response whose "data" object holds a single user_id string.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RegistrationHolder extends SimpleResponse {

    /**
     * Static nested class, so Gson can build it without an enclosing RegistrationHolder instance.
     */
    public static class RegistrationData {

        @Expose
        @SerializedName("user_id")
        public String userId;

    }

    @Expose
    @SerializedName("data")
    public RegistrationData data;

}
