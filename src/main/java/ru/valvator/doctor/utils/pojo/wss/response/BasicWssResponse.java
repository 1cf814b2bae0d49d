package ru.valvator.doctor.utils.pojo.wss.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The common part of a reply to a socket command; the listener picks the processing class by
 * status and error, and subclasses such as InvalidSessionResponse are parsed from the same data.
 */
public class BasicWssResponse {

    /**
     * "ok" or "error".
     */
    @Expose
    @SerializedName("status")
    public String status;

    /**
     * Error code when status is "error", e.g. "invalid_session_id_or_guid____unauthorized_access".
     */
    @Expose
    @SerializedName("error")
    public String error;

}
