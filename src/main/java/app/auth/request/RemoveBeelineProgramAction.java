/*
 * Removes a program subscription by the codeword_id in the payload, and its callback reports the
 * result.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class RemoveBeelineProgramAction extends BaseRequest {
    public RemoveBeelineProgramAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        String codewordId = payload.getString("codeword_id");
        // A null filter is passed; the callback reports success itself with a dialog.
        service.removeBeelineProgram(codewordId).enqueue(new RemoveBeelineProgramCallback(this, context, null));
    }
}
