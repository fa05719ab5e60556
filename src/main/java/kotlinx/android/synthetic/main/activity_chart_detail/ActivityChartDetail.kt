// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_chart_detail
// (written by hand; only the views ChartDetailActivity uses).
package kotlinx.android.synthetic.main.activity_chart_detail

import android.app.Activity
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.sollator.app.bmi.R

/**
 * Two extension properties fetch the chart detail screen's toolbar and the FrameLayout that hosts
 * the chart, which DashboardTest reads as child 0 of wb_weight_view.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.wb_weight_view: FrameLayout get() = findViewById(R.id.wb_weight_view)
