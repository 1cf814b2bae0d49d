/*
 * Asks the server which actions remain after registration and hands the reply to
 * AttachPolicyCallback, which puts the policy and email flags into the intent under the
 * need_attach_policy filter.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.smslogin.AttachPolicyResponce;

public class NeedAttachPolicyHandler extends BaseRequest {
    public NeedAttachPolicyHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        Call<AttachPolicyResponce> call = service.needActionAfterRegister();

        call.enqueue(new AttachPolicyCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.need_attach_policy"));
    }
}
