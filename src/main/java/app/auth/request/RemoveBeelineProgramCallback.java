/*
 * After a successful unsubscribe, shows an info dialog with the success text and a close button,
 * then clears the cached doctors in shared app state.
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

public class RemoveBeelineProgramCallback extends ApiCallback<SimpleResponse> {
    public final RemoveBeelineProgramAction owner;

    public RemoveBeelineProgramCallback(RemoveBeelineProgramAction owner, Context context, String filter) {
        super(context, filter);
        this.owner = owner;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        // The dialog is started through startIfAllowed with the owner's context. Both texts are
        // string resources.
        InfoDialogActivity.startIfAllowed(owner.context, owner.context.getString(R.string.successful_unsubscribe),
                owner.context.getString(R.string.dialog_close));
        // Doctor data in shared state is cleared only on success; a failed removal leaves it
        // untouched.
        AppState.getInstance().clearDoctors();
    }
}
