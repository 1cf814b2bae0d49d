/*
 * Sends a support message built from five bundle values and reports the result through
 * SupportCallback under the support tag.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SupportHandler extends BaseRequest {

    public SupportHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String email = bundle.getString("email");
        String text = bundle.getString("text");
        String subject = bundle.getString("subject");
        String firstname = bundle.getString("first_name");
        String phone = bundle.getString("phone");
        // The service takes the values in a different order from the reads: email, first name,
        // subject, text, phone. Any missing key is passed as null.
        Call<SimpleResponse> call = service.sendToSupport(email, firstname, subject, text, phone);
        call.enqueue(new SupportCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.support"));
    }
}
