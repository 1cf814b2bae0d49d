/*
 * After a request is cancelled, reloads the request list through ApiRequests using the owning
 * action's context, so the list reflects the cancellation.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CancelRequestCallback extends ApiCallback<SimpleResponse> {
    public final CancelRequestAction owner;

    public CancelRequestCallback(CancelRequestAction owner, Context context, String filter) {
        super(context, filter);
        this.owner = owner;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // A new ApiRequests is built from the owner's context for this one reload.
        new ApiRequests(owner.context).loadRequests();
    }
}
