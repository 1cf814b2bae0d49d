/*
 * Sends a remove-policy request built from the bundle's "cw" and "ido" strings and reports through
 * RemovePolicyCallback under a fixed status key.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class RemovePolicyAction extends BaseRequest {

    public RemovePolicyAction(Context context, NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        String cw = data.getString("cw");
        // Missing keys come through as null and are sent unchanged.
        String ido = data.getString("ido");

        String actionName = "ru.valvator.mobidoctor.meltetra.filter.remove_policy";
        service.removePolicy(cw, ido).enqueue(new RemovePolicyCallback(this, context, actionName));
    }
}
