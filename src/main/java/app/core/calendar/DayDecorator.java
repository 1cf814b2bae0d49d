/*
 * decorate receives each cell in turn, and overriding it is the only way to change a cell's look
 * through this type.
 */
package app.core.calendar;

import ru.valvator.calendar.DayView;

/**
 * Styles one day cell of CustomCalendarView; every decorator is applied to every cell each time
 * the month is drawn. The base does nothing, so a subclass overrides only what it changes.
 */
public class DayDecorator {

    public void decorate(DayView dayView) {
    }
}
