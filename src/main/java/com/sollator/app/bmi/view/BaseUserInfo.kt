/*
 * Fills a user-summary panel in one call to bindUserInfo: weight with its unit, height, the
 * normal-weight range for that height, the BMI text, a status label and the BMIStatusView bar. The
 * range comes from UserInfoViewModel.getNutritionalStandardsForHeight, whose first two entries are
 * used as the lower and upper bounds and formatted in the chosen unit. The bar marker uses a
 * percentile for children and a clamped BMI ratio for adults.
 */
package com.sollator.app.bmi.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import app.view.ids.ViewIds
import app.bmi.util.WeightFormatter
import app.bmi.util.formatHeight
import com.sollator.app.bmi.tools.utils.getNutritionalStatusText
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.Units
import com.sollator.app.bmi.model.NutritionalModel
import com.sollator.app.bmi.model.PeopleModel
import com.sollator.app.bmi.viewmodel.UserInfoViewModel

class BaseUserInfo @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        inflate(context, R.layout.view_user_info, this)
    }

    /**
     * weight is taken in the metric unit. It is shown unchanged for METRIC and converted with
     * WeightFormatter.kgToLb(weight, 1) otherwise.
     */
    fun bindUserInfo(
        peopleModel: PeopleModel,
        weight: Double,
        height: Long,
        bmi: Double,
        unit: Units,
        standard: BMIStandard,
        mViewModel: UserInfoViewModel
    ) {
        // 设置体重和单位显示
        if (unit == Units.METRIC) {
            findViewById<TextView>(ViewIds.user_weight_unit).text =
                context.getString(R.string.weight_unit_kg)
            // Double.toString prints the raw value, so 70 kg shows as "70.0".
            findViewById<TextView>(ViewIds.user_weight).text = weight.toString()
        } else {
            findViewById<TextView>(ViewIds.user_weight_unit).text =
                context.getString(R.string.weight_unit_lb)
            findViewById<TextView>(ViewIds.user_weight).text =
                WeightFormatter.kgToLb(weight, 1).toString()
        }
        // 设置身高显示
        findViewById<TextView>(ViewIds.user_height).text = formatHeight(height, unit, context)
        // 设置标准体重范围
        val nutritionalStandardsForHeight =
            mViewModel.getNutritionalStandardsForHeight( peopleModel, height)
        // The returned list or array needs at least two entries.
        findViewById<TextView>(ViewIds.normal_weight).text = context.getString(
            R.string.normal_weight,
            WeightFormatter.formatWeight(nutritionalStandardsForHeight[0], unit, context),
            WeightFormatter.formatWeight(
                nutritionalStandardsForHeight[1], unit, context)
        )

        // 设置BMI数值
        findViewById<TextView>(ViewIds.bmi_tv).text = bmi.toString()

        val bmiStatusView = findViewById<BMIStatusView>(ViewIds.bmi_status)
        bmiStatusView.updateBarWeights(peopleModel.isChild,standard)
        val userState = findViewById<TextView>(ViewIds.user_state)
        userState.text = getNutritionalStatusText(context, peopleModel.easyState(context))
        if (peopleModel.isChild){
            bmiStatusView.setShowPercent(NutritionalModel.percentileOf(peopleModel.state(standard)))
        }else{
            // Reads BMI from peopleModel.bmi(), not from the bmi argument. Example: a BMI of 25
            // gives an offset of 15; with a cutoff of 30 the percent is 0.5.
            val offsetBmi = peopleModel.bmi().bmi.toFloat() - 10F
            // A BMI under 10 gives a negative ratio, which is raised here to 0; the next call caps
            // the value at 1.
            val percent = (offsetBmi / NutritionalModel.getObesityCutoff(standard)).coerceAtLeast(0F)
            bmiStatusView.setShowPercent(percent.coerceAtMost(1F))

        }
    }

}
