/*
 * Drives the person editing screen through Robolectric against a fresh database in every test,
 * reaching it the way a user does, from the person's dashboard menu. Each test seeds a person
 * through TestSupport and reads the stored row back with stored(). Saves and deletes finish off
 * the main thread, so the tests wait for them with TestSupport.waitUntil. One test edits and then
 * deletes through the UI, one calls the DAO directly, and one checks that validation errors stop
 * any save.
 */
package com.sollator.app.bmi

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.sollator.app.bmi.activity.bmi.UserInfoActivity
import com.sollator.app.bmi.activity.people.ChangeUserInfoActivity
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.model.PeopleModel
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class EditPersonTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
    }

    /**
     * Runs the query on TestSupport.io, so the repository is not read on the main thread; returns
     * null once the person is deleted.
     */
    private fun stored(id: Long): PeopleModel? = TestSupport.io { TestSupport.repository().getPeopleById(id) }

    /** Opens the person's dashboard and its menu item "edit", as the user does. */
    private fun openEdit(id: Long): Pair<UserInfoActivity, ChangeUserInfoActivity> {
        val dashboard = Robolectric.buildActivity(UserInfoActivity::class.java,
            Intent(TestSupport.app(), UserInfoActivity::class.java).putExtra("data", stored(id))).setup().get()
        // The dashboard is kept and returned so the tests can later check that saving or deleting
        // finishes it as well.
        shadowOf(dashboard).clickMenuItem(R.id.action_edit)
        val intent = shadowOf(dashboard).nextStartedActivity
        return dashboard to Robolectric.buildActivity(ChangeUserInfoActivity::class.java, intent).setup().get()
    }

    private fun ChangeUserInfoActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun ChangeUserInfoActivity.shows(text: String): Boolean {
        // Walks the whole view tree depth-first and matches the exact text of any TextView. It is
        // used to spot the success snackbar, which has no id to look up here.
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(window.decorView)
    }

    @Test
    fun editSavesAndDeleteRemovesThePerson() {
        val id = TestSupport.addPerson(TestSupport.person("Dana", sex = 1, birthday = "1985-03-04")).id!!
        val (dashboard, edit) = openEdit(id)
        assertEquals(listOf("Dana", "1985-03-04"), listOf(edit.text(R.id.username_et), edit.text(R.id.birthday_et)))

        // The date picker opens on the stored birthday; the user picks another day.
        edit.findViewById<View>(R.id.birthday_et).performClick()
        TestSupport.waitUntil("date picker") { edit.supportFragmentManager.findFragmentByTag("DatePickerDialog") != null }
        val picker = edit.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        // The picker counts months from zero, so the stored "1985-03-04" opens as 1985, 2, 4.
        picker.selectedDay.let { assertEquals(listOf(1985, 2, 4), listOf(it.year, it.month, it.day)) }
        // Picking month 4 and notifying the listener fills the field, and the save below stores
        // "1986-5-6": the month becomes 5 and neither part is zero-padded.
        picker.onDayOfMonthSelected(1986, 4, 6)
        picker.notifyOnDateListener()
        edit.findViewById<TextInputEditText>(R.id.username_et).setText("Dora")
        edit.findViewById<View>(R.id.finish_btn).performClick()
        TestSupport.waitUntil("success snackbar") { edit.shows(edit.getString(R.string.success_update_people)) }
        TestSupport.waitUntil("person updated") { stored(id)?.name == "Dora" }
        assertEquals("1986-5-6", stored(id)!!.birthday)
        // A successful save closes the edit screen and also the dashboard it was opened from.
        TestSupport.waitUntil("edit and dashboard close") { edit.isFinishing && dashboard.isFinishing }

        val (dashboard2, edit2) = openEdit(id)
        edit2.findViewById<View>(R.id.delete_user).performClick()
        // The delete button asks first, and only the positive button removes the row.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(edit2.getString(R.string.delete_people_confirm), shadowOf(dialog).message.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil("person deleted") { stored(id) == null }
        TestSupport.waitUntil("edit and dashboard close") { edit2.isFinishing && dashboard2.isFinishing }
    }

    @Test
    fun peopleDaoUpdateKeepsTheRowAndDeleteRemovesIt() {
        // The same round trip without the UI: the DAO updates the row in place by its id and
        // deletes it through the same model.
        val dao = AppDatabase.getDatabase(TestSupport.app()).peopleDao()
        val p = TestSupport.addPerson(TestSupport.person("Fay"))
        p.name = "Fae"
        TestSupport.io { dao.updatePerson(p) }
        assertEquals("Fae", stored(p.id!!)?.name)
        TestSupport.io { dao.deletePerson(p) }
        assertNull(stored(p.id!!))
    }

    @Test
    fun emptyNameOrBirthdaySavesNothing() {
        val id = TestSupport.addPerson(TestSupport.person("Eli")).id!!
        val edit = Robolectric.buildActivity(ChangeUserInfoActivity::class.java,
            Intent(TestSupport.app(), ChangeUserInfoActivity::class.java).putExtra("data", stored(id))).setup().get()
        // An empty name fails on its own layout; the birthday is then emptied separately to check
        // its own error.
        edit.findViewById<TextInputEditText>(R.id.username_et).setText("")
        edit.findViewById<View>(R.id.finish_btn).performClick()
        assertEquals(edit.getString(R.string.input_username_error), edit.findViewById<TextInputLayout>(R.id.username_layout).error)

        edit.findViewById<TextInputEditText>(R.id.username_et).setText("Eve")
        edit.findViewById<TextInputEditText>(R.id.birthday_et).setText("")
        edit.findViewById<View>(R.id.finish_btn).performClick()
        assertEquals(edit.getString(R.string.input_birthday_error), edit.findViewById<TextInputLayout>(R.id.birthday_layout).error)
        // Gives any background save time to land before the row is compared, so a save that got
        // through would show up here.
        Thread.sleep(400); TestSupport.waitUntil { true }
        // Both fields must still hold what was stored for Eli before editing.
        assertEquals(listOf("Eli", "1990-01-15"), stored(id)!!.let { listOf(it.name, it.birthday) })
        assertTrue(!edit.isFinishing)
    }
}
