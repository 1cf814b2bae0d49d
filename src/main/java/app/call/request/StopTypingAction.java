/*
 * Enqueues a stopTyping call for the request_id from the Bundle, with a StopTypingCallback whose
 * request name is null.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class StopTypingAction extends BaseRequest {

    public StopTypingAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String requestId = bundle.getString("request_id");
        service.stopTyping(requestId).enqueue(new StopTypingCallback(this, context, null));
    }
}
