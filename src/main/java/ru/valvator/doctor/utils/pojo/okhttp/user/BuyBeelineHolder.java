/*
 * Maps the purchase reply, whose created order is nested under info, so the id is read as
 * info.orderId. info is null when the reply has no such object.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

/**
 * Reply to an operator program purchase; the created order sits under "info".
 */
public class BuyBeelineHolder extends SimpleResponse {

    public static class Info {
        /**
         * Id of the order; the payment-received socket event carries the same id.
         */
        @Expose
        @SerializedName("order_id")
        public String orderId;
    }

    @Expose
    @SerializedName("info")
    public Info info;
}
