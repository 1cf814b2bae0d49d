/*
 * Starts a consult with the on-duty paediatrician for the medical card id from the extras,
 * enqueuing consultPediatr with OnDutyPediatrCallback to handle the reply.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.OnDutyRequestHolder;

public class OnDutyPediatrHandler extends BaseRequest {
    public OnDutyPediatrHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    /**
     * Static accessor that returns the given handler's context; OnDutyPediatrCallback uses it.
     * Passing a null handler throws a NullPointerException.
     */
    public static Context getContext(OnDutyPediatrHandler handler) {
        return handler.context;
    }

    @Override
    public void handle(Bundle extras) {
        String medicalCardId = extras.getString("medical_card_id");

        Call<OnDutyRequestHolder> call = service.consultPediatr(medicalCardId);
        call.enqueue(new OnDutyPediatrCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.on_duty_pediatr_intent"));
    }
}
