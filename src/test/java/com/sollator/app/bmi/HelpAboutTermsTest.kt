/*
 * Checks three mostly static screens: the help list's expandable answers, the about page's version
 * text, toasts and terms link, and the terms page's WebView. Each activity is built and set up by
 * Robolectric. Animations are advanced by idling the main looper for a fixed stretch of time.
 */
package com.sollator.app.bmi

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sollator.app.bmi.activity.AboutActivity
import com.sollator.app.bmi.activity.HelpActivity
import com.sollator.app.bmi.activity.TermsActivity
import com.sollator.app.bmi.view.ExpandLayout
import com.sollator.app.bmi.view.HelpItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HelpAboutTermsTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
    }

    @Test
    fun helpItemExpandsAndCollapses() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // The first content_view found belongs to the first help item, and its HelpItemView sits
        // two levels up.
        val item = activity.findViewById<View>(R.id.content_view).parent.parent as HelpItemView
        val body = item.findViewById<ExpandLayout>(R.id.content_view)
        val icon = item.findViewById<ImageView>(R.id.open)
        assertEquals(activity.getString(R.string.label_help_question_1), item.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals(activity.getString(R.string.label_help_answer_1), item.findViewById<TextView>(R.id.message).text.toString())
        // Items start collapsed, with the body's height at 0.
        TestSupport.waitUntil("collapsed") { body.layoutParams.height == 0 }

        item.findViewById<View>(R.id.head).performClick()
        // 500 ms of looper time lets the expand animation finish before the height is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(body.isExpanded() && body.layoutParams.height > 0)
        // The icon turns to a minus while the item is open and back to a plus when it is closed.
        assertEquals(R.drawable.ic_remove_gray, shadowOf(icon.drawable).createdFromResId)

        item.findViewById<View>(R.id.head).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(body.isExpanded())
        assertEquals(0, body.layoutParams.height)
        assertEquals(R.drawable.ic_add_gray, shadowOf(icon.drawable).createdFromResId)

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheTerms() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("Version 0.9.0", activity.findViewById<TextView>(R.id.app_version).text.toString())
        activity.findViewById<View>(R.id.icon).performClick()
        // A tap on the icon toasts the channel name, and a tap on the name toasts the version
        // code.
        assertEquals("default", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.name).performClick()
        assertEquals("Version Code : 90", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.terms).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The terms link starts a view intent for the page, not TermsActivity.
        assertTrue(intent.dataString!!.endsWith("/terms.html"))
    }

    @Test
    fun termsLoadsItsAssetPageAndReleasesTheWebView() {
        val controller = Robolectric.buildActivity(TermsActivity::class.java).setup()
        val web = controller.get().findViewById<WebView>(R.id.terms_view)
        // The page is loaded from the app's assets, and the next line checks that the file is
        // really packaged there.
        assertEquals("file:///android_asset/terms.html", shadowOf(web).lastLoadedUrl)
        assertTrue(controller.get().assets.list("")!!.contains("terms.html"))
        // Taking the activity through to destroy must also destroy its WebView.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }
}
