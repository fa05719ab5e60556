// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_body_history
// (written by hand; only the views BodyHistoryActivity uses).
package kotlinx.android.synthetic.main.activity_body_history

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.sollator.app.bmi.R

/**
 * Extension properties give any Activity typed access to the history screen's toolbar, calendar,
 * time label, list and empty-state layout. Each getter calls findViewById on every read, so
 * nothing is cached, and an id missing from the layout fails at the read instead of yielding null.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.calendarView: MaterialCalendarView get() = findViewById(R.id.calendarView)
val Activity.select_time: TextView get() = findViewById(R.id.select_time)
val Activity.list_view: RecyclerView get() = findViewById(R.id.list_view)
val Activity.no_data: LinearLayout get() = findViewById(R.id.no_data)
