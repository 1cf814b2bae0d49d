/*
 * Callback for the password-change call. Its success handler is empty, so any handling of the
 * reply comes only from the ApiCallback base class.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.user.ChangePassword;

public class ChangePasswordCallback extends ApiCallback<ChangePassword> {
    public ChangePasswordCallback(ChangePasswordRequest changePasswordRequest, Context context, String subscribeTo) {
        super(context, subscribeTo);
    }

    @Override
    public void onSuccessResponse(Response<ChangePassword> changePassword, Intent intent) {
    }

}
