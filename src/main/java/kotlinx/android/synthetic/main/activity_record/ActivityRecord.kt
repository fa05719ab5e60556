// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_record
// (written by hand; only the views RecordActivity uses).
package kotlinx.android.synthetic.main.activity_record

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.sollator.app.bmi.R
import com.sollator.app.bmi.view.BMIStatusView
import com.sollator.open.android.nruler.RulerView

/**
 * Extension properties resolve the record editor's views on each read: the toolbar, the BMI value
 * and status, the height and weight labels with their RulerView inputs, the date and time labels,
 * the note input, the image view and the floating action button. They share names with the
 * quick-record package, so a file that star-imports both gets ambiguous references.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.current_bmi: TextView get() = findViewById(R.id.current_bmi)
val Activity.bmi_status: BMIStatusView get() = findViewById(R.id.bmi_status)
val Activity.height_number: TextView get() = findViewById(R.id.height_number)
val Activity.height_input: RulerView get() = findViewById(R.id.height_input)
val Activity.weight_number: TextView get() = findViewById(R.id.weight_number)
val Activity.width_input: RulerView get() = findViewById(R.id.width_input)
val Activity.record_date: TextView get() = findViewById(R.id.record_date)
val Activity.record_time: TextView get() = findViewById(R.id.record_time)
val Activity.note_et: TextInputEditText get() = findViewById(R.id.note_et)
/**
 * select_image is a SimpleDraweeView, so images reach it through setImageURI or a controller
 * rather than as a plain ImageView bitmap.
 */
val Activity.select_image: SimpleDraweeView get() = findViewById(R.id.select_image)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)
