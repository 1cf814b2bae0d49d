/*
 * Handles the result of rating a doctor. On success it adds the request id to the broadcast and,
 * for a resolution of "4" or "5", offers the app-rating screen; on a 414 failure it shows a dialog
 * saying the message is too large.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import ru.valvator.doctor.ui.chat.RateApplicationActivity;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.RateDoctor;
import ru.valvator.meltetra.R;

import app.net.ApiCallback;

public class RateDoctorCallback extends ApiCallback<RateDoctor> {

    public final String requestId;
    public final String resolution;
    public final RateDoctorTask task;

    public RateDoctorCallback(RateDoctorTask task, Context context,
                              String actionFilter, String requestId,
                              String resolution) {
        super(context, actionFilter);
        this.task = task;
        this.requestId = requestId;
        this.resolution = resolution;
    }

    @Override
    public void onFailedResponse(Response<RateDoctor> response, Intent broadcastIntent) {
        // Only status 414 gets a dialog here; other failed codes add nothing in this override.
        if (response.code() == 414) {
            InfoDialogActivity.startIfAllowed(task.context, task.context.getString(R.string.rate_message_too_large),
                    task.context.getString(R.string.dialog_activity_ok));
        }
    }

    @Override
    public void onSuccessResponse(Response<RateDoctor> response, Intent broadcastIntent) {
        broadcastIntent.putExtra("extra_request_id", requestId);
        // The resolution is compared as a string, so "5" qualifies but "5.0" or " 5" does not.
        if (resolution.equals("4") || resolution.equals("5")) {
            RateApplicationActivity.startIfNotRated(task.context);
        }
    }
}
