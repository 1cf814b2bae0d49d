/*
 * Gson target for a reply whose certificate list sits under the "certs" key, on top of the
 * SimpleResponse base.
 */
package ru.valvator.doctor.utils.pojo.okhttp.doctors;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Response wrapper for a doctor's certificate list.
 */
public class CertificatesHolder extends SimpleResponse {

    /**
     * Starts as an empty list, so a reply without "certs" leaves it empty.
     */
    @Expose
    @SerializedName("certs")
    public List<Certificate> certs = new ArrayList<>();
}
