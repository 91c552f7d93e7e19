/*
 * Finds the Monday of this week or of next week, as a Calendar or as a yyyy-MM-dd string. The
 * string uses the US locale, so the lesson parser reads it back with the same pattern.
 */
package ch.garsadex.timetables.week;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class WeekUtils {
    public static Calendar thisWeeksMondayCalendar() {
        Calendar calendar = Calendar.getInstance();
        // On a Sunday this goes back six days. Time of day is kept.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            calendar.add(Calendar.DATE, -1);
        }
        return calendar;
    }

    public static String thisWeeksMondayIso() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(thisWeeksMondayCalendar().getTime());
    }

    public static Calendar nextWeeksMondayCalendar() {
        Calendar calendar = Calendar.getInstance();
        // The do-while always steps at least one day, so on a Monday this returns the Monday seven
        // days later.
        do {
            calendar.add(Calendar.DATE, 1);
        } while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY);
        return calendar;
    }

    public static String nextWeeksMondayIso() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return sdf.format(nextWeeksMondayCalendar().getTime());
    }

}
