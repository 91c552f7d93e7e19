/*
 * Shows a mixed list of day headers and lessons in a RecyclerView. Each Lesson item gets view type
 * 0 and each String item, a yyyy-MM-dd day, gets type 1. onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the item at the same position. Tapping a lesson row
 * starts LessonInfoActivity with that lesson under INTENT_EXTRA_LESSON.
 */
package ch.garsadex.timetables.lesson

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.garsadex.timetables.LessonInfoActivity
import ch.garsadex.timetables.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class LessonAdapter(private val itemsList: List<Any>, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class LessonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val locationView: TextView = itemView.findViewById(R.id.location)
        val summaryView: TextView = itemView.findViewById(R.id.summary)
        val teacherView: TextView = itemView.findViewById(R.id.teacher)
        val startView: TextView = itemView.findViewById(R.id.start)
    }
    class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
    }

    override fun getItemViewType(position: Int): Int {
        // Any other item type maps to -1, which onCreateViewHolder rejects with an
        // IllegalArgumentException.
        return when(itemsList[position]) {
            is Lesson -> 0
            is String -> 1
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return when (viewType) {
            0 -> {
                val viewHolder = LessonViewHolder(inflater.inflate(R.layout.view_lesson_item, parent, false))
                // The position is read when the tap happens, not captured here, because one holder
                // is reused for many positions.
                viewHolder.itemView.setOnClickListener {
                    val lesson = itemsList[viewHolder.adapterPosition] as Lesson
                    val intent = Intent(context, LessonInfoActivity::class.java)
                    intent.putExtra(INTENT_EXTRA_LESSON, lesson)
                    context.startActivity(intent)
                }
                viewHolder
            }
            1 -> TitleViewHolder(inflater.inflate(R.layout.view_lesson_title, parent, false))
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * Short time style in the default locale, so a row shows only the time of day at which the
     * lesson starts, never its date.
     */
    private var timeFormat: DateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.getDefault())


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType) {
            0 -> { // Lessons
                holder as LessonViewHolder
                val lesson = itemsList[position] as Lesson
                holder.locationView.text = lesson.location
                holder.summaryView.text = lesson.summary
                holder.teacherView.text = lesson.teacher
                holder.startView.text = timeFormat.format(lesson.start)
            }
            1 -> { // Titles
                holder as TitleViewHolder
                val day = itemsList[position] as String
                // The header string must be in yyyy-MM-dd form or parse throws; it is shown as the
                // full weekday name in the default locale, so a Monday yields "Monday" under an
                // English locale.
                val dayAsDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day)!!
                val dayOfWeek = SimpleDateFormat("EEEE", Locale.getDefault()).format(dayAsDate)
                holder.titleView.text = dayOfWeek
            }
        }
    }

    companion object {
        /**
         * Key under which the tapped Lesson is put into the intent; the receiving activity reads
         * it with this same string.
         */
        const val INTENT_EXTRA_LESSON = "ch.garsadex.timetables.LESSON"
    }

}
