/*
 * Wraps the laboratories list from the JSON response with the inherited SimpleResponse fields; the
 * list is null when the key is absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user.laboratory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class LaboratoryInfoHolder extends SimpleResponse {
    @Expose
    @SerializedName("laboratories")
    public List<Laboratory> laboratories = null;
}
