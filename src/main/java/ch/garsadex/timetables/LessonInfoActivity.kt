/*
 * Shows one lesson received through the launching intent, plus a bar showing how much of it has
 * elapsed. onCreate reads the lesson, fills the text views, draws the bar once and registers a
 * receiver for the system's per-minute time tick, which onDestroy unregisters. The bar is redrawn
 * on each tick and each resume, so lesson and progressBar must be set before either happens.
 */
package ch.garsadex.timetables

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import ch.garsadex.timetables.lesson.Lesson
import ch.garsadex.timetables.lesson.LessonAdapter
import java.text.DateFormat
import java.util.Calendar
import java.util.Locale

class LessonInfoActivity : AppCompatActivity() {

    // Refreshes the lesson progress on every time tick
    private inner class TimeTickReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val action = intent!!.action
            Log.i("LessonInfoActivity", "Action: $action")
            // Only ACTION_TIME_TICK triggers a redraw; the filter check ignores any other action.
            if (timeTickFilter.hasAction(action)) updateTimeProgress()
        }
    }
    private lateinit var lesson : Lesson
    private lateinit var progressBar: ProgressBar
    private val timeTickFilter = IntentFilter(Intent.ACTION_TIME_TICK)
    private val timeTickReceiver = TimeTickReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lesson_info)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = getString(R.string.lesson)

        progressBar = findViewById(R.id.progress_bar)

        // Every later method reads this field, so the lesson must arrive as a Parcelable extra
        // under LessonAdapter's key.
        lesson = intent.getParcelableExtra(LessonAdapter.INTENT_EXTRA_LESSON)

        bindLessonDetails()
        updateTimeProgress()
        // Registered only after lesson and progressBar are assigned, because each tick calls
        // updateTimeProgress, which reads both.
        registerReceiver(timeTickReceiver, timeTickFilter)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate, so ticks stop reaching this destroyed activity.
        unregisterReceiver(timeTickReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        updateTimeProgress()
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return if(item?.itemId == android.R.id.home){
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }

    // Shows or hides the progress bar and anchors the divider below whichever is in place
    private fun setProgressVisible(visible: Boolean) {
        val summarySeparator = findViewById<View>(R.id.divider_time_summary)
        val summarySeparatorParams = summarySeparator.layoutParams as ConstraintLayout.LayoutParams
        if(visible) {
            progressBar.visibility = View.VISIBLE
            // While the bar shows, the divider sits directly under it.
            summarySeparatorParams.topToBottom = R.id.progress_bar
        }else {
            progressBar.visibility = View.INVISIBLE
            // INVISIBLE keeps the bar's space, and the divider anchors to the barrier instead.
            summarySeparatorParams.topToBottom = R.id.barrier_time_progressbar
        }
    }

    private fun bindLessonDetails() {
        // Short date and short time in the device's default locale.
        val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault())

        findViewById<TextView>(R.id.start)?.text = dateFormat.format(lesson.start)
        findViewById<TextView>(R.id.end)?.text = dateFormat.format(lesson.end)

        findViewById<TextView>(R.id.location)?.text = lesson.location
        findViewById<TextView>(R.id.teacher)?.text = lesson.teacher
        findViewById<TextView>(R.id.summary)?.text = lesson.summary
    }

    private fun updateTimeProgress() {
        val now = Calendar.getInstance().timeInMillis
        val startMillis = lesson.start.time
        val endMillis = lesson.end.time
        Log.i("LessonInfoActivity", "Now: $now, start: $startMillis, end: $endMillis")

        // True only when start <= now <= end; both endpoints count as inside the lesson.
        val currentProgressVisible = !(now > endMillis || now < startMillis)
        if (currentProgressVisible) {
            // For a 45-minute lesson, max is 2,700,000 ms; ten minutes in, progress is 600,000, so
            // about 22% is filled.
            val max = (endMillis - startMillis).toInt()
            val progress = (now - startMillis).toInt()

            progressBar.max = max
            progressBar.progress = progress
        }
        // Outside the lesson the bar keeps its last max and progress but is hidden.
        setProgressVisible(currentProgressVisible)
    }

}
