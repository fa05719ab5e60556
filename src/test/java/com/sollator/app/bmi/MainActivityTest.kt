/*
 * Seeds two people and checks that the main screen lists both of them. The terms flag is preset so
 * that no dialog appears.
 */
package com.sollator.app.bmi

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
    }

    @Test
    fun listsThePeopleInTheDatabase() {
        TestSupport.addPerson(TestSupport.person("Ann", sex = 1))
        TestSupport.addPerson(TestSupport.person("Bob"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        // Waits for both the adapter count and the created children, because rows only exist once
        // the list has laid them out.
        TestSupport.waitUntil("two rows") { list.adapter!!.itemCount >= 2 && list.childCount >= 2 }
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        val names = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.user_name)?.text?.toString() }.filter { it.isNotEmpty() }
        // The names are compared sorted, so the list's order plays no part in this check.
        assertEquals(listOf("Ann", "Bob"), names.sorted())
    }
}
