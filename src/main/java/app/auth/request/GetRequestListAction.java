/*
 * Loads the user's request list, with a static flag allowing at most one load at a time.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class GetRequestListAction extends BaseRequest {
    /**
     * Static, so it spans all instances. It is set before enqueueing and cleared by
     * GetRequestListCallback; while it is true, further handle calls do nothing.
     */
    public static boolean requestInFlight = false;

    public GetRequestListAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        if (!requestInFlight) {
            requestInFlight = true;
            service.getRequestList().enqueue(new GetRequestListCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.get_request_list"));
        }
    }
}
