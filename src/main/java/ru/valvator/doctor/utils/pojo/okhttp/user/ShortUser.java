/*
 * Gson wrapper that reads the "userinfo" JSON object into a BaseUserInfo, next to the
 * SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ShortUser extends SimpleResponse {

    @Expose
    @SerializedName("userinfo")
    public BaseUserInfo userinfo;

}
