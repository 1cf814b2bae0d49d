/*
 * Result callback for accepting a request offer. The success handler adds nothing, so the only
 * extra this class puts on the result intent is the offer id, set before the call.
 */
package app.request.offer;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.request.RequestOfferAcceptHolder;

public class AcceptRequestOfferCallback extends ApiCallback<RequestOfferAcceptHolder> {

    /**
     * Offer id given to the accept call, echoed to listeners as extra_request_offer_id so they can
     * tell which offer the result belongs to.
     */
    public final String requestOfferId;

    public AcceptRequestOfferCallback(AcceptRequestOfferHandler apiRequests, final Context ctx, String action, String requestOfferId) {
        super(ctx, action);
        this.requestOfferId = requestOfferId;
    }

    @Override
    public void onSuccessResponse(Response<RequestOfferAcceptHolder> response, Intent intent) {
    }

    /**
     * The id is added in onBeforeCall so it reaches the result intent however the call ended.
     */
    @Override
    public void onBeforeCall(Call<RequestOfferAcceptHolder> call, Intent intent) {
        intent.putExtra("extra_request_offer_id", requestOfferId);
    }
}
