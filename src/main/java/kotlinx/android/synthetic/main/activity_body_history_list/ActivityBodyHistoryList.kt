// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_body_history_list
// (written by hand; only the views BodyHistoryActivityList uses).
package kotlinx.android.synthetic.main.activity_body_history_list

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollator.app.bmi.R

/**
 * Extension properties look up the history list screen's toolbar, pull-to-refresh container and
 * list by id on each read. The names repeat those in other screens' packages, so the import
 * decides which layout is meant.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.swipe_refresh: SwipeRefreshLayout get() = findViewById(R.id.swipe_refresh)
val Activity.list_view: RecyclerView get() = findViewById(R.id.list_view)
