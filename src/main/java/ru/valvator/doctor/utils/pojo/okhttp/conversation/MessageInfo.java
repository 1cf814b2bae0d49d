/*
 * Gson model of the reply to a sent message: sender name, request status, and the send time as
 * text and as a unix number.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class MessageInfo extends SimpleResponse {
    @Expose
    @SerializedName("user_name")
    public String userName;
    @Expose
    @SerializedName("request_status")
    public String requestStatus;
    /**
     * Both timestamp forms are kept; each stays null if its key is missing.
     */
    @Expose
    @SerializedName("timestamp")
    public String timestamp;
    @Expose
    @SerializedName("unix_timestamp")
    public Integer unixTimestamp;
}
