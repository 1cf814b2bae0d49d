/*
 * Fetches the log of one request, named by the "request_id" extra. The id also goes to
 * RequestLogsCallback, which needs it to check that the reply still matches the current
 * consultation.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class GetRequestLogsRequest extends BaseRequest {

    public GetRequestLogsRequest(Context ctx, NetworkRestService service) {
        super(ctx, service);
    }

    @Override
    public void handle(Bundle extras) {
        final String requestId = extras.getString("request_id");
		service.getRequestLogs(requestId).enqueue(new RequestLogsCallback(this, context,
				"ru.valvator.mobidoctor.meltetra.filter.request_logs", requestId));
    }
}
