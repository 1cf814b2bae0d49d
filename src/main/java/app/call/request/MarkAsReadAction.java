/*
 * Enqueues a markAsRead call for the request_id in the Bundle; its MarkAsReadCallback gets a null
 * request name and leaves both outcomes empty.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class MarkAsReadAction extends BaseRequest {

    public MarkAsReadAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String requestId = bundle.getString("request_id");
        Call markAsReadCall = service.markAsRead(requestId);
        markAsReadCall.enqueue(new MarkAsReadCallback(this, context, null));
    }
}
