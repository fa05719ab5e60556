/*
 * Turns a height stored in centimeters into display text. METRIC uses the height_cm string, and
 * every other unit uses height_ft_in filled with Height's whole feet and remaining inches. For
 * example, 180 cm gives 5 feet and 10.87 inches before rounding.
 */
package app.bmi.util

import android.content.Context
import com.sollator.app.bmi.R
import com.sollator.app.bmi.enums.Units

fun toHeight(centimeters: Long) = Height(centimeters = centimeters)
fun formatHeight(centimeters: Long, unit: Units, context: Context) =
    if (unit == Units.METRIC)
        formatHeightCm(centimeters, context)
    else
        formatHeightFeetInches(centimeters, context)

fun formatHeightFeetInches(centimeters: Long, context: Context): String {
    val height = toHeight(centimeters)
    return context.getString(
        R.string.height_ft_in,
        height.feetPart.toString(),
        height.inchesPart.toString()
    )
}

fun formatHeightCm(centimeters: Long, context: Context): String =
    String.format(context.getString(R.string.height_cm), centimeters)
