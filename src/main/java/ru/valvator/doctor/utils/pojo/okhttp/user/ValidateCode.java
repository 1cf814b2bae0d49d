/*
 * Adds the redirect_url string from the JSON response to the inherited SimpleResponse fields; it
 * is null when the key is absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ValidateCode extends SimpleResponse {
    @Expose
    @SerializedName("redirect_url")
    public String redirectUrl;
}
