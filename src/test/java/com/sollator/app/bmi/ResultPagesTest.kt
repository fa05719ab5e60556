/*
 * These tests cover the BMI result pages and the classification behind them. AdultResultActivity
 * and ChildResultActivity are opened with a person stored through TestSupport and reloaded by
 * name. Their texts are checked against the standard and units held in the default shared
 * preferences. The adult page is restarted after those settings change, to show that it redraws on
 * return. adultBandsAndChildTablesClassify calls NutritionalModel directly to pin band edges per
 * standard, the child threshold rows, and the fallbacks for a month with no row.
 */
package com.sollator.app.bmi

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.sollator.app.bmi.activity.ImageActivity
import com.sollator.app.bmi.activity.SettingsActivity
import com.sollator.app.bmi.activity.result.AdultResultActivity
import com.sollator.app.bmi.activity.result.ChildResultActivity
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.NutritionalStatus
import com.sollator.app.bmi.model.BMIModel
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.tools.utils.getNutritionalStatusText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ResultPagesTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
    }

    /**
     * commit() writes synchronously, so the value is in place before the next activity step reads
     * it.
     */
    private fun settings(key: String, value: String) =
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString(key, value).commit()

    /**
     * The person is read back from the repository so the page gets the stored row, including its
     * id.
     */
    private fun stored(name: String) = TestSupport.io { TestSupport.repository().getPeopleByName(name) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun adultPageShowsStatusRangeAndTableOfTheStandard() {
        // AMERICAN is set before the activity is built, because the page reads the standard when
        // it draws.
        settings("bmi_standard", "AMERICAN")
        // 200 cm, 110 kg: BMI 27.5, pre-obesity; the normal range is 74.0 - 100.0 kg.
        TestSupport.addPerson(TestSupport.person("Ada", height = 200, weight = 110.0))
        // The stored person goes to the page as the "data" extra. The controller is kept so the
        // lifecycle can be replayed later.
        val controller = Robolectric.buildActivity(AdultResultActivity::class.java,
            Intent(TestSupport.app(), AdultResultActivity::class.java).putExtra("data", stored("Ada"))).setup()
        val activity = controller.get()
        val root = activity.window.decorView
        val status = getNutritionalStatusText(activity, NutritionalStatus.PRE_OBESITY)
        val result = activity.findViewById<TextView>(R.id.bmi_result_tv).text as Spanned
        // single() fails if the result text has no style span or more than one.
        val span = result.getSpans(0, result.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD_ITALIC, span.style)
        // The bold-italic span covers the status with one space on each side.
        assertEquals(" $status ", result.subSequence(result.getSpanStart(span), result.getSpanEnd(span)).toString())
        assertTrue(result.toString().startsWith(activity.getString(R.string.result_bmi_result_start, "27.5")))
        // 18.5 × 2.00² = 74.0 and 25.0 × 4 = 100.0, so the normal range is the standard's normal
        // band times height squared.
        assertEquals(activity.getString(R.string.result_bmi_normal, "74.0", "100.0", "kilograms"), root.text(R.id.bmi_normal_tv))
        assertEquals(activity.getString(R.string.result_bmi_overweight), root.text(R.id.bmi_state_tv))
        assertEquals(status, root.text(R.id.user_state))
        // United States: obesity from 30 open-ended, no obesity II/III rows.
        assertEquals("United States", root.text(R.id.standard_name))
        // The last label keeps its leading space as the page formats it.
        assertEquals(listOf("< 18.5", "18.5 - 25.0", "25.0 - 30.0", " > 30.0"),
            listOf(R.id.under_number, R.id.normal_number, R.id.pre_obesity_number, R.id.bmi_obesity1_number).map { root.text(it) })
        // Under this standard only the first obesity row is shown.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.bmi_obesity1_content, R.id.bmi_obesity2_content, R.id.bmi_obesity3_content).map { activity.findViewById<View>(it).visibility })

        // The standard's name opens the settings; coming back redraws with the new standard and units.
        activity.findViewById<View>(R.id.standard_name).performClick()
        // Only the intent is checked; the settings are then changed directly, as if chosen on that
        // screen.
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        settings("bmi_standard", "WHO")
        settings("units", "IMPERIAL")
        // Replaying pause through resume stands in for coming back from settings. The page must
        // read both preferences again on the way back.
        controller.pause().stop().restart().start().resume()
        assertEquals("WHO", root.text(R.id.standard_name))
        assertEquals(listOf("30.0 - 35.0", "35.0 - 40.0", " > 40.0"),
            listOf(R.id.bmi_obesity1_number, R.id.bmi_obesity2_number, R.id.bmi_obesity3_number).map { root.text(it) })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(R.id.bmi_obesity1_content, R.id.bmi_obesity2_content, R.id.bmi_obesity3_content).map { activity.findViewById<View>(it).visibility })
        // 74.0 kg × 2.20462 = 163.14 and 100.0 kg × 2.20462 = 220.46, shown to one decimal in
        // pounds.
        assertEquals(activity.getString(R.string.result_bmi_normal, "163.1", "220.5", "pounds"), root.text(R.id.bmi_normal_tv))
    }

    @Test
    fun childPageShowsStatusByTableAndOpensTheChart() {
        // A boy of exactly 120 months, 140 cm and 45 kg: BMI 22.96, above the WHO obesity cut-off 21.40 of month 120.
        val birthday = Calendar.getInstance().apply { add(Calendar.YEAR, -10) }
        // The birthday is written as yyyy-MM-dd with Locale.US, so its digits do not depend on the
        // machine's locale.
        TestSupport.addPerson(TestSupport.person("Tim", birthday = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday.time), height = 140, weight = 45.0))
        val activity = Robolectric.buildActivity(ChildResultActivity::class.java,
            Intent(TestSupport.app(), ChildResultActivity::class.java).putExtra("data", stored("Tim"))).setup().get()
        val root = activity.window.decorView
        assertEquals(getNutritionalStatusText(activity, NutritionalStatus.OBESITY), root.text(R.id.user_state))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bmi_result_notice).visibility)
        assertEquals(activity.getString(R.string.result_child_overweight), root.text(R.id.bmi_state_tv))
        assertEquals("WHO", root.text(R.id.standard_name))
        // WHO month 120 boys: normal from 13.74 to 18.48 at 1.96 m².
        assertEquals(activity.getString(R.string.result_bmi_normal, "26.9", "36.2", "kilograms"), root.text(R.id.bmi_normal_tv))

        val chart = activity.findViewById<View>(R.id.chart_image_small)
        // Only the small chart is shown here; the big one stays GONE.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(chart.visibility, activity.findViewById<View>(R.id.chart_image_big).visibility))
        chart.performClick()
        val zoom = shadowOf(activity).nextStartedActivity
        assertEquals(listOf(ImageActivity::class.java.name, "res:///${R.drawable.who_boy_5_19}", "small"),
            listOf(zoom.component!!.className, zoom.getStringExtra("image_uri"), zoom.getStringExtra("type")))
        val image = Robolectric.buildActivity(ImageActivity::class.java, zoom).setup().get()
        // ImageActivity asks for landscape, and a tap on the photo finishes it.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, image.requestedOrientation)
        image.findViewById<View>(R.id.photo_view).performClick()
        assertTrue(image.isFinishing)
    }

    @Test
    fun adultBandsAndChildTablesClassify() {
        fun adult(bmi: Double, standard: BMIStandard) = NutritionalModel.classifyAdult(BMIModel(100, bmi), standard)
        // WHO bands are closed at the bottom: 18.49 is UNDER and 18.5 is NORMAL, 24.99 is NORMAL
        // and 25.0 is PRE_OBESITY. Each of 30.0, 35.0 and 40.0 starts the next obesity class.
        assertEquals(listOf(NutritionalStatus.UNDER, NutritionalStatus.NORMAL, NutritionalStatus.NORMAL, NutritionalStatus.PRE_OBESITY,
            NutritionalStatus.OBESITY1, NutritionalStatus.OBESITY2, NutritionalStatus.OBESITY3),
            listOf(18.49, 18.5, 24.99, 25.0, 30.0, 35.0, 40.0).map { adult(it, BMIStandard.WHO) })
        // Hong Kong starts pre-obesity at 23.0 and obesity at 25.0, and 30.0 already classifies as
        // OBESITY3.
        assertEquals(listOf(NutritionalStatus.NORMAL, NutritionalStatus.PRE_OBESITY, NutritionalStatus.OBESITY1, NutritionalStatus.OBESITY3),
            listOf(22.99, 23.0, 25.0, 30.0).map { adult(it, BMIStandard.HONG_KONG) })
        // For AMERICAN, 30.0 is classified as OBESITY3.
        assertEquals(listOf(NutritionalStatus.PRE_OBESITY, NutritionalStatus.OBESITY3), listOf(29.99, 30.0).map { adult(it, BMIStandard.AMERICAN) })
        // China starts obesity at 27.0.
        assertEquals(listOf(NutritionalStatus.PRE_OBESITY, NutritionalStatus.OBESITY1), listOf(26.99, 27.0).map { adult(it, BMIStandard.CHINA) })
        // A person's state marks the simplified classes: strict for WHO, not for Japan.
        val person = TestSupport.person("Ivy", weight = 100.0)
        // At the default 175 cm, 100 kg is a BMI of 32.65. listOf evaluates state() before it
        // reads isStrict, so isStrict reflects that call.
        assertEquals(listOf(NutritionalStatus.OBESITY1, true), listOf(person.state(BMIStandard.WHO), person.isStrict))
        assertEquals(listOf(NutritionalStatus.OBESITY, false), listOf(person.state(BMIStandard.JAPAN), person.isStrict))

        // Child rows: WHO under 24 months whatever the standard, CDC for AMERICAN from 24 months.
        assertArrayEquals(intArrayOf(137400, 184800, 214000), NutritionalModel.getChildBmiThresholds("boy", 120, BMIStandard.WHO))
        // From 24 months AMERICAN uses its own table, so these values differ from WHO's.
        assertArrayEquals(intArrayOf(140400, 199800, 229800), NutritionalModel.getChildBmiThresholds("girl", 120, BMIStandard.AMERICAN))
        // At 23 months AMERICAN gives the same row as WHO.
        assertArrayEquals(NutritionalModel.getChildBmiThresholds("girl", 23, BMIStandard.WHO), NutritionalModel.getChildBmiThresholds("girl", 23, BMIStandard.AMERICAN))
        assertArrayEquals(intArrayOf(147200, 181200, 192800), NutritionalModel.getChildBmiThresholds("boy", 24, BMIStandard.AMERICAN))
        fun child(bmi: Double) = NutritionalModel.classifyChild(BMIModel(100, bmi), "boy", 120, BMIStandard.WHO)
        // Each cut-off belongs to the higher class: 13.74 is NORMAL, 18.48 is PRE_OBESITY and 21.4
        // is OBESITY.
        assertEquals(listOf(NutritionalStatus.UNDER, NutritionalStatus.NORMAL, NutritionalStatus.PRE_OBESITY, NutritionalStatus.OBESITY),
            listOf(13.73, 13.74, 18.48, 21.4).map { child(it) })

        // A month with no row: NORMAL, and the normal weight range falls back to the adult one.
        assertEquals(0, NutritionalModel.getChildBmiThresholds("boy", 229, BMIStandard.WHO).size)
        assertEquals(NutritionalStatus.NORMAL, NutritionalModel.classifyChild(BMIModel(100, 40.0), "boy", 229, BMIStandard.WHO))
        // With no row, a 200 cm person gets the adult 74.0 - 100.0 kg range, as on the adult page.
        assertEquals(arrayListOf(74.0, 100.0), NutritionalModel.childWeightRange("boy", 229, 200, BMIStandard.WHO))
    }
}
