/*
 * Requests a doctor's schedule for a month and year taken from the Bundle. It hands the same
 * values to ScheduleCallback so that the result can be stored in AppState.
 */
package app.network.doctor;

import android.content.Context;
import android.os.Bundle;

import ru.valvator.doctor.network.NetworkRestService;
import app.network.request.BaseRequest;

public class ScheduleHandler extends BaseRequest {

    public ScheduleHandler(Context context, NetworkRestService service) {
        super(context, service);
    }

    @Override
    public void handle(Bundle extra) {
        String doctorId = extra.getString("id");
        String month = extra.getString("month");
        String year = extra.getString("year");
        
        // The service receives month before year, while ScheduleCallback takes year before month;
        // keep both orders in step when changing either signature.
        service.schedule(doctorId, month, year)
                .enqueue(new ScheduleCallback(this, context, 
                        null, doctorId, year, month));
    }
}
