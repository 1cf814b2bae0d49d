/*
 * Enqueues the short user info request. The optional bundle supplies the mode string and, under
 * "short_info_login", the AuthMode; both are passed on to BaseUserInfoCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class BaseUserInfoTask extends BaseRequest {

    public enum AuthMode {
        LOGIN,
        REGISTER
    }

    public BaseUserInfoTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        String mode = null;
        AuthMode authMode = null;
        // A null bundle is allowed and leaves both values null, which gives the callback its
        // default error handling and no analytics logging.
        if (data != null) {
            mode = data.getString("mode");
            authMode = (AuthMode) data.getSerializable("short_info_login");
        }

        service.getShortInfo()
                .enqueue(new BaseUserInfoCallback(this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.base_user_info", authMode,
                        mode));
    }
}
