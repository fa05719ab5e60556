/*
 * Shows one person's body records on a month calendar, with each recorded day's weight drawn under
 * its date and the chosen day's rows listed below. The person comes from the "data" extra, and the
 * two keys `month` ("yyyy-MM") and `selectedDay` ("yyyy-MM-dd") drive the two queries: calendar
 * listeners update a key and call its loader, and onResume reruns both loaders. Each loader keeps
 * the one LiveData it observes, so switching day or month replaces the previous subscription. The
 * month result becomes `DayValueDecorator`s, which attach a `LabelSpan` that paints the value
 * below the day.
 */
package com.sollator.app.bmi.activity.bmi.history

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.style.LineBackgroundSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import app.history.adapter.DayHistoryAdapter
import app.bmi.util.WeightFormatter
import app.bmi.util.currentLocale
import app.bmi.util.formatCalendar
import app.bmi.util.formatDateStyle
import app.bmi.util.getCompatColor
import app.bmi.util.getUnitsStandard
import com.sollator.app.bmi.R
import com.sollator.app.bmi.app.MyApplication
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BodyModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import kotlinx.android.synthetic.main.activity_body_history.*
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class BodyHistoryActivity : BaseActivity() {
    /**
     * Read from the "data" extra in onCreate; its id must be non-null or both loaders throw on
     * `!!`.
     */
    private lateinit var peopleModel: PeopleModel
    private lateinit var unit: Units
    private val bodies = ArrayList<BodyModel>()
    /**
     * Lazy so the adapter is built on first use in onCreate, with the same `bodies` list that
     * loadBodiesByDay refills in place.
     */
    private val bodyAdapter: DayHistoryAdapter by lazy { DayHistoryAdapter(this, bodies) }
    /**
     * Month key for the month query; starts at the current month and changes only when the
     * calendar pages to another month.
     */
    private var month = formatCalendar(Calendar.getInstance(), "yyyy-MM")
    /**
     * Empty until the end of onCreate, which sets it to today so the onResume that follows loads
     * today's rows.
     */
    private var selectedDay = ""
    private var dayBodies: LiveData<List<BodyModel>>? = null
    private var monthBodies: LiveData<List<BodyModel>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_body_history)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
        unit = getUnitsStandard(this)

        // Capping the selectable range at today keeps future days from being chosen, so a day
        // query is never made for them.
        calendarView.state().edit().apply {
            setMaximumDate(CalendarDay.today())
        }.commit()
        calendarView.setTitleMonths(R.array.month_list)
        calendarView.setOnDateChangedListener { _: MaterialCalendarView, date: CalendarDay, _: Boolean ->
            val selected = formatCalendar(date.calendar, "yyyy-MM-dd")
            // Round-trips the key through a Date so the header shows the chosen day in the
            // locale's full date style.
            select_time.text = SimpleDateFormat("yyyy-MM-dd", currentLocale()).parse(selected)!!.time.formatDateStyle(DateFormat.FULL)
            selectedDay = selected
            loadBodiesByDay(selected)
        }
        calendarView.setOnMonthChangedListener { _: MaterialCalendarView, day: CalendarDay ->
            val selected = formatCalendar(day.calendar, "yyyy-MM")
            month = selected
            loadMonthMarkers()
        }

        list_view.setLayoutManager(LinearLayoutManager(this))
        list_view.setAdapter(bodyAdapter)
        bodyAdapter.setItemClickListener {
            HistoryDetailActivity.start(this, peopleModel, it)
        }
        // The header and `selectedDay` start at today, matching the calendar's current month
        // loaded here.
        loadMonthMarkers()
        select_time.text = System.currentTimeMillis().formatDateStyle(DateFormat.FULL)
        selectedDay = formatCalendar(Calendar.getInstance(), "yyyy-MM-dd", currentLocale())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_body_history, menu)
        return true
    }

    /**
     * Switching to the list view finishes this screen, so only one of the two history screens
     * stays on the back stack.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_history_list -> {
                startActivity(Intent(this, BodyHistoryActivityList::class.java).apply {
                    putExtra("data", peopleModel)
                })
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Rerunning both queries here refreshes the list and markers after returning from the detail
     * screen.
     */
    override fun onResume() {
        super.onResume()
        loadBodiesByDay(selectedDay)
        loadMonthMarkers()
    }

    private fun loadBodiesByDay(day: String) {
        // Only the shown day is observed; an earlier day's query would otherwise re-deliver its
        // rows into the list whenever the table changes.
        dayBodies?.removeObservers(this)
        dayBodies = getUserInfoViewModel().getBodyByDay(peopleModel.id!!, day)
        dayBodies!!.observe(this, Observer {
            // The list is cleared and refilled in place because the adapter holds this same
            // ArrayList; an empty result shows `no_data` instead.
            bodies.clear()
            bodies.addAll(it)
            bodyAdapter.notifyDataSetChanged()
            no_data.visibility = if (it.isNotEmpty()) View.GONE else View.VISIBLE
        })
    }

    private fun loadMonthMarkers() {
        // Only the shown month's result is observed, so a slower earlier month cannot replace its
        // markers.
        monthBodies?.removeObservers(this)
        monthBodies = getUserInfoViewModel().getUserBodyHistory(peopleModel.id!!, month)
        monthBodies!!.observe(this, Observer { list ->
            calendarView.removeDecorators()
            list?.forEach { body ->
                calendarView.addDecorator(DayValueDecorator(body.dateTime, WeightFormatter.formatWeight(body.weight, unit, this)))
            }
        })
    }

    // Shows the recorded value under the calendar day matching the given date
    class DayValueDecorator(
        private val time: String,
        private val value: String
    ) : DayViewDecorator {
        /**
         * Matches only when `time` is exactly the day's "yyyy-MM-dd" string; a stored value in any
         * other format never matches a day.
         */
        override fun shouldDecorate(day: CalendarDay): Boolean {
            val key = formatCalendar(day.calendar, "yyyy-MM-dd")
            return key == time
        }

        /**
         * The span is added to the day cell's text, and LabelSpan draws the value after that text
         * is laid out.
         */
        override fun decorate(facade: DayViewFacade?) {
            facade?.addSpan(LabelSpan(value))
        }
    }

    class LabelSpan(private val text: String) : LineBackgroundSpan {
        /**
         * The `text` parameter is the day number being drawn; `this.text` is the label value, so
         * the two must not be swapped.
         */
        override fun drawBackground(
            canvas: Canvas?,
            paint: Paint,
            left: Int,
            right: Int,
            top: Int,
            baseline: Int,
            bottom: Int,
            text: CharSequence?,
            start: Int,
            end: Int,
            lineNumber: Int
        ) {
            val textPaint = Paint().apply {
                isAntiAlias = true
                color = getCompatColor(MyApplication.instance, R.color.calendar_text_color)
                // Label text is 8 px smaller than the day number but never below 10: a 30 px day
                // gives 22, a 14 px day gives 10 rather than 6.
                textSize = (paint.textSize - 8).coerceAtLeast(10f)
            }
            // Centres the label horizontally in the cell: left 0, right 100 and a 40 px wide label
            // give x = 50 − 20 = 30.
            val x = (left + right) / 2f - textPaint.measureText(this.text) / 2f
            // Drawn 28 px below the bottom of the day's line, so the value appears under the date
            // rather than over it.
            canvas?.drawText(this.text, x, bottom + 28f, textPaint)
        }
    }
}
