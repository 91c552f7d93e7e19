/*
 * Checks how NextLessonFinder.findCurrent picks from half-hour lessons placed relative to the
 * current time: a running lesson beats later and ended ones, without one the nearest coming lesson
 * wins, with only ended lessons the one ending last wins, and an empty list gives null. Each list
 * is passed as a mutable ArrayList out of start order.
 */
package ch.garsadex.timetables.lesson;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class NextLessonFinderTest {
    private static final long HOUR = 3600000;

    private static Lesson lessonFromNow(long startHours) {
        final long now = System.currentTimeMillis();
        // With startHours -2 the lesson started two hours ago and ended 90 minutes ago.
        return new Lesson(new Date(now + startHours * HOUR), new Date(now + startHours * HOUR + HOUR / 2), "", "", "");
    }

    @Test
    public void picksTheRunningLessonElseTheNextElseTheLast() {
        final Lesson ended = lessonFromNow(-3);
        final Lesson endedLater = lessonFromNow(-2);
        final Lesson running = lessonFromNow(0);
        final Lesson next = lessonFromNow(2);
        final Lesson later = lessonFromNow(3);

        assertSame(running, NextLessonFinder.findCurrent(new ArrayList<>(Arrays.asList(later, running, ended))));
        assertSame(next, NextLessonFinder.findCurrent(new ArrayList<>(Arrays.asList(later, ended, next))));
        assertSame(endedLater, NextLessonFinder.findCurrent(new ArrayList<>(Arrays.asList(endedLater, ended))));
        assertNull(NextLessonFinder.findCurrent(new ArrayList<Lesson>()));
    }
}
