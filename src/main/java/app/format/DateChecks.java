/*
 * Tests dates against the device clock in the default time zone. isToday and isTomorrow compare a
 * Date's era, year and day of year with now, or with now plus one day. isOlderThanMonth parses a
 * text timestamp with LocaleDates.isoDateTime and checks whether more than 30 whole days have
 * passed since it. Each call reads the clock again and no state is kept between calls.
 */
package app.format;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class DateChecks {
    public static boolean isToday(Date d) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(d);

        Calendar today = new GregorianCalendar();
        today.setTime(new Date(System.currentTimeMillis()));

        return calendar.get(Calendar.ERA) == today.get(Calendar.ERA)
                && calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isTomorrow(Date d) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(d);

        Calendar tommorow = new GregorianCalendar();
        tommorow.setTime(new Date(System.currentTimeMillis()));
        // add() carries into the year, so on 31 December tomorrow becomes day 1 of the next year,
        // and the year comparison below still matches.
        tommorow.add(Calendar.DAY_OF_YEAR, 1);

        return calendar.get(Calendar.ERA) == tommorow.get(Calendar.ERA)
                && calendar.get(Calendar.YEAR) == tommorow.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == tommorow.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isOlderThanMonth(String stringDate) {
        if (stringDate == null)
            return false;

        boolean olderThanMonth = false;

        try {
            Date date = LocaleDates.isoDateTime.parse(stringDate);
            Date now = Calendar.getInstance().getTime();
            long difference = now.getTime() - date.getTime();
            // convert truncates toward zero, so 30 days 23 hours gives 30 and the result stays
            // false, while 31 days gives true; a future timestamp gives a negative count and
            // false.
            long diffDays = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
            if (diffDays > 30)
                olderThanMonth = true;

        } catch (ParseException pe) {
        }

        // A null input, or a string that does not match yyyy-MM-dd HH:mm:ss, reaches this return
        // with the result still false.
        return olderThanMonth;
    }
}
