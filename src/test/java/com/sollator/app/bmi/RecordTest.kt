/*
 * These Robolectric tests cover recording a weight: RecordActivity for one person,
 * QuickRecordActivity choosing among people, HistoryDetailActivity showing and deleting a record,
 * and imperial input stored in kilograms. Each test starts from TestSupport.freshDatabase with the
 * first-launch flag off and a MockWebServer answering with empty JSON bodies. Results are checked
 * against the user_body table through records(), against the person row through stored(), and
 * against requests the server received. Ruler input is driven by synthetic touches in drag(), and
 * RecyclerView rows are measured and laid out by hand before their children are read.
 */
package com.sollator.app.bmi

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.textfield.TextInputEditText
import com.sollator.app.bmi.activity.ImageActivity
import com.sollator.app.bmi.activity.bmi.QuickRecordActivity
import com.sollator.app.bmi.activity.bmi.RecordActivity
import com.sollator.app.bmi.activity.bmi.history.HistoryDetailActivity
import com.sollator.app.bmi.database.AppDatabase
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import com.sollator.open.android.nruler.RulerView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RecordTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, started in setUp
     * and shut down in tearDown.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
        // Twenty responses are queued before start, so each request the app makes during a test
        // gets an empty JSON object as its body.
        repeat(20) { server.enqueue(MockResponse().setBody("{}")) }
        // The port is read from the test.api.port system property and defaults to 18765.
        // recordSavedAndDetailShown expects a /log/write request to arrive here, so this must be
        // the port the app sends to.
        server.start(System.getProperty("test.api.port", "18765").toInt())
    }

    @After
    fun tearDown() = server.shutdown()

    /** A person's records as stored, oldest first. */
    private fun records(people: PeopleModel): List<BodyModel> = TestSupport.io {
        // The person id is put straight into the SQL text, and ORDER BY id gives insert order. The
        // record created along with a person comes first, which is why a fresh save is read with
        // last().
        AppDatabase.getDatabase(TestSupport.app()).query("SELECT weight, note, image FROM user_body WHERE user_id = ${people.id} ORDER BY id", null).use { c ->
            generateSequence { if (c.moveToNext()) BodyModel().also { it.weight = c.getDouble(0); it.note = c.getString(1); it.image = c.getString(2) } else null }.toList()
        }
    }

    /**
     * The person row is reloaded so the test sees the weight the app wrote back, not the copy that
     * was passed to the activity.
     */
    private fun stored(people: PeopleModel): PeopleModel = TestSupport.io { TestSupport.repository().getPeopleById(people.id!!) }

    /**
     * The person travels to RecordActivity as the "data" extra, and setup() drives the activity
     * through create, start and resume.
     */
    private fun record(people: PeopleModel) = Robolectric.buildActivity(
        RecordActivity::class.java, Intent(TestSupport.app(), RecordActivity::class.java).putExtra("data", people)
    ).setup().get()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Drags the ruler by that many steps to the right (a slow drag, no fling). */
    private fun drag(ruler: RulerView, steps: Int) {
        // Moving the finger left by steps × 8 dp raises the ruler value. In
        // recordSavedAndDetailShown, 20 steps change 70.0 kg to 72.0 kg, so one step is 0.1 kg
        // there.
        val dx = -steps * 8 * ruler.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        // All events share downTime t and are spaced 1000 ms apart, starting at x = 400 px. UP
        // repeats the MOVE position, so the release adds no further distance.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to dx, MotionEvent.ACTION_UP to dx).forEachIndexed { i, (action, x) ->
            ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000L, action, 400f + x, 10f, 0))
        }
    }

    /**
     * This collects the text of every TextView under v, depth first, so a message shown anywhere
     * in the window can be found without knowing its id.
     */
    private fun texts(v: View): List<String> =
        if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    @Test
    fun recordSavedAndDetailShown() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann"))
        val activity = record(ann)
        // Ann is made with TestSupport.person defaults. These two checks pin them at 175 cm and
        // 70.0 kg, which the BMI figures below rely on.
        assertEquals(175f, activity.findViewById<RulerView>(R.id.height_input).value)
        assertEquals("70.0 kg", text(activity, R.id.weight_number))
        drag(activity.findViewById(R.id.width_input), 20)
        assertEquals("72.0 kg", text(activity, R.id.weight_number))
        // 72 / 1.75² = 72 / 3.0625 = 23.51, so the label follows the dragged weight, not the
        // stored 70.
        assertEquals("Ann's BMI: 23.51", text(activity, R.id.current_bmi))
        shadowOf(activity).clickMenuItem(R.id.action_help)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        activity.findViewById<TextInputEditText>(R.id.note_et).setText("after run")

        // Clicking the image view starts a picker. The resolver is given three bytes for the URI
        // so the app can read it, and the result is fed back as RESULT_OK with that URI as data.
        activity.findViewById<View>(R.id.select_image).performClick()
        val photo = Uri.parse("content://media/photo/1")
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(photo))
        // The photo is not applied by the time the result returns, so the test waits until the
        // Fresco view has a controller.
        TestSupport.waitUntil("photo shown") { activity.findViewById<SimpleDraweeView>(R.id.select_image).controller != null }

        val fab = activity.findViewById<View>(R.id.fab)
        // The save button is not visible at once, so the test waits for VISIBLE before clicking.
        TestSupport.waitUntil("save button shown") { fab.visibility == View.VISIBLE }
        fab.performClick()
        // peek leaves the started intent in place; nextStartedActivity takes it further down.
        TestSupport.waitUntil("detail opened") { shadowOf(activity).peekNextStartedActivity() != null }
        val saved = records(ann).last()
        assertEquals(72.0, saved.weight, 0.0)
        assertEquals("after run", saved.note)
        // The stored image is a file: URI, not the picked content: URI. The assertion message
        // shows the actual value on failure.
        assertTrue(saved.image, saved.image.startsWith("file:"))
        // The person row's weight also becomes 72.0 because the record is dated today. The last
        // test shows that a past date leaves the row alone.
        assertEquals(72.0, stored(ann).weight, 0.0)
        // Requests are taken one by one, each waiting up to five seconds, until the /log/write
        // request is found. Its body must contain type=record_weight.
        val log = generateSequence { server.takeRequest(5, TimeUnit.SECONDS) }.first { it.path == "/log/write" }
        assertTrue(log.body.readUtf8().contains("type=record_weight"))

        val opened = shadowOf(activity).nextStartedActivity
        // The saved record's createTime, carried in the "body" extra, is what the detail title is
        // built from.
        val time = (opened.getSerializableExtra("body") as BodyModel).createTime!!
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, opened).setup().get()
        // The title is the record's medium date in the default locale, a space, and then the
        // 24-hour time.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(time) + " " + SimpleDateFormat("HH:mm").format(time), detail.title)
        assertEquals("72.0", text(detail, R.id.user_weight))
        assertEquals("after run", text(detail, R.id.note_content))
        detail.findViewById<View>(R.id.show_image).performClick()
        assertEquals(ImageActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }

    @Test
    fun quickRecordSavedForTheChosenPerson() {
        // The activity is built with no person in the database, so the first save click has nobody
        // to save for.
        val activity = Robolectric.buildActivity(QuickRecordActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.fab).performClick()
        // Idling the main looper lets anything queued by the click show up before the negative
        // check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("nobody chosen, nothing saved", !texts(activity.window.decorView).contains("Measurement saved"))
        val ann = TestSupport.addPerson(TestSupport.person("Ann"))
        val bob = TestSupport.addPerson(TestSupport.person("Bob", height = 180, weight = 80.0))
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        // Both people are added after the activity is running, so the list must pick them up. Ann
        // is selected first: 70 / 1.75² = 22.86.
        TestSupport.waitUntil("both avatars") { list.adapter!!.itemCount == 2 }
        assertEquals("Ann's BMI: 22.86", text(activity, R.id.current_bmi))
        // Forcing measure and layout creates the row views, so getChildAt(1) returns Bob's row.
        list.measure(0, 0); list.layout(0, 0, 480, 200)
        list.getChildAt(1).performClick()
        // 80 / 1.80² = 80 / 3.24 = 24.69.
        assertEquals("Bob's BMI: 24.69", text(activity, R.id.current_bmi))
        // The list is laid out again so the rows reflect the new selection before the borders are
        // read.
        list.measure(0, 0); list.layout(0, 0, 480, 200)
        val rings = (0..1).map { list.getChildAt(it).findViewById<SimpleDraweeView>(R.id.user_avatar).hierarchy.roundingParams!!.borderWidth }
        // Only the chosen avatar, Bob's, has a border, 8; Ann's is 0.
        assertEquals(listOf(0f, 8f), rings)

        activity.findViewById<View>(R.id.fab).performClick()
        // Bob already has the record made with him, so two records means exactly one new save. The
        // save has not finished when performClick returns, hence the wait.
        TestSupport.waitUntil("saved for Bob") { records(bob).size == 2 }
        assertEquals(80.0, records(bob).last().weight, 0.0)
        // Ann still has only the record created with her.
        assertEquals(1, records(ann).size)
        assertTrue(texts(activity.window.decorView).contains("Measurement saved"))
    }

    @Test
    fun recordDeletedFromDetail() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann"))
        // This adds a 71.0 record beside the 70.0 one created with Ann.
        val body = TestSupport.addRecord(ann, 71.0, System.currentTimeMillis())
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java,
            Intent(TestSupport.app(), HistoryDetailActivity::class.java).putExtra("data", ann).putExtra("body", body)).setup().get()
        // An empty note is shown as "Nothing" in the text_about color.
        assertEquals("Nothing", text(detail, R.id.note_content))
        assertEquals(detail.getColor(R.color.text_about), detail.findViewById<TextView>(R.id.note_content).currentTextColor)
        shadowOf(detail).clickMenuItem(R.id.action_delete)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming the dialog deletes the record and closes the detail, and only after that is
        // the table checked.
        TestSupport.waitUntil("detail closed") { detail.isFinishing }
        // Only the 70.0 record made with Ann remains.
        assertEquals(listOf(70.0), records(ann).map { it.weight })
    }

    @Test
    fun onlyTodaysRecordUpdatesStatsAndPoundsAreStoredAsKg() {
        // Units are written before the activity starts, so weights are shown and entered in
        // pounds.
        PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putString("units", "IMPERIAL").commit()
        val ann = TestSupport.addPerson(TestSupport.person("Ann"))
        val activity = record(ann)
        // 70 kg × 2.20462 = 154.32, shown as 154.3 lb.
        assertEquals("154.3 lb", text(activity, R.id.weight_number))
        // 165.3 lb / 2.20462 = 74.98, which must reach the table as exactly 75.0 kg.
        activity.findViewById<RulerView>(R.id.width_input).value = 165.3f
        activity.findViewById<View>(R.id.record_date).performClick()
        val yesterday = Calendar.getInstance().apply { add(Calendar.DATE, -1) }
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePickerDialog months are zero-based like Calendar.MONTH, so the values pass
            // straight through.
            updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH))
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Idling runs the date-set callback before the save click.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.fab).performClick()
        TestSupport.waitUntil("saved") { records(ann).size == 2 }
        assertEquals(75.0, records(ann).last().weight, 0.0)
        // The record is dated yesterday, so the person's own weight stays at its starting 70.0.
        assertEquals(70.0, stored(ann).weight, 0.0)
    }
}
