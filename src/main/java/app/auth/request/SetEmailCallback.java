/*
 * On a successful email update, carries the set_email_add flag from the original extras back in
 * the intent, so a receiver can tell which case started the call.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class SetEmailCallback extends ApiCallback<SimpleResponse> {
    public final boolean setEmail;

    public SetEmailCallback(SetEmailHandler setEmailHandler, Context context, String filter, boolean setEmail) {
        super(context, filter);
        this.setEmail = setEmail;
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> response, Intent intent) {
        intent.putExtra("set_email_add", setEmail);
    }
}
