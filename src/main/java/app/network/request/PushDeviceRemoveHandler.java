/*
 * Asks the service to remove the push registration for the device named by the bundle's
 * device_identifier and device_type. The response goes to PushDeviceRemoveCallback, and missing
 * keys reach the service as null.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class PushDeviceRemoveHandler extends BaseRequest {

    public PushDeviceRemoveHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String deviceIdentifier = bundle.getString("device_identifier");
        String deviceType = bundle.getString("device_type");
        Call<ResponseBody> call = service.removePushDevice(deviceIdentifier, deviceType);
        call.enqueue(new PushDeviceRemoveCallback(this));
    }
}
