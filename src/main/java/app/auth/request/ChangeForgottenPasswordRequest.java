/*
 * Reads the reset code and the two password entries from the extras and sends them to the
 * forgotten-password change endpoint. The reply goes to ChangeForgottenPasswordCallback, which
 * restores the logged-in state.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import app.network.request.BaseRequest;

public class ChangeForgottenPasswordRequest extends BaseRequest{
    public ChangeForgottenPasswordRequest(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle extras) {
        // Bundle.getString returns null for a missing key, and that null is passed to the service
        // unchanged.
        String code = extras.getString("code");
        String password1 = extras.getString("password1");
        String password2 = extras.getString("password2");
        Call<SimpleResponse> call = service.changeForgottenPassword(code, password1, password2);
        call.enqueue(new ChangeForgottenPasswordCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.change_forbidden_password"));
    }
}
