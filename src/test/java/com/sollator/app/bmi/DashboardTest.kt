/*
 * Robolectric tests of the person dashboard and its weight chart. Every WebView is shadowed by
 * RecordingShadowWebView, so the javascript: URLs the app sends to the chart page become a list
 * the tests read back. The tests play the page's side by calling the "Android" bridge object from
 * a background thread. Other tests check ChartInfoViewModel's month and year rows, ChartModel's
 * axis bounds and UserInfoViewModel's refresh, all starting from a fresh database.
 */
package com.sollator.app.bmi

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.google.gson.JsonParser
import com.sollator.app.bmi.activity.bmi.ChartDetailActivity
import com.sollator.app.bmi.activity.bmi.UserInfoActivity
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.ChartModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.view.ChartWebView
import com.sollator.app.bmi.viewmodel.ChartInfoViewModel
import com.sollator.app.bmi.viewmodel.UserInfoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowWebView
import java.util.Calendar

/** Keeps every URL a WebView is given: the chart is driven by a series of javascript: URLs. */
@Implements(WebView::class)
class RecordingShadowWebView : ShadowWebView() {
    /**
     * Grows in call order for the shadow's whole lifetime; a test clears it itself to see only
     * later calls.
     */
    val urls = mutableListOf<String>()

    @Implementation
    override fun loadUrl(url: String, headers: Map<String, String>?) {
        urls += url
        super.loadUrl(url, headers)
    }
}

