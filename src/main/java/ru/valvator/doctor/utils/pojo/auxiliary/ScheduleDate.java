/*
 * Holds a schedule month as an immutable month and year pair that orders, compares and hashes on
 * those two fields alone. Because compareTo, equals and hashCode agree, the same key can be used
 * in sorted and hash-based maps alike.
 */
package ru.valvator.doctor.utils.pojo.auxiliary;

/**
 * Month of a doctor's schedule, used as the key of the schedule and appointment maps. The month is
 * 1-based (January is 1); keys sort by year, then by month.
 */
public class ScheduleDate implements Comparable<ScheduleDate> {
    public final int month;
    public final int year;

    public ScheduleDate(int month, int year) {
        this.month = month;
        this.year = year;
    }

    @Override
    public int compareTo(ScheduleDate o) {
        // Year decides first, so month 12 of one year sorts before month 1 of the next, even
        // though 12 > 1.
        if (year != o.year) return year < o.year ? -1 : 1;
        if (month != o.month) return month < o.month ? -1 : 1;
        return 0;
    }

    /* -------------------------------------- EQUALS / HASH ---------------------------------- */

    /**
     * Only month and year count, so a UserScheduleDate equals a plain ScheduleDate of the same
     * month, as compareTo does.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScheduleDate)) return false;

        ScheduleDate that = (ScheduleDate) o;

        if (month != that.month) return false;
        return year == that.year;
    }

    @Override
    public int hashCode() {
        // Folds month, then year, in the same fields equals checks.
        int result = month;
        result = 31 * result + year;
        return result;
    }
}
