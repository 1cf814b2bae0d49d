/*
 * Extends BaseUserInfo with the account fields a user-info JSON response carries: avatar flag,
 * device and hostname, password, city and role ids, street, status and activity and registration
 * times. Every added field is a raw String taken from the JSON key in its @SerializedName, flags
 * and times included, so callers parse or compare them as text.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseUserInfo {
    @Expose
    @SerializedName("has_avatar")
    public String hasAvatar;

    @Expose
    @SerializedName("device")
    public String device;

    @Expose
    @SerializedName("hostname")
    public String hostname;

    @Expose
    @SerializedName("password")
    public String password;

    @Expose
    @SerializedName("city_id")
    public String cityId;

    @Expose
    @SerializedName("role_id")
    public String roleId;

    @Expose
    @SerializedName("street")
    public String street;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("online_status")
    public String onlineStatus;

    @Expose
    @SerializedName("last_activity_time")
    public String lastActivityTime;

    @Expose
    @SerializedName("last_login_time")
    public String lastLoginTime;

    @Expose
    @SerializedName("registration_time")
    public String registrationTime;

    @Expose
    @SerializedName("email_verification")
    public String emailVerification;
}
