/*
 * Requests a login SMS for the phone in the extras, or a repeat send when the "resend" flag is
 * true. The phone, country id and sms request id go to SendSmsCallback, which puts them on the
 * outgoing intent.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.SmsLoginRequestResponce;
import app.network.request.BaseRequest;

public class SendLoginSmsRequest extends BaseRequest {

    public SendLoginSmsRequest(Context ctx, NetworkRestService service) {
        super(ctx, service);
    }

    @Override
    public void handle(Bundle extras) {
        String phone = extras.getString("phone");
        String countryId = extras.getString("country_id");
        boolean resend = extras.getBoolean("resend", false);
        // -1 marks a missing sms_request_id; the value is only passed through and is not checked
        // here.
        int smsRequestId = extras.getInt("sms_request_id", -1);
        // Resend uses a different service method, resendSms with the fixed "resend" argument; the
        // country id is not sent in either branch.
        Call<SmsLoginRequestResponce> call = resend ? service.resendSms(phone, "resend") : service.sendSms(phone);
        call.enqueue(new SendSmsCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.send_login_sms", smsRequestId, phone, countryId));
    }
}
