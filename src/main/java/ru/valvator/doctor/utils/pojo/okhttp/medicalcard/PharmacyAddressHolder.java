package ru.valvator.doctor.utils.pojo.okhttp.medicalcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * The data field is a single pharmacy address string.
 */
public class PharmacyAddressHolder extends SimpleResponse {
    @SerializedName("data")
    @Expose
    public String pharmacyAddress;
}
