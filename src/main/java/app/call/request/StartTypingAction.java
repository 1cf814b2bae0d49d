/*
 * Enqueues a startTyping call for the request_id from the Bundle, with a StartTypingCallback whose
 * request name is null.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class StartTypingAction extends BaseRequest {
    public StartTypingAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String requestId = bundle.getString("request_id");
        service.startTyping(requestId).enqueue(new StartTypingCallback(this, context, null));
    }
}
