/*
 * The preference screen that activity_settings.xml shows below the toolbar. It writes to the
 * default shared preferences, which MainActivity hands to the LessonLoader.
 */
package ch.garsadex.timetables;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public final class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
