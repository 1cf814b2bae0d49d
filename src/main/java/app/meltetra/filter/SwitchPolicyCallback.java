/*
 * On a successful switch-policy reply, shows the server's message in an info dialog with a
 * localized close label, then calls clearDoctors on the shared AppState.
 */
package app.meltetra.filter;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class SwitchPolicyCallback extends ApiCallback<SimpleResponse> {

    /**
     * Kept so the success handler can use the requesting action's context.
     */
    public final SwitchPolicyAction action;

    public SwitchPolicyCallback(SwitchPolicyAction action, Context context, String actionStatusKey) {
        super(context, actionStatusKey);
        this.action = action;

    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent statusIntent) {
        InfoDialogActivity.startIfAllowed(action.context, response.body().message, action.context.getString(R.string.dialog_close));
        // Runs unconditionally after startIfAllowed, whether or not the dialog was actually shown.
        AppState.getInstance().clearDoctors();
    }

}
