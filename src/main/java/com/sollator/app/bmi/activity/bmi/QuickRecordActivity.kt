/*
 * Lets the user pick a person from a horizontal avatar list, set height and weight with two
 * inputs, watch the BMI and status bar update live, and save a body record. onCreate reads the
 * unit and standard settings, wires the inputs in initView, then observes the people list. The
 * first non-empty list selects its first person. Selecting a person fills the inputs through
 * showSelectedPerson and setHeightAndWeight, and every input change ends in updateCurrentBmi. The
 * weight input holds the display unit, while getWeightValue always returns kg.
 */
package com.sollator.app.bmi.activity.bmi

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.bmi.util.ImageViewUtil
import app.bmi.util.WeightFormatter
import app.bmi.util.formatHeight
import app.bmi.util.getStandard
import app.bmi.util.getUnitsStandard
import app.bmi.util.roundTo
import com.sollator.app.bmi.R
import com.sollator.app.bmi.adapter.UserAvatarAdapter
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.BMIModel
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import kotlinx.android.synthetic.main.activity_quick_record.*
import java.util.Calendar

class QuickRecordActivity : BaseActivity() {

    private var selectedPeople: PeopleModel? = null
    private val peopleList = arrayListOf<PeopleModel>()
    private val userAdapter by lazy { UserAvatarAdapter(this, peopleList) }

    /**
     * This is taken once, when the activity is constructed, so every save on this screen stamps
     * that same time.
     */
    private val calendar: Calendar = Calendar.getInstance()

    private var units: Units = Units.METRIC
    private var standard: BMIStandard = BMIStandard.WHO

    /**
     * Does nothing until a person is selected. Besides updating the label and bar, it writes the
     * input values back onto the selected PeopleModel, so the in-memory person follows the inputs
     * before anything is saved.
     */
    private fun updateCurrentBmi() {
        val people = selectedPeople ?: return
        val bodyWeight = getWeightValue()
        val height = getHeightValue()
        val bmi = BMIModel(bodyHeight = height, bodyWeight = bodyWeight).bmi
        current_bmi.text = getString(R.string.current_bmi, people.name, bmi.toString())
        people.height = getHeightValue()
        people.weight = getWeightValue()

        if (people.isChild) {
            // Children use a percentile derived from their nutritional state instead of the linear
            // BMI mapping below.
            bmi_status.setShowPercent(NutritionalModel.percentileOf(people.state(standard)))
        } else {
            // BMI 10 maps to 0 and 10 + the obesity cutoff maps to 1. Values outside that span are
            // pinned to the ends of the bar.
            val percent = ((bmi.toFloat() - 10f) / NutritionalModel.getObesityCutoff(standard)).coerceAtLeast(0f).coerceAtMost(1f)
            bmi_status.setShowPercent(percent)
        }
    }

    private fun getHeightValue(): Long {
        // The input's float value is truncated toward zero, so 172.9 gives 172.
        return height_input.value.toLong()
    }

    /**
     * Metric values are rounded to one decimal place; imperial values are read as pounds and
     * converted to kg.
     */
    private fun getWeightValue(): Double {
        return if (units == Units.METRIC) {
            width_input.value.toDouble().roundTo(1)
        } else {
            WeightFormatter.lbToKg(width_input.value.toDouble(), 1)
        }
    }

    /**
     * Height and weight arrive in stored units. The weight is converted to the display unit for
     * the input, and the labels are formatted before the BMI is recomputed.
     */
    private fun setHeightAndWeight(height: Long, weight: Double) {
        height_input.value = height.toFloat()
        height_number.text = height.formatHeight(units, this)
        width_input.value = WeightFormatter.convertWeight(weight, unit = units).toFloat()
        weight_number.text = WeightFormatter.formatWeight(weight, units, this)
        updateCurrentBmi()
    }

    private fun showSelectedPerson() {
        val people = selectedPeople ?: return
        setHeightAndWeight(people.height, people.weight)
        // The bar layout is rebuilt for the person's child or adult status.
        bmi_status.updateBarWeights(people.isChild, standard = standard)
    }

    private fun initView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        list_view.layoutManager = layoutManager
        list_view.adapter = userAdapter
        userAdapter.setOnSelectListener {
            selectedPeople = it
            showSelectedPerson()
        }

        // The height range is the same in both unit systems; only the imperial branch sets the "
        // cm" unit label.
        height_input.minValue = 40
        height_input.maxValue = 300
        height_input.digits = 0

        if (units == Units.METRIC) {
            width_input.minValue = 5
            width_input.maxValue = 300
        } else {
            width_input.minValue = 10
            width_input.maxValue = 700
            height_input.unitStr = " cm"
        }

        width_input.setValueListener {
            weight_number.text = WeightFormatter.formatWeightText(it, units, this)
            updateCurrentBmi()
        }
        height_input.setValueListener {
            height_number.text = it.toLong().formatHeight(units, this)
            updateCurrentBmi()
        }
        // An adult bar is shown until a person is selected.
        bmi_status.updateBarWeights(false, standard = standard)

        fab.setOnClickListener {
            saveRecord()
        }
    }

    /**
     * With no selection this does nothing. Both view-model calls receive the same kg weight and
     * timestamp. The snackbar is shown right after the calls, without waiting for their results.
     */
    private fun saveRecord() {
        val people = selectedPeople ?: return
        getUserInfoViewModel().saveBodyRecord(
            this,
            people,
            weight = getWeightValue(),
            time = calendar.timeInMillis
        )
        getUserInfoViewModel().insertBody(
            people,
            weight = getWeightValue(),
            height = getHeightValue(),
            calendar.timeInMillis,
            updateUser = true
        )
        ImageViewUtil.showSnackbar(root_view, getString(R.string.record_success))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_record)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }

        // These must be read before initView, which picks the weight range from the units.
        units = getUnitsStandard(this)
        standard = getStandard(this)

        initView()
        getIndexViewModel().getPeople().observe(this) {
            if (it.isNotEmpty()) {
                // Only the first non-empty emission selects a person; later emissions keep the
                // current selection and only refresh the list.
                if (selectedPeople == null) {
                    selectedPeople = it[0]
                    showSelectedPerson()
                }
            }
            peopleList.clear()
            peopleList.addAll(it)
            userAdapter.notifyDataSetChanged()
        }
    }
}
