/*
 * After a push device registration reply, chains a second registration. If the finished call was
 * the plain one and a user is logged in, it asks ApiRequests to register the device for that user
 * as well.
 */
package app.network.request;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.data.ApiRequests;
import app.doctor.data.AppState;

public class PushDeviceCallback implements Callback<ResponseBody> {

    public final PushDeviceRequest request;
    /**
     * True for the per-user registration. That case never chains further, so the chain stops after
     * at most two calls.
     */
    public final boolean pushDeviceLogin;

    public PushDeviceCallback(PushDeviceRequest request, boolean pushDeviceLogin) {
        this.request = request;
        this.pushDeviceLogin = pushDeviceLogin;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // After the anonymous registration, also register the device for the logged-in user
        if (!pushDeviceLogin && AppState.getInstance().logged) {
            ApiRequests apiRequests = new ApiRequests(request.context);
            apiRequests.registerPushDeviceLogin();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }
}
