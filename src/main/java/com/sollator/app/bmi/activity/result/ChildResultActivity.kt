/*
 * Shows a child's BMI result screen for a PeopleModel passed in through the intent. onCreate sets
 * the layout and toolbar and reads the model once. onResume reloads the unit system and child
 * standard into fields, then calls showResult and setupStatusLabels, which both read those fields.
 * Because this happens on every resume, a standard changed in SettingsActivity, which opens when
 * the standard name is tapped, is shown on return.
 */
package com.sollator.app.bmi.activity.result

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.facebook.drawee.view.SimpleDraweeView
import com.sollator.app.bmi.R
import com.sollator.app.bmi.activity.SettingsActivity
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.NutritionalStatus
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.tools.base.BaseActivity
import com.sollator.app.bmi.tools.utils.getNutritionalStatusText
import app.bmi.util.ImageViewUtil
import app.bmi.util.WeightFormatter
import app.bmi.util.getChildStandard
import app.bmi.util.getUnitsStandard
import com.sollator.app.bmi.view.BaseUserInfo
import com.sollator.app.bmi.view.Spanny

class ChildResultActivity : BaseActivity() {

    /**
     * Set only in onCreate; being lateinit, any read before that throws.
     */
    lateinit var peopleModel: PeopleModel
    lateinit var unit: Units
    /**
     * The WHO default is replaced on every resume, before any rendering reads it.
     */
    var standard: BMIStandard = BMIStandard.WHO

    /**
     * Fills the four status legend labels and the standard name. The name is found by locating
     * standard.name in the code array and reading the same index from the name array, so both
     * string arrays must be in the same order.
     */
    fun setupStatusLabels() {
        findViewById<TextView>(R.id.under_tv).text = getNutritionalStatusText(this, NutritionalStatus.UNDER)
        findViewById<TextView>(R.id.normal_tv).text = getNutritionalStatusText(this, NutritionalStatus.NORMAL)
        findViewById<TextView>(R.id.pre_obesity_tv).text = getNutritionalStatusText(this, NutritionalStatus.PRE_OBESITY)
        findViewById<TextView>(R.id.bmi_obesity3_tv).text = getNutritionalStatusText(this, NutritionalStatus.OBESITY)
        val array = resources.getStringArray(R.array.bmi_child_standard_code)
        val nameArray = resources.getStringArray(R.array.bmi_child_standard)
        // Index of the current standard's code in the code array
        var position = 0
        // Position is incremented once per non-matching entry before the match. If the match is at
        // index 2, indices 0 and 1 each add one and position stops at 2.
        for (i in array.indices) {
            if (array[i] == standard.name) {
                break
            }
            position++
        }
        findViewById<TextView>(R.id.standard_name).text = nameArray[position]
        // Returning from settings triggers onResume, which re-renders with the newly chosen
        // standard.
        findViewById<TextView>(R.id.standard_name).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
    }

    fun showResult() {
        findViewById<BaseUserInfo>(R.id.base_user_info_view).bindUserInfo(peopleModel, peopleModel.weight, peopleModel.height, peopleModel.bmi, unit, standard, getUserInfoViewModel())

        // This one status drives the notice visibility, the end of the result sentence and the
        // status line below.
        val state = peopleModel.easyState(this)
        if (state == NutritionalStatus.OBESITY) {
            findViewById<TextView>(R.id.bmi_result_notice).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.bmi_result_notice).visibility = View.GONE
        }
        val spanny = Spanny()
        spanny.appendText(getString(R.string.result_bmi_child_start))
        spanny.appendSpan(getString(R.string.result_bmi_child_middle, peopleModel.bmi.toString()), StyleSpan(Typeface.BOLD_ITALIC))
        // Any status other than NORMAL or UNDER, including PRE_OBESITY, gets the overweight
        // wording.
        spanny.appendText(
            when (state) {
                NutritionalStatus.NORMAL -> getString(R.string.result_bmi_child_normal)
                NutritionalStatus.UNDER -> getString(R.string.result_bmi_child_under_weight)
                else -> getString(R.string.result_bmi_child_overweight)
            }
        )
        findViewById<TextView>(R.id.bmi_result_tv).text = spanny
        // The first two entries fill the two bounds of the normal-range text. Each is converted to
        // the current unit, and the label is kilograms for METRIC and pounds otherwise.
        val weightRange = getUserInfoViewModel().getNutritionalStandardsForHeight(peopleModel, peopleModel.height)
        findViewById<TextView>(R.id.bmi_normal_tv).text = String.format(getString(R.string.result_bmi_normal), WeightFormatter.convertWeight(weightRange[0], unit).toString(), WeightFormatter.convertWeight(weightRange[1], unit).toString(), getString(if (unit == Units.METRIC) R.string.kilograms else R.string.pounds))
        findViewById<TextView>(R.id.bmi_state_tv).text = when (state) {
            NutritionalStatus.UNDER -> getString(R.string.result_child_under_weight)
            NutritionalStatus.NORMAL -> getString(R.string.result_child_weight_normal)
            else -> getString(R.string.result_child_overweight)
        }
        // Both chart views are hidden before one is shown, so switching standards between resumes
        // never leaves the other view visible.
        findViewById<SimpleDraweeView>(R.id.chart_image_big).visibility = View.GONE
        findViewById<SimpleDraweeView>(R.id.chart_image_small).visibility = View.GONE
        // AMERICAN uses the big view with zoomImage. Every other standard uses the small view with
        // zoomImageSmall.
        if (standard == BMIStandard.AMERICAN) {
            findViewById<SimpleDraweeView>(R.id.chart_image_big).visibility = View.VISIBLE
            val chartImage = peopleModel.getChildChartImage(standard)
            findViewById<SimpleDraweeView>(R.id.chart_image_big).setActualImageResource(chartImage)
            findViewById<SimpleDraweeView>(R.id.chart_image_big).setOnClickListener {
                ImageViewUtil.zoomImage(findViewById<SimpleDraweeView>(R.id.chart_image_big), chartImage)
            }
        } else {
            findViewById<SimpleDraweeView>(R.id.chart_image_small).visibility = View.VISIBLE
            val chartImage = peopleModel.getChildChartImage(standard)
            findViewById<SimpleDraweeView>(R.id.chart_image_small).setActualImageResource(chartImage)
            findViewById<SimpleDraweeView>(R.id.chart_image_small).setOnClickListener {
                ImageViewUtil.zoomImageSmall(findViewById<SimpleDraweeView>(R.id.chart_image_small), chartImage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_child_result)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // A missing "data" extra makes this cast of null to a non-null type throw.
        peopleModel = intent.getSerializableExtra("data") as PeopleModel
    }

    /**
     * The unit and standard are reloaded before showResult and setupStatusLabels, because both
     * methods read these fields.
     */
    override fun onResume() {
        super.onResume()
        unit = getUnitsStandard(this)
        standard = getChildStandard()
        showResult()
        setupStatusLabels()
    }
}
