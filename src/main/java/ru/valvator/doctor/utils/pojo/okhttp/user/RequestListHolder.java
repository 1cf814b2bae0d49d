/*
 * Gson response holding a list of ShortRequestInfo summaries under the "requests" key. The list is
 * created empty up front, so it is not null before parsing.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RequestListHolder extends SimpleResponse {

    @Expose
    @SerializedName("requests")
    public final List<ShortRequestInfo> requests = new ArrayList<>();

}
