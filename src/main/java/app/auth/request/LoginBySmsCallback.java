/*
 * Finishes a login by SMS code. On error, the server's message is put into the outgoing intent
 * before the base handling runs. On success, the user is marked logged in, a socket connection is
 * scheduled and the push device is registered. Short user info is then loaded in REGISTER or LOGIN
 * mode, depending on the server's new-user flag.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.data.ApiRequests;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.LoginBySmsResponce;

public class LoginBySmsCallback extends ApiCallback<LoginBySmsResponce> {

    private final LoginBySmsRequest handler;

    public LoginBySmsCallback(LoginBySmsRequest loginRequest, Context context,
                              String subscribeTo) {
        super(context, subscribeTo);
        handler = loginRequest;
    }

    @Override
    public void handleErrors(Call<LoginBySmsResponce> call, Response<LoginBySmsResponce> response, Intent intent) {
        // When the response or its body is null, no "error_message" extra is added and only the
        // base handling runs.
        if ((response != null) && (response.body() != null)) {
            intent.putExtra("error_message", response.body().message);
        }
        super.handleErrors(call, response, intent);
    }

    @Override
    public void onSuccessResponse(Response<LoginBySmsResponce> updateUserTokenResponse, Intent intent) {
        AppState.getInstance().setLogged(true);
        WebSocketClient.instance.scheduleConnect(false);
        ApiRequests apiRequests = new ApiRequests(handler.context);
        apiRequests.registerPushDeviceLogin();
        if (updateUserTokenResponse.body().isNewUser) {
            apiRequests.loadShortInfoWithLogin(BaseUserInfoTask.AuthMode.REGISTER);
            // The "login_by_sms_new_user" extra is set only for new users; for returning users it
            // is absent from the intent.
            intent.putExtra("login_by_sms_new_user", true);
        } else {
            apiRequests.loadShortInfoWithLogin(BaseUserInfoTask.AuthMode.LOGIN);
        }
    }

}
