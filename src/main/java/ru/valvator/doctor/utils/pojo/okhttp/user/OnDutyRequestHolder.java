/*
 * Gson wrapper that reads the "request" JSON object into an OnDutyRequest, next to the
 * SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class OnDutyRequestHolder extends SimpleResponse {
    @Expose
    @SerializedName("request")
    public OnDutyRequest info;
}
