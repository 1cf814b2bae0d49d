/*
 * Sends a password change built from three extras, "password1", "password2" and "old_password",
 * and hands the reply to ChangePasswordCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class ChangePasswordRequest extends BaseRequest{
    public ChangePasswordRequest(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle extras) {
        String password1 = extras.getString("password1");
        String password2 = extras.getString("password2");
        String oldPassword = extras.getString("old_password");
        // The old password is passed last, after the two entries read as password1 and password2;
        // missing extras go through as null.
        service.changePassword(password1, password2, oldPassword).enqueue(new ChangePasswordCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.change_password"));

    }
}
