/*
 * Deserializes the response to an SMS login request; its only added field is the "timeout" value,
 * kept as a string rather than a number.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.smslogin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SmsLoginRequestResponce extends SimpleResponse {

    @SerializedName("timeout")
    @Expose
    public String timeout;

}
