/*
 * Maps the support contacts: one phone number and a list of messenger buttons, each described by
 * SupportButton. Only the button list has a default, so supportPhone is null when its key is
 * absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.project;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts of the project's support service.
 */
public class ProjectInfo {

    @Expose
    @SerializedName("support_phone")
    public String supportPhone;

    /**
     * Starts empty, so the list is non-null unless the JSON holds an explicit null.
     */
    @Expose
    @SerializedName("support_buttons")
    public List<SupportButton> supportButtons = new ArrayList<>();
}
