/*
 * Handles the payment-info response that GetPaymentInfoAction requests for the buy_program type.
 * On success it publishes the payment info, tagged buy_program, in shared state. If the error body
 * reports user_has_money, it sends the purchase straight to /mobile/our_programs/buy/ with the
 * stored card and product ids.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfo;
import ru.valvator.doctor.utils.pojo.okhttp.user.PaymentInfoHolder;

public class BuyProgramPaymentCallback extends ApiCallback<PaymentInfoHolder> {
    /**
     * The owner supplies the context for the follow-up purchase request. The two ids are kept so
     * that request can be built from this callback alone.
     */
    public final GetPaymentInfoAction owner;
    public final String medicalCardId;
    public final String productId;

    public BuyProgramPaymentCallback(GetPaymentInfoAction owner, Context context, String filter,
                                     String productId, String medicalCardId) {
        super(context, filter);
        this.owner = owner;
        this.productId = productId;
        this.medicalCardId = medicalCardId;
    }

    @Override
    public void handleErrors(Call<PaymentInfoHolder> call, Response<PaymentInfoHolder> response, Intent intent) {
        super.handleErrors(call, response, intent);
        // The base error handling runs first. Comparing from the constant side means a null errors
        // value simply skips the purchase.
        if ("user_has_money".equals(response.body().errors)) {
            ApiRequests apiRequests = new ApiRequests(owner.context);
            Bundle bundle = new Bundle();
            bundle.putString("medical_card_id", medicalCardId);
            bundle.putString("product_id", productId);
            apiRequests.sendRequest("/mobile/our_programs/buy/", bundle);
        }
    }

    @Override
    public void onSuccessResponse(Response<PaymentInfoHolder> response, Intent intent) {
        // Cleared first, so a response without payment info leaves null rather than the info from
        // an earlier request.
        AppState.getInstance().views.paymentInfo = null;
        final PaymentInfo paymentInfo = response.body().paymentInfo;
        if (paymentInfo != null) {
            paymentInfo.type = "buy_program";
            AppState.getInstance().views.paymentInfo = paymentInfo;
        }
    }
}
