/*
 * Plain top-level forms of extension functions, so callers can pass the receiver as an argument
 * instead of calling on it. Each one forwards directly and adds no logic of its own.
 */
package app.bmi.util

import android.content.Context
import androidx.annotation.ColorRes
import com.sollator.app.bmi.enums.BMIStandard
import com.sollator.app.bmi.enums.Units
import java.util.Calendar
import java.util.Locale

// The plain forms many screens call, beside the extensions they stand for.

fun getUnitsStandard(context: Context): Units = context.getUnitsStandard()

fun getStandard(context: Context): BMIStandard = context.getStandard()

fun getCompatColor(context: Context, @ColorRes colorId: Int): Int = context.getCompatColor(colorId)

fun formatCalendar(calendar: Calendar, format: String, locale: Locale = Locale.getDefault()): String =
    calendar.formatStr(format, locale)

/**
 * Passes this Long as the first argument of the three-argument formatHeight.
 */
fun Long.formatHeight(unit: Units, context: Context): String = formatHeight(this, unit, context)

/**
 * Takes the weight in kg; WeightFormatter converts it to the display unit and appends the unit
 * text.
 */
fun Double.format(unit: Units, context: Context): String = WeightFormatter.formatWeight(this, unit, context)
