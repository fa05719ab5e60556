/*
 * Robolectric tests drive CalculatorActivity's height and weight rulers with synthetic drags. They
 * check the labels and the BMI, the create link that leads to MainActivity, and the switch between
 * kg and lb. Before each test the database is reset and "is_first_app" is stored as false.
 */
package com.sollator.app.bmi

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.sollator.app.bmi.activity.CalculatorActivity
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import com.sollator.open.android.nruler.RulerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
    }

    /** Drags the ruler by dx pixels and lets go slowly (no fling): one step is 8 dp. */
    private fun drag(activity: CalculatorActivity, rulerId: Int, dx: Float) {
        val ruler = activity.findViewById<RulerView>(rulerId)
        val t = SystemClock.uptimeMillis()
        // Unlike AddPersonTest's drag there is no layout pass and only one move. At density 1, 8
        // px is one step, so 40 px is 5 steps, and dragging right lowers the value.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500f, 10f, 0))
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 500f + dx, 10f, 0))
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 500f + dx, 10f, 0))
    }

    private fun text(activity: CalculatorActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun movingTheRulersShowsTheBmi() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        // 65 / 1.8² = 65 / 3.24 = 20.06.
        assertEquals("20.06", text(activity, R.id.bmi_tv)) // 180 cm, 65 kg
        drag(activity, R.id.height_input, 40f) // 5 steps down
        assertEquals("Height: 175 cm", text(activity, R.id.height_number))
        drag(activity, R.id.weight_input, -400f) // 50 steps of 0.1 kg up
        assertEquals("Weight: 70.0 kg", text(activity, R.id.weight_number))
        // 70 / 1.75² = 70 / 3.0625 = 22.86.
        assertEquals("22.86", text(activity, R.id.bmi_tv))

        // The create link opens the home screen and closes the calculator.
        activity.findViewById<View>(R.id.create_link).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // It is hidden while the home screen runs.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val second = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        assertEquals(View.GONE, second.findViewById<View>(R.id.create_link).visibility)
    }

    @Test
    fun poundsGiveTheSameBmiAsTheirKilograms() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        drag(activity, R.id.height_input, 40f) // 175 cm
        activity.weightUnitMenu.menu.performIdentifierAction(R.id.weight_type_lb, 0)
        assertEquals("lb", text(activity, R.id.weight_unit_tv))
        assertEquals("Weight: 165.0 lb", text(activity, R.id.weight_number))
        // 107 × 0.1 lb = 10.7, and 165.0 − 10.7 = 154.3; the BMI must equal the 70 kg result of
        // the first test.
        drag(activity, R.id.weight_input, 856f) // 107 steps down: 154.3 lb = 70.0 kg
        assertEquals("Weight: 154.3 lb", text(activity, R.id.weight_number))
        assertEquals("22.86", text(activity, R.id.bmi_tv))

        // Back to kg: the ruler and label reset to the metric default.
        activity.weightUnitMenu.menu.performIdentifierAction(R.id.weight_type_kg, 0)
        assertEquals("Weight: 65.0 kg", text(activity, R.id.weight_number))
        // Only the weight resets. Height stays at 175 cm, so 65 / 3.0625 = 21.22.
        assertEquals("21.22", text(activity, R.id.bmi_tv))
    }
}
