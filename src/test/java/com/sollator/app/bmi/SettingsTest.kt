/*
 * These Robolectric tests cover SettingsActivity's preference fragment and how its choices reach
 * other screens. The units preference is changed through its own list dialog, and MainActivity's
 * list is then checked for imperial text. The default_user list must be built from the stored
 * people, reset an unknown stored id, and grow by one when a person is added while it is shown.
 * Each test starts from a fresh database with the first-launch flag off, so MainActivity opens
 * without the terms dialog.
 */
package com.sollator.app.bmi

import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.activity.SettingsActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
    }

    private fun fragment(activity: SettingsActivity): PreferenceFragmentCompat {
        // The fragment may not be attached yet when setup returns, so the test waits for it. The
        // cast fails if another fragment type sits in R.id.settings.
        TestSupport.waitUntil("settings fragment") { activity.supportFragmentManager.findFragmentById(R.id.settings) != null }
        return activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
    }

    @Test
    fun choosingImperialShowsPoundsAndFeetOnTheHomeList() {
        TestSupport.addPerson(TestSupport.person("Ann"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val units = fragment(settings).findPreference<ListPreference>("units")!!
        assertEquals("Metric (cm, kg)", units.summary.toString())
        // The user taps the preference and picks the second entry of its dialog.
        units.performClick()
        TestSupport.waitUntil("units dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val choices: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Position 1 is the second entry of the dialog, Imperial.
        choices.performItemClick(null, 1, 1)
        TestSupport.waitUntil("imperial stored") { units.value == "IMPERIAL" }
        assertEquals("Imperial (ft/in, lb)", units.summary.toString())

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.list_view)
        // The test waits for at least two adapter items and one child view, then lays out enough
        // height to hold the rows.
        TestSupport.waitUntil("Ann's row") { list.adapter!!.itemCount >= 2 && list.childCount >= 1 }
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        val row: View = list.getChildAt(0)
        // 70 kg is 154.3 lb, and 175 cm is 68.9 in, shown as 5 ft 8.9 in.
        assertEquals("154.3 lb", row.findViewById<TextView>(R.id.weight).text.toString())
        assertEquals("5 ft 8.9 in", row.findViewById<TextView>(R.id.height).text.toString())
    }

    @Test
    fun defaultUserListIsFilledFromPeopleAndAnUnknownIdIsReset() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann"))
        val bob = TestSupport.addPerson(TestSupport.person("Bob"))
        val prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.app())
        // No person has id 999, so the page must treat it as unknown.
        prefs.edit().putString("default_user", "999").commit()

        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        var pref = fragment(controller.get()).findPreference<ListPreference>("default_user")!!
        TestSupport.waitUntil("people listed") { pref.entries.size == 2 }
        assertEquals(listOf("Ann", "Bob"), pref.entries.map { it.toString() })
        assertEquals(listOf(ann.id.toString(), bob.id.toString()), pref.entryValues.map { it.toString() })
        assertEquals("Not set", pref.summary.toString())
        // The unknown id is overwritten with -1 in storage and shown as Not set.
        assertEquals("-1", prefs.getString("default_user", null))

        // A known id shows its name; a new person adds one entry, not a second copy of the list.
        prefs.edit().putString("default_user", bob.id.toString()).commit()
        // recreate builds the fragment again so it reads the new default_user value.
        controller.recreate()
        pref = fragment(controller.get()).findPreference<ListPreference>("default_user")!!
        TestSupport.waitUntil("Bob chosen") { pref.summary?.toString() == "Bob" }
        TestSupport.addPerson(TestSupport.person("Cy"))
        // Adding Cy while the page is open must give three entries, not a second copy of the list.
        TestSupport.waitUntil("three people") { pref.entries.size == 3 }

        // Choosing another person updates the summary.
        pref.onPreferenceChangeListener!!.onPreferenceChange(pref, ann.id.toString())
        assertEquals("Ann", pref.summary.toString())
    }
}
