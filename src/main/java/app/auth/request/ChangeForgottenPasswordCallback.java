/*
 * On a successful forgotten-password change, treats the user as logged in afresh. Shared state is
 * cleared and marked logged in, a socket connection is scheduled and the push device is
 * registered. Last, an info dialog shows the password-changed text.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class ChangeForgottenPasswordCallback extends ApiCallback<SimpleResponse> {
    private final ChangeForgottenPasswordRequest handler;

    public ChangeForgottenPasswordCallback(ChangeForgottenPasswordRequest
            changeForgottenPasswordRequest, Context context, String subscribeTo) {
        super(context, subscribeTo);
        handler = changeForgottenPasswordRequest;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> simpleResponse, Intent intent) {
        // The order matters: setLogged(true) comes after clear(), so whatever clear() resets, the
        // state ends up marked logged in.
        AppState.getInstance().clear();
        AppState.getInstance().setLogged(true);
        WebSocketClient.instance.scheduleConnect(false);
        new ApiRequests(handler.context).registerPushDevice();
        InfoDialogActivity.startIfAllowed(handler.context,
                handler.context.getString(R.string.password_changed_success),
                handler.context.getString(R.string.dialog_activity_ok));
    }
}
