/*
 * On a successful reserve cancellation, removes the reserve held in shared views state. Only the
 * context and filter reach the base callback; the owner argument is not stored.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.doctor.utils.pojo.okhttp.user.Reserve;

public class CancelReserveCallback extends ApiCallback<SimpleResponse> {

    public CancelReserveCallback(CancelReserveAction owner, Context applicationContext, String filter) {
        super(applicationContext, filter);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // The cast fixes the argument type to Reserve, selecting that overload of setReserve for
        // the null.
        AppState.getInstance().views.setReserve((Reserve) null);
    }
}
