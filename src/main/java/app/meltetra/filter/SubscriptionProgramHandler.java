/*
 * Requests the single subscription program and passes the extra_offer and extra_check_has_active
 * flags to SubscriptionProgramCallback with a fixed action string. Each flag is false when absent
 * from the bundle, and neither is sent in the request itself.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import ru.valvator.doctor.network.NetworkRestService;

public class SubscriptionProgramHandler extends BaseRequest {

    public SubscriptionProgramHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle params) {
        boolean offer = params.getBoolean("extra_offer", false);
        boolean checkHasActive = params.getBoolean("extra_check_has_active", false);
        service.getRostelecomProgram().enqueue(new SubscriptionProgramCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.get_rostelecom_program", offer, checkHasActive));
    }
}
