/*
 * Drives MainActivity end to end under Robolectric against a local HTTP server that serves
 * iCalendar weeks from the files map. Each test puts calendars and preferences in place, launches
 * the activity through Start and reads the list back as text rows. The server records every
 * requested path, waits on the held lock before it answers, and cuts a response off halfway when
 * breakOff is set. Launches and refreshes go through Start.awaitLoad, which joins the loader
 * threads they start and then runs what those threads posted, so assertions see the finished load.
 * Further tests open the lesson, settings and about screens from the menu.
 */
package ch.garsadex.timetables;

import static ch.garsadex.timetables.Start.awaitLoad;
import static ch.garsadex.timetables.Start.launch;
import static ch.garsadex.timetables.Start.preferences;
import static ch.garsadex.timetables.Start.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Custom calendar keyed by weekday number: day 1 lists its two lessons out of time order, day
     * 3 has one, and the key "x" holds a string instead of a lesson array, which leaves no trace
     * in CUSTOM_ROWS.
     */
    private static final String CUSTOM = "{\"lessons\":{"
            + "\"1\":[" + lesson("10:00", "Physics", "R2", "Bell") + "," + lesson("08:00", "Maths", "R1", "Ames") + "],"
            + "\"3\":[" + lesson("09:00", "History", "R3", "Cole") + "],"
            + "\"x\":\"not a weekday\"}}";
    /**
     * Expected list for CUSTOM: a header for each weekday, then one row per lesson as start,
     * summary, location and teacher, sorted by start, so Maths at 8:00 comes before Physics at
     * 10:00 although the JSON lists it second.
     */
    private static final List<String> CUSTOM_ROWS = Arrays.asList("Monday",
            "8:00 AM | Maths | R1 | Ames", "10:00 AM | Physics | R2 | Bell",
            "Wednesday", "9:00 AM | History | R3 | Cole");
    /**
     * Taken once when the class loads, so events built from it, such as NOW.plusHours(1), are
     * placed relative to that moment and not to when each test runs.
     */
    private static final ZonedDateTime NOW = ZonedDateTime.now(ZoneOffset.UTC);
    /**
     * Monday of the current week in the default time zone; on a Sunday previousOrSame goes back
     * six days, and on a Monday it keeps today.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    /**
     * The path the app should request for this week: download_url with {{calendar_id}} filled as
     * "cal-7" and {{time}} as MONDAY in yyyy-MM-dd form.
     */
    private static final String THIS_WEEK = "/cal-7/" + MONDAY + ".ics";
    private static final String NEXT_WEEK = "/cal-7/" + MONDAY.plusWeeks(1) + ".ics";

    private HttpServer server;
    /**
     * Path to served body; the test thread writes it while the server thread reads it, hence the
     * concurrent map.
     */
    private final Map<String, String> files = new ConcurrentHashMap<>();
    /**
     * Paths in the order they arrived, appended from the server thread and read by the tests.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /** Downloads wait while a test holds this. */
    private final ReentrantLock held = new ReentrantLock();
    /** Served calendars break off halfway after their 200 status. */
    private volatile boolean breakOff;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which useOnlineCalendar reads back into
        // download_url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Locking and at once unlocking blocks a request only while a test holds the lock, and
            // otherwise lets it straight through without keeping the lock.
            held.lock();
            held.unlock();
            final String path = exchange.getRequestURI().getPath();
            requests.add(path);
            final String body = files.get(path);
            // An unknown path gets an empty body, which leads to the 500 below.
            final byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            if (body != null && breakOff) {
                // A length of 0 asks for a chunked body of open length, so the client accepts the
                // status and starts reading before the half body ends.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(bytes, 0, bytes.length / 2);
                exchange.getResponseBody().flush();
                // Throwing drops the exchange mid-body, so the client gets a 200 whose content
                // breaks off.
                throw new IOException("connection dropped");
            }
            // A missing file gives 500 with no body (length -1 means none); a present file gives
            // 200 with its exact byte count, and an empty file also answers with -1.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String lesson(String start, String summary, String location, String teacher) {
        // The end is the start's hour with minute 45, e.g. "10:00" keeps "10:" and becomes
        // "10:45"; the start must begin with a two-digit hour and a colon.
        return String.format("{\"start\":\"%s\",\"end\":\"%s\",\"summary\":\"%s\",\"location\":\"%s\",\"teacher\":\"%s\"}",
                start, start.substring(0, 3) + "45", summary, location, teacher);
    }

    private static String event(ZonedDateTime start, String summary) {
        // UTC times in iCalendar form; each event lasts 45 minutes, is in room Lab, and has the
        // description "Teacher Dunn", which the rows show as teacher Dunn.
        final DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'");
        return "BEGIN:VEVENT\nDTSTART:" + start.format(format) + "\nDTEND:" + start.plusMinutes(45).format(format)
                + "\nSUMMARY:" + summary + "\nLOCATION:Lab\nDESCRIPTION:Teacher Dunn\nEND:VEVENT\n";
    }

    private static String calendar(String... events) {
        return "BEGIN:VCALENDAR\nVERSION:2.0\n" + String.join("", events) + "END:VCALENDAR\n";
    }

    /** The same Tuesday and Thursday lessons in both weeks, so the rows match whichever is shown. */
    private void serveBothWeeks(String tuesdaySummary) {
        // Both weeks are served so the expected rows hold whether the app shows this week or rolls
        // over to the next.
        for (LocalDate monday : Arrays.asList(MONDAY, MONDAY.plusWeeks(1))) {
            final ZonedDateTime tuesday = monday.plusDays(1).atTime(10, 0).atZone(ZoneOffset.UTC);
            // The Tuesday event is listed twice, yet the expected rows show it once.
            files.put("/cal-7/" + monday + ".ics", calendar(
                    event(tuesday, tuesdaySummary), event(tuesday, tuesdaySummary), event(tuesday.plusDays(2), "Biology")));
        }
    }

    private void useOnlineCalendar() {
        preferences().edit().putBoolean("use_online_calendar", true).putString("calendar_id", "cal-7")
                .putString("download_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/{{calendar_id}}/{{time}}.ics")
                .commit();
    }

    private static void useCustomCalendar(String json) {
        preferences().edit().putBoolean("use_custom_offline_calendar", true).putString("custom_calendar_json", json).commit();
    }

    private static boolean refreshing(MainActivity activity) {
        return ((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing();
    }

    @Test
    public void customCalendarShowsWeekdayHeadersAndRowsInTimeOrder() {
        useCustomCalendar(CUSTOM);
        final MainActivity activity = launch().get();
        assertEquals(CUSTOM_ROWS, rows(activity));
        assertFalse(refreshing(activity));
    }

    @Test
    public void onlineCalendarIsDownloadedFromTheFilledUrlCachedAndParsed() throws IOException {
        serveBothWeeks("Chemistry");
        useOnlineCalendar();
        final File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        // A cache file for a long past week, planted to check that downloading removes stale
        // weeks.
        final File pastWeek = new File(cacheDir, "calendar-2000-01-03.ics");
        assertTrue(pastWeek.createNewFile());

        // The duplicated Chemistry event shows once.
        assertEquals(Arrays.asList("Tuesday", "10:00 AM | Chemistry | Lab | Dunn", "Thursday", "10:00 AM | Biology | Lab | Dunn"),
                rows(launch().get()));
        assertEquals(THIS_WEEK, requests.get(0));
        // The download is kept in the cache under calendar-<MONDAY>.ics.
        assertTrue(new File(cacheDir, "calendar-" + MONDAY + ".ics").exists());
        assertFalse(pastWeek.exists());

        // A second launch makes no further request, so this week is read from the cache.
        final int downloads = requests.size();
        launch();
        assertEquals(downloads, requests.size());
    }

    @Test
    public void overrideLeavesOutOnlineLessonsOnTheCustomCalendarsWeekdays() {
        serveBothWeeks("Chemistry");
        useOnlineCalendar();
        // The custom calendar covers weekday 2, Tuesday.
        useCustomCalendar("{\"lessons\":{\"2\":[" + lesson("08:00", "Art", "R4", "Ames") + "]}}");
        preferences().edit().putBoolean("override_online_calendar", true).commit();

        // With override on, the online Tuesday lesson gives way to the custom one, while online
        // Thursday, which the custom calendar leaves out, stays.
        assertEquals(Arrays.asList("Tuesday", "8:00 AM | Art | R4 | Ames", "Thursday", "10:00 AM | Biology | Lab | Dunn"),
                rows(launch().get()));
    }

    private void assertNextWeekIsShownAfter(String thisWeeksCalendar) {
        files.put(THIS_WEEK, thisWeeksCalendar);
        // Next week's only lesson, on MONDAY plus eight days, is next week's Tuesday.
        files.put(NEXT_WEEK, calendar(event(MONDAY.plusDays(8).atTime(10, 0).atZone(ZoneOffset.UTC), "New")));
        useOnlineCalendar();
        // Only next week's lesson is listed, so this week's file was passed over.
        assertEquals(Arrays.asList("Tuesday", "10:00 AM | New | Lab | Dunn"), rows(launch().get()));
    }

    @Test
    public void endedWeekRollsOverToNextWeek() {
        // This week's sole lesson started two hours ago and ended 45 minutes later, so the week
        // counts as over.
        assertNextWeekIsShownAfter(calendar(event(NOW.minusHours(2), "Old")));
    }

    @Test
    public void emptyOnlineWeekRollsOverToNextWeek() {
        // A calendar with no events rolls over too.
        assertNextWeekIsShownAfter(calendar());
    }

    private MainActivity launchThenServeNewLessons() {
        serveBothWeeks("Chemistry");
        useOnlineCalendar();
        final MainActivity activity = launch().get();
        assertTrue(rows(activity).contains("10:00 AM | Chemistry | Lab | Dunn"));
        // Swaps the served lessons and forgets earlier requests, so the asserts that follow see
        // only what a refresh fetched.
        serveBothWeeks("Physics");
        requests.clear();
        return activity;
    }

    private void assertRefreshed(MainActivity activity) {
        // The refresh downloads again instead of using the cached week, shows the new lesson and
        // turns the spinner off.
        assertTrue(requests.contains(THIS_WEEK));
        assertTrue(rows(activity).contains("10:00 AM | Physics | Lab | Dunn"));
        assertFalse(refreshing(activity));
    }

    @Test
    public void refreshFromTheMenuEmptiesTheListAndDownloadsAgain() {
        final MainActivity activity = launchThenServeNewLessons();
        // Checked inside the action, before awaitLoad joins the loader and runs what it posted:
        // the list is emptied at once and the spinner is on.
        awaitLoad(() -> {
            shadowOf(activity).clickMenuItem(R.id.refresh);
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.lesson_view)).getAdapter().getItemCount());
            assertTrue(refreshing(activity));
            return null;
        });
        assertRefreshed(activity);
    }

    @Test
    public void refreshFromTheSwipeDownloadsAgain() throws ReflectiveOperationException {
        final MainActivity activity = launchThenServeNewLessons();
        final SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        // Robolectric draws no frames, so a swipe's spinner animation never ends: the listener
        // that SwipeRefreshLayout calls at its end is called here, with the spinner on.
        final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener field is private.
        listener.setAccessible(true);
        final SwipeRefreshLayout.OnRefreshListener onRefresh = (SwipeRefreshLayout.OnRefreshListener) listener.get(swipe);
        // Turns the spinner on as a finished swipe would have, before its listener is called.
        swipe.setRefreshing(true);
        awaitLoad(() -> {
            onRefresh.onRefresh();
            return null;
        });
        assertRefreshed(activity);
    }

    @Test
    public void customJsonThatDoesNotParseShowsItsError() {
        useCustomCalendar("{\"lessons\":");
        final MainActivity activity = launch().get();
        String message = null;
        try {
            // Parsing the same broken JSON here yields the exact message that the toast must show.
            new JSONObject("{\"lessons\":");
        } catch (JSONException e) {
            message = e.getMessage();
        }
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing(activity));
        // The error leaves the activity open.
        assertFalse(activity.isFinishing());
    }

    private void serveALessonInAnHour(String summary, String description) {
        // Swaps the event's description so a test can vary the teacher text.
        files.put(THIS_WEEK, calendar(event(NOW.plusHours(1), summary).replace("Teacher Dunn", description)));
        useOnlineCalendar();
    }

    @Test
    public void colonsInValuesAndAOneWordDescriptionAreRead() {
        serveALessonInAnHour("Lab: Chemistry", "Dunn");
        // Row 0 is the day header; the summary keeps its colon, and a one-word description "Dunn"
        // leaves the teacher text empty, hence the trailing " | ".
        assertTrue(rows(launch().get()).get(1).endsWith(" | Lab: Chemistry | Lab | "));
    }

    @Test
    public void downloadThatBreaksOffKeepsTheCachedCalendar() {
        serveALessonInAnHour("Chemistry", "Teacher Dunn");
        final MainActivity activity = launch().get();
        final List<String> shown = rows(activity);
        // One header and one lesson row.
        assertEquals(2, shown.size());
        breakOff = true;
        awaitLoad(() -> shadowOf(activity).clickMenuItem(R.id.refresh));
        // A fresh launch shows the same rows, so the half body did not replace the cached week.
        assertEquals(shown, rows(launch().get()));
    }

    @Test
    public void failingOrUnreachableDownloadShowsItsError() {
        useOnlineCalendar();
        MainActivity activity = launch().get();
        // No file is served, so the server answers 500.
        assertEquals("Download returned code 500", ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing(activity));

        // With the server stopped the connection is refused; the toast carries that message and
        // the list stays empty.
        server.stop(0);
        ShadowToast.reset();
        activity = launch().get();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertFalse(refreshing(activity));
        assertEquals(Collections.emptyList(), rows(activity));
    }

    @Test
    public void recreatedActivityWithAFilledListLoadsAgain() {
        useCustomCalendar(CUSTOM);
        final ActivityController<MainActivity> controller = launch();
        // Recreating inside awaitLoad waits for the new activity's load as well.
        awaitLoad(controller::recreate);
        assertEquals(CUSTOM_ROWS, rows(controller.get()));
    }

    /** Runs the steps while downloads wait, then lets every load that they started end. */
    private <T> T whileDownloadsWait(Supplier<T> steps) {
        return awaitLoad(() -> {
            // Taken inside awaitLoad's action, so loads that the steps start block in the server
            // handler; the finally releases them before awaitLoad joins, and otherwise each join
            // would wait out its 30-second limit.
            held.lock();
            try {
                return steps.get();
            } finally {
                held.unlock();
            }
        });
    }

    @Test
    public void activityRecreatedWhileItsFirstLoadRunsLoadsAgain() {
        serveALessonInAnHour("Chemistry", "Teacher Dunn");
        final ActivityController<MainActivity> controller =
                whileDownloadsWait(() -> Robolectric.buildActivity(MainActivity.class).setup().recreate());
        assertEquals(2, rows(controller.get()).size());
    }

    @Test
    public void refreshWhileALoadRunsShowsTheLessonsOnce() {
        serveALessonInAnHour("Chemistry", "Teacher Dunn");
        final MainActivity activity = whileDownloadsWait(() -> {
            final MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The refresh starts a second load while the first is still held.
            shadowOf(started).clickMenuItem(R.id.refresh);
            return started;
        });
        // Two rows, header and lesson, so the lesson is not listed twice.
        assertEquals(2, rows(activity).size());
    }

    private static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        // Takes the intent that from started, checks its target and builds that activity from it.
        final Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertUpArrowCloses(Activity activity) {
        // android.R.id.home is the action bar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappedRowOpensItsRunningLessonWithProgress() {
        // Ten minutes into a 45-minute lesson, so it is running.
        final ZonedDateTime start = NOW.minusMinutes(10);
        files.put(THIS_WEEK, calendar(event(start, "Chemistry")));
        useOnlineCalendar();
        final MainActivity main = launch().get();
        // Child 1 is the lesson row, below the day header at child 0.
        assertTrue(((RecyclerView) main.findViewById(R.id.lesson_view)).getChildAt(1).performClick());

        final LessonInfoActivity info = startedActivity(main, LessonInfoActivity.class);
        final DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        assertEquals("Lesson", info.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList(format.format(Date.from(start.toInstant())),
                        format.format(Date.from(start.plusMinutes(45).toInstant())), "Lab", "Dunn", "Chemistry"),
                Arrays.asList(text(info, R.id.start), text(info, R.id.end), text(info, R.id.location),
                        text(info, R.id.teacher), text(info, R.id.summary)));
        final ProgressBar bar = info.findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Progress is in milliseconds: the maximum is 45 minutes, 2,700,000, and ten minutes in
        // gives about 600,000; the 12-minute bound leaves room for time passing during the test.
        assertEquals(45 * 60000, bar.getMax());
        assertTrue(bar.getProgress() >= 10 * 60000 && bar.getProgress() < 12 * 60000);
        // With the bar shown, the divider hangs below it.
        assertEquals(R.id.progress_bar, dividerAnchor(info));

        bar.setProgress(0);
        // After zeroing the bar, a time-tick broadcast makes the screen work out progress from the
        // clock again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getProgress() >= 10 * 60000);
        assertUpArrowCloses(info);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int dividerAnchor(Activity activity) {
        // The view whose bottom the divider's top is constrained to.
        return ((ConstraintLayout.LayoutParams) activity.findViewById(R.id.divider_time_summary).getLayoutParams()).topToBottom;
    }

    @Test
    public void nextLessonOpensTheComingLessonWithoutProgressOrShowsAToast() {
        // No calendar is set, so there is no lesson to open, only a toast.
        final MainActivity empty = launch().get();
        shadowOf(empty).clickMenuItem(R.id.next_lesson);
        assertEquals(empty.getString(R.string.error_no_lesson_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(empty).getNextStartedActivity());

        // Listed out of time order: one ended, one five hours away and one two hours away; the
        // nearest coming lesson must be picked.
        files.put(THIS_WEEK, calendar(event(NOW.minusHours(3), "Ended"), event(NOW.plusHours(5), "Later"),
                event(NOW.plusHours(2), "Coming")));
        useOnlineCalendar();
        final MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.next_lesson);
        final LessonInfoActivity info = startedActivity(main, LessonInfoActivity.class);
        assertEquals("Coming", text(info, R.id.summary));
        // A lesson not yet started hides its bar, and the divider moves to the barrier instead.
        assertEquals(View.INVISIBLE, info.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(R.id.barrier_time_progressbar, dividerAnchor(info));
    }

    @Test
    public void settingsShowEveryKeyAndWhatIsChangedThereIsLoadedAtTheNextRefresh() {
        final MainActivity main = launch().get();
        // After the first launch the stored custom JSON is "{}".
        assertEquals("{}", preferences().getString("custom_calendar_json", null));
        shadowOf(main).clickMenuItem(R.id.settings);
        final SettingsActivity settings = startedActivity(main, SettingsActivity.class);
        final PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        // Every preference key read elsewhere in these tests must be on the screen.
        for (String key : Arrays.asList("use_online_calendar", "download_url", "calendar_id",
                "use_custom_offline_calendar", "custom_calendar_json", "override_online_calendar")) {
            assertNotNull(key, fragment.findPreference(key));
        }
        ((SwitchPreference) fragment.findPreference("use_custom_offline_calendar")).setChecked(true);
        ((EditTextPreference) fragment.findPreference("custom_calendar_json")).setText(CUSTOM);
        assertUpArrowCloses(settings);

        // What the settings widgets stored is loaded at the refresh and again at a fresh launch.
        awaitLoad(() -> shadowOf(main).clickMenuItem(R.id.refresh));
        assertEquals(CUSTOM_ROWS, rows(main));
        assertEquals(CUSTOM_ROWS, rows(launch().get()));
    }

    @Test
    public void aboutShowsTheAuthorsAndClickableLinks() {
        final MainActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.info);
        final AboutActivity about = startedActivity(main, AboutActivity.class);
        // The authors are shown joined by ", ".
        assertEquals(String.join(", ", about.getResources().getStringArray(R.array.about_authors)), text(about, R.id.authors));
        for (int id : new int[] {R.id.source_code, R.id.logo_license}) {
            final TextView link = about.findViewById(id);
            assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
            // Each link view is clickable and holds exactly one URL span.
            assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        }
        assertUpArrowCloses(about);
    }
}
