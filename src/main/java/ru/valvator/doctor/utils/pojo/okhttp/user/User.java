/*
 * Gson response for a user session: a session id, status text, a count and a nested UserInfo.
 * count is Integer, so it is null when the key is missing.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class User extends SimpleResponse {

    @Expose
    @SerializedName("session_id")
    public String   sessionId;

    @Expose
    @SerializedName("user_status")
    public String   userStatus;

    @Expose
    @SerializedName("count")
    public Integer  count;

    @Expose
    @SerializedName("user_info")
    public UserInfo userInfo;

}
