/*
 * On a successful duty-paediatrician request, registers a location for the new request id and adds
 * that id to the intent as extra_request_id.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.OnDutyRequestHolder;

public class OnDutyPediatrCallback extends ApiCallback<OnDutyRequestHolder> {
    public final OnDutyPediatrHandler owner;

    public OnDutyPediatrCallback(OnDutyPediatrHandler onDutyPediatrHandler, Context context, String filter) {
        super(context, filter);
        this.owner = onDutyPediatrHandler;
    }

    @Override
    public void onSuccessResponse(Response<OnDutyRequestHolder> response, Intent intent) {
        // The context comes through the static OnDutyPediatrHandler.getContext accessor, which
        // returns the handler's context field.
        new ApiRequests(OnDutyPediatrHandler.getContext(this.owner)).addLocation(response.body().info.id);
        intent.putExtra("extra_request_id", response.body().info.id);
    }
}
