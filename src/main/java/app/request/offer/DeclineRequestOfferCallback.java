/*
 * Result callback for declining a request offer, built the same way as the accept callback: the
 * success handler adds nothing, and the offer id goes into the result intent as
 * extra_request_offer_id in onBeforeCall.
 */
package app.request.offer;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class DeclineRequestOfferCallback extends ApiCallback<SimpleResponse> {

    public final String requestOfferId;

    public DeclineRequestOfferCallback(DeclineRequestOfferHandler apiRequests, final Context ctx, String action, String requestOfferId) {
        super(ctx, action);
        this.requestOfferId = requestOfferId;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
    }

    @Override
    public void onBeforeCall(Call<SimpleResponse> call, Intent intent) {
        intent.putExtra("extra_request_offer_id", requestOfferId);
    }
}
