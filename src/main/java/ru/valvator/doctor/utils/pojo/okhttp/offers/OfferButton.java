/*
 * Maps an offer's action button: a type that says what it does, the label to show, and the phone
 * or link that only some types use.
 */
package ru.valvator.doctor.utils.pojo.okhttp.offers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The action button of an offer. type is one of "call_to_phone" (uses phone), "open_link" (uses
 * link) and "create_consultation".
 */
public class OfferButton {

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("label")
    public String label;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("link")
    public String link;
}
