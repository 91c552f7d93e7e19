/*
 * Builds the list of lessons to show for a week from two optional sources chosen in shared
 * preferences: custom lessons stored as JSON and parsed by LessonParser, and an online iCalendar
 * file cached per week in cacheDir and parsed by IcsParser. loadLessons reads the switches on the
 * calling thread and does all parsing and downloading on a new thread. If the week's lessons are
 * already over, or the online calendar has none, it switches to next week's data. Results and
 * errors reach the callbacks through handler, not directly from the worker thread.
 */
package ch.garsadex.timetables.lesson

import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import ch.garsadex.timetables.SettingsActivity
import ch.garsadex.timetables.calendar.CalendarDownloader
import ch.garsadex.timetables.calendar.IcsParser
import ch.garsadex.timetables.calendar.LessonParser
import ch.garsadex.timetables.week.WeekUtils.nextWeeksMondayIso
import ch.garsadex.timetables.week.WeekUtils.thisWeeksMondayIso
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Calendar

class LessonLoader (
        private val cacheDir: File,
        sharedPreferences: SharedPreferences,
        private val onUpdatedLessons: (List<Lesson>) -> Unit,
        private val onCalendarDownloadError: (Exception) -> Unit
) {


    private fun removeOutdatedCalendars() {
        // File names carry the week's Monday as yyyy-MM-dd; that form is zero-padded and
        // fixed-width, so comparing the strings orders them like the dates, and every file older
        // than this week's Monday is deleted.
        val calendarFileRegex = ".*/calendar-(\\d{4}-\\d{2}-\\d{2})\\.ics".toRegex()
        for (file in cacheDir.listFiles()) {
            val matchResult = calendarFileRegex.matchEntire(file.absolutePath)
            if (matchResult != null) {
                if (matchResult.groupValues[1] < thisWeeksMondayIso()) { // This does work, ISO 8601
                    // Delete all calendar files before this week
                    file.delete()
                }
            }
        }
    }

    private val preferences = sharedPreferences
    /**
     * Handler() binds to the Looper of the thread that constructs the loader, so callbacks posted
     * from the worker run there; constructing it on a thread without a Looper throws.
     */
    private val handler = Handler()

    /**
     * An empty JSON object gives no lessons without calling the parser; any parser exception is
     * posted to the error callback and yields an empty list, so loading goes on with the other
     * source.
     */
    private fun lessonsFromJson(customLessonsJson: JSONObject, mondayDateAsIsoString: String): List<Lesson> {
        return try {
            when (customLessonsJson.length()) {
                0 -> listOf()
                else -> LessonParser.parseLessons(customLessonsJson, mondayDateAsIsoString)
            }
        } catch (e: Exception) {
            handler.post { onCalendarDownloadError(e) }
            listOf()
        }
    }


    /**
     * Drops lessons whose start falls on one of the given Calendar.DAY_OF_WEEK values (1 is
     * Sunday, 7 is Saturday), judged in the default time zone.
     */
    private fun excludeWeekdays(lessons: List<Lesson>, excludedWeekdays: Iterable<Int>): List<Lesson> {
        val shownLessons = mutableListOf<Lesson>()
        for (lesson in lessons) {
            val eventStart = Calendar.getInstance()
            eventStart.time = lesson.start
            if (eventStart.get(Calendar.DAY_OF_WEEK) !in excludedWeekdays) {
                shownLessons += lesson
            }
        }
        return shownLessons
    }

    /**
     * Old weeks are pruned before every download. The file name matches the one loadLessons looks
     * for, so a successful download becomes that week's cache; on any failure the error is posted
     * and null is returned, which callers treat as no online lessons.
     */
    private fun downloadCalendar(mondayDateAsIsoString: String): File? {
        removeOutdatedCalendars()
        // Prepare data for download
        val downloadUrl = preferences.getString("download_url", "")
        val calendarId = preferences.getString("calendar_id", "")
        val replacedUrl = SettingsActivity.Companion.buildCalendarUrl(downloadUrl, calendarId, mondayDateAsIsoString)
        Log.i("LessonLoader", "Original URL: $downloadUrl")
        Log.i("LessonLoader", "Replaced URL: $replacedUrl")

        var result: File? = null
        try {
            val fileWhereToSave = File(cacheDir, "calendar-$mondayDateAsIsoString.ics")
            result = CalendarDownloader.download(replacedUrl, fileWhereToSave)
        } catch (e: Exception) {
            handler.post { onCalendarDownloadError(e) }
        }
        return result
    }

    fun loadLessons(mondayDateAsIsoString: String, redownload: Boolean) {
        // Reading preferences
        val loadOnlineCalendar = preferences.getBoolean("use_online_calendar", false)
        val enableOfflineCalendar = preferences.getBoolean("use_custom_offline_calendar", false)
        var shownLessons = mutableListOf<Lesson>()
        // Override applies only when the offline calendar is enabled too; then online lessons on
        // the weekdays taken from the custom JSON are dropped.
        val overrideOnlineCalendar = enableOfflineCalendar && preferences.getBoolean("override_online_calendar", false)

        Thread {
            // Load custom lessons JSON into calendar
            var jsonLessons = preferences.getString("custom_calendar_json", "{}")
            if (jsonLessons.trim().isEmpty())
                jsonLessons = "{}"

            val customLessonsJson = try {
                JSONObject(jsonLessons!!)
            } catch (e: JSONException) {
                handler.post { onCalendarDownloadError(e) }
                JSONObject()
            }

            // Exclude days
            val excludedWeekdays = LessonParser.lessonDays(customLessonsJson)

            if (enableOfflineCalendar) {
                // Add custom lessons
                shownLessons.addAll(lessonsFromJson(customLessonsJson, mondayDateAsIsoString))
            }


            var onlineCalendarLessons: List<Lesson>? = null

            if (loadOnlineCalendar) {
                var cacheDownloadFile: File? = File(cacheDir, "calendar-$mondayDateAsIsoString.ics")

                // The cached file is reused unless it is missing or redownload is set; a failed
                // download leaves the week with no online lessons.
                if (!cacheDownloadFile!!.exists() || redownload)
                    cacheDownloadFile = downloadCalendar(mondayDateAsIsoString)

                onlineCalendarLessons = cacheDownloadFile?.let { IcsParser.parseEvents(it) } ?: listOf()

                if (overrideOnlineCalendar) {
                    onlineCalendarLessons = excludeWeekdays(onlineCalendarLessons, excludedWeekdays)
                }

                shownLessons.addAll(onlineCalendarLessons)
            }
            if (shownLessons.isNotEmpty()) {
                // check if ended. if yes, show next weeks
                val lastLesson = NextLessonFinder.findCurrent(shownLessons)!!
                val lastEnding = lastLesson.end
                if (lastEnding < Calendar.getInstance().time) {
                    shownLessons.clear()
                    if (enableOfflineCalendar) {
                        // Add custom lessons of next week
                        shownLessons.addAll(lessonsFromJson(customLessonsJson, nextWeeksMondayIso()))
                    }
                    if (loadOnlineCalendar) {
                        var cacheDownloadFile: File? = File(cacheDir, "calendar-${nextWeeksMondayIso()}.ics")
                        if (!cacheDownloadFile!!.exists() || redownload) // Reset cache file
                            cacheDownloadFile = downloadCalendar(nextWeeksMondayIso())

                        onlineCalendarLessons = cacheDownloadFile?.let { IcsParser.parseEvents(it) } ?: listOf()

                        if (overrideOnlineCalendar) {
                            onlineCalendarLessons = excludeWeekdays(onlineCalendarLessons, excludedWeekdays)
                        }

                        shownLessons.addAll(onlineCalendarLessons)
                    }
                }
            }
            // No online lessons found: try next week's calendar
            if (loadOnlineCalendar && onlineCalendarLessons!!.isEmpty()) {
                // Also reached after the switch above, in which case onlineCalendarLessons already
                // holds next week's lessons and next week is checked again. It is null only when
                // the online calendar is off, which the first condition already rules out.
                var cacheDownloadFile: File? = File(cacheDir, "calendar-${nextWeeksMondayIso()}.ics")
                // If there is no file yet or a redownload is requested
                if (!cacheDownloadFile!!.exists() || redownload) // reset cache file
                    cacheDownloadFile = downloadCalendar(nextWeeksMondayIso())
                onlineCalendarLessons =
                    cacheDownloadFile?.let { IcsParser.parseEvents(it) } ?: listOf()

                // The shown list is replaced only when next week's online calendar has lessons;
                // otherwise whatever was collected above is kept.
                if (onlineCalendarLessons!!.isNotEmpty()) {
                    shownLessons.clear()
                    if (enableOfflineCalendar) {
                        // Add custom lessons of next week
                        shownLessons.addAll(lessonsFromJson(customLessonsJson, nextWeeksMondayIso()))
                    }

                    if (overrideOnlineCalendar) {
                        onlineCalendarLessons = excludeWeekdays(onlineCalendarLessons, excludedWeekdays)
                    }

                    shownLessons.addAll(onlineCalendarLessons)
                }
            }

            // Sort them
            shownLessons.sort()

            // Then in handler, update lessons
            handler.post { onUpdatedLessons(shownLessons) }
        }.start()
    }
}
