/*
 * Asks the server whether a session exists and, on a successful reply, marks the shared app state
 * as logged in.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class IsLoggedInRequest extends BaseRequest {

    public IsLoggedInRequest(Context ctx, NetworkRestService service) {
        super(ctx, service);
    }

    @Override
    public void handle(final Bundle extras) {
        Call<SimpleResponse> call = service.isLoggedIn();

        // The callback gets a null subscribe name and overrides only the success path, so this
        // class never sets the logged flag to false.
        call.enqueue(new ApiCallback<SimpleResponse>(context, null) {

            @Override
            public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
                AppState.getInstance().setLogged(true);
            }
        });
    }
}
