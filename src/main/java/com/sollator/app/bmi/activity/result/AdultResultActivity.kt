/*
 * Shows an adult's BMI result passed in by the caller, the weight band counted as normal for their
 * height, and a table of BMI categories for the chosen standard. The person's data is read once in
 * onCreate. The unit system and BMI standard are reloaded, and both sections redrawn, in every
 * onResume, so a change made in SettingsActivity (opened by tapping the standard name) appears on
 * return. Threshold values are integers in tenths and are divided by 10.0 for display.
 */
package com.sollator.app.bmi.activity.result

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.view.ids.ViewIds
import app.bmi.util.WeightFormatter
import app.bmi.util.getStandard
import app.bmi.util.getUnitsStandard
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.SettingsActivity
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.NutritionalStatus
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.tools.utils.getNutritionalStatusText
import com.sollator.app.bmi.view.BaseUserInfo
import com.sollator.app.bmi.view.Spanny

class AdultResultActivity : BaseActivity() {

    /**
     * Set in onCreate from the "data" extra and only read afterwards. The onResume code relies on
     * it being initialised first.
     */
    private lateinit var peopleModel: PeopleModel
    private lateinit var unit: Units
    /**
     * Replaced by getStandard in each onResume, so the WHO default only holds until then.
     */
    private var bmiStandard = BMIStandard.WHO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adult_result)
        setSupportActionBar(findViewById(ViewIds.toolbar))

        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }

        // The caller must put a PeopleModel under "data". The non-null cast fails when the extra
        // is absent or of another type.
        @Suppress("DEPRECATION")
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
    }

    override fun onResume() {
        super.onResume()
        unit = getUnitsStandard(this)
        bmiStandard = getStandard(this)
        updateResultViews()
        updateNutritionalTable()
    }

    @SuppressLint("SetTextI18n")
    private fun updateNutritionalTable() {
        // Entries 3 to 5 of ratios belong to obesity classes 1 to 3, and a 0f entry hides that
        // class's row. thresholds holds category boundaries in tenths, read in pairs for each
        // category.
        val ratios = NutritionalModel.getSegmentRatios(bmiStandard)
        val thresholds = NutritionalModel.getAdultBmiThresholds(bmiStandard)

        findViewById<TextView>(ViewIds.under_tv).text = getNutritionalStatusText(this, NutritionalStatus.UNDER)
        findViewById<TextView>(ViewIds.normal_tv).text = getNutritionalStatusText(this, NutritionalStatus.NORMAL)
        findViewById<TextView>(ViewIds.pre_obesity_tv).text = getNutritionalStatusText(this, NutritionalStatus.PRE_OBESITY)
        findViewById<TextView>(ViewIds.bmi_obesity1_tv).text = getNutritionalStatusText(this, NutritionalStatus.OBESITY1)
        findViewById<TextView>(ViewIds.bmi_obesity2_tv).text = getNutritionalStatusText(this, NutritionalStatus.OBESITY2)
        findViewById<TextView>(ViewIds.bmi_obesity3_tv).text = getNutritionalStatusText(this, NutritionalStatus.OBESITY3)

        // For example, a threshold of 185 prints as "< 18.5".
        findViewById<TextView>(ViewIds.under_number).text = "< ${thresholds[1] / 10.0}"
        findViewById<TextView>(ViewIds.normal_number).text = "${thresholds[2] / 10.0} - ${thresholds[3] / 10.0}"
        findViewById<TextView>(ViewIds.pre_obesity_number).text = "${thresholds[4] / 10.0} - ${thresholds[5] / 10.0}"

        // Obesity 1
        findViewById<TextView>(ViewIds.bmi_obesity1_number).text = "${thresholds[6] / 10.0} - ${thresholds[7] / 10.0}"
        // Equal lower and upper bounds mark an open-ended class, so the range text is replaced by
        // a "> " label.
        if (thresholds[6] == thresholds[7]) {
            findViewById<TextView>(ViewIds.bmi_obesity1_number).text = " > ${thresholds[7] / 10.0}"
        }
        if (ratios[3] == 0f) {
            findViewById<RelativeLayout>(ViewIds.bmi_obesity1_content).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(ViewIds.bmi_obesity1_content).visibility = View.VISIBLE
        }

        // Obesity 2
        findViewById<TextView>(ViewIds.bmi_obesity2_number).text = "${thresholds[8] / 10.0} - ${thresholds[9] / 10.0}"
        if (thresholds[8] == thresholds[9]) {
            // Open-ended obesity 2 is labelled from thresholds[8], while obesity 1 uses thresholds[7].
            findViewById<TextView>(ViewIds.bmi_obesity2_number).text = " > ${thresholds[8] / 10.0}"
        }
        if (ratios[4] == 0f) {
            findViewById<RelativeLayout>(ViewIds.bmi_obesity2_content).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(ViewIds.bmi_obesity2_content).visibility = View.VISIBLE
        }

        // Obesity 3
        findViewById<TextView>(ViewIds.bmi_obesity3_number).text = " > ${thresholds[9] / 10.0}"
        if (ratios[5] == 0f) {
            findViewById<RelativeLayout>(ViewIds.bmi_obesity3_content).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(ViewIds.bmi_obesity3_content).visibility = View.VISIBLE
        }

        // Standard name
        val keys = resources.getStringArray(R.array.bmi_standard_code)
        val values = resources.getStringArray(R.array.bmi_standard)

        // Finds the position of the current standard's enum name in bmi_standard_code and uses
        // that position in bmi_standard, so both arrays must list the standards in the same order.
        var index = 0
        for (key in keys) {
            if (key == bmiStandard.name) break
            index++
        }

        findViewById<TextView>(ViewIds.standard_name).text = values[index]
        findViewById<TextView>(ViewIds.standard_name).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    private fun updateResultViews() {
        val baseInfoView = findViewById<BaseUserInfo>(ViewIds.base_user_info_view)
        val inCm = peopleModel.height
        val inKg = peopleModel.weight
        val bmi = peopleModel.bmi

        baseInfoView.bindUserInfo(
            peopleModel = peopleModel,
            weight = inKg,
            height = inCm,
            bmi = bmi,
            unit = unit,
            standard = bmiStandard,
            mViewModel = getUserInfoViewModel()
        )

        // easyState gives the person's status. The same status drives the bold-italic word in the
        // result sentence and the advice line at the end of this method.
        val state = peopleModel.easyState(this)
        val stateString = getNutritionalStatusText(this, state)

        val bmiResultText = findViewById<TextView>(ViewIds.bmi_result_tv)
        val spanny = Spanny()
        // The BMI comes from the model as stored and is inserted with toString, without extra
        // formatting.
        spanny.append(getString(R.string.result_bmi_result_start, peopleModel.bmi.toString()))
        spanny.appendSpan(" $stateString ", StyleSpan(Typeface.BOLD_ITALIC))
        spanny.append(getString(R.string.result_bmi_result_end))
        bmiResultText.text = spanny

        // Normal weight range
        val weightRange = getUserInfoViewModel().getNutritionalStandardsForHeight(peopleModel, peopleModel.height)
        // The first and second entries of weightRange are converted to the display unit. The unit
        // label reads kilograms only for METRIC and pounds for any other unit.
        findViewById<TextView>(ViewIds.bmi_normal_tv).text = String.format(
            getString(R.string.result_bmi_normal),
            WeightFormatter.convertWeight(weightRange[0], unit).toString(),
            WeightFormatter.convertWeight(weightRange[1], unit).toString(),
            getString(if (unit === Units.METRIC) R.string.kilograms else R.string.pounds)
        )

        // Every status other than UNDER and NORMAL, from pre-obesity through any obesity class,
        // shares the overweight message.
        findViewById<TextView>(ViewIds.bmi_state_tv).text = when (state) {
            NutritionalStatus.UNDER -> getString(R.string.result_bmi_under_weight)
            NutritionalStatus.NORMAL -> getString(R.string.result_bmi_weight_normal)
            else -> getString(R.string.result_bmi_overweight)
        }
    }
}
