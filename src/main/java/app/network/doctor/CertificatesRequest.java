/*
 * Starts a certificate list request for the doctor id in the bundle's id value;
 * CertificatesCallback handles the answer and is given a null broadcast action.
 */
package app.network.doctor;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class CertificatesRequest extends BaseRequest {
    public CertificatesRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle parameters) {
        final String doctorId = parameters.getString("id");
        service.certs(doctorId).enqueue(new CertificatesCallback(this, context, null, doctorId));
    }
}
