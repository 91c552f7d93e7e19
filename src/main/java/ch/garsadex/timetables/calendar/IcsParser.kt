/*
 * Reads an iCalendar file line by line into Lesson objects. parseEvents opens a Lesson on each
 * BEGIN:VEVENT line, fills its fields from the property lines that follow, and adds it to the list
 * on END:VEVENT. Property lines outside an event are ignored because the current lesson is null
 * then. The list is deduplicated in place before it is returned.
 */
package ch.garsadex.timetables.calendar

import ch.garsadex.timetables.lesson.Lesson
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.Scanner
import java.util.TimeZone

object IcsParser {

    /**
     * Reads UTC timestamps shaped yyyyMMdd'T'HHmmss'Z' in GMT; a value that fails to parse becomes
     * the current time instead of an error.
     */
    private fun parseDate(date: String): Date {
        return try {
            val df = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault())
            df.timeZone = TimeZone.getTimeZone("GMT")
            df.parse(date)!!
        } catch (e: ParseException) {
            Calendar.getInstance().time
        }
    }

    fun parseEvents(file: File): List<Lesson> {

        val scanner = Scanner(file)
        var lesson: Lesson? = null
        val lessons = mutableListOf<Lesson>()

        while (scanner.hasNextLine()) {
            val currentLine: String = scanner.nextLine()

            // Only the first colon splits, so the value keeps its own colons; a line without a
            // colon throws on split[1].
            val split = currentLine.split(":", limit = 2)

            // Keys must match exactly after trimming, so a property carrying parameters before its
            // colon matches no case. DESCRIPTION keeps the second space-separated word of its
            // untrimmed value, e.g. "a b c" gives "b", or an empty string if there is none.
            when (split[0].trim()) {
                "BEGIN" -> {
                    if (split[1].trim() == "VEVENT") lesson = Lesson()
                }
                "DTSTART" -> lesson?.start = parseDate(split[1].trim())
                "DTEND" -> lesson?.end = parseDate(split[1].trim())
                "SUMMARY" -> lesson?.summary = split[1].trim()
                "LOCATION" -> lesson?.location = split[1].trim()
                "DESCRIPTION" -> lesson?.teacher = split[1].split(" ").getOrElse(1) { "" }
                "END" -> {
                    if (split[1].trim() == "VEVENT") {
                        lessons.add(lesson!!)
                        lesson = null
                    }
                }
            }
        }
        scanner.close()

        removeDuplicateEvents(lessons)

        return lessons
    }

    /**
     * Keeps the first lesson for each combination of start, end, summary, location and teacher, in
     * the original order; list equality compares elements, so two Date objects with the same
     * instant count as equal.
     */
    private fun removeDuplicateEvents(lessons: MutableList<Lesson>) {
        val seen = HashSet<List<Any?>>()
        val output = mutableListOf<Lesson>()
        for (lesson in lessons) {
            if (seen.add(listOf(lesson.start, lesson.end, lesson.summary, lesson.location, lesson.teacher))) {
                output.add(lesson)
            }
        }
        lessons.clear()
        lessons.addAll(output)
    }
}
