/*
 * Sends the "phone" and "password" extras to the password-login endpoint and passes the reply to
 * LoginByPasswordCallback, which finishes the login.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.LoginByPasswordResponce;
import app.network.request.BaseRequest;

public class LoginByPasswordRequest extends BaseRequest {
    public LoginByPasswordRequest(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle extras) {
        String phone = extras.getString("phone");
        String password = extras.getString("password");
        // Nothing here checks for missing extras; null values go straight to loginByPassword.
        Call<LoginByPasswordResponce> call = service.loginByPassword(phone, password);
        call.enqueue(new LoginByPasswordCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.login_by_password"));
    }
}
