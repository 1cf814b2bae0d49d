/*
 * Processes the short user info response that decides whether the user counts as logged in. On
 * success it sets isUpdating, marks AppState logged in with the new user info, schedules a web
 * socket connect when none is connected, and logs login or sign-up analytics according to
 * authMode. In "mode_if_logged", errors and failures are absorbed here. A server error logs the
 * user out in AppState and, for "must_be_logged_in" with stored credentials, starts a relogin and
 * flags the broadcast.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import retrofit2.Call;
import retrofit2.Response;

import ru.valvator.doctor.utils.pojo.okhttp.user.ShortUser;

import app.analytics.Analytics;
import app.data.ApiRequests;
import app.doctor.data.AppState;
import app.data.WebSocketClient;
import app.net.ApiCallback;

public class BaseUserInfoCallback extends ApiCallback<ShortUser> {

    public final BaseUserInfoTask task;
    public final BaseUserInfoTask.AuthMode authMode;
    public final String mode;

    public BaseUserInfoCallback(BaseUserInfoTask task, Context context,
                                String filter, BaseUserInfoTask.AuthMode authMode,
                                String mode) {
        super(context, filter);
        this.task = task;
        this.authMode = authMode;
        this.mode = mode;
    }

    @Override public void handleErrors(Call<ShortUser> call,
                                            Response<ShortUser> response,
                                            Intent broadcastIntent) {
        // Outside "mode_if_logged" a server error goes to the base class's server-error
        // handling; in that mode it is handled quietly here.
        if ("mode_if_logged".equals(mode)) {
            AppState.getInstance().isUpdating = true;
            AppState.getInstance().setLogged(false);
            if (response.body().errors.equals("must_be_logged_in")) {
                //try to relogin if need
                final SharedPreferences preferences =
                        task.context.getSharedPreferences("user_preferences",
                                                          Context.MODE_PRIVATE);
                final String login = preferences.getString("username", null);
                final String password = preferences.getString("password", null);
                // A relogin is attempted only when both username and password are saved in the
                // "user_preferences" file; otherwise the user simply stays logged out.
                if (login != null && password != null) {
                    final ApiRequests requests = new ApiRequests(task.context);
                    requests.reloginUser();
                    // The is_try_to_relogin extra is set only in this branch, so its absence from
                    // the broadcast means no relogin was started.
                    broadcastIntent.putExtra("is_try_to_relogin", true);
                }
            }
        } else {
            super.handleErrors(call, response, broadcastIntent);
        }
    }

    @Override
    public void onSuccessResponse(Response<ShortUser> response, Intent broadcastIntent) {
        AppState.getInstance().isUpdating = true;
        AppState.getInstance().setLogged(true);
        AppState.getInstance().setUserInfo(response.body().userinfo);

        //обновляем вебсокет
        if (!WebSocketClient.isConnected())
            WebSocketClient.instance.scheduleConnect(false);

        //логируем успешный вход
        if (BaseUserInfoTask.AuthMode.LOGIN.equals(authMode)) {
            Analytics.getInstance().logLogin(response.body().userinfo.id);
        } else if (BaseUserInfoTask.AuthMode.REGISTER.equals(authMode)) {
            Analytics.getInstance().logSignUp(response.body().userinfo.id);
            Analytics.getInstance().logLogin(response.body().userinfo.id);
        }
    }

    @Override
    public void handleFailure(Intent broadcastIntent, Throwable t) {
        if (!"mode_if_logged".equals(mode)) {
            //обычное поведение
            super.handleFailure(broadcastIntent, t);
        } // в режиме mode_if_logged ошибку просто игнорируем
    }
}
