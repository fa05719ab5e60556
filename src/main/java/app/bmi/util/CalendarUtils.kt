/*
 * Extension helpers for Calendar: set it from a formatted time string, format it, read single
 * fields and count the whole months between two calendars.
 */
package app.bmi.util

import android.content.Context
import com.sollator.app.bmi.tools.utils.parseTimeMillis
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun Calendar.initWithTimeString(context: Context, time: String, format: String = "yyyy-MM-dd") {
    val millis = time.parseTimeMillis(context, format)
    this.timeInMillis = millis
}

fun Calendar.formatStr(
    format: String,
    locale: Locale = Locale.getDefault(),
): String {
    val sdf = SimpleDateFormat(format, locale)
    return sdf.format(time)
}

fun Calendar.totalMonth(): Int = (get(Calendar.YEAR) * 12) +
        (get(Calendar.MONTH) + 1)

fun Calendar.diffMonth(now: Calendar): Int {
    // For example, with this on day 31 of month m and now on day 15 of month m+2, months is 2;
    // because 31 > 15 the last month is incomplete, so the result is 1.
    val months = now.totalMonth() - totalMonth()
    if (get(Calendar.DAY_OF_MONTH)
            .compareTo(now[Calendar.DAY_OF_MONTH]) > 0
    ) {
        return Math.abs(months - 1)
    }
    return Math.abs(months)
}

fun Calendar.day() = get(Calendar.DAY_OF_MONTH)
fun Calendar.month() = get(Calendar.MONTH)
fun Calendar.year() = get(Calendar.YEAR)
fun Calendar.hour() = get(Calendar.HOUR_OF_DAY)
fun Calendar.minute() = get(Calendar.MINUTE)
