/*
 * On a successful duty-therapist request, puts the new request id into the intent as
 * extra_request_id and registers a location for it through ApiRequests with the handler's context.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.OnDutyRequestHolder;

public class OnDutyTherapistCallback extends ApiCallback<OnDutyRequestHolder> {
    public final OnDutyTherapistHandler owner;

    public OnDutyTherapistCallback(OnDutyTherapistHandler onDutyTherapistHandler, Context context, String filter) {
        super(context, filter);
        this.owner = onDutyTherapistHandler;
    }

    @Override
    public void onSuccessResponse(Response<OnDutyRequestHolder> response, Intent intent) {
        // The id is read from the body twice, so a success response must carry a body whose info
        // is set.
        intent.putExtra("extra_request_id", response.body().info.id);
        new ApiRequests(this.owner.context).addLocation(response.body().info.id);
    }
}
