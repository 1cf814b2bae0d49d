/*
 * Reserves a doctor's schedule slot with the doctor, schedule and medical card ids from the
 * extras. The doctor and schedule ids also go to ReserveSlotCallback. On an HTTP 200, that
 * callback removes the slot from shared state and starts the payment call.
 */
package app.auth.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.SimpleResponse;
import app.network.request.BaseRequest;

public class ReserveSlotRequest extends BaseRequest {
	
	public ReserveSlotRequest(Context ctx, NetworkRestService service) {
		super(ctx, service);
	}
	
	@Override
	public void handle(Bundle extras) {
        String doctorId = extras.getString("doctor_id");
        String scheduleId = extras.getString("schedule_id");
        String medicalCardId = extras.getString("medical_card_id");

        Call<SimpleResponse> call = service.reserve(doctorId, scheduleId, medicalCardId);
        call.enqueue(new ReserveSlotCallback(this, context, null, doctorId, scheduleId));
    }

}
