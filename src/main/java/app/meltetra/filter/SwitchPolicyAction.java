/*
 * Sends a switch-policy request built from the bundle's "cw" and "ido" strings and reports through
 * SwitchPolicyCallback.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class SwitchPolicyAction extends BaseRequest {

    public SwitchPolicyAction(Context context, NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        String cw = data.getString("cw");
        String ido = data.getString("ido");

        // The status key is the same string ActivatePromoAction uses, so both replies arrive under
        // it.
        String actionName = "ru.valvator.mobidoctor.meltetra.filter.activate_promo";

        service.switchPolicy(cw, ido).enqueue(new SwitchPolicyCallback(this, context, actionName));
    }
}
