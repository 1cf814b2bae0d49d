/*
 * Registers the device identifier and type for push. The push_device_login flag chooses between
 * the per-user and the plain endpoint. PushDeviceCallback receives the same flag so that it can
 * chain the per-user call after the plain one.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import okhttp3.ResponseBody;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;

public class PushDeviceRequest extends BaseRequest {

    public PushDeviceRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String deviceIdentifier = extras.getString("device_identifier");
        String deviceType = extras.getString("device_type");
        boolean pushDeviceLogin = extras.getBoolean("push_device_login", false);

        Call<ResponseBody> call = pushDeviceLogin
            ? service.addPushDeviceLogin(deviceIdentifier, deviceType)
            : service.addPushDevice(deviceIdentifier, deviceType);

        call.enqueue(new PushDeviceCallback(this, pushDeviceLogin));
    }

}
