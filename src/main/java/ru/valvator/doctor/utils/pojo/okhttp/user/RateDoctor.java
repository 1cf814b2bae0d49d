/*
 * Gson response carrying an unread count and a resolution value. Both are Integer, so they are
 * null when the keys are absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RateDoctor extends SimpleResponse {

    @Expose
    @SerializedName("unread_count")
    public Integer unreadCount;

    @Expose
    @SerializedName("resolution")
    public Integer resolution;
}
