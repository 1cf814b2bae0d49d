/*
 * When clicked, tells the calendar's listener that the calendar is ready, without passing any
 * selected schedule.
 */
package app.doctor.list.ui;

import android.view.View;

import ru.valvator.doctor.utils.view.DoctorCalendar;

public class CalendarClearClickListener implements View.OnClickListener {
    public final DoctorCalendar calendar;

    public CalendarClearClickListener(DoctorCalendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        calendar.listener.onCalendarReady();
    }
}
