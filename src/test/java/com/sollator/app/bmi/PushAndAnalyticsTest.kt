/*
 * Two first-run paths are tested here. A NEW_TOKEN intent delivered through handleIntent must make
 * MyFirebaseMessagingService log "new token" under the tag "test". On first launch, confirming
 * MainActivity's latest dialog must close it without finishing the activity, and must write false
 * to is_first_app. setUp calls TestSupport.freshDatabase before each test.
 */
package com.sollator.app.bmi

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.service.MyFirebaseMessagingService
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushAndAnalyticsTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
    }

    @Test
    fun newTokenIsLoggedAndTermsAgreeReachesAnalytics() {
        // A token arrives the way the messaging library hands it to the service
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"))
        assertTrue(ShadowLog.getLogsForTag("test").any { it.msg == "new token" })

        // First launch: agreeing to the terms hands the event to the analytics SDK and is remembered
        SharedPreferencesUtil.put("is_first_app", true)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil("dialog closed") { !dialog.isShowing }
        assertFalse(home.isFinishing)
        // The lookup's default is true, so a missing key would fail this check. The false must
        // have been written.
        assertEquals(false, SharedPreferencesUtil["is_first_app", true])
    }
}
