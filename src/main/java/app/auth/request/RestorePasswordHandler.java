/*
 * Reads the email extra, enqueues restorePassword for it and passes the same email to
 * RestorePasswordCallback, which returns it on success.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RestorePasswordHandler extends BaseRequest {
    public RestorePasswordHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        // A missing email key yields null, which is passed to both the service and the callback.
        String email = extras.getString("email");
        Call<SimpleResponse> call = service.restorePassword(email);

        call.enqueue(new RestorePasswordCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.restore_password", email));
    }
}
