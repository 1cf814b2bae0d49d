/*
 * Submits a payment form. Nine string values are read from the bundle and passed in order to
 * service.pay, and the response goes to PaymentCallback.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class PaymentHandler extends BaseRequest {

    public PaymentHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String shop_idp = bundle.getString("Shop_IDP");
        String order_idp = bundle.getString("Order_IDP");
        String subtotal_p = bundle.getString("Subtotal_P");
        String phone = bundle.getString("phone");
        String email = bundle.getString("email");
        String signature = bundle.getString("Signature");
        String submit = bundle.getString("Submit");
        String urlReturnOk = bundle.getString("URL_RETURN_OK");
        String urlReturnNo = bundle.getString("URL_RETURN_NO");

        // Any key missing from the bundle reaches the service as null. The argument order follows
        // the order of the reads above, from Shop_IDP through URL_RETURN_NO.
        final Call<ResponseBody> call = service.pay(shop_idp, order_idp, subtotal_p, phone, email, signature, submit, urlReturnOk, urlReturnNo);
        call.enqueue(new PaymentCallback(this));
    }
}
