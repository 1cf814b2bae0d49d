/*
 * Starts the download of one doctor's appointments for a single month. The doctor id, month and
 * year are read from the bundle as strings and passed both to the service call and to an
 * AppointmentsCallback, which parses them and stores the result.
 */
package app.network.request;

import android.content.Context;
import android.os.Bundle;

import retrofit2.Call;

import ru.valvator.doctor.network.NetworkRestService;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointmentHolder;

public class AppointmentHandler extends BaseRequest {

    public AppointmentHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle bundle) {
        String doctorId = bundle.getString("doctor_id");
        String month = bundle.getString("month");
        String year = bundle.getString("year");
        Call<UserAppointmentHolder> call = service.getAppointment(doctorId, month, year);
        call.enqueue(new AppointmentsCallback(this, context, null, doctorId, year, month));
    }
}
