/*
 * Shows a static about screen. The toolbar's up arrow closes the activity, the source-code and
 * logo-license texts have clickable links, and the author line is built by joining a string-array
 * resource into one comma-separated string.
 */
package ch.garsadex.timetables;

import kotlin.collections.ArraysKt;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

public final class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar(findViewById(R.id.toolbar));

        // getSupportActionBar is non-null only because the toolbar was installed just above, and
        // the ConstantConditions suppressions rely on that order.
        final ActionBar actionBar = getSupportActionBar();
        //noinspection ConstantConditions
        actionBar.setDisplayHomeAsUpEnabled(true);
        //noinspection ConstantConditions
        actionBar.setTitle(getString(R.string.about));

        ((TextView)findViewById(R.id.source_code)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView)findViewById(R.id.logo_license)).setMovementMethod(LinkMovementMethod.getInstance());

        // With authors A and B in the array, the label reads "A, B". An empty array gives an empty
        // label.
        final String[] authorsArray = getResources().getStringArray(R.array.about_authors);
        // Joins the authors with ", " and default prefix, postfix and limit
        final String authors = ArraysKt.joinToString(authorsArray, ", ", "", "", -1, "...", null);
        ((TextView)findViewById(R.id.authors)).setText(authors);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow reports the home id, and finishing returns to the activity below in the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
