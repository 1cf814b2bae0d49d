/*
 * Reads a country id and phone number from the request bundle and enqueues the service's askForSms
 * call. Both values are handed to AskForSmsCallback so they can be echoed back on success under
 * the SMS action filter.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class AskForSmsTask extends BaseRequest {

    public AskForSmsTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final String countryId = data.getString("country_id");
        final String phone = data.getString("phone");

        service.askForSms(countryId, phone)
                .enqueue(new AskForSmsCallback(this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.ask_for_sms",
                        countryId, phone));
    }
}
