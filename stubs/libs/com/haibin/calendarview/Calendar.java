// Stand-in for CalendarView (com.haibin:calendarview), which no registry serves: only the members this app calls.
package com.haibin.calendarview;

/** One day (month is 1..12) and the colour CalendarView marks it with; the scheme text is not shown. */
public class Calendar {

    private int year;
    private int month;
    private int day;
    private int schemeColor;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSchemeColor() {
        return schemeColor;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void setScheme(String scheme) {
    }

    /** The key of this day in a scheme map: yyyyMMdd, e.g. 20240305. */
    @Override
    public String toString() {
        return keyOf(year, month, day);
    }

    static String keyOf(int year, int month, int day) {
        return String.format(java.util.Locale.ROOT, "%04d%02d%02d", year, month, day);
    }
}
