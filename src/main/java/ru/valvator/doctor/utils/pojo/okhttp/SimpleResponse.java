/*
 * Base Gson model holding the status, error code, errors and message fields that the other
 * response holders inherit.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimpleResponse {
    @SerializedName("status")
    @Expose
    public String status;

    /**
     * Read from the JSON key "code", not "errorCode".
     */
    @SerializedName("code")
    @Expose
    public String errorCode;

    @SerializedName("errors")
    @Expose
    public String errors;

    @SerializedName("message")
    @Expose
    public String message;
}
