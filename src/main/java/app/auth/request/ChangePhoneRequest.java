/*
 * Sends a phone change made of the phone number, country id and confirmation code read from the
 * extras, and passes the reply to ChangePhoneCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import app.network.request.BaseRequest;

public class ChangePhoneRequest extends BaseRequest{
    public ChangePhoneRequest(Context context, NetworkRestService networkRestService) {
        super(context, networkRestService);
    }

    @Override
    public void handle(Bundle extras) {
        String phone = extras.getString("phone");
        // The country id is read as a string and forwarded unchanged; any absent key becomes null
        // rather than failing here.
        String countryId = extras.getString("country_id");
        String code = extras.getString("code");
        Call<SimpleResponse> call = service.changePhone(phone, countryId, code);
        call.enqueue(new ChangePhoneCallback(this, context,
                "ru.valvator.mobidoctor.meltetra.filter.change_phone"));

    }
}
