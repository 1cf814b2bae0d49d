/*
 * Handles a purchase reply. Success adds nothing; an error whose body reports "not_enough_credits"
 * repeats the same product and card through ApiRequests.buyProgramTinkoff.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class BuyProgramCallback extends ApiCallback<SimpleResponse> {

    public final BuyProgramAction action;
    /**
     * The product and card ids are kept only to repeat the purchase on the fallback path.
     */
    public final String productId;
    public final String medicalCardId;

    public BuyProgramCallback(BuyProgramAction action, Context context, String actionStatusKey, String productId, String medicalCardId) {
        super(context, actionStatusKey);
        this.action = action;
        this.productId = productId;
        this.medicalCardId = medicalCardId;
    }

    @Override
    public void handleErrors(Call<SimpleResponse> call, Response<SimpleResponse> response, Intent statusIntent) {
        // The base error handling runs first, so the fallback purchase is started only after it
        // returns.
        super.handleErrors(call, response, statusIntent);

        // Comparing from the literal side means a null errors value simply skips the fallback.
        if ("not_enough_credits".equals(response.body().errors)) {
            ApiRequests requests = new ApiRequests(action.context);
            requests.buyProgramTinkoff(productId, medicalCardId);
        }

    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent statusIntent) {
    }
}
