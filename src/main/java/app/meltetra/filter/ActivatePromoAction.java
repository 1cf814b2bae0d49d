/*
 * Sends the promo activation request for the "cw" value from the incoming bundle and hands the
 * reply to ActivatePromoCallback under a fixed status key.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class ActivatePromoAction extends BaseRequest {

    public ActivatePromoAction(Context context, NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        // A missing "cw" key gives null, which is passed to activatePromo unchanged.
        String cw = data.getString("cw");

        String actionName = "ru.valvator.mobidoctor.meltetra.filter.activate_promo";

        service.activatePromo(cw).enqueue(new ActivatePromoCallback(this, context, actionName));
    }
}
