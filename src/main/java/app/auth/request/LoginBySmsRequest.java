/*
 * Sends the phone, country id and SMS code from the extras to the SMS-login endpoint.
 * LoginBySmsCallback then completes the login or reports the server's error message.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.LoginBySmsResponce;
import app.network.request.BaseRequest;

public class LoginBySmsRequest extends BaseRequest {
	
	public LoginBySmsRequest(Context ctx, NetworkRestService service) {
		super(ctx, service);
	}
	
	@Override
	public void handle(Bundle extras) {
		String phone = extras.getString("phone");
		String countryId = extras.getString("country_id");
		// A missing "code" extra is passed on as null.
		String code  = extras.getString("code");
		Call<LoginBySmsResponce> call = service.loginBySms(phone, countryId, code);
		call.enqueue(new LoginBySmsCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.login_by_sms"));
	}

}
