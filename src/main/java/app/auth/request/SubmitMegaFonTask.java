/*
 * Reads an order id and a code from the bundle and enqueues the service's submit call with both.
 * It reports through SubmitMegaFonCallback on the submit action filter, which reloads program data
 * on success.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

import app.network.request.BaseRequest;

public class SubmitMegaFonTask extends BaseRequest {

    public SubmitMegaFonTask(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle data) {
        final String orderId = data.getString("order_id");
        final String code = data.getString("code");

        service.submitMegaFon(orderId, code)
                .enqueue(new SubmitMegaFonCallback(this, context,
                        "ru.valvator.mobidoctor.meltetra.filter.submit_megafon"));

    }
}
