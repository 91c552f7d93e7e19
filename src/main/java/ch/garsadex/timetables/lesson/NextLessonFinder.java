package ch.garsadex.timetables.lesson;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class NextLessonFinder {

    // Sorts the given list by start time, then returns the running lesson,
    // else the earliest upcoming one, else the last lesson.
    public static Lesson findCurrent(List<Lesson> lessons) {
        // Sorts the caller's list in place.
        Collections.sort(lessons);
        if (lessons.isEmpty()) return null;
        // Fallback when nothing is running or upcoming: the latest-starting lesson.
        Lesson current = lessons.get(lessons.size() - 1);
        Date now = Calendar.getInstance().getTime();
        for (Lesson lesson : lessons) {
            Date start = lesson.getStart();
            Date end = lesson.getEnd();
            // Start and end are inclusive, so a lesson is current at its exact boundaries.
            if (now.compareTo(start) < 0 || now.compareTo(end) > 0) {
                // Once sorted, the first future lesson always starts before the fallback, so it is
                // picked.
                if (lesson.getStart().compareTo(now) > 0 && lesson.getStart().compareTo(current.getStart()) < 0) {
                    current = lesson;
                }
            } else {
                return lesson;
            }
        }
        return current;
    }

}
