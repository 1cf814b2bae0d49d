/*
 * Reads "key" and "auth_url" from the bundle, asks the service to compute a token from them, and
 * enqueues the call with VoxTokenCallback and no action string.
 */
package app.call.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.conversation.VoxImplantTokenHolder;

public class VoxTokenLoader extends BaseRequest {

    public VoxTokenLoader(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle data) {
        String key = data.getString("key");
        String auth_url = data.getString("auth_url");

        // The argument order is auth_url first, then key. Swapping them sends each value in the
        // other's place.
        Call<VoxImplantTokenHolder> call = service.calculateVoxImplantToken(auth_url, key);
        call.enqueue(new VoxTokenCallback(this, context, null));
    }
}
