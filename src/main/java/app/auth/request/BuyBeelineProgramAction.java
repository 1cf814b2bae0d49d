/*
 * Starts a program purchase from the product id and phone read from the payload. When a last known
 * location fix exists, location details are sent along with them. The purchase callback created at
 * the end handles the response under its own filter string.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.geo.LocationFix;
import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class BuyBeelineProgramAction extends BaseRequest {
    public BuyBeelineProgramAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        String productId = payload.getString("product_id");
        String phone = payload.getString("phone");

        // With a fix, latitude, longitude, locality and country code go to the location-aware
        // endpoint. With null, the plain endpoint gets only product id and phone. Both branches
        // yield a call, so one enqueue serves either.
        LocationFix locationFix = LocationFix.getLastKnown(context);
        (locationFix != null
                ? service.buyBeelineProgramWithLocation(locationFix.latitude, locationFix.longitude,
                locationFix.getLocality(), locationFix.getCountryCode(), productId, phone)
                : service.buyBeelineProgram(productId, phone))
                .enqueue(new BuyBeelineCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.buy_beeline_program"));
    }
}
