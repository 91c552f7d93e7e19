/*
 * Starts the app under Robolectric, its host here; a launcher, not a test. `./start key=value ...`
 * stores each preference (true and false as switches, anything else as text), creates MainActivity
 * as the launcher intent does, waits for the lessons to load and prints what the screen shows:
 * the list's day headers and lesson rows, and the toast if one shows.
 */
package ch.garsadex.timetables;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public final class Start {
    private static final String SETTING = "timetables.setting.";

    public static void main(final String[] args) {
        for (String arg : args) {
            final int equals = arg.indexOf('=');
            System.setProperty(SETTING + arg.substring(0, equals), arg.substring(equals + 1));
        }
        final Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        final SharedPreferences.Editor editor = preferences().edit();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(SETTING)) {
                final String value = System.getProperty(name);
                final String key = name.substring(SETTING.length());
                if (value.equals("true") || value.equals("false")) {
                    editor.putBoolean(key, Boolean.parseBoolean(value));
                } else {
                    editor.putString(key, value);
                }
            }
        }
        editor.commit();
        final MainActivity activity = launch().get();
        for (String row : rows(activity)) {
            System.out.println(row);
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Creates MainActivity as the launcher does and waits until its load has ended. */
    static ActivityController<MainActivity> launch() {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
        return awaitLoad(() -> Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    /**
     * Runs the action on the main thread, joins the loader threads that it started and then runs
     * what they posted to the main looper.
     */
    static <T> T awaitLoad(final Supplier<T> action) {
        final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        final T result = action.get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                try {
                    thread.join(30000);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /** The lesson list laid out in full: one line a row, its texts joined by " | ". */
    static List<String> rows(final MainActivity activity) {
        final RecyclerView list = activity.findViewById(R.id.lesson_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            final List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void collectTexts(final View view, final List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
