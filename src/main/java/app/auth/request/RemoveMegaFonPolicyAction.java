/*
 * Removes a policy by the codeword_id in the payload, and its callback reports the result.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;
import ru.valvator.doctor.network.NetworkRestService;

public class RemoveMegaFonPolicyAction extends BaseRequest {
    public RemoveMegaFonPolicyAction(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle payload) {
        String codewordId = payload.getString("codeword_id");
        // Unlike the program removal action, this one gives the callback its own filter string.
        service.removeMegaFonPolicy(codewordId)
                .enqueue(new RemoveMegaFonPolicyCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.remove_megafon_policy"));
    }

}
