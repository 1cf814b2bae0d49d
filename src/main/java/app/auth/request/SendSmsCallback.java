/*
 * Copies the phone, country id and sms request id of a login-SMS call into the outgoing intent. On
 * success, it stores in shared state a timestamp equal to now plus the server's timeout.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Call;
import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.SmsLoginRequestResponce;

public class SendSmsCallback extends ApiCallback<SmsLoginRequestResponce> {
    private final int smsRequestId;
    private final String phone;
    private final String countryId;

    public SendSmsCallback(SendLoginSmsRequest handler, Context ctx, String subscribeTo, int smsRequestId,
                           String phone, String countryId) {
        super(ctx, subscribeTo);
        this.smsRequestId = smsRequestId;
        this.phone = phone;
        this.countryId = countryId;
    }

    @Override
    public void onBeforeCall(Call<SmsLoginRequestResponce> call, Intent intent) {
        intent.putExtra("sms_request_id", smsRequestId);
        intent.putExtra("phone", phone);
        intent.putExtra("country_id", countryId);
    }

    @Override
    public void onSuccessResponse(Response<SmsLoginRequestResponce> response, Intent intent) {
        // Stays 0 when the timeout is null or not numeric, because Long.parseLong throws
        // NumberFormatException for both; the timestamp is then just the current time.
        long timeout = 0;
        try {
            // The timeout arrives as a string of seconds and is turned into milliseconds: "60"
            // gives 60000, so the stored timestamp is now plus one minute.
            timeout = Long.parseLong(response.body().timeout);
            timeout *= 1000;
        } catch (NumberFormatException e) {
        }
        AppState.getInstance().timestamp = System.currentTimeMillis() + timeout;
    }
}
