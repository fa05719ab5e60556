/*
 * Converts weights between kg and lb and formats them with the localized unit text, rounding every
 * result through roundTo. formatWeight converts first and then formats, so the text and the chart
 * values from convertWeight round the same way.
 */
package app.bmi.util

import android.content.Context
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.Units

/**
 * Weights are kept in kg; IMPERIAL shows them in lb.
 */
object WeightFormatter {
    private const val LB_PER_KG = 2.2046226218

    /**
     * For example, 70 kg gives 154.32… lb, which rounds to 154.3 with one decimal.
     */
    fun kgToLb(kg: Double, decimals: Int): Double = (kg * LB_PER_KG).roundTo(decimals)

    fun lbToKg(lb: Double, decimals: Int): Double = (lb / LB_PER_KG).roundTo(decimals)

    /** kg to the display unit, one decimal. */
    fun convertWeight(kg: Double, unit: Units): Double =
        if (unit == Units.IMPERIAL) kgToLb(kg, 1) else kg.roundTo(1)

    fun formatWeightKg(kg: Double, context: Context): String = "${kg.roundTo(1)} ${context.getString(R.string.kg)}"

    /**
     * The value may come from a Float; rounding again removes the extra digits that widening to
     * Double can add.
     */
    fun formatWeightLb(lb: Double, context: Context): String = "${lb.roundTo(1)} ${context.getString(R.string.lb)}"

    /** kg as text in the display unit, with the unit. */
    fun formatWeight(kg: Double, unit: Units, context: Context): String =
        formatWeightText(convertWeight(kg, unit).toFloat(), unit, context)

    /** A value already in the display unit (a ruler's) as text with the unit. */
    fun formatWeightText(value: Float, unit: Units, context: Context): String =
        if (unit == Units.IMPERIAL) formatWeightLb(value.toDouble(), context) else formatWeightKg(value.toDouble(), context)
}
