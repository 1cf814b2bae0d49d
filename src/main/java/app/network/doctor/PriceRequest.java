/*
 * Requests the price for the bundle's service_type and passes the same type to PriceCallback,
 * which uses it to pick the price field the answer fills.
 */
package app.network.doctor;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class PriceRequest extends BaseRequest {
    public PriceRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        final String serviceType = parameters.getString("service_type");
        service.getPrice(serviceType).enqueue(new PriceCallback(
                this, context, "ru.valvator.mobidoctor.meltetra.filter.get_price", serviceType));
    }
}
