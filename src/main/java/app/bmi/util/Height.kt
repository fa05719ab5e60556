/*
 * Holds a height either as centimeters or as feet and inches. toCentimeters converts feet and
 * inches at 2.54 cm per inch, while feetPart and inchesPart split centimeters into whole feet plus
 * the remaining inches.
 */
package app.bmi.util

import kotlin.math.roundToLong

class Height(val centimeters: Long = 0L, val feet: Int = 0, val inches: Int = 0) {

    fun toCentimeters() = ((feet * 12 + inches) * 2.54).roundToLong()
    fun toTotalInches() = centimeters * 0.3937008
    val feetPart: Int
        get() = (toTotalInches() / 12).toInt()

    val inchesPart: Double
        get() = (toTotalInches() - feetPart * 12).roundTo(1)


    override fun toString(): String {
        return if (this.centimeters == 0L)
            "feet $feet inches $inches cm ${toCentimeters()}"
        else
            "feet $feetPart inches $inchesPart cm $centimeters"
    }

}
