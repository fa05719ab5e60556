/*
 * Lets the user record a new height and weight for the person passed in the intent, and shows the
 * resulting BMI live as two ruler inputs change. onCreate reads the person, the unit system and
 * the BMI standard. initView then sets the ruler ranges and listeners, and bindSelectedPeople
 * fills in the starting values. Each ruler change flows through getHeightValue and getWeightValue
 * into updateBmiDisplay. One shared Calendar holds the chosen date and time, which the picker
 * dialogs edit. submitRecord saves the values through the user-info view model and opens the
 * history detail page once the inserted record is observed.
 */
package com.sollator.app.bmi.activity.bmi

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.bmi.history.HistoryDetailActivity
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BMIModel
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.PickImageActivity
import app.bmi.util.ImageViewUtil
import app.bmi.util.WeightFormatter
import app.bmi.util.formatCalendar
import app.bmi.util.formatHeight
import app.bmi.util.day
import app.bmi.util.hour
import app.bmi.util.minute
import app.bmi.util.month
import app.bmi.util.getStandard
import app.bmi.util.getUnitsStandard
import app.bmi.util.year
import app.bmi.util.roundTo
import kotlinx.android.synthetic.main.activity_record.*
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class RecordActivity : PickImageActivity() {
    /**
     * Set in onCreate from the "data" extra. It must be assigned before any ruler listener fires,
     * because updateBmiDisplay reads it and writes to it.
     */
    private lateinit var selectedPeople: PeopleModel
    private var units: Units = Units.METRIC
    private var bmiStandard: BMIStandard = BMIStandard.WHO
    /**
     * Shared by both picker dialogs and by submitRecord, whose saved timestamp is this calendar's
     * millis.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Captured once when the activity is built. submitRecord compares it with the calendar's
     * current date to tell whether the record is still for that original day.
     */
    private val recordDate: String = formatCalendar(calendar, "yyyy-MM-dd")
    private val recordTime: String = formatCalendar(calendar, "HH:mm")
    /**
     * Stays empty until onImageUploaded supplies a picked image, and is passed unchanged to
     * insertBody.
     */
    private var imagePath = ""

    override fun onImageUploaded(selectImage: String) {
        imagePath = selectImage
        select_image.setImageURI(selectImage)
    }

    /* Update BMI value live */
    private fun updateBmiDisplay() {
        val height = getHeightValue()
        val weight = getWeightValue()
        val bmi = BMIModel(height, weight)

        current_bmi.text = getString(R.string.current_bmi, selectedPeople.name, bmi.bmi.toString())
        /* Setup BMI status view */
        selectedPeople.height = getHeightValue()
        selectedPeople.weight = getWeightValue()

        if (selectedPeople.isChild) {
            // Children are placed on the bar by the percentile of their nutritional state, while
            // adults use a linear scale.
            bmi_status.setShowPercent(NutritionalModel.percentileOf(selectedPeople.state(bmiStandard)))
        } else {
            // BMI 10 maps to 0 and BMI 10 plus the obesity cutoff maps to 1. For example, BMI 22
            // gives 12 divided by the cutoff. A BMI under 10 would go negative, hence the clamp to
            // the range 0 to 1 below.
            val percent = (bmi.bmi.toFloat() - 10) / NutritionalModel.getObesityCutoff(bmiStandard)
            bmi_status.setShowPercent(percent.coerceAtLeast(0f).coerceAtMost(1f))
        }
    }

    /* get current height value in ruler view */
    private fun getHeightValue(): Long {
        return height_input.value.toLong()
    }

    /* get current weight value in ruler view */
    private fun getWeightValue(): Double {
        return if (units == Units.METRIC) {
            // A metric ruler holds kilograms, rounded with roundTo(1). An imperial ruler holds
            // pounds, which are converted to kilograms so the BMI always uses kilograms.
            width_input.value.toDouble().roundTo(1)
        } else {
            WeightFormatter.lbToKg(width_input.value.toDouble(), 1)
        }
    }

    /* Apply default value to ruler view */
    private fun setValues(height: Long, weight: Double) {
        // The stored weight is in kilograms, so it is converted to the display unit before it goes
        // on the weight ruler. updateBmiDisplay then reads it back through getWeightValue.
        height_input.value = height.toFloat()
        height_number.text = formatHeight(height, units, this)
        width_input.value =
            WeightFormatter.convertWeight(weight, units).toFloat()
        weight_number.text = WeightFormatter.formatWeight(weight, units, this)
        updateBmiDisplay()
    }

    /* Bind active user value to ruler view */
    private fun bindSelectedPeople() {
        setValues(selectedPeople.height, selectedPeople.weight)
        // Sets the bar weights again with the person's isChild flag, replacing the adult layout
        // that initView applied.
        bmi_status.updateBarWeights(selectedPeople.isChild, bmiStandard)
    }

    /* Basic view initialize */
    private fun initView() {
        // The height ruler spans 40 to 300 in whole steps, with no decimals.
        height_input.minValue = 40
        height_input.maxValue = 300
        height_input.digits = 0

        // The weight range depends on units, which onCreate reads before calling initView. The
        // range 10 to 700 applies when the ruler holds pounds.
        if (units == Units.METRIC) {
            width_input.minValue = 5
            width_input.maxValue = 300
        } else {
            width_input.minValue = 10
            width_input.maxValue = 700
            height_input.unitStr = " cm"
        }

        // Each ruler change refreshes its label and recomputes the BMI.
        width_input.setValueListener {
            weight_number.text = WeightFormatter.formatWeightText(it, units, this@RecordActivity)
            updateBmiDisplay()
        }

        height_input.setValueListener {
            height_number.text = formatHeight(it.toLong(), units, this@RecordActivity)
            updateBmiDisplay()
        }
        bmi_status.updateBarWeights(false, bmiStandard)
        record_date.text = recordDate
        record_date.setOnClickListener {
            val datePickerDialog = DatePickerDialog(
                this@RecordActivity,
                { _, year, month, dayOfMonth ->
                    calendar.set(year, month, dayOfMonth)
                    // set(year, month, day) leaves the hour and minute that were already chosen
                    // untouched.
                    record_date.text = formatCalendar(calendar, "yyyy-MM-dd")
                },
                calendar.year(),
                calendar.month(),
                calendar.day()
            )
            // Future dates are blocked, with a two-minute margin past the moment the dialog opens.
            datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis + 120 * 1000
            datePickerDialog.show()
        }

        record_time.text = recordTime
        record_time.setOnClickListener {
            // The final true selects a 24-hour picker, matching the HH:mm label.
            TimePickerDialog(
                this@RecordActivity,
                { _, hourOfDay, minute ->
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                    calendar.set(Calendar.MINUTE, minute)
                    record_time.text = formatCalendar(calendar, "HH:mm")
                },
                calendar.hour(),
                calendar.minute(),
                true
            ).show()
        }
        fab.setOnClickListener { this.submitRecord() }

        select_image.setOnClickListener {
            this.openAlbum()
        }
    }

    /* Save data and start history detail page */
    private fun submitRecord() {
        val weight = getWeightValue()
        val height = getHeightValue()

        // Both calls below receive the same weight and calendar time, but only the result of
        // insertBody is observed.
        commonViewModel.log("record_weight")
        getUserInfoViewModel().saveBodyRecord(
            this,
            selectedPeople,
            weight,
            calendar.timeInMillis
        )
        // The fifth argument is true only when the chosen date still equals the date captured at
        // creation, so a change of time alone does not affect it.
        val body = getUserInfoViewModel().insertBody(
            selectedPeople,
            weight,
            height,
            calendar.timeInMillis,
            recordDate == formatCalendar(calendar, "yyyy-MM-dd"),
            note_et.text.toString(),
            imagePath
        )
        // When the inserted record arrives, the detail page opens for it and this activity
        // finishes.
        body.observe(this, Observer {
            HistoryDetailActivity.start(this, selectedPeople, it)
            finish()
        })
    }

    private fun showHelpDialog() {
        val builder = AlertDialog.Builder(this@RecordActivity)
        builder.setView(R.layout.dialog_record_helper)
        builder.setTitle(getString(R.string.help))
        // The close button only cancels the dialog.
        builder.setNegativeButton(R.string.close, CancelClickListener)
        builder.show()
    }

    /**
     * Activity onCreate
     *
     * @param savedInstanceState data
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // The "as" cast throws if the extra is missing or is not a PeopleModel. The person, units
        // and standard are all set before initView and bindSelectedPeople, because the ranges and
        // listeners depend on them.
        selectedPeople = intent.getSerializableExtra("data") as PeopleModel
        units = getUnitsStandard(this@RecordActivity)
        bmiStandard = getStandard(this@RecordActivity)

        initView()
        bindSelectedPeople()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_qucik_record, menu)
        return true
    }

    /**
     * Activity onOptionsItemSelected
     *
     * @param item data
     **/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_help -> {
                showHelpDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        // The TimerTask runs off the main thread, so the animation is posted back with
        // runOnUiThread. A new Timer is created on every resume and cancelled once its task runs.
        val timer = Timer()
        // The button is animated in over 800 ms, one second after each resume.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                runOnUiThread(object : Runnable {
                    override fun run() {
                        ImageViewUtil.animateShow(fab, 800)
                    }
                })
            }
        }, 1000)
    }
}
