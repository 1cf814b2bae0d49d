/*
 * Runs after a support message is accepted. It asks InfoDialogActivity to show the support success
 * text with an OK button, using the handler's context for both the strings and the launch; whether
 * the dialog appears is decided by startIfAllowed.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class SupportCallback extends ApiCallback<SimpleResponse> {

    public final SupportHandler handler;

    public SupportCallback(SupportHandler handler, Context context, String tag) {
        super(context, tag);
        this.handler = handler;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent broadcastIntent) {
        InfoDialogActivity.startIfAllowed(
                handler.context,
                handler.context.getString(R.string.support_success),
                handler.context.getString(R.string.dialog_activity_ok));
    }
}
