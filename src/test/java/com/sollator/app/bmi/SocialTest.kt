/*
 * These Robolectric tests cover SocialActivity. Its feed of records, reached from MainActivity's
 * menu, is paged five at a time with the newest first. The feed reloads after a record is deleted
 * from HistoryDetailActivity. Its background image preference falls back to a default drawable or
 * keeps an album image. setUp removes social_bg_image, so each test starts with no background
 * stored. Row texts are read only after the RecyclerView is measured and laid out by hand.
 */
package com.sollator.app.bmi

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.activity.bmi.history.HistoryDetailActivity
import com.sollator.app.bmi.activity.social.SocialActivity
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class SocialTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
        SharedPreferencesUtil.getSharedPreferences().edit().remove("social_bg_image").commit()
    }

    /**
     * This reads one TextView from every child that exists, so only rows that fit the laid-out
     * height are returned.
     */
    private fun rows(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    @Test
    fun feedPagesFiveAtATimeNewestFirst() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann", sex = 1), time = 1_000_000L)
        val start = 1_700_000_000_000L
        // Seven records are added a minute apart, with weights 61 to 67 and notes "note 1" to
        // "note 7"; note 7 is the newest.
        for (i in 1..7) TestSupport.addRecord(ann, 60.0 + i, start + i * 60_000L, note = "note $i")

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(home).clickMenuItem(R.id.action_social)
        val controller = Robolectric.buildActivity(SocialActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        val social = controller.get()
        val list = social.findViewById<RecyclerView>(R.id.list_view)
        // Five items make one page, of the seven records in all.
        TestSupport.waitUntil("first page") { list.adapter!!.itemCount == 5 }

        // The first page: the five newest notes, by Ann
        list.measure(0, 0); list.layout(0, 0, 480, 400)
        assertEquals(listOf("note 7", "note 6"), rows(list, R.id.note_tv).take(2))
        assertEquals("Ann", rows(list, R.id.user_name)[0])

        // Scrolling to the last row loads the rest
        list.scrollToPosition(4); list.measure(0, 0); list.layout(0, 0, 480, 400)
        // The second page adds the two oldest records.
        TestSupport.waitUntil("second page") { list.adapter!!.itemCount == 7 }

        // Open a record, delete it, come back: each remaining record once
        val deleted = rows(list, R.id.note_tv)[0]
        // Tapping the name in a row opens that record in HistoryDetailActivity.
        list.getChildAt(0).findViewById<TextView>(R.id.user_name).performClick()
        val opened = shadowOf(social).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, opened.component!!.className)
        // The feed is paused and stopped as it would be under the detail screen, so the later
        // restart exercises its reload on return.
        controller.pause().stop()
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, opened).setup().get()
        shadowOf(detail).clickMenuItem(R.id.action_delete)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The test waits both for the detail to finish and for no user_body row to keep that note.
        TestSupport.waitUntil("record deleted") { detail.isFinishing && TestSupport.io {
            AppDatabase.getDatabase(social).query("SELECT id FROM user_body WHERE note = ?", arrayOf(deleted)).use { it.count } } == 0 }
        controller.restart().start().resume()
        // The list is laid out again on every check, so the rows are read after the reload. Six
        // items means the deleted record is gone and nothing was loaded twice.
        TestSupport.waitUntil("feed reloaded") { list.measure(0, 0); list.layout(0, 0, 480, 2000); list.adapter!!.itemCount == 6 }
        // Removing the deleted note from note 7 down to note 1 gives the expected newest-first
        // order.
        assertEquals((7 downTo 1).map { "note $it" } - deleted, rows(list, R.id.note_tv))
    }

    @Test
    fun backgroundDefaultsThenKeepsTheChosenImage() {
        // Nothing stored: the pinned default drawable is shown and stored
        Robolectric.buildActivity(SocialActivity::class.java).setup()
        assertEquals("res:///2131230830", SharedPreferencesUtil["social_bg_image", ""])

        // An album image is copied into the app's files and its path kept across restarts
        val social = Robolectric.buildActivity(SocialActivity::class.java).setup().get()
        val picked = Uri.parse("content://media/external/images/1")
        shadowOf(social.contentResolver).registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        social.findViewById<View>(R.id.social_bg).performClick()
        // Tapping the background opens a menu dialog, and its album item starts an image picker
        // for a result.
        social.selectImageMenuDialog.findViewById<View>(R.id.menu_album)!!.performClick()
        val picker = shadowOf(social).nextStartedActivityForResult
        // The picker's request code is pinned at 101. The result is then delivered for that intent
        // with the picked URI.
        assertEquals(101, picker.requestCode)
        shadowOf(social).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        TestSupport.waitUntil("album image stored") { (SharedPreferencesUtil["social_bg_image", ""] as String).startsWith("file:") }
        val chosen = SharedPreferencesUtil["social_bg_image", ""] as String
        Robolectric.buildActivity(SocialActivity::class.java).setup()
        // A new activity finds a stored value and leaves it as it is rather than writing the
        // default again.
        assertEquals(chosen, SharedPreferencesUtil["social_bg_image", ""])
    }
}
