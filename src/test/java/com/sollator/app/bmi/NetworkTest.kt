/*
 * Runs the app's real HTTP calls against a MockWebServer bound to a fixed local port, taken from
 * the "test.api.port" property or 18765 by default. The dispatcher answers "/image/free" with the
 * swappable imageAnswer and every other path with a plain success. request() pulls recorded calls
 * in order until the one wanted appears. The tests check the headers and body of the device
 * report, the social screen's log event, and that the random background image is stored on success
 * and left alone on failure.
 */
package com.sollator.app.bmi

import android.os.Build
import android.view.View
import android.widget.ProgressBar
import com.google.gson.JsonParser
import com.sollator.app.bmi.activity.MainActivity
import com.sollator.app.bmi.activity.social.SocialActivity
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The app's own Retrofit clients against a local server on the test API port. */
@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val server = MockWebServer()
    /**
     * Volatile because the server's thread reads it in dispatch while the test thread replaces it
     * between calls.
     */
    @Volatile private var imageAnswer = MockResponse().setBody("""{"code":0,"message":"ok","data":{"imageUrl":"http://127.0.0.1/images/circle.png"}}""")

    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
        // Removing the stored image turns "before" below into the default value, so any write
        // would show.
        SharedPreferencesUtil.getSharedPreferences().edit().remove("social_bg_image").commit()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/image/free") imageAnswer
                else MockResponse().setBody("""{"code":0,"message":"ok","data":"ok"}""")
        }
        // The dispatcher is set before the server starts, so no early request gets the default
        // answer.
        server.start(System.getProperty("test.api.port", "18765").toInt())
    }

    @After
    fun tearDown() = server.shutdown()

    /** The next request to [path]; others (reports, logs of other screens) are passed over. */
    private fun request(path: String): RecordedRequest {
        while (true) {
            // takeRequest returns null after five seconds without a request, and the assertion
            // then fails naming the path.
            val r = server.takeRequest(5, TimeUnit.SECONDS)
            assertNotNull("no request to $path", r)
            if (r!!.path == path) return r
        }
    }

    private fun pickRandom(social: SocialActivity) {
        social.findViewById<View>(R.id.social_bg).performClick()
        // The random option sits in the dialog the activity exposes as selectImageMenuDialog,
        // which opens on a tap on the background.
        social.selectImageMenuDialog.findViewById<View>(R.id.menu_random)!!.performClick()
    }

    @Test
    fun deviceReportEventLogAndRandomImage() {
        // The device report at start, with the application's headers
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val report = request("/user/register")
        val app = TestSupport.app().headers
        assertEquals("Memo-Android", report.getHeader("App"))
        assertEquals(app["X-Device-Id"].toString(), report.getHeader("X-Device-Id"))
        // The Ad-Id header carries the same value as X-Device-Id.
        assertEquals(app["X-Device-Id"].toString(), report.getHeader("Ad-Id"))
        assertEquals("default", report.getHeader("App-Channel"))
        assertEquals(app["App-Version"].toString(), report.getHeader("App-Version"))
        // The access token header is sent empty rather than left out.
        assertEquals("", report.getHeader("Memo-Access-Token"))
        val body = JsonParser.parseString(report.body.readUtf8()).asJsonObject
        assertEquals(Build.MODEL, body["model"].asString)
        assertEquals(Build.MANUFACTURER, body["manufacturer"].asString)
        assertEquals(Build.VERSION.SDK_INT.toString(), body["android"].asString)
        assertEquals(app["X-Device-Id"].toString(), body["deviceid"].asString)
        // The "imei" field carries Build.FINGERPRINT, while "mac" is only checked to be present.
        assertEquals(Build.FINGERPRINT, body["imei"].asString)
        assertNotNull(body["mac"])

        // Opening the social screen logs its event
        val social = Robolectric.buildActivity(SocialActivity::class.java).setup().get()
        // The event is sent form-encoded, with an empty msg.
        assertEquals("type=social_view&msg=", request("/log/write").body.readUtf8())

        // "Random" in the pick sheet: loading shows, the served image is shown and stored
        pickRandom(social)
        // Loading shows as soon as the option is picked, before the response arrives.
        assertEquals(View.VISIBLE, social.findViewById<ProgressBar>(R.id.loading_progressbar).visibility)
        request("/image/free")
        TestSupport.waitUntil("random image stored") {
            SharedPreferencesUtil["social_bg_image", ""] == "http://127.0.0.1/images/circle.png"
        }
    }

    @Test
    fun failedImageCallEndsLoadingAndChangesNothing() {
        val social = Robolectric.buildActivity(SocialActivity::class.java).setup().get()
        val before = SharedPreferencesUtil["social_bg_image", ""]
        val loading = social.findViewById<ProgressBar>(R.id.loading_progressbar)
        // An HTTP 500 and a body with a non-zero code are both handled the same way: loading hides
        // and the stored image stays as it was.
        for (answer in listOf(MockResponse().setResponseCode(500), MockResponse().setBody("""{"code":1,"message":"no image","data":null}"""))) {
            imageAnswer = answer
            pickRandom(social)
            assertEquals(View.VISIBLE, loading.visibility)
            request("/image/free")
            TestSupport.waitUntil("loading ended") { loading.visibility == View.GONE }
            assertEquals(before, SharedPreferencesUtil["social_bg_image", ""])
        }
    }
}
