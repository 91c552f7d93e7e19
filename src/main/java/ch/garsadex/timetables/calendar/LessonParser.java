/*
 * Turns a JSON object whose "lessons" member maps weekday numbers to arrays of lesson objects into
 * Lesson instances with real start and end dates in the week that begins on a given Monday. A
 * weekday key k becomes Calendar day k + 1, so key 1 is Monday and key 0 is Sunday. For each start
 * and end time, parseLessons parses a fresh Monday calendar, moves it forward to the lesson's
 * weekday, then sets the "HH:mm" time on it. lessonDays only reports which Calendar days have keys
 * and never reads the lessons.
 */
package ch.garsadex.timetables.calendar;

import kotlin.text.StringsKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ch.garsadex.timetables.lesson.Lesson;

public final class LessonParser {

    // Converts the weekday key used in the JSON to a Calendar.DAY_OF_WEEK value
    private static int toCalendarDay(int weekday) {
        // Calendar.SUNDAY is 1 and Calendar.MONDAY is 2, so key 1 becomes 2 (Monday) and key 5
        // becomes 6 (Friday).
        return weekday + 1;
    }

    /**
     * Parses with the US locale, as WeekUtils formats it, and the default time zone; a malformed
     * string throws ParseException.
     */
    private static Calendar parseMondayCalendar(String mondayDateAsIsoString) throws ParseException {
        Date monday = new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .parse(mondayDateAsIsoString);
        Calendar mondayCalendar = Calendar.getInstance();
        mondayCalendar.setTime(monday);
        return mondayCalendar;
    }

    /**
     * Changes the calendar it is given and returns that calendar's date. The calendar only moves
     * forward from Monday, so key 0 (Sunday) lands six days later, at the end of the same week.
     */
    private static Date parseLessonTime(String time, int dayOfWeek, Calendar baseCalendar) throws ParseException {
        int day = toCalendarDay(dayOfWeek);
        while (baseCalendar.get(Calendar.DAY_OF_WEEK) != day) {
            baseCalendar.add(Calendar.DATE, 1);
        }
        // Only the hour and minute are taken from the parsed time, and seconds are set to zero, so
        // "08:15" becomes 08:15:00 on the lesson's day.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH':'mm", Locale.getDefault());
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(timeFormat.parse(time));
        baseCalendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
        baseCalendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
        baseCalendar.set(Calendar.SECOND, 0);
        return baseCalendar.getTime();
    }

    /**
     * Returns the Calendar.DAY_OF_WEEK values of the numeric keys, in the order keys() yields
     * them. Returns an empty list when "lessons" is missing or is not an object.
     */
    public static List<Integer> lessonDays(JSONObject json) {
        JSONObject lessons;
        try {
            lessons = json.getJSONObject("lessons");
        } catch (JSONException e) {
            return Collections.emptyList();
        }
        List<Integer> weekdays = new ArrayList<>();
        Iterator<String> lessonDayIterator = lessons.keys();
        while (lessonDayIterator.hasNext()) {
            String lessonDay = lessonDayIterator.next();
            // Keys that are not numbers are skipped silently.
            Integer weekday = StringsKt.toIntOrNull(lessonDay);
            if (weekday != null) {
                weekdays.add(toCalendarDay(weekday));
            }
        }
        return weekdays;
    }

    /**
     * Unlike lessonDays, this catches nothing. A missing "lessons" object or lesson field throws
     * JSONException, and a bad date or time throws ParseException; either way, every lesson parsed
     * so far is lost. Keys that are not numbers are skipped.
     */
    public static List<Lesson> parseLessons(JSONObject json, String mondayDateAsIsoString)
            throws ParseException, JSONException {
        JSONObject lessons = json.getJSONObject("lessons");
        List<Lesson> lessonList = new ArrayList<>();
        Iterator<String> lessonDayIterator = lessons.keys();
        while (lessonDayIterator.hasNext()) {
            String lessonDay = lessonDayIterator.next();
            Integer weekday = StringsKt.toIntOrNull(lessonDay);
            if (weekday != null) {
                JSONArray jsonLessons = lessons.getJSONArray(lessonDay);
                int length = jsonLessons.length();
                for (int i = 0; i < length; i++) {
                    JSONObject lesson = jsonLessons.getJSONObject(i);
                    String start = lesson.getString("start");
                    String end = lesson.getString("end");
                    String location = lesson.getString("location");
                    String teacher = lesson.getString("teacher");
                    String summary = lesson.getString("summary");
                    // The Monday string is parsed again for each time because parseLessonTime
                    // changes the calendar it receives. The fields are read in a different order
                    // from the Lesson constructor's parameters: summary, location, teacher.
                    lessonList.add(new Lesson(
                            parseLessonTime(
                                    start,
                                    weekday,
                                    parseMondayCalendar(mondayDateAsIsoString)
                            ),
                            parseLessonTime(
                                    end,
                                    weekday,
                                    parseMondayCalendar(mondayDateAsIsoString)
                            ),
                            summary,
                            location,
                            teacher
                    ));
                }
            }
        }
        return lessonList;
    }

}
