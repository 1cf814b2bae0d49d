/*
 * Callback that receives a selected Schedule.
 */
package app.doctor.list.ui;

import ru.valvator.doctor.utils.pojo.okhttp.doctors.Schedule;

public interface OnScheduleSelectedListener {

    void onScheduleSelected(final Schedule schedule);
}
