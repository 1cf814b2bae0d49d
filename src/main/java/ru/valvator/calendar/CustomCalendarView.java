/*
 * Builds a month calendar from plain views in code. A header holds the previous and next buttons
 * around the title, below it sits a row of seven weekday labels, and a frame holds a fixed grid of
 * six rows of seven DayView cells with a hidden spinner on top. refreshCalendar is the one method
 * that fills these views: the constructor calls it with today, and each button click goes through
 * switchMonth, which moves the shared currentCalendar and refreshes again. The first day of week,
 * the overflow setting and the decorators are stored fields that take effect only on the next
 * refresh.
 */
package ru.valvator.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.core.calendar.CalendarMonthListener;
import app.core.calendar.DayDecorator;

/**
 * A month grid: a header with the month title and previous/next buttons, a row of weekday names
 * and six weeks of DayView cells. The decorators style the cells; a month switch moves the shown
 * calendar by one month and tells the listener.
 */
public class CustomCalendarView extends LinearLayout {

    /**
     * Six rows fit every month. With the most leading days, six, a 31-day month needs 6 + 31 = 37
     * cells, which fit in 42.
     */
    public static final int WEEKS = 6;
    public static final int DAYS_IN_WEEK = 7;

    /**
     * Handed out by getCurrentCalendar and changed in place by switchMonth, so a caller holding it
     * sees the month move.
     */
    public Calendar currentCalendar;
    /**
     * A Calendar day constant, SUNDAY (1) through SATURDAY (7); the weekday labels and the grid
     * start are computed in that range.
     */
    public int firstDayOfWeek = Calendar.SUNDAY;
    public boolean showOverflowDate = true;
    public CalendarMonthListener calendarListener;
    public List<DayDecorator> decorators;

