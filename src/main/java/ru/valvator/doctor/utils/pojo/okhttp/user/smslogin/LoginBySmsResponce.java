/*
 * Deserializes an SMS-code login response carrying a session id and an "is_new_user" flag. The
 * Boolean stays null when its key is absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.smslogin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class LoginBySmsResponce extends SimpleResponse{

    @SerializedName("is_new_user")
    @Expose
    public Boolean isNewUser;
    @SerializedName("session_id")
    @Expose
    public String sessionId;

}
