/*
 * Number and date helpers: rounding through formatted text, lenient parsing of typed numbers, and
 * formatting millisecond timestamps as dates.
 */
package app.bmi.util

import com.sollator.app.bmi.app.MyApplication
import java.text.DateFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

fun Double.roundTo(decimals: Int): Double {
   return String.format(Locale.US, "%." + decimals + "f", this).toDouble()
}

fun String.safeToDouble(): Double =
    try {
        toDouble()
    } catch (exception: Exception) {
        try {
            // Accepts a comma decimal separator; for example, "72,5" gives 72.5.
            replace(",", ".").toDouble()
        } catch (exception: Exception) {
            try {
                // Parses the leading number of the original text in the default locale, so "72kg"
                // gives 72.
                NumberFormat.getInstance().parse(this)!!.toDouble()
            } catch (e: Exception) {
                60.0
            }
        }
    }

fun Long.formatDateStyle(style: Int) =
    DateFormat.getDateInstance(style).format(this)

fun Long.formatDatePattern(format: String) =
    SimpleDateFormat(format, MyApplication.instance.currentLocale())
        .format(this)
