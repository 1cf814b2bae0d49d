/*
 * Sends the email from the extras to createEmail and forwards the set_email_add flag, false when
 * absent, to SetEmailCallback; the flag is never sent to the server.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SetEmailHandler extends BaseRequest {
    public SetEmailHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String email = extras.getString("email");
        // The default is false, so a bundle without the key behaves as if the flag were off.
        boolean setEmail = extras.getBoolean("set_email_add", false);
        Call<SimpleResponse> call = service.createEmail(email);

        call.enqueue(new SetEmailCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.set_email", setEmail));
    }
}
