/*
 * On successful verification, marks the mobile number as approved in shared app state and shows a
 * confirmation dialog with an OK button.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class VerifyIntentCallback extends ApiCallback<SimpleResponse> {
    public final VerifyCodeAction owner;

    public VerifyIntentCallback(VerifyCodeAction owner, Context context, String filter) {
        super(context, filter);
        this.owner = owner;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // Approval is set before the dialog is requested. This undoes the reset that applyProfile
        // performs when the mobile number changes.
        AppState.getInstance().setMobileApproved(true);
        InfoDialogActivity.startIfAllowed(owner.context, owner.context.getString(R.string.dialog_mobile_verified),
                owner.context.getString(R.string.dialog_activity_ok));
    }
}
