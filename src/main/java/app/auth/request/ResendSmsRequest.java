/*
 * Asks the server to resend the SMS code. It reads nothing from the extras, and the reply goes to
 * ResendSmsCallback, which shows a confirmation dialog.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class ResendSmsRequest extends BaseRequest{
    public ResendSmsRequest(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle extras) {
        service.resend().enqueue(new ResendSmsCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.resend_sms"));

    }
}
