/*
 * Gson target for a reply carrying the offer list under "offers", on top of the SimpleResponse
 * base.
 */
package ru.valvator.doctor.utils.pojo.okhttp.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Response wrapper for the offer list.
 */
public class OfferHolder extends SimpleResponse {

    /**
     * Starts as an empty list, so a reply without the key leaves it empty.
     */
    @Expose
    @SerializedName("offers")
    public List<Offer> offers = new ArrayList<>();
}
