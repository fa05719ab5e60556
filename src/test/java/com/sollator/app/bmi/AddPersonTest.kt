/*
 * Robolectric tests walk the add-person flow. The gender screen passes a "sex" int extra to
 * CreateBaseInfoActivity, and the form is then filled through its date picker and rulers and
 * saved. A second test checks that empty fields and a taken name store nothing. Saving completes
 * asynchronously, so results are polled with TestSupport.waitUntil and read through
 * TestSupport.io, and every test starts from a fresh database.
 */
package com.sollator.app.bmi

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollator.app.bmi.activity.people.CreateBaseInfoActivity
import com.sollator.app.bmi.activity.people.SelectGenderActivity
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.open.android.nruler.RulerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AddPersonTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
    }

    /**
     * Starts the form directly with the same extra the gender screen sends; setup() takes the
     * activity through create, start and resume, so its listeners are in place.
     */
    private fun form(sex: Int): CreateBaseInfoActivity =
        Robolectric.buildActivity(CreateBaseInfoActivity::class.java,
            Intent(TestSupport.app(), CreateBaseInfoActivity::class.java).putExtra("sex", sex)).setup().get()

    /**
     * Puts text straight into the field with no key events; the second test uses this to fill
     * birthday_et without the picker.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextInputEditText>(id).setText(text)

    /**
     * Depth-first search of the whole window for a TextView with exactly this text. Unlike
     * AppSession.texts it does not skip hidden views, so a match need not be visible.
     */
    private fun Activity.shows(text: String): Boolean {
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(window.decorView)
    }

    /** Drags the ruler by dx pixels the way a finger does (down, moves, up after a pause: no fling). */
    private fun drag(ruler: RulerView, dx: Float) {
        // The ruler gets a fixed 480×120 px size first, so the touch coordinates below land inside
        // it.
        ruler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
        ruler.layout(0, 0, 480, 120)
        val t = SystemClock.uptimeMillis()
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300f, 50f, 0))
        // Ten moves 100 ms apart, each adding a tenth of dx; with dx = -80 px the finger goes 300,
        // 292, …, 220.
        for (i in 1..10) ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 300f + dx * i / 10, 50f, 0))
        // The release comes 1 s after the last move at the same x, which keeps the lift-off
        // velocity near zero.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 300f + dx, 50f, 0))
    }

    /**
     * Counts people rows with raw SQL, apart from the repository's queries, so the duplicate test
     * sees any row that was written.
     */
    private fun peopleCount(): Int = TestSupport.io {
        AppDatabase.getDatabase(TestSupport.app()).openHelper.readableDatabase.query("SELECT COUNT(*) FROM people").use { it.moveToFirst(); it.getInt(0) }
    }

    @Test
    fun addsAPersonFromGenderToSavedRecord() {
        val gender = Robolectric.buildActivity(SelectGenderActivity::class.java).setup().get()
        assertTrue(gender.findViewById<View>(R.id.next_btn).visibility != View.VISIBLE)
        gender.findViewById<View>(R.id.female_card).performClick()
        // Female and then male are tapped: the later tap wins, and the check mark that was not
        // chosen becomes INVISIBLE rather than GONE.
        gender.findViewById<View>(R.id.male_card).performClick()
        assertEquals(View.VISIBLE, gender.findViewById<View>(R.id.male_img).visibility)
        assertEquals(View.INVISIBLE, gender.findViewById<View>(R.id.female_img).visibility)
        gender.findViewById<View>(R.id.next_btn).performClick()
        val next = shadowOf(gender).nextStartedActivity
        assertEquals(CreateBaseInfoActivity::class.java.name, next.component!!.className)
        // Male is sent as 0; the -1 default would show that the extra is missing.
        assertEquals(0, next.getIntExtra("sex", -1))

        val activity = Robolectric.buildActivity(CreateBaseInfoActivity::class.java, next).setup().get()
        activity.type(R.id.username_et, "Carl")
        activity.findViewById<View>(R.id.birthday_et).performClick()
        // The birthday field shows the picker as a fragment tagged "DatePickerDialog". The test
        // polls for it because the transaction may not run at once.
        TestSupport.waitUntil("date picker") { activity.supportFragmentManager.findFragmentByTag("DatePickerDialog") != null }
        val picker = activity.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        // Month is zero-based: the 0 here becomes the 1 in "1990-1-15", which is written without
        // zero padding.
        picker.onDayOfMonthSelected(1990, 0, 15)
        picker.notifyOnDateListener()
        assertEquals("1990-1-15", activity.findViewById<TextView>(R.id.birthday_et).text.toString())

        // Height: 180 cm by default; dragging the scale left by ten steps moves it to 190 and the listener updates the label.
        val height = activity.findViewById<RulerView>(R.id.height_input)
        assertEquals(180f, height.value)
        // Each step is 8 dp, so ten steps are -80 px at density 1; dragging left raises the value
        // by 1 cm per step.
        drag(height, -10 * 8 * activity.resources.displayMetrics.density)
        assertEquals(190f, height.value)
        assertTrue(activity.findViewById<TextView>(R.id.height_value).text.toString().startsWith("190"))
        val weight = activity.findViewById<RulerView>(R.id.weight_input)
        // Weight is set through the property with no drag, yet the saved record must still carry
        // 72.5.
        weight.value = 72.5f

        activity.findViewById<View>(R.id.finish_btn).performClick()
        TestSupport.waitUntil("person saved") { TestSupport.io { TestSupport.repository().getPeopleByName("Carl") } != null }
        val saved = TestSupport.io { TestSupport.repository().getPeopleByName("Carl") }!!
        // Types must match exactly: height is compared as Long 190L and weight as Double, so an
        // Int 190 would not match.
        assertEquals(listOf(0, 190L, 72.5, "1990-1-15"), listOf(saved.sex, saved.height, saved.weight, saved.birthday))
        // The first body record is expected under the current "yyyy-MM" month, because it is
        // created during this save.
        val month = SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(Date())
        TestSupport.waitUntil("first body record") { TestSupport.io { TestSupport.repository().getBodiesByMonth(saved.id!!, month) }.isNotEmpty() }
        assertEquals(72.5, TestSupport.io { TestSupport.repository().getBodiesByMonth(saved.id!!, month) }.single().weight, 0.0)
        assertTrue(activity.shows(activity.getString(R.string.success_add_people)))
        TestSupport.waitUntil("both screens close") { activity.isFinishing && gender.isFinishing }
    }

    @Test
    fun emptyFieldsAndDuplicateNameSaveNothing() {
        TestSupport.addPerson(TestSupport.person("Ann", sex = 1))
        val activity = form(1)
        // Checks run in order: an empty name is reported before the birthday is looked at.
        activity.findViewById<View>(R.id.finish_btn).performClick()
        assertEquals(activity.getString(R.string.input_username_error), activity.findViewById<TextInputLayout>(R.id.username_layout).error)

        activity.type(R.id.username_et, "Ann")
        activity.findViewById<View>(R.id.finish_btn).performClick()
        assertEquals(activity.getString(R.string.input_birthday_error), activity.findViewById<TextInputLayout>(R.id.birthday_layout).error)

        activity.type(R.id.birthday_et, "1991-2-3")
        activity.findViewById<View>(R.id.finish_btn).performClick()
        // The name clash is found asynchronously and shown as a snackbar. The count stays at the
        // one seeded row, and the form stays open.
        TestSupport.waitUntil("duplicate snackbar") { activity.shows(activity.getString(R.string.error_user_exist)) }
        assertEquals(1, peopleCount())
        assertTrue(!activity.isFinishing)
    }
}
