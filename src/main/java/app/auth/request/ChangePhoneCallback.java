/*
 * Callback for the phone-change call. The success override is empty, so a successful reply
 * triggers nothing in this class beyond the ApiCallback base class.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;

public class ChangePhoneCallback extends ApiCallback<SimpleResponse> {
    public ChangePhoneCallback(ChangePhoneRequest changePhoneRequest, Context context, String subscribeTo) {
        super(context, subscribeTo);
    }

    @Override
    public void onSuccessResponse(Response<SimpleResponse> simpleResponse, Intent intent) {
    }
}
