/*
 * Adds the project info object to the shared SimpleResponse fields; projectInfo stays null when
 * the reply has no "project_info" key.
 */
package ru.valvator.doctor.utils.pojo.okhttp.project;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Response wrapper for the "project_info" object.
 */
public class ProjectInfoHolder extends SimpleResponse {

    @Expose
    @SerializedName("project_info")
    public ProjectInfo projectInfo;
}
