/*
 * Callback for the user-tagged location upload. A successful reply needs no further action, and
 * other outcomes are left to ApiCallback.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class LocationUserCallback extends ApiCallback<SimpleResponse> {

    public LocationUserCallback(LocationRequest request, Context context, String filterName) {
        super(context, filterName);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent localIntent) {

    }
}
