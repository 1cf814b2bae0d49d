/*
 * Logs the device out on the server. On success it wipes local session data: AppState, the saved
 * username, password and cookies, the WebSocket connection, and the logged flag. The login screen
 * is then shown only if the caller reported that the WebSocket was not connected, or if the app
 * carries a particular brand tag. The not-connected case also adds an info dialog explaining the
 * problem.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import retrofit2.Response;

import app.data.WebSocketClient;
import app.doctor.data.AppState;
import app.format.LocaleDates;
import app.net.ApiCallback;
import app.prefs.UserPreferences;
import app.chat.call.BaseActivity;
import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.ui.dialog.InfoDialogActivity;
import ru.valvator.doctor.ui.loginsms.LoginOrRegisterActivity;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import ru.valvator.meltetra.R;

public class LogoutRequest extends BaseRequest {

    public LogoutRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String deviceIdentifier = extras.getString("device_identifier");
        String deviceType = extras.getString("device_type");
        // Read before the call is queued, so the anonymous callback can use the value when the
        // reply arrives. It defaults to false when absent.
        boolean wssNotConnected = extras.getBoolean("wss_not_connected", false);

        service.logout(deviceIdentifier, deviceType)
            .enqueue(new ApiCallback<SimpleResponse>(context, "ru.valvator.mobidoctor.meltetra.filter.logout") {
                @Override
                public void onSuccessResponse(Response<SimpleResponse> response, Intent localIntent) {
                    AppState.getInstance().clear();
                    UserPreferences us = new UserPreferences(LogoutRequest.this.context);
                    us.saveUsername(null);
                    us.savePassword(null);
                    // Cookies are cleared only for the host of the fixed service address.
                    us.saveCookies(Uri.parse("https://service.example").getHost(), null);
                    WebSocketClient.instance.disconnectInBackground();
                    AppState.getInstance().setLogged(false);
                    if (wssNotConnected || LocaleDates.Brand.hasTag(LocaleDates.Brand.TELEDOC)) {
                        LogoutRequest.this.logout();
                        if (wssNotConnected) {
                            Context context = LogoutRequest.this.context;
                            InfoDialogActivity.start(context, context.getString(R.string.toast_cant_connect_to_server), LogoutRequest.this.context.getString(R.string.dialog_activity_ok));
                        }
                    }
                }

            });
    }

    /**
     * Shows the login screen over the current one, but only while an activity is in the
     * foreground. Otherwise it does nothing.
     */
    public final void logout() {
        if (BaseActivity.isInForeground()) {
            LoginOrRegisterActivity.startAsOverlay(context);
        }
    }

}
