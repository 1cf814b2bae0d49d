/*
 * Declines the offer whose id is under the "id" key. The id is both the request argument and the
 * value DeclineRequestOfferCallback echoes into its result intent.
 */
package app.request.offer;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class DeclineRequestOfferHandler extends BaseRequest {

    public DeclineRequestOfferHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String offerRequestId = params.getString("id");
        service.declineRequestOffer(offerRequestId).enqueue(new DeclineRequestOfferCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.decline_request_offer", offerRequestId));
    }
}
