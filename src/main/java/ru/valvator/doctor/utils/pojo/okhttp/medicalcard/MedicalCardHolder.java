/*
 * Wraps the single medical card sent under "medical_card" together with the shared SimpleResponse
 * fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.medicalcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class MedicalCardHolder extends SimpleResponse {
    @SerializedName("medical_card")
    @Expose
    public final MedicalCard medicalCard = null;
}
