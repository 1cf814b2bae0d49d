/*
 * Gson model of call details returned by the server, extending SimpleResponse. It holds the
 * identifiers that tie a call to a conversation, request, user and doctor, the session and token
 * values, and the transport type. It also holds a separate group of voximplant keys and a video
 * stream value.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CallInfo extends SimpleResponse {
    @Expose
    @SerializedName("conversation_id")
    public String conversationId;
    @Expose
    @SerializedName("request_id")
    public String requestId;
    @Expose
    @SerializedName("first_name")
    public String firstName;
    @Expose
    @SerializedName("last_name")
    public String lastName;
    /**
     * Boxed Integer, so Gson leaves it null when the key is absent instead of defaulting to 0.
     */
    @Expose
    @SerializedName("unix_timestamp")
    public Integer unixTimestamp;
    @Expose
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("doctor_id")
    public String doctorId;
    @Expose
    @SerializedName("guid")
    public String guid;
    /**
     * Boxed Boolean for the same reason: a missing sip key stays null, and toString then prints
     * sip=null.
     */
    @Expose
    @SerializedName("sip")
    public Boolean sip;
    @Expose
    @SerializedName("session")
    public String session;
    @Expose
    @SerializedName("token")
    public String token;
    @Expose
    @SerializedName("transport_type")
    public String transportType;
    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    //voximplant
    @Expose
    @SerializedName("api_key")
    public String apiKey;
    /**
     * Filled from the voximplant_auth_url key despite its Java name; code that reads it gets that
     * key's value.
     */
    @Expose
    @SerializedName("voximplant_auth_url")
    public String voxImplantName;
    @Expose
    @SerializedName("notification_id")
    public Integer notificationId;

    @Expose
    @SerializedName("stream_video")
    public String streamVideo;

    /**
     * Prints status from SimpleResponse and the call fields, including session and token, but
     * leaves out guid, apiKey, voxImplantName, notificationId and streamVideo.
     */
    @Override
    public String toString() {
        return "CallInfo{" +
                "status='" + status + '\'' +
                ", unixTimestamp=" + unixTimestamp +
                ", session='" + session + '\'' +
                ", token='" + token + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", userId='" + userId + '\'' +
                ", requestId='" + requestId + '\'' +
                ", conversationId='" + conversationId + '\'' +
                ", transportType='" + transportType + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sip=" + sip +
                '}';
    }
}
