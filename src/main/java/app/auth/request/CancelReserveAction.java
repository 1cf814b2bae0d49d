/*
 * Cancels the reserve identified by reserve_id in the payload. CancelReserveCallback clears the
 * stored reserve on success.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class CancelReserveAction extends BaseRequest {

    public CancelReserveAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        String reserveId = payload.getString("reserve_id");
        // The call is enqueued with a null filter, as in the request cancellation action.
        service.cancelReserve(reserveId).enqueue(new CancelReserveCallback(this, context, null));
    }
}
