/*
 * Gson model of an attachment response: each @Expose field is filled from the JSON key named in
 * its @SerializedName, on top of whatever SimpleResponse supplies.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class Attachment extends SimpleResponse {
    @Expose
    @SerializedName("user_name")
    public String userName;
    @Expose
    @SerializedName("request_status")
    public String requestStatus;
    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("description")
    public String description;
    @Expose
    @SerializedName("attachment")
    public String attachment;
    @Expose
    @SerializedName("idrecipient")
    public String idrecipient;
    /**
     * Kept as a String here, while CallInfo and MessageInfo map the same unix_timestamp key to an
     * Integer.
     */
    @Expose
    @SerializedName("unix_timestamp")
    public String unixTimestamp;
}
