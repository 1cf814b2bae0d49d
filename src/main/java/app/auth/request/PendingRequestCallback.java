/*
 * When a pending request is accepted, shows the pending_request_success_await_for_working_time
 * message with a close button through InfoDialogActivity.startIfAllowed, using the handler's
 * context.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class PendingRequestCallback extends ApiCallback<SimpleResponse> {
    public final PendingRequestHandler owner;

    public PendingRequestCallback(PendingRequestHandler pendingRequestHandler, Context context, String filter) {
        super(context, filter);
        this.owner = pendingRequestHandler;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // Whether the dialog appears is left to startIfAllowed; nothing is added to the intent.
        InfoDialogActivity.startIfAllowed(owner.context,
                owner.context.getString(R.string.pending_request_success_await_for_working_time),
                owner.context.getString(R.string.dialog_close)
        );
    }
}