    public TextView titleView;
    public TextView previousButton;
    public TextView nextButton;
    public LinearLayout weekDaysRow;
    /**
     * Filled in row order by buildViews, so index 0 is the top-left cell and index 41 the
     * bottom-right; refreshCalendar walks the cells in that order, one day per cell.
     */
    public final List<DayView> dayViews = new ArrayList<>();
    public ProgressBar loadingView;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The views must exist before refreshCalendar writes into them, and the first refresh uses
        // Sunday first, since the setters cannot run before the constructor returns.
        buildViews(context);
        refreshCalendar(Calendar.getInstance());
    }

    public final int dp(int value) {
        // Converts dp to pixels by display density and truncates the result, e.g. 48 dp at density
        // 2.0 gives 96 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public final void buildViews(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousButton = createSwitchButton(context, "\u2039", -1);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nextButton = createSwitchButton(context, "\u203A", 1);
        header.addView(previousButton, new LayoutParams(dp(48), dp(48)));
        // Zero width with weight 1 gives the title all the width left between the two 48 dp
        // buttons.
        header.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(nextButton, new LayoutParams(dp(48), dp(48)));
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        weekDaysRow = new LinearLayout(context);
        weekDaysRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            TextView weekDay = new TextView(context);
            weekDay.setGravity(Gravity.CENTER);
            // The labels start blank; refreshCalendar sets their text.
            weekDaysRow.addView(weekDay, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekDaysRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The grid and the loading spinner share a frame, so the spinner covers the days.
        FrameLayout gridFrame = new FrameLayout(context);
        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        for (int week = 0; week < WEEKS; week++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            for (int day = 0; day < DAYS_IN_WEEK; day++) {
                DayView dayView = new DayView(context);
                dayViews.add(dayView);
                row.addView(dayView, new LayoutParams(0, dp(40), 1f));
            }
            grid.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        gridFrame.addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        // Starts hidden and centered over the grid; setLoadingVisibility shows it.
        gridFrame.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(gridFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The click listener captures monthOffset: -1 steps one month back and 1 one month forward.
     */
    public final TextView createSwitchButton(Context context, String label, final int monthOffset) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMonth(monthOffset);
            }
        });
        return button;
    }

    /**
     * Moves the shown month by the offset, redraws it and tells the listener with its first day.
     */
    public void switchMonth(int monthOffset) {
        // Adding a month can clamp the day, e.g. Jan 31 plus one month gives Feb 28, and day 1 is
        // set afterwards, so the listener always receives the first of the new month.
        currentCalendar.add(Calendar.MONTH, monthOffset);
        currentCalendar.set(Calendar.DAY_OF_MONTH, 1);
        refreshCalendar(currentCalendar);
        if (calendarListener != null) {
            // getTime keeps the time of day that currentCalendar already had, so the date is the
            // 1st but not necessarily midnight.
            calendarListener.onMonthChanged(currentCalendar.getTime());
        }
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        // The grid on screen keeps its old column order until refreshCalendar runs again.
        this.firstDayOfWeek = firstDayOfWeek;
    }

    /**
     * Whether the cells before and after the month show the neighbouring months' days; applied on
     * the next refreshCalendar.
     */
    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
    }

    public void setCalendarListener(CalendarMonthListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /**
     * Applied on the next refreshCalendar.
     */
    public void setDecorators(List<DayDecorator> decorators) {
        this.decorators = decorators;
    }

    public void setMonthSwitchButtonColor(int color) {
        // The buttons are TextViews, so the color applies to their labels.
        previousButton.setTextColor(color);
        nextButton.setTextColor(color);
    }

    public void setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
    }

    public Calendar getCurrentCalendar() {
        return currentCalendar;
    }

    /**
     * Shows the month of the given calendar, which becomes the current calendar.
     */
    public void refreshCalendar(Calendar calendar) {
        // The calendar is stored, not copied, so the caller's own instance becomes the one that
        // switchMonth later moves.
        currentCalendar = calendar;
        currentCalendar.setFirstDayOfWeek(firstDayOfWeek);
        Locale locale = Locale.getDefault();

        // LLLL gives the standalone month name, the form used when the month stands alone rather
        // than inside a date.
        String title = new SimpleDateFormat("LLLL yyyy", locale).format(currentCalendar.getTime());
        titleView.setText(title);

        Calendar weekDay = Calendar.getInstance(locale);
        SimpleDateFormat weekDayFormat = new SimpleDateFormat("EE", locale);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            // Maps column i to a day constant that starts at firstDayOfWeek and wraps after
            // Saturday. E.g. with MONDAY (2) first, the columns get 2 to 7, and then (2 - 1 + 6) %
            // 7 + 1 = 1, Sunday.
            weekDay.set(Calendar.DAY_OF_WEEK, (firstDayOfWeek - 1 + i) % DAYS_IN_WEEK + 1);
            ((TextView) weekDaysRow.getChildAt(i)).setText(weekDayFormat.format(weekDay.getTime()));
        }

        // The grid starts on the first-day-of-week on or before the 1st of the month.
        Calendar day = (Calendar) currentCalendar.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the days from the grid's first column to the 1st; adding 7 keeps the remainder
        // non-negative. E.g. a 1st on Wednesday (4) with Monday (2) first gives (4 - 2 + 7) % 7 =
        // 2, so the grid opens on the Monday two days earlier.
        int shift = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + DAYS_IN_WEEK) % DAYS_IN_WEEK;
        day.add(Calendar.DAY_OF_MONTH, -shift);
        int month = currentCalendar.get(Calendar.MONTH);
        for (DayView dayView : dayViews) {
            // Comparing the month alone is enough, because the 42-day window never reaches the
            // same month of another year.
            boolean inMonth = day.get(Calendar.MONTH) == month;
            // The cells are reused across months, so the listeners and backgrounds left from an
            // earlier refresh are cleared before the cell is drawn again.
            dayView.setOnClickListener(null);
            dayView.setBackground(null);
            dayView.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            dayView.setEnabled(inMonth);
            // Every cell gets its date and the decorators, even outside the month, but only
            // in-month cells are decorated.
            dayView.bind(day.getTime(), decorators);
            if (inMonth) {
                dayView.setVisibility(View.VISIBLE);
                dayView.decorate();
            } else {
                // INVISIBLE keeps the cell's space, unlike GONE, so the grid stays aligned when
                // overflow dates are hidden.
                dayView.setVisibility(showOverflowDate ? View.VISIBLE : View.INVISIBLE);
            }
            // add rolls over month and year ends, so the walk passes into the next month
            // naturally.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }
}
