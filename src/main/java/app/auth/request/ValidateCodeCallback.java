/*
 * On a successful SMS code check, puts the response's errorCode into the intent as extra_code.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.ValidateCode;

public class ValidateCodeCallback extends ApiCallback<ValidateCode> {
    public ValidateCodeCallback(ValidateSmsCodeAction owner, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void onSuccessResponse(Response<ValidateCode> response, Intent intent) {
        // The code is passed on as-is; this callback does not interpret it.
        intent.putExtra("extra_code", response.body().errorCode);
    }
}
