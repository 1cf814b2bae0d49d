/*
 * Gson model of the server's reply when a call is dropped. It extends SimpleResponse with
 * conversation, request, doctor and user ids, a log status, the transport type and both timestamp
 * forms.
 */
package ru.valvator.doctor.utils.pojo.okhttp.conversation;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class DropCallInfo extends SimpleResponse {
    @Expose
    @SerializedName("conversation_id")
    public String conversationId;
    @Expose
    @SerializedName("request_id")
    public String requestId;
    @Expose
    @SerializedName("doctor_id")
    public String doctorId;
    /**
     * Kept apart from the inherited status; toString prints the two side by side.
     */
    @Expose
    @SerializedName("status_2")
    public String status2;
    /**
     * Boxed Integer, so an absent key stays null instead of 0.
     */
    @Expose
    @SerializedName("unix_timestamp")
    public Integer unixTimestamp;
    @Expose
    @SerializedName("user_id")
    public String userId;
    @Expose
    @SerializedName("log_status")
    public String logStatus;
    @Expose
    @SerializedName("transport_type")
    public String transportType;
    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    /**
     * Unlike CallInfo's toString, this one prints every field declared here plus the inherited
     * status.
     */
    @Override
    public String toString() {
        return "DropCallInfo{" +
                "status2='" + status2 + '\'' +
                ", unixTimestamp=" + unixTimestamp +
                ", conversationId='" + conversationId + '\'' +
                ", doctorId='" + doctorId + '\'' +
                ", userId='" + userId + '\'' +
                ", requestId='" + requestId + '\'' +
                ", status='" + status + '\'' +
                ", logStatus='" + logStatus + '\'' +
                ", transportType='" + transportType + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
