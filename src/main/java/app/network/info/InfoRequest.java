/*
 * Requests the info text for the bundle's type value and passes the same type to InfoCallback,
 * which decides which AppState field the text fills.
 */
package app.network.info;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class InfoRequest extends BaseRequest {
    public InfoRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        final String type = parameters.getString("type");
        service.getInfo(type).enqueue(new InfoCallback(this, type));
    }
}
