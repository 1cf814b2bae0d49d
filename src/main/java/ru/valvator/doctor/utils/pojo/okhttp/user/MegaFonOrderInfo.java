/*
 * Gson model of a response that carries one order's payment details in a nested data object, next
 * to whatever SimpleResponse contributes. The numeric fields are Integer, so they stay null when
 * the server leaves them out.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class MegaFonOrderInfo extends SimpleResponse {

    /**
     * Fixed marker text that other code can compare an order id against.
     */
    public static final String INVALID_ORDER_ID = "invalid";

    /**
     * Non-static inner class, so each Data instance belongs to an enclosing MegaFonOrderInfo.
     */
    public class Data {

        @Expose
        @SerializedName("order_id")
        public String  orderId;

        @Expose
        @SerializedName("shop_id")
        public String  shopId;

        @Expose
        @SerializedName("price")
        public Integer price;

        @Expose
        @SerializedName("phone")
        public String  phone;

        @Expose
        @SerializedName("email")
        public String  email;

        @Expose
        @SerializedName("form")
        public String  form;

        @Expose
        @SerializedName("signature")
        public String  signature;

        @Expose
        @SerializedName("url")
        public String  url;

        @Expose
        @SerializedName("id")
        public Integer id;
    }

    @Expose
    @SerializedName("data")
    public Data data;

}
