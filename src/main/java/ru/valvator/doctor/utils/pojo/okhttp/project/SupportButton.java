/*
 * Maps one support contact as three plain strings with no defaults, so any missing key leaves its
 * field null; type decides whether uid or link holds the contact.
 */
package ru.valvator.doctor.utils.pojo.okhttp.project;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A support messenger. type is "telegram" (uid is the user name), "facebook" (uid is the numeric
 * page id) or "email" (link is the address).
 */
public class SupportButton {

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("uid")
    public String uid;

    @Expose
    @SerializedName("link")
    public String link;
}
