/*
 * Shows a segmented BMI bar: six segment layouts and the bmi_show layout get their weights through
 * ImageViewUtil.setWeight. updateBarWeights chooses fixed child weights or standard-based ratios
 * from NutritionalModel.getSegmentRatios, and setShowPercent sets the bmi_show weight;
 * BaseUserInfo calls the first and then the second on each bind.
 */
package com.sollator.app.bmi.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.view.ids.ViewIds
import app.bmi.util.ImageViewUtil
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.model.NutritionalModel

class BMIStatusView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes) {
    init {
        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // find the segment ids.
        inflate(context, R.layout.view_bmi_status, this)
    }

    fun updateBarWeights(isChild: Boolean, standard: BMIStandard) {
        // The child weights add up to 0.05 + 0.8 + 0.1 + 0 + 0 + 0.05 = 1.0, with both middle
        // obesity segments given zero.
        if (isChild) {
            // 儿童专属权重分配
            ImageViewUtil.setWeight(findViewById<LinearLayout>(ViewIds.bmi_under), 0.05f)
            ImageViewUtil.setWeight(findViewById<LinearLayout>(ViewIds.bmi_normal), 0.8f)    // 正常区
            ImageViewUtil.setWeight(findViewById<LinearLayout>(ViewIds.bmi_pre_obesity), 0.1f)
            ImageViewUtil.setWeight(findViewById<LinearLayout>(ViewIds.bmi_obesity1), 0.0f)         // 隐藏区域
            ImageViewUtil.setWeight(findViewById<LinearLayout>(ViewIds.bmi_obesity2), 0.0f)           // 隐藏区域
            ImageViewUtil.setWeight(findViewById<LinearLayout>(ViewIds.bmi_obesity3), 0.05f)

        } else {
            // getSegmentRatios must return at least six values, indexed 0–5 in the same order as
            // the segments below.
            val weights = NutritionalModel.getSegmentRatios(standard)
            ImageViewUtil.setWeight(
                findViewById<LinearLayout>(ViewIds.bmi_under),
                weights[0]
            )    // 偏瘦权重
            ImageViewUtil.setWeight(
                findViewById<LinearLayout>(ViewIds.bmi_normal),
                weights[1]
            )    // 正常权重
            ImageViewUtil.setWeight(
                findViewById<LinearLayout>(ViewIds.bmi_pre_obesity),
                weights[2]
            )    // 偏胖权重
            ImageViewUtil.setWeight(
                findViewById<LinearLayout>(ViewIds.bmi_obesity1),
                weights[3]
            )     // 肥胖I级
            ImageViewUtil.setWeight(
                findViewById<LinearLayout>(ViewIds.bmi_obesity2),
                weights[4]
            )      // 肥胖II级
            ImageViewUtil.setWeight(
                findViewById<LinearLayout>(ViewIds.bmi_obesity3),
                weights[5]
            )      // 肥胖III级
        }
    }
    /**
     * The value is passed unchanged; BaseUserInfo clamps it to 0..1 for adults but not for
     * children.
     */
    fun setShowPercent(percent: Float) {
        val linearLayout = findViewById<LinearLayout>(ViewIds.bmi_show)
        ImageViewUtil.setWeight(linearLayout, percent)
    }
}
