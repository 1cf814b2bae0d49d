/*
 * Gson model of payment details plus a type value, which getReadableMessageResourceByType
 * translates into a string resource for display.
 */
package ru.valvator.doctor.utils.pojo.okhttp.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.valvator.meltetra.R;

public class PaymentInfo {

    @Expose
    @SerializedName("order_id")
    public String orderId;

    @Expose
    @SerializedName("shop_id")
    public String shopId;

    @Expose
    @SerializedName("price")
    public Integer price;

    @Expose
    @SerializedName("phone")
    public String phone;

    @Expose
    @SerializedName("email")
    public String email;

    @Expose
    @SerializedName("signature")
    public String signature;

    @Expose
    @SerializedName("url")
    public String url;

    /**
     * Has no Gson annotations, unlike the fields above. It is the only input to
     * getReadableMessageResourceByType.
     */
    public String type;

    /**
     * Returns a resource id, not text. The null check comes first because a switch on a null
     * String throws NullPointerException. "chosen", "on_duty" and "on_duty_therapist" all share
     * the consultation label, and any unlisted type falls back to no_info.
     */
    public int getReadableMessageResourceByType() {
        if (type == null) {
            return R.string.no_info;
        }
        switch (type) {
            case "chosen":
            case "on_duty":
            case "on_duty_therapist":
                return R.string.payment_type_consultation;
            case "buy_program":
                return R.string.payment_type_buy_programm;
            case "refill":
                return R.string.payment_type_refill;
            default:
                return R.string.no_info;
        }
    }
}
