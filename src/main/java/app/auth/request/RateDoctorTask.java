/*
 * Reads the resolution, request id and comment from the bundle and enqueues the service's
 * rateDoctor call. The comment is sent but not kept; the request id and resolution go to
 * RateDoctorCallback for the success broadcast and the app-rating check.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class RateDoctorTask extends BaseRequest {

    public RateDoctorTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final String resolution = data.getString("resolution");
        final String requestId = data.getString("request_id");
        final String comment = data.getString("comment");

        service.rateDoctor(requestId, resolution, comment)
                .enqueue(new RateDoctorCallback(
                        this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.rate_doctor",
                        requestId, resolution));
    }
}
