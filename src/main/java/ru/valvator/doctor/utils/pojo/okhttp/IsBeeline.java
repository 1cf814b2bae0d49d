/*
 * Gson model adding a boolean "is_beeline" flag, which stays false when the key is missing.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IsBeeline extends SimpleResponse {
    @SerializedName("is_beeline")
    @Expose
    public boolean isBeeline;
}
