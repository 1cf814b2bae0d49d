/*
 * Enqueues the parameterless balance request with a BalanceCallback on the balance action filter;
 * the request bundle is never read here, so a null bundle does no harm.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class BalanceTask extends BaseRequest {

    public BalanceTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        service.balance()
                .enqueue(new BalanceCallback(this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.balance"));
    }
}
