/*
 * Reports the device's last known location to the server. The mode extra decides whether the
 * location is tagged to a user id or to a request id.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import app.geo.LocationFix;
import ru.valvator.doctor.network.NetworkRestService;

public class LocationRequest extends BaseRequest {

    public LocationRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String mode = extras.getString("mode");
        LocationFix lf = LocationFix.getLastKnown(context);
        // Nothing is sent when there is no last known fix or no mode. A mode other than user or
        // request also sends nothing.
        if (lf != null && mode != null) {
            if (mode.equals("user")) {
                String userId = extras.getString("user_id");
                // Latitude, longitude, locality and country code all come from the same fix. Both
                // callbacks get a null filter name.
                service.addLocationUser(lf.latitude, lf.longitude, lf.getLocality(), lf.getCountryCode(), "user", userId).enqueue(new LocationUserCallback(this, context, null));
            }

            if (mode.equals("request")) {
                String requestId = extras.getString("request_id");
                service.addLocationRequest(lf.latitude, lf.longitude, lf.getLocality(), lf.getCountryCode(), "request", requestId).enqueue(new LocationRequestCallback(this, context, null));
            }
        }
    }
}
