/*
 * Asks the server for payment details, choosing the endpoint and callback by the payload's type.
 * The buy_program type goes to the program payment endpoint with product and card ids, and
 * BuyProgramPaymentCallback answers it. Any other type goes to a doctor payment endpoint with
 * doctor id, amount and card id, answered by PaymentRequestCallback. Both callbacks share one
 * filter string and keep the ids they need for follow-up requests.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.format.LocaleDates;
import app.geo.LocationFix;
import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfoHolder;

public class GetPaymentInfoAction extends BaseRequest {

    public GetPaymentInfoAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        final String type = payload.getString("type");

        // The location is read once and reused for every argument. When it is null, all four
        // location arguments are sent as null rather than left out.
        final LocationFix lkl = LocationFix.getLastKnown(context);
        // The comparison is called on the variable, so the payload must contain a type. The
        // literal matches the value BuyProgramPaymentCallback writes into the payment info.
        if (type.equals("buy_program")) {
            final String productId = payload.getString("product_id");
            final String medicalCardId = payload.getString("medical_card_id");
            service.getProgramPaymentInfo("buy_program", productId, medicalCardId,
                    lkl != null ? lkl.latitude : null, lkl != null ? lkl.longitude : null,
                    lkl != null ? lkl.getLocality() : null, lkl != null ? lkl.getCountryCode() : null).
                    enqueue(new BuyProgramPaymentCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_payment_info", productId, medicalCardId));
        } else {
            final String doctorId = payload.getString("doctor_id");
            // The amount is forwarded exactly as the string read from the payload, without
            // parsing.
            final String ammount = payload.getString("ammount");
            final String medicalCardId = payload.getString("medical_card_id");


            // The MELTETRA brand uses its own endpoint with the same arguments; other brands use the
            // general one.
            final Call<PaymentInfoHolder> paymentInfoCall = LocaleDates.Brand.hasTag(LocaleDates.Brand.MELTETRA) ?
                    service.getMeltetraPaymentInfo(type, doctorId, ammount, medicalCardId,
                            lkl != null ? lkl.latitude : null, lkl != null ? lkl.longitude : null,
                            lkl != null ? lkl.getLocality() : null, lkl != null ? lkl.getCountryCode() : null) :
                    service.getPaymentInfo(type, doctorId, ammount, medicalCardId,
                            lkl != null ? lkl.latitude : null, lkl != null ? lkl.longitude : null,
                            lkl != null ? lkl.getLocality() : null, lkl != null ? lkl.getCountryCode() : null);
            // The type goes to the callback, which uses it to tag the payment info and to pick the
            // follow-up request when the server reports user_has_money.
            paymentInfoCall.enqueue(new PaymentRequestCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_payment_info", type, doctorId, medicalCardId));

        }
    }
}
