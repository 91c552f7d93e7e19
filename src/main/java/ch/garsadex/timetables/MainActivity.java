/*
 * Shows the current week's lessons in a list grouped under date headers, with menu actions for
 * refresh, the next lesson, settings and about. A LessonLoader is built with two callbacks. One
 * receives the loaded lessons, groups them by day and puts them in the shared lessons list
 * behind the adapter. The other shows a download error. Both callbacks stop the refresh spinner. A
 * refresh clears the list before calling the loader with true, while start-up loads pass false.
 */
package ch.garsadex.timetables;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import ch.garsadex.timetables.lesson.Lesson;
import ch.garsadex.timetables.lesson.LessonAdapter;
import ch.garsadex.timetables.lesson.LessonLoader;
import ch.garsadex.timetables.lesson.NextLessonFinder;
import ch.garsadex.timetables.week.WeekUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class MainActivity extends AppCompatActivity {

    /**
     * Mixed list in which each date string is followed by that day's Lesson objects. It is only
     * changed in place, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private final List<Object> lessons = new ArrayList<>();
    private RecyclerView itemsHolder;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LessonLoader lessonRepository;
    /** From the start of a load until its lessons arrive, so that a recreation meanwhile loads. */
    private boolean loading;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        // With false, the defaults from the preferences XML are applied only once, so values the
        // user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        itemsHolder = findViewById(R.id.lesson_view);

        itemsHolder.setLayoutManager(new LinearLayoutManager(this));
        itemsHolder.setAdapter(new LessonAdapter(lessons, this));
        itemsHolder.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                reloadLessons();
            }
        });

        // Kotlin function types return a value, so each callback is written as a Function1 that
        // returns Unit.INSTANCE after delegating to a private method.
        lessonRepository = new LessonLoader(
                getCacheDir(),
                PreferenceManager.getDefaultSharedPreferences(this),
                new Function1<List<Lesson>, Unit>() {

            @Override
            public final Unit invoke(final List<Lesson> newLessons) {
                onUpdatedLessons(newLessons);
                return Unit.INSTANCE;
            }
        }, new Function1<Exception, Unit>() {

            @Override
            public final Unit invoke(final Exception error) {
                onCalendarDownloadError(error);
                return Unit.INSTANCE;
            }
        });

        Log.i("MainActivity", "savedInstanceState: " + savedInstanceState);
        // A fresh start shows the spinner and loads. After recreation the lessons field starts
        // empty, so a reload happens only if the saved flag says the list had items or was still
        // loading, and it runs without the spinner.
        if (savedInstanceState == null) {
            swipeRefreshLayout.setRefreshing(true);
            loading = true;
            lessonRepository.loadLessons(WeekUtils.thisWeeksMondayIso(), false);
        } else if (savedInstanceState.getBoolean("shouldReloadList")) {
            loading = true;
            lessonRepository.loadLessons(WeekUtils.thisWeeksMondayIso(), false);
        }
    }

    /**
     * The localized message is shown briefly and the spinner stops. The list keeps whatever it
     * held.
     */
    private void onCalendarDownloadError(final Exception error) {
        Toast.makeText(this, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * A null list means no lessons this week: a toast is shown and nothing is added. Otherwise the
     * new entries replace the list, so a load that ends after another one shows its lessons once.
     */
    private void onUpdatedLessons(final List<Lesson> newLessons) {
        loading = false;
        if (newLessons != null) {
            lessons.clear();
            Map<String, List<Lesson>> groupedLessons = groupLessonsByDate(newLessons);

            for (Map.Entry<String, List<Lesson>> e : groupedLessons.entrySet()) {
                lessons.add(e.getKey());
                for (Lesson lesson : e.getValue()) {
                    lessons.add(lesson);
                }
            }

            itemsHolder.getAdapter().notifyDataSetChanged();
        } else {
            Toast.makeText(this, R.string.error_no_lessons_for_this_week, Toast.LENGTH_SHORT).show();
            Log.w("MainActivity", "No Lessons for this week");
        }
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Keys are each lesson's start day as yyyy-MM-dd in the default locale. LinkedHashMap keeps
     * days in first-seen order, not sorted order. For lessons at Monday 08:00, Monday 10:00 and
     * Tuesday 08:00, the result has two keys, with Monday's holding two lessons.
     */
    private static Map<String, List<Lesson>> groupLessonsByDate(final List<Lesson> lessons) {
        final Map<String, List<Lesson>> groupedLessons = new LinkedHashMap<>();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (Lesson lesson : lessons) {
            String date = format.format(lesson.getStart().getTime());

            if (!groupedLessons.containsKey(date)) {
                groupedLessons.put(date, new ArrayList<Lesson>());
            }

            List<Lesson> dateLessons = groupedLessons.get(date);
            dateLessons.add(lesson);
        }
        return groupedLessons;
    }

    /**
     * Clearing and notifying first empties the screen at once, before the load starts. Passing
     * true here differs from the false used at start-up.
     */
    private void reloadLessons() {
        lessons.clear();
        itemsHolder.getAdapter().notifyDataSetChanged();
        loading = true;
        lessonRepository.loadLessons(WeekUtils.thisWeeksMondayIso(), true);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final Intent intent;

        switch (item.getItemId()) {
            case R.id.next_lesson:
                // The list also holds the date headers, only the lessons are searched
                final List<Lesson> lessonItems = new ArrayList<>();
                for (Object entry : lessons) {
                    if (entry instanceof Lesson) {
                        lessonItems.add((Lesson) entry);
                    }
                }
                // Only Lesson items reach findCurrent. A null result shows a toast instead of
                // opening the info screen.
                final Lesson nextLesson = NextLessonFinder.findCurrent(lessonItems);
                if (nextLesson != null) {
                    intent = new Intent(this, LessonInfoActivity.class);
                    intent.putExtra(LessonAdapter.INTENT_EXTRA_LESSON, nextLesson);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.error_no_lesson_found, Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.refresh:
                // The menu path sets the spinner by hand, because only the swipe gesture turns it
                // on by itself.
                swipeRefreshLayout.setRefreshing(true);
                reloadLessons();
                return true;
            case R.id.settings:
                intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            case R.id.info:
                intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        if (outState != null) {
            // Only whether the list had items or was still loading is saved, not the lessons
            // themselves. onCreate reads this flag to decide whether to reload.
            outState.putBoolean("shouldReloadList", lessons.size() > 0 || loading);
        }
        super.onSaveInstanceState(outState);
    }

    public static final class Companion {
        private Companion() { }
    }

    public static final Companion Companion = new Companion();
}
