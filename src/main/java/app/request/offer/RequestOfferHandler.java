/*
 * Fetches one request offer by the id under the "id" key. RequestOfferCallback gets a null action
 * and applies the result to the chat messages directly.
 */
package app.request.offer;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class RequestOfferHandler extends BaseRequest {

    public RequestOfferHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        String id = params.getString("id");

        service.getRequestOffer(id).enqueue(new RequestOfferCallback(this, context, null));
    }

}
