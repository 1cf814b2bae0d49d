/*
 * Sends the code from the payload to the verify endpoint. VerifyIntentCallback handles the
 * response.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class VerifyCodeAction extends BaseRequest {
    public VerifyCodeAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        final String code = payload.getString("code");
        // On success the callback marks the mobile as approved and shows a dialog.
        service.verify(code).enqueue(new VerifyIntentCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.intent_verify"));
    }
}
