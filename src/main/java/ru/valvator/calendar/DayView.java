/*
 * A text cell that remembers the date it stands for. The calendar binds it to a date and a
 * decorator list, and it shows only the day of month. decorate then hands the cell itself to each
 * decorator in list order, so each decorator can restyle it or read its date.
 */
package ru.valvator.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.core.calendar.DayDecorator;

/**
 * One day cell of CustomCalendarView: shows the day of month and keeps the date it stands for.
 */
public class DayView extends TextView {

    public Date date;
    public List<DayDecorator> decorators;

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows the day of month of the date, then lets each decorator restyle the cell.
     */
    public void bind(Date date, List<DayDecorator> decorators) {
        this.date = date;
        this.decorators = decorators;
        // The day of month is read through a default-zone calendar, e.g. a date on the 5th shows
        // "5".
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
    }

    public void decorate() {
        // A null list leaves the cell unstyled; decorators run in list order, so a later one can
        // override what an earlier one set.
        if (decorators != null) {
            for (DayDecorator decorator : decorators) {
                decorator.decorate(this);
            }
        }
    }

    public Date getDate() {
        return date;
    }
}
