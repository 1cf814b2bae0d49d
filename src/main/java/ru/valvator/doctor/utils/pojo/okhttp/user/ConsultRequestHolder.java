/*
 * Wraps the reply to creating a consult request. The created request is read as a
 * FullConsultRequest, and request is null when the key is absent.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Reply to creating a consult request: the created request under "request".
 */
public class ConsultRequestHolder extends SimpleResponse {

    @Expose
    @SerializedName("request")
    public FullConsultRequest request;
}
