/*
 * Stores a doctor's schedule for one month in AppState once the request from ScheduleHandler
 * succeeds. The doctor id, year and month are kept from the request because the callback needs
 * them to find the cached doctor and build the ScheduleDate key.
 */
package app.network.doctor;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.auxiliary.ScheduleDate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.ScheduleHolder;

public class ScheduleCallback extends ApiCallback<ScheduleHolder> {


    public final String doctorId;
    public final String year;
    public final String month;

    public ScheduleCallback(ScheduleHandler handler, Context context, String filter,
                            String doctorId, String year, String month) {
        super(context, filter);
        this.doctorId = doctorId;
        this.year = year;
        this.month = month;
    }

    @Override
    public void onSuccessResponse(Response<ScheduleHolder> response, Intent extra) {
        List<Schedule> schedule = response.body().schedule;
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);

        // Nothing is stored if the body has no schedule list or the doctor is not already cached
        // in AppState.
        if (schedule == null || doctor == null) return;

        // year and month must be decimal integer strings, because Integer.parseInt throws
        // NumberFormatException otherwise, null included.
        int year = Integer.parseInt(this.year);
        int month = Integer.parseInt(this.month);
        // ScheduleDate takes the month first, so month "3" becomes the first argument, 3, followed
        // by the parsed year.
        ScheduleDate date = new ScheduleDate(month, year);

        AppState.getInstance().setSchedule(doctor, date, schedule);
    }
}
