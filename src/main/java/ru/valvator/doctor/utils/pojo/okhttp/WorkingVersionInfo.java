/*
 * Gson model adding a "version" string and a "url" string to the SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WorkingVersionInfo extends SimpleResponse {
    @Expose
    @SerializedName("version")
    public String version;

    @Expose
    @SerializedName("url")
    public String url;
}
