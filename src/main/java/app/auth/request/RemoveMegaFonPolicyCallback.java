/*
 * On a successful policy removal, shows the same success dialog as program removal and clears the
 * cached doctors in shared app state.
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

public class RemoveMegaFonPolicyCallback extends ApiCallback<SimpleResponse> {
    public final RemoveMegaFonPolicyAction owner;

    public RemoveMegaFonPolicyCallback(RemoveMegaFonPolicyAction owner, Context context, String filter) {
        super(context, filter);
        this.owner = owner;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // The dialog text and button label are string resources read through the owner's context.
        InfoDialogActivity.startIfAllowed(owner.context, owner.context.getString(R.string.successful_unsubscribe),
                owner.context.getString(R.string.dialog_close));
        // Doctor data in shared state is cleared only here, on success.
        AppState.getInstance().clearDoctors();
    }
}
