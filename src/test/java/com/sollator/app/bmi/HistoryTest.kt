/*
 * Covers the two history screens of one person and deleting a record through its detail screen.
 * The first is a month calendar with a weight label under each day, and the second is a paged list
 * shown newest first. Records are seeded last month with lastMonth, so today never has one.
 * Calendar cells and their labels are read through reflection and a recording Canvas. The list is
 * measured and laid out by hand so that its child rows exist. Queries answer off the main thread,
 * so each check waits with TestSupport.waitUntil, and settle() lets late results land before a
 * count is asserted again.
 */
package com.sollator.app.bmi

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.sollator.app.bmi.activity.bmi.history.BodyHistoryActivity
import com.sollator.app.bmi.activity.bmi.history.BodyHistoryActivityList
import com.sollator.app.bmi.activity.bmi.history.HistoryDetailActivity
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.utils.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    @Before
    fun setUp() {
        TestSupport.freshDatabase()
        SharedPreferencesUtil.put("is_first_app", false)
    }

    /**
     * Steps back one month from now and sets the day, hour and minute; seconds and milliseconds
     * keep the current time's values.
     */
    private fun lastMonth(day: Int, hour: Int, minute: Int): Long = Calendar.getInstance().apply {
        add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, day); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute)
    }.timeInMillis

    private fun <T : android.app.Activity> start(cls: Class<T>, people: PeopleModel): ActivityController<T> =
        Robolectric.buildActivity(cls, Intent(TestSupport.app(), cls).putExtra("data", people)).setup()

    private fun layout(view: View) {
        // Gives the view a fixed 480 by 800 frame. The list and the calendar only create their
        // child views once they are measured and laid out.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
    }

    /**
     * Flattens the view tree in pre-order, each view before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun rowTexts(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    /** The calendar cell of that day in the shown month (DayView is package-private). */
    private fun dayView(calendar: MaterialCalendarView, day: CalendarDay): TextView {
        layout(calendar)
        return views(calendar).filterIsInstance<TextView>().first {
            // The cell class cannot be named here, so getDate is called by reflection. Only
            // visible cells count, which skips hidden cells of the neighbouring months.
            it.javaClass.simpleName == "DayView" && it.visibility == View.VISIBLE &&
                it.javaClass.getMethod("getDate").apply { isAccessible = true }.invoke(it) == day
        }
    }

    /** The weight label a DayValueDecorator drew under a day, or "" when it has none. */
    private fun label(cell: TextView): String {
        val drawn = StringBuilder()
        // Records every string it is asked to draw instead of painting it, so the label span's
        // drawBackground output can be read as text.
        val canvas = object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn.append(text) }
        }
        (cell.text as? Spanned)?.let { s ->
            s.getSpans(0, s.length, BodyHistoryActivity.LabelSpan::class.java).forEach { it.drawBackground(canvas, Paint(), 0, 40, 0, 20, 40, s, 0, s.length, 0) }
        }
        return drawn.toString()
    }

    /** Lets late deliveries (queries of pages or days observed before) reach the list. */
    private fun settle() {
        // Waiting on a condition that is already true still pumps the main looper once after the
        // sleep.
        Thread.sleep(300)
        TestSupport.waitUntil { true }
    }

    /** Opens the record from the list, deletes it there and comes back, as a user does. */
    private fun deleteThroughDetail(screen: ActivityController<*>, list: RecyclerView, row: Int) {
        list.getChildAt(row).performClick()
        val intent = shadowOf(screen.get()).nextStartedActivity
        assertEquals(HistoryDetailActivity::class.java.name, intent.component!!.className)
        // Mirrors leaving the screen and coming back: pause, start the detail screen, stop, then
        // restart and resume after the detail closes, so the screen reloads on return.
        screen.pause()
        val detail = Robolectric.buildActivity(HistoryDetailActivity::class.java, intent).setup().get()
        screen.stop()
        shadowOf(detail).clickMenuItem(R.id.action_delete)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitUntil("detail closed") { detail.isFinishing }
        screen.restart().resume()
    }

    @Test
    fun calendarShowsTheChosenDaysRecords() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann"), lastMonth(5, 8, 0))
        TestSupport.addRecord(ann, 71.0, lastMonth(10, 8, 0))
        TestSupport.addRecord(ann, 71.5, lastMonth(10, 9, 30), note = "after run")
        TestSupport.addRecord(ann, 72.0, lastMonth(20, 8, 0))
        val screen = start(BodyHistoryActivity::class.java, ann)
        val activity = screen.get()
        val calendar = activity.findViewById<MaterialCalendarView>(R.id.calendarView)
        val list = activity.findViewById<RecyclerView>(R.id.list_view)
        // The calendar opens on today, and nothing was recorded this month.
        TestSupport.waitUntil("today has no record") { activity.findViewById<View>(R.id.no_data).visibility == View.VISIBLE }

        calendar.goToPrevious()
        val day20 = CalendarDay.from(Calendar.getInstance().apply { timeInMillis = lastMonth(20, 8, 0) })
        TestSupport.waitUntil("labels of last month") { label(dayView(calendar, day20)) == "72.0 kg" }
        val day10 = CalendarDay.from(Calendar.getInstance().apply { timeInMillis = lastMonth(10, 8, 0) })
        dayView(calendar, day10).performClick()
        // Picking a day loads that day's records, ordered by time.
        TestSupport.waitUntil("two rows") { list.adapter!!.itemCount == 2 }
        layout(list)
        assertEquals(listOf("08:00", "09:30"), rowTexts(list, R.id.record_time))
        assertEquals(listOf("71.0 kg", "71.5 kg"), rowTexts(list, R.id.body_weight))
        // A record without a note shows "Nothing".
        assertEquals(listOf("Nothing", "after run"), rowTexts(list, R.id.body_note))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.no_data).visibility)

        // The month query groups by day, so the label is one of that day's records.
        assertTrue(label(dayView(calendar, day10)) in listOf("71.0 kg", "71.5 kg"))
        deleteThroughDetail(screen, list, 0)
        // Deleting the 08:00 record leaves 71.5 kg as the day's only record and therefore its
        // label.
        TestSupport.waitUntil("the deleted row and its label gone") { list.adapter!!.itemCount == 1 && label(dayView(calendar, day10)) == "71.5 kg" }
        settle()
        layout(list)
        assertEquals(listOf("09:30"), rowTexts(list, R.id.record_time))
        // The same menu item switches to the paged list screen.
        shadowOf(activity).clickMenuItem(R.id.action_history_list)
        assertEquals(BodyHistoryActivityList::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun listPagesNewestFirst() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann"), lastMonth(1, 8, 0))
        (2..12).forEach { TestSupport.addRecord(ann, 60.0 + it, lastMonth(it, 8, 0)) }
        val screen = start(BodyHistoryActivityList::class.java, ann)
        val list = screen.get().findViewById<RecyclerView>(R.id.list_view)
        // The first page holds ten rows, newest first, so day 12 is on top.
        TestSupport.waitUntil("first page") { list.adapter!!.itemCount == 10 }
        layout(list)
        assertEquals("12", rowTexts(list, R.id.date_day)[0])
        // Scrolling past the end asks for the next page, which brings the last two rows.
        list.scrollBy(0, 10000)
        TestSupport.waitUntil("second page") { list.adapter!!.itemCount == 12 }

        list.scrollToPosition(0)
        layout(list)
        // Deleting the newest record reloads from the first page, giving ten rows again, now
        // topped by day 11.
        deleteThroughDetail(screen, list, 0)
        TestSupport.waitUntil("first page again") { list.adapter!!.itemCount == 10 }
        settle()
        list.scrollToPosition(0)
        layout(list)
        assertEquals(10, list.adapter!!.itemCount)
        assertEquals("11", rowTexts(list, R.id.date_day)[0])
        list.scrollBy(0, 10000)
        // The next page then adds only the one remaining row. A repeated delivery would push the
        // count past 11, and settle() gives that time to happen before the recheck.
        TestSupport.waitUntil("the rest, once each") { list.adapter!!.itemCount == 11 }
        settle()
        assertEquals(11, list.adapter!!.itemCount)
        shadowOf(screen.get()).clickMenuItem(R.id.action_history_list)
        assertEquals(BodyHistoryActivity::class.java.name, shadowOf(screen.get()).nextStartedActivity.component!!.className)
    }

    @Test
    fun changeIsGreenForGainOrEqualAndRedForLoss() {
        val ann = TestSupport.addPerson(TestSupport.person("Ann"), lastMonth(1, 8, 0))
        TestSupport.addRecord(ann, 70.0, lastMonth(2, 8, 0))
        TestSupport.addRecord(ann, 69.0, lastMonth(3, 8, 0))
        TestSupport.addRecord(ann, 71.0, lastMonth(4, 8, 0))
        val list = start(BodyHistoryActivityList::class.java, ann).get().findViewById<RecyclerView>(R.id.list_view)
        // Three added records and the person's own entry make four rows.
        TestSupport.waitUntil("four rows") { list.adapter!!.itemCount == 4 }
        layout(list)
        // Each change is a row's weight minus the next older row's: 71 − 69 = 2.0, 69 − 70 = −1.0
        // and 70 − 70 = 0.0. The oldest row has nothing before it and shows 0.0.
        assertEquals(listOf("2.0 kg", "-1.0 kg", "0.0 kg", "0.0 kg"), rowTexts(list, R.id.weight_change))
        val colours = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.weight_change).currentTextColor }
        val green = TestSupport.app().getColor(android.R.color.holo_green_dark)
        // A gain or no change is green and a loss is red; only the first three rows are compared.
        assertEquals(listOf(green, TestSupport.app().getColor(android.R.color.holo_red_light), green), colours)
    }
}
