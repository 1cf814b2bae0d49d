/*
 * Fetches the operator program with getBeelineGroup and passes two bundle flags, both defaulting
 * to false, to OperatorProgramCallback.
 */
package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class GetOperatorProgramAction extends BaseRequest {

    public GetOperatorProgramAction(Context context,
            NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        // The callback constructor takes these in the order check, then ask, the reverse of the
        // order they are read here.
        boolean askForSubscription = data.getBoolean("for_offer_to_user", false);
        boolean checkSubscription = data.getBoolean("check_if_has_beeline_subscription", false);
        String actionName = "ru.valvator.mobidoctor.meltetra.filter.get_beeline_program";
        service.getBeelineGroup().enqueue(
                new OperatorProgramCallback(this, context, actionName, checkSubscription, askForSubscription));
    }
}
