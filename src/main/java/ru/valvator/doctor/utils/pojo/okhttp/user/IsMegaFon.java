package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Server flag for the "is_megafon" field; false when the field is absent.
 */
public class IsMegaFon extends SimpleResponse {
    @SerializedName("is_megafon")
    @Expose
    public boolean isMegaFon;
}
