package app.meltetra.filter;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

/**
 * Fetches the subscription program; both flags default to false when the bundle does not carry
 * them.
 */
public class GetSubscriptionProgramAction extends BaseRequest {

    public GetSubscriptionProgramAction(Context context,
            NetworkRestService restService) {
        super(context, restService);
    }

    @Override
    public void handle(Bundle data) {
        // Key to ask the user to subscribe to the program, if there is no one
        boolean withSubscriptionRequest = data.getBoolean("with_subscription_request", false);
        // Key to force check if the active codeword is present
        boolean checkForActive = data.getBoolean("check_for_active", false);
        // The status key has a space after "filter.", and listeners have to match it exactly.
        String actionName = "ru.valvator.mobidoctor.meltetra.filter. get_megafon_program";
        service.getMegaFonList().enqueue(
                new SubscriptionProgramCallback(this, context, actionName, checkForActive, withSubscriptionRequest));

    }
}
