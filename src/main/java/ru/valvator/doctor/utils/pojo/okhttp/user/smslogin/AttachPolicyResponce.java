/*
 * Deserializes a login follow-up response with two Boolean flags read from "need_attach_policy"
 * and "need_set_email". Either flag stays null when its key is absent, so callers see three
 * possible states.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.smslogin;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class AttachPolicyResponce extends SimpleResponse {

    @SerializedName("need_attach_policy")
    @Expose
    public Boolean attachPolicy;
    @SerializedName("need_set_email")
    @Expose
    public Boolean setEmail;

}
