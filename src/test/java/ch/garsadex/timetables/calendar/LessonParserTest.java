/*
 * Checks LessonParser on JSON that lacks the lessons member: lessonDays returns an empty list,
 * while parseLessons on the same object throws JSONException, which the test treats as the
 * expected outcome.
 */
package ch.garsadex.timetables.calendar;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

public class LessonParserTest {

    @Test
    public void missingLessonsMemberGivesNoWeekdaysButFailsToParse() throws Exception {
        final JSONObject json = new JSONObject("{\"days\":{}}");
        assertEquals(Collections.emptyList(), LessonParser.lessonDays(json));
        try {
            LessonParser.parseLessons(json, "2026-12-14");
            throw new AssertionError("parseLessons accepted JSON without lessons");
        } catch (JSONException expected) {
            // the custom calendar's error path
        }
    }
}
