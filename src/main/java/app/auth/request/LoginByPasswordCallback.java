/*
 * After a successful phone-and-password login, marks the user logged in and schedules a socket
 * connection. It then registers the device for push with the login variant and loads short user
 * info in LOGIN mode.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.data.ApiRequests;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.LoginByPasswordResponce;

public class LoginByPasswordCallback extends ApiCallback<LoginByPasswordResponce> {
    private final LoginByPasswordRequest handler;

    public LoginByPasswordCallback(LoginByPasswordRequest loginByPasswordRequest, Context context,
                               String subscribeTo) {
        super(context, subscribeTo);
        handler = loginByPasswordRequest;
    }

    @Override
    public void onSuccessResponse(Response<LoginByPasswordResponce> updateUserTokenResponse, Intent intent) {
        AppState.getInstance().setLogged(true);
        WebSocketClient.instance.scheduleConnect(false);
        ApiRequests apiRequests = new ApiRequests(handler.context);
        apiRequests.registerPushDeviceLogin();
        // Unlike the SMS login, this path has no new-user branch, so short info is always loaded
        // in LOGIN mode.
        apiRequests.loadShortInfoWithLogin(BaseUserInfoTask.AuthMode.LOGIN);
    }
}
