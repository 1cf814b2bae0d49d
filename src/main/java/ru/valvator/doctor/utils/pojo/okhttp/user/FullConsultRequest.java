package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A consult request with the fields the chat screen needs on top of ConsultRequest.
 */
public class FullConsultRequest extends ConsultRequest {

    @Expose
    @SerializedName("request_type")
    public String requestType;

    /**
     * Count as a numeric string; the chat sets it to "0" once the messages are read.
     */
    @Expose
    @SerializedName("request_unread_count")
    public String requestUnreadCount;

    @Expose
    @SerializedName("resolution")
    public String resolution;

    @Expose
    @SerializedName("resolution_needed")
    public boolean resolutionNeeded;

    /**
     * Only a request still waiting for its appointment can be moved or cancelled: status
     * initiated, an appointment time set and not an on-duty type ("1" or "4"), which has no slot.
     * Whether the appointment is far enough away is checked when the user asks.
     */
    public boolean canBePostponed() {
        return "initiated".equals(status)
                && appointmentTime != null && !appointmentTime.isEmpty()
                && !"1".equals(idServiceType) && !"4".equals(idServiceType);
    }
}
