/*
 * Stores the appointments returned for one doctor and month in AppState. They are keyed by the
 * cached FullDoctor and by a ScheduleDate built from the month and year captured when the request
 * was made.
 */
package app.network.request;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import retrofit2.Response;

import app.doctor.data.AppState;
import app.net.ApiCallback;
import ru.valvator.doctor.utils.pojo.auxiliary.ScheduleDate;
import ru.valvator.doctor.utils.pojo.okhttp.doctors.FullDoctor;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointment;
import ru.valvator.doctor.utils.pojo.okhttp.user.UserAppointmentHolder;

public class AppointmentsCallback extends ApiCallback<UserAppointmentHolder> {
    public final String doctorId;
    public final String year;
    public final String month;

    /**
     * Year comes before month in this constructor, the reverse of the ScheduleDate constructor
     * below. The strings are kept unparsed until a response arrives.
     */
    public AppointmentsCallback(AppointmentHandler handler, Context context, String tag, String doctorId, String year, String month) {
        super(context, tag);
        this.doctorId = doctorId;
        this.year = year;
        this.month = month;
    }

    @Override
    public void onSuccessResponse(Response<UserAppointmentHolder> response, Intent broadcastIntent) {
        List<UserAppointment> items = response.body().userAppointments;
        FullDoctor doctor = AppState.getInstance().getFullDoctor(doctorId);
        // Nothing is stored when the response has no appointment list or the doctor is not cached
        // in AppState. parseInt throws NumberFormatException if year or month is null or not
        // numeric.
        if (items != null && doctor != null) {
            int iYear = Integer.parseInt(year);
            int iMonth = Integer.parseInt(month);
            ScheduleDate date = new ScheduleDate(iMonth, iYear);
            AppState.getInstance().setUserAppointments(doctor, date, items);
        }
    }
}
