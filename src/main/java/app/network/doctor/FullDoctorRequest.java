/*
 * Starts a full-profile request for the doctor id in the bundle unless a request for the same id
 * is already in flight. The id is added to the shared loadingDoctorIds list before enqueueing, and
 * FullDoctorCallback removes it.
 */
package app.network.doctor;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctorHolder;

import app.network.request.BaseRequest;

public class FullDoctorRequest extends BaseRequest {
    /**
     * Static and shared by all instances. It holds ids with a request in flight and is cleared in
     * FullDoctorCallback.onBeforeCall.
     */
    public static final List<String> loadingDoctorIds = new ArrayList<>();

    public FullDoctorRequest(Context context, NetworkRestService service) {
        super(context, service);
    }

    /**
     * Gives FullDoctorCallback the request's context for its follow-up ApiClient requests.
     */
    public static Context getContext(FullDoctorRequest request) {
        return request.context;
    }

    @Override
    public void handle(Bundle parameters) {
        final String doctorId = parameters.getString("id");
        // A repeated id is ignored while the first request is pending, so two calls for id 12 send
        // only one request.
        if (!loadingDoctorIds.contains(doctorId)) {
            final Call<FullDoctorHolder> call = service.fullDoctorInfo(doctorId);
            loadingDoctorIds.add(doctorId);
            call.enqueue(new FullDoctorCallback(this, context, "ru.valvator.mobidoctor.meltetra.filter.full_doctor_info", doctorId));
        }
    }
}
