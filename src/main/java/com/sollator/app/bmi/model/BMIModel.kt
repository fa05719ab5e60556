/*
 * Computes BMI as the weight divided by the square of the height in metres, and in reverse the
 * weight for a given BMI; both results go through roundTo.
 */
package com.sollator.app.bmi.model

import app.bmi.util.roundTo

/**
 * BMI from a height in cm and a weight in kg, rounded to two decimals.
 */
class BMIModel(val bodyHeight: Long, val bodyWeight: Double) {
    val bmi: Double
        get() = if (bodyHeight <= 0) 0.0 else (bodyWeight / (bodyHeight / 100.0 * (bodyHeight / 100.0))).roundTo(2)

    override fun toString() = bmi.toString()

    companion object {
        /** The weight in kg that gives this BMI at this height in cm. */
        @JvmStatic
        fun calculateBmiFor(height: Long, bmi: Double): Double = (bmi * (height / 100.0) * (height / 100.0)).roundTo(1)
    }
}
