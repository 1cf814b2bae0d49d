/*
 * Cancels a request by the request_id read from the payload and hands the result to
 * CancelRequestCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class CancelRequestAction extends BaseRequest {
    public CancelRequestAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        String requestId = payload.getString("request_id");
        // A null filter is passed here. On success the callback reloads the request list.
        service.cancelRequest(requestId).enqueue(new CancelRequestCallback(this, context, null));
    }
}
