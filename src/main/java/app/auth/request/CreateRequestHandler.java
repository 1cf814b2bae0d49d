/*
 * Reads the doctor, schedule and medical card ids from the extras and enqueues createRequest with
 * them. The same three ids go to CreateRequestCallback, which needs them for the schedule update
 * and the error extras.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import app.network.request.BaseRequest;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.ConsultRequestHolder;

public class CreateRequestHandler extends BaseRequest {
    public CreateRequestHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extras) {
        String doctorId = extras.getString("doctor_id");
        String scheduleId = extras.getString("schedule_id");
        String medicalCardId = extras.getString("medical_card_id");

        Call<ConsultRequestHolder> call = service.createRequest(doctorId, scheduleId, medicalCardId);
        // The callback gets the values as constructor arguments because it has no other access to
        // these extras.
        call.enqueue(new CreateRequestCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.create_request", doctorId, scheduleId, medicalCardId));
    }
}
