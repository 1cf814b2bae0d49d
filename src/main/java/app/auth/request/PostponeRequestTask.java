/*
 * Reads a request id and a schedule id from the bundle and enqueues the service's postpone call
 * with both. The response goes to a ChatReadCallback that is given only the request id and reports
 * on the postpone_request action filter.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class PostponeRequestTask extends BaseRequest {

    public PostponeRequestTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final String requestId = data.getString("request_id");
        final String schedId = data.getString("schedule_id");

        service.postpone(requestId, schedId)
                .enqueue(new ChatReadCallback(
                        this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.postpone_request",
                        requestId));

    }
}
