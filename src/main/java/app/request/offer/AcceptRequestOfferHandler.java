/*
 * Accepts the offer whose id is under the "id" key, passing the same id to
 * AcceptRequestOfferCallback so the result intent names the offer it concerns.
 */
package app.request.offer;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class AcceptRequestOfferHandler extends BaseRequest {

    public AcceptRequestOfferHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String offerRequestId = params.getString("id");
        service.acceptRequestOffer(offerRequestId).enqueue(new AcceptRequestOfferCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.accept_request_offer", offerRequestId));
    }
}
