/*
 * Hosts the settings screen under a toolbar whose up arrow finishes the activity. It also exposes
 * a static helper that fills placeholders in a calendar download URL template.
 */
package ch.garsadex.timetables;

import kotlin.text.Regex;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public final class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar(findViewById(R.id.toolbar));

        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);
        //noinspection ConstantConditions
        actionBar.setTitle(getString(R.string.settings));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static final class CalendarUrlBuilder {
        private CalendarUrlBuilder() { }

        // Fills the {{calendar_id}} and {{time}} placeholders of the download URL
        public final String buildCalendarUrl(final String downloadUrl, final String calendarId, final String time) {
            // calendar_id is replaced first, then time is replaced in that result, and every
            // occurrence is filled. Spaces inside the braces are allowed, so "{{ time }}" matches
            // too. For "x/{{calendar_id}}/{{time}}" with "abc" and "5", the result is "x/abc/5".
            return new Regex("(\\{\\{ *time *[}][}])")
                    .replace(new Regex("(\\{\\{ *calendar_id *[}][}])")
                            .replace(downloadUrl, calendarId), time);
        }
    }

    /**
     * The constructor is private, so callers reach the helper only through this static instance.
     */
    public static final CalendarUrlBuilder Companion = new CalendarUrlBuilder();
}
