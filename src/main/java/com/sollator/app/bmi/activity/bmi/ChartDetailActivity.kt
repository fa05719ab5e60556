/*
 * Shows one person's weight history, and optionally their height, as a chart in a ChartWebView
 * that loads a local HTML page. onCreate reads the unit, standard and height-display settings, the
 * current month and the PeopleModel passed in the intent, then builds the web view. When the page
 * reports it has loaded, the current month's data is loaded. Each scroll to the chart's start
 * moves the shared `month` field back by one and loads that month. loadChartData pushes the
 * series, axis bounds, target and visible window into the chart, then hides the loading indicator
 * after 300 ms.
 */
package com.sollator.app.bmi.activity.bmi

import android.os.Bundle
import android.view.ViewGroup
import app.bmi.util.WeightFormatter
import app.bmi.util.getHeightShow
import app.bmi.util.getStandard
import app.bmi.util.getUnitsStandard
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.HeightShow
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.view.ChartWebView
import kotlinx.android.synthetic.main.activity_chart_detail.*
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

/**
 * 体重图
 */
class ChartDetailActivity : BaseActivity() {
    private lateinit var peopleModel: PeopleModel
    private lateinit var wbWeightChart: ChartWebView

    private var month = 0
    private lateinit var unit: Units
    private var standard: BMIStandard = BMIStandard.WHO
    private var loadState = 0
    private var heightShow: HeightShow = HeightShow.NONE

    /**
     * With no target set (0.0), the current weight is clamped into the normal range, where index 0
     * is the low bound and index 1 the high bound; for example, a range of 50..70 and a weight of
     * 80 gives 70. Otherwise the target is returned.
     */
    private fun computeDisplayWeight(): Double {
        val normalWeightRange = getChartInfoViewModel().getWeightRanges(peopleModel)
        return if (peopleModel.target == 0.0) {
            when {
                peopleModel.weight > normalWeightRange[1] -> normalWeightRange[1]
                peopleModel.weight < normalWeightRange[0] -> normalWeightRange[0]
                else -> peopleModel.weight
            }
        } else peopleModel.target
    }

    private fun initChartView() {
        wbWeightChart = ChartWebView(this)
        wbWeightChart.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        wb_weight_view.addView(wbWeightChart)

        wbWeightChart.loadUrl("about:blank")
        wbWeightChart.loadUrl("file:///android_asset/detail_chart_height.html")
        // Both listeners wrap their work in runOnUiThread so that chart calls run on the UI
        // thread.
        wbWeightChart.setWBLoadSuccessListener {
            runOnUiThread {
                if (loadState == 0) {
                    wbWeightChart.showLoading()
                    loadChartData(month, true)
                }
            }
        }
        wbWeightChart.setWBScrollToStartListener {
            runOnUiThread {
                // The month is decremented before the check, so scrolling stops loading below
                // January (0). For example, starting in March (2) loads 1 and then 0; later
                // scrolls only push the month further negative.
                month -= 1
                if (month >= 0) {
                    wbWeightChart.showLoading()
                    loadChartData(month, false)
                }
            }
        }
    }

    private fun hasTarget(): Boolean = peopleModel.target != 0.0

    private fun loadChartData(month: Int, isMonth: Boolean) {
        // Each call adds a new observer tied to this activity's lifecycle. The id must be
        // non-null, or `!!` throws. Both axis bounds use the display weight truncated to an Int.
        getChartInfoViewModel().getHistoryByMonth(peopleModel.id!!, month, unit).observe(this) {
            wbWeightChart.setWeightData(it.weightList)
            wbWeightChart.setWeightMinAndMax(
                it.getWeightAxisMin(unit, hasTarget(), computeDisplayWeight().toInt()),
                it.getWeightAxisMax(unit, hasTarget(), computeDisplayWeight().toInt()),
            )
            // The height series is drawn only when heightShow is ALL, or when it is CHILD and this
            // person is a child.
            if (heightShow == HeightShow.ALL || (peopleModel.isChild && heightShow == HeightShow.CHILD)) {
                wbWeightChart.setHeightData(it.heightList)
                wbWeightChart.setHeightMinAndMax(it.heightAxisMin, it.heightAxisMax)
            }
            if (hasTarget()) {
                // The target is stored in kg and converted to the display unit here.
                wbWeightChart.setTarget(
                    WeightFormatter.convertWeight(computeDisplayWeight(), unit).toFloat()
                )
            }

            // The window starts at currentIndex - 5, clamped to 0..10, and spans 20 slots. For
            // example, index 12 gives 7..27 and index 3 gives 0..20.
            if (isMonth) {
                val start = (getChartInfoViewModel().currentIndex - 5).coerceAtMost(10)
                    .coerceAtLeast(0)
                wbWeightChart.setStartAndEnd(start, start + 20)
            } else {
                wbWeightChart.setStartAndEnd(20, 40)
            }

            // The TimerTask runs on the timer's own thread. It cancels its timer after its single
            // run and posts hideLoading back to the UI thread.
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    runOnUiThread { wbWeightChart.hideLoading() }
                }
            }, 300)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chart_detail)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        unit = getUnitsStandard(this)
        standard = getStandard(this)
        heightShow = getHeightShow()

        // Calendar.MONTH is zero-based, so January is 0.
        val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
        month = currentMonth
        // The cast throws if the "data" extra is missing or is not a PeopleModel.
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
        initChartView()
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy().
        wbWeightChart.destroy()
        super.onDestroy()
    }
}
