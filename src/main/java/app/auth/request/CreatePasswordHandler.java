/*
 * Reads phone, code and password from the extras, enqueues the create-password call with them, and
 * lets CreatePasswordCallback finish it under the create_password filter.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class CreatePasswordHandler extends BaseRequest {
    public CreatePasswordHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        // A missing key yields null from getString, and that null is passed on to the service
        // unchanged.
        String phone = extras.getString("phone");
        String code = extras.getString("code");
        String password = extras.getString("password");

        Call<SimpleResponse> call = service.createPassword(phone, code, password);
        call.enqueue(new CreatePasswordCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.create_password"));
    }
}
