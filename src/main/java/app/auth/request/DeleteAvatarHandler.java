/*
 * Deletes the user's avatar on the server. Only once the call succeeds is the cached avatar in
 * AppState cleared by setting it to null, so the local image stays until then.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class DeleteAvatarHandler extends BaseRequest {
    public DeleteAvatarHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        Call<SimpleResponse> call = service.deleteAvatar();

        // This callback is an anonymous class and passes null as its filter, unlike the named
        // callbacks in this package.
        call.enqueue(new ApiCallback<SimpleResponse>(this.context, null){
            @Override
            public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
                AppState.getInstance().setAvatar((Bitmap)null);
            }
        });
    }
}
