/*
 * Copies the two flags from a successful post-registration check into the intent that ApiCallback
 * hands to its success hook, using the filter chosen by NeedAttachPolicyHandler.
 */
package app.auth.request;

import android.content.Context;
import android.content.Intent;

import retrofit2.Response;

import app.net.ApiCallback;

import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.AttachPolicyResponce;

public class AttachPolicyCallback extends ApiCallback<AttachPolicyResponce> {
    public AttachPolicyCallback(NeedAttachPolicyHandler needAttachPolicyHandler, Context context, String filter) {
        super(context, filter);
    }

    @Override
    public void onSuccessResponse(Response<AttachPolicyResponce> response, Intent intent) {
        // A success response must carry a body, because both reads dereference it.
        intent.putExtra("need_attach_policy", response.body().attachPolicy);
        intent.putExtra("need_attach_email", response.body().setEmail);
    }
}
