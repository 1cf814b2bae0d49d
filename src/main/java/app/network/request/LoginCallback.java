/*
 * Completes a login. On success it records the user and credentials, schedules the WebSocket
 * connection and registers for push. On a first-time login it also sends the user's location. The
 * relogin flag changes both paths: a successful relogin keeps the existing AppState, and a failed
 * one logs out and shows the login screen instead of the default error handling. The credentials
 * saved here are the ones LoginRequest sent, not values from the reply.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import retrofit2.Call;
import retrofit2.Response;

import app.analytics.Analytics;
import app.chat.call.BaseActivity;
import app.data.ApiClient;
import app.data.ApiRequests;
import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.net.ApiCallback;
import app.diag.device.DeviceInfoReporter;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.utils.pojo.okhttp.user.User;

public class LoginCallback extends ApiCallback<User> {

    public final LoginRequest handler;
    public final boolean relogin;
    public final String username;
    public final String password;
    public final boolean showSms;

    public LoginCallback(LoginRequest handler, Context context, String filterName, boolean relogin, String username, String password, boolean showSms) {
        super(context, filterName);
        this.handler = handler;
        this.relogin = relogin;
        this.username = username;
        this.password = password;
        this.showSms = showSms;
    }

    @Override
    public void onBeforeCall(Call<User> call, Intent localIntent) {
        // Resets the shared static LoginRequest.loginInProgress flag from ApiCallback's
        // before-call hook.
        LoginRequest.loginInProgress = false;
    }

    @Override
    public void onSuccessResponse(Response<User> response, Intent localIntent) {
        SharedPreferences settings = handler.context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        // A fresh login first clears any state held from before. A relogin keeps the existing
        // state.
        if (!relogin) {
            AppState.getInstance().clear();
        }
        DeviceInfoReporter.setUserData(username);
        Analytics.getInstance().logLogin(response.body().userInfo.id);
        settings.edit().putString("username", username).apply();
        settings.edit().putString("password", password).apply();
        AppState.getInstance().setLogged(true);
        AppState.getInstance().setUserInfo(response.body().userInfo);
        WebSocketClient.instance.scheduleConnect(false);
        new ApiRequests(handler.context).registerPushDevice();
        // The flag is put on the local intent whether it is true or false, so the extra is always
        // present.
        localIntent.putExtra("should_show_sms", showSms);

        if (showSms) {
            // After a first-time login, a location report is queued for the new user. It uses mode
            // user and user_id, the same keys LocationRequest reads, with the location uri.
            Context context = handler.context;
            Bundle input = new Bundle();
            input.putString("user_id", response.body().userInfo.id);
            input.putString("mode", "user");
            Bundle extras = new Bundle(input);
            extras.putString("uri", "/mobile/location/add/");
            new ApiClient(context.getApplicationContext()).sendRequest(extras);
        }
    }

    @Override
    public void handleErrors(Call<User> call, Response<User> response, Intent localIntent) {
        // On a relogin the error never reaches ApiCallback's handler. The login screen appears as
        // an overlay only while an activity is in the foreground.
        if (relogin) {
            logout();
            if (BaseActivity.isInForeground()) {
                localIntent.putExtra("extra_relogin_failed", true);
                LoginOrRegisterActivity.startAsOverlay(handler.context);
            }
        } else {
            super.handleErrors(call, response, localIntent);
        }
    }
}
