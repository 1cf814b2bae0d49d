/*
 * Sends the locale extra to the server. It returns without a request when the bundle is null or
 * the locale is missing or empty, and the callback gets a null filter name.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public final class SetLocaleRequest extends BaseRequest {

    public SetLocaleRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String locale;
        if (bundle == null || ((locale = bundle.getString("locale", "")) == null)) {
            locale = "";
        }

        if (!(locale.length() > 0)) {
            return;
        }

        service.setLocale(locale).enqueue(new SetLocaleCallback(this, context, null));
    }
}
