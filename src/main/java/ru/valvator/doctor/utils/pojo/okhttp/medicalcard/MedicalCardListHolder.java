/*
 * Wraps the list of medical cards sent under "medical_cards" together with the shared
 * SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.medicalcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class MedicalCardListHolder extends SimpleResponse {
    @SerializedName("medical_cards")
    @Expose
    public List<MedicalCard> medicalCards;
}
