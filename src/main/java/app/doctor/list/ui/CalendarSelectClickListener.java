/*
 * When clicked, reads the schedule selected in the calendar's schedule adapter and passes it to
 * the calendar's listener.
 */
package app.doctor.list.ui;

import android.view.View;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;
import ru.valvator.doctor.utils.view.DoctorCalendar;

public class CalendarSelectClickListener implements View.OnClickListener {
    public final DoctorCalendar calendar;

    public CalendarSelectClickListener(DoctorCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        Schedule schedule = calendar.scheduleAdapter.selectedSchedule;
        // With nothing selected the click is ignored, so the listener never receives null.
        if (schedule != null) {
            calendar.listener.onScheduleSelected(schedule);
        }
    }
}
