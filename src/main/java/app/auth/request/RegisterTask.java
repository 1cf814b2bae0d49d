/*
 * Collects the registration fields from the bundle (first name, email, password, phone, siteReg,
 * agree_tos and country id) and enqueues the service's register call. Only email and password go
 * on to RegisterCallback, which returns them in the success broadcast.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class RegisterTask extends BaseRequest {

    public RegisterTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final String firstName = data.getString("first_name");
        final String email = data.getString("email");
        final String password = data.getString("password");
        final String phone = data.getString("phone");
        final String siteReg = data.getString("siteReg");
        final String agreeTos = data.getString("agree_tos");
        final String countryId = data.getString("country_id");

        // The argument order must match the service's register signature; every value is a String,
        // so a swapped pair would still compile.
        service.register(firstName, email, password, phone, siteReg, agreeTos, countryId)
                .enqueue(new RegisterCallback(
                        this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.register",
                        email, password));
    }
}
