/*
 * On a successful password-restore call, echoes the email the request was made for into the intent
 * under email, without reading the response body.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class RestorePasswordCallback extends ApiCallback<SimpleResponse> {
    public final String email;

    public RestorePasswordCallback(RestorePasswordHandler restorePasswordHandler, Context context, String filter, String email) {
        super(context, filter);
        this.email = email;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        intent.putExtra("email", email);
    }
}
