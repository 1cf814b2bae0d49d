/*
 * Sends a pending request built from the extras and attaches the last known location when there is
 * one. With a location, the latitude, longitude, locality and country code go along; without one,
 * the shorter sendPendingRequest overload is used. PendingRequestCallback handles the reply.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.geo.LocationFix;
import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class PendingRequestHandler extends BaseRequest {
    public PendingRequestHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String email = extras.getString("email");
        String name = extras.getString("username");
        // The date extra is sent as the content argument and doctor_id as the request id; in both
        // calls phone comes before content, so the argument order must stay as written.
        String content = extras.getString("date");
        String phoneContact = extras.getString("phone");
        String requestId = extras.getString("doctor_id");

        // This may be null when no location is stored.
        LocationFix lastLocation = LocationFix.getLastKnown(context);
        Call<SimpleResponse> call;

        if (lastLocation == null) {
            call = service.sendPendingRequest(email, name, phoneContact, content, requestId);

        } else {
            call = service.sendPendingRequest(
                    email,
                    name,
                    phoneContact,
                    content,
                    requestId,
                    lastLocation.latitude,
                    lastLocation.longitude,
                    lastLocation.getLocality(),
                    lastLocation.getCountryCode()
            );
        }

        call.enqueue(new PendingRequestCallback(this, context, "pending_request_intent"));
    }
}
