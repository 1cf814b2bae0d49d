/*
 * Gson wrapper whose "data" object becomes a PaymentInfo, next to the SimpleResponse fields.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class PaymentInfoHolder extends SimpleResponse {

    @Expose
    @SerializedName("data")
    public PaymentInfo paymentInfo;
}
