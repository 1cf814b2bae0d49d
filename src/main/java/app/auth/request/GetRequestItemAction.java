/*
 * Fetches one request by the request_id in the payload and hands the result to
 * RequestItemCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class GetRequestItemAction extends BaseRequest {
    public GetRequestItemAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        final String requestId = payload.getString("request_id");
        // The id is also given to the callback, which matches the response against the open
        // request view and adds the id to the result intent.
        service.getRequestItem(requestId).enqueue(new RequestItemCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.request_item", requestId));
    }
}
