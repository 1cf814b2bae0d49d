/*
 * Gson model that adds a single string "response" field to the common SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AnswerMineTra extends SimpleResponse {
    @SerializedName("response")
    @Expose
    public String response;
}
