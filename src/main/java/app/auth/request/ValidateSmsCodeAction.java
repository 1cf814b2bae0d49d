/*
 * Sends the SMS code from the payload for validation. ValidateCodeCallback puts the server's
 * result code into the intent.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class ValidateSmsCodeAction extends BaseRequest {
    public ValidateSmsCodeAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        final String code = payload.getString("code");
        // The code string is read from the payload and sent without any change.
        service.validateSmsCode(code).enqueue(new ValidateCodeCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.validate_code"));
    }
}
