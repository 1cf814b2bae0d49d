package app.core.calendar;

import java.util.Date;

/**
 * Told by CustomCalendarView when the user switches the shown month.
 */
public interface CalendarMonthListener {

    /**
     * @param date a day of the newly shown month (the first day)
     */
    void onMonthChanged(Date date);
}
