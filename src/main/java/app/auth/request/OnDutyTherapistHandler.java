/*
 * Starts a consult with the on-duty therapist for the medical card id from the extras; the reply
 * goes to OnDutyTherapistCallback.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.OnDutyRequestHolder;

public class OnDutyTherapistHandler extends BaseRequest {
    public OnDutyTherapistHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        // A missing medical_card_id reaches consultTherapist as null.
        String medicalCardId = extras.getString("medical_card_id");

        Call<OnDutyRequestHolder> call = service.consultTherapist(medicalCardId);
        call.enqueue(new OnDutyTherapistCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter._on_duty_therapist_intent"));
    }
}
