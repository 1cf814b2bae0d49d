/*
 * Maps user profile fields as public fields that Gson fills by key. The strings are kept unparsed,
 * and the two flags differ in how a missing key reads.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The user fields the short info reply carries; UserInfo adds the rest of the full profile.
 * Money and ids arrive as strings.
 */
public class BaseUserInfo {
    @Expose
    @SerializedName("id")
    public String id;

    /**
     * Full number with the country code, digits only, e.g. "79001234567".
     */
    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("first_name")
    public String firstName;

    @Expose
    @SerializedName("country_id")
    public String countryId;

    /**
     * Whole roubles as a numeric string.
     */
    @Expose
    @SerializedName("balance")
    public String balance;

    /**
     * False when the user has only ever logged in by SMS code and has no password to change.
     */
    @Expose
    @SerializedName("password_exist")
    public boolean passwordExist;

    /**
     * Null when the server does not say; callers treat null as not allowed.
     */
    @Expose
    @SerializedName("allow_delete_consultation")
    public Boolean allowDeleteConsultation;
}
