/*
 * Starts a login with the email and password extras. The extra_mode extra selects either a
 * first-time login, which later reports location, or a relogin, which keeps state and handles
 * failure differently.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public class LoginRequest extends BaseRequest {

    /**
     * Static, so it is shared by all instances. LoginCallback sets it back to false before its
     * call runs.
     */
    public static boolean loginInProgress = false;

    public LoginRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String email = extras.getString("email");
        String password = extras.getString("password");
        String mode = extras.getString("extra_mode");
        boolean showSms = false;
        boolean relogin = false;
        // With no mode, both flags stay false. Only one of them can be true, because a single
        // string matches at most one mode.
        if (mode != null) {
            showSms = mode.equals("extra_first_time");
            relogin = mode.equals("extra_relogin");
        }
        service.login(email, password)
            .enqueue(new LoginCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.login", relogin, email, password, showSms));
    }

}