/**
 * The Config registers the recording shadow for every WebView created in these tests, ChartWebView
 * included.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingShadowWebView::class])
class DashboardTest {
    private val day = 86_400_000L

    @Before
    fun setUp() = TestSupport.freshDatabase()

    /**
     * Rereads the person by id, so checks see the stored row, such as its target, rather than the
     * model passed in.
     */
    private fun stored(p: PeopleModel) = TestSupport.io { TestSupport.repository().getPeopleById(p.id!!) }

    private fun startDashboard(p: PeopleModel): UserInfoActivity =
        Robolectric.buildActivity(UserInfoActivity::class.java,
            Intent(TestSupport.app(), UserInfoActivity::class.java).putExtra("data", stored(p))).setup().get()

    private fun UserInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The page reports it has loaded (from the bridge thread, as the WebView does); returns the URLs sent back. */
    private fun loadChart(chart: ChartWebView): RecordingShadowWebView {
        // loadSuccess is called off the main thread, as the page would call it. The wait ends on
        // hideLoading, which must follow the data calls for rows() to see them.
        val shadow = Shadow.extract<RecordingShadowWebView>(chart)
        TestSupport.io { bridge(chart).loadSuccess() }
        TestSupport.waitUntil("chart data") { shadow.urls.any { it.startsWith("javascript:hideLoading") } }
        return shadow
    }

    /**
     * ChartWebView registers its bridge under the name "Android"; the test fetches it from the
     * shadow and calls it the way the page would.
     */
    private fun bridge(chart: ChartWebView) = Shadow.extract<RecordingShadowWebView>(chart).getJavascriptInterface("Android") as ChartWebView.WebChartInterface

    /**
     * Only the latest setWeightData call counts. Its argument, between the prefix and the closing
     * parenthesis, is parsed as one JSON array with one row per element.
     */
    private fun rows(shadow: RecordingShadowWebView) = JsonParser.parseString(
        shadow.urls.last { it.startsWith("javascript:setWeightData(") }.removePrefix("javascript:setWeightData(").removeSuffix(")")
    ).asJsonArray

    private fun earlierToday(): Long {
        // Midpoint between local midnight and now: at 10:00 it gives 05:00, a time today that has
        // already passed.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        return start + (System.currentTimeMillis() - start) / 2
    }

    @Test
    fun dashboardShowsThePersonAndTheWeightChart() {
        val now = System.currentTimeMillis()
        val today = earlierToday()
        // Timeline: 80 kg forty days ago, 76 kg ten days ago, 74 kg earlier today.
        val p = TestSupport.addPerson(TestSupport.person("Ann", weight = 80.0), now - 40 * day)
        TestSupport.io { TestSupport.repository().createBody(p, 76.0, 175, now - 10 * day, true, "", "") }
        TestSupport.io { TestSupport.repository().createBody(p, 74.0, 175, today, true, "", "") }
        val activity = startDashboard(p)
        TestSupport.waitUntil("changes") { activity.text(R.id.days_low_value) == "74.0 kg" }
        // BMI is 74 / 1.75² = 24.16. The normal range runs from 18.5 × 3.0625 = 56.66 to 25 ×
        // 3.0625 = 76.56. The 7-day change is 74 − 76 and the 30-day change 74 − 80, matching the
        // weight last recorded before each window.
        assertEquals(listOf("74.0", "175 cm", "24.16", "Normal", "Normal weight: 56.7 – 76.6 kg", "-2.0 kg", "-6.0 kg", "80.0 kg"),
            listOf(R.id.user_weight, R.id.user_height, R.id.bmi_tv, R.id.state, R.id.normal_weight, R.id.days_7_value, R.id.days_30_value, R.id.days_high_value).map { activity.text(it) })

        // The page loads: one row a day of this month, today's with the record, the window around today
        val chart = activity.findViewById<ChartWebView>(R.id.wb_weight_chart)
        val shadow = loadChart(chart)
        val cal = Calendar.getInstance()
        val rows = rows(shadow)
        // Rows are zero-based by day of month, one per day, so the 1st is row 0.
        val index = cal.get(Calendar.DATE) - 1
        assertEquals(cal.getActualMaximum(Calendar.DATE), rows.size())
        // Each row is ["MM/dd", weight, height, BMI]; %<td reuses the same Calendar argument.
        assertEquals(JsonParser.parseString("[\"%tm/%<td\",74.0,175,24.16]".format(cal)), rows[index])
        // The 10-row window starts five rows before today, clamped to 0..20: on the 3rd it is
        // 0..10, and on the 31st it is 20..30.
        val start = (index - 5).coerceIn(0, 20)
        assertEquals("javascript:setDataZoom($start,${start + 10})", shadow.urls.last { it.startsWith("javascript:setDataZoom") })

        // Tapping a point shows its weight and BMI
        TestSupport.io { bridge(chart).itemSelect(76.0, 175, 24.82) }
        TestSupport.waitUntil("selected") { activity.text(R.id.user_weight) == "76.0" }
        assertEquals("24.82", activity.text(R.id.bmi_tv))

        // Chart type popup -> detail: the same rows in the detail page, a 20-row window
        activity.findViewById<View>(R.id.chart_type).performClick()
        val menu = shadowOf(TestSupport.app()).latestPopupWindow.contentView as ListView
        // Position 2 of the popup list is the entry that opens ChartDetailActivity.
        menu.performItemClick(null, 2, menu.adapter.getItemId(2))
        val detail = Robolectric.buildActivity(ChartDetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val detailChart = detail.findViewById<ViewGroup>(R.id.wb_weight_view).getChildAt(0) as ChartWebView
        val detailUrls = loadChart(detailChart)
        assertEquals("file:///android_asset/detail_chart_height.html", detailUrls.urls[1])
        assertEquals(rows, rows(detailUrls))
        // Twenty-row window with its start clamped to 0..10: on the 31st it runs from 10 to 30.
        val detailStart = (index - 5).coerceIn(0, 10)
        assertEquals("javascript:setDataZoom($detailStart,${detailStart + 20})", detailUrls.urls.last { it.startsWith("javascript:setDataZoom") })
    }

    @Test
    fun monthRowsFillTheGapsAndTheYearHasTwelveRows() {
        // Records on the 3rd and 6th of last month
        val month = Calendar.getInstance().get(Calendar.MONTH) - 1
        // Noon keeps each record well inside its day.
        val cal = Calendar.getInstance().apply { set(Calendar.MONTH, month); set(Calendar.DATE, 1); set(Calendar.HOUR_OF_DAY, 12) }
        fun on(date: Int) = (cal.clone() as Calendar).apply { set(Calendar.DATE, date) }.timeInMillis
        // 70 kg on the 3rd, then 68 kg on the 6th.
        val p = TestSupport.addPerson(TestSupport.person("Ann", weight = 70.0), on(3))
        TestSupport.addRecord(p, 68.0, on(6))
        // Labels are "MM/dd", with the month taken from cal and a zero-padded day.
        val label = { d: Int -> "%tm/%02d".format(cal, d) }
        val vm = ChartInfoViewModel(TestSupport.app())
        fun load(unit: Units): ChartModel {
            // The view model is reset before every query, and the wait is for the returned
            // LiveData to gain a value.
            vm.reset()
            val live = vm.getHistoryByMonth(p.id!!, month, unit)
            TestSupport.waitUntil("month rows") { live.value != null }
            return live.value!!
        }
        val metric = load(Units.METRIC)
        assertEquals(cal.getActualMaximum(Calendar.DATE), metric.weightList.size)
        // Days before the last record repeat the weight last seen (the first record's before it); later days have only the label
        assertEquals(listOf(listOf(label(1), 70.0), listOf(label(2), 70.0), listOf(label(3), 70.0, 175L, 22.86), listOf(label(4), 70.0),
            listOf(label(5), 70.0), listOf(label(6), 68.0, 175L, 22.2), listOf(label(7))), metric.weightList.take(7))
        // Height rows follow the same rule: day 5 carries 175 forward, and day 7 has only its
        // label.
        assertEquals(listOf(listOf(label(5), 175L), listOf(label(7))), listOf(metric.heightList[4], metric.heightList[6]))
        assertEquals(listOf(68, 70, 0), listOf(metric.weightMin, metric.weightMax, vm.currentIndex))
        val imperial = load(Units.IMPERIAL)
        // 70 kg × 2.20462 = 154.3 lb and 68 kg × 2.20462 = 149.9 lb, on the 1st, 3rd and 6th.
        assertEquals(listOf(154.3, 154.3, 149.9), listOf(imperial.weightList[0][1], imperial.weightList[2][1], imperial.weightList[5][1]))

        // Month mode: the 12 months of this year
        val year = vm.getHistoryByYear(p.id!!, Units.METRIC)
        TestSupport.waitUntil("year rows") { year.value != null }
        val yy = Calendar.getInstance().get(Calendar.YEAR) % 100
        // Year rows are labelled with a two-digit year, a slash and a two-digit month, for all 12
        // months.
        assertEquals((1..12).map { "%02d/%02d".format(yy, it) }, year.value!!.weightList.map { it[0] })
    }

    @Test
    fun weightAxisBoundsWithAndWithoutTarget() {
        val model = ChartModel().apply { weightMin = 55; weightMax = 70; heightMin = 160; heightMax = 170 }
        // Data padded by 10 (kg), widened to 10 around a target, converted to lb after padding
        assertEquals(listOf(45, 80), listOf(model.getWeightAxisMin(Units.METRIC, false, 50), model.getWeightAxisMax(Units.METRIC, false, 50)))
        // A target of 50 lowers the minimum to 50 − 10 = 40.
        assertEquals(listOf(40, 80), listOf(model.getWeightAxisMin(Units.METRIC, true, 50), model.getWeightAxisMax(Units.METRIC, true, 50)))
        // A target of 75 raises the maximum to 75 + 10 = 85.
        assertEquals(listOf(45, 85), listOf(model.getWeightAxisMin(Units.METRIC, true, 75), model.getWeightAxisMax(Units.METRIC, true, 75)))
        // Padding is done in kg first: 40 × 2.20462 = 88.2 → 88, and 80 × 2.20462 = 176.4 → 176.
        assertEquals(listOf(88, 176), listOf(model.getWeightAxisMin(Units.IMPERIAL, true, 50), model.getWeightAxisMax(Units.IMPERIAL, true, 50)))
        // Height is padded by 10 cm on each side: 150 to 180.
        assertEquals(listOf(150, 180), listOf(model.heightAxisMin, model.heightAxisMax))
        // No data: 0..10, the minimum never below 0
        val empty = ChartModel()
        assertEquals(listOf(0, 10, 0, 10), listOf(empty.getWeightAxisMin(Units.METRIC, false, 0), empty.getWeightAxisMax(Units.METRIC, false, 0), empty.heightAxisMin, empty.heightAxisMax))
    }

    @Test
    fun refreshReplacesTheEarlierSources() {
        // A later refresh (other unit or person) detaches the earlier queries, so they can no longer set the values.
        val p = TestSupport.addPerson(TestSupport.person("Cy", weight = 70.0), earlierToday())
        val vm = UserInfoViewModel(TestSupport.app())
        // observeForever keeps the LiveData active, so its sources are attached and its value
        // updates.
        vm.getHighestWeightData().observeForever {}
        // first is the query LiveData that refreshAll later replaces.
        val first = vm.loadHighestWeight(Units.METRIC, p.id!!)
        TestSupport.waitUntil("kg") { vm.getHighestWeightData().value == "70.0 kg" }
        vm.refreshAll(Units.IMPERIAL, p.id!!, p)
        TestSupport.waitUntil("lb") { vm.getHighestWeightData().value == "154.3 lb" }
        // No observers left on the first source shows that it was removed from the highest-weight
        // data.
        assertFalse(first.hasObservers())
    }

    @Test
    fun imperialDashboardChartAndTarget() {
        // commit() writes synchronously, so the activity sees imperial units when it starts.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("units", "IMPERIAL").commit()
        val p = TestSupport.addPerson(TestSupport.person("Bob", weight = 70.0), earlierToday())
        val activity = startDashboard(p)
        TestSupport.waitUntil("changes") { activity.text(R.id.days_high_value) == "154.3 lb" }
        // 175 cm / 2.54 = 68.9 in = 5 ft 8.9 in. The lb range equals the rounded kg bounds
        // converted: 56.7 × 2.20462 ≈ 125.0 and 76.6 × 2.20462 ≈ 168.9.
        assertEquals(listOf("154.3", "lb", "5 ft 8.9 in", "Normal weight: 125.0 – 168.9 lb"),
            listOf(R.id.user_weight, R.id.user_weight_unit, R.id.user_height, R.id.normal_weight).map { activity.text(it) })
        val chart = activity.findViewById<ChartWebView>(R.id.wb_weight_chart)
        val shadow = loadChart(chart)
        assertEquals(154.3, rows(shadow)[Calendar.getInstance().get(Calendar.DATE) - 1].asJsonArray[1].asDouble, 0.0)
        // The axis is 70 kg ± 10, padded in kg: 60 × 2.20462 = 132.3 → 132, and 80 kg → 176.
        assertEquals("javascript:setWeightMinAndMax(132, 176, 'Weight')", shadow.urls.last { it.startsWith("javascript:setWeightMinAndMax") })

        // Target dialog in lb; OK stores kg, redraws the target line and the axis, shows the snackbar
        shadowOf(activity).clickMenuItem(R.id.action_target)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Normal weight: 125.0 lb – 168.9 lb", "154.3", "lb"),
            listOf(R.id.normal_weight, R.id.target_weight, R.id.weight_unit).map { dialog.findViewById<TextView>(it).text.toString() })
        // 143.3 lb / 2.20462 = 65.0 kg, the value the wait below checks for.
        dialog.findViewById<TextView>(R.id.target_weight).text = "143.3"
        // Clearing first leaves only the URLs caused by OK.
        shadow.urls.clear()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil("target stored") { stored(p).target == 65.0 }
        // With a 65 kg target the minimum becomes 55 kg = 121.3 lb → 121, and the maximum stays
        // 176.
        assertEquals(listOf("javascript:setTarget(143.3)", "javascript:setWeightMinAndMax(121, 176, 'Weight')"), shadow.urls)
        TestSupport.waitUntil("snackbar") {
            // The snackbar view may not exist yet, so both the lookup and its text are read
            // null-safely.
            activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "Target weight saved"
        }
    }
}
