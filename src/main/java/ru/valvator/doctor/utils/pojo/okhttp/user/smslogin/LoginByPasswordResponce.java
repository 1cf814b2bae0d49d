/*
 * Deserializes a password-login response, adding to SimpleResponse only the session id string read
 * from the "session_id" key.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.smslogin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class LoginByPasswordResponce extends SimpleResponse {

    @SerializedName("session_id")
    @Expose
    public String sessionId;

}
