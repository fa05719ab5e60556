/*
 * Tests the main screen's first launch, its people list and its navigation drawer. On first launch
 * a terms dialog must be answered, and the stored "is_first_app" flag decides whether it is shown
 * again. The people list shows an empty placeholder when nobody is stored. setUp removes the flag
 * so that every test starts as a first launch. Dialogs are found through ShadowDialog and counted
 * across launches to prove whether a new one appeared.
 */
package com.sollator.app.bmi

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.sollator.app.bmi.activity.CalculatorActivity
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.activity.bmi.UserInfoActivity
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        // A first launch: the terms flag has never been stored.
        SharedPreferencesUtil.getSharedPreferences().edit().remove("is_first_app").commit()
    }

    private fun termsDialog(): AlertDialog {
        // The dialog may appear after setup returns, so the test waits for it before casting.
        TestSupport.waitUntil("terms dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun rows(list: RecyclerView): List<View> {
        // measure(0, 0) passes unspecified specs, and the layout call then gives the list a 480 by
        // 2000 frame so its rows get created. Only visible children are kept.
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }.filter { it.visibility == View.VISIBLE }
    }

    /** Lets the drawer's slide run to its end (the frames that draw it call computeScroll). */
    private fun settle(drawer: DrawerLayout) {
        // Robolectric draws no frames, so after idling, computeScroll is called by hand to finish
        // the slide. The looper is then idled again for whatever that call posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun agreeingToTermsShowsPeopleAndTheDrawerOpensScreens() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann", sex = 1))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val dialog = termsDialog()
        // The dialog cannot be dismissed without making a choice.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.findViewById<TextView>(R.id.link)!!.performClick()
        val link = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertTrue(link.dataString!!.endsWith("/terms.html"))
        // Agreeing stores false under "is_first_app". The read below defaults to true, so a
        // missing key would fail it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil("dialog closed") { !dialog.isShowing }
        assertEquals(false, SharedPreferencesUtil["is_first_app", true])

        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        TestSupport.waitUntil("Ann's row") { rows(list).isNotEmpty() }
        val row = rows(list).single()
        assertEquals("Ann", row.findViewById<TextView>(R.id.user_name).text.toString())
        // Ann's row shows the BMI to two decimals and the weight to one decimal with its unit.
        assertEquals("22.86", row.findViewById<TextView>(R.id.bmi).text.toString())
        assertEquals("70.0 kg", row.findViewById<TextView>(R.id.weight).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_data).visibility)
        row.performClick()
        val info = shadowOf(activity).nextStartedActivity
        assertEquals(UserInfoActivity::class.java.name, info.component!!.className)
        // The row opens the dashboard and passes the whole person as the "data" extra.
        assertEquals(ann.id, (info.getSerializableExtra("data") as PeopleModel).id)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        // With the drawer open, back only closes the drawer and the screen keeps running.
        activity.onBackPressed()
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(activity.isFinishing)
        drawer.openDrawer(GravityCompat.START, false)
        // Picking a drawer item starts its screen and closes the drawer.
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_calculate, 0)
        assertEquals(CalculatorActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        // The next launch does not ask again.
        val shown = ShadowDialog.getShownDialogs().size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        TestSupport.waitUntil("second launch idle") { true }
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun disagreeStoresNothingAndAnEmptyListShowsThePlaceholder() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Declining finishes the screen and leaves the key unset, so the next launch asks again.
        termsDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestSupport.waitUntil("screen closed") { first.isFinishing }
        assertFalse(SharedPreferencesUtil.getSharedPreferences().contains("is_first_app"))

        // The next launch asks again; with nobody stored the placeholder shows.
        val shown = ShadowDialog.getShownDialogs().size
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The relaunch shows the dialog during setup itself.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        val noData = activity.findViewById<View>(R.id.no_data)
        TestSupport.waitUntil("placeholder") { noData.visibility == View.VISIBLE }

        // A person added on another screen shows on return, and the placeholder goes.
        TestSupport.addPerson(TestSupport.person("Bob"))
        // A pause followed by a resume stands in for coming back from another screen; the list
        // reloads on resume.
        controller.pause().resume()
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        TestSupport.waitUntil("Bob's row") { rows(list).isNotEmpty() }
        assertEquals(View.GONE, noData.visibility)
    }
}
