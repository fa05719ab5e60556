/*
 * A Serializable measurement record for one person with a data-source tag. It supplies the values
 * that a weight or height chart row needs, converting only the weight into the display unit.
 */
package com.sollator.app.bmi.model

import app.bmi.util.WeightFormatter
import com.sollator.app.bmi.enums.Units
import java.io.Serializable

/**
 * One measurement of a person (table user_body). Weight is kept in kg and height in cm.
 */
class BodyModel : Serializable {
    var id: Long = 0
    var user: Long = 0
    var weight: Double = 0.0
    var height: Long = 0
    var dateTime: String = ""
    var createTime: Long? = null
    var month: Int = 0
    var bmi: Double = 0.0
    var note: String = ""
    var image: String = ""
    /**
     * Rows created in the app keep "app"; isFromGoogleFit is true only when this equals
     * GOOGLE_FIT.
     */
    var dataSource: String = "app"

    val isFromGoogleFit: Boolean
        get() = dataSource == GOOGLE_FIT

    /** The chart values of a weight row: weight in the display unit, height, BMI. */
    fun toWeightItem(unit: Units): Collection<Any> = listOf(WeightFormatter.convertWeight(weight, unit), height, bmi)

    fun toHeightItem(): Collection<Any> = listOf(height)

    companion object {
        const val GOOGLE_FIT = "google_fit"
    }
}
