/*
 * Asks the server to check the phone extra. The optional extra_child_request bundle is passed
 * along, and the callback sends it only if the answer is yes.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;

public class IsBeelineRequest extends BaseRequest {

    public IsBeelineRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String phone = extras.getString("phone");
        Bundle extraChildRequest = extras.getBundle("extra_child_request");
        service.checkIsBeeline(phone)
            .enqueue(new IsBeelineCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.is_beeline", extraChildRequest));
    }
}
