/*
 * Requests the doctor filter lists without reading the bundle and hands the answer to
 * FiltersCallback with a null broadcast action.
 */
package app.network.doctor;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class FiltersRequest extends BaseRequest {
    public FiltersRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        service.getDoctorFilters().enqueue(new FiltersCallback(this, context, null));
    }
}
