/*
 * On a successful SMS resend, shows an info dialog with the sms-resent message and an OK button.
 * The request's context supplies both the strings and the dialog. Errors are left to the
 * ApiCallback base class.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class ResendSmsCallback extends ApiCallback<SimpleResponse> {
    private final ResendSmsRequest handler;

    public ResendSmsCallback(ResendSmsRequest resendSmsRequest, Context context, String subscribeTo) {
        super(context, subscribeTo);
        handler = resendSmsRequest;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> simpleResponse, Intent intent) {
        InfoDialogActivity.startIfAllowed(handler.context, handler.context.getString(R.string.dialog_sms_was_resend),
                handler.context.getString(R.string.dialog_activity_ok));
    }
}
