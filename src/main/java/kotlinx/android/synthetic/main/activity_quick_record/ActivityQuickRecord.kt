// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_quick_record
// (written by hand; only the views QuickRecordActivity uses).
package kotlinx.android.synthetic.main.activity_quick_record

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.sollator.app.bmi.R
import com.sollator.app.bmi.view.BMIStatusView
import com.sollator.open.android.nruler.RulerView

/**
 * Extension properties resolve the quick-record screen's views by id on each read: the root
 * layout, the toolbar, the list, the BMI value and status view, the height and weight labels with
 * their RulerView inputs, and the floating action button. Each read repeats the findViewById
 * lookup.
 */
val Activity.root_view: CoordinatorLayout get() = findViewById(R.id.root_view)
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.list_view: RecyclerView get() = findViewById(R.id.list_view)
val Activity.current_bmi: TextView get() = findViewById(R.id.current_bmi)
val Activity.bmi_status: BMIStatusView get() = findViewById(R.id.bmi_status)
val Activity.height_number: TextView get() = findViewById(R.id.height_number)
/**
 * height_number and weight_number are separate TextViews, and nothing here links them to the
 * rulers.
 */
val Activity.height_input: RulerView get() = findViewById(R.id.height_input)
val Activity.weight_number: TextView get() = findViewById(R.id.weight_number)
val Activity.width_input: RulerView get() = findViewById(R.id.width_input)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)
